// Stand-in for ArcGIS Runtime's Envelope (SDK not served here): an axis-aligned rectangle.
package com.esri.core.geometry;

public class Envelope extends Geometry {
    private final double xmin, ymin, xmax, ymax;

    public Envelope(double xmin, double ymin, double xmax, double ymax) {
        this.xmin = xmin;
        this.ymin = ymin;
        this.xmax = xmax;
        this.ymax = ymax;
    }

    /** An envelope of the given width and height centred on the point. */
    public Envelope(Point center, double width, double height) {
        this(center.getX() - width / 2, center.getY() - height / 2,
                center.getX() + width / 2, center.getY() + height / 2);
    }

    public double getXMin() {
        return xmin;
    }

    public double getYMin() {
        return ymin;
    }

    public double getXMax() {
        return xmax;
    }

    public double getYMax() {
        return ymax;
    }
}
