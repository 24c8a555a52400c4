/*
 * Robolectric tests for the History tab and the history widget. The tests drive the app through
 * the host.Phone helper. start turns on the history_search preference and then launches the tabs.
 * Items reach the history either by being opened in other tabs or by a SearchHistory broadcast
 * that carries a SearchInfo. The tests check who may add items, newest-first order, the ten-item
 * cap, saving across restarts, removal and clearing, and the widget's alarm-driven rotation, which
 * stops while the screen is off.
 */
package com.cylazo.smartsearch.global;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.TabActivity;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import host.Phone;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAppWidgetManager;

@RunWith(RobolectricTestRunner.class)
public class HistoryTest {
	private TabActivity mMain;

	/**
	 * The preference is written before launch because the History tab only appears when
	 * history_search is true; MainScreenTest shows that it is hidden by default.
	 */
	private void start() throws Exception {
		PreferenceManager.getDefaultSharedPreferences(Phone.context()).edit()
				.putBoolean("history_search", true).commit();
		Phone.fill();
		mMain = Phone.launch();
	}


	/** Opens items on the Apps tab, as a user does, first to last. */
	private void openApps(int... positions) throws Exception {
		Activity apps = Phone.open(mMain, "tagApp");
		for (int position : positions) {
			ListsTest.tap(apps, position);
			Phone.idle(10);
		}
	}

	private static void announce(String label, int kinds) {
		announce(Phone.context(), label, kinds);
	}

	private static void announce(Context sender, String label, int kinds) {
		SearchInfo info = new SearchInfo();
		ObjectCommon obj = new ObjectCommon();
		obj.initialize(label, "http://" + label + "/", null, Uri.parse(""), 1);
		info.initialize(null, label, "http://" + label + "/", null, null, kinds, obj);
		sender.sendBroadcast(new Intent("com.cylazo.smartsearch.global.SearchHistory")
				.putExtra("com.cylazo.smartsearch.global.update_history", info));
		Phone.idle(10);
	}

	@Test
	public void historyTakesItemsOnlyFromTheAppItself() throws Exception {
		start();
		// The first broadcast comes from another package's context, and the second is a bare
		// SearchHistory intent with no item. Neither adds a row, so only site1 is listed.
		announce(Phone.context().createPackageContext("com.example.mail", 0), "intruder", 4);
		Phone.context().sendBroadcast(new Intent("com.cylazo.smartsearch.global.SearchHistory"));
		Phone.idle(10);
		announce("site1", 4);
		Phone.open(mMain, "tagHistory");
		assertEquals("  site1 | http://site1/", Phone.rows(mMain));
	}

	@Test
	public void openedItemsAreKeptNewestFirstAcrossRestarts() throws Exception {
		start();
		openApps(0, 2);
		Activity contacts = Phone.open(mMain, "tagContact");
		ListsTest.tap(contacts, 1);
		Phone.idle(10);

		Phone.open(mMain, "tagHistory");
		// Apps tab positions 0 and 2 are Calculator and Mail, and the contact tapped last is Bob
		// Lee. Newest first therefore gives Bob Lee, then Mail, then Calculator.
		String expected = "  Bob Lee | 01022223333(Mobile)\n  Mail | App\n  Calculator | App";
		assertEquals(expected, Phone.rows(mMain));
		assertTrue(new File(Phone.context().getFilesDir(), "history.dat").exists());

		// After a restart the same order must come back from history.dat.
		mMain.finish();
		mMain = Phone.launch();
		Phone.open(mMain, "tagHistory");
		assertEquals(expected, Phone.rows(mMain));
	}

	@Test
	public void historyKeepsTheTenNewestAndMovesARepeatToTheTop() throws Exception {
		start();
		// Eleven distinct sites go past the cap of ten, so site1 is dropped. Announcing site5
		// again moves it to the top. The list becomes site5, site11, site10 … site6, site4, site3,
		// site2, which is why row 9 is site2.
		for (int i = 1; i <= 11; i++) {
			announce("site" + i, 4);
		}
		announce("site5", 4);
		Activity history = Phone.open(mMain, "tagHistory");
		ListView list = history.findViewById(android.R.id.list);
		assertEquals(10, list.getCount());
		assertEquals("site5 | http://site5/", Phone.texts(list.getAdapter().getView(0, null, list)));
		assertEquals("site11 | http://site11/", Phone.texts(list.getAdapter().getView(1, null, list)));
		assertEquals("site2 | http://site2/", Phone.texts(list.getAdapter().getView(9, null, list)));
	}

	@Test
	public void historyItemsOpenAndCanBeRemovedAndCleared() throws Exception {
		start();
		// Opening Camera and then Mail leaves Mail at row 0 and Camera at row 1. The tap on row 1
		// therefore starts Camera, and removing row 0 leaves only Camera.
		openApps(1, 2);
		Activity history = Phone.open(mMain, "tagHistory");

		ListsTest.tap(history, 1);
		assertEquals("com.example.camera/.Main",
				Phone.shadow(mMain).getNextStartedActivityForResult().intent.getComponent().flattenToShortString());

		assertTrue(ListsTest.longPress(history, 0, DialogInterface.BUTTON_POSITIVE));
		assertEquals("  Camera | App", Phone.rows(mMain));
		mMain.finish();
		mMain = Phone.launch();
		history = Phone.open(mMain, "tagHistory");
		assertEquals("  Camera | App", Phone.rows(mMain));

		// The clear_history flag is set to 1 and then result code 7777 is delivered to the History
		// tab. This empties the list, and the flag is reset to 0 afterwards.
		Phone.context().getSharedPreferences("mySharedPref_clear_history", 0).edit().putInt("clear_history", 1).commit();
		Phone.result(mMain, "tagHistory", 7777, Activity.RESULT_OK, null);
		Phone.settle(mMain);
		assertEquals(0, ((ListView) mMain.getCurrentActivity().findViewById(android.R.id.list)).getCount());
		assertEquals(0, Phone.context().getSharedPreferences("mySharedPref_clear_history", 0).getInt("clear_history", -1));
	}

	/**
	 * A widget view with no title view is reported as "(empty)". Otherwise the text is the title
	 * and subtitle joined by " / ".
	 */
	private String widgetText(int widgetId) {
		View view = shadowOf(AppWidgetManager.getInstance(Phone.context())).getViewFor(widgetId);
		TextView title = view.findViewById(R.id.widget_title);
		return title == null ? "(empty)" : title.getText() + " / "
				+ ((TextView) view.findViewById(R.id.widget_sub_title)).getText();
	}

	/**
	 * Checks that the next alarm is due in more than 4 and at most 5 seconds, then fires it by
	 * hand so the widget moves to the next item.
	 */
	private void tick() throws Exception {
		ShadowAlarmManager alarms = shadowOf((AlarmManager) Phone.context().getSystemService(Context.ALARM_SERVICE));
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
		long wait = alarm.getTriggerAtMs() - System.currentTimeMillis();
		assertTrue(wait > 4000 && wait <= 5000);
		alarm.operation.send();
		Phone.idle(10);
	}

	@Test
	public void widgetRotatesTheHistoryAndStopsWhileTheScreenIsOff() throws Exception {
		ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(Phone.context()));
		// The widget is created before any history exists, so it first shows the empty layout.
		int id = widgets.createWidget(SearcherAppWidgetProvider.class, R.layout.empty_list_appwidget);
		Phone.runServices();
		assertEquals("(empty)", widgetText(id));

		start();
		// Calculator is opened before Camera, so Camera is newest and shown first. Each tick then
		// alternates between the two items.
		openApps(0, 1);
		assertEquals("Camera / App", widgetText(id));
		tick();
		assertEquals("Calculator / App", widgetText(id));
		tick();
		assertEquals("Camera / App", widgetText(id));

		// After screen off, the alarm that was already set still fires. The text stays the same
		// and no new alarm is scheduled.
		Phone.context().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		Phone.idle(10);
		tick();
		assertEquals("Camera / App", widgetText(id));
		assertTrue(shadowOf((AlarmManager) Phone.context().getSystemService(Context.ALARM_SERVICE))
				.getScheduledAlarms().isEmpty());

		// Screen on does not change the text by itself. The next tick moves the widget on again.
		Phone.context().sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
		Phone.idle(10);
		assertEquals("Camera / App", widgetText(id));
		tick();
		assertEquals("Calculator / App", widgetText(id));

		// Earlier starts are cleared so the next two checks see only the activities started by
		// these clicks.
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		widgets.getViewFor(id).findViewById(R.id.widget).performClick();
		assertEquals(GestureTapList.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
		widgets.getViewFor(id).findViewById(R.id.history_item).performClick();
		assertEquals(SearcherAppWidgetDialog.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void widgetDialogOpensAndRemovesHistoryItems() throws Exception {
		ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(Phone.context()));
		int id = widgets.createWidget(SearcherAppWidgetProvider.class, R.layout.empty_list_appwidget);
		Phone.runServices();
		start();
		openApps(0, 1);

		// The dialog lists the same two history items, Camera then Calculator. Row 1 therefore
		// starts Calculator.
		SearcherAppWidgetDialog dialog = Robolectric.buildActivity(SearcherAppWidgetDialog.class).setup().get();
		ListView list = dialog.findViewById(android.R.id.list);
		assertEquals(2, list.getCount());
		ListsTest.tap(dialog, 1);
		assertEquals("com.example.calculator/.Main",
				Phone.shadow(dialog).getNextStartedActivityForResult().intent.getComponent().flattenToShortString());

		// Removing Camera from the dialog updates the dialog list, the widget and the saved
		// history; the relaunch below checks the saved history.
		assertTrue(ListsTest.longPress(dialog, 0, DialogInterface.BUTTON_POSITIVE));
		assertEquals(1, list.getCount());
		assertEquals("Calculator / App", widgetText(id));
		mMain.finish();
		mMain = Phone.launch();
		Phone.open(mMain, "tagHistory");
		assertEquals("  Calculator | App", Phone.rows(mMain));
	}
}
