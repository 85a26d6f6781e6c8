// Stand-in for ArcGIS Runtime's SpatialReference (SDK not served here): the coordinate systems
// GeometryEngine can project between (WGS84 4326, SVY21 3414, Web Mercator 3857/102100/102113).
package com.esri.core.geometry;

public class SpatialReference {
    private final int wkid;

    private SpatialReference(int wkid) {
        this.wkid = wkid;
    }

    public static SpatialReference create(int wkid) {
        return new SpatialReference(wkid);
    }

    public int getID() {
        return wkid;
    }

    public Unit getUnit() {
        return Unit.create(wkid == 4326 ? 9102 : 9001);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof SpatialReference && ((SpatialReference) o).wkid == wkid;
    }

    @Override
    public int hashCode() {
        return wkid;
    }
}
