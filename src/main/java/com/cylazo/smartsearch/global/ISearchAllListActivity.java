/*
 * Merges contact, app, bookmark and music search results into one list that is handed to the
 * superclass through setListItem. When the superclass runs the list callback, a low-priority
 * daemon thread rebuilds each enabled searcher with makeListItem and copies the results into
 * mItemListAll. It then posts to the main-thread handler, which delivers the list with isLast
 * true. Searchers can also report partial progress through mGraduallyUpdateCallback, which
 * re-merges their current lists and posts a delivery with isLast false. mItemListAll is written
 * from background threads and read on the main thread, so every replacement and hand-off holds its
 * monitor. The gradual callback is attached in initialize and onRestart and detached in onStop.
 */
package com.cylazo.smartsearch.global;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

public class ISearchAllListActivity extends ISearchCommonService
{
	private final String				TAG							= "ISearchAllListActivity";
	private final boolean				DEBUG						= false;
	/**
	 * Source switches set by updateSetting; contacts are always on and the other three come from
	 * preferences. Only enabled sources are merged.
	 */
	private boolean						mOnContactSearch;
	private boolean						mOnAppSearch;
	private boolean						mOnBookmarkSearch;
	private boolean						mOnMusicListSearch;

	/**
	 * Merged list shared between worker threads and the main thread; it is only cleared, refilled
	 * or passed on while its monitor is held.
	 */
	private List<SearchInfo>			mItemListAll				= new ArrayList<SearchInfo>();

	private ImplContactSearcher			mIContactSearcher;
	private ImplAppSearcher				mIAppSearcher;
	private ImplBookmarkSearcher		mIBMSearcher;
	private ImplMusicSearcher			mIMusicSearcher;

	/**
	 * Called back by a searcher with partial results. It re-merges the current lists of all
	 * enabled searchers in a fixed order: contacts, apps, bookmarks, music. For example, 3
	 * contacts and 2 apps give 5 items with the contacts first.
	 */
	private Runnable					mGraduallyUpdateCallback	= new Runnable()
																	{
																		public void run()
																		{
																			// update list all
																			List<SearchInfo> tempList = new ArrayList<SearchInfo>();
																			tempList.clear();

																			if (mOnContactSearch)
																				tempList.addAll(mIContactSearcher.getListAll());
																			if (mOnAppSearch)
																				tempList.addAll(mIAppSearcher.getListAll());
																			if (mOnBookmarkSearch)
																				tempList.addAll(mIBMSearcher.getListAll());
																			if (mOnMusicListSearch)
																				tempList.addAll(mIMusicSearcher.getListAll());
																			// The merge is built in tempList outside the lock,
																			// so the lock only covers the swap and updateSetList
																			// never sees a half-filled list.
																			synchronized (mItemListAll)
																			{
																				mItemListAll.clear();
																				mItemListAll.addAll(tempList);
																			}

																			if (mHandler != null)
																			{
																				// Posting moves setListItem onto the handler's
																				// thread instead of the caller's.
																				mHandler.post(runGraduallySetList);
																			}
																		}
																	};

	/**
	 * Body of the background build thread: a full rebuild followed by a final delivery (isLast
	 * true).
	 */
	private Runnable					doBackgroundThreadGetList	= new Runnable()
																	{
																		public void run()
																		{
																			onMakeList();
																			if (mHandler != null)
																			{
																				mHandler.post(runSetList);
																			}
																		}
																	};

	private Runnable					runSetList					= new Runnable()
																	{
																		public void run()
																		{
																			updateSetList(true);
																		}
																	};
	/**
	 * Partial delivery; isLast false marks it as not the final result of a build.
	 */
	private Runnable					runGraduallySetList			= new Runnable()
																	{
																		public void run()
																		{
																			updateSetList(false);
																		}
																	};

	/**
	 * Created during construction, so it binds to the main thread's looper; it is used only as a
	 * target for post.
	 */
	Handler								mHandler					= new Handler()
																	{
																		@Override
																		public void handleMessage(Message msg)
																		{
																			switch (msg.what)
																			{

																			}
																		}
																	};

	/**
	 * Given to the superclass in onCreate; each run starts a new build thread.
	 */
	private Runnable					mGetListCallback			= new Runnable()
																	{
																		public void run()
																		{
																			runMakeListThread();
																		}
																	};

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// Runs before super.onCreate so the searchers exist and the list callback is set before
		// the superclass starts.
		initialize();

		super.setListUpdateCallback(mGetListCallback);
		super.onCreate(savedInstanceState);

		// One receiver serves the app's own settings action and the media events added by
		// registerMediaReceiver; onDestroy unregisters it once.
		registerReceiver(configChangeReceiver, new IntentFilter("com.cylazo.smartsearch.global"));
		registerMediaReceiver(configChangeReceiver);
	}

	private void initialize()
	{
		mIAppSearcher = new ImplAppSearcher();
		mIBMSearcher = new ImplBookmarkSearcher();
		mIMusicSearcher = new ImplMusicSearcher();
		// Build.VERSION.SDK is a string and is parsed here. ECLAIR or later gets
		// ImplContactAboveECLAIRSearcher; both choices are stored in the same field, so nothing
		// else in the class depends on the API level.
		if (Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.ECLAIR)
		{
			mIContactSearcher = new ImplContactAboveECLAIRSearcher();
		}
		else
		{
			mIContactSearcher = new ImplContactSearcher();
		}

		mIAppSearcher.onCreate(this);
		mIBMSearcher.onCreate(this);
		mIContactSearcher.onCreate(this);
		mIMusicSearcher.onCreate(this);
		updateSetting();

		mIContactSearcher.setGraduallyUpdateCallBack(mGraduallyUpdateCallback);
		mIAppSearcher.setGraduallyUpdateCallBack(mGraduallyUpdateCallback);
		mIBMSearcher.setGraduallyUpdateCallBack(mGraduallyUpdateCallback);
		mIMusicSearcher.setGraduallyUpdateCallBack(mGraduallyUpdateCallback);
	}

	private void runMakeListThread()
	{
		// Each call starts a separate thread; a daemon thread does not keep the process alive, and
		// minimum priority yields to the UI. Overlapping builds queue up in onMakeList.
		Thread thread = new Thread(null, doBackgroundThreadGetList, "Background");
		thread.setPriority(Thread.MIN_PRIORITY);
		thread.setDaemon(true);
		thread.start();
	}

	private void updateSetList(boolean isLast)
	{
		// Holding the lock keeps a background swap from changing the list while it is handed to
		// the superclass.
		synchronized (mItemListAll)
		{
			super.setListItem(mItemListAll, isLast);
		}
	}

	private BroadcastReceiver	configChangeReceiver	= new BroadcastReceiver()
														{
															public void onReceive(Context context, Intent intent)
															{
																if (intent.getAction().equals("com.cylazo.smartsearch.global"))
																{
																	// A settings broadcast re-reads the switches and
																	// re-merges the existing lists without rebuilding
																	// any searcher.
																	updateSetting();
																	updateList();
																}
																else if (intent.getAction().equals(Intent.ACTION_MEDIA_UNMOUNTED) || intent.getAction().equals(Intent.ACTION_MEDIA_SCANNER_FINISHED))
																{
																	initItemList();
																}
															}
														};

	/**
	 * Re-merges the lists the searchers already hold, skipping empty ones, and delivers them as a
	 * partial update (isLast false). Unlike the build paths, it calls setListItem directly instead
	 * of posting, so the delivery runs on the caller's thread.
	 */
	private void updateList()
	{
		List<SearchInfo> tempList = new ArrayList<SearchInfo>();
		tempList.clear();

		if (mOnContactSearch)
		{
			int contactSize = mIContactSearcher.getListSize();
			if (contactSize > 0)
				tempList.addAll(mIContactSearcher.getListAll());
		}
		if (mOnAppSearch)
		{
			int appSize = mIAppSearcher.getListSize();
			if (appSize > 0)
				tempList.addAll(mIAppSearcher.getListAll());
		}
		if (mOnBookmarkSearch)
		{
			int bmSize = mIBMSearcher.getListSize();
			if (bmSize > 0)
				tempList.addAll(mIBMSearcher.getListAll());
		}
		if (mOnMusicListSearch)
		{
			int musicSize = mIMusicSearcher.getListSize();
			if (musicSize > 0)
				tempList.addAll(mIMusicSearcher.getListAll());
		}

		synchronized (mItemListAll)
		{
			mItemListAll.clear();
			mItemListAll.addAll(tempList);

			super.setListItem(mItemListAll, false);
		}
	}

	/**
	 * Rebuilds every enabled searcher's list on the calling thread, then replaces the merged list.
	 * Blocks while mIsOnMakingList is set; builds run one at a time.
	 */
	private synchronized void onMakeList()
	{
		// wait until a list build already running has finished
		if (mIsOnMakingList)
		{
			// Polls every 100 ms until the other build clears mIsOnMakingList; an interruption is
			// printed and the wait continues.
			while (mIsOnMakingList)
			{
				try
				{
					Thread.sleep(100);
				}
				catch (InterruptedException e)
				{
					e.printStackTrace();
				}
			}
		}

		// From here each enabled searcher is rebuilt in the same order as the merge callbacks.
		// Only a positive return from makeListItem adds that searcher's items.
		mIsOnMakingList = true;
		List<SearchInfo> tempList = new ArrayList<SearchInfo>();
		tempList.clear();

		if (mOnContactSearch)
		{
			int contactSize = mIContactSearcher.makeListItem();
			if (contactSize > 0)
				tempList.addAll(mIContactSearcher.getListAll());
		}
		if (mOnAppSearch)
		{
			int appSize = mIAppSearcher.makeListItem();
			if (appSize > 0)
				tempList.addAll(mIAppSearcher.getListAll());
		}
		if (mOnBookmarkSearch)
		{
			int bmSize = mIBMSearcher.makeListItem();
			if (bmSize > 0)
				tempList.addAll(mIBMSearcher.getListAll());
		}
		if (mOnMusicListSearch)
		{
			int musicSize = mIMusicSearcher.makeListItem();
			if (musicSize > 0)
				tempList.addAll(mIMusicSearcher.getListAll());
		}

		synchronized (mItemListAll)
		{
			mItemListAll.clear();
			mItemListAll.addAll(tempList);
		}

		// Cleared after the swap so a waiting build can proceed.
		mIsOnMakingList = false;
	}

	private void updateSetting()
	{
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
		// Contact search ignores preferences; the other keys default to true when unset.
		mOnContactSearch = true;
		mOnAppSearch = sp.getBoolean("application_search", true);
		mOnBookmarkSearch = sp.getBoolean("bookmark_search", true);
		mOnMusicListSearch = sp.getBoolean("music_search", true);
	}

	@Override
	protected void onDestroy()
	{
		unregisterReceiver(configChangeReceiver);
		super.onDestroy();
	}

	@Override
	public void sendConfigurationChanged()
	{
		super.sendConfigurationChanged();
		
		updateSetting();
		updateList();
	}

	@Override
	protected void onRestart()
	{
		super.onRestart();

		// Reattaches the partial-update callback that onStop removed.
		mIContactSearcher.setGraduallyUpdateCallBack(mGraduallyUpdateCallback);
		mIAppSearcher.setGraduallyUpdateCallBack(mGraduallyUpdateCallback);
		mIBMSearcher.setGraduallyUpdateCallBack(mGraduallyUpdateCallback);
		mIMusicSearcher.setGraduallyUpdateCallBack(mGraduallyUpdateCallback);
	}

	@Override
	protected void onStop()
	{
		super.onStop();

		// While stopped, searchers hold no callback, so they trigger no partial re-merges.
		mIContactSearcher.setGraduallyUpdateCallBack(null);
		mIAppSearcher.setGraduallyUpdateCallBack(null);
		mIBMSearcher.setGraduallyUpdateCallBack(null);
		mIMusicSearcher.setGraduallyUpdateCallBack(null);
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id)
	{
		// Records an analytics page view before the default click handling.
		super.getTracker().trackPageView("/AllListTab");
		super.onListItemClick(l, v, position, id);
	}
}
