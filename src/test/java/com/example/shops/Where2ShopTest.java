/*
 * Walks through Where2Shop: the landing search, the tutorial, the category list and the tab host
 * with its map, camera and list tabs, using StubServer's replies for shops near 1.3330, 103.8500.
 * The screens keep their state in static fields of MainActivityShops, CategoryList,
 * SwipeFragmentTabsActivity, SampleCamFragment and AbstractArchitectCamFragmentV4, which setUp
 * resets and the tests read directly. Screen changes are followed through the application's queue
 * of started activities: awaitStart takes intents from it until the wanted screen appears, and
 * startedScreens empties what is left. Helpers such as at, tab, mapOf and waitFor come from
 * NearbyCarParksTest.
 */
package com.example.shops;

import static com.example.carpark_ar.NearbyCarParksTest.at;
import static com.example.carpark_ar.NearbyCarParksTest.deviceWithArFeatures;
import static com.example.carpark_ar.NearbyCarParksTest.mapOf;
import static com.example.carpark_ar.NearbyCarParksTest.tab;
import static com.example.carpark_ar.NearbyCarParksTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.example.mapservices.ListShopsActivity;
import com.example.mapservices.ShopsDetailActivity;
import com.mapbox.mapboxsdk.annotations.Marker;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.example.mapservices.model.ShopDetails;

import hdb.android.MainActivity;
import hdb.android.R;
import hdb.android.stub.Reply;
import hdb.android.stub.StubServer;
import hdb.android.stub.StubTestBase;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Where2Shop (MainHome's shops tile): landing, tutorial, category list, and the map, camera and list tabs. */
public class Where2ShopTest extends StubTestBase {
    /**
     * Both controllers are kept so tests can pause, resume or destroy the landing and the tabs
     * later.
     */
    Application app = RuntimeEnvironment.getApplication();
    ActivityController<FragmentActivity> landingHost;
    ActivityController<SwipeFragmentTabsActivity> tabsHost;

    @Before
    public void setUp() {
        // Sends Robolectric's log output to standard output so it shows in the test report.
        org.robolectric.shadows.ShadowLog.stream = System.out;
        // Both the chosen and the current location are preset, so the landing searches without
        // asking for a fix.
        MainActivity.userSelectedLocation = MainActivity.currentLocation = at(1.3330, 103.8500);
        // These statics outlast a test, so each test starts with no categories and an empty
        // category list.
        MainActivityShops.categoryOption = null;
        MainActivityShops.sortedCategory = new ArrayList<>();
        MainActivityShops.backPressed = false;
        SwipeFragmentTabsActivity.filter = "";
        deviceWithArFeatures(app);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @After
    public void tearDown() throws Exception {
        StubServer.reset();
    }

    /** MainHome's way in: the landing fragment in the home activity; its search runs on resume. */
    FragmentActivity landing() throws Exception {
        // A bare FragmentActivity hosts the landing fragment, as the home screen would.
        landingHost = Robolectric.buildActivity(FragmentActivity.class).setup();
        FragmentActivity home = landingHost.get();
        // commitNow attaches the fragment synchronously, so it resumes and starts its search
        // before the wait below.
        home.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new MainActivityShops()).commitNow();
        // categoryOption is set once the landing's search has finished.
        waitFor(() -> MainActivityShops.categoryOption != null);
        return home;
    }

    /** Landing → (tutorial seen) → category list → pick → the tab host. */
    SwipeFragmentTabsActivity tabsFor(String category) throws Exception {
        // With the tutorial marked as seen, the location button goes straight to the category
        // list.
        app.getSharedPreferences("Show Tutorial", 0).edit().putBoolean("ShowShopTutorial", false).commit();
        FragmentActivity home = landing();
        home.findViewById(R.id.currentLocation).performClick();
        Intent list = awaitStart(CategoryList.class);
        CategoryList categories = Robolectric.buildActivity(CategoryList.class, list).setup().get();
        ListView rows = categories.findViewById(R.id.categoryList);
        waitFor(() -> rows.getAdapter() != null);
        // The row is found by the category's position in sortedCategory, so the test depends on
        // that order.
        shadowOf(rows).performItemClick(MainActivityShops.sortedCategory.indexOf(category));
        tabsHost = Robolectric.buildActivity(SwipeFragmentTabsActivity.class, awaitStart(SwipeFragmentTabsActivity.class)).setup();
        return tabsHost.get();
    }

    /** Waits for that screen to be started; starts of other screens before it are passed over. */
    static Intent awaitStart(Class<?> screen) throws Exception {
        Intent[] found = new Intent[1];
        waitFor(() -> {
            // Each call removes one intent from the queue, so intents for other screens are
            // discarded, not kept for later calls.
            for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                if (i.getComponent().getClassName().equals(screen.getName())) {
                    found[0] = i;
                    return true;
                }
            }
            return false;
        });
        // Set inside the waited condition; it holds the intent once the wait returns.
        return found[0];
    }

    static List<String> startedScreens() {
        List<String> screens = new ArrayList<>();
        // Empties the queue, so a second call only sees screens started after the first.
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) screens.add(i.getComponent().getClassName());
        return screens;
    }

    static List<String> shopNames(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) names.add(((ShopDetails) list.getAdapter().getItem(i)).getShopName());
        return names;
    }

    @Test
    public void landingFindsNearbyShopsAndTheirCategoriesThenTheTabs() throws Exception {
        // from the home screen, no earlier Map Services visit: Where2Shop asks for the location and takes the device's fix
        MainActivity.userSelectedLocation = null;
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, at(1.3330, 103.8500));
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity home = main.get();
        home.getSupportFragmentManager().beginTransaction().replace(R.id.main_content, new MainActivityShops()).addToBackStack(null).commit();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.PermissionsRequest asked = shadowOf(home).getLastRequestedPermission();
        // Takes the permission dialog's start off the queue before the answer is given.
        shadowOf(home).getNextStartedActivity();   // the system's permission dialog: Allow
        shadowOf(app).grantPermissions(asked.requestedPermissions);
        // The permission result is delivered by hand with a grant for the requested permissions.
        home.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED});
        // Pausing and resuming stands in for the dialog closing, so the landing runs its search on
        // resume.
        main.pause().resume();   // the dialog has closed
        waitFor(() -> MainActivityShops.categoryOption != null);
        assertEquals(3, MainActivityShops.uniqueBlockArrayList.size());   // blocks 101, 105, 115 within 200 m

        home.findViewById(R.id.currentLocation).performClick();
        // The tutorial has not been seen in this test, so the first tap opens it.
        Intent first = awaitStart(TutorialActivity.class);
        TutorialActivity tutorial = Robolectric.buildActivity(TutorialActivity.class, first).setup().get();
        tutorial.findViewById(R.id.tutorialSkip).performClick();
        Intent next = awaitStart(CategoryList.class);
        // Skipping stores that the tutorial was seen, then opens the category list.
        assertFalse(app.getSharedPreferences("Show Tutorial", 0).getBoolean("ShowShopTutorial", true));

        CategoryList categories = Robolectric.buildActivity(CategoryList.class, next).setup().get();
        ListView rows = categories.findViewById(R.id.categoryList);
        waitFor(() -> rows.getAdapter() != null);
        // the names the category list stored, read back by the landing's search
        assertEquals("Cake Shop", app.getSharedPreferences(app.getString(R.string.shops_category), 0).getString("CT6503", ""));
        // "All" comes first, followed by the categories of the nearby shops.
        assertEquals(List.of("All", "Cake Shop", "Health & Fitness", "Dining", "Groceries", "Beauty", "Pets"), MainActivityShops.sortedCategory);
        assertEquals(7, rows.getAdapter().getCount());

        shadowOf(rows).performItemClick(0);
        awaitStart(SwipeFragmentTabsActivity.class);
        // Picking "All" keeps the shops of all three blocks, and the selected category code is
        // empty.
        assertEquals(3, CategoryList.shopsCategoryArrayList.size());
        assertEquals("", CategoryList.selectedCategory);
    }

    @Test
    public void backFromTheCategoryListReturnsToTheLanding() throws Exception {
        app.getSharedPreferences("Show Tutorial", 0).edit().putBoolean("ShowShopTutorial", false).commit();
        landing().findViewById(R.id.currentLocation).performClick();
        awaitStart(CategoryList.class);
        // BACK is simulated by pausing and resuming the landing, which runs its search again.
        landingHost.pause().resume();   // BACK: the landing shows again and searches again
        // Waits for the search's dialog to close; the category list must not have been opened
        // again.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        // The first category list start was already taken by awaitStart, so any entry here would
        // be a new one.
        assertFalse(startedScreens().contains(CategoryList.class.getName()));
    }

    @Test
    public void tutorialLinkBeforeFirstUseReturnsToTheLanding() throws Exception {
        // The tutorial preference is unset here; the tutorial link opens the tutorial directly.
        landing().findViewById(R.id.tutorialButton).performClick();
        TutorialActivity tutorial = Robolectric.buildActivity(TutorialActivity.class, awaitStart(TutorialActivity.class)).setup().get();
        tutorial.findViewById(R.id.tutorialSkip).performClick();
        assertTrue(tutorial.isFinishing());
        // Skipping from the link only closes the tutorial and starts no other screen.
        assertTrue(startedScreens().isEmpty());
    }

    @Test
    public void shopsListShowsTheShopsAndATapOpensTheShopsDetails() throws Exception {
        SwipeFragmentTabsActivity host = tabsFor("All");
        RecentTabActivity listTab = tab(host, RecentTabActivity.class);
        ListView list = listTab.getView().findViewById(R.id.listView);
        waitFor(() -> list.getAdapter() != null);
        // The list tab holds every shop near the three blocks, in this order.
        assertEquals(List.of("Corner Mart", "Garden Road Clinic", "Noodle House", "Paws Pet Supplies", "Style Cuts", "Sunrise Bakery"), shopNames(list));

        // Row 5 is Sunrise Bakery.
        shadowOf(list).performItemClick(5);
        Intent details = awaitStart(ShopsDetailActivity.class);
        assertEquals("Sunrise Bakery", details.getStringExtra("shopName"));
        assertEquals("7am - 9pm daily", details.getStringExtra("shopOperatingHours"));
        assertEquals("01", details.getStringExtra("level"));
        // The list tab keeps the logo and the promotion reply's status in statics, which the test
        // reads.
        assertNotNull(RecentTabActivity.shopIcon);   // the logo, fetched from the address the details name
        assertEquals(200, RecentTabActivity.promoStatusCode);
    }

    /**
     * A TreeSet gives titles in sorted order with duplicates merged, so comparisons do not depend
     * on marker order.
     */
    static TreeSet<String> markerTitles(MapboxMap map) {
        TreeSet<String> titles = new TreeSet<>();
        for (Marker m : map.getMarkers()) titles.add(m.getTitle());
        return titles;
    }

    @Test
    public void shopsMapShowsTheBlocksAndAMarkerOpensTheBlocksShops() throws Exception {
        SwipeFragmentTabsActivity host = tabsFor("All");
        MapboxMap map = mapOf(tab(host, com.example.shops_ar.MapBoxTabActivity.class).getView());
        waitFor(() -> !map.getMarkers().isEmpty());
        assertEquals(new TreeSet<>(List.of("BLOCK 101 GARDEN ROAD", "BLOCK 105 GARDEN ROAD", "BLOCK 115 GARDEN ROAD")), markerTitles(map));

        // Picks the marker whose title contains "105".
        Marker block105 = map.getMarkers().stream().filter(m -> m.getTitle().contains("105")).findFirst().get();
        map.performMarkerClick(block105);
        // A marker click opens its info window, and a click on that window opens the block's shop
        // list.
        assertNotNull(map.getInfoWindow(block105));
        map.performInfoWindowClick(block105);
        Intent shops = awaitStart(ListShopsActivity.class);
        assertEquals("105", shops.getStringExtra("block"));
        assertEquals("310105", shops.getStringExtra("postal"));
    }

    @Test
    public void cameraTabShowsTheArWorldAndAShopCardOpensItsDetails() throws Exception {
        SwipeFragmentTabsActivity host = tabsFor("All");
        // The host opens on tab 1, the camera tab.
        assertEquals(1, SwipeFragmentTabsActivity.mTabHost.getCurrentTab());
        assertEquals("sample/4_ObtainShopData_3_FromWebservice/index.html", AbstractArchitectCamFragmentV4.architectView.getWorldUrl());
        // The first script call passes the shops' data as JSON, and its street must appear in it.
        assertTrue(AbstractArchitectCamFragmentV4.architectView.getJavascriptCalls().get(0).contains("\"Street\":\"GARDEN ROAD\""));

        // the world's marker for block 101 is tapped
        assertTrue(AbstractArchitectCamFragmentV4.architectView.invokeUrl("architectsdk://markerselected?block=101&street=GARDEN%20ROAD&postal=310101"));
        LinearLayout cards = AbstractArchitectCamFragmentV4.architectView.findViewById(R.id.scrollViewLayout);
        waitFor(() -> cards.getChildCount() == 1);
        // Each card group holds a strip whose children are the block's shops.
        ViewGroup strip = (ViewGroup) ((ViewGroup) cards.getChildAt(0)).getChildAt(0);
        // Block 101 has three shops in the data.
        assertEquals(3, strip.getChildCount());   // Sunrise Bakery, Garden Road Clinic, Noodle House
        assertTrue(((TextView) AbstractArchitectCamFragmentV4.architectView.findViewById(R.id.block_category)).getText().toString().startsWith("101 GARDEN ROAD"));

        strip.getChildAt(0).performClick();
        Intent details = awaitStart(ShopsDetailActivity.class);
        // The details intent carries the card's block.
        assertEquals("101", details.getStringExtra("block"));
    }

    @Test
    public void categoryFilterNarrowsTheListAndTheMap() throws Exception {
        SwipeFragmentTabsActivity host = tabsFor("All");
        MapboxMap map = mapOf(tab(host, com.example.shops_ar.MapBoxTabActivity.class).getView());
        RecentTabActivity listTab = tab(host, RecentTabActivity.class);
        ListView list = listTab.getView().findViewById(R.id.listView);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 6);

        // The sort menu item opens the category dialog.
        shadowOf(host).clickMenuItem(R.id.sortButton);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Picks the category by its position in sortedCategory; the filter then holds the category
        // code.
        shadowOf(dialog).clickOnItem(MainActivityShops.sortedCategory.indexOf("Cake Shop"));
        assertEquals("CT6503", SwipeFragmentTabsActivity.filter);
        // Both the list and the map are redrawn for the chosen category: one shop and one block.
        waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals(List.of("Sunrise Bakery"), shopNames(list));
        assertEquals("Cake Shop", CategoryList.selectedCategoryName);
        waitFor(() -> markerTitles(map).size() == 1);
        assertEquals("BLOCK 101 GARDEN ROAD", markerTitles(map).first());
    }

    @Test
    public void aShopCardAndItsLookupKeepTheirShopWhenAnotherMarkerIsTapped() throws Exception {
        tabsFor("All");
        AbstractArchitectCamFragmentV4.architectView.invokeUrl("architectsdk://markerselected?block=101&street=GARDEN%20ROAD&postal=310101");
        LinearLayout cards = AbstractArchitectCamFragmentV4.architectView.findViewById(R.id.scrollViewLayout);
        waitFor(() -> cards.getChildCount() == 1);
        // The first card in block 101's strip is Sunrise Bakery.
        View bakery = ((ViewGroup) ((ViewGroup) cards.getChildAt(0)).getChildAt(0)).getChildAt(0);
        bakery.performClick();
        // the lookup has its shop, and its result waits for the main thread
        for (long end = System.currentTimeMillis() + 15000; SampleCamFragment.shopDetail.isEmpty() && System.currentTimeMillis() < end; ) Thread.sleep(20);
        Thread.sleep(200);

        // another marker clears the lists; the old card is tapped before its cards come
        AbstractArchitectCamFragmentV4.architectView.invokeUrl("architectsdk://markerselected?block=115&street=GARDEN%20ROAD&postal=310115");
        bakery.performClick();
        // The details must still name the bakery and block 101, not a shop of block 115.
        Intent details = awaitStart(ShopsDetailActivity.class);
        assertEquals("Sunrise Bakery", details.getStringExtra("shopName"));
        assertEquals("101", details.getStringExtra("block"));
    }

    @Test
    public void leavingTheShopsScreenWhileItsSearchesRunEndsThemQuietly() throws Exception {
        tabsFor("All");
        AbstractArchitectCamFragmentV4.architectView.invokeUrl("architectsdk://markerselected?block=101&street=GARDEN%20ROAD&postal=310101");
        // The tab host is destroyed while the marker's search and the list tab's search are still
        // running.
        tabsHost.pause().stop().destroy();
        // the marker's search and the list tab's end after the screen has gone
        for (long end = System.currentTimeMillis() + 15000; SampleCamFragment.shopDetailList.isEmpty() && System.currentTimeMillis() < end; ) Thread.sleep(20);
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        // The search still completes with block 101's three shops, without an exception from the
        // destroyed screen.
        assertEquals(3, SampleCamFragment.shopDetailList.size());
    }

    @Test
    public void aStreetWithAnApostropheReachesTheArWorldAsOneString() throws Exception {
        // One shop whose street contains an apostrophe.
        StubServer.handle("services2.lanmerel.gov.sg/webapp/AA16Wheretoshop/AA16SGetShopsByLocation", r -> Reply.xml("<POIComShopList><SHOP>"
                + "<BlkNum>9</BlkNum><Street>ST GEORGE'S ROAD</Street><PostalCode>320009</PostalCode><Latitude>1.3331</Latitude><Longtitude>103.85</Longtitude>"
                + "</SHOP></POIComShopList>"));
        tabsFor("All");
        List<String> calls = AbstractArchitectCamFragmentV4.architectView.getJavascriptCalls();
        assertFalse(calls.isEmpty());
        // Every script call must carry the apostrophe escaped with a backslash, so the street
        // stays one string in the script.
        for (String js : calls) assertTrue(js, js.contains("ST GEORGE\\'S ROAD"));
    }

    @Test
    public void aShopWithoutDetailsIsToldInsteadOfOpened() throws Exception {
        SwipeFragmentTabsActivity host = tabsFor("All");
        // Set after the tabs have opened, so only the later shop lookup gets an empty ShopList.
        StubServer.handle("services2.lanmerel.gov.sg/webapp/AA16Wheretoshop/AA16SGetShopInfo", r -> Reply.xml("<ShopList></ShopList>"));
        AbstractArchitectCamFragmentV4.architectView.invokeUrl("architectsdk://markerselected?block=115&street=GARDEN%20ROAD&postal=310115");
        LinearLayout cards = AbstractArchitectCamFragmentV4.architectView.findViewById(R.id.scrollViewLayout);
        waitFor(() -> cards.getChildCount() == 1);
        ((ViewGroup) ((ViewGroup) cards.getChildAt(0)).getChildAt(0)).getChildAt(0).performClick();
        // The lookup result arrives later, so the test waits for the dialog to show.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals("There is no information for this shop.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // No details screen is started for a shop without information.
        assertFalse(startedScreens().contains(ShopsDetailActivity.class.getName()));
    }

    @Test
    public void noShopsNearbyIsToldAndNoTabsOpen() throws Exception {
        // A place far from the data's shops.
        MainActivity.userSelectedLocation = MainActivity.currentLocation = at(1.30, 103.80);
        app.getSharedPreferences("Show Tutorial", 0).edit().putBoolean("ShowShopTutorial", false).commit();
        FragmentActivity home = landing();
        // With no shops nearby, only "All" is offered.
        assertEquals(List.of("All"), MainActivityShops.sortedCategory);
        home.findViewById(R.id.currentLocation).performClick();
        CategoryList categories = Robolectric.buildActivity(CategoryList.class, awaitStart(CategoryList.class)).setup().get();
        ListView rows = categories.findViewById(R.id.categoryList);
        waitFor(() -> rows.getAdapter() != null);
        shadowOf(rows).performItemClick(0);
        // Picking "All" with no shops shows this toast instead of opening the tabs.
        waitFor(() -> "There are no shops near you. Please try again later.".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(CategoryList.shopsCategoryArrayList.isEmpty());
        assertFalse(startedScreens().contains(SwipeFragmentTabsActivity.class.getName()));
    }

    @Test
    public void withGpsOffTheLandingTakesTheNetworkFixAndFindsTheShops() throws Exception {
        MainActivity.userSelectedLocation = MainActivity.currentLocation = null;
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // GPS is off, so only the network provider's last known fix can give a location.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        shadowOf(lm).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, at(1.3330, 103.8500));
        landing();
        // The network fix alone is enough to find the same three blocks.
        assertEquals(3, MainActivityShops.uniqueBlockArrayList.size());   // blocks 101, 105, 115 within 200 m
    }

    @Test
    public void aDeviceWithoutACompassIsToldAndALaterSearchOpensNoCategories() throws Exception {
        FragmentActivity home = landing();
        // The compass is removed only after the landing's first search.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_SENSOR_COMPASS, false);
        // Clearing categoryOption makes the tap look as though it came before the categories
        // arrived.
        MainActivityShops.categoryOption = null;   // tapped before the categories came
        home.findViewById(R.id.currentLocation).performClick();
        // Resuming the landing after the dialog closes runs a new search; the tap must not open
        // the category list.
        landingHost.pause().resume();   // the not-available dialog closed: the landing searches again
        waitFor(() -> MainActivityShops.categoryOption != null && !ShadowDialog.getLatestDialog().isShowing());
        assertFalse(startedScreens().contains(CategoryList.class.getName()));
    }
}
