// Stand-in for Google Analytics' Tracker (needs the Play services app and an analytics service): keeps the
// screen name and logs each hit with it.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class Tracker {
    private final String id;
    private String screenName;

    Tracker(String id) { this.id = id; }

    public void setScreenName(String name) { screenName = name; }

    public void send(Map<String, String> hit) {
        Map<String, String> all = new HashMap<>(hit);
        if (screenName != null) all.put("&cd", screenName);
        Log.i("GoogleAnalytics", id + " hit " + all);
    }
}
