/*
 * Builds the settings screen from a preference XML resource, finds each preference by key and
 * attaches click listeners. Each listener either starts another screen (pen, language, about, SMS
 * share, store search), writes a value into a small named SharedPreferences file, or enables and
 * disables dependent preferences. Two stores are in play: the default preferences behind the
 * checkboxes and the period list, and per-name private files reached through
 * getIntSharedPreference and putIntSharedPreference. onCreate must run before anything else,
 * because every listener reads fields it assigns. onResume refreshes the language summary and the
 * Korean-only jaso option, and the change listener is registered and dropped around the lifecycle,
 * tracked by mIsRegister.
 */
package com.cylazo.smartsearch.global;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.speech.RecognizerIntent;

import com.cylazo.update.CheckUpdate;

import java.util.List;

/**
 * The activity is also its own SharedPreferences change listener, used only to keep the
 * update-period summary in step with the stored value.
 */
public class GestureSearchSetting extends PreferenceActivity
		implements SharedPreferences.OnSharedPreferenceChangeListener {

	private final boolean DEBUG = false;
	private final String TAG = "GestureSearchSetting";

	/**
	 * Current update checker: built on each manual update click, released in onPause or before the
	 * next build, and null when none exists.
	 */
	private CheckUpdate mCheckUpdate = null;

	private Preference mPenColorAndThickPref;
	private Preference mHistoryClearPref;
	private Preference mAboutPref;
	private Preference mLanguagePref;
	private Preference mShareFriendPref;
	private Preference mOtherProductPref;
	private Preference mManualUpdatePref;
	private Preference mJasoSearchPref;
	private Preference mHwrSentencePref;
	private ListPreference mUpdatePref;
	private CheckBoxPreference mEnableUpdatePref;
	private CheckBoxPreference mOnAppSearchPref;
	private CheckBoxPreference mOnBookmarkSearchPref;
	private CheckBoxPreference mOnMusicListSearchPref;
	private CheckBoxPreference mOnAllSearchPref;
	private CheckBoxPreference mServiceStartPref;
	private CheckBoxPreference mAutoVoiceCheckBox;

	/**
	 * True while this activity is registered as change listener on the screen's preferences; it
	 * keeps onResume from registering a second time right after onCreate has done so.
	 */
	private boolean mIsRegister = false;

	/**
	 * Only opens the confirmation dialog; the stored flag is written by that dialog's buttons.
	 */
	Preference.OnPreferenceClickListener ClearHistoryClickListener = new Preference.OnPreferenceClickListener() {
		public boolean onPreferenceClick(Preference preference) {
			onCreateHistoryDialog();

			return true;
		}
	};

	/**
	 * Recomputes whether jaso search may be used: only when the language index equals Korean's and
	 * the stored sentence recognition flag is false.
	 */
	Preference.OnPreferenceClickListener HwrSentenceClickListener = new Preference.OnPreferenceClickListener() {
		public boolean onPreferenceClick(Preference preference) {

			int selectedLang = getIntSharedPreference(
					"language_setting",
					"mySharedPref_language_setting_index", CommonData.PREF_SETTINGS_LANGUAGE_INVALID_VAL);

			boolean isSentenceRecog = preference.getSharedPreferences().getBoolean(
					"hwr_sentence_recog",
					false);

			// An unset language (the invalid marker) is replaced by a locale-based default, which
			// setDefaultLanguageIndex also stores. Both branches then apply the same summary and
			// jaso rule.
			if (selectedLang == CommonData.PREF_SETTINGS_LANGUAGE_INVALID_VAL) {
				selectedLang = setDefaultLanguageIndex();
				mLanguagePref
						.setSummary(CommonLanguage.LangList
								.getOriginNameByInt(selectedLang));
				if (selectedLang == CommonLanguage.LangList.getLangList(
						"Korean").getIdx()
						&& false == isSentenceRecog) {
					mJasoSearchPref.setEnabled(true);
				} else {
					mJasoSearchPref.setEnabled(false);
				}
			} else {
				mLanguagePref.setSummary(CommonLanguage.LangList
						.getOriginNameByInt(selectedLang));
				if (selectedLang == CommonLanguage.LangList.getLangList(
						"Korean").getIdx()
						&& false == isSentenceRecog) {
					mJasoSearchPref.setEnabled(true);
				} else {
					mJasoSearchPref.setEnabled(false);
				}
			}
			return true;
		}
	};

	Preference.OnPreferenceClickListener PenColorClickListener = new Preference.OnPreferenceClickListener() {
		public boolean onPreferenceClick(Preference preference) {
			// Defaults when nothing is stored: the yellow colour resource for the pen and a
			// thickness of 8.
			int colors = getIntSharedPreference(
					"hwr_pen_color_and_thickness",
					"mySharedPref_hwr_pen_color", getResources()
							.getColor(R.color.yellow));

			int thickness = getIntSharedPreference(
					"hwr_pen_color_and_thickness",
					"mySharedPref_hwr_pen_thickness", 8);

			Intent intent = new Intent(GestureSearchSetting.this,
					GestureSearchSettingPen.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("colors", colors);
			intent.putExtra("widths", thickness);
			// Current colour and thickness go to the pen screen as the extras "colors" and
			// "widths"; request code 3 marks this launch.
			startActivityForResult(intent, 3);

			return true;
		}
	};

	Preference.OnPreferenceClickListener AboutClickListener = new Preference.OnPreferenceClickListener() {
		public boolean onPreferenceClick(Preference preference) {
			Intent intent = new Intent();
			intent.setClass(GestureSearchSetting.this,
					GestureSearchSettingAbout.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			startActivityForResult(intent, 0);

			return true;
		}
	};

	Preference.OnPreferenceClickListener ShareFriendClickListener = new Preference.OnPreferenceClickListener() {
		public boolean onPreferenceClick(Preference preference) {
			// Opens a message composer with the share text prefilled under the sms_body extra; the
			// MIME type selects SMS/MMS handlers.
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.putExtra(
					"sms_body",
					getResources().getString(
							R.string.dio_ime_settings_share_friend_body));
			intent.setType("vnd.android-dir/mms-sms");

			startActivityForResult(intent, 0);

			return true;
		}
	};

	Preference.OnPreferenceClickListener OtherProductClickListener = new Preference.OnPreferenceClickListener() {
		public boolean onPreferenceClick(Preference preference) {
			// Hands the store search URI to whatever activity can view it.
			Uri uri = Uri.parse("http://market.android.com/search?q=ExampleSoft");
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivityForResult(intent, 0);

			return true;
		}
	};

	Preference.OnPreferenceClickListener LanguageClickListener = new Preference.OnPreferenceClickListener() {
		public boolean onPreferenceClick(Preference preference) {
			Intent intent = new Intent();
			intent.setClass(GestureSearchSetting.this,
					GestureSearchSettingLanguage.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			startActivityForResult(intent, 0);

			return true;
		}
	};

	Preference.OnPreferenceClickListener UpdatePeriodicClickListener = new Preference.OnPreferenceClickListener() {
		public boolean onPreferenceClick(Preference preference) {
			return true;
		}
	};

	Preference.OnPreferenceClickListener EnableUpdatePeriodicClickListener = new Preference.OnPreferenceClickListener() {
		public boolean onPreferenceClick(Preference preference) {
			// Mirrors the checkbox into a private int flag (1 on, 0 off), which onCreate reads
			// back to restore the checkbox. The period list is enabled only while the box is
			// checked.
			if (mEnableUpdatePref.isChecked()) {
				mUpdatePref.setEnabled(true);
				putIntSharedPreference(
						"settings_enable_update_periodic",
						"mySharedPref_enable_update_periodic_boolean", 1);
			} else {
				mUpdatePref.setEnabled(false);
				putIntSharedPreference(
						"settings_enable_update_periodic",
						"mySharedPref_enable_update_periodic_boolean", 0);
			}

			return true;
		}
	};

	/**
	 * Shared by the three source checkboxes, so the all-sources box is recomputed after any one of
	 * them is clicked.
	 */
	Preference.OnPreferenceClickListener SeacherableClickListener = new Preference.OnPreferenceClickListener() {
		public boolean onPreferenceClick(Preference preference) {
			setSearchableCheckBox();
			return true;
		}
	};

	Preference.OnPreferenceClickListener ServiceStartClickListener = new Preference.OnPreferenceClickListener() {
		public boolean onPreferenceClick(Preference preference) {
			// Calls this class's no-argument helper, not Context.startService.
			startService();

			return true;
		}
	};

	Preference.OnPreferenceClickListener ManualUpdateClickListener = new Preference.OnPreferenceClickListener() {
		public boolean onPreferenceClick(Preference preference) {
			// Order matters: initCheckUpdate releases any earlier checker and builds a new one
			// before startCheckUpdate runs it. Reversed, the start would act on the old checker or
			// on null.
			initCheckUpdate();
			startCheckUpdate();
			return true;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Each findPreference below assumes its key exists in this XML with the type it is cast
		// to. A missing key yields null and the next call throws.
		addPreferencesFromResource(R.xml.prefs);

		mAutoVoiceCheckBox = (CheckBoxPreference) findPreference("voice_search_option");
		// The voice option is disabled when no installed activity handles speech recognition.
		mAutoVoiceCheckBox.setEnabled(isVoiceAppActive());

		mPenColorAndThickPref = findPreference("hwr_pen_color_and_thickness");
		mPenColorAndThickPref.setOnPreferenceClickListener(PenColorClickListener);

		mHistoryClearPref = findPreference("clear_history");
		mHistoryClearPref.setOnPreferenceClickListener(ClearHistoryClickListener);

		mAboutPref = findPreference("settings_about");
		mAboutPref.setOnPreferenceClickListener(AboutClickListener);

		mShareFriendPref = findPreference("settings_share_friend");
		mShareFriendPref.setOnPreferenceClickListener(ShareFriendClickListener);

		mOtherProductPref = findPreference("settings_other_product");
		mOtherProductPref.setOnPreferenceClickListener(OtherProductClickListener);

		mLanguagePref = findPreference("language_setting");
		mLanguagePref.setOnPreferenceClickListener(LanguageClickListener);

		mEnableUpdatePref = (CheckBoxPreference) findPreference("settings_enable_update_periodic");
		mEnableUpdatePref
				.setOnPreferenceClickListener(EnableUpdatePeriodicClickListener);

		mUpdatePref = (ListPreference) findPreference("settings_update_periodic");
		mUpdatePref.setOnPreferenceClickListener(UpdatePeriodicClickListener);

		mManualUpdatePref = findPreference("settings_update_manual");
		mManualUpdatePref.setOnPreferenceClickListener(ManualUpdateClickListener);

		// The all-sources box has no listener of its own; setSearchableCheckBox controls it.
		mOnAllSearchPref = (CheckBoxPreference) findPreference("all_search");

		mOnAppSearchPref = (CheckBoxPreference) findPreference("application_search");
		mOnAppSearchPref.setOnPreferenceClickListener(SeacherableClickListener);

		mOnBookmarkSearchPref = (CheckBoxPreference) findPreference("bookmark_search");
		mOnBookmarkSearchPref
				.setOnPreferenceClickListener(SeacherableClickListener);

		mOnMusicListSearchPref = (CheckBoxPreference) findPreference("music_search");
		mOnMusicListSearchPref
				.setOnPreferenceClickListener(SeacherableClickListener);

		// Runs once at start so the all-sources box matches the stored source checkboxes before
		// any click.
		setSearchableCheckBox();

		mServiceStartPref = (CheckBoxPreference) findPreference("gesture_service_start");
		mServiceStartPref.setOnPreferenceClickListener(ServiceStartClickListener);

		String[] periodic = getResources()
				.getStringArray(R.array.entries_period);
		// The stored period is a string holding an index into entries_period. For example, when
		// nothing is stored the default "0" shows periodic[0] as the summary.
		String selectedPeriodic = PreferenceManager.getDefaultSharedPreferences(this)
				.getString("settings_update_periodic",
						"0");
		mUpdatePref.setSummary(periodic[Integer.parseInt(selectedPeriodic)]);

		// A default of 1 means periodic updates count as enabled until the user turns them off.
		int checked = getIntSharedPreference("settings_enable_update_periodic",
				"mySharedPref_enable_update_periodic_boolean", 1);
		if (checked == 1) {
			mUpdatePref.setEnabled(true);
			mEnableUpdatePref.setChecked(true);
		} else {
			mEnableUpdatePref.setChecked(false);
			mUpdatePref.setEnabled(false);
		}

		mJasoSearchPref = findPreference("jaso_search");
		mHwrSentencePref = findPreference("hwr_sentence_recog");
		mHwrSentencePref.setOnPreferenceClickListener(HwrSentenceClickListener);

		// Registered here and flagged, so the onResume that follows does not register again.
		getPreferenceScreen().getSharedPreferences()
				.registerOnSharedPreferenceChangeListener(this);
		mIsRegister = true;

	}

	/**
	 * Returns true when at least one activity answers ACTION_RECOGNIZE_SPEECH; flags 0 adds no
	 * extra match filtering.
	 */
	private boolean isVoiceAppActive() {
		PackageManager pm = getPackageManager();
		List<ResolveInfo> activities = pm.queryIntentActivities(
				new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), 0);
		if (activities.size() == 0) {
			return false;
		}

		return true;
	}

	@Override
	protected void onResume() {

		// Repeats the sentence listener's language and jaso logic each time the screen returns,
		// for example after the language screen closes, so the summary shows a newly chosen
		// language.
		int selectedLang = getIntSharedPreference("language_setting",
				"mySharedPref_language_setting_index", CommonData.PREF_SETTINGS_LANGUAGE_INVALID_VAL);

		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
		boolean isSentenceRecog = sharedPref.getBoolean("hwr_sentence_recog", false);

		if (selectedLang == CommonData.PREF_SETTINGS_LANGUAGE_INVALID_VAL) {
			selectedLang = setDefaultLanguageIndex();

			mLanguagePref.setSummary(CommonLanguage.LangList.getOriginNameByInt(selectedLang));
			if (selectedLang == CommonLanguage.LangList.getLangList("Korean")
					.getIdx() && false == isSentenceRecog) {
				mJasoSearchPref.setEnabled(true);
			} else {
				mJasoSearchPref.setEnabled(false);
			}
		} else {
			mLanguagePref.setSummary(CommonLanguage.LangList
					.getOriginNameByInt(selectedLang));

			if (selectedLang == CommonLanguage.LangList.getLangList("Korean")
					.getIdx() && false == isSentenceRecog) {
				mJasoSearchPref.setEnabled(true);
			} else {
				mJasoSearchPref.setEnabled(false);
			}
		}

		// After onPause has unregistered the listener, resuming registers it again; on the first
		// resume after onCreate the flag is already true.
		if (!mIsRegister) {
			getPreferenceScreen().getSharedPreferences()
					.registerOnSharedPreferenceChangeListener(this);
			mIsRegister = true;
		}

		super.onResume();
	}

	/**
	 * Maps the device locale to a language index, falling back to English, and stores the result
	 * under the key this screen reads.
	 */
	public int setDefaultLanguageIndex() {

		int defaultLanguageIndex = CommonLanguage.LangList.getLangList("English")
				.getIdx();
		// locale.toString() gives forms like "fr_CA" or "ko"; each test compares the first 2 or 5
		// characters, ignoring case. "fr_CA" gives French at the first test. "en_US" fails
		// en_CA/en_GB/en_UK but matches "en". "ja_JP" and "zh_CN" reach branches that keep
		// English, and an unlisted "es_ES" also stays English.
		String language = getResources().getConfiguration().locale.toString();

		// Language based on CA region
			 if (language.regionMatches(true, 0, "fr_CA", 0, 5)) 
			 defaultLanguageIndex = CommonLanguage.LangList.getLangList("French").getIdx(); 
			 else if ((language.regionMatches(true, 0, "en_CA", 0, 5)) || 
			 (language.regionMatches(true, 0, "en_GB", 0, 5)) || 
			 (language.regionMatches(true, 0, "en_UK", 0, 5)) ||
			 (language.regionMatches(true, 0, "en", 0, 2))) 
			 defaultLanguageIndex = CommonLanguage.LangList.getLangList("English").getIdx(); 
			// Other languages
			 else if ((language.regionMatches(true, 0, "fr", 0, 2)) ||
			 (language.regionMatches(true, 0, "fr_FR", 0, 5)))
			  defaultLanguageIndex = CommonLanguage.LangList.getLangList("French").getIdx(); 
			 else if ((language.regionMatches(true, 0, "de", 0, 2)) ||
			 (language.regionMatches(true, 0, "de_DE", 0, 5))) 
			 defaultLanguageIndex = CommonLanguage.LangList.getLangList("German").getIdx(); 
			 else if ((language.regionMatches(true, 0, "it", 0, 2)) ||
			 (language.regionMatches(true, 0, "it_IT", 0, 5))) 
			 defaultLanguageIndex = CommonLanguage.LangList.getLangList("Italian").getIdx();
			 
			 else if ((language.regionMatches(true, 0, "ja", 0, 2)) ||
					 (language.regionMatches(true, 0, "ja_JP", 0, 5))) {
				 // Japanese keeps the English default
			 }
			  
			 else if ((language.regionMatches(true, 0, "ko", 0, 2)) ||
			 (language.regionMatches(true, 0, "ko_KR", 0, 5))) 
			 defaultLanguageIndex = CommonLanguage.LangList.getLangList("Korean").getIdx(); 
			 else if ((language.regionMatches(true, 0, "zh", 0, 2))) {
				 // Chinese keeps the English default
			 }
			 

		// Storing the result means later reads no longer see the invalid marker, so this runs only
		// while no language is stored.
		putIntSharedPreference("language_setting",
				"mySharedPref_language_setting_index", defaultLanguageIndex);

		return defaultLanguageIndex;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Any running update checker is released when the screen leaves the foreground.
		destroyCheckUpdate();

		// Unregistered here and flag cleared, so the next onResume registers again.
		getPreferenceScreen().getSharedPreferences()
				.unregisterOnSharedPreferenceChangeListener(this);
		mIsRegister = false;
	}

	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {
		// Only the update-period list needs a live summary; changes to other keys are ignored.
		if (key
				.equalsIgnoreCase("settings_update_periodic")) {
			String selectedPeriodic = sharedPreferences.getString(key, "");
			String[] periodic = getResources().getStringArray(
					R.array.entries_period);

			// Parses the stored string as an index into entries_period, the same way onCreate
			// does.
			mUpdatePref.setSummary(periodic[Integer.parseInt(selectedPeriodic)]);
		}
	}

	private void setSearchableCheckBox() {
		// All-sources stays usable while at least one source is checked. When none is checked, it
		// is unchecked first and then disabled, so it is never left checked while disabled.
		if (mOnAppSearchPref.isChecked() || mOnBookmarkSearchPref.isChecked()
				|| mOnMusicListSearchPref.isChecked()) {
			mOnAllSearchPref.setEnabled(true);
		} else {
			mOnAllSearchPref.setChecked(false);
			mOnAllSearchPref.setEnabled(false);
		}
	}

	private void startService() {
		// Starts or stops the searcher service to match the checkbox; the same "name" extra is
		// sent either way.
		if (mServiceStartPref.isChecked()) {
			startService(new Intent(GestureSearchSetting.this,
					ServiceStartSearcher.class).putExtra("name", "One"));
		} else {
			stopService(new Intent(GestureSearchSetting.this,
					ServiceStartSearcher.class).putExtra("name", "One"));
		}
	}

	/**
	 * Writes one int into a private preferences file named prefName. commit writes synchronously,
	 * and a null editor skips the write.
	 */
	private void putIntSharedPreference(String prefName, String prefKey,
			int index) {
		SharedPreferences mySharedPref = getSharedPreferences(prefName,
				MODE_PRIVATE);

		SharedPreferences.Editor edit = mySharedPref.edit();
		if (edit != null) {
			edit.putInt(prefKey, index);
			edit.commit();
		}
	}

	/**
	 * OK stores 1 and Cancel stores 0 under clear_history in its own file. This screen only
	 * records the choice and clears nothing itself.
	 */
	protected void onCreateHistoryDialog() {

		AlertDialog d = new AlertDialog.Builder(this).setTitle(
				R.string.clear_history).setIcon(
				android.R.drawable.ic_dialog_alert).setMessage(
				getString(R.string.clear_history_message)).setCancelable(true)

		.setPositiveButton(android.R.string.ok,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						putIntSharedPreference(
								"mySharedPref_clear_history",
								"clear_history", 1);
					}
				}).setNegativeButton(android.R.string.cancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						putIntSharedPreference(
								"mySharedPref_clear_history",
								"clear_history", 0);
					}
				}).create();
		d.show();
	}

	/**
	 * Reads an int from the named private file, returning defalutValue when the key is absent.
	 */
	private int getIntSharedPreference(String prefName, String prefKey,
			int defalutValue) {
		SharedPreferences mySharedPref = getSharedPreferences(prefName,
				MODE_PRIVATE);
		return mySharedPref.getInt(prefKey, defalutValue);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onContentChanged() {
		super.onContentChanged();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * A new checker is built on every manual update click and reports to mHandler; the earlier
	 * one is released first.
	 */
	private void initCheckUpdate() {
		destroyCheckUpdate();
		mCheckUpdate = new CheckUpdate(this, mHandler, false);
	}

	private void destroyCheckUpdate() {
		// Does nothing when no checker exists, so onPause can call it every time. Clearing the
		// field makes startCheckUpdate skip a released checker.
		if (mCheckUpdate != null) {
			mCheckUpdate.destroyCheckUpdate();
			mCheckUpdate = null;
		}
	}

	private void startCheckUpdate() {
		// Does nothing if no checker has been built.
		if (mCheckUpdate != null) {
			mCheckUpdate.startCheckUpdate();
		}
	}

	/**
	 * Receives messages from the update checker; every message reaches the default case and is
	 * ignored.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			default:
				break;
			}
		}
	};
}
