/*
 * Shows a list of searchable items (apps, contacts, music and bookmarks, told apart by their kind
 * constant) and narrows it with text written by hand on a gesture overlay or spoken to the
 * platform speech recognizer. Stroke points go to the detector; when a stroke ends, either a
 * backspace gesture calls handleDelete or recognition is posted after a delay, and its candidate
 * strings are combined by composeUserSearchStr and filtered by onSearchAll into
 * mUserSearchingList, which then backs a new adapter. Earlier candidate sets are kept in
 * mUserBackSpaceSearchString by level so that a delete or a failed search can restore them. The
 * full item list comes from a subclass-supplied Runnable posted by initItemList, which delivers
 * items through setListItem, with the last call marked isLast. The current search text floats at
 * the bottom of the screen in a separate window view, hidden again three seconds after each
 * update.
 */
package com.cylazo.smartsearch.global;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.gesture.Gesture;
import android.gesture.GestureOverlayView;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.speech.RecognizerIntent;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannedString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.cylazo.dhwr.global.gesture.DioGuestureDetector;
import com.cylazo.hanguljaso.HangulJaso;
import com.cylazo.update.CheckUpdate;
import com.google.android.apps.analytics.GoogleAnalyticsTracker;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class ISearchCommonService extends ListActivity  implements GestureOverlayView.OnGesturePerformedListener, View.OnTouchListener, GestureOverlayView.OnGestureListener, View.OnClickListener, SharedPreferences.OnSharedPreferenceChangeListener, View.OnLongClickListener{
	private final String TAG		= "ISearchCommonService";
	private final boolean DEBUG		= false;
	

	/**
	 * Built in onCreate, rebuilt on demand by the recognition Runnable, and destroyed and nulled
	 * in onDestroy.
	 */
	private DioGuestureDetector	mGestureDetector;
	/**
	 * Used to sort every list before an adapter is built over it.
	 */
	ObjectCompare mComparator;
	
	/**
	 * Set by onTouch on the overlay and cleared after recognition or a backspace; while true, list
	 * clicks are ignored and the list view stays disabled.
	 */
	private boolean mIsGesture;
	
	private GestureOverlayView mGestures;
	private TextView mSearchStringTextView;

	/**
	 * True once the floating search text view is attached to the window manager; guards each
	 * removeView so the view is detached at most once.
	 */
	private boolean mIsAddView;
	protected boolean mIsOnMakingList;

	/**
	 * updateSearchString shows the floating text only while this is true; it is set on resume and
	 * by the deferred attach, and cleared on pause and destroy.
	 */
	private boolean mReady;
	private ListView mListView;
	
	/**
	 * Handle returned by HangulJaso.create, passed to every getChosung call and released in
	 * onDestroy.
	 */
	private int mHangulJaso;
	private Rect mHwrRectArea = new Rect();
	private Runnable mGetListCallback;
	/**
	 * Current candidate search strings; a recognizer can return several alternatives, so several
	 * strings are searched at once, and element 0 is the one displayed.
	 */
	private List<String> mUserSearchString = new ArrayList<String>();
	/**
	 * Saved earlier candidate sets; entries sharing an mIndex form one set, and the highest index
	 * is the most recent, which delete and failed searches restore first.
	 */
	private List<BackUpStringInfo> mUserBackSpaceSearchString = new ArrayList<BackUpStringInfo>();
	private boolean mOnJasoSearch = true;
	/**
	 * Complete item list, replaced in place by setListItem and set to null in onDestroy.
	 */
	private List<SearchInfo> mItemListAll = new ArrayList<SearchInfo>();
	/**
	 * Current filtered results; when empty no filter is active, so list positions index
	 * mItemListAll instead.
	 */
	private List<SearchInfo> mUserSearchingList = new ArrayList<SearchInfo>();
	/**
	 * Highlight ranges from the jaso search, keyed by the hashCode of an item's label (main) or
	 * sub info (sub); both maps are handed to each SearchListAdapter.
	 */
	private HashMap<Integer, StyleInfo> mMainStyle = new  HashMap<Integer, StyleInfo>();
	private HashMap<Integer, StyleInfo> mSubStyle = new  HashMap<Integer, StyleInfo>();
	/**
	 * Last contact opened from the list, reread in onRestart in case it was changed while the
	 * activity was away.
	 */
	private SearchInfo mBackupSearchHistory = new SearchInfo();
	
	private CheckUpdate	 mCheckUpdate = null;

	private int mHwrPenColor;
	private int mHwrPenThick;
	private boolean mShowing;

	private WindowManager mWindowManager;
	
	/**
	 * Set when the voice menu starts the recognizer so that the next onResume keeps the search
	 * just applied from the result.
	 */
	private boolean mIsVoiceRecog = false;
	private boolean mIsVoiceRecogMode = false;
	/**
	 * Set by the settings menu and by an app uninstall; the next onResume then resets the list to
	 * the full, unfiltered state.
	 */
	private boolean mIsStartSetting = false;

	private AlertDialog mAlertDialog;
	private ImplMusicSearcher mIMusicSearcher;
	private ImplAppSearcher mIAppSearcher;
	private ImplBookmarkSearcher mIBMSearcher;
	private ImplContactSearcher mIContactSearcher; 

	private GoogleAnalyticsTracker mTracker = null;
	
	/**
	 * One shared instance so that pending hide requests can be removed from mHandler before a new
	 * one is posted.
	 */
	private RemoveWindow mRemoveWindow = new RemoveWindow();
	
	private boolean mOnEmailOfContact;
	private boolean mOnTelOfContact;
	private boolean mOnSentenceRecog;
	private boolean mOnRecogLangChn;
	private boolean mOnRecogLangKor;

	private boolean mAutoAction;

	private View mMainProgressView;

	/**
	 * Handles the app's configuration broadcast, which sendConfigurationChanged sends and which
	 * this instance also receives: settings are reloaded, all search state and highlight ranges
	 * are dropped, and the full list is re-sorted into a new adapter.
	 */
	private BroadcastReceiver onConfigChangeReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if(action.equals("com.cylazo.smartsearch.global")) {
				updateSetting();
				mUserSearchString.clear();
				mUserBackSpaceSearchString.clear();
				mUserSearchingList.clear();
				mMainStyle.clear();
				mSubStyle.clear();
				onCreateList();
			}
		}
	};

	private AdapterView.OnItemLongClickListener mItemLongClick = new AdapterView.OnItemLongClickListener()
	{
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position,	long id) {
			// Any interaction other than the back key disarms the press-back-twice exit.
			mIsExit = false;
			
			ObjViewHolder holder = (ObjViewHolder)view.getTag();
						
			boolean ret = onCreateRemoveDialog(holder, position);
		
			// When a dialog opened, the stroke the long press started on the overlay is cancelled
			// so it is not recognized as writing, and the event is consumed.
			if(ret == true){
				if((mGestures != null) && (mGestures.getCurrentStroke().size() > 0))
					mGestures.cancelGesture();
				return true;
			}
			
			return false;
		}		
	};
		
	/**
	 * Has no message cases; it serves only to post and cancel Runnables on the main thread.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			}
		}
	};
	
	/**
	 * Posted HWR_RECOGNIZE_TIME after a stroke ends and cancelled when another stroke starts while
	 * ink remains, so several strokes are recognized together as one input.
	 */
	private Runnable mHwrGuestureDetector = new Runnable() {
		@Override
		public void run() {
			if(mListView!= null){
				mListView.setEnabled(true);
			}
			// Makes a detector if there is none; onDestroy cancels a pending run before it releases
			// the detector.
			if(mGestureDetector == null){
				initHandwritingDetector();
			}
			
			
			// When writing state was already cleared, the collected ink is dropped rather than
			// recognized.
			if(mIsGesture == false){
				mGestureDetector.clearInk();
			}else{
				String[] strResult;
				// Each recognize call returns an array of candidate strings, ranked by the
				// detector.
				if(mOnSentenceRecog == true){
					strResult = mGestureDetector.recognizeSentenceGesetureDetect();
				}else{
					strResult = mGestureDetector.recognizeGesetureDetect();
				}
				// Results are ignored until the item list has loaded; composeUserSearchStr returns
				// false for an empty result or an overlong combination, and then no search runs.
				if(mItemListAll.size() > 0 && strResult != null){          //If searching List is exist.
					if(composeUserSearchStr(strResult) == true){
						onSearchAll(false, false);
						onShowSearchingString();
					}
				}
				mIsGesture = false;
			}
		}
	};
	
	//////////////////Toast Handling///////////////////
	private static final int MSG_SHOW_TOAST_EXIT 	= 0;
	private static final int MSG_SHOW_TOAST_NO_MATCH= 1;
	
	/**
	 * Toasts go through messages so a pending toast of either kind can be withdrawn before a new
	 * one is queued, leaving only the latest request.
	 */
	Handler mToastHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case MSG_SHOW_TOAST_EXIT: {
					showExitToast();
					break;
				}
				case MSG_SHOW_TOAST_NO_MATCH: {
					showNoMatchingToast();		
					break;					
				}
				default:
			}
		}
	};
	private Toast mToast;	
	/**
	 * Armed by a first back press with no search text; a second back press while armed finishes
	 * the activity.
	 */
	private boolean mIsExit = false;
	
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);

	    setContentView(R.layout.main);
	    
	    // Only true when a previous attach is still in place; on a fresh instance this is skipped.
	    if(mIsAddView) {
			mWindowManager.removeView(mSearchStringTextView);
			mIsAddView = false;
		}
	    
	    // The analytics tracker is started once per instance and stopped in onDestroy.
	    if(mTracker ==null){
	    	mTracker = GoogleAnalyticsTracker.getInstance();
	    	mTracker.start("UA-24242163-11", this);
	    }

	    mMainProgressView = findViewById(R.id.layout_progress);
	    
	    mWindowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		mSearchStringTextView = (TextView) inflater.inflate(R.layout.search_string, null);
		mSearchStringTextView.setVisibility(View.INVISIBLE);
		
		// Attaching the floating text window is deferred to a later message on the main loop;
		// mIsAddView is set just before the attach.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				mReady = true;
				
				mIsAddView = true;
				// Neither focusable nor touchable, so the floating text never takes input from the
				// overlay under it; it sits at the bottom, lifted by a dimension resource.
				WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT,
						WindowManager.LayoutParams.TYPE_APPLICATION,
						WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
						PixelFormat.TRANSLUCENT);
				lp.gravity = Gravity.BOTTOM;
				lp.y = getResources().getDimensionPixelSize(R.dimen.tuto_popup_off_set_y);
				mWindowManager.addView(mSearchStringTextView, lp);
			}
		});
		        
		mListView = (ListView) findViewById(android.R.id.list);
		mListView.setEmptyView(findViewById(R.id.empty));
		mListView.setDivider(getResources().getDrawable(R.drawable.list_main_divider));
		mListView.setOnItemLongClickListener(mItemLongClick);
		
		// The order matters: mListView must exist before initHandwritingDetector enables it, and
		// mGestures and the detector must exist before updateSetting applies pen and mode settings
		// to them.
		mComparator = new ObjectCompare();
		initGestureAttribute();
		initHandwritingDetector();
		
		mHangulJaso = HangulJaso.create();
		mUserSearchString.clear();
		mUserBackSpaceSearchString.clear();
		updateSetting();
		initialize();
		initItemList();
		
		// Unregistered in onDestroy.
		IntentFilter intentfilter = new IntentFilter("com.cylazo.smartsearch.global");
		registerReceiver(onConfigChangeReceiver, intentfilter);
	}
	
	/**
	 * Creates one searcher per item kind and hands each this activity; the contact searcher is
	 * chosen by the platform level, parsed from the SDK string.
	 */
	private void initialize(){
		mIAppSearcher = new ImplAppSearcher(); 
		mIBMSearcher = new ImplBookmarkSearcher(); 
		mIMusicSearcher = new ImplMusicSearcher(); 
		
		if(Integer.parseInt(Build.VERSION.SDK)>= Build.VERSION_CODES.ECLAIR){
			mIContactSearcher = new ImplContactAboveECLAIRSearcher(); 
		}else{
			mIContactSearcher = new ImplContactSearcher();
		}
		mIAppSearcher.onCreate(this);
		mIBMSearcher.onCreate(this);
		mIContactSearcher.onCreate(this);
		mIMusicSearcher.onCreate(this);
	}
	
	/**
	 * The writing area is the full display in pixels; the writing state is reset and the list
	 * re-enabled, which needs mListView to be set first.
	 */
	private void initHandwritingDetector()
	{
		mGestureDetector = new DioGuestureDetector();
		if(mGestureDetector != null){
			mGestureDetector.setContext(this);
			mGestureDetector.Create();
		}
		int systemWidth = getResources().getDisplayMetrics().widthPixels;
		int systemHeight = getResources().getDisplayMetrics().heightPixels;

		mHwrRectArea.set(0, 0, systemWidth, systemHeight);
		mGestureDetector.setWritingArea(mHwrRectArea);
		
		mIsGesture = false;
		mListView.setEnabled(true);
	}

	/**
	 * Registers this activity for stroke events and touches on the overlay; ink fades 500 ms after
	 * a gesture.
	 */
	private void initGestureAttribute(){
		mGestures = (GestureOverlayView) findViewById(R.id.gestures);
		mGestures.addOnGesturePerformedListener(this);
		mGestures.setOnTouchListener(this);
		mGestures.addOnGestureListener(this);
		mGestures.setBackgroundColor(getResources().getColor(R.color.gesture_back_color));
		mGestures.setFadeOffset(500);
	}
	
	
	//////// Getting Item List  ////////
	// Clears the search state and posts the list update callback.
	protected void initItemList() {
		// The Runnable posted is the one held by mGetListCallback at the time of this call, so
		// setListUpdateCallback has to run before it; it starts 50 ms later.
		mUserSearchString.clear();
		mUserBackSpaceSearchString.clear();
		mUserSearchingList.clear();
		mMainStyle.clear();
		mSubStyle.clear();
		mHandler.postDelayed(mGetListCallback, 50);
	}
	
	public void setListUpdateCallback(Runnable callback){
		mGetListCallback = callback;
	}
	
	/**
	 * Registers a list tab's receiver for storage unmounts and finished media scans. These
	 * broadcasts carry a file: URI, so they need a filter of their own with that scheme; the app's
	 * own broadcasts, which carry none, are registered apart.
	 */
	protected void registerMediaReceiver(BroadcastReceiver receiver){
		IntentFilter mediafilter = new IntentFilter(Intent.ACTION_MEDIA_UNMOUNTED);
		mediafilter.addAction(Intent.ACTION_MEDIA_SCANNER_FINISHED);
		mediafilter.addDataScheme("file");
		registerReceiver(receiver, mediafilter);
	}
	
	/**
	 * Called once or more while items load, with isLast on the final call; only then is the list
	 * sorted, and itemList must not be mItemListAll itself, since the clear would empty both.
	 */
	public void setListItem(List<SearchInfo> itemList, boolean isLast){
		if(isLast){
			Collections.sort(itemList, mComparator);
		}	
		
		if(mItemListAll != null){     //All Item List Update
			mItemListAll.clear();
			mItemListAll.addAll(itemList);
		}		
		
		// With a filter active, a partial update only restores the scroll position; the final
		// update re-runs the search against the new full list.
		if(mUserSearchingList.size() > 0){
			//Update current Searching List and ListVew.
			int position = mListView.getFirstVisiblePosition();
			  View v = mListView.getChildAt(0);
			  int top = (v == null) ? 0 : v.getTop();
			  if(isLast){
				  if(mItemListAll != null && mItemListAll.size() > 0){
					  // Emptying the filtered list makes onSearchAll start again from
					  // mItemListAll.
					  mUserSearchingList.clear();
					  onSearchAll(false, false);
					  onShowSearchingString();
				  }
			  }else{
				  mListView.setSelectionFromTop(position, top);
			  }
		} else {
			// With no filter, the adapter is rebuilt over the full list and the first visible row
			// and its top offset are restored, so loading does not jump the list.
			if(mItemListAll != null) {
				int position = mListView.getFirstVisiblePosition();
				View v = mListView.getChildAt(0);
				int top = (v == null) ? 0 : v.getTop();
				setListAdapter(new SearchListAdapter(this, mItemListAll, mUserSearchString, mMainStyle, mSubStyle, false));
				mListView.setSelectionFromTop(position, top);
			}
		}
		
		// On the last update the progress view is hidden, an empty list gets the no-list text, and
		// the end-of-load broadcast is sent.
		if(isLast){
			onStopMainProgress();
			if(mItemListAll != null && mItemListAll.size() <=0){
				TextView view = (TextView)findViewById(R.id.empty);
				view.setText(getResources().getString(R.string.no_list));
			}
			//send LoadingComplete
			Intent intent = new Intent("com.cylazo.smartsearch.global.end_initList");
			sendBroadcast(intent);
		}
	}
	
	@Override
	protected void onRestart() {
		// A contact opened from the list may have been edited or deleted elsewhere; the refreshed
		// entry replaces it, one with neither icon nor label is dropped, and the search is reset
		// to the full list.
		mIsOnMakingList = false;
		if(mBackupSearchHistory != null && mBackupSearchHistory.mKinds == CommonData.KINDS_CONTACT){
			SearchInfo info = mIContactSearcher.refreshContactItem(mBackupSearchHistory);
			if(info != null && mItemListAll.contains(mBackupSearchHistory)){
				if((info.mIcon != null) || (info.mLabel != null)){
					mItemListAll.remove(mBackupSearchHistory);
					mItemListAll.add(info);											
				}else{
					mItemListAll.remove(mBackupSearchHistory);		
				}
				initSearchList();
			}
			mBackupSearchHistory = null;
		}
		
		super.onRestart();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}
	
	@Override
	protected void onResume() {
		super.onResume();		
		
		// onActivityResult runs before onResume, so skipping the reset after voice recognition
		// keeps the list the result just filtered.
		mReady = true;
		if(mIsStartSetting && !mIsVoiceRecog){
			initSearchList();
			mUserSearchingList.clear();
			mMainStyle.clear();
			mSubStyle.clear();
		}
		mIsVoiceRecog = false;
		mIsStartSetting = false;
		if(mCheckUpdate!=null){
			mCheckUpdate.dismissUpdateAlertDialog();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	
	@Override
	protected void onPause() {
		// Hides the floating text and clears mReady so updateSearchString does not show it while
		// paused.
		super.onPause();
		removeWindow();
		mReady = false;
		if( mGestures != null){
			mGestures.cancelClearAnimation();
		}
	}

	
	@Override
	protected void onDestroy() {
		if(mTracker != null) {
			mTracker.stop();
		}
		unregisterReceiver(onConfigChangeReceiver);
		if(mIsAddView){
			mWindowManager.removeView(mSearchStringTextView);		
			mIsAddView = false;
		}
		mReady = false;
		
		if(mToastHandler != null) {
			mToastHandler.removeMessages(MSG_SHOW_TOAST_EXIT);
			mToastHandler.removeMessages(MSG_SHOW_TOAST_NO_MATCH);
		}
		if(mToast != null) {
			mToast.cancel();
		}
		if(mItemListAll != null) {
			mItemListAll.clear();
			mItemListAll = null;
		}
		// Removing the pending recognition run before destroying the detector keeps it from
		// running against a released detector.
		mHandler.removeCallbacks(mHwrGuestureDetector);
		if(mGestureDetector != null){
			mGestureDetector.destroy();
			mGestureDetector = null;
		}
		HangulJaso.destroy(mHangulJaso);
		super.onDestroy();
	}

	@Override
	public Object onRetainNonConfigurationInstance(){
		return mItemListAll;
	}

	/**
	 * Runnable form of removeWindow, used by the three-second hide timer and by the menu
	 * callbacks.
	 */
	private final class RemoveWindow implements Runnable {
		@Override
		public void run() {
			removeWindow();
		}
	}

	/**
	 * Only hides the floating view; it stays attached to the window manager.
	 */
	private void removeWindow() {
		if (mShowing) {
			mShowing = false;
			mSearchStringTextView.setVisibility(View.INVISIBLE);
		}
	}
	
	private void onStopMainProgress() {
		if(mMainProgressView != null) {
			mMainProgressView.setVisibility(View.GONE);
		}
	}	
	
//////////////////////////////////////////////////////////////////////////////////
	//listener methods
	
	@Override
	public void onClick(View v) {}

	@Override
	public boolean onLongClick(View v) {
		handleClear();
		return true;
	}
	
	private void handleClear(){
		initSearchList();
	}
	
	/**
	 * Backspace: restores the most recent saved candidate set, then searches with it from the full
	 * list or, when nothing is left, shows every item.
	 */
	private boolean handleDelete(){
		List<String> tempSearchString = new ArrayList<String>();
		tempSearchString.addAll(mUserSearchString);
		
		mUserSearchString.clear();
		int searchStringSize = tempSearchString.size();
		
		// In sentence mode the first candidate minus its last character is pushed as a new,
		// highest backup level, so each delete removes one character; with search "abc" and no
		// backups, "ab" is saved at level 0 and restored just below.
		if(mOnSentenceRecog == true ){
			if(searchStringSize> 0){
				int maxNum = -1;
				for(BackUpStringInfo info : mUserBackSpaceSearchString){
					if( info.mIndex > maxNum){
						maxNum = info.mIndex;
					}
				}
				
				if(tempSearchString.get(0) != null && tempSearchString.get(0).length() > 0){
					String tempStr = tempSearchString.get(0).substring(0, tempSearchString.get(0).length()-1);
					
					if(tempStr != null){
						int size = mUserBackSpaceSearchString.size();
						boolean isExist = false;
						for(int j = 0; j < size; j++){
							// A string already saved, compared without case, is not pushed again,
							// and then the existing highest level is restored instead.
							if(mUserBackSpaceSearchString.get(j).mStr.equalsIgnoreCase(tempStr)){
								isExist = true;
							}
						}
						if(isExist == false){
							BackUpStringInfo info = new BackUpStringInfo(tempStr, maxNum+1);
							mUserBackSpaceSearchString.add(info);
						}
					}
				}
			}
		}

		int backUpStringSize = mUserBackSpaceSearchString.size();
		if(backUpStringSize > 0){
			int maxNum = -1;
			for(BackUpStringInfo info : mUserBackSpaceSearchString){
				if( info.mIndex > maxNum){
					maxNum = info.mIndex;
				}
			}	
			
			// Restores every entry of the highest level and removes it; j is stepped back after
			// each removal so the entry that shifts into slot j is also checked.
			for(int j = 0; j < backUpStringSize; j++){
				String tempStr = mUserBackSpaceSearchString.get(j).mStr;
				if(mUserBackSpaceSearchString.get(j).mIndex == maxNum){
					if(mUserSearchString.contains(tempStr) == false){
						mUserSearchString.add(tempStr);
					}
					mUserBackSpaceSearchString.remove(mUserBackSpaceSearchString.get(j));
					backUpStringSize = backUpStringSize -1;
					j = j-1;
				}
			}
		}else{
			mUserBackSpaceSearchString.clear();
		}
		
		boolean ret = false;
		// isDeleteState makes onSearchAll search the full list, since a shorter string can match
		// items the current narrower results no longer hold.
		if(mUserSearchString.size()>0){
			ret = onSearchAll(true, false);
		}else{
			onShowAllList();
		}
		onShowSearchingString();
		return ret;
	}
	
	/**
	 * Drops all search state and shows the sorted full list; mUserSearchString is emptied first so
	 * the adapter highlights nothing.
	 */
	private void onShowAllList(){
		mUserSearchString.clear();
		mUserBackSpaceSearchString.clear();
		mUserSearchingList.clear();
		mMainStyle.clear();
		mSubStyle.clear();
		Collections.sort(mItemListAll, mComparator);
		setListAdapter(new SearchListAdapter(this, mItemListAll, mUserSearchString, mMainStyle, mSubStyle, false));			
			
	}
	
	/**
	 * Also blanks the floating text, then falls back to the full list.
	 */
	private void initSearchList() {
		mSearchStringTextView.setText("");
		mUserSearchString.clear();
		mUserBackSpaceSearchString.clear();
		onShowAllList();
        return;
    }
	
	//------------
	//VoiceRecognition_intent
	private void startVoiceRecognitionActivity() {
	    final Intent voiceIntent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
	    voiceIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
	    voiceIntent.putExtra(RecognizerIntent.EXTRA_PROMPT, getResources().getString(R.string.voice_search_speech));
	    startActivityForResult(voiceIntent, CommonData.VOICE_RECOGNITION_REQUEST_CODE);
	}
	
	/**
	 * Styles only element 0 of mUserSearchString, whatever list is passed: its last character is
	 * bold in the pen color, so "abc" gets spans over 2..3; element 0 must be non-empty, which
	 * updateSearchString checks first.
	 */
	private CharSequence applySearchStyle(List<String> str) {
		SpannableString buffer = new SpannableString(mUserSearchString.get(0));
		int hwrLineStart = (mUserSearchString.get(0).length() - 1);
		int hwrLineEnd = (mUserSearchString.get(0).length());
		if (hwrLineStart != hwrLineEnd) {
			buffer.setSpan(new StyleSpan(Typeface.BOLD), hwrLineStart,
					hwrLineEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			buffer.setSpan(new ForegroundColorSpan(mHwrPenColor),
					hwrLineStart, hwrLineEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}

		return new SpannedString(buffer);
	}
	
	/**
	 * Returns the text unstyled when the range is empty or reversed; otherwise start to end is
	 * bold and red.
	 */
	private CharSequence applySearchStyle(String str, int nStart, int nEnd) {
		SpannableString buffer = new SpannableString(str);
		if (nStart > nEnd || nStart==nEnd) {
			return new SpannedString(buffer);
		}
			
		if (nStart!=nEnd) {
			buffer.setSpan(new StyleSpan(Typeface.BOLD), nStart, nEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			buffer.setSpan(new ForegroundColorSpan(Color.RED), nStart, nEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		
		return new SpannedString(buffer);
	}

	/**
	 * Hides the floating text when there is no non-empty first candidate; otherwise, while ready,
	 * shows it and restarts the three-second hide timer.
	 */
	private void updateSearchString() {
		if( !( (mUserSearchString.size() > 0) && (mUserSearchString.get(0) != null) && (mUserSearchString.get(0).length() > 0) ) ) {
			mShowing = false;
			mSearchStringTextView.setVisibility(View.INVISIBLE);
			return;
		}
		
		if (mReady) {
			if (!mShowing) {
				mShowing = true;
				mSearchStringTextView.setVisibility(View.VISIBLE);
			}
			mSearchStringTextView.setText(applySearchStyle(mUserSearchString));
			
			mHandler.removeCallbacks(mRemoveWindow);
			mHandler.postDelayed(mRemoveWindow, 3000);
		}

	}
	
	/**
	 * Reruns the list-loading Runnable at once.
	 */
	public void onUpdateList() {
		mHandler.post(mGetListCallback);
	}

	/**
	 * Re-sorts the full list and rebuilds the adapter with the current search strings and
	 * highlight ranges.
	 */
	public void onCreateList() {
		Collections.sort(mItemListAll, mComparator);
		setListAdapter(new SearchListAdapter(this, mItemListAll, mUserSearchString, mMainStyle, mSubStyle, false));			
	}
	

////////Sub method////////////////////////////////////////////////////////////////////
	private boolean onActionVoiceRecog(String result, boolean isFirstStep) {
		boolean ret = false;
		if(result.compareTo("delete") == 0 ){
			handleDelete();
			ret = true;
		}else{
			mUserSearchString.clear();
			mUserBackSpaceSearchString.clear();
			mUserSearchingList.clear();
			
			if(result != null){
				if (result.length() > CommonData.MAXIMUM_SEARCH_STRING){
					mUserSearchString.add(result.substring(0, CommonData.MAXIMUM_SEARCH_STRING));
				}else{
					mUserSearchString.add(result);
				}
			}
			if(mUserSearchString.size()>0){
				String tempStr = mUserSearchString.get(0);
				int length = tempStr.length();
				if(length > 0){
					// Shorten the recognized text one character at a time until something matches.
					while(length > 0){
						// With isVoiceState, onSearchAll neither shows a toast nor tries the jaso
						// search, so one toast at the end reports failure; "abcd" tries "abcd",
						// "abc", "ab", "a" until one matches.
						ret = onSearchAll(false, true);
						if(ret == true){
							break;
						}else{
							mUserSearchString.remove(tempStr);
							tempStr = tempStr.substring(0, tempStr.length()-1);
							mUserSearchString.add(tempStr);
							length--;
						}
					}
					if(ret != true){
						mToastHandler.removeMessages(MSG_SHOW_TOAST_EXIT);
						mToastHandler.removeMessages(MSG_SHOW_TOAST_NO_MATCH);
						mToastHandler.sendMessage(Message.obtain(mToastHandler, MSG_SHOW_TOAST_NO_MATCH));						
					}
				}else{
					onShowAllList();
				}
			}
			onShowSearchingString();
			// With the voice_search_option preference on, the first match of a successful spoken
			// search is opened at once.
			if(mAutoAction && ret && mUserSearchingList.size() > 0){
				forceAction(mUserSearchingList.get(0));
			}
		}
		return ret; 
	}
	
	/**
	 * Records the item in history, then hands it to the searcher of its kind; any kind other than
	 * package, contact or music goes to the bookmark searcher.
	 */
	public void forceAction(SearchInfo searchInfo){
		addHistory(searchInfo);
		if( searchInfo.mKinds == CommonData.KINDS_PACKAGE){
			mIAppSearcher.goAction(searchInfo);
		}else if( searchInfo.mKinds == CommonData.KINDS_CONTACT){
			mIContactSearcher.goAction(searchInfo);
		}else if( searchInfo.mKinds == CommonData.KINDS_MUSIC){
			mIMusicSearcher.goAction(searchInfo);
		}else{
			mIBMSearcher.goAction(searchInfo);
		}
	}
	
	/**
	 * SearchInfo goes in as an extra, so it is a Parcelable or Serializable type for putExtra to
	 * accept it.
	 */
	private void addHistory(SearchInfo searchInfo){
		Intent intent= new Intent("com.cylazo.smartsearch.global.SearchHistory");
		intent.putExtra("com.cylazo.smartsearch.global.update_history", searchInfo);	
		sendBroadcast(intent);		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the top hypothesis of a voice recognition result is used.
		if (requestCode == CommonData.VOICE_RECOGNITION_REQUEST_CODE && resultCode == RESULT_OK) {
		    ArrayList<String> thingsYouSaid = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
		    
		    String result = thingsYouSaid.get(0);
			
		    boolean ret = onActionVoiceRecog(result, true);
		    // A result that matched nothing is tried once more with its spaces removed, so "a b c"
		    // becomes "abc".
		    if(!ret){
		    	String pResult = this.postProcessString(result);
		    		onActionVoiceRecog(pResult, false);
		    }
		}
		else if( requestCode == CommonData.GESTURE_SETTING_REQUEST_CODE )
		{
			// Returning from the settings screen reloads settings here and notifies other
			// receivers.
			sendConfigurationChanged();
		}
	}
	

	/**
	 * Removes only U+0020 spaces; other whitespace is kept.
	 */
	private String postProcessString(String result) {
		StringBuilder sb = new StringBuilder();
		for(int i=0; i < result.length(); i++){
			char c = result.charAt(i);
			if(c == 0x20){
			}else{
				sb.append(c);
			}
		}
		return sb.toString();
	}
	
	/**
	 * Reads the option flags from the default preferences and the pen and language settings from
	 * named preference files, then applies them to the overlay and the detector.
	 */
	private void updateSetting(){
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
		mOnTelOfContact = sp.getBoolean("tel_of_contact", true);
		mOnEmailOfContact = sp.getBoolean("mail_of_contact", false);
		mOnSentenceRecog = sp.getBoolean("hwr_sentence_recog", false);
		mOnJasoSearch = sp.getBoolean("jaso_search", true);
		mAutoAction = sp.getBoolean("voice_search_option", false);

		mHwrPenColor = getIntSharedPreference("hwr_pen_color_and_thickness", "mySharedPref_hwr_pen_color", getResources().getColor(R.color.yellow));
		mHwrPenThick = getIntSharedPreference("hwr_pen_color_and_thickness", "mySharedPref_hwr_pen_thickness", 8);

		//////////////////////// gesture ///////////////////
		mGestures.setGestureColor(mHwrPenColor);
		// The uncertain stroke keeps the pen's RGB but its alpha is ANDed with 0x44, so yellow
		// 0xFFFFFF00 draws as 0x44FFFF00, about a quarter opaque.
		mGestures.setUncertainGestureColor(mHwrPenColor & 0x44FFFFFF);
		mGestures.setGestureStrokeWidth(mHwrPenThick);
		
		int HWRMode = getIntSharedPreference("language_setting", "mySharedPref_language_setting_mode", CommonData.PREF_SETTINGS_LANGUAGE_INVALID_VAL); 
		int HWRType = getIntSharedPreference("language_setting", "mySharedPref_language_setting_type", CommonData.PREF_SETTINGS_LANGUAGE_INVALID_VAL);
		if(mGestureDetector != null){
			// Without a stored language mode the detector falls back to its own default mode and
			// type.
			if(HWRMode == CommonData.PREF_SETTINGS_LANGUAGE_INVALID_VAL){
				mGestureDetector.setDefaultHWRModeAndType();
			}else{
				mGestureDetector.setHwrInputModeAndType(HWRMode, HWRType);
			}
		}
	}
	/**
	 * Reads from a named private preference file, not from the default preferences used for the
	 * flags.
	 */
	private int getIntSharedPreference(String prefName, String prefKey, int defalutValue)
	{
		SharedPreferences mySharedPref = getSharedPreferences(prefName, Activity.MODE_PRIVATE);
		return mySharedPref.getInt(prefKey, defalutValue) ;
	}
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// Clears any ink left on the overlay, so a tap never adds to a pending stroke.
		if(mGestures != null) {
			mGestures.cancelClearAnimation();
			mGestures.clear(true);
		}
		mIsExit = false;
		mTracker.dispatch();
		ObjViewHolder holder = (ObjViewHolder)v.getTag();
		// A click that is part of writing on the overlay opens nothing; otherwise the item goes to
		// history and then to the searcher of its kind.
		if(mIsGesture == false){
			onUpdateHistory(v, position);
			if( holder.mKinds == CommonData.KINDS_PACKAGE){
				mIAppSearcher.goAction(v);
			}else if( holder.mKinds == CommonData.KINDS_CONTACT){
				mIContactSearcher.goAction(v);
			}else if(holder.mKinds == CommonData.KINDS_MUSIC){
				mIMusicSearcher.goAction(v);
			}else{
				mIBMSearcher.goAction(v);
			}
		}
	}

    /**
     * Offers removal of the long-pressed item; returns false, so the long click is not consumed,
     * for this app's own package entry and for any other kind, for which no dialog is built.
     */
    private boolean onCreateRemoveDialog(final ObjViewHolder holder, final int itemIndex){
    	String title = null;
    	String message = null;
    	if(holder.mKinds == CommonData.KINDS_PACKAGE && !holder.mObj.mObjSubName.equals(getPackageName())){				//Uninstall App
    		title = getString(R.string.uninstall_app);
			message = getString(R.string.uninstall_app_message);
    	}else if(holder.mKinds == CommonData.KINDS_CONTACT){						//Remove Contact
    		title = getString(R.string.remove_contact);
			message = getString(R.string.remove_contact_message);			
		}else if(holder.mKinds == CommonData.KINDS_MUSIC){						//Remove Music
    		title = getString(R.string.remove_music);
			message = getString(R.string.remove_music_message);
		}else if(holder.mKinds == CommonData.KINDS_BOOKMARK){						//Remove Bookmark
    		title = getString(R.string.remove_bookmark);
			message = getString(R.string.remove_bookmark_message);
		}
    	
    	boolean isRemoveAble = false;
    	if(title != null && message != null){
			mAlertDialog = new AlertDialog.Builder(this)
			.setTitle(title)
			.setIcon(android.R.drawable.ic_dialog_alert).setMessage(message).setCancelable(true)
			.setPositiveButton(android.R.string.ok,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							//Menu Msg
							if( holder.mKinds == CommonData.KINDS_PACKAGE){
								mIAppSearcher.uninstallAppItem(holder);						
								mIsStartSetting = true;
							}else if( holder.mKinds == CommonData.KINDS_CONTACT){
								mIContactSearcher.removeContactItem(holder);
								// With at most one filtered item the whole list is reloaded;
								// otherwise the entry at itemIndex, a position in
								// mUserSearchingList, is removed from both lists and the filter
								// re-run.
								if(mUserSearchingList.size() <= 1){
									initItemList();
								}else{
									mItemListAll.remove(mUserSearchingList.get(itemIndex));
									mUserSearchingList.remove(itemIndex);
									onSearchAll(false, false);
								}
							}else if(holder.mKinds == CommonData.KINDS_MUSIC){
								mIMusicSearcher.removeMusicItem(holder);
								if(mUserSearchingList.size() <= 1){
									initItemList();
								}else{
									mItemListAll.remove(mUserSearchingList.get(itemIndex));
									mUserSearchingList.remove(itemIndex);
									onSearchAll(false, false);
								}								
							}else if(holder.mKinds == CommonData.KINDS_BOOKMARK){
								mIBMSearcher.removeBookMarkItem(holder);
								if(mUserSearchingList.size() <= 1){
									initItemList();
								}else{
									mItemListAll.remove(mUserSearchingList.get(itemIndex));
									mUserSearchingList.remove(itemIndex);
									onSearchAll(false, false);
								}								
							}
						}
					})
			.setNegativeButton(android.R.string.cancel,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					}).create();
			mAlertDialog.show();
			isRemoveAble = true;
    	}
		return isRemoveAble;
	}
	
	/**
	 * The position indexes the filtered list while a filter is active and the full list otherwise;
	 * only contacts are kept for the refresh in onRestart.
	 */
	private void onUpdateHistory(View v, int position){
		SearchInfo info;
		if(mUserSearchingList.size() > 0){
			info = mUserSearchingList.get(position);
		}else{
			info = mItemListAll.get(position);
		}
		if(info.mKinds == CommonData.KINDS_CONTACT){
			mBackupSearchHistory = info;
		}else{
			mBackupSearchHistory = null;
		}
		
		addHistory(info);
	}
	
	/**
	 * Empties both search lists and, through updateSearchString, hides the floating text.
	 */
	private void initSearchString(){
		mUserSearchString.clear();
		mUserBackSpaceSearchString.clear();
		updateSearchString();
	}
	
	
	@Override
	public void onGesturePerformed(GestureOverlayView overlay, Gesture gesture) {
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		mIsGesture = true;
		mListView.setEnabled(false);
		mIsExit = false;
		return true;
	}

	@Override
	public void onGesture(GestureOverlayView overlay, MotionEvent event) {
		float drawX = event.getX();
		float drawY = event.getY();
		if(mGestureDetector.getInkCounter()  > 0){
			mHandler.removeCallbacks(mHwrGuestureDetector);
		}		
		mGestureDetector.addPoint((short)drawX, (short)drawY);

		mIsExit = false;
	}

	@Override
	public void onGestureCancelled(GestureOverlayView overlay, MotionEvent event) {
	}

	@Override
	public void onGestureEnded(GestureOverlayView overlay, MotionEvent event) {
		mGestureDetector.endStroke();
		if(mGestureDetector.recognizeGestureBackSpace() == true){
			handleDelete();
			mIsGesture = false;
			mListView.setEnabled(true);
			if(mGestures != null && mGestures.getCurrentStroke().size() > 0){
				mGestures.cancelGesture();
			}
		}else{
			mHandler.postDelayed(mHwrGuestureDetector, CommonData.HWR_RECOGNIZE_TIME);
		}
	}

	@Override
	public void onGestureStarted(GestureOverlayView overlay, MotionEvent event) {
		float drawX = event.getX();
		float drawY = event.getY();
		// A stroke that starts while ink remains continues the same input; with no ink, the
		// writing state is reset before the first point is added.
		if(mGestureDetector.getInkCounter()  > 0){
			mHandler.removeCallbacks(mHwrGuestureDetector);
		}else{
			mIsGesture = false;
			mListView.setEnabled(true);
		}
		
		mGestureDetector.addPoint((short)drawX, (short)drawY);
	}


	/**
	 * One saved search string together with the level of the set it belongs to.
	 */
	private class BackUpStringInfo{
		String mStr;
		int mIndex;
		
		public BackUpStringInfo(String str, int index){
			mStr = str;
			mIndex = index;
		}
	}
	
	/**
	 * Combines recognized candidates with the current search strings; returns false, leaving the
	 * strings unchanged, for an empty first candidate or when any combination would exceed
	 * MAXIMUM_SEARCH_STRING characters.
	 */
	private boolean composeUserSearchStr(String[] str){
        int paramLength = str.length;
        int size = mUserSearchString.size();
        boolean ret = true;
        
		if("".equals(str[0])){
			mToastHandler.removeMessages(MSG_SHOW_TOAST_EXIT);
			mToastHandler.removeMessages(MSG_SHOW_TOAST_NO_MATCH);
			mToastHandler.sendMessage(Message.obtain(mToastHandler, MSG_SHOW_TOAST_NO_MATCH));
			ret = false;
		}else{
	        List<String> tmpList = new ArrayList<String>();
	        boolean isMaxStr = false;
			int i;
	        // Each candidate is appended to each current string: with ["ca","co"] and candidates
	        // ["t","r"] the result is ["cat","cot","car","cor"]; when there are already
	        // COMPOSE_USER_SEARCH_STRING_MAX_NUM strings or more, nothing is added and the search
	        // strings become empty.
	        if(size > 0){
	        	for (i = 0 ; i < paramLength; i++){
	        		for (int j = 0 ; j < size; j++){
		        		if(size < CommonData.COMPOSE_USER_SEARCH_STRING_MAX_NUM){
		        			String tmpStr = mUserSearchString.get(j) + str[i];
		        			if(tmpStr.length() <= CommonData.MAXIMUM_SEARCH_STRING){
		        				tmpList.add(mUserSearchString.get(j) + str[i]);
		        			}else{
		        				isMaxStr = true;
		        			}
		        		}else{
		        		}
	        		}
		        	if(size >= CommonData.COMPOSE_USER_SEARCH_STRING_MAX_NUM){
						break;
					}
	        	}
	        }else{
	        	// The first input after an empty search takes the candidates as they are and
	        	// starts a fresh backup history.
	        	isMaxStr = false;	        	
	        	for(i = 0; i< paramLength ; i++){
	        			tmpList.add(str[i]);
	        	}
	        	mUserBackSpaceSearchString.clear();
	        }
	        
	        if(isMaxStr){
	        	onShowMaximumSearchString();
	        	ret = false;
	        }else{
	        	// The strings being replaced are saved as a new, highest backup level, which a
	        	// later delete or failed search restores.
	        	if(size > 0){
        		int maxNum = -1;
        		for(BackUpStringInfo info : mUserBackSpaceSearchString){
        			if( info.mIndex > maxNum){
        				maxNum = info.mIndex;
        			}
        		}
        		
        		for(i = 0; i < size; i++){
        			if(mUserSearchString.get(i) != null){
        				BackUpStringInfo info = new BackUpStringInfo(mUserSearchString.get(i), maxNum+1);
        				mUserBackSpaceSearchString.add(info);
        			}
        		}
	        	}
	        	mUserSearchString = tmpList;
	        }
		}
		return ret;	        
	}

	public void onShowMaximumSearchString(){
		Toast.makeText(this, getResources().getString(R.string.max_is)+ " " + CommonData.MAXIMUM_SEARCH_STRING + " " + getResources().getString(R.string.character), Toast.LENGTH_SHORT).show();
	}

	public void onShowSearchingString(){
		updateSearchString();
	}

	/**
	 * Filters items by every search string and returns true when any item matched; the base is the
	 * current results when narrowing, or the full list when isDeleteState is set or no filter is
	 * active.
	 */
	private boolean onSearchAll(boolean isDeleteState, boolean isVoiceState){
		List<SearchInfo> tempSearchingList = new ArrayList<SearchInfo>();
		List<String> tempSearchString = new ArrayList<String>();
		tempSearchingList.clear();
		tempSearchString.clear();
		if(mUserSearchString.size()>0){
			tempSearchString.addAll(mUserSearchString);
		}
		
		
		if(mUserSearchingList.size() > 0 && isDeleteState == false){
			tempSearchingList.addAll(mUserSearchingList);
		}else{
			tempSearchingList.addAll(mItemListAll);
		}
		mUserSearchingList.clear();
		mMainStyle.clear();
		mSubStyle.clear();

		String defaultNumber = getString(R.string.defaultnumber);
		boolean ret = true;
		// Each string is tested in lowercase against every base item; a string that matches no
		// item is dropped from mUserSearchString.
		for(String str : tempSearchString){
			if(str == null){
				continue;
			}
			String search = str.toLowerCase();
			if(tempSearchingList == null){
				return false;
			}
			
			boolean existRes = false;
			
			int count = tempSearchingList.size();
			for(int i = 0; i < count; i++){
				SearchInfo info = tempSearchingList.get(i);
				String com1 = info.mLabel.toString().toLowerCase();
				String subcom = info.mSubInfo == null ? "" : info.mSubInfo.toString().toLowerCase();
	    		if(info.mSubInfo != null && info.mKinds != CommonData.KINDS_PACKAGE){		//Add a subInfo of List.
	    			// With the phone option on, the contact's sub text becomes sub info plus path,
	    			// where any value equal to the defaultnumber string is left out: "mobile" and
	    			// "0101234" give "mobile, 0101234".
	    			if(info.mKinds == CommonData.KINDS_CONTACT){	
	    				if(mOnTelOfContact){
	    	    			if(subcom.equalsIgnoreCase(defaultNumber)){
	    	    				if(info.mSubPath.toString().equalsIgnoreCase(defaultNumber)){
	    	    				}else{
	    	    					subcom = ", " + info.mSubPath.toString().toLowerCase();
	    	    				}
	    	    			}else{
	    	    				if(info.mSubPath.toString().equalsIgnoreCase(defaultNumber)){
	    	    				}else{
	    	    					subcom = subcom + ", " + info.mSubPath.toString().toLowerCase();
	    	    				}
	    	    			}
	    	    		}
		    			
		    			String tempCom = com1.replace(" ", "");
		    			String tempSubCom = subcom.replace(" ", "");
		    			String tempPath = null;
		    	        if(mOnEmailOfContact){
		    		        tempPath = info.mPath.toString().toLowerCase().replace(" ", ""); 
		    			}
	    			
	    				// Matching tries plain substrings of label, sub text and, with the mail
	    				// option, the path; then the same text with spaces removed; then, only
	    				// outside voice search, the jaso search.
	    				if(com1.contains(search) || subcom.contains(search) || ((tempPath != null) ? tempPath.contains(search) : false)){
		    				// An item already added for an earlier string does not set existRes,
		    				// so it does not keep the current string alive.
		    				if(mUserSearchingList.contains(info) == false){
			    	 			mUserSearchingList.add(info);
			    	 			existRes = true;
			    			}
	    				}else if(((com1.contains(" ")) || (subcom.contains(" "))) ? ((tempCom.contains(search) || tempSubCom.contains(search) || ((tempPath != null) ? tempPath.contains(search) : false))) : false){
		    		 		if(mUserSearchingList.contains(info) == false){
			    	 			mUserSearchingList.add(info);
			    	 			existRes = true;
			    			}
	    				}else if((isVoiceState == false) && mOnJasoSearch){
	    					// The jaso search is skipped in sentence mode and unless the detector
	    					// reports mode 101.
	    					if(mOnSentenceRecog || mGestureDetector.getHWRMode() != 101){	
	    						
	    					}else if(startJasoSearch(true, info, com1, search)){
	        	 				existRes = true;
	    					}
	    				}	    					    			
	    			}else{
	    				String tempCom = com1.replace(" ", "");
		    			String tempSubCom = subcom.replace(" ", "");	    				
	    				if(com1.contains(search) || subcom.contains(search)){
		    				if(mUserSearchingList.contains(info) == false){
			    	 			mUserSearchingList.add(info);
			    	 			existRes = true;
			    	 		}								
	    				}else if((com1.contains(" ")) || (subcom.contains(" ")) ? ((tempCom.contains(search) || tempSubCom.contains(search))) : false){
		    				if(mUserSearchingList.contains(info) == false){
			    	 			mUserSearchingList.add(info);
			    	 			existRes = true;
			    	 		}								
	    				}else if((isVoiceState == false) && mOnJasoSearch){
	    					if(mOnSentenceRecog || mGestureDetector.getHWRMode() != 101){	
	    						
	    					}else{
	    						if(startJasoSearch(true, info, com1, search)){
	        	 				existRes = true;
	        	 				}	    						
	    						// For music items the jaso search also runs on the sub info, whose
	    						// ranges go into mSubStyle.
	    						if(info.mKinds == CommonData.KINDS_MUSIC){	    						
		    	 					if(startJasoSearch(false, info, subcom, search)){
		    	 						existRes = true;
		    	 					}
	    						}
	    					}
	    				}
	    			}
	    		}else{
					// Packages and items without sub info are matched on the label alone.
					String tempCom = com1.replace(" ", "");
					if(com1.contains(search)){
	 					if(mUserSearchingList.contains(info) == false){
		 					mUserSearchingList.add(info);
		 					existRes = true;
		 				}							
					}else if((com1.contains(" ")) ? tempCom.contains(search) : false){
	 					if(mUserSearchingList.contains(info) == false){
		 					mUserSearchingList.add(info);
		 					existRes = true;
		 				}							
					}else if((isVoiceState == false) && mOnJasoSearch){
						if(mOnSentenceRecog || mGestureDetector.getHWRMode() != 101){	
							
						}else{
	    					if(startJasoSearch(true, info, com1, search)){
	    						existRes = true;
	    					}
						}
					}
	    		}
	    		
	    		// After the last item, a string that matched nothing is removed from the search
	    		// strings; with an empty base list no string is removed.
	    		if(( i == (count-1) ) && (existRes != true)){
		    		mUserSearchString.remove(str);
		    	}
			}			
		}
		
		// When every string failed, the base list is shown again and the most recent backup set
		// becomes the search strings, undoing the last input; ["cat","cot"] composed from
		// ["ca","co"] falls back to ["ca","co"].
		if(mUserSearchString.size() <= 0){
			mUserSearchingList.addAll(tempSearchingList);
			int maxNum = -1;
    		for(BackUpStringInfo info : mUserBackSpaceSearchString){
    			if( info.mIndex > maxNum){
    				maxNum = info.mIndex;
    			}
    		}
    		
			int backUpSize = mUserBackSpaceSearchString.size();
			if(backUpSize > 0){
	    		for(int i = 0; i < backUpSize; i++){
	    			if(mUserBackSpaceSearchString.get(i).mIndex ==  maxNum){
	    				mUserSearchString.add(mUserBackSpaceSearchString.get(i).mStr);
	    				mUserBackSpaceSearchString.remove(mUserBackSpaceSearchString.get(i));
	    				backUpSize = backUpSize -1;
	    				i = i-1;
	    			}
	    		}
			}
			
			if(isVoiceState == false){
				mToastHandler.removeMessages(MSG_SHOW_TOAST_EXIT);
				mToastHandler.removeMessages(MSG_SHOW_TOAST_NO_MATCH);
				mToastHandler.sendMessage(Message.obtain(mToastHandler, MSG_SHOW_TOAST_NO_MATCH));
			}
			ret = false;
		}else if(mUserSearchingList.size() > 0){
			// Sorting waits until the progress view is hidden, that is, until loading has
			// finished.
			if(mMainProgressView != null && mMainProgressView.getVisibility() != View.VISIBLE) {
				Collections.sort(mUserSearchingList, mComparator);
			}
			setListAdapter(new SearchListAdapter(this, mUserSearchingList, mUserSearchString, mMainStyle, mSubStyle, false));			
			ret = true;
		}else{
			// Strings remained but matched no item, so only the no-match toast is sent.
			if(isVoiceState == false){
				mToastHandler.removeMessages(MSG_SHOW_TOAST_EXIT);
				mToastHandler.removeMessages(MSG_SHOW_TOAST_NO_MATCH);
				mToastHandler.sendMessage(Message.obtain(mToastHandler, MSG_SHOW_TOAST_NO_MATCH));				
			}
			ret = false;
		}
		return ret;
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {
		// Reloads settings and redraws the full list with the new options.
		updateSetting();
		onCreateList();
	}
	
	public void onGetAllList(){
	}
	
	/**
	 * Reloads settings here first, then broadcasts the configuration change, which every
	 * registered instance, this one included, handles by resetting its search, and a tab-change
	 * broadcast.
	 */
	public void sendConfigurationChanged(){
		updateSetting();        
		Intent intent= new Intent("com.cylazo.smartsearch.global");
        intent.putExtra("com.cylazo.smartsearch.global.configuration", true);
        sendBroadcast(intent);
        
    	Intent intent2 = new Intent("com.cylazo.smartsearch.global.tab_change");
    	sendBroadcast(intent2);
	}
	
	private void onStartSettings(){
		Intent intent = new Intent().setClass(this, GestureSearchSetting.class);
		startActivityForResult(intent, CommonData.GESTURE_SETTING_REQUEST_CODE);
	}
	
	/*
	 * Setting Menu List 
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The floating text is hidden at once so it does not cover the menu.
		mHandler.removeCallbacks(mRemoveWindow);
		mHandler.postDelayed(mRemoveWindow, 0);
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		boolean bResult = false;
		switch (item.getItemId()) 
		{
        case R.id.setting:
        	bResult = true;
        	onStartSettings();			
    		mIsStartSetting = true;			
			break;
        case R.id.clear_cache:
        	bResult = true;
        	// A cache clear is refused while the progress view shows, so no second load starts
        	// during one.
        	if(mMainProgressView != null && mMainProgressView.getVisibility() != View.VISIBLE) {
	        	chacheClearAndRefreshItem();
        	}
        	break;
        case R.id.clear:
        	bResult = true;
    		initSearchList();			
        	break;
        case R.id.voice:
        	bResult = true;
			// Start the Voice Recognition Activity after "Voice Search" Menu clicked
			startVoiceRecognitionActivity();
			mIsVoiceRecog = true;
			break;
		}
		return bResult;
	}
	
	/**
	 * Deletes the cache files, shows the progress view, drops the adapter and reloads every item
	 * through the list callback.
	 */
	private void chacheClearAndRefreshItem(){
		File file = getApplicationContext().getCacheDir();
		deleteImageCache(file.toString());
		deleteDataCache(file.toString());
		if( mMainProgressView != null ) {
			mMainProgressView.setVisibility(View.VISIBLE);
		}
		setListAdapter(null);
		initItemList();
	}
	
	/**
	 * Deletes depth-first, children before the directory; the result is that of deleting the path
	 * itself, false when it no longer exists.
	 */
	private boolean deleteImageCache(String name) {
		File file = new File(name);
		if(file.isDirectory()){
			String[] files = file.list();
	        int len = files.length;
	        for(int i=0; i<len; i++) {
	        	deleteImageCache(file + "/" + files[i]);
	        }
		}
		
		if(!file.exists()) {
			return false;
		} else {
			return file.delete();
		}
	}
	
	/**
	 * Deletes the two named data files in the cache directory, if they are plain files.
	 */
	private void deleteDataCache(String name) {
		File appFile = new File(name+"/"+"com_cylazo_smartsearch_AppLabels.dat");
		File conFile = new File(name+"/"+"com_cylazo_smartsearch_ContactsInfo.dat");
		
		if(appFile.isFile()) {
			appFile.delete();
		}
		
		if(conFile.isFile()) {
			conFile.delete();
		}
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		mHandler.removeCallbacks(mRemoveWindow);
		mHandler.postDelayed(mRemoveWindow, 0);
		return super.onPrepareOptionsMenu(menu);
	}
	//-----------------------//
	
	//////// Key Event Handling Start ///////
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean bResult = false;
		// Back first acts as backspace while a search string shows; with none, the first press
		// shows the exit toast and arms mIsExit, and a second press finishes; any other key
		// disarms it.
		if(event.getKeyCode() == KeyEvent.KEYCODE_BACK){
			bResult = true;
			if((mUserSearchString.size() > 0) && (mUserSearchString.get(0) != null) && (mUserSearchString.get(0).length() > 0)) {
				handleDelete();
			} else {
				if(mIsExit) {
					mIsExit = false;
					finish();
				} else {
					mIsExit = true;
					mToastHandler.removeMessages(MSG_SHOW_TOAST_EXIT);
					mToastHandler.removeMessages(MSG_SHOW_TOAST_NO_MATCH);
					mToastHandler.sendMessage(Message.obtain(mToastHandler, MSG_SHOW_TOAST_EXIT));
				}
			}
		}else{
			mIsExit = false;
			bResult = super.onKeyDown(keyCode, event);
		}
		return bResult;
	}

	/**
	 * The previous toast is cancelled so toasts replace each other instead of queuing.
	 */
	private void showExitToast() {
		if(mToast != null) {
			mToast.cancel();
		}
		mToast = Toast.makeText(this, getResources().getString(R.string.main_app_exit_message), Toast.LENGTH_SHORT);
		mToast.show();
	}
		
	private void showNoMatchingToast() {
		// No toast while the full list is still empty, since a miss then only means items have not
		// loaded.
		if(mItemListAll == null || mItemListAll.size() <= 0){
			return;
		}
		if(mToast != null) {
			mToast.cancel();
		}
		mToast = Toast.makeText(this, getResources().getString(R.string.no_matching_list), Toast.LENGTH_SHORT);
		mToast.show();
		
	}
	//////// Key Event Handling Finish ///////
	
	//////////////////////////////
	//Jaso search
	
	public class StyleInfo{
		int mStart;
		int mEnd;
		
		public StyleInfo(int start, int end){
			mStart = start;
			mEnd = end;
		}
	}
	
	/**
	 * Finds search among the getChosung forms of str; on a match the item is added and the first
	 * range found for its label or sub info is kept, ending at the match start plus the search
	 * length plus any spaces skipped inside the match.
	 */
	private boolean startJasoSearch(boolean isMain, SearchInfo info,  String str, String search){
		int hashCode;
		boolean existRes = false;
		if(isMain){
			hashCode = info.mLabel.hashCode();
		}else{
			hashCode = info.mSubInfo.hashCode();
		}
		
		// Returns -1 when getChosung leaves str unchanged or search is absent, and then nothing
		// matches.
		int firstIndex = getHagulChosungFirstSameIndex(str.toLowerCase(), search);
		if(firstIndex >= 0){
			int[] spaceNum = new int[1];
			String jasoStr = getHangulChosungStr(str, search, firstIndex, spaceNum);
			int length = search.length()+spaceNum[0];
			
			for(int j =0; j < length ;j++){
				if(jasoStr.contains(search)){
				 	if(mUserSearchingList.contains(info) == false){
						mUserSearchingList.add(info);
				 	}
				 	existRes = true;
					
					if(firstIndex != -1){ 	
							
						if(isMain){
					 		if(mMainStyle.get(hashCode) == null){
							 	mMainStyle.put(hashCode, (new StyleInfo(firstIndex,(firstIndex + length))));
					 		}									
						}else{
							if(mSubStyle.get(hashCode) == null){
							 	mSubStyle.put(hashCode, (new StyleInfo(firstIndex,(firstIndex + length))));
							}								
						}
					}
				}else if(jasoStr.contains(" ")){
					jasoStr = getHangulChosungStr(str.toLowerCase(), search, firstIndex, null);
					if(jasoStr.contains(search)){
					 	if(mUserSearchingList.contains(info) == false){
							mUserSearchingList.add(info);
					 	}
					 	existRes = true;
					 	
						if(isMain){
					 		if(mMainStyle.get(hashCode) == null){
							 	mMainStyle.put(hashCode, (new StyleInfo(firstIndex,(firstIndex + length))));
					 		}									
						}else{
							if(mSubStyle.get(hashCode) == null){
							 	mSubStyle.put(hashCode, (new StyleInfo(firstIndex,(firstIndex + length))));
							}								
						}					
					}
				}
			}
		}
		return existRes;
	}
	
	/**
	 * Maps both strings through getChosung and returns the index of the mapped search in the
	 * mapped destination; -1 means no match or a destination that mapping leaves unchanged.
	 */
	private int getHagulChosungFirstSameIndex(String destStr, String searchStr){
		if(destStr == null || searchStr == null){
			return -1;
			
		}
		char[] destBuffer = new char[destStr.length()];
		destStr.getChars(0, destStr.length(), destBuffer, 0);
		char tempChar;
		StringBuilder tempDestStrBuilder = new StringBuilder();
		for(char c : destBuffer){
			tempChar = HangulJaso.getChosung(mHangulJaso, c);
			tempDestStrBuilder.append(tempChar);
		}
		if(tempDestStrBuilder.toString().equalsIgnoreCase(destStr)){
			return -1;
		}
		
		
		char[] searchBuffer = new char[searchStr.length()]; 
		searchStr.getChars(0, searchStr.length(), searchBuffer, 0);
		StringBuilder tempSearchStrBuilder = new StringBuilder();
	
		for(char c : searchBuffer){
			tempChar = HangulJaso.getChosung(mHangulJaso, c);
			tempSearchStrBuilder.append(tempChar);
		}
		
		String tempDestStr = tempDestStrBuilder.toString();
		String tempSearchStr = tempSearchStrBuilder.toString();
		
		int retValue = tempDestStr.indexOf(tempSearchStr);
		// On a miss, the search is retried with spaces removed from the destination, and the index
		// is shifted by the spaces passed while walking both buffers until the matched position in
		// the stripped form is reached.
		if(retValue == -1){
			String tempDestRemoveStr = tempDestStr.replace(" ", "");
			retValue = tempDestRemoveStr.indexOf(tempSearchStr);
			if(retValue != -1){
				char[] tempDestBuffer = new char[tempDestStr.length()];
				char[] tempDestRemoveBuffer = new char[tempDestRemoveStr.length()]; 
				tempDestStr.getChars(0, tempDestStr.length(), tempDestBuffer, 0);
				tempDestRemoveStr.getChars(0, tempDestRemoveStr.length(), tempDestRemoveBuffer, 0);

				// Count the spaces skipped before the match to map the index back to the original string.
				int count = 0;
				int spaceNum = 0;
				int length = tempDestBuffer.length;
				for(int i=0; i < length; i++){
					if(count >= tempDestRemoveBuffer.length || count == retValue){
						break;
					}
					if(tempDestBuffer[i] != tempDestRemoveBuffer[count]){
						if(tempDestBuffer[i] == ' '){
							spaceNum = spaceNum + 1;
						}
					}else{
						count = count + 1;
					}
				}
				retValue = retValue + spaceNum;
				
			}
		}
		
		return retValue;
	}
	
	/**
	 * Copies destStr, and from start on replaces each character that differs from the next search
	 * character with its getChosung form until search.length characters are consumed, then appends
	 * the rest unchanged.
	 */
	private String getHangulChosungStr(String destStr, String searchStr, int start, int[] spaceNum){
		if(spaceNum != null ){
		
			if(spaceNum.length > 0){
				spaceNum[0] = 0;
			}	
		}	
		if(destStr == null){
			return null;
		}
		if(start < 0){
			return destStr;
		}
		
		StringBuilder retStr = new StringBuilder();
		retStr.setLength(0);
		
		int length = destStr.length();
		char[] destBuffer = new char[length];
		destStr.getChars(0, length, destBuffer, 0);
		char[] searchBuffer = new char[searchStr.length()]; 
		searchStr.getChars(0, searchStr.length(), searchBuffer, 0);
		int count = 0;
		for(int i = 0; i < length; i++){
			if(i >= start){
				if(destBuffer[i] != searchBuffer[count]){
					// Spaces in that range are left out of the result and counted in spaceNum[0]
					// when an array is given; for "p q r", start 0 and a two-character search, the
					// result is the two mapped-or-equal letters plus " r", with one space counted.
					if(destBuffer[i] == ' '){
						if(spaceNum != null){
							spaceNum[0] = spaceNum[0]+1;
						}
					}else{
						count = count + 1;
						char tempChar = HangulJaso.getChosung(mHangulJaso, destBuffer[i]);
						retStr.append(tempChar);
					}
				}else{
					retStr.append(destBuffer[i]);
					count = count + 1;
				}
				
				if(count >= searchBuffer.length){
					char[] tempBuffer = new char[length-i-1];
					destStr.getChars(i+1, length, tempBuffer, 0);
					retStr.append(tempBuffer);
					break;
				}
			}else{
				retStr.append(destBuffer[i]);
			}
		}
		
		return retStr.toString();
		
	}
	
	/**
	 * Lets subclasses use the same analytics tracker.
	 */
	protected GoogleAnalyticsTracker getTracker(){
		return mTracker;
	}
}
