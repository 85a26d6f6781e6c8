package com.example.augmented;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.util.Log;

/** Checks that the device can run the AR viewer (Sceneform needs Android 7.0 and OpenGL ES 3.0). */
public class ARUtility {
    private static final String TAG = "ARUtility";
    private static final double MIN_OPENGL_VERSION = 3.0;

    /**
     * Answers whether AR can run here. Despite the name the callers show their own dialog when it
     * answers false, so the activity is left open.
     */
    public static boolean checkIsSupportedDeviceOrFinish(final Activity activity) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            Log.e(TAG, "AR requires Android N or later");
            return false;
        }
        ActivityManager am = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        String openGlVersion = am.getDeviceConfigurationInfo().getGlEsVersion();
        if (Double.parseDouble(openGlVersion) < MIN_OPENGL_VERSION) {
            Log.e(TAG, "AR requires OpenGL ES 3.0 or later");
            return false;
        }
        return true;
    }
}
