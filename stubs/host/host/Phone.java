package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TabWidget;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The phone's part: starts the app as a phone's launcher does, inside Robolectric, prints what
 * the main screen shows and writes a screenshot to target/screen.png. The tests use its helpers.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Phone {

	@Test
	public void start() throws Exception {
		TabActivity main = launch();
		System.out.println(describe(main));
		screenshot(main, new File("target/screen.png"));
		System.out.println("screenshot: target/screen.png");
	}

	public static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	/** Starts the manifest's launcher activity and waits until its current tab has loaded. */
	public static TabActivity launch() throws Exception {
		Context context = context();
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(context.getPackageName());
		ResolveInfo info = context.getPackageManager().queryIntentActivities(intent, 0).get(0);
		Class<? extends Activity> cls = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
		TabActivity main = (TabActivity) Robolectric.buildActivity(cls, intent).setup().get();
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
			if (progress == null || progress.getVisibility() == View.GONE) {
				idle(100);
				return;
			}
			Thread.sleep(10);
		}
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
		Activity current = main.getCurrentActivity();
		ListView list = current.findViewById(android.R.id.list);
		ListAdapter adapter = list.getAdapter();
		if (adapter == null || adapter.getCount() == 0) {
			View empty = list.getEmptyView();
			sb.append("\n  (").append(empty instanceof TextView ? ((TextView) empty).getText() : "empty").append(")");
		} else {
			for (int i = 0; i < adapter.getCount(); i++) {
				sb.append("\n  ").append(texts(adapter.getView(i, null, list)));
			}
		}
		return sb.toString();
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
