// Stand-in for ARCore's HitResult (hit tests run natively against tracked planes; not served here).
// Built by ArFragment.tapPlane for a tap at screen position (x, y) on a plane.
package com.google.ar.core;

public class HitResult {
    private final Plane plane;
    private final float x, y;

    public HitResult(Plane plane, float x, float y) {
        this.plane = plane;
        this.x = x;
        this.y = y;
    }

    public Anchor createAnchor() {
        return new Anchor(plane);
    }
}
