// Stand-in for ArcGIS Runtime for Android's layer base type (SDK not served here; see MapView).
package com.esri.android.map;

public abstract class Layer {
    final String url;
    MapView map;

    protected Layer(String url) {
        this.url = url;
    }
}
