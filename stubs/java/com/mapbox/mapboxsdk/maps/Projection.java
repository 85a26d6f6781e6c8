// Stand-in for the Mapbox Maps SDK (its renderer is native): turns a LatLng into a point on the MapView
// (Web Mercator, 512 dp world at zoom 0, centred on the camera target), as the renderer would place it.
package com.mapbox.mapboxsdk.maps;

import android.graphics.PointF;
import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.geometry.LatLng;

public class Projection {
    private final MapboxMap map;
    private final MapView view;

    Projection(MapboxMap map, MapView view) {
        this.map = map;
        this.view = view;
    }

    public PointF toScreenLocation(LatLng latLng) {
        CameraPosition camera = map.getCameraPosition();
        double world = 512 * Math.pow(2, camera.zoom) * view.getResources().getDisplayMetrics().density;
        return new PointF(view.getWidth() / 2f + (float) (world * (x(latLng) - x(camera.target))),
                view.getHeight() / 2f + (float) (world * (y(latLng) - y(camera.target))));
    }

    private static double x(LatLng p) { return (p.getLongitude() + 180) / 360; }

    private static double y(LatLng p) {
        double lat = Math.toRadians(p.getLatitude());
        return (1 - Math.log(Math.tan(lat) + 1 / Math.cos(lat)) / Math.PI) / 2;
    }
}
