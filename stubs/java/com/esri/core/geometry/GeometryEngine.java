// Stand-in for ArcGIS Runtime's GeometryEngine (SDK not served here; its engine is native):
// projects points between WGS84 (4326), SVY21 (3414, transverse Mercator on the WGS84 ellipsoid,
// series of Snyder, "Map Projections: A Working Manual", 1987) and Web Mercator (3857/102100/102113).
package com.esri.core.geometry;

public class GeometryEngine {
    private static final double A = 6378137.0, F = 1 / 298.257223563;
    private static final double E2 = F * (2 - F), EP2 = E2 / (1 - E2);
    // SVY21: origin 1°22'N 103°50'E, scale 1, false northing/easting in metres
    private static final double LAT0 = Math.toRadians(1 + 22.0 / 60), LON0 = Math.toRadians(103 + 50.0 / 60);
    private static final double K0 = 1.0, FN = 38744.572, FE = 28001.642;

    public static Geometry project(Geometry geometry, SpatialReference from, SpatialReference to) {
        // Only points are projected in this stub, and any other geometry throws; ArcGIS Runtime's
        // project also handles polylines, polygons and envelopes.
        if (!(geometry instanceof Point)) {
            throw new IllegalArgumentException("only points are projected");
        }
        Point p = (Point) geometry;
        if (from.getID() == to.getID()) {
            return new Point(p.getX(), p.getY());
        }
        double[] lonLat = toWgs84(p.getX(), p.getY(), from.getID());
        return fromWgs84(lonLat[0], lonLat[1], to.getID());
    }

    private static double[] toWgs84(double x, double y, int wkid) {
        switch (wkid) {
            case 4326: return new double[]{x, y};
            case 3414: return svy21Inverse(x, y);
            case 3857: case 102100: case 102113:
                return new double[]{Math.toDegrees(x / A), Math.toDegrees(2 * Math.atan(Math.exp(y / A)) - Math.PI / 2)};
            // Any spatial reference other than WGS84, SVY21 and Web Mercator is rejected here,
            // whereas ArcGIS Runtime projects between many more coordinate systems.
            default: throw new IllegalArgumentException("unsupported spatial reference " + wkid);
        }
    }

    private static Point fromWgs84(double lon, double lat, int wkid) {
        switch (wkid) {
            case 4326: return new Point(lon, lat);
            case 3414: return svy21Forward(lon, lat);
            case 3857: case 102100: case 102113:
                return new Point(A * Math.toRadians(lon), A * Math.log(Math.tan(Math.PI / 4 + Math.toRadians(lat) / 2)));
            // As in toWgs84, a target other than the three handled coordinate systems throws in
            // this stub, unlike ArcGIS Runtime.
            default: throw new IllegalArgumentException("unsupported spatial reference " + wkid);
        }
    }

    /** Meridian arc length from the equator to latitude phi. */
    private static double meridian(double phi) {
        double e4 = E2 * E2, e6 = e4 * E2;
        return A * ((1 - E2 / 4 - 3 * e4 / 64 - 5 * e6 / 256) * phi
                - (3 * E2 / 8 + 3 * e4 / 32 + 45 * e6 / 1024) * Math.sin(2 * phi)
                + (15 * e4 / 256 + 45 * e6 / 1024) * Math.sin(4 * phi)
                - (35 * e6 / 3072) * Math.sin(6 * phi));
    }

    private static Point svy21Forward(double lonDeg, double latDeg) {
        double phi = Math.toRadians(latDeg), lam = Math.toRadians(lonDeg);
        double sin = Math.sin(phi), cos = Math.cos(phi), tan = Math.tan(phi);
        double n = A / Math.sqrt(1 - E2 * sin * sin), t = tan * tan, c = EP2 * cos * cos, a = (lam - LON0) * cos;
        double x = FE + K0 * n * (a + (1 - t + c) * Math.pow(a, 3) / 6
                + (5 - 18 * t + t * t + 72 * c - 58 * EP2) * Math.pow(a, 5) / 120);
        double y = FN + K0 * (meridian(phi) - meridian(LAT0) + n * tan * (a * a / 2
                + (5 - t + 9 * c + 4 * c * c) * Math.pow(a, 4) / 24
                + (61 - 58 * t + t * t + 600 * c - 330 * EP2) * Math.pow(a, 6) / 720));
        return new Point(x, y);
    }

    private static double[] svy21Inverse(double x, double y) {
        double e4 = E2 * E2, e6 = e4 * E2;
        double m = meridian(LAT0) + (y - FN) / K0;
        double mu = m / (A * (1 - E2 / 4 - 3 * e4 / 64 - 5 * e6 / 256));
        double e1 = (1 - Math.sqrt(1 - E2)) / (1 + Math.sqrt(1 - E2));
        double phi1 = mu + (3 * e1 / 2 - 27 * Math.pow(e1, 3) / 32) * Math.sin(2 * mu)
                + (21 * e1 * e1 / 16 - 55 * Math.pow(e1, 4) / 32) * Math.sin(4 * mu)
                + (151 * Math.pow(e1, 3) / 96) * Math.sin(6 * mu)
                + (1097 * Math.pow(e1, 4) / 512) * Math.sin(8 * mu);
        double sin = Math.sin(phi1), cos = Math.cos(phi1), tan = Math.tan(phi1);
        double c1 = EP2 * cos * cos, t1 = tan * tan, w = 1 - E2 * sin * sin;
        double n1 = A / Math.sqrt(w), r1 = A * (1 - E2) / Math.pow(w, 1.5), d = (x - FE) / (n1 * K0);
        double phi = phi1 - (n1 * tan / r1) * (d * d / 2
                - (5 + 3 * t1 + 10 * c1 - 4 * c1 * c1 - 9 * EP2) * Math.pow(d, 4) / 24
                + (61 + 90 * t1 + 298 * c1 + 45 * t1 * t1 - 252 * EP2 - 3 * c1 * c1) * Math.pow(d, 6) / 720);
        double lam = LON0 + (d - (1 + 2 * t1 + c1) * Math.pow(d, 3) / 6
                + (5 - 2 * c1 + 28 * t1 - 3 * c1 * c1 + 8 * EP2 + 24 * t1 * t1) * Math.pow(d, 5) / 120) / cos;
        return new double[]{Math.toDegrees(lam), Math.toDegrees(phi)};
    }
}
