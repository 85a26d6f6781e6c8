/*
 * Drives the resale and rental screens end to end under Robolectric, answering their network calls
 * from StubServer with the user placed by standAt. Each test starts from openTabs or openSummary
 * and steps from one screen to the next by reading the Intent a screen starts and building that
 * activity from it. Results arrive on background threads, so every check that depends on a reply
 * goes through waitFor, which idles the main looper until the condition holds. The static helpers
 * below are shared with ResaleRulesTest, which imports them, so changing a signature affects both
 * files.
 */
package com.example.resale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.ListFragment;
import androidx.viewpager.widget.ViewPager;

import com.example.resale.activities.DetailActivity;
import com.example.resale.activities.RecentTabActivity;
import com.example.resale.activities.SampleCamFragment;
import com.example.resale.activities.SampleCirclesDefault2;
import com.example.resale.activities.SwipeFragmentTabs;
import com.example.resale.adapter.SummaryListFragment2;
import com.example.resale.model.DetailItem;
import com.example.resale.model.POI;
import com.example.resale.model.SummaryItem;
import com.evvivo.architect.ArchitectView;
import com.mapbox.geojson.Feature;
import com.mapbox.geojson.Point;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.style.sources.GeoJsonSource;

import hdb.android.R;
import hdb.android.stub.StubServer;
import hdb.android.stub.StubTestBase;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The resale and rental screens from their entry (MainActivityResale with the "layer" extra)
 * against the stand-in server's data (stubs/server/data/resale): the user stands at
 * 1.3720, 103.8480, where 14 blocks lie within 200 m, 13 of them with resale transactions in the
 * last two years.
 */
public class ResaleJobsTest extends StubTestBase {
    /**
     * The user's position, used by standAt and checked against the map camera; the server's data
     * puts the blocks near this point.
     */
    static final double LAT = 1.3720, LNG = 103.8480;

    @Before
    public void setUp() throws Exception {
        // Static fields keep their values from one test to the next, so the server, the chosen
        // location and the tabs' stored coordinates are all cleared before each test.
        StubServer.reset();
        MainActivityResale.userSelectedLocation = null;
        SwipeFragmentTabs.lat = SwipeFragmentTabs.lng = 0;
        Application app = RuntimeEnvironment.getApplication();
        // With these permissions granted up front, no permission prompt can interrupt the flows;
        // the camera permission is for the camera tab.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.CAMERA);
        standAt(LAT, LNG);
    }

    @Test
    public void resaleListShowsNearbyBlocksWithCountsMoreOnScrollAndAmenities() {
        // The resale layer: the list tab should hold the first page of nearby blocks.
        SwipeFragmentTabs tabs = openTabs("resaleList");
        RecentTabActivity list = fragment(tabs, RecentTabActivity.class);
        waitFor(() -> list.getListAdapter() != null && list.getListAdapter().getCount() > 0);

        ListAdapter rows = list.getListAdapter();
        // The list shows 11 of the 13 blocks at first; the last two are loaded on scrolling, as
        // checked below.
        assertEquals(11, rows.getCount());
        POI first = (POI) rows.getItem(0);
        assertEquals("401", first.getPoiNumber());
        View row = rows.getView(0, null, list.getListView());
        assertEquals("401 ANG MO KIO AVE 10", text(row, R.id.label));
        // The resale distance text ends with a space, while the rental row's text does not, so
        // these strings must match exactly.
        assertEquals("3 Transactions | 40m away ", text(row, R.id.distance));
        View third = rows.getView(2, null, list.getListView());
        assertEquals("403 ANG MO KIO AVE 10", text(third, R.id.label));
        assertEquals("4 Transactions", text(third, R.id.transaction));
        // The location is sent with trailing zeros dropped, so 1.3720 and 103.8480 appear as 1.372
        // and 103.848 in the request.
        assertTrue(StubServer.requests().stream().anyMatch(r -> r.contains("4326to3414?latitude=1.372&longitude=103.848")));

        // scrolling to the end shows the other two blocks
        ListView listView = list.getListView();
        // Selecting row 10, the last of the 11 rows, brings the end of the list into view, which
        // triggers loading the next page.
        listView.setSelection(10);
        shadowOf(Looper.getMainLooper()).idle();
        waitFor(() -> list.getListAdapter().getCount() == 13);

        // the menu's swap item shows the amenities within 200 m, by kind
        assertTrue(shadowOf(tabs).clickMenuItem(R.id.swapButtonList));
        // After the swap the same list fragment holds amenities instead of blocks, 11 rows in all.
        waitFor(() -> list.getListAdapter() != null && list.getListAdapter().getCount() == 11);
        List<String> titles = titles(list.getListAdapter());
        // Each kind is a heading row followed by its places, and a kind with nothing nearby gets a
        // single row saying so.
        assertEquals(List.of("Child Care Centre", "LITTLE STEPS CHILD CARE", "BRIGHT START CHILD CARE", "Community Centre",
                "CENTRAL COMMUNITY CLUB", "Kindergarten", "SUNFLOWER KINDERGARTEN", "Market / Hawker Centre",
                "AVE 10 MARKET AND FOOD CENTRE", "MRT / LRT Station", "No MRT / LRT station within 200m"), titles);
        // An amenity row's item is a String array: element 0 is the title that titles() reads,
        // element 1 the block and distance on two lines.
        assertEquals("405 ANG MO KIO AVE 10\n61m away", ((String[]) list.getListAdapter().getItem(1))[1]);
        assertTrue(StubServer.requests().stream().anyMatch(r -> r.contains("BB33SAmenitiesList?coordX=103.848&coordY=1.372&inCoordType=LL84")));
    }

    @Test
    public void rentalListShowsBlocksRentedOutInTheLastYear() {
        // The rental layer runs through the same tabs and list fragment as the resale layer, with
        // the extra set to marketList.
        SwipeFragmentTabs tabs = openTabs("marketList");
        RecentTabActivity list = fragment(tabs, RecentTabActivity.class);
        waitFor(() -> list.getListAdapter() != null && list.getListAdapter().getCount() > 0);

        ListAdapter rows = list.getListAdapter();
        assertEquals(10, rows.getCount());
        View row = rows.getView(0, null, list.getListView());
        assertEquals("401 ANG MO KIO AVE 10", text(row, R.id.label));
        // One rental gives the singular "Transaction"; this block is 39m away here and 40m in the
        // resale list.
        assertEquals("1 Transaction | 39m away", text(row, R.id.distance));

        // a row opens the block's summary in the rental layer
        shadowOf(list.getListView()).performItemClick(0);
        // The click is read back as the Intent the tabs screen starts, not by building the summary
        // screen.
        Intent summary = shadowOf(tabs).getNextStartedActivity();
        assertEquals(SampleCirclesDefault2.class.getName(), summary.getComponent().getClassName());
        assertEquals("560401", summary.getStringExtra("postal"));
        assertEquals("marketList", summary.getStringExtra("layer"));
    }

    @Test
    public void mapTabMarksEachBlockAndItsCalloutOpensTheBlockSummary() {
        SwipeFragmentTabs tabs = openTabs("resaleList");
        TabHost tabHost = tabs.findViewById(android.R.id.tabhost);
        tabHost.setCurrentTabByTag("map");
        // Switching the tab host to the map tab leaves the pager on page 0.
        assertEquals(0, ((ViewPager) tabs.findViewById(R.id.pager)).getCurrentItem());
        // getMapAsync hands the map back through a callback, so a one-element array carries it out
        // of the lambda.
        MapboxMap[] map = new MapboxMap[1];
        ((MapView) tabs.findViewById(R.id.map)).getMapAsync(m -> map[0] = m);
        // The map, its style and the marker source all load asynchronously, so the test waits
        // until the source exists before querying it.
        waitFor(() -> map[0] != null && map[0].getStyle() != null && map[0].getStyle().getSource("GEOJSON_SOURCE_ID") != null);
        List<Feature> markers = ((GeoJsonSource) map[0].getStyle().getSource("GEOJSON_SOURCE_ID")).querySourceFeatures(null);
        // One feature for each of the 13 blocks with transactions; feature 0 is the nearest block
        // and is marked as selected.
        assertEquals(13, markers.size());
        Feature nearest = markers.get(0);
        assertEquals("401 ANG MO KIO AVE 10", nearest.getStringProperty("full_name"));
        assertTrue(nearest.getBooleanProperty("selected"));
        // The camera is centred on the user, within 1e-4 degrees of LAT.
        assertEquals(map[0].getCameraPosition().target.getLatitude(), LAT, 1e-4);

        // a tap on the nearest block's callout, just above its marker
        Point at = (Point) nearest.geometry();
        // The marker's screen y minus 28 dp converted to pixels; with a density of 2 that is 56
        // px, so a marker at y 400 gives 344.
        float markerTop = map[0].getProjection().toScreenLocation(new LatLng(at.latitude(), at.longitude())).y
                - 28 * tabs.getResources().getDisplayMetrics().density;
        // Binary search for the latitude whose screen point lies 6 px above markerTop: lo stays
        // below that point (larger y) and hi above it. Sixty halvings shrink the 0.01 degree range
        // far below one pixel, so hi ends just inside the callout.
        double lo = at.latitude(), hi = at.latitude() + 0.01;
        for (int i = 0; i < 60; i++) {
            double mid = (lo + hi) / 2;
            if (map[0].getProjection().toScreenLocation(new LatLng(mid, at.longitude())).y > markerTop - 6) lo = mid; else hi = mid;
        }
        // The click must be consumed by the map, which returns true, and it must start the summary
        // of block 401.
        assertTrue(map[0].performMapClick(new LatLng(hi, at.longitude())));
        Intent summary = shadowOf(tabs).getNextStartedActivity();
        assertEquals(SampleCirclesDefault2.class.getName(), summary.getComponent().getClassName());
        assertEquals("560401", summary.getStringExtra("postal"));
        assertEquals("401 ANG MO KIO AVE 10", summary.getStringExtra("name"));
        // The distance passed on is the same 40 m that the list row shows.
        assertEquals(40, summary.getIntExtra("distance", 0));
        assertEquals("resaleList", summary.getStringExtra("layer"));
    }

    @Test
    public void cameraTabLoadsTheWorldAndItsMarkerOpensTheBlockSummary() {
        SwipeFragmentTabs tabs = openTabs("resaleList");
        // Looked up only so that a missing camera fragment fails here with a clear message.
        fragment(tabs, SampleCamFragment.class);
        ArchitectView ar = tabs.findViewById(R.id.architectView);
        assertEquals("sample/4_ObtainPoiData_3_FromWebservice/index.html", ar.getWorldUrl());

        // The callback URL carries the marker's fields as query parameters; %20 decodes to a
        // space, so the title becomes "403 ANG MO KIO AVE 10".
        assertTrue(ar.invokeUrl("architectsdk://markerselected?id=2&lat=1.371548&lng=103.84818&postal=560403"
                + "&title=403%20ANG%20MO%20KIO%20AVE%2010&distance=53"));
        Intent summary = shadowOf(tabs).getNextStartedActivity();
        assertEquals(SampleCirclesDefault2.class.getName(), summary.getComponent().getClassName());
        assertEquals("560403", summary.getStringExtra("postal"));
        assertEquals("403 ANG MO KIO AVE 10", summary.getStringExtra("name"));
        // The distance parameter arrives as an int extra and lat as a double extra, not as
        // strings.
        assertEquals(53, summary.getIntExtra("distance", 0));
        assertEquals(1.371548, summary.getDoubleExtra("lat", 0), 1e-9);
    }

    @Test
    public void blockSummaryListsLotsPerFlatTypeAndTheAmenitiesPage() {
        // Builds the summary straight from the Intent the list's first row would send, skipping
        // the entry and tabs screens.
        SampleCirclesDefault2 summary = openSummary("resaleList");
        SummaryListFragment2 lots = page(summary, 0);
        waitFor(() -> lots.getListAdapter() != null);
        // One row per flat type; row 1 is the four-room type, with code "04".
        assertEquals(2, lots.getListAdapter().getCount());
        SummaryItem fourRoom = (SummaryItem) lots.getListAdapter().getItem(1);
        assertEquals("04", fourRoom.getFlatType());
        View row = lots.getListAdapter().getView(1, null, lots.getListView());
        // The price and area columns give the lowest and highest values over that type's
        // transactions, here two of them.
        assertEquals("$480,000 - $1,050,000", text(row, R.id.price));
        assertEquals("92 - 104 sqm | 2 Transactions", text(row, R.id.flrArea));

        SummaryListFragment2 amenities = page(summary, 1);
        waitFor(() -> amenities.getListAdapter() != null);
        assertTrue(titles(amenities.getListAdapter()).contains("LITTLE STEPS CHILD CARE"));
        // The no_transaction view is hidden because the amenities page has entries.
        assertEquals(View.GONE, amenities.getView().findViewById(R.id.no_transaction).getVisibility());
        // the summary map marks the block and its five amenities
        MapboxMap[] map = new MapboxMap[1];
        ((MapView) summary.findViewById(R.id.map)).getMapAsync(m -> map[0] = m);
        // Six features are expected: the block itself plus its five amenities.
        waitFor(() -> map[0] != null && map[0].getStyle() != null && map[0].getStyle().getSource("GEOJSON_SOURCE_ID") != null
                && ((GeoJsonSource) map[0].getStyle().getSource("GEOJSON_SOURCE_ID")).querySourceFeatures(null).size() == 6);
        // Feature 1 is an amenity, so its poi property selects the amenity icon.
        assertEquals("amenities_icon", ((GeoJsonSource) map[0].getStyle().getSource("GEOJSON_SOURCE_ID"))
                .querySourceFeatures(null).get(1).getStringProperty("poi"));

        // the row of a flat type opens its transactions
        shadowOf(lots.getListView()).performItemClick(1);
        // The details screen receives the flat type and the block's postal code.
        Intent details = shadowOf(summary).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("04", details.getStringExtra("flatType"));
        assertEquals("560401", details.getStringExtra("postal"));
    }

    @Test
    public void transactionDetailsOfOneFlatTypeInEachSortOrder() {
        SampleCirclesDefault2 summary = openSummary("resaleList");
        SummaryListFragment2 lots = page(summary, 0);
        waitFor(() -> lots.getListAdapter() != null);
        shadowOf(lots.getListView()).performItemClick(1);
        // The Intent the summary started is used to build DetailActivity itself.
        DetailActivity details = Robolectric.buildActivity(DetailActivity.class, shadowOf(summary).getNextStartedActivity()).setup().get();
        ListView list = details.findViewById(R.id.listView);
        waitFor(() -> list.getAdapter() != null);

        // newest first
        assertEquals(List.of("480,000", "1,050,000"), prices(list));
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("92 sqm", text(row, R.id.flrArea));
        assertEquals("01 TO 03 storey", text(row, R.id.numRange));
        // The lease line begins with the year the lease started; only that prefix is compared.
        assertTrue(((TextView) details.findViewById(R.id.leased)).getText().toString().startsWith("Lease commenced in 1978"));

        // Choices are the dialog's item positions 0 to 3; since the cheaper sale is also the newer
        // one, price and date orders pair up as shown.
        assertEquals(List.of("480,000", "1,050,000"), sortBy(details, list, 0));  // price, lowest first
        assertEquals(List.of("1,050,000", "480,000"), sortBy(details, list, 1));  // price, highest first
        assertEquals(List.of("1,050,000", "480,000"), sortBy(details, list, 2));  // registration, earliest first
        assertEquals(List.of("480,000", "1,050,000"), sortBy(details, list, 3));  // registration, latest first
    }

    // --- helpers ---

    private SwipeFragmentTabs openTabs(String layer) {
        // The layer extra picks resale or rental; the same value must reach the tabs screen.
        MainActivityResale entry = Robolectric.buildActivity(MainActivityResale.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivityResale.class).putExtra("layer", layer)).setup().get();
        // The current-location button reads the last known fix that standAt set and starts the
        // tabs screen.
        entry.findViewById(R.id.currentLocation).performClick();
        Intent next = shadowOf(entry).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(SwipeFragmentTabs.class.getName(), next.getComponent().getClassName());
        assertEquals(layer, next.getStringExtra("layer"));
        // visible() attaches the window so the tabs' views are laid out, which the map and list
        // code need.
        return Robolectric.buildActivity(SwipeFragmentTabs.class, next).setup().visible().get();
    }

    /** The summary as the list's first row opens it. */
    private SampleCirclesDefault2 openSummary(String layer) {
        // visible() attaches the window so the summary's map and pager are laid out.
        return Robolectric.buildActivity(SampleCirclesDefault2.class, openSummaryIntent(layer)).setup().visible().get();
    }

    /**
     * Extras for block 401 as the list's first row sends them; ResaleRulesTest also reuses them
     * for DetailActivity.
     */
    static Intent openSummaryIntent(String layer) {
        return new Intent(RuntimeEnvironment.getApplication(), SampleCirclesDefault2.class)
                .putExtra("lat", 1.372).putExtra("lng", 103.848359).putExtra("postal", "560401")
                .putExtra("name", "401 ANG MO KIO AVE 10").putExtra("distance", 40).putExtra("layer", layer);
    }

    /**
     * Makes the given point the device's last known GPS fix, stamped with the current time, and
     * enables the GPS provider.
     */
    static void standAt(double lat, double lng) {
        LocationManager lm = RuntimeEnvironment.getApplication().getSystemService(LocationManager.class);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(lat);
        here.setLongitude(lng);
        here.setTime(System.currentTimeMillis());
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
    }

    /**
     * Searches only the activity's own fragment manager, not child managers, and returns the first
     * fragment of the given type; throws if there is none.
     */
    static <T extends Fragment> T fragment(FragmentActivity a, Class<T> type) {
        for (Fragment f : a.getSupportFragmentManager().getFragments()) if (type.isInstance(f)) return type.cast(f);
        throw new AssertionError("no " + type.getSimpleName());
    }

    /**
     * The pager creates page fragments lazily, so it is moved to the page and the looper is idled
     * before searching; pages are told apart by their position argument.
     */
    static SummaryListFragment2 page(SampleCirclesDefault2 summary, int position) {
        ViewPager pager = summary.findViewById(R.id.pager);
        pager.setCurrentItem(position);
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment f : summary.getSupportFragmentManager().getFragments()) {
            if (f instanceof SummaryListFragment2 && f.getArguments().getInt("position") == position) return (SummaryListFragment2) f;
        }
        throw new AssertionError("no page " + position);
    }

    /**
     * Opens the sort dialog, taps the item at the given position and returns the prices in their
     * new order after the list has been redrawn.
     */
    static List<String> sortBy(DetailActivity details, ListView list, int choice) {
        details.findViewById(R.id.sortButton).performClick();
        ShadowAlertDialog dialog = shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog());
        dialog.clickOnItem(choice);
        shadowOf(Looper.getMainLooper()).idle();
        return prices(list);
    }

    /**
     * Reads the price strings from the adapter in row order, as formatted by the server with
     * thousands separators.
     */
    static List<String> prices(ListView list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) out.add(((DetailItem) list.getAdapter().getItem(i)).getReslPrice());
        return out;
    }

    /**
     * Reads element 0 of each adapter item, which must be a String array, as amenity rows are.
     */
    static List<String> titles(ListAdapter adapter) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) out.add(((String[]) adapter.getItem(i))[0]);
        return out;
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Network answers arrive on background threads: idle the main looper until the condition holds (10 s at most). */
    static void waitFor(BooleanSupplier condition) {
        // The deadline is fixed before the first pass, so slow conditions fail after about 10 s.
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            // The condition is checked before the deadline, so one that becomes true on the final
            // pass still passes.
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            try {
                // A short sleep lets background threads deliver their replies without spinning the
                // CPU.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt ends the wait as a test failure instead of being ignored.
                throw new AssertionError(e);
            }
        }
    }
}
