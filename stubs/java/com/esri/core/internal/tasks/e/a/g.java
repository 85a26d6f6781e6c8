// Stand-in for ArcGIS Runtime's internal WMS helper (obfuscated name "g", SDK not served here),
// written from e.java: whether a GetMap bounding box is written latitude first. WMS 1.3.0 follows
// the axis order of the CRS, which for geographic EPSG:4326 is latitude, longitude.
package com.esri.core.internal.tasks.e.a;

public final class g {
    private g() {
    }

    public static boolean a(String version, String crs) {
        return "1.3.0".equals(version) && "EPSG:4326".equalsIgnoreCase(crs);
    }
}
