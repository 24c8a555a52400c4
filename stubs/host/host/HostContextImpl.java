package host;

import android.content.Intent;
import android.os.Parcel;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

/**
 * Host-side shadow (the phone's part): a broadcast crosses the system as a parcel, so each
 * receiver gets its own unparcelled copy of the intent and its extras, as on a device.
 */
@Implements(className = "android.app.ContextImpl", isInAndroidSdk = false)
public class HostContextImpl extends ShadowContextImpl {
	@Override
	@Implementation
	protected void sendBroadcast(Intent intent) {
		Parcel parcel = Parcel.obtain();
		intent.writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		Intent copy = Intent.CREATOR.createFromParcel(parcel);
		parcel.recycle();
		copy.setExtrasClassLoader(HostContextImpl.class.getClassLoader());
		super.sendBroadcast(copy);
	}
}
