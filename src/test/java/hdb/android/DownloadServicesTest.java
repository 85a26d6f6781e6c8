/*
 * Runs DownloadServices against the stub server and inspects where the catalogue is stored. The
 * ESERVICES preferences map each service name to its URL, and the DBAdapter database is searched
 * by name. The fetch runs off the main thread, so the tests wait for results, idling the main
 * looper, until they appear or a time limit passes. An error reply from the server must leave the
 * preferences empty.
 */
package hdb.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Looper;
import com.example.util.DBAdapter;
import hdb.android.stub.Reply;
import hdb.android.stub.StubServer;
import hdb.android.stub.StubTestBase;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

/** The catalogue sync: DownloadServices fetches the e-service listing over https and stores every service. */
public class DownloadServicesTest extends StubTestBase {
    @Before
    public void reset() throws Exception {
        // Clears the handlers and the request log, so the default catalogue reply is served and
        // requests from earlier tests don't count.
        StubServer.reset();
    }

    @Test
    public void storesEveryServiceOfTheCatalogue() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        new DownloadServices(activity).start();

        SharedPreferences prefs = activity.getSharedPreferences("ESERVICES", 0);
        // Polls for up to twenty seconds until seven entries appear, idling the main looper on
        // each round so that results posted back to it are processed. If the deadline passes
        // first, the assertions below report the shortfall.
        long end = System.currentTimeMillis() + 20000;
        while (prefs.getAll().size() < 7 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }

        assertTrue(StubServer.requests().contains(
                "GET https://services2.lanmerel.gov.sg/web/common/fi10/script/eServiceListingForMobile.json"));
        assertEquals(7, prefs.getAll().size());
        // the feed's HTML-escaped URL is stored unescaped
        assertEquals("https://services2.lanmerel.gov.sg/webapp/BB29ETRR/BB29PMain.jsp?type=rent&town=all",
                prefs.getString("Market Rental Rates", null));
        DBAdapter db = new DBAdapter(activity).open();
        Cursor season = db.getMatches("Season Parking");
        // The database search returns two rows for this term, so the catalogue yields more than
        // one stored entry under it.
        assertEquals(2, season.getCount());
        season.close();
        db.close();
    }

    @Test
    public void aCatalogueAnsweredWithAnErrorStoresNothing() throws Exception {
        StubServer.handle("services2.lanmerel.gov.sg/web/common/fi10/script/eServiceListingForMobile.json",
                r -> Reply.of(500, "text/plain", new byte[0]));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        new DownloadServices(activity).start();

        // Waits until the request has been made and the app's HTTP client has no calls still
        // running, so the error reply has been fully handled before storage is checked.
        MainActivityTest.await(() -> !StubServer.requests().isEmpty() && MainActivityTest.appCalls().runningCallsCount() == 0);

        assertEquals(0, activity.getSharedPreferences("ESERVICES", 0).getAll().size());
    }
}
