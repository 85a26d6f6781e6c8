// Stand-in for ArcGIS Runtime's Point (SDK not served here). new Point() is empty (NaN coordinates).
package com.esri.core.geometry;

public class Point extends Geometry {
    private final double x;
    private final double y;

    public Point() {
        this(Double.NaN, Double.NaN);
    }

    public Point(double x, double y) {
        this.x = x;
        this.y = y;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    @Override
    public String toString() {
        return "Point[" + x + ", " + y + "]";
    }
}
