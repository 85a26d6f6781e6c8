// Stand-in for Firebase Analytics (its AAR needs Play services, a google-services config and the network):
// accepts events and logs them.
package com.google.firebase.analytics;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

/**
 * Events and screen names only go to the Android log here, unlike Firebase Analytics, which sends
 * them on.
 */
public final class FirebaseAnalytics {
    private static FirebaseAnalytics instance;

    public static final class Param {
        public static final String SCREEN_NAME = "screen_name";

        private Param() {}
    }

    private FirebaseAnalytics() {}

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) instance = new FirebaseAnalytics();
        return instance;
    }

    public void logEvent(String name, Bundle params) {
        Log.i("FirebaseAnalytics", "event " + name + " " + params);
    }

    public void setCurrentScreen(Activity activity, String screenName, String classOverride) {
        Log.i("FirebaseAnalytics", "screen " + screenName + " ("
                + (classOverride != null ? classOverride : activity.getClass().getSimpleName()) + ")");
    }
}
