/*
 * Lets the user pick one recognition language from a list of checkbox preferences and stores the
 * choice. onCreate reads the saved index from the "language_setting" preferences, builds one
 * checkbox per LangList entry, checks the saved one and gives all of them the same click listener.
 * A click goes through updateLanguageList, which makes the checkboxes behave like radio buttons.
 * sharedPreference then writes the index together with the handwriting-recognition mode and type
 * looked up for it, and the activity finishes.
 */
package com.cylazo.smartsearch.global;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;

public class GestureSearchSettingLanguage extends PreferenceActivity {
	/**
	 * Key of the PreferenceScreen in the loaded resource that receives the generated checkboxes.
	 */
	private final String PREFERENCE_KEY_SELECT_LANGUAGE_LIST = "select_language_list";

	private PreferenceScreen mLangPrefScreen;
	private CheckBoxPreference[] mLangSelectList;
	String[] mLanguageList;
	/**
	 * Index into LangList, read from and written back to "mySharedPref_language_setting_index".
	 */
	private int mCurrentLang = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.layout.simple_list_item_2line_radio);

		// The index of the entry named "English" is used only when no index has been saved yet.
		mCurrentLang = getIntSharedPreference(
				"language_setting",
				"mySharedPref_language_setting_index",
				CommonLanguage.LangList.getLangList("English").getIdx()); // default : English

		// mLanguageList is null on every fresh instance, so this block runs on each onCreate.
		if (mLanguageList == null) {
			int listSize = CommonLanguage.LangList.getMax();
			// Both arrays have one slot more than there are checkboxes; the last slot stays null.
			String[] langList = new String[listSize + 1];
			String[] langListSub = new String[listSize + 1];
			mLangSelectList = new CheckBoxPreference[listSize];

			for (int i = 0; i < listSize; i++) {
				langList[i] = CommonLanguage.LangList.getOriginNameByInt(i);
				langListSub[i] = CommonLanguage.LangList.getNameByInt(i);

				mLangSelectList[i] = new CheckBoxPreference(this);
				// The summary set here is what updateLanguageList compares to find the clicked
				// entry.
				mLangSelectList[i].setKey(langList[i]);
				mLangSelectList[i].setSummary(langListSub[i]);
				mLangSelectList[i].setTitle(langList[i]);
				
				// Only the box at the saved index starts checked; a saved index at or beyond
				// getMax() leaves none checked.
				if (i == mCurrentLang) {
					mLangSelectList[i].setChecked(true);
				}
			}

			mLanguageList = langList;
		}

		mLangPrefScreen = (PreferenceScreen) findPreference(PREFERENCE_KEY_SELECT_LANGUAGE_LIST);

		for (int i = 0; i < mLangSelectList.length; i++) {
			mLangPrefScreen.addPreference(mLangSelectList[i]);
			mLangSelectList[i]
					.setOnPreferenceClickListener(langListclickListener);
		}

	}

	private int getIntSharedPreference(String prefName, String prefKey,
			int defalutValue) {
		SharedPreferences mySharedPref = getSharedPreferences(prefName,
				Context.MODE_PRIVATE);
		return mySharedPref.getInt(prefKey, defalutValue);
	}

	private void updateLanguageList(Preference preference) {
		int i;
		int lang = 0;
		boolean bDontInput = false;

		// If the clicked summary matches at index k, lang becomes k and later non-matches keep it.
		// With no match, lang falls back to mCurrentLang. If several entries share a summary, the
		// last match wins.
		for (i = 0; i < mLangSelectList.length; i++) {
			if (preference.getSummary().equals(mLangSelectList[i].getSummary())) {
				mLangSelectList[i].setChecked(true);
				lang = i;
				bDontInput = true;
			} else {
				mLangSelectList[i].setChecked(false);
				if (bDontInput == false) {
					lang = mCurrentLang;
				}
			}
		}

		// The choice is stored before finish(), so one click both saves and closes the screen.
		mCurrentLang = lang;
		sharedPreference();
		finish();
	}

	Preference.OnPreferenceClickListener langListclickListener = new Preference.OnPreferenceClickListener() {
		public boolean onPreferenceClick(Preference preference) {
			updateLanguageList(preference);
			return true;
		}
	};

	/**
	 * All three values go to the same preferences file, each with its own commit.
	 */
	private void sharedPreference() {
		int HWRMode = CommonLanguage.LangList.getHwrRecogModeByInt(mCurrentLang);
		int HWRModeType = CommonLanguage.LangList.getHwrRecogTypeByInt(mCurrentLang);

		putIntSharedPreference(
				"language_setting",
				"mySharedPref_language_setting_index",
				mCurrentLang);
		putIntSharedPreference(
				"language_setting",
				"mySharedPref_language_setting_mode",
				HWRMode);
		putIntSharedPreference(
				"language_setting",
				"mySharedPref_language_setting_type",
				HWRModeType);
	}

	private void putIntSharedPreference(String prefName, String prefKey,
			int index) {
		SharedPreferences mySharedPref = getSharedPreferences(prefName,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = mySharedPref.edit();
		if (editor != null) {
			editor.putInt(prefKey, index);
			editor.commit();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

}
