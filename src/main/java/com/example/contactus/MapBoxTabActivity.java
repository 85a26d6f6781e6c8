/*
 * Shows one place on a Mapbox map with its name, address and phone beneath. onCreate reads the
 * extras and parses the coordinates. Once the map and its style have loaded, it adds a marker and
 * centres the camera on it. Missing or bad coordinates leave the map with no marker. Each activity
 * lifecycle callback is forwarded to the MapView.
 */
package com.example.contactus;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.mapbox.mapboxsdk.Mapbox;
import com.mapbox.mapboxsdk.annotations.MarkerOptions;
import com.mapbox.mapboxsdk.camera.CameraUpdateFactory;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.Style;

import hdb.android.R;

/**
 * The map of one office or contact: a marker at its x (latitude) and y (longitude), both sent as
 * text, with its name, address and phone below the map.
 */
public class MapBoxTabActivity extends AppCompatActivity {

    private static final String STYLE = "https://maps-json.onemap.sg/Default.json";
    private MapView mapView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Mapbox.getInstance(getApplicationContext(), getString(R.string.access_token));
        setContentView(R.layout.contact_map);
        // Falls back to an empty Bundle when no extras came, so the getString calls below return
        // their defaults instead of throwing.
        Bundle extras = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();
        // "subCateogry" (spelled so by SubMenuFragment) names a menu row sent without an office.
        final String name = extras.getString("name", extras.getString("subCateogry", ""));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The title falls back to the name when no title extra is given.
        getSupportActionBar().setTitle(extras.getString("title", name));
        ((TextView) findViewById(R.id.mapName)).setText(name);
        ((TextView) findViewById(R.id.mapAddress)).setText(extras.getString("address", ""));
        ((TextView) findViewById(R.id.mapTel)).setText(extras.getString("tel", ""));

        // Parsed before the map loads, so the async callback only needs the result; null means no
        // marker.
        final LatLng office = position(extras.getString("x"), extras.getString("y"));
        mapView = findViewById(R.id.mapView);
        mapView.onCreate(savedInstanceState);
        // The marker and camera move wait until both the map and its style have loaded.
        mapView.getMapAsync(map -> map.setStyle(new Style.Builder().fromUri(STYLE), style -> {
            if (office != null) {
                map.addMarker(new MarkerOptions().position(office).title(name));
                map.moveCamera(CameraUpdateFactory.newLatLngZoom(office, 16));
            }
        }));
    }

    private static LatLng position(String x, String y) {
        try {
            return new LatLng(Double.parseDouble(x), Double.parseDouble(y));
        } catch (NullPointerException | NumberFormatException e) {
            return null;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStart() {
        super.onStart();
        mapView.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        // Pause and stop reach the map before the activity, the reverse of the start and resume
        // order.
        mapView.onPause();
        super.onPause();
    }

    @Override
    protected void onStop() {
        mapView.onStop();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        mapView.onDestroy();
        super.onDestroy();
    }
}
