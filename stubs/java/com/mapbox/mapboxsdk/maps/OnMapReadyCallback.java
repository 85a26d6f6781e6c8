// Stand-in for the Mapbox Maps SDK (its renderer is native): told when MapView.getMapAsync has a map.
package com.mapbox.mapboxsdk.maps;

import androidx.annotation.NonNull;

public interface OnMapReadyCallback {
    void onMapReady(@NonNull MapboxMap mapboxMap);
}
