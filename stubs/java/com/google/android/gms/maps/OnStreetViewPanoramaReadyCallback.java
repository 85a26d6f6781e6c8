// Stand-in for Google Maps' OnStreetViewPanoramaReadyCallback (needs the Play services app).
package com.google.android.gms.maps;

public interface OnStreetViewPanoramaReadyCallback {
    void onStreetViewPanoramaReady(StreetViewPanorama panorama);
}
