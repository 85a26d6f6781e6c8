// Stand-in for ARCore's Session (ARCore is native, needs a camera and Google Play Services for AR;
// not served here): keeps the configuration it is given.
package com.google.ar.core;

import android.content.Context;

public class Session {
    private final Context context;
    private Config config;

    public Session(Context context) {
        this.context = context;
    }

    public void configure(Config config) {
        this.config = config;
    }

    public Config getConfig() {
        return config;
    }
}
