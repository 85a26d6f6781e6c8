// Stand-in for Google Maps' StreetViewPanoramaLink (needs the Play services app): a neighbouring panorama.
package com.google.android.gms.maps.model;

public class StreetViewPanoramaLink {
    public final String panoId;
    public final float bearing;

    public StreetViewPanoramaLink(String panoId, float bearing) {
        this.panoId = panoId;
        this.bearing = bearing;
    }
}
