/*
 * Builds a music result list from a music searcher and hands it to the parent list activity,
 * either whole or piece by piece. A full build starts when the parent runs the callback registered
 * in onCreate. That callback starts a low-priority daemon thread, which fills the list in
 * onMakeList and then posts to mHandler so the list is handed over with isAllLoaded true. Partial
 * results come through mGraduallyUpdateCallback, which copies the searcher's current list and
 * posts a hand-off with isAllLoaded false. mItemListAll is shared by these paths, so each copy
 * into it and each hand-off locks on the list itself.
 */
package com.cylazo.smartsearch.global;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

public class ISearchMusicListActivity extends ISearchCommonService {

	private final String TAG = ISearchMusicListActivity.class
			.getSimpleName();
	private final boolean DEBUG = false;

	/** The music searcher */
	private ImplMusicSearcher mIMusicSearcher;

	/** Array list for get all music info from music provider */
	private List<SearchInfo> mItemListAll = new ArrayList<SearchInfo>();

	private Runnable mGraduallyUpdateCallback = new Runnable() {
		@Override
		public void run() {
			// The copy is made under the list lock, so a hand-off in updateSetList never sees a
			// half-copied list.
			synchronized (mItemListAll) {
				mItemListAll.clear();
				mItemListAll.addAll(mIMusicSearcher.getListAll());
			}
			if (mHandler != null) {
				mHandler.post(runGraduallySetList);
			}
		}
	};

	private Runnable runGraduallySetList = new Runnable() {

		@Override
		public void run() {
			updateSetList(false);
		}
	};

	/**
	 * background thread
	 */
	private Runnable doBackgroundThreadGetList = new Runnable() {

		public void run() {
			onMakeList();

			if (mHandler != null) {
				mHandler.post(runSetList);
			}

		}
	};

	/**
	 * update list on the handler thread
	 */
	private Runnable runSetList = new Runnable() {
		@Override
		public void run() {
			updateSetList(true);
		}
	};

	/** handler for update list item */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

		}
	};

	/** list make thread callback */
	private Runnable mGetListCallback = new Runnable() {

		@Override
		public void run() {
			runMakeListThread();
		}
	};

	/** Back-ground thread for getting list data */
	private void runMakeListThread() {
		// A null thread group puts the thread in the current thread's group, and as a daemon it
		// does not keep the process alive.
		final Thread thread = new Thread(null, doBackgroundThreadGetList,
				"Background");
		thread.setPriority(Thread.MIN_PRIORITY);
		thread.setDaemon(true);
		thread.start();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The searcher and the list callback are set before super.onCreate, so they are in place
		// if the parent uses them while it is being created.
		initialize();
		super.setListUpdateCallback(mGetListCallback);

		super.onCreate(savedInstanceState);
		
		// This receiver also gets whatever registerMediaReceiver adds, and onReceive tells the two
		// apart by action.
		registerReceiver(configChangeReceiver, new IntentFilter("com.cylazo.smartsearch.global"));
		registerMediaReceiver(configChangeReceiver);
	}

	/**
	 * initialize
	 */
	private void initialize() {
		mIMusicSearcher = new ImplMusicSearcher();
		mIMusicSearcher.onCreate(this);

		mIMusicSearcher.setGraduallyUpdateCallBack(mGraduallyUpdateCallback);
	}

	/** update set list **/
	private void updateSetList(boolean isAllLoaded) {
		// The lock is held while the parent reads the list, so no copy into it runs in the middle
		// of a hand-off.
		synchronized (mItemListAll) {
			super.setListItem(mItemListAll, isAllLoaded);
		}
	}

	private void updateList() {

	}

	/**
	 * Runs on the background thread. It polls once a second until no other build is flagged, then
	 * refills mItemListAll. The list stays empty when makeListItem returns zero or less. Builds run
	 * one at a time.
	 */
	private synchronized void onMakeList() {
		if (mIsOnMakingList) {
			// wait until a running list build has finished
			while (mIsOnMakingList) {
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}

		// The flag is raised before the slow build and lowered only after the list is refilled, so
		// it covers the whole rebuild.
		mIsOnMakingList = true;

		// makeListItem runs outside the list lock, so the previous list can still be handed over
		// while the build runs.
		final int musicSize = mIMusicSearcher.makeListItem();

		synchronized (mItemListAll) {
			mItemListAll.clear();

			if (musicSize > 0) {
				mItemListAll.addAll(mIMusicSearcher.getListAll());
			}
		}

		mIsOnMakingList = false;
	}

	private BroadcastReceiver configChangeReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context mContext, Intent objintent) {
			if (objintent.getAction().equals("com.cylazo.smartsearch.global")) {

				updateList();

			} else if (objintent.getAction().equals(Intent.ACTION_MEDIA_UNMOUNTED) || objintent.getAction().equals(Intent.ACTION_MEDIA_SCANNER_FINISHED )) {			
				 // After an unmount or a finished media scan, loading starts again through the
				 // parent's initItemList.
				 initItemList();
			}

		}
	};

	@Override
	protected void onDestroy() {
		unregisterReceiver(configChangeReceiver);
		super.onDestroy();
	}

	@Override
	public void sendConfigurationChanged() {
		super.sendConfigurationChanged();
		updateList();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		mIMusicSearcher.setGraduallyUpdateCallBack(mGraduallyUpdateCallback);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// It is set to null here and set again in onRestart, so the searcher is given this
		// callback only between onCreate or onRestart and onStop.
		mIMusicSearcher.setGraduallyUpdateCallBack(null);
	}
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// The page view is recorded before the default click handling runs.
		super.getTracker().trackPageView("/MusicListTab");
		super.onListItemClick(l, v, position, id);
	}
}
