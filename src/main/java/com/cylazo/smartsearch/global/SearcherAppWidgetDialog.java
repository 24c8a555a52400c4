/*
 * Shows the stored history as a dialog-styled list, using SearchListAdapter with no search strings
 * so that rows are not highlighted. onCreate loads the history through UserHistoryUtils and builds
 * the list with a slide-in animation. Tapping a row passes its view to the history helper. A long
 * press asks for confirmation; on OK the item is removed, the remaining list is serialised to
 * history.dat, the app widget is told to refresh and the list gets a new adapter. Clicks are
 * reported to the analytics tracker, which is started in onCreate and stopped in onDestroy.
 */
package com.cylazo.smartsearch.global;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;

import java.io.FileOutputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

public class SearcherAppWidgetDialog extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {
	private final String TAG = "SearcherAppWidgetDialog";
	private final boolean DEBUG = false;
    private List<SearchInfo> mItemListAll;
	private ListView mList;
	private AlertDialog mAlertDialog;
	private UserHistoryUtils mHistory;
	/**
	 * Position recorded by the long-press listener and read by the OK handler of the removal
	 * dialog.
	 */
	private int mRemoveItem = 0;
	/**
	 * Shared widget provider, asked to refresh its list after each history write.
	 */
	SearcherAppWidgetProvider mAppWidgetProvider = SearcherAppWidgetProvider.getInstance();
	 // Google Analytics Tracker
    private GoogleAnalyticsTracker mTracker = null;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		if(mTracker == null) {
			mTracker = GoogleAnalyticsTracker.getInstance();
			mTracker.start("UA-00000000-0", this);
		}
		
       	requestWindowFeature(Window.FEATURE_NO_TITLE);
       	this.setContentView(R.layout.dialog_activity);
       	getWindow().setBackgroundDrawableResource(R.drawable.widget_dialog_back_a);
        final View close_btn = findViewById(R.id.close_btn);
        final View close_btn_img = findViewById(R.id.close_btn_img);
        close_btn.setOnClickListener(new View.OnClickListener() 
        {
        	@Override
        	public void onClick(View v) 
        	{
        		close_btn_img.setBackgroundResource(R.drawable.widget_dialog_close_press);
        		finish();
        	}
        });
        
        // Must run before the adapter below is built, since the adapter takes its items from
        // mItemListAll.
        initList();
        
    	mList = (ListView)findViewById(android.R.id.list); 
    	mList.setEmptyView(findViewById(R.id.widget_dialog_empty));
    	Drawable list_divider = getResources().getDrawable(R.drawable.widget_dialog_divider);
    	mList.setDivider(list_divider);
    	

	
		AnimationSet set = new AnimationSet(true);
		Animation animation;
		
		animation = new AlphaAnimation(0.f, 1.f);
		animation.setDuration(50);
		set.addAnimation(animation);
		
		// Each row fades in over 50 ms while sliding down over 200 ms from one own-height above
		// its place; the controller starts each next row half an animation length later.
		animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
				  Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
		animation.setDuration(200);
		set.addAnimation(animation);
		
		LayoutAnimationController controller = new LayoutAnimationController(set, 0.5f);
		mList.setOnItemLongClickListener(mItemLongClick);
        mList.setOnItemClickListener(this);
        List<String> tmpStr = new ArrayList<String>();
        mList.setAdapter(new SearchListAdapter(SearcherAppWidgetDialog.this,
				mItemListAll, tmpStr, null, null, true));
        mList.setTextFilterEnabled(true);
        mList.setLayoutAnimation(controller);
	}
	
	private void initList() {
        if(mItemListAll != null) mItemListAll.clear();
        
        mHistory = new UserHistoryUtils(SearcherAppWidgetDialog.this);
        mItemListAll = mHistory.getList();
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		if(mTracker != null) {
			mTracker.trackPageView("/HistoryItemClick");
	        mTracker.dispatch();
		}
		// The clicked row's view is passed on; its tag holds the ObjViewHolder that
		// SearchListAdapter set, with the item's kind and object.
		mHistory.gotoAction(v);
	}

	private AdapterView.OnItemLongClickListener mItemLongClick = new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
				long id) {
			mRemoveItem = position;
			onCreateRemoveDialog();
			return true;
		}
	};
	
	@Override
	public void onClick(View v) {
	}
	
	private void onCreateRemoveDialog() {
		mAlertDialog = new AlertDialog.Builder(this)
			.setTitle(R.string.remove_history)
			.setIcon(android.R.drawable.ic_dialog_alert)
			.setMessage(getString(R.string.remove_history_message))
			.setCancelable(true)
			.setPositiveButton(android.R.string.ok,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Removes the item from mItemListAll, then saves the list and builds a new
						// adapter, because the current adapter shows its own copy taken at
						// construction.
						mItemListAll.remove(mRemoveItem);
						backupList(true);
						onSearchInit();
				}})
			.setNegativeButton(android.R.string.cancel,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Nothing to do
				}})
			.create();
		mAlertDialog.show();		
	}
	
	private void onSearchInit(){
		List<String> tmpStr = new ArrayList<String>();
		mList.setAdapter(new SearchListAdapter(SearcherAppWidgetDialog.this,
				mItemListAll, tmpStr, null, null, true));
	}	
	
	private void backupList( boolean isRemoveItem ){
		SerializObject[] data;
		
		// A non-empty list is written in full. Removing the last item leaves size 0, so this
		// branch writes nothing and the branch below writes an empty array, leaving the file with
		// a count of 0.
		if(mItemListAll.size() > 0){
			data = new SerializObject[mItemListAll.size()];
			for(int i=0; i < data.length; i++){
				SearchInfo info = mItemListAll.get(i);
				data[i] = new SerializObject(
										info.mLabel, 
										info.mSubInfo, 
										info.mPath,
										info.mSubPath,
										info.mKinds, 
										info.mObj.mObjName, 
										info.mObj.mObjSubName,
										info.mObj.mObjPath,
										info.mObj.mUri, 
										info.mObj.mIdx);	
			}
			writeToFile(data);
		}
		
		if(isRemoveItem && mItemListAll.size() == 0){
			data = new SerializObject[0];
			writeToFile(data);
		}
		
	}
	
	private void writeToFile(SerializObject[] data){
		// File layout: an int count followed by that many serialised SerializObject entries.
		// Errors are only printed, and the widget is refreshed whether or not the write succeeded.
		try (FileOutputStream fos = new FileOutputStream(getFilesDir() + "/history.dat");
	        ObjectOutput oo = new ObjectOutputStream(fos)) { // opened on fos, both closed on any exit
	    	int nSize = data.length;
	    	oo.writeInt(nSize);
	    	for (int i = 0; i < data.length; i++) {
	            oo.writeObject(data[i]); // write all data
	        }
		} catch (Exception e) {
			e.printStackTrace();
		}

		/*
		 * Widget Update
		 */
		mAppWidgetProvider.onUpdateWidgetList(this);
		return;		
	}
	
	@Override
	protected void onDestroy() {
		// Stops the tracker started in onCreate.
		if(mTracker != null) mTracker.stop();
		super.onDestroy();
	}    
}
