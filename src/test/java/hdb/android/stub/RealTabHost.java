package hdb.android.stub;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * The framework's own TabHost for every test and the start (named in robolectric.properties): Robolectric's
 * shadow makes no tab indicator views, so no tab could be tapped and the hosts that style them fail.
 */
@Implements(android.widget.TabHost.class)
public class RealTabHost extends ShadowViewGroup {
    @Implements(android.widget.TabHost.TabSpec.class)
    public static class Spec {
    }
}
