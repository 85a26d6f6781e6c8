// Stand-in for ARCore's TrackingState (ARCore is native, needs a camera and Google Play Services
// for AR; not served here).
package com.google.ar.core;

public enum TrackingState { TRACKING, PAUSED, STOPPED }
