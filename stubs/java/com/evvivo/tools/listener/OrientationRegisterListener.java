// Stand-in for the AR SDK tools' listener registry interface (SDK not served here), written from
// OrientationManager, which implements it.
package com.evvivo.tools.listener;

public interface OrientationRegisterListener {
    void registerListener(OrientationListener listener);

    void unregisterListener(OrientationListener listener);
}
