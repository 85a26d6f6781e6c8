// Stand-in for the AR SDK tools' activity lifecycle interface (SDK not served here), written from
// OrientationManager, which implements it.
package com.evvivo.tools.listener;

import android.app.Activity;

public interface ActivityLifecycle {
    void initialize(Activity activity);

    void start(Activity activity);

    void resume(Activity activity);

    void pause(Activity activity);

    void stop(Activity activity);

    void destroy(Activity activity);
}
