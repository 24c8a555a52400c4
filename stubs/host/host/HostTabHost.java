package host;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/** Host-side shadow (the phone's part): leaves TabHost to its real code. */
@Implements(TabHost.class)
public class HostTabHost extends ShadowViewGroup {
}
