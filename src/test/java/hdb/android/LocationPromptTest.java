/*
 * Follows the Map tile when location is granted but switched off. The map starts the location
 * prompt screen, which asks the system's location settings for a result. After GPS is turned on
 * and a new fix is set, the OK result is fed back to the prompt. The test expects the prompt to
 * finish and the map camera to centre on the new fix, not on the stale last-known one.
 */
package hdb.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import com.example.mapservices.ShowMapMain;
import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** The GPS prompt: the map finds location off and asks to turn it on; once it is on, OK locates the user. */
@RunWith(RobolectricTestRunner.class)
public class LocationPromptTest {
    /**
     * The time is set to now, so the fix passes as current wherever its age is checked.
     */
    private static Location at(double lat, double lng) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        fix.setTime(System.currentTimeMillis());
        return fix;
    }

    @Test
    public void mapWithLocationOffAsksToTurnItOnThenLocates() {
        Application app = RuntimeEnvironment.getApplication();
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, at(1.3000, 103.8000));   // from before location went off
        // Both providers off is what makes the map see location as switched off, even though a
        // last-known fix exists.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.home4_image).performClick();   // Map Services: it asks for the location, Allow
        // Whatever request code and permissions the tap asked with are captured, so the answer
        // below matches them exactly.
        ShadowActivity.PermissionsRequest allowed = shadowOf(activity).getLastRequestedPermission();
        shadowOf(activity).getNextStartedActivity();   // the system's permission dialog
        shadowOf(app).grantPermissions(allowed.requestedPermissions);
        // Two GRANTED entries, one for each of the coarse and fine permissions the Map tile
        // requests.
        activity.onRequestPermissionsResult(allowed.requestCode, allowed.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        shadowOf(Looper.getMainLooper()).idle();

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(LocationOnOff_Similar_To_Google_Maps.class.getName(), started.getComponent().getClassName());
        // Built from the started intent, so the prompt sees the extras the map gave it.
        LocationOnOff_Similar_To_Google_Maps prompt = Robolectric.buildActivity(LocationOnOff_Similar_To_Google_Maps.class, started).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Remembered so the result can later be returned against this same intent.
        ShadowActivity.IntentForResult asked = shadowOf(prompt).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, asked.intent.getAction());
        assertFalse(prompt.isFinishing());   // still there for the answer

        // the user turns location on; the device has a fix
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // A fix different from the stale one, so the camera check at the end can tell which fix
        // was used.
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, at(1.3326, 103.8497));
        shadowOf(prompt).receiveResult(asked.intent, Activity.RESULT_OK, null);

        assertTrue(prompt.isFinishing());
        // A one-element array, because the lambda can only capture an effectively final variable.
        MapboxMap[] map = new MapboxMap[1];
        ((MapView) activity.findViewById(R.id.mapView)).getMapAsync(m -> map[0] = m);
        // Idling runs the getMapAsync callback; before it map[0] is null.
        shadowOf(Looper.getMainLooper()).idle();
        // A tolerance of 1e-9 demands the exact fix rather than one nearby.
        assertEquals(1.3326, map[0].getCameraPosition().target.getLatitude(), 1e-9);
        assertEquals(103.8497, map[0].getCameraPosition().target.getLongitude(), 1e-9);
    }
}
