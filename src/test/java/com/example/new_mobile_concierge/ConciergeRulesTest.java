/*
 * Checks the rules the concierge flows rest on and their error paths: the appointments database
 * upgrade, NRIC checks on scan, the date range a branch search sends, refusing a queue number off
 * the day or away from the office, per-person document pages, and a failing server on scan.
 * Requests are counted from the stub server's request log, filtered to the take-appointment POST,
 * so a test can prove a refused action sent nothing. Tests that install their own handler for that
 * endpoint reset the server in finally, so the handler does not reach later tests.
 */
package com.example.new_mobile_concierge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.mobile_concierge.datalayer.OpenHelper;
import com.example.new_mobile_concierge.activity.BarcodeScannerActivity;
import com.example.new_mobile_concierge.activity.GetQueueNumberScreenActivity;
import com.example.new_mobile_concierge.activity.MyAppointmentsList;

import hdb.android.MainActivity;
import hdb.android.R;
import hdb.android.stub.Reply;
import hdb.android.stub.StubServer;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** Rules the concierge jobs rest on, and their error paths. */
public class ConciergeRulesTest extends ConciergeTestBase {
    /**
     * The exact method-and-URL entry as the stub server records it in its request log.
     */
    private static final String TAKE = "POST https://services2.housing.example/webapp/FI10WSMOBILECONC/FI10RestAPI/FI10WS/takeAppointment";

    private static long posts() {
        // Counts the whole log since the last reset. Callers either compare a before and after
        // count or expect zero after the per-test reset.
        return StubServer.requests().stream().filter(TAKE::equals).count();
    }

    /** The newest alert shown; a progress dialog that a screen of an earlier test shows meanwhile is not it. */
    private static AlertDialog alert() {
        // Walks from newest to oldest. ProgressDialog is a subclass of AlertDialog, so it has to
        // be excluded explicitly. Returns null when no alert has been shown, which is what
        // aMalformedScanIsRefused polls on.
        List<android.app.Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i) instanceof AlertDialog && !(shown.get(i) instanceof android.app.ProgressDialog)) return (AlertDialog) shown.get(i);
        }
        return null;
    }

    @Test
    public void anOlderAppointmentsDatabaseGetsThePositionColumn() {
        Context app = RuntimeEnvironment.getApplication();
        // Creates the database at version 1 and closes it. Opening the same file at version 2 then
        // runs the helper's upgrade. The SELECT throws and fails the test if the position column
        // is missing.
        new OpenHelper(app, "upgrade.db", null, 1).getWritableDatabase().close();
        SQLiteDatabase db = new OpenHelper(app, "upgrade.db", null, 2).getWritableDatabase();
        db.rawQuery("SELECT position FROM calendar", null).close();
        db.close();
    }

    @Test
    public void aMalformedScanIsRefused() throws Exception {
        BarcodeScannerActivity scanner = Robolectric.buildActivity(BarcodeScannerActivity.class).setup().get();
        for (String text : new String[] {"X1234567D", "S1234567A", "S12"}) {   // wrong prefix, wrong check letter, too short
            showToCamera(scanner, text);
            // The refusal dialog appears only after the main looper runs, so this waits up to two
            // seconds for it.
            waitFor(() -> alert() != null, 2000);
            AlertDialog refused = alert();
            assertEquals("This NRIC may be invalid. Please scan a valid NRIC.", shadowOf(refused).getMessage().toString());
            refused.getButton(DialogInterface.BUTTON_POSITIVE).performClick();   // scans again
            ShadowAlertDialog.reset();
            ShadowDialog.reset();   // the next scan's refusal is looked for among the dialogs shown after this
            // Idles the looper once so the rescan triggered by the click settles before the next
            // barcode.
            waitFor(() -> true, 0);
        }
        // Zero take-appointment posts proves that none of the three IDs reached the server, and no
        // next screen was started.
        assertEquals(0, posts());
        assertEquals(null, shadowOf(scanner).getNextStartedActivity());
    }

    @Test
    public void branchSearchRunsTwoMonthsAcrossTheYearEnd() throws Exception {
        List<JSONObject> sent = new ArrayList<>();
        // Records each request body as JSON and answers an empty array. The list is synchronized
        // because the handler runs on the server's thread while waitFor reads it on the test
        // thread.
        StubServer.handle("services2.housing.example/webapp/FI10WSMOBILECONC/FI10RestAPI/FI10WS/takeAppointment", r -> {
            synchronized (sent) { sent.add(new JSONObject(r.body())); }
            return Reply.json("[]");
        });
        try {
            java.util.Calendar c = java.util.Calendar.getInstance();
            // Sets the server date to 31 December 2026 at noon. The before-test setup resets
            // serverDate to now for other tests.
            c.set(2026, java.util.Calendar.DECEMBER, 31, 12, 0);
            MainActivity.serverDate = c.getTime();
            scan(NRIC);
            JSONObject[] branch = new JSONObject[1];
            waitFor(() -> {
                synchronized (sent) {
                    // Picks the request whose destId is "7". It is polled because requests arrive
                    // one by one from other threads.
                    for (JSONObject o : sent) if (o.getString("destId").equals("7")) branch[0] = o;
                }
                return branch[0] != null;
            }, 10000);
            // The range runs from today to two months on. Since 2027 is not a leap year, the end
            // day clamps to 28 February.
            assertEquals("2026-12-31", branch[0].getString("fromDate"));
            assertEquals("2027-02-28", branch[0].getString("toDate"));
        } finally {
            StubServer.reset();
        }
    }

    @Test
    public void queueNumberIsRefusedOffTheDayOrAwayFromTheOffice() throws Exception {
        scan(NRIC);
        for (int[] rowAndPlace : new int[][] {{3, 0}, {0, 1}}) {   // branch in 21 days at its office; branch today from the head office
            // Row 3 is tested from the first place and row 0 from the head office coordinates, so
            // both the wrong-day and wrong-place cases are covered.
            double[] place = rowAndPlace[1] == 0 ? new double[] {1.3236, 103.9273} : new double[] {1.3330, 103.8495};
            standAt(place[0], place[1]);
            MyAppointmentsList list = open(new Intent(RuntimeEnvironment.getApplication(), MyAppointmentsList.class));
            tapRow(list.findViewById(R.id.history_recyclerView), rowAndPlace[0]);
            GetQueueNumberScreenActivity screen = open(nextStarted(list, 1000));
            // The count is taken before the click, so the assertion below proves the refusal sent
            // no take-appointment request.
            long before = posts();
            screen.findViewById(R.id.reg_for_appointment).performClick();
            android.app.Dialog refused = ShadowDialog.getLatestDialog();
            // The refusal is the custom dialog's text_dialog, not an AlertDialog message.
            assertEquals("You can't register yet.", ((TextView) refused.findViewById(R.id.text_dialog)).getText().toString());
            assertEquals(before, posts());
        }
    }

    /** Opens the documents of an upcoming appointment row. */
    private android.app.Activity documents(int row) throws Exception {
        scan(NRIC);
        MyAppointmentsList list = open(new Intent(RuntimeEnvironment.getApplication(), MyAppointmentsList.class));
        tapRow(list.findViewById(R.id.history_recyclerView), row);
        GetQueueNumberScreenActivity screen = open(nextStarted(list, 1000));
        waitFor(() -> false, 1500);   // the document list is fetched on opening
        screen.findViewById(R.id.doc_to_bring).performClick();
        return open(nextStarted(screen, 1000));
    }

    private static List<String> documentsOnPage(android.app.Activity docs, int page) throws Exception {
        RecyclerView pages = docs.findViewById(R.id.document_list);
        // Scrolls the pager to the page and idles for 300 ms so its view exists.
        // findViewByPosition would return null for a page that is not laid out.
        pages.scrollToPosition(page);
        waitFor(() -> false, 300);
        RecyclerView list = pages.getLayoutManager().findViewByPosition(page).findViewById(R.id.document_list_child);
        // Waits until the page's inner list has bound every row, that is, its child count equals
        // its adapter's item count.
        waitFor(() -> list.getAdapter() != null && list.getChildCount() == list.getAdapter().getItemCount(), 3000);
        List<String> out = new ArrayList<>();
        // Reads the checkBox_name label of each bound row in on-screen order.
        for (int i = 0; i < list.getChildCount(); i++) out.add(((TextView) list.getChildAt(i).findViewById(R.id.checkBox_name)).getText().toString());
        return out;
    }

    @Test
    public void salePagesShowEachPersonsOwnDocuments() throws Exception {
        android.app.Activity docs = documents(2);   // the sale appointment: two persons
        // The pager has one page per person, so two pages here.
        assertEquals(2, ((RecyclerView) docs.findViewById(R.id.document_list)).getAdapter().getItemCount());
        // Each page lists only that person's documents. The identity card is on both pages.
        assertEquals(List.of("Identity card", "Marriage certificate", "Latest payslips"), documentsOnPage(docs, 0));
        assertEquals(List.of("Identity card", "Employment letter"), documentsOnPage(docs, 1));
    }

    @Test
    public void branchDocumentsOpenAsOnePageForThePerson() throws Exception {
        scan(NRIC);
        standAt(1.4290, 103.8350);
        MyAppointmentsList list = open(new Intent(RuntimeEnvironment.getApplication(), MyAppointmentsList.class));
        tapRow(list.findViewById(R.id.history_recyclerView), 0);
        GetQueueNumberScreenActivity screen = open(nextStarted(list, 1000));
        screen.findViewById(R.id.doc_to_bring).performClick();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.positiveButton).performClick();   // the info alert's OK
        android.app.Activity docs = open(nextStarted(screen, 1000));

        // A branch appointment gives a single page, listing the documents for one person.
        assertEquals(1, ((RecyclerView) docs.findViewById(R.id.document_list)).getAdapter().getItemCount());
        assertEquals(List.of("Identity card", "Latest loan statement", "Last 3 months' payslips"), documentsOnPage(docs, 0));
    }

    @Test
    public void aFailingServerIsReportedOnScan() throws Exception {
        // Every take-appointment request is answered with status 503 and an empty plain-text body.
        StubServer.handle("services2.housing.example/webapp/FI10WSMOBILECONC/FI10RestAPI/FI10WS/takeAppointment",
                r -> Reply.of(503, "text/plain", new byte[0]));
        try {
            BarcodeScannerActivity scanner = Robolectric.buildActivity(BarcodeScannerActivity.class).setup().get();
            showToCamera(scanner, NRIC);
            String unavailable = scanner.getString(R.string.server_unavailable);
            // Waits until the latest alert carries the server_unavailable message. String.valueOf
            // keeps a null message from throwing while polling.
            waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                    && unavailable.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())), 10000);
            assertEquals(unavailable, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
            // The scan stops at the alert and does not start the welcome screen.
            assertEquals(null, shadowOf(scanner).getNextStartedActivity());
        } finally {
            StubServer.reset();
        }
    }
}
