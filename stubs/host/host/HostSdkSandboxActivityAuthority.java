package host;

import android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority;
import android.content.Context;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Host-side shadow (the phone's part): no intent on this phone is an SDK sandbox activity, so a
 * tab's activity launched by LocalActivityManager starts as on a device.
 */
@Implements(value = SdkSandboxActivityAuthority.class, isInAndroidSdk = false)
public class HostSdkSandboxActivityAuthority {
	@Implementation
	protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
		return false;
	}
}
