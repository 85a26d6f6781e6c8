// Stand-in for ARCore's Plane (planes are found by ARCore's native tracking from the camera; not
// served here). The public constructor is for ArFragment.tapPlane, which stands in for detection.
package com.google.ar.core;

public class Plane {
    public enum Type { HORIZONTAL_UPWARD_FACING, VERTICAL }

    private final Type type;

    public Plane(Type type) {
        this.type = type;
    }

    public Type getType() {
        return type;
    }

    public TrackingState getTrackingState() {
        return TrackingState.TRACKING;
    }
}
