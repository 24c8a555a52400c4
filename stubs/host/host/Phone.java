/*
 * Stands in for the phone's system around the app, but nothing here runs on its own: the main
 * thread's clock moves only when idle, settle, runServices or follow advance it, and services the
 * app starts or stops are handled only when a test calls runServices, unlike a device, where time
 * passes and the system acts without being asked.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ComponentCaller;
import android.app.Service;
import android.app.TabActivity;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.Browser;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds;
import android.provider.MediaStore;
import android.speech.RecognizerIntent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TabWidget;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * The phone's part: starts the app as a phone's launcher does, inside Robolectric, prints what
 * the main screen shows and writes a screenshot to target/screen.png. The tests use its helpers.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Phone {

	@Test
	public void start() throws Exception {
		fill();
		UpdateServer server = new UpdateServer(2, "1.1", "Faster search.<br>New pens.", new byte[64 * 1024]).useAsProxy();
		TabActivity main = launch();
		System.out.println(describe(main));
		PopupWindow update = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		System.out.println("Update popup: " + (update != null && update.isShowing() ? texts(update.getContentView()) : "none"));
		server.stop();
		screenshot(main, new File("target/screen.png"));
		System.out.println("screenshot: target/screen.png");
	}

	public static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	/** Registers the phone's providers and fills them, and installs a few apps. */
	public static void fill() throws Exception {
		ContentResolver resolver = context().getContentResolver();
		for (String authority : new String[] { "com.android.contacts", "media", "browser" }) {
			Robolectric.setupContentProvider(PhoneProvider.class, authority);
		}
		contact(resolver, 1, "Alice Kim", "010-1234-5678", "02-555-0101", "alice@example.com");
		contact(resolver, 2, "Bob Lee", "010-2222-3333", null, null);
		contact(resolver, 3, "가나다", "010-3456-7890", null, null);
		contact(resolver, 4, "Hidden Person", null, null, null);
		app("com.example.calculator", "Calculator");
		app("com.example.camera", "Camera");
		app("com.example.mail", "Mail");
		bookmark(resolver, "Example News", "http://news.example.com/", 1, 10);
		bookmark(resolver, "Island Travel", "http://travel.example.com/", 1, 50);
		bookmark(resolver, "Visited Only", "http://visited.example.com/", 0, 99);
		song(resolver, "Island Song", "The Isles", "island.mp3");
		song(resolver, "Morning", "", "morning.mp3");
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Both volumes report fixed sizes, 1<<20 blocks with 1<<19 free and 1<<19 available, so
		// the app always sees half of each volume free rather than a real disk's figures.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 19, 1 << 19);
		ShadowStatFs.registerStats(Environment.getDataDirectory(), 1 << 20, 1 << 19, 1 << 19);
		ComponentName recognizer = new ComponentName("com.example.voice", "com.example.voice.Recognizer");
		shadowOf(context().getPackageManager()).addActivityIfNotPresent(recognizer);
		shadowOf(context().getPackageManager()).addIntentFilterForActivity(recognizer,
				new IntentFilter(RecognizerIntent.ACTION_RECOGNIZE_SPEECH));
	}

	private static void contact(ContentResolver resolver, long id, String name, String mobile, String home,
			String mail) {
		ContentValues values = new ContentValues();
		values.put("_id", id);
		values.put("display_name", name);
		values.put("lookup", "key" + id);
		values.put("in_visible_group", mobile == null ? 0 : 1);
		resolver.insert(ContactsContract.Contacts.CONTENT_URI, values);
		data(resolver, CommonDataKinds.Phone.CONTENT_URI, id, mobile, CommonDataKinds.Phone.TYPE_MOBILE);
		data(resolver, CommonDataKinds.Phone.CONTENT_URI, id, home, CommonDataKinds.Phone.TYPE_HOME);
		data(resolver, Email.CONTENT_URI, id, mail, Email.TYPE_HOME);
	}

	private static void data(ContentResolver resolver, Uri uri, long contactId, String value, int type) {
		if (value != null) {
			ContentValues values = new ContentValues();
			values.put("contact_id", contactId);
			values.put("data1", value);
			values.put("data2", String.valueOf(type));
			resolver.insert(uri, values);
		}
	}

	private static void app(String pkg, String label) {
		ComponentName component = new ComponentName(pkg, pkg + ".Main");
		ActivityInfo activity = new ActivityInfo();
		activity.name = component.getClassName();
		activity.packageName = pkg;
		activity.nonLocalizedLabel = label;
		activity.applicationInfo = new ApplicationInfo();
		activity.applicationInfo.packageName = pkg;
		ShadowPackageManager pm = shadowOf(context().getPackageManager());
		pm.addOrUpdateActivity(activity);
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		pm.addIntentFilterForActivity(component, filter);
	}

	private static void bookmark(ContentResolver resolver, String title, String url, int bookmark, int visits) {
		ContentValues values = new ContentValues();
		values.put("title", title);
		values.put("url", url);
		values.put("bookmark", bookmark);
		values.put("visits", visits);
		resolver.insert(Browser.BOOKMARKS_URI, values);
	}

	private static void song(ContentResolver resolver, String title, String artist, String file) throws Exception {
		File path = new File(Environment.getExternalStorageDirectory(), "Music/" + file);
		path.getParentFile().mkdirs();
		path.createNewFile();
		ContentValues values = new ContentValues();
		values.put("title", title);
		values.put("artist", artist);
		values.put("_data", path.getPath());
		resolver.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
	}

	/** Starts the manifest's launcher activity and waits until its current tab has loaded. */
	public static TabActivity launch() throws Exception {
		Context context = context();
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(context.getPackageName());
		ResolveInfo info = context.getPackageManager().queryIntentActivities(intent, 0).get(0);
		Class<? extends Activity> cls = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
		TabActivity main = (TabActivity) Robolectric.buildActivity(cls, intent).setup().get();
		// A device gives the first view focus when the window first shows (the app targets an SDK
		// before P); Robolectric keeps the activity's current focus apart, so it is told here.
		View decor = main.getWindow().getDecorView();
		decor.restoreDefaultFocus();
		shadow(main).setCurrentFocus(decor.findFocus());
		settle(main);
		return main;
	}

	/** Runs the main thread, with its clock, until the current tab's list has loaded. */
	public static void settle(Activity main) throws InterruptedException {
		for (int i = 0; i < 300; i++) {
			idle(100);
			Activity tab = main instanceof TabActivity ? ((TabActivity) main).getCurrentActivity() : main;
			View progress = tab == null ? null : tab.findViewById(
					tab.getResources().getIdentifier("layout_progress", "id", tab.getPackageName()));
			if ((progress == null || progress.getVisibility() == View.GONE) && !building()) {
				idle(100);
				return;
			}
			Thread.sleep(10);
		}
	}

	/** Robolectric's view of an activity, a TabActivity included. */
	public static ShadowActivity shadow(Activity activity) {
		return (ShadowActivity) Shadow.extract(activity);
	}

	/** Hands a result to the tab whose id is tag, as the system does when an activity it started returns. */
	public static void result(TabActivity main, String tag, int requestCode, int resultCode, Intent data) {
		ReflectionHelpers.callInstanceMethod(Activity.class, main, "dispatchActivityResult",
				ClassParameter.from(String.class, tag), ClassParameter.from(int.class, requestCode),
				ClassParameter.from(int.class, resultCode), ClassParameter.from(Intent.class, data),
				ClassParameter.from(ComponentCaller.class, null), ClassParameter.from(String.class, "result"));
	}

	/** Whether a list is still being built on the app's "Background" thread. */
	private static boolean building() {
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (thread.getName().equals("Background") && thread.isAlive()) {
				return true;
			}
		}
		return false;
	}

	/** The running services of each test's application. */
	private static final Map<Context, Map<String, ServiceController<? extends Service>>> sServices = new WeakHashMap<>();

	/** Ends each service the app has asked to stop, then runs each it has asked to start, as the system does. */
	public static void runServices() throws Exception {
		Map<String, ServiceController<? extends Service>> running = sServices.computeIfAbsent(context(), c -> new HashMap<>());
		Intent intent;
		// All stops are handled before any start, whatever order the app asked in, so a start
		// followed by a stop of one service in the same round leaves it running, where a device
		// would end with it stopped.
		while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService()) != null) {
			ServiceController<? extends Service> service = running.remove(intent.getComponent().getClassName());
			if (service != null) {
				service.destroy();
			}
		}
		while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			String name = intent.getComponent().getClassName();
			if (!running.containsKey(name)) {
				Class<? extends Service> cls = Class.forName(name).asSubclass(Service.class);
				running.put(name, Robolectric.buildService(cls, intent).create());
			}
			// Each start is delivered with flags 0 and startId 1, whereas a device gives each
			// further start of a running service a new, higher startId.
			running.get(name).withIntent(intent).startCommand(0, 1);
		}
		idle(10);
	}

	/** Starts the activity an intent names, as the system does. */
	public static Activity follow(Intent intent) throws Exception {
		Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
		// Only work due within 10 ms of the main thread's clock runs before this returns, so a
		// delayed post from the new activity waits for a later idle or settle, where a device
		// would run it when it falls due.
		idle(10);
		return activity;
	}

	/** Lets the main thread run what is due within the next millis milliseconds. */
	public static void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** The tab labels, then the current tab's rows or its empty text. */
	public static String describe(TabActivity main) {
		StringBuilder sb = new StringBuilder("Tabs:");
		TabWidget tabs = main.getTabHost().getTabWidget();
		for (int i = 0; i < tabs.getTabCount(); i++) {
			View tab = tabs.getChildTabViewAt(i);
			if (tab.getVisibility() == View.VISIBLE) {
				sb.append(i == main.getTabHost().getCurrentTab() ? " [" : " ").append(texts(tab))
						.append(i == main.getTabHost().getCurrentTab() ? "]" : "");
			}
		}
		return sb.append("\n").append(rows(main)).toString();
	}

	/** The current tab's rows, one a line, or its empty text. */
	public static String rows(TabActivity main) {
		ListView list = main.getCurrentActivity().findViewById(android.R.id.list);
		ListAdapter adapter = list.getAdapter();
		if (adapter == null || adapter.getCount() == 0) {
			View empty = list.getEmptyView();
			return "  (" + (empty instanceof TextView ? ((TextView) empty).getText() : "empty") + ")";
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < adapter.getCount(); i++) {
			sb.append(i > 0 ? "\n  " : "  ").append(texts(adapter.getView(i, null, list)));
		}
		return sb.toString();
	}

	/** Selects a tab as a user does and waits until its list has loaded. */
	public static Activity open(TabActivity main, String tag) throws InterruptedException {
		main.getTabHost().setCurrentTabByTag(tag);
		settle(main);
		return main.getCurrentActivity();
	}

	/** The visible texts of a view and its children, joined by " | ". */
	public static String texts(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return "";
		}
		if (view instanceof TextView) {
			return ((TextView) view).getText().toString();
		}
		StringBuilder sb = new StringBuilder();
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				String text = texts(group.getChildAt(i));
				if (text.length() > 0) {
					sb.append(sb.length() > 0 ? " | " : "").append(text);
				}
			}
		}
		return sb.toString();
	}

	public static void screenshot(Activity activity, File file) throws Exception {
		View root = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new android.graphics.Canvas(bitmap));
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
