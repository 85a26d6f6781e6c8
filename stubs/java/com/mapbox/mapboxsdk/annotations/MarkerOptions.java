// Stand-in for the Mapbox Maps SDK (its renderer is native): describes a legacy marker; MapboxMap.addMarker
// makes the Marker from it. The icon is taken but not kept: nothing is drawn.
package com.mapbox.mapboxsdk.annotations;

import com.mapbox.mapboxsdk.geometry.LatLng;

public class MarkerOptions {
    private LatLng position;
    private String title;
    private String snippet;

    public MarkerOptions position(LatLng position) { this.position = position; return this; }

    public MarkerOptions title(String title) { this.title = title; return this; }

    public MarkerOptions icon(Icon icon) { return this; }

    public Marker getMarker() { return new Marker(position, title, snippet); }
}
