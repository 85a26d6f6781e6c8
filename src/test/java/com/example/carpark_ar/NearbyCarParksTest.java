/*
 * Tests the nearby car park feature under Robolectric. The landing screen MainActivityCarparkAR
 * asks for location, stores a fix in its static userSelectedLocation and shows the tutorial only
 * until it is skipped once, which is recorded in shared preferences. SwipeFragmentTabsActivity
 * then hosts a list tab (RecentTabActivity) and a map tab (MapBoxTabActivity), and the tests read
 * both as results arrive from StubServer routes. setUp resets the static coordinates before each
 * test and tearDown clears the clock property and any routes a test added, because both outlive a
 * single test. waitFor, tab, mapOf and drawerOf are the helpers these tests share.
 */
package com.example.carpark_ar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.example.mapservices.ShowMapMain;
import com.example.mapservices.model.POI;
import com.mapbox.geojson.Feature;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;

import hdb.android.R;
import hdb.android.stub.MapRoutes;
import hdb.android.stub.Reply;
import hdb.android.stub.StubServer;
import hdb.android.stub.StubTestBase;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Car parks near you (MainHome's "Car Park Information"): landing, tutorial, list and map tabs, against the stand-in. */
public class NearbyCarParksTest extends StubTestBase {
    /**
     * The search point for most tests. GT01 at 1.33300, 103.84990 is 0.0001° of longitude away,
     * about 11 m; GT03 at 1.33260, 103.85080 is about 44 m south and 89 m east, near 100 m.
     */
    static final double LAT = 1.3330, LNG = 103.8500;   // Garden Road: GT01, GT03, GT02 within 500 m

    @Before
    public void setUp() {
        // These static coordinates survive from one test to the next, so they are zeroed before
        // each one.
        SwipeFragmentTabsActivity.lat = SwipeFragmentTabsActivity.lng = 0;
        // Tests that open the tabs directly search around this point unless they set another.
        MainActivityCarparkAR.userSelectedLocation = at(LAT, LNG);
    }

    @After
    public void tearDown() throws Exception {
        // Clears the fixed "now" and the routes that tests added with StubServer.handle.
        System.clearProperty(MapRoutes.NOW_PROPERTY);
        StubServer.reset();
    }

    /**
     * Stamped with the current time and 5 m accuracy, so it reads as a fresh and precise GPS fix.
     */
    public static Location at(double lat, double lng) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lng);
        l.setAccuracy(5);
        l.setTime(System.currentTimeMillis());
        return l;
    }

    /**
     * Polls until done holds and fails after 15 s. Each pass runs the main looper and then sleeps
     * 20 ms, so results posted from background work are applied between checks.
     */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    public static <T extends Fragment> T tab(FragmentActivity host, Class<T> type) {
        // Returns the first attached fragment of that type, or null if none is attached yet.
        for (Fragment f : host.getSupportFragmentManager().getFragments()) if (type.isInstance(f)) return type.cast(f);
        return null;
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** A device with camera, compass, accelerometer and location on. */
    public static void deviceWithArFeatures(Application app) {
        // Declares every hardware feature the landing checks for, one camera and an enabled GPS
        // provider.
        for (String f : new String[] {PackageManager.FEATURE_CAMERA_ANY, PackageManager.FEATURE_CAMERA,
                PackageManager.FEATURE_SENSOR_COMPASS, PackageManager.FEATURE_SENSOR_ACCELEROMETER, PackageManager.FEATURE_LOCATION}) {
            shadowOf(app.getPackageManager()).setSystemFeature(f, true);
        }
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    @Test
    public void landingAsksForLocationShowsTheTutorialOnceThenTheTabs() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        deviceWithArFeatures(app);
        MainActivityCarparkAR landing = Robolectric.buildActivity(MainActivityCarparkAR.class).setup().get();

        // Without location permission, the tap shows an explanation mentioning location and starts
        // nothing.
        landing.findViewById(R.id.currentLocation).performClick();
        TextView why = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertTrue(why.getText().toString().contains("location"));
        assertEquals(null, shadowOf(landing).getNextStartedActivity());

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA);
        // Once permissions are held, the first use goes to the tutorial instead of the tabs.
        landing.findViewById(R.id.currentLocation).performClick();
        Intent first = shadowOf(landing).getNextStartedActivity();
        assertEquals(TutorialActivity.class.getName(), first.getComponent().getClassName());
        // the fix the GPS sends becomes the point the tabs search around
        Location fix = at(1.3326, 103.8508);
        // A fix delivered by the GPS provider replaces userSelectedLocation.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1.3326, MainActivityCarparkAR.userSelectedLocation.getLatitude(), 1e-9);

        TutorialActivity tutorial = Robolectric.buildActivity(TutorialActivity.class, first).setup().get();
        // Next advances to the second text in R.array.carpark_tutorial.
        tutorial.findViewById(R.id.tutorialNext).performClick();
        assertEquals(app.getResources().getStringArray(R.array.carpark_tutorial)[1],
                text(tutorial.getWindow().getDecorView(), R.id.tutorialText));
        // Skip opens the tabs and stores false for "ShowARTutorial" in the "Show Tutorial"
        // preferences (mode 0 is private).
        tutorial.findViewById(R.id.tutorialSkip).performClick();
        assertEquals(SwipeFragmentTabsActivity.class.getName(), shadowOf(tutorial).getNextStartedActivity().getComponent().getClassName());
        assertFalse(app.getSharedPreferences("Show Tutorial", 0).getBoolean("ShowARTutorial", true));

        // With the tutorial marked as seen, the landing goes straight to the tabs.
        landing.findViewById(R.id.currentLocation).performClick();
        assertEquals(SwipeFragmentTabsActivity.class.getName(), shadowOf(landing).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void allowingLocationTakesTheLastFixBeforeTheTutorialPausesTheLanding() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        deviceWithArFeatures(app);
        // Only the camera is held, so the tap still leads to the location rationale.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);   // allowed before, as for AR for EASE
        // The provider already holds this fix before the landing exists, and nulling
        // userSelectedLocation leaves that fix as its only source.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(at(1.3326, 103.8508));
        MainActivityCarparkAR.userSelectedLocation = null;
        MainActivityCarparkAR landing = Robolectric.buildActivity(MainActivityCarparkAR.class).setup().get();
        landing.findViewById(R.id.currentLocation).performClick();
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Replays the landing's own request as granted, answering each permission it asked for.
        ShadowActivity.PermissionsRequest asked = shadowOf(landing).getLastRequestedPermission();
        shadowOf(app).grantPermissions(asked.requestedPermissions);
        landing.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        // the tutorial opens at once, and the landing's pause stops the updates before any came
        assertEquals(TutorialActivity.class.getName(), shadowOf(landing).getNextStartedActivity().getComponent().getClassName());
        // The value can only come from the fix held before the landing paused, because no update
        // is delivered afterwards.
        assertEquals(1.3326, MainActivityCarparkAR.userSelectedLocation.getLatitude(), 1e-9);
    }

    @Test
    public void landingLinksToOtherLocationsTermsAndTheTutorial() {
        MainActivityCarparkAR landing = Robolectric.buildActivity(MainActivityCarparkAR.class).setup().get();

        // Other locations and terms both open the web screen with a URL taken from string
        // resources.
        landing.findViewById(R.id.searchCriteria).performClick();
        Intent other = shadowOf(landing).getNextStartedActivity();
        assertEquals("com.example.eservices.WebviewActivity", other.getComponent().getClassName());
        assertEquals(landing.getString(R.string.carpark_in_other_location), other.getStringExtra("url"));

        landing.findViewById(R.id.termsCondition).performClick();
        assertEquals(landing.getString(R.string.carpark_terms_and_conditions), shadowOf(landing).getNextStartedActivity().getStringExtra("url"));

        // the tutorial, before the feature was ever used: it returns to the landing
        landing.findViewById(R.id.tutorialButton).performClick();
        // Builds the tutorial from the intent the button started.
        TutorialActivity tutorial = Robolectric.buildActivity(TutorialActivity.class, shadowOf(landing).getNextStartedActivity()).setup().get();
        tutorial.findViewById(R.id.tutorialSkip).performClick();
        // Opened from the button, skip finishes the tutorial and starts nothing, instead of going
        // to the tabs.
        assertTrue(tutorial.isFinishing());
        assertEquals(null, shadowOf(tutorial).getNextStartedActivity());
    }

    @Test
    public void nearbyListShowsLotsAndDistanceAndATapOpensTheRates() throws Exception {
        SwipeFragmentTabsActivity host = Robolectric.buildActivity(SwipeFragmentTabsActivity.class).setup().get();
        RecentTabActivity list = tab(host, RecentTabActivity.class);
        // The list tab fills asynchronously; its adapter stays null until results arrive.
        waitFor(() -> list.getListAdapter() != null);
        ListAdapter rows = list.getListAdapter();
        // Three car parks, nearest first.
        assertEquals(3, rows.getCount());

        ListView listView = list.getListView();
        View nearest = rows.getView(0, null, listView);
        assertEquals("GT01", text(nearest, R.id.label));
        assertEquals("Blk 101 Garden Road", text(nearest, R.id.address));
        assertEquals("120", text(nearest, R.id.numAvail));
        // Distance is shown as whole metres followed by "m away".
        assertTrue(text(nearest, R.id.distance).matches("\\d+m away"));
        assertEquals("N/A", text(rows.getView(2, null, listView), R.id.numAvail));   // GT02 sends no lot data

        // A row tap opens the rates screen with that car park's number and address.
        shadowOf(listView).performItemClick(0);
        Intent rates = shadowOf(host).getNextStartedActivity();
        assertEquals("com.example.mapservices.CarparkRateInformation", rates.getComponent().getClassName());
        assertEquals("GT01", rates.getStringExtra("cpkNo"));
        assertEquals("Blk 101 Garden Road", rates.getStringExtra("cpkAddress"));
        // the rates screen reads the rate store the tap filled
        waitFor(() -> ShowMapMain.carRateList.size() == 6);
        assertEquals("$0.65", ShowMapMain.motorcycleRateList.get(0).getRate());
    }

    public static MapboxMap mapOf(View tab) {
        // getMapAsync hands the map over through a callback, and the idle lets it run; this
        // returns null if the callback has not run by then.
        AtomicReference<MapboxMap> map = new AtomicReference<>();
        ((MapView) tab.findViewById(R.id.mapView)).getMapAsync(map::set);
        shadowOf(Looper.getMainLooper()).idle();
        return map.get();
    }

    @Test
    public void mapShowsLotsAndTheDrawerHasTodaysRateDriveTimeAndDirections() throws Exception {
        // Fixes the current time used to pick today's rate row.
        System.setProperty(MapRoutes.NOW_PROPERTY, "2026-12-19T12:30");   // a Saturday, past noon
        Application app = RuntimeEnvironment.getApplication();
        // Location permissions and a fix at LAT, LNG, so the map centres on the search point.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(at(LAT, LNG));
        SwipeFragmentTabsActivity host = Robolectric.buildActivity(SwipeFragmentTabsActivity.class).setup().get();
        // Selects the first tab; the map tab is looked up by type right after.
        host.mTabHost.setCurrentTab(0);
        View tab = tab(host, MapBoxTabActivity.class).getView();
        MapboxMap map = mapOf(tab);
        LatLng gt01 = new LatLng(1.33300, 103.84990);
        // Waits until the marker layer has a feature under GT01's screen position; its properties
        // carry the name and the lot count.
        waitFor(() -> !map.queryRenderedFeatures(map.getProjection().toScreenLocation(gt01), "MARKER_LAYER_ID").isEmpty());
        List<Feature> marker = map.queryRenderedFeatures(map.getProjection().toScreenLocation(gt01), "MARKER_LAYER_ID");
        assertEquals("GT01", marker.get(0).getStringProperty("name"));
        assertEquals("120", marker.get(0).getStringProperty("lotsAvailable"));

        // A tap on the marker opens the drawer; the drive time shown there arrives later than the
        // rest, so the test waits for "drive".
        map.performMapClick(gt01);
        waitFor(() -> text(tab, R.id.distance).contains("drive"));
        assertEquals("GT01", text(tab, R.id.label));
        assertEquals("120", text(tab, R.id.numAvail));
        assertEquals("$1.20", text(tab, R.id.rate_car));   // Saturday's day row: not Sunday's $0.00, nor the night's $0.60
        assertEquals("/ 30 mins", text(tab, R.id.duration_car));
        // Distance in metres, then drive time in minutes, singular or plural.
        assertTrue(text(tab, R.id.distance).matches("\\d+m away \\| \\d+ mins? drive"));

        tab.findViewById(R.id.directionMins).performClick();
        Intent directions = shadowOf(host).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, directions.getAction());
        // Directions start at the search point (saddr) and end at the car park's address (daddr).
        assertTrue(directions.getDataString().startsWith("http://maps.google.com/maps?saddr=" + LAT + "," + LNG + "&daddr=Blk"));
        tab.findViewById(R.id.moreInfo).performClick();
        // More info opens the rates screen for the same car park.
        assertEquals("GT01", shadowOf(host).getNextStartedActivity().getStringExtra("cpkNo"));
    }

    /** Opens the map tab around the landing's fix and taps the car park at that point; returns the map tab's view. */
    static View drawerOf(double lat, double lng) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(at(LAT, LNG));
        // Unlike the map test above, no tab is selected here; the map tab's view is looked up
        // directly.
        SwipeFragmentTabsActivity host = Robolectric.buildActivity(SwipeFragmentTabsActivity.class).setup().get();
        View tab = tab(host, MapBoxTabActivity.class).getView();
        MapboxMap map = mapOf(tab);
        LatLng point = new LatLng(lat, lng);
        // Waits for a marker under the point before tapping it, then waits for the drive time to
        // fill the drawer.
        waitFor(() -> !map.queryRenderedFeatures(map.getProjection().toScreenLocation(point), "MARKER_LAYER_ID").isEmpty());
        map.performMapClick(point);
        waitFor(() -> text(tab, R.id.distance).contains("drive"));
        return tab;
    }

    @Test
    public void drawerTakesTheRateOfTheRowWhoseHoursAreNow() throws Exception {
        System.setProperty(MapRoutes.NOW_PROPERTY, "2026-12-17T18:00");   // a Thursday evening
        View tab = drawerOf(1.33260, 103.85080);   // GT03: $1.00 from 7am to 5pm, $0.80 from 5pm to 7am
        assertEquals("GT03", text(tab, R.id.label));
        // 18:00 is past 5pm, so the evening row applies: $0.80, not the daytime $1.00.
        assertEquals("$0.80", text(tab, R.id.rate_car));
        assertEquals("/ 30 mins", text(tab, R.id.duration_car));
    }

    @Test
    public void drawerWithoutRatesSaysSo() throws Exception {
        // The rate request answers with an error code and no rate rows.
        StubServer.handle("services2.lanmerel.gov.sg/webapp/BC16AWCPKINFO/BC16SGetCpkRate",
                r -> Reply.xml("<CarparkRates><errCode>01</errCode></CarparkRates>"));
        View tab = drawerOf(1.33300, 103.84990);
        assertEquals("There are no parking charges information available.", text(tab, R.id.parking_charges_label));
        // The rate details become INVISIBLE, not GONE, so they still take their space.
        assertEquals(View.INVISIBLE, tab.findViewById(R.id.rate_details).getVisibility());
    }

    @Test
    public void aCarParkSendingNoLotCountIsOnTheMapAndItsDrawerSaysNA() throws Exception {
        // The only car park in this reply has no CpkAvail element.
        StubServer.handle("services2.lanmerel.gov.sg/webapp/BC16AWCPKINFO/BC16SGetCpkNearby", r -> Reply.xml("<CarparkList><Carparking>"
                + "<CarParkingNo>GT01</CarParkingNo><Address>Blk 101 Garden Road</Address><CoordX>1.33300</CoordX><CoordY>103.84990</CoordY>"
                + "</Carparking></CarparkList>"));
        View tab = drawerOf(1.33300, 103.84990);
        assertEquals("GT01", text(tab, R.id.label));
        assertEquals("N/A", text(tab, R.id.numAvail));
    }

    @Test
    public void aServerErrorIsToldAsAProblemNotAsNoCarParksNearby() throws Exception {
        // The nearby search answers 500 with an empty body.
        StubServer.handle("services2.lanmerel.gov.sg/webapp/BC16AWCPKINFO/BC16SGetCpkNearby", r -> Reply.of(500, "text/plain", new byte[0]));
        Robolectric.buildActivity(SwipeFragmentTabsActivity.class).setup();
        // Both tabs search, so each shows one toast.
        waitFor(() -> ShadowToast.shownToastCount() == 2);   // the map tab's and the list tab's
        assertTrue(ShadowToast.showedToast("There is a problem retrieving the information for you. Please try again later."));
        // Neither "no car parks near you" message may appear for a failure.
        assertFalse(ShadowToast.showedToast("There are no Northwind car parks near you. Please try again later."));
        assertFalse(ShadowToast.showedToast("There are no HDB car parks near you. Please try again later."));
    }

    @Test
    public void listLoadsItsNextPageAtTheEnd() throws Exception {
        // 15 car parks 20 m apart going north from the point asked about
        StubServer.handle("services2.lanmerel.gov.sg/webapp/BC16AWCPKINFO/BC16SGetCpkNearby", r -> {
            // Each car park is i × 0.00018° of latitude north of the asked point, about 20 m per
            // step: P1 at about 20 m and P15 at about 300 m. Each has i lots.
            double lat = Double.parseDouble(r.param("latd")), lng = Double.parseDouble(r.param("longd"));
            StringBuilder xml = new StringBuilder("<CarparkList>");
            for (int i = 1; i <= 15; i++) {
                xml.append("<Carparking><CarParkingNo>P").append(i).append("</CarParkingNo><Address>Lot ").append(i)
                        .append("</Address><CoordX>").append(lat + i * 0.00018).append("</CoordX><CoordY>").append(lng)
                        .append("</CoordY><CpkAvail>").append(i).append("</CpkAvail></Carparking>");
            }
            return Reply.xml(xml.append("</CarparkList>").toString());
        });
        SwipeFragmentTabsActivity host = Robolectric.buildActivity(SwipeFragmentTabsActivity.class).setup().get();
        RecentTabActivity list = tab(host, RecentTabActivity.class);
        waitFor(() -> list.getListAdapter() != null);
        // The first page shows 11 of the 15.
        assertEquals(11, list.getListAdapter().getCount());

        // Selecting row 10, the last loaded row, makes the list load the remaining four.
        list.getListView().setSelection(10);   // scrolled to the last row
        waitFor(() -> list.getListAdapter().getCount() == 15);
        // Still ordered by distance, so the farthest car park, P15, ends up last.
        assertEquals("P15", ((POI) list.getListAdapter().getItem(14)).getPoiNumber());
    }

    @Test
    public void noCarParksNearbyIsToldAndTheListStaysEmpty() throws Exception {
        // About 0.033° south and 0.05° west of the search point, roughly 3.7 km by 5.5 km, so
        // about 6.6 km away.
        MainActivityCarparkAR.userSelectedLocation = at(1.30, 103.80);   // far from every car park
        SwipeFragmentTabsActivity host = Robolectric.buildActivity(SwipeFragmentTabsActivity.class).setup().get();
        RecentTabActivity list = tab(host, RecentTabActivity.class);
        // The tabs report an empty result with a toast.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("There are no"));
        // The list never gets an adapter when nothing is found.
        assertEquals(null, list.getListAdapter());
    }
}
