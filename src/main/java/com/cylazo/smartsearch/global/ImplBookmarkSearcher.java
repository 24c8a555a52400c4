/*
 * Lists browser bookmarks as SearchInfo entries, most visited first, opens a chosen bookmark with
 * ACTION_VIEW, and deletes a bookmark by its row id. onCreate must set the Context before
 * makeListItem runs, and the action methods cast that Context to Activity. Every call to
 * makeListItem clears the list and queries the provider again. A registered callback is posted
 * through the handler each time the list grows by GRADUALLY_UPDATE_LIST_NUM items.
 */
package com.cylazo.smartsearch.global;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.Browser;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class ImplBookmarkSearcher implements ImplSearcher{
	private Context mContext;
	private List<SearchInfo> mItemList = new ArrayList<SearchInfo>();
	protected Runnable mGraduallyUpdateCallback = null;
	
	Handler mHandler = new Handler(){
		public void handleMessage(Message msg){
		}
	};
	
	@Override
	public void initialize() {
	}
	
	@Override
	public List<SearchInfo> getListAll(){
		return mItemList;
	}
	
	@Override
	public SearchInfo getSearchInfo(int location){
		return mItemList.get(location);
	}
	
	@Override
	public void goAction(View v){
		ObjViewHolder holder = (ObjViewHolder) v.getTag();
		ObjectCommon appObj = holder.mObj;
		Intent intent = new Intent(Intent.ACTION_VIEW);
		
		// mObjSubName is parsed as the URL to view; no exception is caught, so an unusable URL or
		// a missing viewer reaches the caller.
		intent.setData(Uri.parse(appObj.mObjSubName));
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        
		((Activity)mContext).startActivityForResult(intent, 0);
	}
	
	@Override
	public void goAction(SearchInfo searchInfo) {
		ObjectCommon appObj = searchInfo.mObj;
		Intent intent = new Intent(Intent.ACTION_VIEW);
		
		intent.setData(Uri.parse(appObj.mObjSubName));
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        
		((Activity)mContext).startActivityForResult(intent, 0);
	}
	
	public void removeBookMarkItem(ObjViewHolder holder){
		ContentResolver contentResolver = mContext.getContentResolver();
		ObjectCommon obj = holder.mObj;
		
		// The where clause limits the delete to a row that is still marked as a bookmark, so a
		// history-only row with the same id is left alone.
		Uri vUri = ContentUris.withAppendedId(Browser.BOOKMARKS_URI, obj.mIdx);
		StringBuilder where = new StringBuilder();
		
		where.append(Browser.BookmarkColumns.BOOKMARK).append(" != 0");
		
		contentResolver.delete(vUri, where.toString(), null);
	}
	
	@Override
	public int makeListItem() {
		int itemLen = 0;
		
		if(mItemList != null && mItemList.size() > 0)
			mItemList.clear();
		
		String[] projection ={Browser.BookmarkColumns.URL, Browser.BookmarkColumns.TITLE,
				Browser.BookmarkColumns._ID};
		// Excludes history-only rows, and the ordering puts the most visited bookmarks first.
		String whereClause = Browser.BookmarkColumns.BOOKMARK + " != 0";
		String orderBy = Browser.BookmarkColumns.VISITS + " DESC";
		// A plain query: the cursor is closed below, so the activity must not manage it.
		Cursor c = mContext.getContentResolver().query(Browser.BOOKMARKS_URI, projection, whereClause, null, orderBy);
		
		// A null cursor gives 0, and the list stays empty because it was cleared above.
		if (c == null) {
			itemLen = 0;
		} else {
			try{
				while (c.moveToNext()){
					// Column 1 is TITLE in the projection order, so untitled rows are skipped.
					if(c.isNull(1))
						continue;
					
					SearchInfo info = new SearchInfo();
					ObjectCommon obj = new ObjectCommon();
					String url = c.getString(0);
					String title = c.getString(1);
					
					if (url != null && title != null) {
						// Arguments go title, URL, and then the _ID row id last, which is the id
						// removeBookMarkItem later deletes.
						obj.initialize(title, url, null, 
								Uri.parse(""), c.getLong(2));
						
						info.initialize(mContext.getResources().getDrawable(R.drawable.ic_bookmark), 
								title, url, null, null, CommonData.KINDS_BOOKMARK, obj);
						mItemList.add(info);
						if (mItemList.size() % CommonData.GRADUALLY_UPDATE_LIST_NUM == 0 && mGraduallyUpdateCallback != null){
							mHandler.postDelayed(mGraduallyUpdateCallback, 0);
						}
					}
				}
			} finally{
				// Closing in finally releases the cursor even if building an item throws.
				c.close();
			}
			
			itemLen = mItemList.size();
		}
		
		return itemLen;
	}

	@Override
	public void onCreate(Context cont) {
		mContext = cont;
	}

	@Override	
	public int updateListItem() {
		return makeListItem();
	}

	@Override
	public int getListSize() {
		return mItemList.size();
	}
	
	public void setGraduallyUpdateCallBack(Runnable callBack){
		mGraduallyUpdateCallback = callBack;
	}
}
