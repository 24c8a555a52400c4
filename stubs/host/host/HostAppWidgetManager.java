package host;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.widget.RemoteViews;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAppWidgetManager;

/**
 * Host-side shadow (the phone's part): on a device every AppWidgetManager speaks to the one
 * system service, so the app's activities, its service and the launcher see the same widgets.
 * Robolectric keeps widgets per manager, so each context gets the application's manager; and an
 * update addressed to the provider reaches each of its widgets.
 */
@Implements(AppWidgetManager.class)
public class HostAppWidgetManager extends ShadowAppWidgetManager {
	@RealObject
	private AppWidgetManager mReal;

	@Implementation
	protected void updateAppWidget(ComponentName provider, RemoteViews views) {
		mReal.updateAppWidget(mReal.getAppWidgetIds(provider), views);
	}

	@Implementation
	protected static AppWidgetManager getInstance(Context context) {
		return (AppWidgetManager) context.getApplicationContext().getSystemService(Context.APPWIDGET_SERVICE);
	}
}
