// Stand-in for mapbox-android-core (not served here): asks Android for the location permissions (request code
// 0) and routes the answer handed to onRequestPermissionsResult to its PermissionsListener.
package com.mapbox.android.core.permissions;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import java.util.ArrayList;
import java.util.List;

public class PermissionsManager {
    private static final int REQUEST_CODE = 0;
    private static final String[] LOCATION = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
    private final PermissionsListener listener;

    public PermissionsManager(PermissionsListener listener) { this.listener = listener; }

    public static boolean areLocationPermissionsGranted(Context context) {
        for (String p : LOCATION)
            if (ContextCompat.checkSelfPermission(context, p) == PackageManager.PERMISSION_GRANTED) return true;
        return false;
    }

    public void requestLocationPermissions(Activity activity) {
        List<String> explain = new ArrayList<>();
        for (String p : LOCATION) if (ActivityCompat.shouldShowRequestPermissionRationale(activity, p)) explain.add(p);
        if (!explain.isEmpty() && listener != null) listener.onExplanationNeeded(explain);
        ActivityCompat.requestPermissions(activity, LOCATION, REQUEST_CODE);
    }

    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode != REQUEST_CODE || listener == null) return;
        listener.onPermissionResult(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED);
    }
}
