// Stand-in for the Mapbox Maps SDK (its renderer is native): a camera change, worked out from the map's
// current camera when the map applies it.
package com.mapbox.mapboxsdk.camera;

import com.mapbox.mapboxsdk.maps.MapboxMap;

public interface CameraUpdate {
    CameraPosition getCameraPosition(MapboxMap mapboxMap);
}
