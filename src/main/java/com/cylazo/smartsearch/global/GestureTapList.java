/*
 * Main tabbed search screen: setTab reads the search preferences and rebuilds one tab per enabled
 * source, each tab hosting its own list activity. The selected tab tag is saved to a private
 * preference file in onDestroy and read back in onCreate, and the receiver registered in onCreate
 * can rebuild the tabs, start the update check or dismiss its dialog. An ad banner with a help
 * button is added under the tab host; failed ad loads are retried on mHandler with a growing
 * delay. At start-up a cached label file is deleted when the system locale differs from the one
 * last stored.
 */
package com.cylazo.smartsearch.global;

import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.cylazo.update.CheckUpdate;
import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdView;

import java.io.File;
import java.util.List;

public class GestureTapList extends TabActivity implements AdListener {
	private static final String TAG = "GestureTapList";
	private final boolean DEBUG = false;
	
	/**
	 * Filled by updateSetting on every setTab call. They decide which tabs are built and whether a
	 * saved tag can be selected again.
	 */
	private boolean mOnHistorySearch;
	private boolean mOnAllSearch;
	private boolean mOnContactSearch;
	private boolean mOnAppSearch;
	private boolean mOnBookmarkSearch;
	private boolean mOnMusicListSearch;
	private static final String TAB_TAG_HISTORY = "tagHistory";
	private static final String TAB_TAG_ALL = "tagAll";
	private static final String TAB_TAG_CONTACT = "tagContact";
	private static final String TAB_TAG_APP = "tagApp";
	private static final String TAB_TAG_BOOKMARKS = "tagBookmarks";
	private static final String TAB_TAG_MUSIC = "tagMusic";
	/**
	 * Tag of the tab to select when setTab runs with isRestore true. It is loaded in onCreate and
	 * written back in onDestroy, defaulting to contact.
	 */
	private String mRestoreSelectionTag = TAB_TAG_CONTACT;
	private TabHost mTabHost = null;

    // Update check.
    private CheckUpdate mCheckUpdate = null;
    private IntentFilter intentfilter = null;
    
    /**
     * Makes sure the update check is started once per activity instance, whether it is started
     * from onCreate or from the end_initList broadcast. It is cleared in onDestroy.
     */
    private boolean mIsTryUpdate = false;
    
    /* advertisement needs */
	private View mAdvertisementContainView;
	private AdView mAdvertisementView;
	/**
	 * Retry delay in milliseconds for a failed ad load, since it is passed to postDelayed. It
	 * doubles after each failure, up to the max period.
	 */
	private int mAdvertisementTimer = CommonData.ADVERTISMENT_REFRESH_MIN_PERIOD;
	/**
	 * Starts true, so onPause and onResume leave the banner alone until a load has failed.
	 */
	private boolean mIsAdvertismentLoaded = true;
	private ImageView mHelpPopup;
	
	/**
	 * Shared with CheckUpdate and used to post ad loads. Its own switch handles no message kinds.
	 */
	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what) {
			default:
				break;
			}
		}
	};

	/**
	 * Sends a fresh ad request. The null check skips the request once onDestroy has dropped the
	 * view.
	 */
	private Runnable mAdvertisementLoadRun = new Runnable() {
		
		@Override
		public void run() {
			if (mAdvertisementView != null) {
				AdRequest request = new AdRequest();
				mAdvertisementView.loadAd(request);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Runs before the tab selection is read. If the stored tag had the wrong type, the catch
		// below clears this same preference file, including the stored locale.
		checkLocaleForAppLabel();
		
		try{
			mRestoreSelectionTag = getStringSharedPreference("mySharedPref_tab_selection"
					, "tab_selection", TAB_TAG_CONTACT);
		} catch (java.lang.ClassCastException ex) {
			SharedPreferences mySharedPref = getSharedPreferences("mySharedPref_tab_selection", MODE_PRIVATE);
			SharedPreferences.Editor editor = mySharedPref.edit();
			if (editor != null) {
				editor.clear();
				editor.commit();
			}
			mRestoreSelectionTag = getStringSharedPreference("mySharedPref_tab_selection"
					, "tab_selection", TAB_TAG_CONTACT);
		}

        initCheckUpdate();

        // setTab must run before the check below: it calls updateSetting, which sets
        // mOnHistorySearch, and it assigns mTabHost, which onCreateAdvertisementAndHelp needs.
        setTab(true);
        
        // Only when the history tab is restored and enabled is the update check started right
        // away. Otherwise it waits for the end_initList broadcast handled in the receiver.
        if (TAB_TAG_HISTORY.equals(mRestoreSelectionTag) && mOnHistorySearch) {
            startCheckUpdate();
            mIsTryUpdate = true;
        }
        
        // tab_change, end_initList and destroy_alert are registered with this receiver.
        intentfilter = new IntentFilter("com.cylazo.smartsearch.global.tab_change");
        intentfilter.addAction("com.cylazo.smartsearch.global.end_initList");
        intentfilter.addAction("com.cylazo.smartsearch.global.destroy_alert");
        registerReceiver(onConfigChangeReceiver, intentfilter);
        
        onCreateAdvertisementAndHelp();
	}
	
	private void onCreateAdvertisementAndHelp() {
		LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mAdvertisementContainView = inflater.inflate(R.layout.adv_and_help_layout, null);
		mAdvertisementView = (AdView) mAdvertisementContainView.findViewById(R.id.adView);
		mHelpPopup = (ImageView) mAdvertisementContainView.findViewById(R.id.popup_help);
		mHelpPopup.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onStartHelp();
			}
		});
		// The banner and help button are added to the tab host itself, so setTab must have
		// assigned mTabHost first.
		mTabHost.addView(mAdvertisementContainView);
		// The listener is set before the first load is posted, so a failure reaches
		// onFailedToReceiveAd and schedules a retry.
		mAdvertisementView.setAdListener(this);
		mHandler.post(mAdvertisementLoadRun);
	}
	
	private void onStartHelp() {
		Intent intent = new Intent();
		intent.setClass(this, TutorialActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivityForResult(intent, 0);
	}

	private void initDemo() {
    }
	
	public boolean isDemo() {
		return false;
	}

	private void updateSetting()
    {
    	SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);

    	mOnHistorySearch = sp.getBoolean("history_search", false);
    	mOnAllSearch = sp.getBoolean("all_search", false);
    	// Contact search cannot be turned off. This lets setTab fall back to the contact tag
    	// whenever a saved tag is no longer valid.
    	mOnContactSearch = true;
    	mOnAppSearch = sp.getBoolean("application_search", true);
    	mOnBookmarkSearch = sp.getBoolean("bookmark_search", true);
    	mOnMusicListSearch = sp.getBoolean("music_search", true);
    	// Checked on every tab rebuild, so ServiceStartSearcher is started or stopped to match the
    	// current value of this preference.
    	boolean onRegisterService = sp.getBoolean("gesture_service_start", false);
    	if(onRegisterService) {
    		startService(new Intent(this, ServiceStartSearcher.class).putExtra("name", "One"));
    	} else {
    		stopService(new Intent(this, ServiceStartSearcher.class).putExtra("name", "One"));
    	}
    }

	@Override
	protected void onDestroy() {
		if (mTabHost != null) {
			// Saves whatever tab is shown now, so the next onCreate reopens it if that source is
			// still enabled.
			mRestoreSelectionTag = mTabHost.getCurrentTabTag();
		} else {
			mRestoreSelectionTag = TAB_TAG_CONTACT;
		}
		putStringSharedPreference("mySharedPref_tab_selection"
				, "tab_selection", mRestoreSelectionTag);
		mIsTryUpdate = false;
		unregisterReceiver(onConfigChangeReceiver);
		if (mAdvertisementView != null) {
			// Drops any pending retry before the view is released. Otherwise the runnable could
			// still fire after destroy; it would only do nothing because of its null check.
			mHandler.removeCallbacks(mAdvertisementLoadRun);
			mAdvertisementView.stopLoading();
			mAdvertisementView = null;
		}
		super.onDestroy();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		destroyCheckUpdate();
		super.onStop();
	}

	@Override
	protected void onPostCreate(Bundle icicle) {
		super.onPostCreate(icicle);
	}

	@Override
	protected void onRestoreInstanceState(Bundle state) {
		super.onRestoreInstanceState(state);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onPause() {
		super.onPause();
		destroyCheckUpdate();
		
		// Only a banner whose last load failed is stopped and has its queued retry removed. A
		// loaded banner is left as it is.
		if (mAdvertisementView != null && !mIsAdvertismentLoaded) {
			mAdvertisementView.stopLoading();
			mHandler.removeCallbacks(mAdvertisementLoadRun);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// Sends the retry dropped in onPause at once, and only when the last load had failed.
		if (mAdvertisementView != null && !mIsAdvertismentLoaded) {
			AdRequest request = new AdRequest();
			mAdvertisementView.loadAd(request);
			mAdvertisementView.setAdListener(this);
		}
	}
	
	/**
	 * Each action is tested on its own. tab_change rebuilds the tabs but keeps the tab shown now
	 * when it is still enabled.
	 */
	private BroadcastReceiver onConfigChangeReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The mIsTryUpdate guard stops a second start when onCreate has already started the
			// check, or when the broadcast arrives more than once.
			if(intent.getAction().equals("com.cylazo.smartsearch.global.end_initList") && !mIsTryUpdate) {
				startCheckUpdate();
				mIsTryUpdate = true;
			}
			if(intent.getAction().equals("com.cylazo.smartsearch.global.destroy_alert") && mCheckUpdate != null) {
				mCheckUpdate.dismissUpdateAlertDialog();
			}
			if(intent.getAction().equals("com.cylazo.smartsearch.global.tab_change")) {
				setTab(false);
			}
		}
	};
	
	void setTab(boolean isRestore)
	{
        mTabHost = this.getTabHost();
		if (mTabHost != null) {
			String prevTabTag = mRestoreSelectionTag;
			if (!isRestore) {
				// A live rebuild keeps the tab the user is on. A restore uses the tag read from
				// preferences.
				prevTabTag = mTabHost.getCurrentTabTag();
			}
			mTabHost.setCurrentTab(0);
			mTabHost.clearAllTabs();
			// Updated flags are read after the tabs are cleared, so the tabs added below follow
			// the latest preferences.
			mTabHost.setup();
	        updateSetting();

			LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// History is always added first, so it is the current tab right after being added.
			// When disabled, only its indicator is hidden, and the tab stays at index 0.
			enableTab(inflater, TAB_TAG_HISTORY, getResources().getDrawable(R.drawable.ic_history), 
					getResources().getString(R.string.history), ISearchUserHistoryActivity.class);
			if (!mOnHistorySearch) {
				mTabHost.getCurrentTabView().setVisibility(View.GONE);
			}
			if (mOnAllSearch) {
				enableTab(inflater, TAB_TAG_ALL, getResources().getDrawable(R.drawable.ic_tab_all), 
						getResources().getString(R.string.all), ISearchAllListActivity.class);
			}
			if (mOnContactSearch) {
				enableTab(inflater, TAB_TAG_CONTACT, getResources().getDrawable(R.drawable.ic_contact), 
						getResources().getString(R.string.contact), ISearchContactListActivity.class);
			}
			if (mOnAppSearch) {
				enableTab(inflater, TAB_TAG_APP, getResources().getDrawable(R.drawable.ic_def_app), 
						getResources().getString(R.string.application), ISearchAppListActivity.class);
			}
			if (mOnBookmarkSearch) {
				enableTab(inflater, TAB_TAG_BOOKMARKS, getResources().getDrawable(R.drawable.ic_bookmark), 
						getResources().getString(R.string.bookmark), ISearchBookmarkListActivity.class);
			}
			if (mOnMusicListSearch) {
				enableTab(inflater, TAB_TAG_MUSIC, getResources().getDrawable(R.drawable.ic_music), 
						getResources().getString(R.string.music), ISearchMusicListActivity.class);
			}
			// The restored or previous tab is kept only if it is still enabled; otherwise selection
			// falls back to contact, which updateSetting always enables.
			if (prevTabTag != null) {
				String selectTabTag = TAB_TAG_CONTACT;

				// The comparison ignores case, and each tag is accepted only while its source is
				// enabled. For example, a previous tag of tagApp with application_search false
				// ends on tagContact.
				if (prevTabTag.equalsIgnoreCase(TAB_TAG_HISTORY) && mOnHistorySearch) {
					selectTabTag = TAB_TAG_HISTORY;
				} else if (prevTabTag.equalsIgnoreCase(TAB_TAG_ALL) && mOnAllSearch) {
					selectTabTag = TAB_TAG_ALL;
				} else if (prevTabTag.equalsIgnoreCase(TAB_TAG_CONTACT) && mOnContactSearch) {
					selectTabTag = TAB_TAG_CONTACT;
				} else if (prevTabTag.equalsIgnoreCase(TAB_TAG_APP) && mOnAppSearch) {
					selectTabTag = TAB_TAG_APP;
				} else if (prevTabTag.equalsIgnoreCase(TAB_TAG_BOOKMARKS) && mOnBookmarkSearch) {
					selectTabTag = TAB_TAG_BOOKMARKS;
				} else if (prevTabTag.equalsIgnoreCase(TAB_TAG_MUSIC) && mOnMusicListSearch) {
					selectTabTag = TAB_TAG_MUSIC;
				}
				mTabHost.setCurrentTabByTag(selectTabTag);
			} else {
				mTabHost.setCurrentTabByTag(TAB_TAG_CONTACT);
			}
			mTabHost.getTabWidget().setBackgroundDrawable(getResources().getDrawable(R.drawable.list_tab_main_back));
		}
	}

	/**
	 * Builds a custom indicator from the tab layout. The tab content is an Intent, so the tab host
	 * starts tabCls as the tab's embedded activity.
	 */
	private void enableTab(LayoutInflater inflater, String tabTag, Drawable tabIcon, String tabText, Class<?> tabCls) {
		View tab_view = inflater.inflate(R.layout.main_search_tab, null);

		LinearLayout linear = (LinearLayout)tab_view.findViewById(R.id.linear_tab);
		linear.setBackgroundResource(R.drawable.drawable_tab_bg);
		ImageView imageView = (ImageView)tab_view.findViewById(R.id.tab_image); 
		imageView.setImageDrawable(tabIcon);

		TextView textView = (TextView)tab_view.findViewById(R.id.tab_text);
		textView.setText(tabText);

		TabHost.TabSpec tabSpec = mTabHost.newTabSpec(tabTag);
		tabSpec.setIndicator(tab_view);

		tabSpec.setContent(new Intent(this, tabCls));
		mTabHost.addTab(tabSpec);
	}
	
	/**
	 * Writes to a named private preference file, not the default preferences read by
	 * updateSetting. Nothing is written if edit() returns null.
	 */
	private void putStringSharedPreference(String prefName, String prefKey, String str)
    {
		// [1] SharedPreferences 구한다.    
		SharedPreferences mySharedPref = getSharedPreferences(prefName, MODE_PRIVATE);    

		// [2] SharedPreferences 변경.
		SharedPreferences.Editor editor = mySharedPref.edit();
		if (editor != null) {
			editor.putString(prefKey, str);
			editor.commit();
		}
    }

    private void putLongSharedPreference(String prefName, String prefKey, long index)
    {
    	// [1] SharedPreferences 구한다.    
		SharedPreferences mySharedPref = getSharedPreferences(prefName, MODE_PRIVATE);    

		// [2] SharedPreferences 변경.
		SharedPreferences.Editor editor = mySharedPref.edit();    
		if (editor != null) {
			editor.putLong(prefKey, index);
			editor.commit();
		}
    }

    /**
     * Reads from the same named private file. getString throws ClassCastException if the key holds
     * another type, which onCreate catches.
     */
    private String getStringSharedPreference(String prefName, String prefKey, String defalutValue)
    {
    	// [1] SharedPreferences 구한다.    
		SharedPreferences mySharedPref = getSharedPreferences(prefName, MODE_PRIVATE);    

		// [2] 값 가져오기
		String str = mySharedPref.getString(prefKey, defalutValue);
		
		return str;
    }

    private long getLongSharedPreference(String prefName, String prefKey, long defalutValue)
    {
    	// [1] SharedPreferences 구한다.    
		SharedPreferences mySharedPref = getSharedPreferences(prefName, MODE_PRIVATE);    

		// [2] 값 가져오기
		long index = mySharedPref.getLong(prefKey, defalutValue);
		
		return index;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    	super.onConfigurationChanged(newConfig);
    }
	
    private void checkLocaleForAppLabel() {
    	// Shares the file used for the saved tab tag, under its own tab_locale key.
    	SharedPreferences mySharedPref = getSharedPreferences("mySharedPref_tab_selection", MODE_PRIVATE);
		SharedPreferences.Editor editor = mySharedPref.edit();
		String systemLocale = getResources().getConfiguration().locale.toString();
		String appLocale = mySharedPref.getString("tab_locale", null);
		// First run: the current locale is only stored, and no cached file is touched.
		if (appLocale == null) {
			if (editor != null) {
				editor.putString("tab_locale", systemLocale);
				editor.commit();
			}
		} else {
			// The stored value is used as a regular-expression pattern, which for plain tags works
			// like an exact match. Example: stored en_US and system ko_KR deletes the file and
			// stores ko_KR, so the file is deleted once per change.
			if (systemLocale.matches(appLocale) == false) {
				File filename = new File(getCacheDir() + "/" + "com_cylazo_smartsearch_AppLabels.dat");
				if (filename.exists()) {
					filename.delete();
				}
				if (editor != null) {
					editor.putString("tab_locale", systemLocale);
					editor.commit();
				}
			}
		}
    }
    
    private void initCheckUpdate() {
        // Created only here, in onCreate. Every later start goes through startCheckUpdate, which
        // needs this instance.
        mCheckUpdate = new CheckUpdate(this, mHandler, true);
    }

    private void destroyCheckUpdate() {
        if (mCheckUpdate != null) {
            // Setting the field to null makes startCheckUpdate and the destroy_alert branch do
            // nothing for the rest of this instance. It runs from both onPause and onStop, and the
            // null check makes the second call do nothing.
            mCheckUpdate.destroyCheckUpdate();
            mCheckUpdate = null;
        }
    }

    private void startCheckUpdate() {
        if (mCheckUpdate != null)
            mCheckUpdate.startCheckUpdate();
    }

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();

		// Depends on mTabHost set by setTab. The history tab gets its own menu; every other tab
		// picks a menu by whether speech input is available.
		if (!mTabHost.getCurrentTabTag().equalsIgnoreCase(TAB_TAG_HISTORY)) {
			if (isVoiceAppActive()) {
				inflater.inflate(R.menu.option_menu, menu);
			} else {
				inflater.inflate(R.menu.option_menu_no_voice, menu);
			}
		} else {
			inflater.inflate(R.menu.option_history_menu, menu);
		}

		return true;
	}
	
	private boolean isVoiceAppActive() {
		PackageManager pm = getPackageManager();
		// Speech input counts as available when at least one installed activity resolves the
		// RECOGNIZE_SPEECH intent.
		List<ResolveInfo> activities = pm.queryIntentActivities(new Intent("android.speech.action.RECOGNIZE_SPEECH"), 0);
		if (activities.size() != 0) {
			return true;
		}
		return false;
	}

	@Override
	public void onDismissScreen(Ad ad) {
	}

	@Override
	public void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode errorCode) {
		// Schedules a retry with the current delay, then doubles the delay for the next failure.
		// The sequence is min, 2×min, 4×min, and so on, capped at the max period.
		mHandler.postDelayed(mAdvertisementLoadRun, mAdvertisementTimer);
		mAdvertisementTimer *= 2;
		if (mAdvertisementTimer > CommonData.ADVERTISMENT_REFRESH_MAX_PERIOD) {
			mAdvertisementTimer = CommonData.ADVERTISMENT_REFRESH_MAX_PERIOD;
		}
		// Tells onPause and onResume that the banner needs a reload. onReceiveAd sets it back to
		// true.
		mIsAdvertismentLoaded = false;
	}

	@Override
	public void onLeaveApplication(Ad ad) {
	}

	@Override
	public void onPresentScreen(Ad ad) {
	}

	@Override
	public void onReceiveAd(Ad ad) {
		mIsAdvertismentLoaded = true;
	}

	/**
	 * Removes every tab when run, including the hidden history tab. It does nothing before setTab
	 * has assigned mTabHost.
	 */
	final Runnable mClearTabsRunnable = new Runnable() {

        @Override
        public void run() {
            if (mTabHost != null) {
                mTabHost.clearAllTabs();
            }
        }
    };
}
