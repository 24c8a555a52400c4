/*
 * Robolectric tests for the per-tab lists: contacts, apps, bookmarks, music and All. Each test
 * covers how rows read, what a tap starts, what a confirmed long press removes, and how
 * preferences and caches change the lists. open fills the fake phone and launches the tabs once
 * per test. reopen restarts the tabs without filling again. The static row, tap and longPress
 * helpers are also used by HistoryTest and SearchTest.
 */
package com.cylazo.smartsearch.global;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import host.Phone;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ListsTest {
	private TabActivity mMain;

	/**
	 * mMain is null only on the first call in a test, so the phone is filled once and later calls
	 * reuse the same tabs.
	 */
	private Activity open(String tag) throws Exception {
		if (mMain == null) {
			Phone.fill();
			mMain = Phone.launch();
		}
		return Phone.open(mMain, tag);
	}

	/** Starts the app again and opens a tab. */
	private Activity reopen(String tag) throws Exception {
		mMain.finish();
		mMain = Phone.launch();
		return open(tag);
	}

	/**
	 * Measuring and laying out at 480×800 makes the ListView create its child views. getChildAt
	 * takes the position as a child index, which holds only while row 0 is the first visible row.
	 */
	static View row(Activity tab, int position) {
		ListView list = tab.findViewById(android.R.id.list);
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 800);
		return list.getChildAt(position);
	}

	static void tap(Activity tab, int position) {
		ListView list = tab.findViewById(android.R.id.list);
		// The position is passed as both the position and the row id.
		list.performItemClick(row(tab, position), position, position);
	}

	/** Long-presses a row and answers its dialog; false when no dialog came. */
	static boolean longPress(Activity tab, int position, int button) throws Exception {
		ListView list = tab.findViewById(android.R.id.list);
		// The long-click listener is called directly. When it returns false, the method returns at
		// once without looking for a dialog.
		if (!list.getOnItemLongClickListener().onItemLongClick(list, row(tab, position), position, position)) {
			return false;
		}
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		dialog.getButton(button).performClick();
		// The wait lets the work started by the dialog button finish before the caller checks the
		// result.
		Phone.idle(100);
		return true;
	}

	private Intent started() {
		return Phone.shadow(mMain).getNextStartedActivityForResult().intent;
	}


	private static int count(android.net.Uri uri) {
		Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(uri, null, null, null, null);
		int n = c.getCount();
		c.close();
		return n;
	}

	@Test
	public void contactsShowNumbersAndMailAndOpenTheQuickContact() throws Exception {
		// With mail_of_contact on, each contact row gets a third column for its e-mail or "No
		// e-mail".
		PreferenceManager.getDefaultSharedPreferences(Phone.context()).edit()
				.putBoolean("mail_of_contact", true).commit();
		Activity contacts = open("tagContact");

		assertEquals("  Alice Kim | 01012345678(Mobile), 025550101(Home) | alice@example.com(Home)\n"
				+ "  Bob Lee | 01022223333(Mobile) | No e-mail\n"
				+ "  가나다 | 01034567890(Mobile) | No e-mail", Phone.rows(mMain));

		tap(contacts, 1);
		Intent intent = started();
		assertEquals("com.android.contacts.action.QUICK_CONTACT", intent.getAction());
		assertEquals("content://com.android.contacts/contacts/lookup/key2/2", intent.getDataString());
		// Picks the last SearchHistory broadcast sent by the contacts tab; it should carry the
		// tapped contact.
		Intent history = Phone.shadow(contacts).getBroadcastIntents().stream()
				.filter(i -> "com.cylazo.smartsearch.global.SearchHistory".equals(i.getAction()))
				.reduce((a, b) -> b).get();
		SearchInfo info = history.getParcelableExtra("com.cylazo.smartsearch.global.update_history");
		assertEquals("Bob Lee", info.mLabel.toString());
	}

	@Test
	public void longPressRemovesAContactOnlyAfterOk() throws Exception {
		Activity contacts = open("tagContact");

		// Cancelling keeps all three rows. Only the positive button deletes.
		assertTrue(longPress(contacts, 0, DialogInterface.BUTTON_NEGATIVE));
		assertEquals(3, ((ListView) contacts.findViewById(android.R.id.list)).getCount());

		assertTrue(longPress(contacts, 0, DialogInterface.BUTTON_POSITIVE));
		Phone.settle(mMain);
		assertEquals(2, count(android.provider.ContactsContract.Contacts.CONTENT_URI) - 1);
		assertEquals("  Bob Lee | 01022223333(Mobile)\n  가나다 | 01034567890(Mobile)", Phone.rows(mMain));
	}

	@Test
	public void appsStartByComponentAndOnlyOtherAppsCanBeUninstalled() throws Exception {
		Activity apps = open("tagApp");
		assertEquals("  Calculator | App\n  Camera | App\n  Mail | App\n  Smart Search | App", Phone.rows(mMain));
		// App icons are cached as JPEG files named after the component's package and class.
		assertTrue(new File(apps.getCacheDir(), "com.example.camera.Main.jpeg").exists());

		tap(apps, 1);
		assertEquals("com.example.camera/.Main", started().getComponent().flattenToShortString());

		// Row 2 is Mail, so confirming starts ACTION_DELETE for its package. Row 3 is Smart Search
		// itself, and it gives no dialog at all.
		assertTrue(longPress(apps, 2, DialogInterface.BUTTON_POSITIVE));
		Intent uninstall = started();
		assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
		assertEquals("package:com.example.mail", uninstall.getDataString());

		assertFalse(longPress(apps, 3, DialogInterface.BUTTON_POSITIVE));
	}

	@Test
	public void appLabelsComeFromTheCacheUntilTheCacheIsCleared() throws Exception {
		Activity apps = open("tagApp");
		android.content.pm.ActivityInfo camera = apps.getPackageManager().getActivityInfo(
				new android.content.ComponentName("com.example.camera", "com.example.camera.Main"), 0);
		// The label changes to Photo, but the restarted tab still shows Camera from the label
		// cache. Only clearing the cache, which deletes the label file and the icons, lets the new
		// label appear.
		camera.nonLocalizedLabel = "Photo";
		org.robolectric.Shadows.shadowOf(apps.getPackageManager()).addOrUpdateActivity(camera);

		apps = reopen("tagApp");
		assertTrue(Phone.rows(mMain), Phone.rows(mMain).contains("Camera | App"));

		apps.onOptionsItemSelected(new RoboMenuItem(R.id.clear_cache));
		Phone.settle(mMain);
		assertFalse(new File(apps.getCacheDir(), "com_cylazo_smartsearch_AppLabels.dat").exists());
		assertFalse(new File(apps.getCacheDir(), "com.example.camera.Main.jpeg").exists());
		reopen("tagApp");
		assertTrue(Phone.rows(mMain), Phone.rows(mMain).contains("Photo | App"));
	}

	@Test
	public void bookmarksShowOnlyBookmarkRowsOpenTheUrlAndCanBeRemoved() throws Exception {
		Activity bookmarks = open("tagBookmarks");
		// The tab lists bookmarks by label. The searcher in ListRulesTest returns them most
		// visited first.
		assertEquals("  Example News | http://news.example.com/\n  Island Travel | http://travel.example.com/", Phone.rows(mMain));

		tap(bookmarks, 1);
		Intent intent = started();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("http://travel.example.com/", intent.getDataString());

		assertTrue(longPress(bookmarks, 0, DialogInterface.BUTTON_POSITIVE));
		Phone.settle(mMain);
		assertEquals("  Island Travel | http://travel.example.com/", Phone.rows(mMain));
		// Two rows remain in the bookmarks table while one is listed, so the table holds rows that
		// the tab does not show.
		assertEquals(2, count(android.provider.Browser.BOOKMARKS_URI));
	}

	@Test
	public void songsPlayAndADeletedSongLosesFileAndRow() throws Exception {
		Activity music = open("tagMusic");
		// Music rows read title, artist and file path. A song with no artist shows "Unknown
		// artist".
		assertTrue(Phone.rows(mMain), Phone.rows(mMain).matches("  Island Song \\| The Isles \\| \\S+island.mp3\n  Morning \\| Unknown artist \\| \\S+morning.mp3"));

		tap(music, 1);
		assertEquals("content://media/external/audio/media/2", started().getDataString());

		// Splitting on "| " makes element 2 the first row's path followed by the following rows.
		// Cutting that element at the first newline leaves only the path.
		File file = new File(Phone.rows(mMain).split("\\| ")[2].split("\n")[0]);
		assertTrue(file.exists());
		assertTrue(longPress(music, 0, DialogInterface.BUTTON_POSITIVE));
		Phone.settle(mMain);
		assertFalse(file.exists());
		assertEquals(1, count(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI));
		assertTrue(Phone.rows(mMain), Phone.rows(mMain).startsWith("  Morning"));
	}

	@Test
	public void allMergesTheEnabledSourcesByLabel() throws Exception {
		// With the Apps source off, All merges contacts, bookmarks and music sorted by label, with
		// the Hangul name last. The replaceAll drops the music path column.
		PreferenceManager.getDefaultSharedPreferences(Phone.context()).edit()
				.putBoolean("all_search", true).putBoolean("application_search", false).commit();
		open("tagAll");
		assertEquals("  Alice Kim | 01012345678(Mobile), 025550101(Home)\n"
				+ "  Bob Lee | 01022223333(Mobile)\n"
				+ "  Example News | http://news.example.com/\n"
				+ "  Island Song | The Isles\n"
				+ "  Island Travel | http://travel.example.com/\n"
				+ "  Morning | Unknown artist\n"
				+ "  가나다 | 01034567890(Mobile)", Phone.rows(mMain).replaceAll(" \\| /\\S+", ""));
	}

	@Test
	public void turningASourceOffLeavesTheTabsAndTheAllList() throws Exception {
		PreferenceManager.getDefaultSharedPreferences(Phone.context()).edit()
				.putBoolean("all_search", true).commit();
		Activity all = open("tagAll");
		PreferenceManager.getDefaultSharedPreferences(Phone.context()).edit()
				.putBoolean("bookmark_search", false).commit();
		// This broadcast makes the open lists reread the source preferences, so bookmark rows
		// leave the All list.
		Phone.context().sendBroadcast(new Intent("com.cylazo.smartsearch.global"));
		Phone.idle(10);
		assertFalse(Phone.rows(mMain).contains("Example News"));

		all.onOptionsItemSelected(new RoboMenuItem(R.id.setting));
		assertEquals(GestureSearchSetting.class.getName(), started().getComponent().getClassName());
		// Cancelling the settings screen keeps the changed tabs: Bookmarks is gone and All stays
		// selected, as the brackets in describe show.
		Phone.result(mMain, "tagAll", 7777, Activity.RESULT_CANCELED, null);
		Phone.settle(mMain);

		assertTrue(Phone.describe(mMain), Phone.describe(mMain).startsWith("Tabs: [All] Contacts Apps Music\n"));
		assertFalse(Phone.rows(mMain).contains("Example News"));
	}

	@Test
	public void backShowsTheExitToastThenCloses() throws Exception {
		Activity contacts = open("tagContact");
		// The first back press only shows the toast. A second press then finishes the tab.
		contacts.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Phone.idle(10);
		assertEquals("Press back again to exit.", ShadowToast.getTextOfLatestToast());
		assertFalse(contacts.isFinishing());

		contacts.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(contacts.isFinishing());
	}
}
