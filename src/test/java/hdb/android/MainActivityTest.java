/*
 * Starts MainActivity against the stub announcements feed and checks the result. It checks the
 * stored announcement ids, the read state kept across starts, the unread badge and the server date
 * taken from the reply. It also checks how intents with return extras clear the back stack. The
 * static helpers await, appCalls and startApp are shared with HomeTest, which starts the app the
 * same way.
 */
package hdb.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import androidx.fragment.app.FragmentManager;
import com.example.util.DBAdapter;
import hdb.android.stub.Reply;
import hdb.android.stub.StubServer;
import hdb.android.stub.StubTestBase;
import java.util.Arrays;
import java.util.Date;
import java.util.function.BooleanSupplier;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** The launcher: announcements into the table and the unread badge, the server's date, the concierge return path. */
public class MainActivityTest extends StubTestBase {
    /**
     * The announcements path; tests swap its answer with StubServer.handle before starting the
     * app.
     */
    static final String FEED = "services2.lanmerel.gov.sg/web/common/fi10/script/maintMsgForMobile.json";

    @Before
    public void reset() throws Exception {
        // Resets the server so a feed swapped in by an earlier test does not leak into this one.
        StubServer.reset();
    }

    static void await(BooleanSupplier done) throws InterruptedException {
        // A 20 s deadline; a condition still false then just returns, without failing.
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            // Each round idles the main looper so delivered answers run, then sleeps 50 ms so the
            // network threads can progress.
            Thread.sleep(50);
        }
        // One more idle, so work posted by the round that met the condition also runs.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The app's Retrofit calls: runningCallsCount() is 0 once every answer has come in. */
    static okhttp3.Dispatcher appCalls() {
        // Assumes ApiClient's Retrofit was built on an OkHttpClient; otherwise the cast fails.
        return ((okhttp3.OkHttpClient) hdb.android.retrofit.ApiClient.getApiClient().callFactory()).dispatcher();
    }

    static ActivityController<MainActivity> startApp() throws InterruptedException {
        // The list is static and outlives an activity; without clearing it, a second start in one
        // test would pass the wait at once.
        MainActivity.announcementList.clear();
        ActivityController<MainActivity> app = Robolectric.buildActivity(MainActivity.class).setup();
        await(() -> !MainActivity.announcementList.isEmpty());
        return app;
    }

    @Test
    public void startStoresTheAnnouncementsAndShowsTheUnreadCount() throws Exception {
        // Set to the epoch first, so the check below proves the start replaced it.
        MainActivity.serverDate = new Date(0);
        startApp();

        assertEquals(3, MainActivity.announcementList.size());
        assertEquals(View.VISIBLE, MainActivity.notifCount.getVisibility());
        assertEquals("3", MainActivity.notifCount.getText().toString());
        DBAdapter db = new DBAdapter(MainActivity.drawerListMenu.getContext()).open();
        // Ids 1, 2 and 3 from the default feed end up in the database table.
        assertEquals(Arrays.asList(1, 2, 3), db.getAllAnnouncementId());
        db.close();
        // the server's clock, from the answer's Date header
        assertTrue(System.currentTimeMillis() - MainActivity.serverDate.getTime() < 60000);
    }

    @Test
    public void readMessagesStayReadAndWithdrawnOnesAreDropped() throws Exception {
        startApp();
        DBAdapter db = new DBAdapter(MainActivity.drawerListMenu.getContext()).open();
        // Id 3 is marked read before the second start, to check that the mark survives a new
        // download.
        db.markReadMessage(3);
        db.close();
        // The new feed keeps id 3, adds 4 and drops 1 and 2.
        StubServer.handle(FEED, r -> Reply.json("[{\"id\":3,\"type\":\"P\",\"text\":\"Renew now\",\"url\":\"NA\",\"date\":\"01 Dec 2026\"},"
                + "{\"id\":4,\"type\":\"A\",\"text\":\"New\",\"url\":\"NA\",\"date\":\"16 Dec 2026\"}]"));

        startApp();

        db = new DBAdapter(MainActivity.drawerListMenu.getContext()).open();
        // Only ids still in the feed remain, so withdrawn messages are deleted from the table.
        assertEquals(Arrays.asList(3, 4), db.getAllAnnouncementId());
        db.close();
        assertEquals("Renew now", MainActivity.announcementList.get(0).getMessage());
        // Id 3 is read and only 4 is unread, so the badge reads 1.
        assertEquals("1", MainActivity.notifCount.getText().toString());
    }

    @Test
    public void conciergeScreensReturnThroughTheHomeScreenExtra() throws Exception {
        ActivityController<MainActivity> app = startApp();
        FragmentManager fm = app.get().getSupportFragmentManager();
        // Drawer item 1 pushes a screen onto the back stack.
        app.get().selectItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        app.newIntent(new Intent(app.get(), MainActivity.class));   // an Up keeps the screen shown
        assertEquals(1, fm.getBackStackEntryCount());

        // The home_screen extra is kept in the static backNavigation; the back stack empties only
        // once the looper runs.
        app.newIntent(new Intent().putExtra("home_screen", "Reg_appointment_screen"));
        assertEquals("Reg_appointment_screen", MainActivity.backNavigation);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, fm.getBackStackEntryCount());   // the home screen, its back stack emptied
        assertTrue(fm.findFragmentById(R.id.main_content) instanceof MainHome);

        app.get().selectItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        // ackDone carries no screen name, yet sets backNavigation to main_concierge and also
        // returns home.
        app.newIntent(new Intent().putExtra("ackDone", true));
        assertEquals("main_concierge", MainActivity.backNavigation);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, fm.getBackStackEntryCount());
    }
}
