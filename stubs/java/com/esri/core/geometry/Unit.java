// Stand-in for ArcGIS Runtime's Unit (SDK not served here): the EPSG units the app and its
// spatial references use, with their size in metres (linear) or radians (angular).
package com.esri.core.geometry;

public class Unit {
    private final int code;
    private final double factor;
    private final boolean angular;

    private Unit(int code, double factor, boolean angular) {
        this.code = code;
        this.factor = factor;
        this.angular = angular;
    }

    public static Unit create(int code) {
        switch (code) {
            case 9001: return new Unit(code, 1.0, false);                  // metre
            case 9035: return new Unit(code, 1609.347218694437, false);    // US survey mile
            case 9102: return new Unit(code, Math.PI / 180, true);         // degree
            default: throw new IllegalArgumentException("unknown unit " + code);
        }
    }

    public static double convertUnits(double value, Unit from, Unit to) {
        if (from.angular != to.angular) {
            throw new IllegalArgumentException("cannot convert unit " + from.code + " to " + to.code);
        }
        return value * from.factor / to.factor;
    }
}
