/*
 * Robolectric tests for searching inside a tab: handwriting strokes on the gesture overlay, Korean
 * initial-consonant search, sentence mode, voice results delivered as activity results, and the
 * private query helpers reached through reflection. stroke dispatches a touch sequence and waits
 * for recognition. The query is read from the private mUserSearchString list, and the shown query
 * from mSearchStringTextView. Rows are read from the list and its highlight span.
 */
package com.cylazo.smartsearch.global;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;
import android.gesture.GestureOverlayView;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.speech.RecognizerIntent;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.cylazo.dhwr.global.gesture.DHWR;

import host.Phone;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {
	/**
	 * Stroke points are overlay coordinates. VERTICAL is read as "l", or as "l" and "I" in
	 * sentence mode. LOOP gives a letter that matches nothing. RIGHT_TO_LEFT acts as backspace.
	 * GIYEOK and NIEUN are drawn for ㄱ and ㄴ.
	 */
	static final float[][] VERTICAL = { { 150, 80 }, { 150, 140 }, { 151, 200 }, { 150, 260 } };
	static final float[][] LOOP = { { 150, 100 }, { 100, 150 }, { 150, 200 }, { 200, 150 }, { 152, 102 } };
	static final float[][] RIGHT_TO_LEFT = { { 260, 150 }, { 200, 151 }, { 140, 150 }, { 80, 150 } };
	static final float[][] GIYEOK = { { 80, 100 }, { 140, 100 }, { 200, 100 }, { 200, 160 }, { 200, 220 } };
	static final float[][] NIEUN = { { 80, 100 }, { 80, 160 }, { 80, 220 }, { 140, 220 }, { 200, 220 } };

	private TabActivity mMain;

	private Activity open(String tag) throws Exception {
		Phone.fill();
		mMain = Phone.launch();
		return Phone.open(mMain, tag);
	}

	/** A finger drawing one stroke on the tab's writing overlay, then lifting for 600 ms. */
	static void stroke(Activity tab, float[][] points) {
		draw(tab, points);
		Phone.idle(600);
	}

	static void draw(Activity tab, float[][] points) {
		GestureOverlayView overlay = tab.findViewById(R.id.gestures);
		long down = SystemClock.uptimeMillis();
		// The first point is ACTION_DOWN, the last is ACTION_UP and the rest are ACTION_MOVE. Each
		// event is 20 ms after the previous one.
		for (int i = 0; i < points.length; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN
					: i == points.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			// Each obtained event is recycled after dispatch.
			MotionEvent event = MotionEvent.obtain(down, down + 20 * i, action, points[i][0], points[i][1], 0);
			overlay.dispatchTouchEvent(event);
			event.recycle();
		}
	}


	private String shownQuery(Activity tab) {
		TextView query = ReflectionHelpers.getField(tab, "mSearchStringTextView");
		// A hidden query view counts as an empty query.
		return query.getVisibility() == android.view.View.VISIBLE ? query.getText().toString() : "";
	}

	private static List<String> query(Activity tab) {
		return ReflectionHelpers.getField(tab, "mUserSearchString");
	}

	/** The highlighted part of a row's label. */
	private static String highlight(Activity tab, int position) {
		ListView list = tab.findViewById(android.R.id.list);
		Spanned text = (Spanned) ((TextView) list.getAdapter().getView(position, null, list)
				.findViewById(R.id.text)).getText();
		// The first foreground-colour span marks the part of the label that matched.
		ForegroundColorSpan span = text.getSpans(0, text.length(), ForegroundColorSpan.class)[0];
		return text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)).toString();
	}

	@Test
	public void writingNarrowsTheListAndBackspaceWidensIt() throws Exception {
		Activity apps = open("tagApp");

		stroke(apps, VERTICAL);
		// "l" keeps only the labels that contain an l, Calculator and Mail, and highlights that
		// letter.
		assertEquals("  Calculator | App\n  Mail | App", Phone.rows(mMain));
		assertEquals("l", highlight(apps, 0));
		assertEquals("l", shownQuery(apps));

		// A letter that matches nothing shows a toast and leaves both the list and the query
		// unchanged.
		stroke(apps, LOOP);
		assertEquals("No matching item.", ShadowToast.getTextOfLatestToast());
		assertEquals("  Calculator | App\n  Mail | App", Phone.rows(mMain));
		assertEquals(Arrays.asList("l"), query(apps));

		// Backspace removes the only letter, so all four apps come back and the query view is
		// hidden.
		stroke(apps, RIGHT_TO_LEFT);
		assertEquals(4, ((ListView) apps.findViewById(android.R.id.list)).getCount());
		assertTrue(query(apps).isEmpty());
		assertEquals("", shownQuery(apps));
	}

	@Test
	public void aStrokeEndedJustBeforeTheScreenClosesIsNotRecognized() throws Exception {
		Activity apps = open("tagApp");
		draw(apps, VERTICAL);
		// The screen is destroyed before the 600 ms wait ends. The detector must be gone by the
		// time the wait ends.
		ReflectionHelpers.callInstanceMethod(Activity.class, apps, "performDestroy");
		Phone.idle(600);
		assertNull(ReflectionHelpers.getField(apps, "mGestureDetector"));
	}

	@Test
	public void aTapWhileWritingOpensNothing() throws Exception {
		Activity apps = open("tagApp");
		GestureOverlayView overlay = apps.findViewById(R.id.gestures);
		long down = SystemClock.uptimeMillis();
		// There is a down event and several moves but no up, so the stroke is still in progress
		// and a tap on a row must start nothing.
		overlay.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 150, 80, 0));
		overlay.dispatchTouchEvent(MotionEvent.obtain(down, down + 20, MotionEvent.ACTION_MOVE, 150, 200, 0));
		overlay.dispatchTouchEvent(MotionEvent.obtain(down, down + 40, MotionEvent.ACTION_MOVE, 150, 260, 0));
		overlay.dispatchTouchEvent(MotionEvent.obtain(down, down + 60, MotionEvent.ACTION_MOVE, 150, 300, 0));
		ListsTest.tap(apps, 0);
		assertNull(Phone.shadow(mMain).getNextStartedActivityForResult());
	}

	@Test
	public void koreanInitialSoundsFindAndHighlightTheSyllables() throws Exception {
		// These language settings turn on initial-consonant writing, so a stroke is read as a
		// Hangul consonant.
		Phone.context().getSharedPreferences("language_setting", 0).edit()
				.putInt("mySharedPref_language_setting_mode", 101)
				.putInt("mySharedPref_language_setting_type", DHWR.DTYPE_JOHAP | DHWR.DTYPE_CONSONANT).commit();
		Activity contacts = open("tagContact");

		stroke(contacts, GIYEOK);
		stroke(contacts, NIEUN);

		// The initials ㄱㄴ match the first two syllables of 가나다, so 가나 is highlighted.
		assertEquals("  가나다 | 01034567890(Mobile)", Phone.rows(mMain));
		assertEquals("가나", highlight(contacts, 0));
		assertEquals("ㄱㄴ", shownQuery(contacts));
	}

	@Test
	public void sentenceModeBacksUpTheQueryWithoutItsLastLetter() throws Exception {
		PreferenceManager.getDefaultSharedPreferences(Phone.context()).edit()
				.putBoolean("hwr_sentence_recog", true).commit();
		Activity music = open("tagMusic");

		// In sentence mode one stroke keeps both candidates, "l" and "I".
		stroke(music, VERTICAL);
		assertEquals(Arrays.asList("l", "I"), query(music));

		say(music, "tagMusic", "island");
		// After the voice result "island", back removes its last letter instead of closing the
		// tab.
		music.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(Arrays.asList("islan"), query(music));
		assertFalse(music.isFinishing());
	}

	private void say(Activity tab, String tag, String words) {
		// The words are delivered as request 1234 with EXTRA_RESULTS, as a recognizer would return
		// them.
		ArrayList<String> results = new ArrayList<String>(Arrays.asList(words));
		Phone.result(mMain, tag, 1234, Activity.RESULT_OK,
				new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, results));
		Phone.idle(10);
	}

	@Test
	public void voiceFiltersShortensAndDeletes() throws Exception {
		Activity apps = open("tagApp");
		RoboMenu menu = new RoboMenu(apps);
		apps.onCreateOptionsMenu(menu);
		assertNotNull(menu.findItem(R.id.voice));
		apps.onOptionsItemSelected(menu.findItem(R.id.voice));
		assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, Phone.shadow(mMain).getNextStartedActivity().getAction());

		// "mailbox" is shortened to "mail", which still matches a row; the next word replaces the
		// query.
		say(apps, "tagApp", "mailbox");
		assertEquals("  Mail | App", Phone.rows(mMain));
		assertEquals("mail", shownQuery(apps));
		say(apps, "tagApp", "camera");
		assertEquals("  Camera | App", Phone.rows(mMain));
		assertEquals("camera", shownQuery(apps));

		// Saying "delete" clears the query, so all four apps return.
		say(apps, "tagApp", "delete");
		assertEquals(4, ((ListView) apps.findViewById(android.R.id.list)).getCount());

		say(apps, "tagApp", "zebra");
		assertEquals("No matching item.", ShadowToast.getTextOfLatestToast());

		// The clear menu item also restores the full list.
		apps.onOptionsItemSelected(new RoboMenuItem(R.id.clear));
		assertEquals(4, ((ListView) apps.findViewById(android.R.id.list)).getCount());
	}

	@Test
	public void voiceAutoActionOpensTheFirstMatch() throws Exception {
		// With voice_search_option on, the first match is started at once.
		PreferenceManager.getDefaultSharedPreferences(Phone.context()).edit()
				.putBoolean("voice_search_option", true).commit();
		Activity apps = open("tagApp");
		say(apps, "tagApp", "camera");
		assertEquals("com.example.camera/.Main",
				Phone.shadow(mMain).getNextStartedActivityForResult().intent.getComponent().flattenToShortString());
	}

	@Test
	public void voiceMenuNeedsARecognizer() throws Exception {
		// This launch skips Phone.fill. The test expects no recognizer then, so the voice item is
		// absent while clear_cache is still offered.
		mMain = Phone.launch();
		RoboMenu menu = new RoboMenu(mMain);
		mMain.getCurrentActivity().onCreateOptionsMenu(menu);
		assertNull(menu.findItem(R.id.voice));
		assertNotNull(menu.findItem(R.id.clear_cache));
	}

	@Test
	public void composingCombinesCandidatesUpToFifteenLetters() throws Exception {
		Activity apps = open("tagApp");
		String[] first = { "ca", "ma" };
		// Each new letter is appended to every existing candidate, one letter at a time: ca and ma
		// with l and m give cal, mal, cam, mam.
		ReflectionHelpers.callInstanceMethod(apps, "composeUserSearchStr", ClassParameter.from(String[].class, first));
		ReflectionHelpers.callInstanceMethod(apps, "composeUserSearchStr",
				ClassParameter.from(String[].class, new String[] { "l", "m" }));
		assertEquals(Arrays.asList("cal", "mal", "cam", "mam"), query(apps));

		// The 13-letter candidate added to the 3-letter "cal" would give 16 letters, over the
		// limit of 15. The call returns false, shows a toast and leaves the query as it was.
		boolean added = ReflectionHelpers.callInstanceMethod(apps, "composeUserSearchStr",
				ClassParameter.from(String[].class, new String[] { "0123456789abc", "x" }));
		assertFalse(added);
		assertEquals("The maximum is 15 characters.", ShadowToast.getTextOfLatestToast());
		assertEquals(Arrays.asList("cal", "mal", "cam", "mam"), query(apps));

		// Deleting drops the last letter of each candidate and merges duplicates: cal and cam
		// become ca, mal and mam become ma. All four apps contain "ca" or "ma".
		ReflectionHelpers.callInstanceMethod(apps, "handleDelete");
		assertEquals(Arrays.asList("ca", "ma"), query(apps));
		assertEquals("  Calculator | App\n  Camera | App\n  Mail | App\n  Smart Search | App", Phone.rows(mMain));
	}

	@Test
	public void initialSoundIndexSkipsSpacesAndIgnoresTextWithoutHangul() throws Exception {
		Activity contacts = open("tagContact");
		// The result is an index into the label itself, spaces included. ㄴㄷ starts at 나 in "가 나다",
		// index 2. In "가나 다" the space is skipped, so ㄱㄴㄷ matches from 0. Text with no Hangul, or
		// initials that match nothing, gives -1.
		assertEquals(2, index(contacts, "가 나다", "ㄴㄷ"));
		assertEquals(0, index(contacts, "가나 다", "ㄱㄴㄷ"));
		assertEquals(-1, index(contacts, "alice kim", "a"));
		assertEquals(-1, index(contacts, "가나다", "ㅎ"));
	}

	private static int index(Activity tab, String label, String search) {
		// The method is declared on ISearchCommonService, so the class is named when it is called
		// by reflection.
		return ReflectionHelpers.callInstanceMethod(ISearchCommonService.class, tab, "getHagulChosungFirstSameIndex",
				ClassParameter.from(String.class, label), ClassParameter.from(String.class, search));
	}
}
