/*
 * Builds a list of SearchInfo items from legacy Contacts.People rows that have a phone number, and
 * opens a chosen contact with view or quick-contact intents. onCreate must run first, because
 * every query, resource lookup and intent uses mContext. makeListItem rebuilds mItemList from
 * scratch. Each time the list size reaches a multiple of GRADUALLY_UPDATE_LIST_NUM, it posts
 * mGraduallyUpdateCallback through mHandler, so a listener can show partial results. The
 * projection and the list are protected, so a subclass can swap in other columns and its own list
 * building.
 */
package com.cylazo.smartsearch.global;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.Contacts;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

public class ImplContactSearcher implements ImplSearcher
{
	public Context mContext;
	private String mContactURI = "content://com.android.contacts/contacts/";

	protected List<SearchInfo> mItemList = new ArrayList<SearchInfo>();

	/**
	 * The order matters: makeListItem reads index 0 as the id, 1 as the name and 2 as the number.
	 */
	protected String[] mContactProject = {
			Contacts.People._ID, 
			Contacts.People.NAME,
			Contacts.PhonesColumns.NUMBER, 
	};
	/**
	 * This stays null until setGraduallyUpdateCallBack is called; while null, makeListItem posts
	 * no progress updates.
	 */
	protected Runnable mGraduallyUpdateCallback = null;

	@Override
	public List<SearchInfo> getListAll() 
	{
		return mItemList;
	}


	@Override
	public SearchInfo getSearchInfo(int location) 
	{
		return mItemList.get(location);
	}

		
	@Override
	public void goAction(View v)
	{
		ObjViewHolder holder = (ObjViewHolder) v.getTag();
		ObjectCommon appObj = holder.mObj;

		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(appObj.mUri);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		((Activity)mContext).startActivityForResult(intent, CommonData.CONTACT_GO_ACTION_REQUEST_CODE);	
	}
	
	public void goHistoryAction(View v,boolean isWidget)
	{
		ObjViewHolder holder = (ObjViewHolder) v.getTag();
		ObjectCommon appObj = holder.mObj;

		// Quick contact popup unless launched from a widget; otherwise plain view
		Intent intent;
		if (Integer.parseInt( Build.VERSION.SDK ) >= Build.VERSION_CODES.ECLAIR && !isWidget){
			intent = new Intent("com.android.contacts.action.QUICK_CONTACT");
			intent.setData(appObj.mUri);
			int gap = (int)mContext.getResources().getDimension(R.dimen.quick_contact_gap);
			// The bounds are the tapped view shifted down by quick_contact_gap; with top 100,
			// height 40 and gap 10, they span 110 to 150.
			Rect rect = new Rect(v.getLeft(), v.getTop() + gap, v.getRight(), v.getTop() + v.getHeight() + gap);
			intent.setSourceBounds(rect);
			intent.setFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
			intent.putExtra("mode", 1);
			intent.putExtra("exclude_mimes", (String[]) null);
		}
		else{
			intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(appObj.mUri);  
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		}
		
		// If the activity can't be started, for example because no activity handles the URI, a
		// not_exist_contact toast is shown instead of letting the exception escape.
		try{
			((Activity)mContext).startActivityForResult(intent, CommonData.CONTACT_GO_ACTION_REQUEST_CODE);
		}catch(Exception e){
			Toast.makeText(mContext, mContext.getResources().getString(R.string.not_exist_contact), Toast.LENGTH_SHORT).show();
		}	
	}
	
	@Override
	public void goAction(SearchInfo searchInfo) {
		ObjectCommon appObj = searchInfo.mObj;
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(appObj.mUri);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

		((Activity)mContext).startActivityForResult(intent, CommonData.CONTACT_GO_ACTION_REQUEST_CODE);	
	}
	
	public void removeContactItem(ObjViewHolder holder)
	{
		ObjectCommon obj = holder.mObj;
		Uri vUri = obj.mUri;
		
		StringBuilder where = new StringBuilder();
		where.append(Contacts.PhonesColumns.NUMBER + " IS NOT NULL");
		mContext.getContentResolver().delete(vUri, where.toString(), null);	
	}
	
	@Override
	public void initialize()
	{

	}

	@Override
	public int makeListItem()
	{
        Cursor phoneCursor = null;
        // A row is skipped only when its name equals the name just kept; equal names that are not
        // next to each other in cursor order each get their own item.
        String oldLabel = "";
        String defaultNumber = mContext.getString(R.string.defaultnumber);
        
        String where = Contacts.PhonesColumns.NUMBER + " IS NOT NULL";
        // A plain query: the cursor is closed below, so the activity must not manage it.
        phoneCursor = mContext.getContentResolver().query(Contacts.People.CONTENT_URI, mContactProject, where, null, null);

		if(mItemList !=null && mItemList.size() > 0){
			mItemList.clear();
		}

        try {
	        // moveToNext starts from before the first row, so every row is visited; rows with a
	        // null name are skipped.
	        while (phoneCursor.moveToNext()) {
	        	if (!phoneCursor.isNull(1)) {
	        		String label = phoneCursor.getString(1);
		        	if (!label.equals(oldLabel)) {
			        	SearchInfo info = new SearchInfo();
			        	ObjectCommon obj = new ObjectCommon();
	
			        	long contactId = phoneCursor.getLong(0);
			        	
			        	// Name
			        	oldLabel = label;
	
			        	// Number
			        	String number = phoneCursor.getString(2);
			        	// An empty number falls back to the defaultnumber string; otherwise dashes
			        	// are removed, so 555-1234 becomes 5551234.
			        	if (TextUtils.isEmpty(number))
							number = defaultNumber;
							else
			        		number = number.replace("-","");
	
			        	obj.initialize(label, number, null, Uri.parse(mContactURI + contactId),contactId);
			        	info.initialize(mContext.getResources().getDrawable( R.drawable.ic_contact), label, number, null, null, CommonData.KINDS_CONTACT, obj);
			        	mItemList.add(info);
			        	// A delay of 0 still queues the callback on mHandler's thread, so it runs
			        	// after the current work on that thread.
			        	if (mItemList.size() % CommonData.GRADUALLY_UPDATE_LIST_NUM == 0) {
		                	if (mGraduallyUpdateCallback != null) {
		                		mHandler.postDelayed(mGraduallyUpdateCallback,0);
		                	}
		                }
		        	}
		        }
	        }
	    } finally {
	        phoneCursor.close();
	    }
		
	    return mItemList.size();
	}
	
	/**
	 * Always returns null here, so callers get no refreshed item from this class.
	 */
	public SearchInfo refreshContactItem(SearchInfo info) {
		return null;
	}
	
	@Override
	public void onCreate(Context cont) 
	{
		mContext = cont;
	}


	@Override
	public int updateListItem() 
	{
		if(mItemList !=null)
		{
			mItemList.clear();
		}

		return makeListItem();

	}


	@Override
	public int getListSize() 
	{
		return mItemList.size();
	}

	/**
	 * Pass null to stop progress posts from later makeListItem calls.
	 */
	public void setGraduallyUpdateCallBack(Runnable callBack) {
		mGraduallyUpdateCallback = callBack;
	}
	
	/**
	 * handleMessage is empty; the handler is only used to post the progress callback on the looper
	 * of the thread that builds this object.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
		}
	};
}
