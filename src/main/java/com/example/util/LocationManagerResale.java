/*
 * An Activity that doubles as a location listener, plus helpers that frame a map view around a
 * point. The location fields are static, so the last fix and the manager are shared with any code
 * that reads or assigns them. Other code must assign `locationManager` and register this listener.
 * The first fix then lands in `userSelectedLocation`, and updates stop.
 */
package com.example.util;

import android.app.Activity;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import com.esri.android.map.GraphicsLayer;
import com.esri.android.map.MapView;
import com.esri.core.geometry.Envelope;
import com.esri.core.geometry.Point;
import com.esri.core.geometry.SpatialReference;
import com.esri.core.geometry.Unit;
import com.esri.core.symbol.Symbol;

public class LocationManagerResale extends Activity implements LocationListener {

    public static Location currentLocation;
    public static LocationManager locationManager;
    public static Location userSelectedLocation;

    public double lat=0.0;
    public double lng=0.0;

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onLocationChanged(Location location) {
        // Stored even when null, which replaces any earlier fix.
        userSelectedLocation = location;
        if(location!=null && locationManager!=null){
            // Unregistering after the first non-null fix makes this a one-shot listener.
            locationManager.removeUpdates(this);
        }
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    /**
     *
     * displayLocation
     *
     * Center on starting point and zoom to it
     *
     * @param p point to center on
     */
    public void displayLocation(Point p,MapView mapView) {
        SpatialReference sr = SpatialReference.create(3414);
        // Uses the unit of spatial reference 3414 so the 0.6-mile size below converts into map
        // units.
        Unit mapUnit = sr.getUnit();
        // unit code 9035: US survey mile
        double zoomWidth = Unit.convertUnits(0.6, Unit.create(9035),
                mapUnit);
        double zoomHeight = Unit
                .convertUnits(0.6, Unit.create(9035), mapUnit);
        // Builds an extent centred on `p` with the converted width and height.
        Envelope zoomExtent = new Envelope(p, zoomWidth, zoomHeight);
        mapView.setExtent(zoomExtent);
        // After the extent is set, the view is re-centred on `p` with animation and then zoomed
        // about `p`.
        mapView.centerAt(p, true);
        mapView.zoomTo(p, 1);
    }

    public void displayAmenities( Point p,MapView mapView) {
        SpatialReference sr = SpatialReference.create(3414);
        Unit mapUnit = sr.getUnit();
        double AmenitieszoomWidth = Unit.convertUnits(0.6, Unit.create(9035),
                mapUnit);
        double AmenitieszoomHeight = Unit.convertUnits(0.6, Unit.create(9035),
                mapUnit);
        Envelope AmenitieszoomExtent = new Envelope(p, AmenitieszoomWidth, AmenitieszoomHeight);
        // Sets the same 0.6-mile extent as `displayLocation`, without the extra centre and zoom
        // calls.
        mapView.setExtent(AmenitieszoomExtent);
    }

    public void zoomToLocation(Point p, boolean show,MapView mapView,GraphicsLayer mGraphicsLayer,Symbol symbol) {
        // Adds the given graphics layer to the map view.
        mapView.addLayer(mGraphicsLayer);
    }

}
