/*
 * Robolectric tests of the app's update check and APK download, in which HTTP requests are
 * answered by servers started on this machine. serve() starts an UpdateServer from the host
 * package that offers a given version with a fixed release note and the APK bytes. proxy() starts
 * a JDK HttpServer on loopback with any handler and points the http.proxyPort system property at
 * it. The tests cover the popup and dialog shown at launch, the manual check from Settings, the
 * parsing of server answers through the private setKeyElements, and the period rule
 * isPassPeriodicDays. They also cover the download activity and DownloadFile, including network,
 * storage and truncated-answer failures. mGate is shared between proxy's handler and manualCheck
 * so a test can hold the server's answer and check the screen while it waits.
 */
package com.cylazo.smartsearch.global;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TabActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Handler;
import android.os.SystemClock;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.view.MotionEvent;
import android.widget.CheckBox;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cylazo.update.CheckUpdate;
import com.cylazo.update.DownloadFile;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import host.Phone;
import host.UpdateServer;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
	/**
	 * The download payload: 20000 bytes, all 7, compared byte for byte with the file saved on
	 * external storage.
	 */
	private static final byte[] APK = new byte[20000];
	private UpdateServer mServer;
	private TabActivity mMain;
	/** Holds a test server's answers until it opens (5 s at most). */
	private CountDownLatch mGate;

	static {
		Arrays.fill(APK, (byte) 7);
	}

	@After
	public void stopServer() {
		// Only servers started through serve() are kept here; servers from proxy() are stopped by
		// the test that made them.
		if (mServer != null) {
			mServer.stop();
		}
	}

	private void serve(int versionCode) throws Exception {
		// The version name is "1." followed by one less than the code, so serve(2) offers "1.1";
		// the <br> in the note comes out as a newline in the dialog.
		mServer = new UpdateServer(versionCode, "1." + (versionCode - 1), "Faster search.<br>New pens.", APK).useAsProxy();
	}

	private static String message(Dialog dialog) {
		// Gives null when the dialog has no android.R.id.message view, as with the custom update
		// dialog.
		TextView text = dialog.findViewById(android.R.id.message);
		return text == null ? null : text.getText().toString();
	}

	private static long checkDate() {
		// -1 means no check date has been recorded yet.
		return Phone.context().getSharedPreferences("settings_periodic_checking_date", 0)
				.getLong("settings_periodic_checking_date", -1);
	}

	@Test
	public void aNewerVersionShowsThePopupThenTheDialogThenTheMarket() throws Exception {
		serve(2);
		Phone.fill();
		mMain = Phone.launch();
		Phone.settle(mMain);
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());

		long now = SystemClock.uptimeMillis();
		// An ACTION_UP at (5, 5) on the popup's content dismisses it and opens the update dialog.
		popup.getContentView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, 5, 0));
		Phone.idle(100);
		assertFalse(popup.isShowing());
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("Faster search.\nNew pens.", ((TextView) dialog.findViewById(R.id.diopopuptext)).getText().toString());
		CheckBox periodic = dialog.findViewById(R.id.diocheckbox);
		// The periodic-check box starts checked; unchecking it before the positive button stores 0
		// for periodic checks, along with opening the download address.
		assertTrue(periodic.isChecked());
		periodic.setChecked(false);

		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Phone.idle(10);
		Intent market = Phone.shadow(mMain).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals("http://version.vendor.example/download/SmartSearch.apk", market.getDataString());
		assertEquals(0, Phone.context().getSharedPreferences("settings_enable_update_periodic", 0)
				.getInt("mySharedPref_enable_update_periodic_boolean", -1));
	}

	@Test
	public void theLatestVersionShowsNothingAndRecordsTheCheck() throws Exception {
		serve(1);
		Phone.fill();
		mMain = Phone.launch();
		Phone.settle(mMain);
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
		// Offered version 1, there is no popup, but the check date is still recorded.
		assertTrue(checkDate() > 0);
	}

	@Test
	public void periodicChecksOffShowNothing() throws Exception {
		serve(2);
		Phone.context().getSharedPreferences("settings_enable_update_periodic", 0).edit()
				.putInt("mySharedPref_enable_update_periodic_boolean", 0).commit();
		Phone.fill();
		mMain = Phone.launch();
		Phone.settle(mMain);
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
		// With periodic checks off before launch, there is no popup and no check date.
		assertEquals(-1, checkDate());
	}

	/** Settings > the manual update preference, as a user taps it; returns the dialog it ends with. */
	private Dialog manualCheck() throws Exception {
		Phone.fill();
		mMain = Phone.launch();
		mMain.getCurrentActivity().onOptionsItemSelected(new RoboMenuItem(R.id.setting));
		GestureSearchSetting settings = (GestureSearchSetting) Phone.follow(
				Phone.shadow(mMain).getNextStartedActivityForResult().intent);
		Preference manual = settings.findPreference("settings_update_manual");
		ReflectionHelpers.callInstanceMethod(Preference.class, manual, "performClick",
				ClassParameter.from(PreferenceScreen.class, settings.getPreferenceScreen()));
		// The progress dialog is the latest dialog straight after the tap and shows while the
		// check runs.
		ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertTrue(progress.isShowing());
		Phone.idle(200);
		// When a test has set mGate, the server holds its answer, so the progress dialog must
		// still show until the gate opens.
		if (mGate != null) {
			// The server has not answered yet, and the screen still runs.
			assertTrue(progress.isShowing());
			mGate.countDown();
		}
		Phone.settle(settings);
		assertFalse(progress.isShowing());
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void manualCheckShowsTheLatestVersionOrTheUpdate() throws Exception {
		serve(1);
		ConnectivityManager connectivity = (ConnectivityManager) Phone.context().getSystemService(Context.CONNECTIVITY_SERVICE);
		// Removing the mobile network info does not stop the check, which still reports the latest
		// version.
		shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		assertEquals("You have the latest version.", message(manualCheck()));
		// The first server is stopped before the second serve() starts, which offers version 3 and
		// so leads to the update dialog.
		mServer.stop();

		serve(3);
		Dialog update = manualCheck();
		assertEquals("Faster search.\nNew pens.", ((TextView) update.findViewById(R.id.diopopuptext)).getText().toString());
	}

	@Test
	public void manualCheckShowsNetworkAndContentErrors() throws Exception {
		// Only the manual check asks the server, not the one at start.
		Phone.context().getSharedPreferences("settings_enable_update_periodic", 0).edit()
				.putInt("mySharedPref_enable_update_periodic_boolean", 0).commit();
		mGate = new CountDownLatch(1);
		HttpServer garbage = proxy(exchange -> {
			// Result code 1 with no RELEASE_INFO cannot be read as an update, so the check reports
			// that the information could not be read.
			byte[] body = "{\"RESULT\":{\"CODE\":\"1\",\"MESSAGE\":\"new\"}}".getBytes();
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
		});
		try {
			assertEquals("The update information could not be read.", message(manualCheck()));
		} finally {
			garbage.stop(0);
			mGate = null;
		}

		ConnectivityManager connectivity = (ConnectivityManager) Phone.context().getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, the check fails before any request is made and shows the network
		// error.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		assertEquals("Network is not available.", message(manualCheck()));
	}

	private CheckUpdate checker() {
		// setup() runs the plain activity through create, start and resume, so the checker gets a
		// live context.
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		return new CheckUpdate(activity, new Handler(), true);
	}

	private static boolean setKeys(CheckUpdate checker, String answer) {
		// setKeyElements is private; it parses one answer string and returns whether the answer
		// was complete.
		return ReflectionHelpers.callInstanceMethod(checker, "setKeyElements", ClassParameter.from(String.class, answer));
	}

	@Test
	public void serverAnswersAreReadOnlyWhenComplete() {
		CheckUpdate checker = checker();
		// Result code 0 returns false and leaves no update pending, and getUpdateVersion(-1) then
		// gives 1.
		assertFalse(setKeys(checker, "{\"RESULT\":{\"CODE\":\"0\",\"MESSAGE\":\"latest\"}}"));
		assertFalse(checker.getUpdateValue());
		assertEquals(1, checker.getUpdateVersion(-1));

		assertTrue(setKeys(checker, "{\"RESULT\":{\"CODE\":\"1\",\"MESSAGE\":\"new\"},\"RELEASE_INFO\":"
				+ "{\"VERSION_CODE\":\"5\",\"VERSION_NAME\":\"1.4\",\"RELEASE_NOTE\":\"a&nbsp;b\",\"DOWNLOAD_URL\":\"http://x/\"}}"));
		assertTrue(checker.getUpdateValue());

		// An answer lacking DOWNLOAD_URL returns false and clears the update flag set by the
		// complete answer before it; text that is not JSON also returns false without throwing.
		assertFalse(setKeys(checker, "{\"RESULT\":{\"CODE\":\"1\",\"MESSAGE\":\"new\"},\"RELEASE_INFO\":"
				+ "{\"VERSION_CODE\":\"5\",\"VERSION_NAME\":\"1.4\",\"RELEASE_NOTE\":\"note\"}}"));
		assertFalse(checker.getUpdateValue());
		assertFalse(setKeys(checker, "not json"));
	}

	private static boolean passed(CheckUpdate checker, String period, long daysAgo) {
		android.preference.PreferenceManager.getDefaultSharedPreferences(Phone.context()).edit()
				.putString("settings_update_periodic", period).commit();
		Phone.context().getSharedPreferences("settings_periodic_checking_date", 0).edit()
				.putLong("settings_periodic_checking_date", System.currentTimeMillis() - daysAgo * 86400000L - 60000).commit();
		return ReflectionHelpers.callInstanceMethod(checker, "isPassPeriodicDays");
	}

	@Test
	public void thePeriodDecidesWhenTheNextCheckIsDue() {
		CheckUpdate checker = checker();
		// The check is due once the days pass: 1 for "0", 3 for "1" (2 is too few) and 14 for "3"
		// (13 is too few); for "4" the test shows only that 40 days is enough.
		assertFalse(passed(checker, "0", 0));
		assertTrue(passed(checker, "0", 1));
		assertFalse(passed(checker, "1", 2));
		assertTrue(passed(checker, "1", 3));
		assertFalse(passed(checker, "3", 13));
		assertTrue(passed(checker, "3", 14));
		assertTrue(passed(checker, "4", 40));
	}

	/** A server on loopback that all of the app's HTTP requests go to; each answer waits for mGate, if set. */
	private HttpServer proxy(HttpHandler handler) throws Exception {
		// Port 0 lets the system pick a free port, read back from getAddress() below.
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", exchange -> {
			try {
				if (mGate != null) {
					// The return value of await is ignored, so after 5 s the handler answers even
					// if the gate was never opened.
					mGate.await(5, TimeUnit.SECONDS);
				}
				handler.handle(exchange);
			} catch (InterruptedException e) {
				throw new IOException(e);
			} finally {
				// The exchange is closed even when the handler throws, so the client never waits
				// on an open response.
				exchange.close();
			}
		});
		server.start();
		// The property stays set after the server stops; the next proxy() call overwrites it.
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
		return server;
	}

	/** Starts the APK download for a URL and lets it run to its end. */
	private Activity download(String url) throws Exception {
		return finish(start(url));
	}

	private static Activity start(String url) {
		return Robolectric.buildActivity(DioUpdateActivity.class, new Intent().putExtra("updateURL", url)).setup().get();
	}

	private static Activity finish(Activity download) throws Exception {
		// Polls for up to 100 rounds of 100 ms idling plus a 20 ms sleep, until the activity
		// finishes or the latest dialog is an AlertDialog that is not a ProgressDialog. The second
		// check is needed because ProgressDialog extends AlertDialog.
		for (int i = 0; i < 100 && !download.isFinishing() && !(ShadowDialog.getLatestDialog() instanceof AlertDialog
				&& !(ShadowDialog.getLatestDialog() instanceof ProgressDialog)); i++) {
			Phone.idle(100);
			Thread.sleep(20);
		}
		return download;
	}

	@Test
	public void theApkDownloadsToExternalStorageAndOpensTheInstaller() throws Exception {
		mGate = new CountDownLatch(1);
		AtomicInteger answers = new AtomicInteger();
		HttpServer server = proxy(exchange -> {
			exchange.sendResponseHeaders(200, APK.length);
			exchange.getResponseBody().write(APK);
			answers.incrementAndGet();
		});
		Phone.fill();
		Activity download = start("http://version.vendor.example/download/SmartSearch.apk");
		// The gate is still closed, so the server has sent no answer yet even though the download
		// has started.
		assertEquals(0, answers.get());
		mGate.countDown();
		finish(download);
		server.stop(0);
		assertTrue(download.isFinishing());
		Phone.idle(300);
		// After the end, the progress handler has no message 0 left queued.
		assertFalse(((Handler) ReflectionHelpers.getField(download, "mProgressHandler")).hasMessages(0));
		File apk = new File(Environment.getExternalStorageDirectory(), "SmartSearch.apk");
		assertTrue(Arrays.equals(APK, Files.readAllBytes(apk.toPath())));
		// The saved file's path is stored, and the installer is started with the package-archive
		// type.
		assertEquals(apk.getPath(), download.getSharedPreferences("download_file_path", 0).getString("download_file_path", ""));
		Intent installer = Phone.shadow(download).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", installer.getType());
		assertEquals(Intent.ACTION_VIEW, installer.getAction());
	}

	@Test
	public void downloadErrorsShowTheirDialogs() throws Exception {
		serve(2);
		Phone.fill();
		assertEquals("The file could not be found.", message(dialogOf(download("http://version.vendor.example/download/Missing.apk"))));

		// 100 blocks with a single free and available block is too little room for the file, so
		// the storage error is shown.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100, 1, 1);
		assertEquals("Not enough memory.", message(dialogOf(download("http://version.vendor.example/download/SmartSearch.apk"))));

		// Half of 2^20 blocks free is room enough, but unmounted storage gives the path error
		// instead.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 19, 1 << 19);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		assertEquals("device path error", message(dialogOf(download("http://version.vendor.example/download/SmartSearch.apk"))));
	}

	/** Runs a step of the download on a thread of its own, as the app does; -99 if it has not ended in 5 s. */
	private static int ended(Callable<Integer> step) throws Exception {
		// The one-element array lets the lambda pass its result out. If the step throws, the
		// exception ends only that thread, and the result stays -99.
		int[] result = { -99 };
		Thread thread = new Thread(() -> {
			try {
				result[0] = step.call();
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		// Daemon, so a step still running after the 5 s join does not keep the JVM alive.
		thread.setDaemon(true);
		thread.start();
		thread.join(5000);
		return result[0];
	}

	@Test
	public void downloadsReadTheWholeAnswerAndFailOnACutOrRefusedOne() throws Exception {
		HttpServer server = proxy(exchange -> {
			String name = exchange.getRequestURI().getPath();
			if (name.endsWith("/chunked.apk")) {
				// A length of 0 makes HttpServer send a chunked body, written here in four pieces:
				// 6000, 6000, 6000 and 2000 bytes.
				exchange.sendResponseHeaders(200, 0);
				for (int i = 0; i < APK.length; i += 6000) {
					exchange.getResponseBody().write(APK, i, Math.min(6000, APK.length - i));
					exchange.getResponseBody().flush();
				}
			} else if (name.endsWith("/cut.apk")) {
				// Announces all 20000 bytes but sends only 5000 before the exchange is closed.
				exchange.sendResponseHeaders(200, APK.length);
				exchange.getResponseBody().write(APK, 0, 5000);
				exchange.getResponseBody().flush();
			} else {
				// A length of -1 means no body: 200 for empty.apk and 404 for any other path.
				exchange.sendResponseHeaders(name.endsWith("/empty.apk") ? 200 : 404, -1);
			}
		});
		Phone.fill();
		DownloadFile chunked = file("chunked"), empty = file("empty"), missing = file("missing"), cut = file("cut");
		// A complete chunked answer and an empty 200 answer both end with 5; a 404 and a cut
		// answer both end with 2.
		assertEquals(5, ended(() -> chunked.startDownload("chunked.apk")));
		assertTrue(Arrays.equals(APK, Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), "chunked.apk").toPath())));
		assertEquals(0, ended(() -> empty.getServerFileSize("")));
		assertEquals(5, ended(() -> empty.startDownload("empty.apk")));
		assertEquals(2, ended(() -> missing.startDownload("missing.apk")));
		assertEquals(2, ended(() -> cut.startDownload("cut.apk")));
		server.stop(0);
	}

	private static DownloadFile file(String name) {
		return new DownloadFile(DioUpdateActivity.DBURL, "SmartSearch_Android/", "/sdcard/", "NoSerial",
				"http://version.vendor.example/download/" + name + ".apk");
	}

	private static Dialog dialogOf(Activity download) {
		// The latest dialog shown anywhere in the app is taken as the download's.
		return ShadowDialog.getLatestDialog();
	}
}
