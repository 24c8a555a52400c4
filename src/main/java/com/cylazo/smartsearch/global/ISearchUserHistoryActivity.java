/*
 * Keeps and shows a history of up to ten search results that the user opened, persisted to
 * history.dat in the app's private files directory as an int count followed by serialized
 * SerializObject records. The list is rebuilt from that file at creation, from settings changes
 * and from a clear-history flag in shared preferences, and it is carried across configuration
 * changes through the retained non-configuration instance. New entries arrive by broadcast and
 * move to the top, a long press removes one, and every change is written back with writeToFile,
 * which also refreshes the home-screen widget. A tap hands the row to one of four searchers chosen
 * by the row's kind, and Back must be pressed twice to leave.
 */
package com.cylazo.smartsearch.global;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

public class ISearchUserHistoryActivity extends ListActivity {
	private final String TAG = "SearchHistoryList";
	private final boolean DEBUG = false;
	
	/**
	 * Empty search-string list given to adapters built by onCreateList, onUpdateHistory and
	 * onSearchInit; nothing in this class adds to it.
	 */
	private List < String > mUserSearchString = new ArrayList < String >();
	/**
	 * Cap on history length; onUpdateHistory drops the last entry before inserting once the list
	 * already holds this many.
	 */
	private final int MAXIMUM_SEARCH_HISTORY = 10;

	/**
	 * The history shown on screen, newest first. It is read and changed under the activity's lock
	 * by the synchronized methods and the remove dialog, including from the backup thread.
	 */
	private List<SearchInfo> mUserSelectedHistoryList = new ArrayList<SearchInfo>();
	/**
	 * 1 when the clear-history preference is set, otherwise 0; onShowList acts on it and writes it
	 * back to 0.
	 */
	private int mHistoryClear = 0;
	/**
	 * List position of the row long-pressed, used later by the remove dialog's OK button.
	 */
	private int mRemoveItem = 0;
		
	private ListView mListView;
	
	SearcherAppWidgetProvider mAppWidgetProvider = SearcherAppWidgetProvider.getInstance();

	/** Searcher */
	private ImplAppSearcher mIAppSearcher;
	private ImplBookmarkSearcher mIBMSearcher;
	private ImplContactSearcher mIContactSearcher;
	private ImplMusicSearcher mIMusicSearcher;
	
	
	/***********************************************************************************************************************************************/
	/*                                             Activity Default Methods                                                                        */
	/***********************************************************************************************************************************************/

	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
		};
	};

	/**
	 * Run on the daemon thread from onStartBackupThread; backupList is synchronized on the
	 * activity, so it waits for any list change in progress.
	 */
	private Runnable doBackgroundThreadBackup = new Runnable() {
		public void run() {
			backupList(false);
		}
	};

	/**
	 * Registered in onCreate with a permission, so only senders holding that permission reach it.
	 */
	private BroadcastReceiver onUpdateHistoryReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			// get selected info from intent
			SearchInfo info = intent.getParcelableExtra( "com.cylazo.smartsearch.global.update_history");

			// update history; a broadcast without the item is dropped
			if (info != null)
				onUpdateHistory(info);
		}
	};

	/**
	 * Also fires for this activity's own sendConfigurationChanged broadcast, reloading the list a
	 * second time after settings return.
	 */
	private BroadcastReceiver onConfigChangeReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			updateSetting();
		}
	};

	/**
	 * Order matters: updateSetting loads or clears the saved history before the retained or
	 * freshly initialized list is bound, and the receivers are registered last so no broadcast
	 * arrives before the searchers exist.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.history);

		mListView = (ListView) findViewById(android.R.id.list);
		mListView.setEmptyView(findViewById(R.id.empty));
		mListView.setDivider(getResources().getDrawable(R.drawable.list_main_divider));
		mListView.setOnItemLongClickListener(mItemLongClick);

		// Applies a pending clear-history request and loads history.dat before the list below
		// replaces or reloads it.
		updateSetting();

		// Non-null only after a configuration change, when it is the list returned by
		// onRetainNonConfigurationInstance, so the file is not read again.
		Object data = getLastNonConfigurationInstance();
		if (data != null) {
			mUserSelectedHistoryList = ((List<SearchInfo>) data);
			List < String > tmpStr = new ArrayList < String >();
			setListAdapter(new SearchListAdapter ( this , mUserSelectedHistoryList , tmpStr , null , null , false));
		}
		else {
			// Copies missing asset databases and reads history.dat into mUserSelectedHistoryList.
			initializeList();
			List < String > tmpStr = new ArrayList < String >();
			setListAdapter(new SearchListAdapter ( this , mUserSelectedHistoryList , tmpStr , null , null , false));
		}

		// Creates the four searchers used by onListItemClick; onCreate must reach this before any
		// row can be tapped.
		initialize();
		
		 // Receive config change.
        registerReceiver( onConfigChangeReceiver, new IntentFilter( "com.cylazo.smartsearch.global" ) );

        
        // Receive history updates, only from senders holding the app's signature permission
        registerReceiver(onUpdateHistoryReceiver, new IntentFilter("com.cylazo.smartsearch.global.SearchHistory"),
        		"com.cylazo.smartsearch.global.permission.SEARCH_HISTORY", null);

	}

	
	/***********************************************************************************************************************************************/
	/*                                             Initialize                                                                                      */
	/***********************************************************************************************************************************************/
	private void initialize() {
		mIAppSearcher = new ImplAppSearcher();
		mIBMSearcher = new ImplBookmarkSearcher();
		mIMusicSearcher = new ImplMusicSearcher();
		// Build.VERSION.SDK is a string, so it is parsed before being compared with the ECLAIR
		// level to pick the contact searcher implementation.
		if (Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.ECLAIR)
			mIContactSearcher = new ImplContactAboveECLAIRSearcher();
		else
			mIContactSearcher = new ImplContactSearcher();

		mIAppSearcher.onCreate( this );
		mIBMSearcher.onCreate( this );
		mIContactSearcher.onCreate( this );
		mIMusicSearcher.onCreate( this );
	}
	
	/**
	 * For each file under the assets "db" folder, probes the private files directory with
	 * openFileInput and copies the asset only when that throws FileNotFoundException, so existing
	 * copies are never overwritten. It then reloads history.dat into the list. If the asset
	 * listing fails, szDBFileList stays null and neither the copy nor the history reload happens
	 * here.
	 */
	private void initializeList() {
		
		String[] szDBFileList = null;		
		try
		{
			szDBFileList = getAssets().list( "db" );
		}
		catch( IOException e )
		{
			e.printStackTrace();
		}
		
		if( null != szDBFileList )
			{
				// Copy asset db files that are missing from the private files directory
				for( int k = 0 ; k < szDBFileList.length ; k++ )
				{
					
					try
					{
						String assetDBPathFile = "db/";
						assetDBPathFile += szDBFileList[ k ];
						
						FileInputStream fis = null;
						try
						{
							fis = openFileInput( szDBFileList[ k ] );
							fis.close();
						}
						catch( FileNotFoundException e )
						{
							try( InputStream is = getAssets().open( assetDBPathFile ) )
							{
								// The whole asset is read in one call into a buffer sized by
								// available(); an asset reporting 0 bytes is skipped and no file
								// is created for it.
								int size = is.available();
								
								if( size > 0 )
								{
									byte[] buffer = new byte[ size ];
									is.read( buffer );
									
							
									try( FileOutputStream fos = openFileOutput( szDBFileList[ k ], Context.MODE_PRIVATE ) )
										{
											fos.write( buffer );
										}
								}
							}
						}
						
						
					}
					catch( IOException e )
					{
						e.printStackTrace();
					}
				}
				
				// Returns null when the file is missing, holds a count of 0, or cannot be opened,
				// and then initList leaves the list unchanged.
				SerializObject[] data = readFromFile();
				
				try
		        {
					initList( data );
				}
				catch (NullPointerException e)
				{
					SerializObject[] obj = new SerializObject[0];
					writeToFile(obj);
					return;
				}
				
			}
	}
	
	
	/**
	 * Rebuilds every entry from its stored fields, because Drawables are not stored: the icon
	 * comes from the kind. For any kind other than bookmark, contact or music, both the icon and
	 * the sub-info line are replaced with the generic app icon and the app_kinds string. A null or
	 * zero-length array keeps the current list; otherwise it is cleared first.
	 */
	private synchronized void initList(SerializObject[] data) {
		if(data != null) {
			if(data.length > 0) {
				mUserSelectedHistoryList.clear();
				for (int i = 0; i < data.length; i++) {
					if (data[i] == null)
						continue; // a record that could not be read
					SearchInfo info = new SearchInfo();
					ObjectCommon obj = new ObjectCommon();
					
					Drawable icon;
					CharSequence subInfo  = data[i].mSubInfo;
					if(data[i].mKinds == CommonData.KINDS_BOOKMARK) { 
						icon = getResources().getDrawable(R.drawable.ic_bookmark);
					} else if(data[i].mKinds == CommonData.KINDS_CONTACT) {
						icon = getResources().getDrawable(R.drawable.ic_contact);
					} else if(data[i].mKinds == CommonData.KINDS_MUSIC) {
						icon = getResources().getDrawable(R.drawable.ic_music);
					} else {
						icon = getResources().getDrawable(R.drawable.ic_def_app);																		
						subInfo = getResources().getString(R.string.app_kinds);
					}
										
					// The stored URI string is parsed back into a Uri here; it is written out from
					// info.mObj.mUri in backupList.
					obj.initialize(data[i].mObjName, data[i].mObjSubName, data[i].mObjPath, Uri.parse(data[i].mUri), data[i].mIdx);
					info.initialize(icon, data[i].mLabel, 
							subInfo, 
							data[i].mPath, 
							data[i].mSubPath,
							data[i].mKinds,
							obj);
					mUserSelectedHistoryList.add(info);
				}				
			}
		}
	}
	
	
	// writes serializable objects on a background thread
	private void onStartBackupThread() {
		// Daemon, so a backup still running does not keep the process alive.
		Thread thread = new Thread(null, doBackgroundThreadBackup, "Background");
		thread.setDaemon(true);
		thread.start();
	}

	// Save current list
	private synchronized void backupList( boolean isRemoveItem ) {
		
		if( mUserSelectedHistoryList.size() > 0)
		{
			int size = mUserSelectedHistoryList.size();
			SerializObject[] data = new SerializObject[size];
			
			for(int i = 0 ; i < size ; i++)
			{
				SearchInfo info = mUserSelectedHistoryList.get(i);	
		
					// One record per entry in list order, e.g. three entries give writeInt(3) and
					// then three writeObject calls in writeToFile; the icon is not included.
					data[i] = new SerializObject(info.mLabel, info.mSubInfo, info.mPath, info.mSubPath, 
							info.mKinds, 
							info.mObj.mObjName, info.mObj.mObjSubName, info.mObj.mObjPath, info.mObj.mUri, info.mObj.mIdx);  
		}
			writeToFile(data);			
	}
	
		if(isRemoveItem && mUserSelectedHistoryList.size() == 0)
	    {
			SerializObject[] data = new SerializObject[0];
			writeToFile( data );
	    }

	}

	// Save current list
	private synchronized void writeToFile(SerializObject[] data){
		
		try (FileOutputStream fos = new FileOutputStream(
								getFilesDir() + "/history.dat");
			        
			ObjectOutput oo = new ObjectOutputStream(fos)) {
			
			oo.writeInt(data.length);
			
			for (int i=0; i<data.length; i++)
				oo.writeObject(data[i]);
		}
		catch (Exception e){
			e.printStackTrace();
		}
		
		mAppWidgetProvider.onUpdateWidgetList(this);

	}
	
	// Reload last list
	private synchronized SerializObject[] readFromFile() {
		int i = 0;
		SerializObject[] data = null;
		
		try (FileInputStream fis = new FileInputStream(
			            getFilesDir() + "/history.dat");
			        
			ObjectInput oi = new ObjectInputStream(fis)) {
			
			int numberOfData = oi.readInt();

			if(numberOfData > 0) {
				data = new SerializObject[numberOfData];
				
				for(i=0; i<numberOfData; i++) { 
					data[i] = (SerializObject) oi.readObject();
				}
			}
		}
		catch (Exception e){
		}
		return data;
	}	
	
		
	/***********************************************************************************************************************************************/
	/*                                             Activity Override Methods                                                                       */
	/***********************************************************************************************************************************************/
	
	@Override
	protected void onDestroy() {
		// Both receivers were registered in onCreate, so they are unregistered here to match.
		unregisterReceiver(onConfigChangeReceiver);
		unregisterReceiver(onUpdateHistoryReceiver);
				
		// Drops a pending exit-toast message so the handler does not show a toast after the
		// activity is gone.
		if(mToastHandler != null) 
			mToastHandler.removeMessages(0);
	
		if(mToast != null)
			mToast.cancel();
		super.onDestroy();
	}
	
	// Like as onCreateList
	private synchronized void onShowList() {

		  
		if(mHistoryClear == 1) {			
			mUserSelectedHistoryList.clear();
		    SerializObject[] data = new SerializObject[0];
			writeToFile( data );			
			mHistoryClear = 0;			
			putIntSharedPreference("mySharedPref_clear_history", "clear_history", mHistoryClear);
			List<String> tmpStr = new ArrayList<String>();
			setListAdapter(new SearchListAdapter ( this , mUserSelectedHistoryList , tmpStr , null , null , false ) );
			mAppWidgetProvider.onUpdateWidgetList(ISearchUserHistoryActivity.this);
		}
		else {
			
			SerializObject[] objData = readFromFile();				
			
			try
			{
				initList( objData );		
			}
			catch (NullPointerException e)
			{
				SerializObject[] obj = new SerializObject[0];
				writeToFile(obj);
			}			
			
			List < String > tmpStr = new ArrayList < String >();
			setListAdapter(new SearchListAdapter ( this , mUserSelectedHistoryList , tmpStr , null , null , false ));
		}
	}
	
	@Override
    public Object onRetainNonConfigurationInstance() {
		 // Handed back to the next instance's onCreate through getLastNonConfigurationInstance.
		 return mUserSelectedHistoryList;
    }
	

	/**
	 * The list is saved on a background thread before the settings screen opens, since
	 * onActivityResult rereads it from the file afterwards.
	 */
	private void onStartSettings() {
		onStartBackupThread();
	 	Intent intent = new Intent().setClass(this, GestureSearchSetting.class);
		startActivityForResult( intent , CommonData.GESTURE_SETTING_REQUEST_CODE);

	} 
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu( menu );
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean bRet = true;

		switch (item.getItemId()) {
			// start menu->settings
		case R.id.setting:
			onStartSettings();
			break;

		default:
			bRet = false;
			break;
		}
		return bRet;
	}
	
	/**
	 * Clears the history in memory only; the file keeps its contents until the next write.
	 */
	public synchronized void onCreateList(){
		
		if ( mUserSelectedHistoryList != null )
			mUserSelectedHistoryList.clear();
			
		setListAdapter( new SearchListAdapter ( this , mUserSelectedHistoryList , mUserSearchString , null , null , false) );
	}

	
	/**
	 * Two entries count as the same when kind, label, sub-info and path match as strings; sub-path
	 * and the attached object are not compared.
	 */
	private boolean equalsInfo( SearchInfo src , SearchInfo dest )
	{
		return ( src.mKinds == dest.mKinds && src.mLabel.toString().equals( dest.mLabel.toString() ) &&
				 src.mSubInfo.toString().equals( dest.mSubInfo.toString() ) && src.mPath.toString().equals( dest.mPath.toString() ) );
	}
	
	/**
	 * Returns the index of the first matching entry, or -1 when there is none or the list is
	 * empty.
	 */
	private int checkHistoryContain( SearchInfo info )
	{
		if ( mUserSelectedHistoryList.size() != 0 )
		{
			for ( int i = 0 ; i < mUserSelectedHistoryList.size() ; i++ )
			{
				SearchInfo vInfo = mUserSelectedHistoryList.get( i );
				if ( equalsInfo( info , vInfo ) )
					 return i;
			}
			return -1;
		}
		else
			return -1;
	}
	
	
	@Override
	protected void onActivityResult( int requestCode , int resultCode , Intent data )
	{
		super.onActivityResult( requestCode , resultCode , data );
		
			// Settings broadcast the change, reload preferences and history, and rebind. The
			// contact request code changes nothing, and any other request only rebinds the list.
			switch ( requestCode ){
			case CommonData.GESTURE_SETTING_REQUEST_CODE:
				
				// If config change was occurred. We should notice changes for them.
				sendConfigurationChanged();
				updateSetting();
				initializeList();
				onSearchInit();
				break;
				
			case CommonData.CONTACT_GO_ACTION_REQUEST_CODE:
				break;
			
			default:
				onSearchInit();
				break;
			}
	}
	
	
	/**
	 * The first intent matches this activity's own config receiver as well as other listeners; the
	 * second has no extras.
	 */
	private void sendConfigurationChanged() {
		// Send config change
		Intent intent = new Intent( "com.cylazo.smartsearch.global" );
		intent.putExtra( "com.cylazo.smartsearch.global.configuration", true );
		sendBroadcast( intent );
		
		Intent intent2 = new Intent( "com.cylazo.smartsearch.global.tab_change");
		sendBroadcast( intent2 );
	}
	
	/**
	 * Must run after mListView is set up, because onShowList binds a new adapter.
	 */
	private void updateSetting() { // if change the setting value, then get parameter for settings.
		
		mHistoryClear 	= getIntSharedPreference("mySharedPref_clear_history", "clear_history", 0);
		
		onShowList();
	}
	
	
	private int getIntSharedPreference(String prefName, String prefKey, int defalutValue) {
		SharedPreferences mySharedPref = getSharedPreferences(prefName, MODE_PRIVATE);
		return mySharedPref.getInt(prefKey, defalutValue);
	}
	
	
	
	/***********************************************************************************************************************************************/
	/*                 							 List Item Actions	                                                                      												   */
	/***********************************************************************************************************************************************/

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		boolean isContactActivity = false;
		// The row's view holder, set by the adapter, carries the kind that picks which searcher
		// opens the entry.
		ObjViewHolder holder =  ( ObjViewHolder  ) v.getTag();
		// Any tap cancels a pending first Back press.
		mIsExit = false;
		
		if(holder.mKinds == CommonData.KINDS_PACKAGE) {
			mIAppSearcher.goHistoryAction(v);
		} else if (holder.mKinds == CommonData.KINDS_CONTACT) {
			// The contact searcher is always told it is not being called from a contact activity.
			mIContactSearcher.goHistoryAction(v, isContactActivity);			
		} else if (holder.mKinds == CommonData.KINDS_MUSIC){
			mIMusicSearcher.goHistoryAction(v);
		} else {
			// Any kind that is not package, contact or music is opened as a bookmark.
			mIBMSearcher.goAction(v);
		}
		
	}
	
    // Long press asks to remove the item from the history.
    private AdapterView.OnItemLongClickListener mItemLongClick = new AdapterView.OnItemLongClickListener() {
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
			mRemoveItem = position;
			onCreateRemoveDialog();
			mIsExit = false;
			return true;
		}
	};
    
	private AlertDialog mAlertDialog;
	/**
	 * OK removes the stored position under the activity lock and saves with isRemoveItem true, so
	 * removing the last entry empties the file; Cancel does nothing.
	 */
	private void onCreateRemoveDialog() {
		// new dialog
		mAlertDialog = new AlertDialog.Builder(this)
		.setTitle(R.string.remove_history)
		.setIcon(android.R.drawable.ic_dialog_alert)
		.setMessage(getString(R.string.remove_history_message))
		.setCancelable(true)
		.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int which) {
				synchronized (ISearchUserHistoryActivity.this) {
					mUserSelectedHistoryList.remove(mRemoveItem);
					backupList(true);
				}
				onSearchInit();
		    }
		})
		.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int which) {
		    		/* User clicked Cancel */
		    }
		})
		.create();
			
		mAlertDialog.show();
	}

	/***********************************************************************************************************************************************/
	/*                                            	Recently Search History List                                                                   */
	/***********************************************************************************************************************************************/
	
	private void onUpdateHistory(View v) {		
		// Copies the row's visible fields into a new SearchInfo; mSubPath is not set here.
		ObjViewHolder holder = (ObjViewHolder) v.getTag();

		SearchInfo info = new SearchInfo();
		info.mIcon = holder.icon.getDrawable();
		info.mKinds = holder.mKinds;
		info.mLabel = holder.text.getText();
		info.mSubInfo = holder.textsub.getText();
		info.mPath = holder.textpath.getText();	
		info.mObj = holder.mObj;
		
		onUpdateHistory( info );
	}
	
	/**
	 * A missing icon is filled in from the kind, as in initList. Entries not yet in the list are
	 * inserted at the top; a full list of 10 first loses index 9, so its size stays 10. A matching
	 * entry, say at index 4, is removed and reinserted at 0, shifting entries 0–3 down by one. The
	 * list is then rebound and saved at once on the calling thread.
	 */
	private synchronized void onUpdateHistory(SearchInfo info) {
		if (info.mIcon == null) {
			if(info.mKinds == CommonData.KINDS_BOOKMARK) { 
				info.mIcon = getResources().getDrawable(R.drawable.ic_bookmark);
			} else if(info.mKinds == CommonData.KINDS_CONTACT) {
				info.mIcon = getResources().getDrawable(R.drawable.ic_contact);
			} else if (info.mKinds == CommonData.KINDS_MUSIC) {
				info.mIcon = getResources().getDrawable(R.drawable.ic_music);
			} else {
				info.mIcon = getResources().getDrawable(R.drawable.ic_def_app);
			}
		}
		
		int index = checkHistoryContain(info);
		
		// Move the item to the top; drop the oldest one when the history is full
		if( index < 0 )
		{
			if( mUserSelectedHistoryList.size() < MAXIMUM_SEARCH_HISTORY )
				mUserSelectedHistoryList.add( 0, info );
			else
			{
				mUserSelectedHistoryList.remove( mUserSelectedHistoryList.size() - 1 );
				mUserSelectedHistoryList.add( 0 , info );
			}
		}
		else
		{
			mUserSelectedHistoryList.remove( index );
			mUserSelectedHistoryList.add( 0 , info );
		}
		setListAdapter( new SearchListAdapter ( this , mUserSelectedHistoryList , mUserSearchString , null , null , false ) );
		backupList(false);
	}
	
	
	
	
	private void onSearchInit() {
		setListAdapter( new SearchListAdapter ( this , mUserSelectedHistoryList , mUserSearchString , null , null , false) );
	}

	public void onGetAllList(){ }

	
	/**
	 * commit writes synchronously, so the reset flag is stored before onShowList continues.
	 */
	private void putIntSharedPreference(String prefName, String prefKey, int index) {
		SharedPreferences mySharedPref = getSharedPreferences(prefName, MODE_PRIVATE);
		SharedPreferences.Editor editor = mySharedPref.edit();
		if (editor != null) {
			editor.putInt(prefKey, index);
			editor.commit();
		}
	}
	
	
	private static final int MSG_SHOW_TOAST_EXIT 					= 0;
	/**
	 * Shows the exit toast on the main thread; onKeyDown posts to it.
	 */
	Handler mToastHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {	
			case MSG_SHOW_TOAST_EXIT:
				showExitToast();
				break;
				
			default:
				break;
			}
		};
	};
	
	/**
	 * True after a first Back press; cleared only by a second Back, another key, a list tap or a
	 * long press, never by time.
	 */
	private boolean mIsExit = false;
	private Toast mToast;
	
	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// Closes the remove dialog so it does not outlive the visible activity.
		if (mAlertDialog != null) {
            mAlertDialog.dismiss();
        }
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	
	// Back must be pressed twice to exit
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if(mIsExit) {
				mIsExit = false;
				// finish program
				finish();
			} else {
				mIsExit = true;
				
				// Removing before sending keeps at most one pending exit-toast message when Back
				// is pressed quickly.
				mToastHandler.removeMessages(MSG_SHOW_TOAST_EXIT);
				mToastHandler.sendMessage(Message.obtain(mToastHandler, MSG_SHOW_TOAST_EXIT));
			}
			ret = true;
		} else {
			mIsExit = false;
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}
	
	/**
	 * One Toast is created and then reused: later calls cancel it before showing it again instead
	 * of stacking new ones.
	 */
	private void showExitToast() {
		
		if(mToast != null) { 
			mToast.cancel();
		} else {
			mToast = Toast.makeText(this, getResources().getString(R.string.main_app_exit_message), Toast.LENGTH_SHORT);
		}
		mToast.show();
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}
	

}
