// Stand-in for the Mapbox Maps SDK (its renderer is native): the SDK's entry point, made once per process;
// it keeps the application context and the access token the app hands over.
package com.mapbox.mapboxsdk;

import android.content.Context;

public final class Mapbox {
    private static Mapbox instance;
    private final Context context;
    private String accessToken;

    private Mapbox(Context context, String accessToken) {
        this.context = context;
        this.accessToken = accessToken;
    }

    public static synchronized Mapbox getInstance(Context context, String accessToken) {
        if (instance == null) instance = new Mapbox(context.getApplicationContext(), accessToken);
        else instance.accessToken = accessToken;
        return instance;
    }
}
