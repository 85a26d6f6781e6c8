// Stand-in for Sceneform's Quaternion (Sceneform is not served here): identity by default;
// axisAngle builds the rotation of the given degrees about the (normalised) axis.
package com.google.ar.sceneform.math;

public class Quaternion {
    public float x, y, z, w = 1f;

    public Quaternion() {
    }

    public Quaternion(Quaternion q) {
        x = q.x;
        y = q.y;
        z = q.z;
        w = q.w;
    }

    public static Quaternion axisAngle(Vector3 axis, float degrees) {
        double len = Math.sqrt(axis.x * axis.x + axis.y * axis.y + axis.z * axis.z);
        double half = Math.toRadians(degrees) / 2, s = len == 0 ? 0 : Math.sin(half) / len;
        Quaternion q = new Quaternion();
        q.x = (float) (axis.x * s);
        q.y = (float) (axis.y * s);
        q.z = (float) (axis.z * s);
        q.w = (float) Math.cos(half);
        return q;
    }

    @Override
    public String toString() {
        return "[x=" + x + ", y=" + y + ", z=" + z + ", w=" + w + "]";
    }
}
