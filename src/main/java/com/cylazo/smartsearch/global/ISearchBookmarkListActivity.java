/*
 * Shows bookmark search results from a single ImplBookmarkSearcher, delivered to the superclass
 * through setListItem. The superclass's list callback starts a background thread that rebuilds the
 * searcher, replaces mItemListAll and posts a final delivery (isLast true) to the main-thread
 * handler. Progress reported through mGraduallyUpdateCallback copies the searcher's current list
 * and posts a partial delivery (isLast false). A media unmount or scan-finished broadcast only
 * calls initItemList and starts no rebuild here.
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

public class ISearchBookmarkListActivity extends ISearchCommonService
{
	private final String				TAG							= "ISearchBookmarkListActivity";
	private final boolean				DEBUG						= false;
	private ImplBookmarkSearcher		mIBMSearcher;
	/**
	 * Shared between worker threads and the main thread; every replacement and hand-off holds its
	 * monitor.
	 */
	private List<SearchInfo>			mItemListAll				= new ArrayList<SearchInfo>();

	private Runnable					mGraduallyUpdateCallback	= new Runnable()
																	{
																		public void run()
																		{
																			// The searcher's current items replace the list
																			// wholesale, so repeated callbacks do not duplicate
																			// entries.
																			synchronized (mItemListAll)
																			{
																				mItemListAll.clear();
																				mItemListAll.addAll(mIBMSearcher.getListAll());
																			}

																			if (mHandler != null)
																			{
																				mHandler.post(runGraduallySetList);
																			}
																		}
																	};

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

	private Runnable					runGraduallySetList			= new Runnable()
																	{
																		public void run()
																		{
																			updateSetList(false);
																		}
																	};

	private Runnable					runSetList			= new Runnable()
	{
		public void run()
		{
			updateSetList(true);
		}
	};

	/**
	 * Created during construction, so posted runnables run on the main thread's looper.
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
		// Must come before super.onCreate so the searcher and the list callback exist when the
		// superclass starts.
		initialize();

		super.setListUpdateCallback(mGetListCallback);
		super.onCreate(savedInstanceState);

		IntentFilter intentfilter = new IntentFilter("com.cylazo.smartsearch.global");
		
		registerReceiver(configChangeReceiver, intentfilter);
		registerMediaReceiver(configChangeReceiver);
	}

	private void initialize()
	{
		mIBMSearcher = new ImplBookmarkSearcher();
		mIBMSearcher.onCreate(this);
		mIBMSearcher.setGraduallyUpdateCallBack(mGraduallyUpdateCallback);
	}

	private void runMakeListThread()
	{
		// A new minimum-priority daemon thread per request; it does not keep the process alive.
		Thread thread = new Thread(null, doBackgroundThreadGetList, "Background");
		thread.setPriority(Thread.MIN_PRIORITY);
		thread.setDaemon(true);
		thread.start();
	}

	private void updateSetList(boolean isLast)
	{
		// Holding the lock keeps a background swap from changing the list during the hand-off.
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
																	updateList();
																}
																else if(intent.getAction().equals(Intent.ACTION_MEDIA_UNMOUNTED) || intent.getAction().equals(Intent.ACTION_MEDIA_SCANNER_FINISHED))
																{
																	// Unlike the app tab, no rebuild follows this reset.
																	initItemList();
																}
															}
														};

	private void updateList()
	{
	}

	private void onMakeList()
	{
		// The rebuild runs outside the lock, so only the swap blocks readers. A return of zero or
		// less leaves the list empty.
		int bmSize = mIBMSearcher.makeListItem();

		synchronized (mItemListAll)
		{
			mItemListAll.clear();
			if (bmSize > 0)
			{
				mItemListAll.addAll(mIBMSearcher.getListAll());
			}
		}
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
		updateList();
	}

	@Override
	protected void onRestart()
	{
		super.onRestart();
		mIBMSearcher.setGraduallyUpdateCallBack(mGraduallyUpdateCallback);
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		// Detached while stopped; onRestart reattaches it, so partial updates resume only after a
		// restart.
		mIBMSearcher.setGraduallyUpdateCallBack(null);
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id)
	{
		// Records an analytics page view before the default click handling.
		super.getTracker().trackPageView("/BookmarkListTab");
		super.onListItemClick(l, v, position, id);
	}
}
