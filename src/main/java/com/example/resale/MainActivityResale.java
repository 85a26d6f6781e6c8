/*
 * Shows one of two entry screens, chosen by the layer extra, and turns a tap on the nearby button
 * into a location lookup. initGPSQuery first asks for permissions. Once they are granted, it
 * registers the listener with each enabled provider and takes the last known position, if any. It
 * then opens the tab screen at once, or sets launchOnFix so that the first new fix opens it.
 * onPause unregisters the listener and drops any pending launch.
 */
package com.example.resale;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.example.resale.activities.SwipeFragmentTabs;
import com.example.util.TypeFaceUtil;

import hdb.android.R;
import hdb.android.TypeFace;

/**
 * Entry of "Resale Flat Prices" (extra layer = resaleList) and "Market Rental Rates"
 * (layer = marketList). The Nearby Transactions button asks for location (and camera, for the
 * camera tab), keeps the user's position in userSelectedLocation and opens the tabs with the layer;
 * without a known position yet it opens them at the first fix.
 */
public class MainActivityResale extends AppCompatActivity {
    private static final int REQUEST_PERMISSIONS = 36;
    /**
     * Static, so a position from an earlier query outlives this activity; the next query still
     * uses it, and SwipeFragmentTabs copies it in onCreate.
     */
    public static Location userSelectedLocation;

    String layer;
    LocationManager lm;
    /**
     * True only while a query waits for its first fix. launchTabs and onPause both reset it, so
     * one query opens the tab screen at most once.
     */
    boolean launchOnFix;
    final LocationListener ll = new LocationListener() {
        @Override
        public void onLocationChanged(Location loc) {
            // Each fix replaces the stored position even when no launch is pending, so the tabs
            // later read the newest one.
            userSelectedLocation = loc;
            if (launchOnFix) launchTabs();
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.resale_main_layout);
        TypeFaceUtil.overrideFont(getApplicationContext(), "SERIF", "fonts/Cabin-Regular.ttf");
        layer = getIntent().getStringExtra("layer");
        // A missing extra falls back to the resale layer. Any other value that is not "marketList"
        // (case ignored) shows the resale title and criteria, but it is still passed on unchanged.
        if (layer == null) layer = "resaleList";
        boolean market = layer.equalsIgnoreCase("marketList");

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.action_bar_color)));
        getSupportActionBar().setHomeActionContentDescription(getString(R.string.back_button));
        SpannableString title = new SpannableString(getString(market ? R.string.market_title : R.string.resale_title));
        title.setSpan(new TypeFace(getApplicationContext(), "fonts/Cabin-Bold.ttf"), 0, title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        getSupportActionBar().setTitle(title);

        findViewById(R.id.mainWebview).setVisibility(View.GONE);
        findViewById(R.id.searchCriteria).setVisibility(View.GONE);
        findViewById(R.id.termsCondition).setVisibility(View.GONE);
        findViewById(R.id.tutorialButton).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.criteriaText)).setText(market ? R.string.market_criteria : R.string.resale_criteria);
        Button currentLocation = findViewById(R.id.currentLocation);
        currentLocation.setText(R.string.resale_nearby);
        currentLocation.setOnClickListener(v -> initGPSQuery());
    }

    public void initGPSQuery() {
        // Only fine location is checked, but all three permissions are asked for together.
        // Returning here leaves the rest to onRequestPermissionsResult, which calls this method
        // again.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CAMERA}, REQUEST_PERMISSIONS);
            return;
        }
        lm = (LocationManager) getSystemService(LOCATION_SERVICE);
        // GPS is read before network, so when both have a last known position, the network one is
        // stored last and wins.
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            if (lm.isProviderEnabled(provider)) {
                lm.requestLocationUpdates(provider, 0, 0, ll);
                Location last = lm.getLastKnownLocation(provider);
                if (last != null) userSelectedLocation = last;
            }
        }
        // A position stored by an earlier query also counts here, so the tabs can open at once
        // without a fresh fix.
        if (userSelectedLocation != null) {
            launchTabs();
        } else {
            launchOnFix = true;
            Toast.makeText(this, R.string.resale_no_location, Toast.LENGTH_LONG).show();
        }
    }

    private void launchTabs() {
        launchOnFix = false;
        Intent intent = new Intent(this, SwipeFragmentTabs.class);
        intent.putExtra("layer", layer);
        startActivity(intent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result, fine location, decides. A denied camera does not stop the query,
        // and a denied location leaves the screen as it was.
        if (requestCode == REQUEST_PERMISSIONS && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            initGPSQuery();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // lm is null until a query has passed the permission check, hence the test. Starting
        // SwipeFragmentTabs pauses this screen, so the listener is also removed then.
        if (lm != null) lm.removeUpdates(ll);
        launchOnFix = false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
