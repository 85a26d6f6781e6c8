// Stand-in for the AR SDK tools' orientation listener (SDK not served here), written from the
// calls OrientationManager makes on it.
package com.evvivo.tools.listener;

public interface OrientationListener {
    void onDeviceAlignmentChanged(float[] matrix, float alignment);

    void onRelativeDeviceOrientationChanged(int orientation);

    void onCompassAccuracyChanged(int accuracy);

    void onAbsoluteDeviceOrientationChanged(int orientation);
}
