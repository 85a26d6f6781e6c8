/*
 * Checks the announcement list reached from the bell icon. The app is started against the stub
 * server, the bell's click is captured as an intent and replayed into a real AnnouncementActivity,
 * and the test waits until the list has an adapter. One test reads the order, the text colour, the
 * link that is opened and the unread count kept in DBAdapter. The other feeds an announcement with
 * no date and checks that it sorts last, with its date shown as NA.
 */
package hdb.android;

import static hdb.android.MainActivityTest.await;
import static hdb.android.MainActivityTest.startApp;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;
import com.example.eservices.WebviewActivity;
import com.example.util.DBAdapter;
import hdb.android.stub.Reply;
import hdb.android.stub.StubServer;
import hdb.android.stub.StubTestBase;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** The bell: announcements newest first, unread in dark text, a tap marks one read and opens its link. */
public class AnnouncementsTest extends StubTestBase {
    /**
     * A fresh row view is built from the adapter rather than read from an on-screen child, so the
     * colour reflects the adapter's current read state even without a layout pass.
     */
    private static int color(ListView list, int row) {
        return ((TextView) list.getAdapter().getView(row, null, list).findViewById(R.id.label)).getCurrentTextColor();
    }

    @Test
    public void bellListsNewestFirstAndATapMarksReadAndOpensTheLink() throws Exception {
        StubServer.reset();
        ActivityController<MainActivity> main = startApp();
        MainActivity.alert.performClick();
        Intent bell = shadowOf(main.get()).getNextStartedActivity();
        AnnouncementActivity screen = Robolectric.buildActivity(AnnouncementActivity.class, bell).setup().get();
        ListView list = screen.findViewById(R.id.listView);
        // The adapter is only set after the feed has been fetched asynchronously, so its presence
        // means the data has arrived.
        await(() -> list.getAdapter() != null);

        assertEquals("15 Dec 2026", ((hdb.android.model.Announcement) list.getAdapter().getItem(0)).getDate());
        assertEquals("01 Dec 2026", ((hdb.android.model.Announcement) list.getAdapter().getItem(1)).getDate());
        assertEquals("10 Nov 2026", ((hdb.android.model.Announcement) list.getAdapter().getItem(2)).getDate());
        // Dark grey marks the second row as unread before the tap.
        assertEquals(0xFF383838, color(list, 1));

        // Row 1 is clicked with a null view, so only the position and id reach the list's click
        // listener.
        list.performItemClick(null, 1, 1);

        // After the tap, the same row renders in the lighter grey used for read items.
        assertEquals(0xFF999999, color(list, 1));
        Intent web = shadowOf(screen).getNextStartedActivity();
        assertEquals(WebviewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("https://services2.lanmerel.gov.sg/webapp/BN22ERENEW/BN22PRenewTerms.jsp", web.getStringExtra("url"));
        DBAdapter db = new DBAdapter(screen).open();
        // With one of the three items now read, two remain unread in the database.
        assertEquals(2, db.getUnreadMessage());
        db.close();
        // back home: the badge counts again
        main.pause().resume();
        assertEquals("2", MainActivity.notifCount.getText().toString());
    }

    @Test
    public void undatedAnnouncementsComeAfterTheDatedOnes() throws Exception {
        StubServer.reset();
        // The default feed is replaced with three items whose middle one has no date field, so the
        // ordering has to cope with a missing date.
        StubServer.handle(MainActivityTest.FEED, r -> Reply.json("[{\"id\":1,\"type\":\"A\",\"text\":\"Lift works\",\"date\":\"01 Dec 2026\"},"
                + "{\"id\":2,\"type\":\"A\",\"text\":\"New hours\"},{\"id\":3,\"type\":\"A\",\"text\":\"Renew now\",\"date\":\"15 Dec 2026\"}]"));
        ActivityController<MainActivity> main = startApp();
        MainActivity.alert.performClick();
        AnnouncementActivity screen = Robolectric.buildActivity(AnnouncementActivity.class,
                shadowOf(main.get()).getNextStartedActivity()).setup().get();
        ListView list = screen.findViewById(R.id.listView);
        await(() -> list.getAdapter() != null);

        String[] dates = new String[3];
        for (int i = 0; i < 3; i++) dates[i] = ((hdb.android.model.Announcement) list.getAdapter().getItem(i)).getDate();
        // The dated items come newest first, and the undated one ends up last with the placeholder
        // NA as its date.
        assertArrayEquals(new String[] {"15 Dec 2026", "01 Dec 2026", "NA"}, dates);
    }
}
