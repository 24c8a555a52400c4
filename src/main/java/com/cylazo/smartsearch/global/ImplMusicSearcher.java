/*
 * Builds a searchable list of audio tracks from the device media store, and opens or deletes a
 * chosen track. onCreate must be given an Activity before any other call, because queries use it
 * as a Context and the action methods cast it to Activity. makeListItem refills the shared item
 * list from a cursor and posts an optional progress callback as the list grows. The getters read
 * that same list, and the action methods rebuild each track's content URI from its stored media
 * id.
 */
package com.cylazo.smartsearch.global;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ImplMusicSearcher implements ImplSearcher {

	// obj list
	private List<SearchInfo> mItemList = new ArrayList<SearchInfo>();

	private Context mContext;
	// media query columns
	final static String[] CURSOR_COLS = { MediaStore.Audio.Media._ID,
			MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.DATA,
			MediaStore.Audio.Media.ARTIST };

	protected Runnable mGraduallyUpdateCallback = null;
	/**
	 * Created with no Looper argument, so it posts to the looper of the thread that constructs
	 * this searcher, and the progress callback runs there.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {

			}

		}
	};

	@Override
	public List<SearchInfo> getListAll() {
		return mItemList;
	}

	@Override
	public SearchInfo getSearchInfo(int location) {
		return mItemList.get(location);
	}

	@Override
	public void goAction(View v) {

		// The view's tag must be an ObjViewHolder whose object has been set.
		ObjViewHolder holder = (ObjViewHolder) v.getTag();
		ObjectCommon obj = holder.mObj;
		// create content URI
		Uri vUri = ContentUris.withAppendedId(
				MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, obj.mIdx);

		// call activity external
		Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
		// ACTION_VIEW on a media content URI asks the system for an app that can open this track.
		intent.setData(vUri);
		((Activity) mContext).startActivityForResult(intent, 0);
	}

	public void goHistoryAction(View v) {

		ObjViewHolder holder = (ObjViewHolder) v.getTag();
		ObjectCommon obj = holder.mObj;
		// create content URI
		Uri vUri = ContentUris.withAppendedId(
				MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, obj.mIdx);

		// call activity external
		Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
		intent.setData(vUri);
    	// Unlike goAction, a failed launch is caught here and reported with a short toast instead
    	// of propagating.
    	try {
    		((Activity) mContext).startActivityForResult(intent, 0);
    	}catch(Exception e){
    		// error
    		Toast.makeText(mContext, mContext.getResources().getString(R.string.not_exist_music), Toast.LENGTH_SHORT).show();
    	}

	}


	@Override
	public void goAction(SearchInfo searchInfo) {

		ObjectCommon obj = searchInfo.mObj;
		// create content URI
		Uri vUri = ContentUris.withAppendedId(
				MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, obj.mIdx);

		// call activity external
		Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
		intent.setData(vUri);
		((Activity) mContext).startActivityForResult(intent, 0);

	}
	@Override
	public void initialize() {
	}

	@Override
	public int makeListItem() {
		// The query filter skips rows whose title is an empty string.
		StringBuilder where = new StringBuilder();
		where.append(MediaStore.Audio.Media.TITLE + " != ''");
		
		String defaultArtist = mContext.getString(R.string.defaultartist);
		
		// media cursor
		Cursor cur = mContext.getContentResolver().query(
				MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, CURSOR_COLS,
				where.toString(), null, null);
		
		// init list
		if(mItemList != null){
			if(mItemList.size() > 0)
				mItemList.clear();
		}
	
		try {
			// With no cursor, the list stays empty and 0 is returned.
			if (cur == null) {
				
			} else {
				while (cur.moveToNext()) {
					// Rows with a null title are also skipped, so every item has a title.
					if (!cur.isNull(1)) {
						final SearchInfo item = new SearchInfo();
					     final ObjectCommon obj = new ObjectCommon();
					    	
					    	final String title = cur.getString(1);
					    	final String path = cur.getString(2);
					    	String artist = cur.getString(3);
					    	
					    	// A null or empty artist falls back to the defaultartist string
					    	// resource.
					    	if(TextUtils.isEmpty(artist)){
					    		artist = defaultArtist;
							}
					    	
					    	// This media-store id is stored in the object, and goAction,
					    	// goHistoryAction and removeMusicItem later append it to the content
					    	// URI.
					    	long idx = cur.getLong(0);
					    	
					    	obj.initialize(title, artist, path, Uri.parse(""),idx);
					    	item.initialize(mContext.getResources().getDrawable(R.drawable.ic_music), title, artist, path, null, CommonData.KINDS_MUSIC, obj);
					    	mItemList.add(item);
				    	
						// Each time the list size reaches a multiple of GRADUALLY_UPDATE_LIST_NUM,
						// the callback is posted with no delay. It runs later on the handler's
						// thread while this loop keeps filling the list.
						if (mItemList.size() % CommonData.GRADUALLY_UPDATE_LIST_NUM == 0) {
							if (mGraduallyUpdateCallback != null) {
								mHandler.postDelayed(mGraduallyUpdateCallback, 0);
							}
						}
					}
				}
			}
		} finally {
			// The cursor is closed even if reading a row throws.
			if (cur != null) {
				cur.close();
				cur = null;
			}
		}

		return mItemList.size();
	}

	@Override
	public void onCreate(Context cont) {
		this.mContext = cont;
	}

	@Override
	public int updateListItem() {
		if(mItemList != null){
			mItemList.clear();
		}
		return makeListItem();
	}

	@Override
	public int getListSize() {
		return mItemList.size();
	}

	public void setGraduallyUpdateCallBack(Runnable callBack) {
		mGraduallyUpdateCallback = callBack;
	}

	/**
	 * Deletes the track's file if it exists, then removes its media-store row by id.
	 */
	public void removeMusicItem(ObjViewHolder holder) {
		
		ObjectCommon obj = holder.mObj;
		
		// remove music file...
		String filePath = obj.mObjPath;
    	File file = new File(filePath);
    	if(file.exists()){
    		file.delete();
    	}
   	  	
		Uri vUri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, obj.mIdx);
    	StringBuilder where = new StringBuilder();
   	    where.append(MediaStore.Audio.Media.TITLE + " != ''");
   	    mContext.getContentResolver().delete(vUri, where.toString(),null);
   	}

}
