/*
 * Passes the point from the extras to whichever application handles a geo: URI, then finishes, so
 * no screen of its own stays open.
 */
package com.example.mobile_concierge;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Map of the appointment place (extras "latitude", "longitude"): hands the point to the
 * device's map application, then closes.
 */
public class OneMapTabActivity2 extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        double lat = getIntent().getDoubleExtra("latitude", 0);
        double lng = getIntent().getDoubleExtra("longitude", 0);
        try {
            // Missing extras fall back to 0, which gives "geo:0.0,0.0?q=0.0,0.0". The q part asks
            // the map to mark the same point.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("geo:" + lat + "," + lng + "?q=" + lat + "," + lng)));
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, "No map application found", Toast.LENGTH_SHORT).show();
        }
        finish();
    }
}
