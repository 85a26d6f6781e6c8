// Stand-in for ArcGIS Runtime for Android (not served by any registry here; the real SDK needs its
// native libraries and OpenGL): keeps the client id the app registers.
package com.esri.android.runtime;

public final class ArcGISRuntime {
    private static String clientId;

    private ArcGISRuntime() {
    }

    public static void setClientId(String id) {
        clientId = id;
    }
}
