/*
 * Checks the home screen's six tiles and the POPULAR / LAST USED list beneath them against the
 * stub server's answers. Each test starts the app fresh and waits for the catalogue, the popular
 * list and the Explore feed. It then drives the screen through tile taps, list-row clicks,
 * back-stack pops and pause/resume cycles. Back on the home screen, backHome() checks that the
 * title, the bar colour, the bell and the unread badge came back. Tiles that need a permission or
 * a full feed are checked to leave MainHome in place until that need is met.
 */
package hdb.android;

import static hdb.android.MainActivityTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import com.example.augmented_ease.activity.AugmentedEaseMainFragment;
import com.example.eservices.WebViewFragment;
import com.example.eservices.WebviewActivity;
import com.example.mapservices.ShowMapMain;
import com.example.new_mobile_concierge.activity.ConciergeMainFragment;
import com.example.resale.MainActivityResale;
import com.example.shops.MainActivityShops;
import hdb.android.stub.Reply;
import hdb.android.stub.StubServer;
import hdb.android.stub.StubTestBase;
import java.time.Duration;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The home screen: six tiles, and the POPULAR / LAST USED list under them. */
public class HomeTest extends StubTestBase {
    /**
     * Both location permissions in one fixed order; every result array handed to
     * onRequestPermissionsResult holds one entry per name, in the same order.
     */
    private static final String[] LOCATION = {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};
    private ActivityController<MainActivity> app;
    private MainActivity activity;
    private FragmentManager fm;

    @Before
    public void start() throws Exception {
        // Resets the server first, so answers swapped in with handle() by an earlier test do not
        // reach this one.
        StubServer.reset();
        app = MainActivityTest.startApp();
        activity = app.get();
        fm = activity.getSupportFragmentManager();
        // the catalogue, the popular list and the featured tile's entries have come in
        await(() -> activity.getSharedPreferences("ESERVICES", 0).getAll().size() == 7 && home().getListAdapter() != null
                && StubServer.requests().toString().contains("newExplore.json"));
    }

    private MainHome home() {
        // The cast throws if another screen fills main_content, so this is only called while the
        // home screen shows.
        return (MainHome) fm.findFragmentById(R.id.main_content);
    }

    private Fragment tap(int tile) {
        home().getView().findViewById(tile).performClick();
        // Idling runs the fragment transaction the click posted; without it the lookup below would
        // still find the old fragment.
        shadowOf(Looper.getMainLooper()).idle();
        // A tile that opens nothing leaves MainHome here, which is how the Map and Explore tests
        // detect a refused tap.
        return fm.findFragmentById(R.id.main_content);
    }

    private void back() {
        // Pops synchronously; the idle that follows runs whatever the returning screen posts.
        fm.popBackStackImmediate();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** BACK to the home screen: the app's title in the home bar colour, and the bell with the unread count. */
    private void backHome() {
        back();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));   // the bar's menu is built again
        assertEquals("Mobile Services", activity.getSupportActionBar().getTitle().toString());
        // Reads the private background field of the bar container; the cast assumes the bar was
        // painted with a plain colour.
        ColorDrawable bar = ReflectionHelpers.getField(activity.findViewById(R.id.action_bar_container), "mBackground");
        assertEquals(activity.getColor(R.color.action_bar_color), bar.getColor());
        assertTrue(bell().isVisible());
        assertEquals(View.VISIBLE, MainActivity.notifCount.getVisibility());
        // The three announcements the default feed gives (MainActivityTest checks the same count);
        // the badge lives in a static view on MainActivity.
        assertEquals("3", MainActivity.notifCount.getText().toString());
    }

    /** The bell's item in the bar's menu. */
    private MenuItem bell() {
        // The bell lives in the Toolbar's own menu, so it is looked up there rather than through
        // the activity's options menu.
        return ((Toolbar) activity.findViewById(R.id.action_bar)).getMenu().findItem(R.id.action_announcement);
    }

    private Intent tapRow(int row) {
        ListView list = home().getListView();
        // A null view and id == position are enough for the list's click handler; the started
        // intent is taken from the shadow, and taking it consumes it.
        list.performItemClick(null, row, row);
        return shadowOf(activity).getNextStartedActivity();
    }

    private String label() {
        return ((TextView) home().getView().findViewById(R.id.lastUsedLabel)).getText().toString();
    }

    @Test
    public void tilesOpenTheirScreens() throws Exception {
        assertTrue(tap(R.id.home1_image) instanceof ConciergeMainFragment);
        backHome();
        assertTrue(tap(R.id.home2_image) instanceof WebViewFragment);
        backHome();
        Fragment eServices = tap(R.id.home3_image);
        // The eServices screen is told apart by its fragment tag, not its class.
        assertEquals("eServices", eServices.getTag());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));   // the bar's menu is built again
        assertFalse(bell().isVisible());
        // its featured, then popular lists arrive from the network: their answers need the screen still there
        okhttp3.Dispatcher feeds = MainActivityTest.appCalls();
        await(() -> {
            // Returning false hands control back to await, which idles and sleeps 50 ms before
            // trying again.
            if (feeds.runningCallsCount() != 0) return false;
            shadowOf(Looper.getMainLooper()).idle();   // runs the answers delivered so far; one may start the next fetch
            // The count is checked a second time, after idling, because an answer just delivered
            // may have started the popular fetch.
            return feeds.runningCallsCount() == 0 && eServices.getChildFragmentManager().getFragments().stream().anyMatch(
                    f -> f instanceof HomeTabActivity.HomeMenuFragment && ((HomeTabActivity.HomeMenuFragment) f).getListAdapter() != null);
        });
        backHome();
        assertTrue(tap(R.id.home6_image) instanceof AugmentedEaseMainFragment);
        backHome();
        // the Explore tile: the feed's fifth entry
        assertTrue(tap(R.id.home5_image) instanceof MainActivityShops);
    }

    /** The home screen comes back, and its reload of the Explore feed is answered. */
    private void reloadExplore() throws InterruptedException {
        // Counts the feed requests made so far, so the wait below needs a new one rather than the
        // one made at start.
        long before = StubServer.requests().stream().filter(r -> r.endsWith("newExplore.json")).count();
        // Pausing and resuming makes the home screen come back and fetch the feed again.
        app.pause().resume();
        okhttp3.Dispatcher feeds = MainActivityTest.appCalls();
        await(() -> StubServer.requests().stream().filter(r -> r.endsWith("newExplore.json")).count() > before
                && feeds.runningCallsCount() == 0);
    }

    @Test
    public void theExploreTileOpensNothingWhileTheFeedIsShortOrFailed() throws Exception {
        String explore = "services2.lanmerel.gov.sg/web/fi10/mobilehdb/newExplore.json";
        // A feed with only one entry: the Explore tile reads the fifth, so the tap must leave
        // MainHome showing.
        StubServer.handle(explore, r -> Reply.json("[{\"eServiceid\":\"N0001\",\"Title\":\"Mobile Concierge\","
                + "\"ImageCategory\":\"concierge\",\"Url\":\"NA\",\"Fileupload\":\"NA\"}]"));
        reloadExplore();
        assertTrue(tap(R.id.home5_image) instanceof MainHome);

        // A 500 with an empty body; the tile must still open nothing, rather than fall back on the
        // earlier feed.
        StubServer.handle(explore, r -> Reply.of(500, "text/plain", new byte[0]));
        reloadExplore();
        assertTrue(tap(R.id.home5_image) instanceof MainHome);
    }

    @Test
    public void aDrawerScreenOpenedOverAnotherHasItsOwnBar() {
        // Drawer positions 2 and 3 are Settings and About; About is opened while Settings is still
        // showing.
        MainActivity.drawerListMenu.performItemClick(null, 2, 2);   // Settings
        MainActivity.drawerListMenu.performItemClick(null, 3, 3);   // About, over Settings
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals("About", activity.getSupportActionBar().getTitle().toString());
        assertFalse(bell().isVisible());
        backHome();
    }

    @Test
    public void mapTileOpensTheMapOnceLocationIsGranted() {
        assertTrue(tap(R.id.home4_image) instanceof MainHome);
        // 34 is the request code the Map tile asks with; the tap itself opens nothing until the
        // answer comes.
        assertEquals(34, shadowOf(activity).getLastRequestedPermission().requestCode);

        shadowOf(activity.getApplication()).grantPermissions(LOCATION);
        // Robolectric shows no dialog, so the answer is delivered straight to the activity after
        // the grant.
        activity.onRequestPermissionsResult(34, LOCATION, new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(fm.findFragmentById(R.id.main_content) instanceof ShowMapMain);
        backHome();   // the map cleared the bar's menu
    }

    @Test
    public void deniedLocationSaysWhy() {
        tap(R.id.home4_image);
        // With the rationale flag set, a denial is expected to show the explaining toast.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(LOCATION[0], true);
        activity.onRequestPermissionsResult(34, LOCATION, new int[] {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertEquals("Please enable permission to use this feature.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void popularBeforeAnyUseThenLastUsedRowsOpenTheirService() {
        assertEquals("POPULAR", label());
        ListView list = home().getListView();
        int resale = -1;
        // Rows are String[] with the title first; the last match wins, and -1 remains if the title
        // is absent.
        for (int i = 0; i < list.getCount(); i++) if (((String[]) list.getItemAtPosition(i))[0].equals("Resale Flat Prices")) resale = i;
        Intent opened = tapRow(resale);
        assertEquals(MainActivityResale.class.getName(), opened.getComponent().getClassName());
        assertEquals("resaleList", opened.getStringExtra("layer"));

        // The pause/resume rebuilds the list from the recorded use, so the label switches to LAST
        // USED with Resale first.
        app.pause().resume();

        assertEquals("LAST USED", label());
        assertEquals("Resale Flat Prices", ((String[]) home().getListView().getItemAtPosition(0))[0]);
        assertEquals("resaleList", tapRow(0).getStringExtra("layer"));
    }

    @Test
    public void serviceOpenedFromTheCatalogueReopensWithItsUrl() {
        // what WebviewActivity records when a service of the A-Z list opens
        String title = "Apply for Season Parking";
        // Stamped with the current time so it becomes the most recent row; the title is the key in
        // both preferences files.
        activity.getSharedPreferences("RECENT_URLS", 0).edit().putLong(title, System.currentTimeMillis()).commit();
        activity.getSharedPreferences("RECENT_PREFERENCES", 0).edit().putString(title, "x").commit();
        app.pause().resume();
        // The row carries no second field, so a tap has to find the service by its title in the
        // catalogue.
        assertNull(((String[]) home().getListView().getItemAtPosition(0))[1]);

        Intent opened = tapRow(0);

        assertEquals(WebviewActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("https://services2.lanmerel.gov.sg/webapp/BN22ESEASON/BN22PApplTerms.jsp", opened.getStringExtra("url"));
    }
}
