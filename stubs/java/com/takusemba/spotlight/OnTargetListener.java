// Stand-in for the Spotlight library's target listener (not served by Maven Central).
package com.takusemba.spotlight;

public interface OnTargetListener {
    void onStarted();

    void onEnded();
}
