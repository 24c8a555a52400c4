/*
 * Robolectric tests for the main tab screen. The first checks that the visible tabs follow the
 * history, All and bookmark preferences, with the Contacts tab selected by default. The second
 * checks that the last selected tab is restored from its own preference file.
 */
package com.cylazo.smartsearch.global;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.TabActivity;
import android.preference.PreferenceManager;

import host.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

	@Test
	public void launcherShowsTheTabsTheSettingsCallFor() throws Exception {
		// Preferences are written before launch because the tab set is decided when the screen
		// starts.
		PreferenceManager.getDefaultSharedPreferences(Phone.context()).edit()
				.putBoolean("history_search", true).putBoolean("all_search", true)
				.putBoolean("bookmark_search", false).commit();

		TabActivity main = Phone.launch();

		assertTrue(Phone.describe(main), Phone.describe(main)
				.startsWith("Tabs: History All [Contacts] Apps Music\n"));
		assertTrue(main.getCurrentActivity() instanceof ISearchContactListActivity);
	}

	@Test
	public void historyTabIsHiddenByDefaultAndTheLastTabIsRestored() throws Exception {
		// Only the tab selection is saved, so History stays hidden by default while Music is
		// restored as the current tab.
		Phone.context().getSharedPreferences("mySharedPref_tab_selection", 0).edit()
				.putString("tab_selection", "tagMusic").commit();

		TabActivity main = Phone.launch();

		assertEquals("tagMusic", main.getTabHost().getCurrentTabTag());
		assertTrue(Phone.describe(main), Phone.describe(main)
				.startsWith("Tabs: Contacts Apps Bookmarks [Music]\n"));
	}
}
