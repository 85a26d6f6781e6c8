/*
 * Robolectric tests for the map services screen. Each test starts from openMap, which sends
 * directions requests to MapRoutes, grants location permissions and plants a GPS fix. It also
 * clears ShowMapMain's static locations and shows a new ShowMapMain in MainActivity. Helpers then
 * act like a user: chooseTheme picks a layer theme, carparkDrawer sets the server clock through a
 * system property and taps a car park, tapListRow taps a theme row, and startedActivity builds
 * whatever activity a tap started. clearClock removes the clock property after every test.
 */
package com.example.mapservices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.SlidingDrawer;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.example.mapservices.model.Address;
import com.example.mapservices.model.CarparkRate;
import com.example.mapservices.model.ShopDetails;
import com.example.mapservices.model.POI;
import com.mapbox.mapboxsdk.geometry.LatLng;
import hdb.android.stub.MapRoutes;
import hdb.android.stub.StubServer;
import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;

import hdb.android.MainActivity;
import hdb.android.R;
import hdb.android.stub.StubTestBase;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The map services jobs, from the home screen's Map Services tile on. */
public class MapServicesTest extends StubTestBase {
    /**
     * The planted device fix: the camera target at start is compared with these, and the next fix
     * in the search test reuses them.
     */
    static final double LAT = 1.33260, LNG = 103.84968;
    /**
     * The controller is kept so tests can pause and resume the host. map is the ShowMapMain in
     * main_content and is reassigned when a search pick replaces it.
     */
    ActivityController<MainActivity> screen;
    MainActivity activity;
    ShowMapMain map;

    /**
     * Unlike Ui.waitFor, this checks before idling, gives up after 15 s and declares no checked
     * exception, so plain lambdas and helpers can call it.
     */
    static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));   // runs delayed posts too (the search debounce)
            // An interrupt is rethrown unchecked so that the signature stays free of checked
            // exceptions.
            try { Thread.sleep(20); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
    }

    @Before
    public void openMap() {
        // ConciergeRoutes answers the same directions key (added after MapRoutes) for "lat,lng" ends only;
        // MapRoutes.directions also takes the car park addresses this screen sends.
        StubServer.handle("maps.googleapis.com/maps/api/directions/json", MapRoutes::directions);
        Application app = RuntimeEnvironment.getApplication();
        // Both permissions are granted, and the fix is set as last known, before the fragment
        // first asks for a location.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(LAT);
        fix.setLongitude(LNG);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        // These statics outlive a test in the same process, so they are nulled here. The wait at
        // the end then shows that the new fragment set userSelectedLocation itself.
        ShowMapMain.userSelectedLocation = null;
        ShowMapMain.searchedLocation = null;
        screen = Robolectric.buildActivity(MainActivity.class).setup();
        activity = screen.get();
        // as the home screen's Map Services tile does (MainHome.loadFragmentManager)
        activity.getSupportFragmentManager().beginTransaction()
                .replace(R.id.main_content, new ShowMapMain(), "HDB Map Services ").addToBackStack(null).commit();
        // The commit is asynchronous. Idling runs it so findFragmentById returns the new fragment.
        shadowOf(Looper.getMainLooper()).idle();
        map = (ShowMapMain) activity.getSupportFragmentManager().findFragmentById(R.id.main_content);
        waitFor(() -> ShowMapMain.userSelectedLocation != null);
    }

    /** The map the stand-in MapView hands out (one per view). */
    MapboxMap mapboxMap() {
        // A one-element array lets the callback store the map, since a lambda cannot assign a
        // local variable.
        MapboxMap[] m = new MapboxMap[1];
        ((MapView) map.getView().findViewById(R.id.mapView)).getMapAsync(x -> m[0] = x);
        waitFor(() -> m[0] != null);
        return m[0];
    }

    /** A tap on the layer menu item, then on a theme of its popup. */
    void chooseTheme(int id) {
        // The adapter is nulled first so the wait below passes only once the newly chosen theme
        // has filled the list.
        map.setListAdapter(null);
        shadowOf(activity).clickMenuItem(R.id.map_layer);
        // The theme button is looked up inside popupWindow's content view, which the menu click is
        // expected to have shown.
        map.popupWindow.getContentView().findViewById(id).performClick();
        waitFor(() -> map.getListAdapter() != null);
    }

    /** Car parks at the server clock's time (ISO local date-time), then a tap on the car park at lat/lng. */
    View carparkDrawer(String now, double lat, double lng) {
        // Sets the clock that MapRoutes answers with. Because system properties are process-wide,
        // clearClock removes it after each test.
        System.setProperty(MapRoutes.NOW_PROPERTY, now);
        chooseTheme(R.id.carparks);
        View v = map.getView();
        ((TextView) v.findViewById(R.id.distance)).setText("");
        // A map click at the car park's coordinates acts as a tap on its marker.
        mapboxMap().performMapClick(new LatLng(lat, lng));
        waitFor(() -> ((TextView) v.findViewById(R.id.distance)).getText().toString().contains("away"));
        // The sliding drawer must be open before the fragment's root view is returned.
        assertTrue(((SlidingDrawer) v.findViewById(R.id.carpark_sliding_drawer)).isOpened());
        return v;
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @After
    public void clearClock() {
        // Without this, one test's clock would carry into the next test's rates.
        System.clearProperty(MapRoutes.NOW_PROPERTY);
    }

    /**
     * On a Thursday mid-morning clock, GT01's drawer must show car and heavy-vehicle rates, 120
     * lots and a distance-and-drive line. Its more-info button then opens CarparkRateInformation,
     * whose rate tables are checked per day type and per vehicle tab.
     */
    @Test
    public void carparkMarkerShowsTodaysRateLotsAndDriveTimeThenRateTables() {
        View drawer = carparkDrawer("2026-12-17T10:15", 1.33300, 103.84990);   // a Thursday
        assertEquals("GT01", text(drawer, R.id.label));
        assertEquals("$0.60", text(drawer, R.id.rate_car));
        assertEquals("/ 30 mins", text(drawer, R.id.duration_car));
        assertEquals("$1.20", text(drawer, R.id.rate_heavy));
        assertEquals("120", text(drawer, R.id.numAvail));
        // The pattern accepts any metres and minutes, with "min" or "mins". The message argument
        // prints the actual text if it fails.
        assertTrue(text(drawer, R.id.distance), text(drawer, R.id.distance).matches("\\d+m away \\| \\d+ mins? drive"));

        drawer.findViewById(R.id.moreInfo).performClick();
        Intent more = shadowOf(activity).getNextStartedActivity();
        assertEquals(CarparkRateInformation.class.getName(), more.getComponent().getClassName());
        // Robolectric only records the start, so the intent is built into a real activity here.
        CarparkRateInformation info = Robolectric.buildActivity(CarparkRateInformation.class, more).setup().get();
        View root = info.getWindow().getDecorView();
        // Rate details arrive later, so the test waits for the type text before reading the
        // tables.
        waitFor(() -> text(root, R.id.carparkType).length() > 0);
        assertEquals("Multi-storey car park", text(root, R.id.carparkType));
        assertEquals("Garden Parking Services", text(root, R.id.carparkProviderName));
        ListAdapter weekdays = ((ListView) root.findViewById(R.id.listViewWeekdays)).getAdapter();
        assertEquals(1, weekdays.getCount());   // two windows at one rate: "All day"
        assertEquals("All day", ((CarparkRate) weekdays.getItem(0)).getTimeRange());
        assertEquals(2, ((ListView) root.findViewById(R.id.listViewSaturdays)).getAdapter().getCount());
        // After tabMotor is clicked, the same weekday list is read again and must now show the
        // other vehicle's rate.
        root.findViewById(R.id.tabMotor).performClick();
        assertEquals("$0.65", ((CarparkRate) ((ListView) root.findViewById(R.id.listViewWeekdays)).getAdapter().getItem(0)).getRate());
    }

    /** A row of the theme list, as a tap on it. */
    void tapListRow(int position) {
        // themeList is clicked first to show the list, as a user would before tapping a row.
        map.themeList.performClick();
        // The shadow fires the list's item click for that position without a laid-out row view.
        shadowOf(map.getListView()).performItemClick(position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    <T extends android.app.Activity> T startedActivity(android.app.Activity from, Class<T> type) {
        // Takes, and so consumes, the next start recorded on the given activity. It checks the
        // start's target class and builds that activity.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().get();
    }

    /**
     * Seeds one recent address, opens the address search and checks the recents and the
     * suggestions for a typed query. Picking one must give a new ShowMapMain centred on it, and a
     * later device fix must not move the camera away.
     */
    @Test
    public void addressSearchShowsRecentsAndSuggestionsAndCentresTheMapOnThePick() {
        Application app = RuntimeEnvironment.getApplication();
        // A recent is stored under its name, with a value that packs address, latitude and
        // longitude separated by "|". SORTED_URLS holds a long under the same name.
        app.getSharedPreferences("HDB_PREFERENCES", Context.MODE_PRIVATE).edit()
                .putString("GARDEN TOWN LIBRARY", "2 LIBRARY LANE|1.33350|103.84900").commit();
        app.getSharedPreferences("SORTED_URLS", Context.MODE_PRIVATE).edit().putLong("GARDEN TOWN LIBRARY", 1L).commit();

        ShowMapMain.clearSearch.performClick();   // the search icon beside the empty search box
        shadowOf(Looper.getMainLooper()).idle();
        AddrSearchActivity search = (AddrSearchActivity) activity.getSupportFragmentManager().findFragmentById(R.id.main_content);
        // Before anything is typed, only the seeded recent is listed.
        assertEquals(1, search.getListAdapter().getCount());
        assertEquals("GARDEN TOWN LIBRARY", ((Address) search.getListAdapter().getItem(0)).getName());
        // the close button's white icon is drawn dark on the white page
        assertNotEquals(android.graphics.Color.WHITE, ((ImageView) search.getView().findViewById(R.id.closeButton)).getImageTintList().getDefaultColor());

        ((TextView) search.getView().findViewById(R.id.auto_complete_edit_text)).setText("blk garden");
        // Three rows are expected for the typed text, and row 1 is the block address picked next.
        waitFor(() -> search.getListAdapter().getCount() == 3);
        assertEquals("BLK 105 GARDEN ROAD", ((Address) search.getListAdapter().getItem(1)).getName());

        shadowOf(search.getListView()).performItemClick(1);
        shadowOf(Looper.getMainLooper()).idle();
        ShowMapMain picked = (ShowMapMain) activity.getSupportFragmentManager().findFragmentById(R.id.main_content);
        // The pick replaces the search with a new ShowMapMain instance, so map is repointed for
        // the mapboxMap helper.
        assertTrue(picked != map);
        map = picked;
        // btnAddrSearch is static, so the check reads whichever fragment set it last.
        waitFor(() -> "BLK 105 GARDEN ROAD".contentEquals(ShowMapMain.btnAddrSearch.getText()));
        assertEquals(1.33200, mapboxMap().getCameraPosition().target.getLatitude(), 1e-6);
        // The pick is saved as a recent under its own name.
        assertTrue(app.getSharedPreferences("HDB_PREFERENCES", Context.MODE_PRIVATE).contains("BLK 105 GARDEN ROAD"));
        Location fix = new Location(LocationManager.GPS_PROVIDER);   // the next fix leaves the map on the pick
        fix.setLatitude(LAT);
        fix.setLongitude(LNG);
        // simulateLocation delivers the fix to listeners. The camera must stay on the searched
        // point rather than return to the device position.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1.33200, mapboxMap().getCameraPosition().target.getLatitude(), 1e-6);
    }

    /**
     * Opens a second map and pops it at once, before its map style loads. The first map fragment
     * must be back in main_content afterwards.
     */
    @Test
    public void backRightAfterOpeningTheMapBeforeItsStyleLoaded() {
        activity.getSupportFragmentManager().beginTransaction()
                .replace(R.id.main_content, new ShowMapMain(), "HDB Map Services ").addToBackStack(null).commit();
        // executePendingTransactions runs the replace without idling the looper, so the map's
        // asynchronous loading has not had a turn.
        activity.getSupportFragmentManager().executePendingTransactions();   // shown; its map and style not loaded yet
        activity.getSupportFragmentManager().popBackStackImmediate();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(map, activity.getSupportFragmentManager().findFragmentById(R.id.main_content));
    }

    /**
     * Street view must open at the tapped kindergarten row's coordinates, not at the device fix.
     */
    @Test
    public void streetViewOpensAtTheChosenListItem() {
        chooseTheme(R.id.kindergartens);
        tapListRow(1);   // Little Oaks Kindergarten, 1.33190, 103.84890
        ShowMapMain.streetview.performClick();
        StreetViewActivity street = startedActivity(activity, StreetViewActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        com.google.android.gms.maps.StreetViewPanorama[] pano = new com.google.android.gms.maps.StreetViewPanorama[1];
        ((com.google.android.gms.maps.StreetViewPanoramaFragment) street.getFragmentManager()
                .findFragmentById(R.id.streetviewpanorama)).getStreetViewPanoramaAsync(p -> pano[0] = p);
        // Waits both for the panorama callback and for the panorama to report a location.
        waitFor(() -> pano[0] != null && pano[0].getLocation() != null);
        assertEquals(1.33190, pano[0].getLocation().position.latitude, 1e-6);
        assertEquals(103.84890, pano[0].getLocation().position.longitude, 1e-6);
    }

    @Test
    public void heartlandSpotShowsDetailsPhotoAndLinks() {
        chooseTheme(R.id.crgHeartLandTrail);
        assertEquals(3, map.getListAdapter().getCount());   // the trail's radius covers the whole island
        tapListRow(0);
        HeartlandDetailActivity spot = startedActivity(activity, HeartlandDetailActivity.class);
        View root = spot.getWindow().getDecorView();
        // Details arrive later, so the wait targets the description. The photo is then checked
        // only for a bitmap of non-zero width.
        waitFor(() -> text(root, R.id.heartlandDescription).length() > 0);
        assertTrue(text(root, R.id.heartlandDescription).startsWith("A short walk round the old clock tower"));
        assertTrue(((android.graphics.drawable.BitmapDrawable) ((android.widget.ImageView) root.findViewById(R.id.heartlandImage))
                .getDrawable()).getBitmap().getWidth() > 0);
        // trim drops surrounding whitespace. Both link titles must follow the label in one line.
        assertEquals("Find out more at: Trail guide, Trail map", text(root, R.id.heartlandLink).trim());
    }

    @Test
    public void shopsOfABlockAndAShopsDetails() {
        chooseTheme(R.id.hdbShops);
        // the callout of the nearest block (drawn above its marker)
        mapboxMap().performMapClick(new LatLng(1.33310 + 0.0009, 103.85000));
        ListShopsActivity shops = startedActivity(activity, ListShopsActivity.class);
        View root = shops.getWindow().getDecorView();
        assertEquals("BLOCK 101 GARDEN ROAD", text(root, R.id.blockName));
        ListView list = root.findViewById(R.id.listView);
        waitFor(() -> list.getAdapter() != null);
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("Sunrise Bakery", ((ShopDetails) list.getAdapter().getItem(0)).getShopName());

        shadowOf(list).performItemClick(0);
        // peekNextStartedActivity waits for the detail start without consuming it, so
        // startedActivity can still take it.
        waitFor(() -> shadowOf(shops).peekNextStartedActivity() != null);
        ShopsDetailActivity detail = startedActivity(shops, ShopsDetailActivity.class);
        View d = detail.getWindow().getDecorView();
        assertEquals("Sunrise Bakery", text(d, R.id.blockName));
        assertEquals("61110001", text(d, R.id.telNo_value));
        assertEquals("20% off birthday cakes", text(d, R.id.promoDescription_value));
        d.findViewById(R.id.telNo_value).performClick();
        assertEquals("tel:61110001", shadowOf(detail).getNextStartedActivity().getDataString());
        d.findViewById(R.id.showShopDirection).performClick();
        // daddr is the destination parameter of the directions link, and it must begin with the
        // block number.
        assertTrue(shadowOf(detail).getNextStartedActivity().getDataString().contains("daddr=101"));
    }

    @Test
    public void shopsOfABlockOpenedOfflineShowNoShops() throws Exception {
        ListShopsActivity.shopDetail = null;   // no block's shops loaded yet
        StubServer.online(false);
        try {
            Intent open = new Intent(activity, ListShopsActivity.class).putExtra("block", "101")
                    .putExtra("street", "GARDEN ROAD").putExtra("postal", "310101").putExtra("filter", "");
            ListView list = Robolectric.buildActivity(ListShopsActivity.class, open).setup().get().findViewById(R.id.listView);
            waitFor(() -> list.getAdapter() != null);
            assertEquals(0, list.getAdapter().getCount());
        } finally {
            StubServer.online(true);
        }
    }

    /**
     * Choosing a category from the sort menu must narrow the three blocks to one and send the
     * category code to the server.
     */
    @Test
    public void shopCategoryFilterKeepsOnlyBlocksWithThatCategory() {
        chooseTheme(R.id.hdbShops);
        assertEquals(3, map.getListAdapter().getCount());
        // Nulling the adapter makes the wait below see only the filtered list.
        map.setListAdapter(null);
        shadowOf(activity).clickMenuItem(R.id.sortButton);
        map.popupWindow.getContentView().findViewById(R.id.CT6504).performClick();   // Dining
        waitFor(() -> map.getListAdapter() != null);
        assertEquals(1, map.getListAdapter().getCount());
        assertEquals("101", ((POI) map.getListAdapter().getItem(0)).getPoiNumber());
        // The recorded requests are scanned for one that carries the category parameter.
        assertTrue(StubServer.requests().stream().anyMatch(r -> r.contains("category=CT6504")));
    }

    /**
     * Choosing the car park theme schedules a refresh. After the Settings row is toggled and the
     * map reopened, none must be scheduled.
     */
    @Test
    public void realTimeSwitchInSettingsTurnsTheOneMinuteRefreshOnAndOff() {
        chooseTheme(R.id.carparks);
        // A true result from cancel() counts as a refresh having been scheduled. The call also
        // cancels it, so it does not fire during later steps.
        assertTrue("refresh scheduled", map.timertask.cancel());

        // the Settings screen, as the drawer opens it, and its real-time row
        com.example.settings.SettingsActivity settings = new com.example.settings.SettingsActivity();
        // commitNow runs the replace immediately, so getView is ready on the next line.
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.main_content, settings).commitNow();
        ListView rows = settings.getView().findViewById(R.id.ListViewSettings);
        // Row 1 is built straight from the adapter because the list is not laid out.
        View row = rows.getAdapter().getView(1, null, rows);
        assertEquals("Update car park lot availability in real time", text(row, R.id.tv_item));
        row.performClick();

        // openMap is called again to build a new activity and map that must read the changed
        // setting.
        openMap();
        chooseTheme(R.id.carparks);
        assertTrue("no refresh", !map.timertask.cancel());
    }

    /**
     * Pausing the host must leave no refresh scheduled, and resuming must schedule one again.
     */
    @Test
    public void carParkRefreshRunsOnlyWhileTheMapShows() {
        chooseTheme(R.id.carparks);
        screen.pause();   // another screen on top, or the map left
        assertTrue("no refresh while paused", !map.timertask.cancel());
        screen.resume();
        assertTrue("refresh scheduled again", map.timertask.cancel());
    }

    /**
     * Before any theme is chosen, the camera sits on the planted fix. The kindergarten theme then
     * gives two rows and two map features, and the list button swaps the map for the list.
     */
    @Test
    public void mapOpensAtDeviceLocationAndThemeShowsNearbyAmenities() {
        CameraPosition camera = mapboxMap().getCameraPosition();
        assertEquals(LAT, camera.target.getLatitude(), 1e-6);
        assertEquals(LNG, camera.target.getLongitude(), 1e-6);

        chooseTheme(R.id.kindergartens);
        ListAdapter rows = map.getListAdapter();
        assertEquals(2, rows.getCount());
        assertEquals("Sunflower Kindergarten", ((POI) rows.getItem(0)).getPoiNumber());
        assertEquals(2, map.featureCollection.features().size());

        map.themeList.performClick();
        assertEquals(View.VISIBLE, map.getView().findViewById(R.id.mapList_container).getVisibility());
        assertEquals(View.GONE, map.getView().findViewById(R.id.map_container).getVisibility());
    }

    /**
     * The car rate must follow the server clock's day type, including a Thursday marked as a
     * public holiday in the settings preferences.
     */
    @Test
    public void drawerRateFollowsTheServersDayType() {
        assertEquals("$1.20", text(carparkDrawer("2026-12-19T12:30", 1.33300, 103.84990), R.id.rate_car));   // Saturday past noon: the day rate
        assertEquals("$0.00", text(carparkDrawer("2026-12-20T10:15", 1.33300, 103.84990), R.id.rate_car));   // Sunday
        // The key is the clock's date and time in the form shown. The same Thursday slot that
        // gives $0.60 in the first test must now give the holiday rate.
        RuntimeEnvironment.getApplication().getSharedPreferences(map.getString(R.string.settings), Context.MODE_PRIVATE)
                .edit().putString("2026-12-17 10:15AM", "public holiday").commit();
        assertEquals("$0.00", text(carparkDrawer("2026-12-17T10:15", 1.33300, 103.84990), R.id.rate_car));   // PH, a Thursday
    }

    /**
     * A second car park with no rate for the day must show an empty car rate, not the $1.20 left
     * over from GT01.
     */
    @Test
    public void aCarparkWithNoRateForTodayKeepsNoneOfThePreviousOne() {
        assertEquals("$1.20", text(carparkDrawer("2026-12-19T12:30", 1.33300, 103.84990), R.id.rate_car));   // GT01, Saturday
        // userSelectedLocation is moved next to RW01 before the tap on it.
        ShowMapMain.userSelectedLocation.setLatitude(1.3600);
        ShowMapMain.userSelectedLocation.setLongitude(103.8700);
        View drawer = carparkDrawer("2026-12-19T12:30", 1.36000, 103.87050);   // RW01 has weekday rates only
        assertEquals("RW01", text(drawer, R.id.label));
        assertEquals("", text(drawer, R.id.rate_car));
    }

    /**
     * At 06:00 GT03 is outside every window. The label, rate and unit must all come from the same
     * rate row: $0.80 per 30 mins.
     */
    @Test
    public void outsideEveryTimeWindowTheRateAndUnitComeFromOneRow() {
        View drawer = carparkDrawer("2026-12-17T06:00", 1.33260, 103.85080);   // GT03; its night window crosses midnight
        assertEquals("Parking charges", text(drawer, R.id.parking_charges_label));
        assertEquals("$0.80", text(drawer, R.id.rate_car));
        assertEquals("/ 30 mins", text(drawer, R.id.duration_car));
    }

    @Test
    public void carparkWithoutLotDataShowsNA() {
        View drawer = carparkDrawer("2026-12-17T10:15", 1.33180, 103.84900);   // GT02
        assertEquals("GT02", text(drawer, R.id.label));
        assertEquals("N/A", text(drawer, R.id.numAvail));
        assertEquals("No Lot Information", text(drawer, R.id.numLabel));
        // Row 1 of the car park list is GT02. The POI keeps the raw "NA" value, and the row view
        // must render it as N/A, like the drawer.
        POI row = (POI) map.getListAdapter().getItem(1);
        assertEquals("NA", row.getCpkAvail());
        View rowView = map.getListAdapter().getView(1, null, map.getListView());
        assertEquals("N/A", text(rowView, R.id.numAvail));
    }
}
