/*
 * Robolectric tests that drive the app's settings screens as a user would and then check the
 * stored shared preferences, the intents started, the state of views or the pixels drawn. Most
 * tests launch the main tab activity through the Phone helper and choose the settings menu item.
 * They then follow the activity that was started for a result, tap preferences or views, and read
 * back the outcome. The settings() helper keeps the launched main activity in mMain, and some
 * tests finish and relaunch it so the saved values show up in a fresh main screen. Native graphics
 * mode makes pixel() read real colours from a drawn bitmap.
 */
package com.cylazo.smartsearch.global;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.TabActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.gesture.GestureOverlayView;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.SystemClock;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import host.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsTest {
	/**
	 * The main tab activity from the last launch; tests that relaunch finish this one first, so
	 * later checks and Phone.result calls reach the new one.
	 */
	private TabActivity mMain;

	/** The list menu's Settings, as a user opens it. */
	private GestureSearchSetting settings() throws Exception {
		Phone.fill();
		mMain = Phone.launch();
		// Choosing the settings item on the current tab's activity is the user's route to
		// Settings; the activity it starts for a result is then followed and cast, so the cast
		// fails if that item ever opens another screen.
		mMain.getCurrentActivity().onOptionsItemSelected(new RoboMenuItem(R.id.setting));
		return (GestureSearchSetting) Phone.follow(Phone.shadow(mMain).getNextStartedActivityForResult().intent);
	}

	/** A tap on a preference: a check box toggles, then its listener runs. */
	private static void tap(PreferenceActivity screen, String key) {
		Preference preference = screen.findPreference(key);
		// performClick(PreferenceScreen) is called through reflection, as the preference screen
		// does on a tap, so a check box flips its state before its change listener sees it; a key
		// with no preference gives null and the call fails.
		ReflectionHelpers.callInstanceMethod(Preference.class, preference, "performClick",
				ClassParameter.from(PreferenceScreen.class, screen.getPreferenceScreen()));
		// Idles after each tap so that work the listener posts is done before the next tap or
		// assertion.
		Phone.idle(10);
	}

	private static boolean checked(PreferenceActivity screen, String key) {
		// Throws ClassCastException if the key names a preference that is not a check box.
		return ((CheckBoxPreference) screen.findPreference(key)).isChecked();
	}

	private Intent started(Activity activity) {
		// Each call takes the next recorded started intent off the shadow's queue, so two calls
		// return two different intents in start order.
		return Phone.shadow(activity).getNextStartedActivity();
	}

	@Test
	public void sourcesTurnedOffLeaveTheTabsAndDisableAll() throws Exception {
		GestureSearchSetting settings = settings();
		// Default sources: applications, contact phone numbers and initial-sound search start
		// checked, while history and contact mail start unchecked.
		assertTrue(checked(settings, "application_search"));
		assertFalse(checked(settings, "history_search"));
		assertTrue(checked(settings, "tel_of_contact"));
		assertFalse(checked(settings, "mail_of_contact"));
		assertTrue(checked(settings, "jaso_search"));
		assertTrue(settings.findPreference("all_search").isEnabled());

		tap(settings, "all_search");
		tap(settings, "application_search");
		tap(settings, "bookmark_search");
		// With all_search, applications and bookmarks off, the all option is still enabled;
		// turning music off as well disables it and leaves it unchecked.
		assertTrue(settings.findPreference("all_search").isEnabled());
		tap(settings, "music_search");
		assertFalse(settings.findPreference("all_search").isEnabled());
		assertFalse(checked(settings, "all_search"));

		settings.finish();
		// Delivers a cancelled result with request code 7777 to the tagContact tab, so the main
		// screen rebuilds its tabs from the changed sources before it is described.
		Phone.result(mMain, "tagContact", 7777, Activity.RESULT_CANCELED, null);
		Phone.settle(mMain);
		// With those sources off, Contacts is the only tab left, so the description starts with
		// it; the whole description is the failure message.
		assertTrue(Phone.describe(mMain), Phone.describe(mMain).startsWith("Tabs: [Contacts]\n"));
	}

	@Test
	public void updatePeriodHistoryShareAndOtherProducts() throws Exception {
		GestureSearchSetting settings = settings();
		ListPreference period = (ListPreference) settings.findPreference("settings_update_periodic");
		assertEquals("Every day", period.getSummary());
		// Setting the value to "2" changes the summary from "Every day" to "Every week", so the
		// summary follows the chosen entry.
		period.setValue("2");
		assertEquals("Every week", period.getSummary());

		tap(settings, "settings_enable_update_periodic");
		// Turning periodic updates off disables the period list and writes 0 into its own
		// preference file; the default of -1 tells "never written" apart from 0.
		assertFalse(period.isEnabled());
		assertEquals(0, settings.getSharedPreferences("settings_enable_update_periodic", 0)
				.getInt("mySharedPref_enable_update_periodic_boolean", -1));

		tap(settings, "clear_history");
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Phone.idle(10);
		assertEquals(1, settings.getSharedPreferences("mySharedPref_clear_history", 0).getInt("clear_history", 0));

		tap(settings, "settings_share_friend");
		Intent share = Phone.shadow(settings).getNextStartedActivityForResult().intent;
		// Sharing starts an SMS compose intent whose body starts with the invitation text.
		assertEquals("vnd.android-dir/mms-sms", share.getType());
		assertTrue(share.getStringExtra("sms_body").startsWith("Try Smart Search"));

		tap(settings, "settings_other_product");
		assertEquals("http://market.android.com/search?q=ExampleSoft",
				Phone.shadow(settings).getNextStartedActivityForResult().intent.getDataString());
	}

	@Test
	public void voiceOptionNeedsARecognizer() throws Exception {
		mMain = Phone.launch();
		GestureSearchSetting settings = (GestureSearchSetting) Phone.follow(
				new Intent(mMain, GestureSearchSetting.class));
		// Opened straight after launch, without the Phone.fill() that settings() does first, the
		// voice option is disabled; opened through settings() it is enabled.
		assertFalse(settings.findPreference("voice_search_option").isEnabled());
		assertTrue(settings().findPreference("voice_search_option").isEnabled());
	}

	private static int pixel(View view, int x, int y) {
		// Draws the view into an ARGB_8888 bitmap of the view's own size and returns the packed
		// ARGB colour at (x, y); a view with zero width or height makes createBitmap throw.
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap.getPixel(x, y);
	}

	@Test
	public void penPicksColourAndThicknessAndTheOverlayDrawsWithThem() throws Exception {
		GestureSearchSetting settings = settings();
		tap(settings, "hwr_pen_color_and_thickness");
		GestureSearchSettingPen pen = (GestureSearchSettingPen) Phone.follow(
				Phone.shadow(settings).getNextStartedActivityForResult().intent);
		SeekBar thickness = pen.findViewById(R.id.penWidthBar);
		// The thickness bar starts at 5 with a maximum of 16.
		assertEquals(5, thickness.getProgress());
		assertEquals(16, thickness.getMax());

		pen.findViewById(R.id.ImageView12_red).performClick();
		thickness.setProgress(16);
		View preview = pen.findViewById(R.id.penDrawingArea);
		// After picking red and the maximum thickness, the preview is red at a tenth of its width
		// plus 2 pixels, at half its height.
		assertEquals(Color.RED, pixel(preview, preview.getWidth() / 10 + 2, preview.getHeight() / 2));
		pen.findViewById(R.id.mHwrSettingOkButton).performClick();
		assertTrue(pen.isFinishing());

		// Relaunching makes the new main activity read the saved pen, so its gesture overlay shows
		// red with a stroke width of 19 for bar progress 16.
		mMain.finish();
		mMain = Phone.launch();
		GestureOverlayView overlay = mMain.getCurrentActivity().findViewById(R.id.gestures);
		assertEquals(Color.RED, overlay.getGestureColor());
		assertEquals(19f, overlay.getGestureStrokeWidth(), 0);
	}

	@Test
	public void penGradientPicksTheTouchedColourAndCancelSavesNothing() throws Exception {
		GestureSearchSettingPen pen = (GestureSearchSettingPen) Phone.follow(
				new Intent(RuntimeEnvironment.getApplication(), GestureSearchSettingPen.class));
		View bar = pen.findViewById(R.id.GradientColorBar);
		long now = SystemClock.uptimeMillis();
		// A touch 10 pixels from the bar's left edge, a tenth of the way down, picks a reddish
		// colour (red above 200, blue below 80); mCurColor is private, so it is read by
		// reflection.
		bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, bar.getHeight() / 10f, 0));
		int picked = ReflectionHelpers.getField(pen, "mCurColor");
		assertTrue(Integer.toHexString(picked), Color.red(picked) > 200 && Color.blue(picked) < 80);

		// Moving to two thirds of the width, at the same height, picks a bluish colour instead.
		bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, bar.getWidth() * 2 / 3f, bar.getHeight() / 10f, 0));
		picked = ReflectionHelpers.getField(pen, "mCurColor");
		assertTrue(Integer.toHexString(picked), Color.blue(picked) > 200 && Color.red(picked) < 80);

		pen.findViewById(R.id.mHwrSettingCancelButton).performClick();
		assertTrue(pen.isFinishing());
		// Cancel finishes the screen without writing the colour, so the key still reads its
		// default of -1.
		assertEquals(-1, pen.getSharedPreferences("hwr_pen_color_and_thickness", 0).getInt("mySharedPref_hwr_pen_color", -1));
	}

	@Test
	public void languageListSavesTheTappedLanguageAndEnablesInitialSounds() throws Exception {
		GestureSearchSetting settings = settings();
		assertEquals("English", settings.findPreference("language_setting").getSummary());
		assertFalse(settings.findPreference("jaso_search").isEnabled());

		tap(settings, "language_setting");
		GestureSearchSettingLanguage language = (GestureSearchSettingLanguage) Phone.follow(
				Phone.shadow(settings).getNextStartedActivityForResult().intent);
		PreferenceScreen list = (PreferenceScreen) language.findPreference("select_language_list");
		// The language list has 30 entries; entry 7, the current language, is the checked one, and
		// entry 17 has the title used below.
		assertEquals(30, list.getPreferenceCount());
		assertTrue(((CheckBoxPreference) list.getPreference(7)).isChecked());
		assertEquals("한국어", list.getPreference(17).getTitle());

		tap(language, "한국어");
		assertTrue(language.isFinishing());
		// Tapping an entry finishes the list and stores its index (17) and a mode value (101) in
		// the language_setting preference file.
		assertEquals(17, language.getSharedPreferences("language_setting", 0).getInt("mySharedPref_language_setting_index", -1));
		assertEquals(101, language.getSharedPreferences("language_setting", 0).getInt("mySharedPref_language_setting_mode", -1));

		// The finishing flag is reset, then onPause and the protected onResume (reached by
		// reflection) are run, as when Settings returns to the front after the list closes.
		Phone.shadow(settings).resetIsFinishing();
		settings.onPause();
		ReflectionHelpers.callInstanceMethod(settings, "onResume");
		assertEquals("한국어", settings.findPreference("language_setting").getSummary());
		// The new language turns the initial-sound option on; tapping hwr_sentence_recog turns it
		// off again.
		assertTrue(settings.findPreference("jaso_search").isEnabled());
		tap(settings, "hwr_sentence_recog");
		assertFalse(settings.findPreference("jaso_search").isEnabled());
	}

	@Test
	public void aboutOpensSupportMailAndHomePage() throws Exception {
		GestureSearchSetting settings = settings();
		tap(settings, "settings_about");
		// The support button starts a chooser that wraps an ACTION_SEND mail with one recipient,
		// and the home button starts a view of the web page.
		Activity about = Phone.follow(Phone.shadow(settings).getNextStartedActivityForResult().intent);

		about.findViewById(R.id.img_btn_support).performClick();
		Intent chooser = started(about);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("support@examplesoft.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

		about.findViewById(R.id.img_btn_home).performClick();
		assertEquals("http://www.examplesoft.example", started(about).getDataString());
	}

	@Test
	public void tutorialTurnsElevenPagesWithDemoStrokes() throws Exception {
		mMain = Phone.launch();
		// mHelpPopup is a private field of the main activity, so it is read by reflection and
		// clicked to open the tutorial.
		ReflectionHelpers.<View>getField(mMain, "mHelpPopup").performClick();
		Activity tutorial = Phone.follow(Phone.shadow(mMain).getNextStartedActivityForResult().intent);
		Button back = tutorial.findViewById(R.id.tuto_btn_back);
		Button next = tutorial.findViewById(R.id.tuto_btn_continue);
		TextView text = tutorial.findViewById(R.id.tuto_text_view);
		View demo = tutorial.findViewById(R.id.tuto_view);
		assertEquals(View.INVISIBLE, back.getVisibility());

		next.performClick();
		assertEquals(View.VISIBLE, back.getVisibility());
		assertEquals(tutorial.getString(R.string.tutorial_page_02), text.getText().toString());
		// Page 2 draws a yellow demo stroke through the centre of the demo view; on page 3 that
		// pixel is fully transparent (0).
		assertEquals(Color.YELLOW, pixel(demo, demo.getWidth() / 2, demo.getHeight() / 2));
		next.performClick();
		assertEquals(0, pixel(demo, demo.getWidth() / 2, demo.getHeight() / 2));
		// From page 3, two back taps reach page 1 and the third tap leaves it there, with back
		// hidden.
		back.performClick();
		back.performClick();
		back.performClick();
		assertEquals(View.INVISIBLE, back.getVisibility());
		assertEquals(tutorial.getString(R.string.tutorial_page_01), text.getText().toString());

		// Ten taps on next take page 1 to page 11, where next reads "Done" and does not yet
		// finish; one more tap finishes.
		for (int page = 1; page <= 10; page++) {
			next.performClick();
		}
		assertEquals(tutorial.getString(R.string.tutorial_page_11), text.getText().toString());
		assertEquals("Done", next.getText().toString());
		assertFalse(tutorial.isFinishing());
		next.performClick();
		assertTrue(tutorial.isFinishing());
	}

	@Test
	public void tutorialClosesFromAnyPage() throws Exception {
		Activity tutorial = Phone.follow(new Intent(RuntimeEnvironment.getApplication(), TutorialActivity.class));
		// Close is tapped on page 2, not page 1, so it is shown to finish from a later page.
		tutorial.findViewById(R.id.tuto_btn_continue).performClick();
		tutorial.findViewById(R.id.tuto_btn_close).performClick();
		assertTrue(tutorial.isFinishing());
	}

	@Test
	public void notificationServiceFollowsTheSetting() throws Exception {
		GestureSearchSetting settings = settings();
		NotificationManager notifications = (NotificationManager) settings.getSystemService(Context.NOTIFICATION_SERVICE);
		// Turning the service option on starts a service; once pending services run, it posts an
		// ongoing notification whose id is the service_start string id.
		tap(settings, "gesture_service_start");
		Phone.runServices();
		Notification notification = shadowOf(notifications).getNotification(R.string.service_start);
		assertNotNull(notification);
		assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);

		// A relaunched main screen leaves the notification posted.
		mMain.finish();
		mMain = Phone.launch();
		Phone.runServices();
		assertNotNull(shadowOf(notifications).getNotification(R.string.service_start));

		// Tapping the option again stops the service, which removes the notification and shows a
		// toast.
		tap(settings, "gesture_service_start");
		Phone.runServices();
		assertNull(shadowOf(notifications).getNotification(R.string.service_start));
		assertEquals("Smart Search service stopped", ShadowToast.getTextOfLatestToast());
	}
}
