package host;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;

/** Host-side shadow (the phone's part): leaves TabHost.TabSpec to its real code. */
@Implements(TabHost.TabSpec.class)
public class HostTabSpec {
}
