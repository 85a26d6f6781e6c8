// Stand-in for ARCore's Anchor (anchors are tracked natively; not served here): tracks until
// detached.
package com.google.ar.core;

public class Anchor {
    private final Plane plane;
    private TrackingState trackingState = TrackingState.TRACKING;

    Anchor(Plane plane) {
        this.plane = plane;
    }

    public void detach() {
        trackingState = TrackingState.STOPPED;
    }

    public TrackingState getTrackingState() {
        return trackingState;
    }
}
