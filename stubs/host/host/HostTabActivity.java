/*
 * Each getter below forwards, through a reflector marked Direct, to the real TabActivity or
 * ActivityGroup method, so those calls run the framework's code rather than a shadow's.
 */
package host;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.TabActivity;
import android.widget.TabHost;
import android.widget.TabWidget;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivityGroup;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * Host-side shadow (the phone's part): Robolectric's own TabActivity shadow only records tabs, so
 * this one lets the real TabActivity, TabHost and LocalActivityManager start each tab's activity.
 */
@Implements(TabActivity.class)
public class HostTabActivity extends ShadowActivityGroup {
	@RealObject
	private TabActivity mReal;

	@Implementation
	protected TabHost getTabHost() {
		return reflector(TabActivityReflector.class, mReal).getTabHost();
	}

	@Implementation
	protected TabWidget getTabWidget() {
		return reflector(TabActivityReflector.class, mReal).getTabWidget();
	}

	@Override
	@Implementation
	protected Activity getCurrentActivity() {
		return reflector(ActivityGroupReflector.class, mReal).getCurrentActivity();
	}

	@ForType(TabActivity.class)
	interface TabActivityReflector {
		@Direct
		TabHost getTabHost();

		@Direct
		TabWidget getTabWidget();
	}

	@ForType(ActivityGroup.class)
	interface ActivityGroupReflector {
		@Direct
		Activity getCurrentActivity();
	}
}
