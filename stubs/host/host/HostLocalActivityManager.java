package host;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.view.Window;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.reflector.Accessor;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * Host-side shadow (the phone's part): runs the real startActivity, then tells Robolectric who
 * the child's parent is, so its menus, results and started activities go through the parent as on
 * a device.
 */
@Implements(LocalActivityManager.class)
public class HostLocalActivityManager {
	@RealObject
	private LocalActivityManager mReal;

	@Implementation
	protected Window startActivity(String id, Intent intent) {
		Window window = reflector(LocalActivityManagerReflector.class, mReal).startActivity(id, intent);
		Activity child = mReal.getActivity(id);
		if (child != null) {
			((ShadowActivity) Shadow.extract(child)).setParent(
					reflector(LocalActivityManagerReflector.class, mReal).getParent());
		}
		return window;
	}

	@ForType(LocalActivityManager.class)
	interface LocalActivityManagerReflector {
		@Direct
		Window startActivity(String id, Intent intent);

		@Accessor("mParent")
		Activity getParent();
	}
}
