// Stand-in for Google Tag Manager of Play services (needs the Play services app and the tag service):
// accepts and logs.
package com.google.android.gms.tagmanager;

import android.content.Context;
import android.util.Log;

public final class TagManager {
    private static TagManager instance;
    private final DataLayer dataLayer = new DataLayer();

    public static synchronized TagManager getInstance(Context context) {
        if (instance == null) instance = new TagManager();
        return instance;
    }

    public void setVerboseLoggingEnabled(boolean enable) {
        Log.i("TagManager", "verbose logging " + enable);
    }

    public DataLayer getDataLayer() { return dataLayer; }
}
