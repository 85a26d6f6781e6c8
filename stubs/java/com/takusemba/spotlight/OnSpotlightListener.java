// Stand-in for the Spotlight library's listener (not served by Maven Central).
package com.takusemba.spotlight;

public interface OnSpotlightListener {
    void onStarted();

    void onEnded();
}
