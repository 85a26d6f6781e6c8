/*
 * Drives each concierge job end to end under Robolectric, starting from the screen a user reaches
 * it by: the home tile, the scanner, the welcome screen, the appointment list, the queue-number
 * screen, and the waiting, notification and documents screens. Most tests call scan first.
 * Scanning fills the static appointment lists that later screens show. Each started intent is then
 * opened with open and driven by clicks. The base class's waitFor and nextStarted idle the main
 * looper between steps, because server answers arrive on other threads. The appointment helper
 * adds a location fix and the permission grant that the queue screen needs before it shows travel
 * times. Results are checked through started intents, shown dialogs, view texts, the stub server's
 * push subscriptions and the rows of the fake calendar provider.
 */
package com.example.new_mobile_concierge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.new_mobile_concierge.activity.AppointmentsClass;
import com.example.new_mobile_concierge.activity.BarcodeScannerActivity;
import com.example.new_mobile_concierge.activity.ConciergeMainFragment;
import com.example.new_mobile_concierge.activity.Acknowledgement_Activity;
import com.example.new_mobile_concierge.activity.GetQueueNumberScreenActivity;
import com.example.new_mobile_concierge.activity.NotificationOnActivity;
import com.example.new_mobile_concierge.activity.MyAppointmentsList;
import com.example.new_mobile_concierge.activity.WaitingScreenActivity;
import com.example.new_mobile_concierge.model.BranchAppointment;
import com.example.new_mobile_concierge.model.ResaleAppointment;

import hdb.android.MainActivity;
import hdb.android.R;
import hdb.android.stub.ConciergeRoutes;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

/** The concierge's jobs, each from the screen the app reaches it by. */
public class ConciergeJobsTest extends ConciergeTestBase {

    /** The app as it starts: the home screen (MainHome) in MainActivity's main_content. */
    private static MainActivity home(Intent intent) throws Exception {
        // setup() runs the activity through create, start and resume. The home fragment reaches
        // main_content only after pending main-looper work runs, so the helper idles for up to two
        // seconds until it is there.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.main_content) != null, 2000);
        return main;
    }

    @Test
    public void landingOpensTheScannerOnceTheCameraIsAllowed() throws Exception {
        MainActivity main = home(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        // Gives the shadow device a camera feature and one camera entry (id 0) before the tile is
        // tapped, so the flow runs as it would on a phone with a camera.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        org.robolectric.shadows.ShadowCamera.addCameraInfo(0, new android.hardware.Camera.CameraInfo());
        main.findViewById(R.id.home1_image).performClick();   // the Mobile Concierge tile
        // The condition holds at once, so this only idles the main looper one time. That lets the
        // fragment transaction posted by the tile click commit before the assertion.
        waitFor(() -> true, 0);
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.main_content) instanceof ConciergeMainFragment);

        // The camera is not granted yet, so the first Continue must request CAMERA instead of
        // starting the scanner. Only the first permission of that request is checked.
        main.findViewById(R.id.continueBtn).performClick();
        assertEquals(Manifest.permission.CAMERA, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // With CAMERA granted, the same button now starts the scanner. nextStarted polls the
        // shadow's started-activity queue for up to one second.
        main.findViewById(R.id.continueBtn).performClick();
        assertEquals(BarcodeScannerActivity.class.getName(), nextStarted(main, 1000).getComponent().getClassName());
    }

    @Test
    public void aScannedIdFetchesThatPersonsAppointments() throws Exception {
        // scan builds a scanner, shows NRIC's Code 128 barcode to its camera frame and returns the
        // intent the scanner starts within 20 seconds.
        Intent next = scan(NRIC);
        assertEquals(AppointmentsClass.class.getName(), next.getComponent().getClassName());
        // The scanned ID travels to the welcome screen as the "uin" extra.
        assertEquals(NRIC, next.getStringExtra("uin"));
        // These counts are this person's records in the stub concierge data: one sale and two
        // resale cases.
        assertEquals(1, BranchAppointment.saleArrayList.size());
        assertEquals(2, ResaleAppointment.caseAppointmentsList.size());
        // today's and the one in 21 days (two persons on it, listed once): the search starts today
        assertEquals(2, BranchAppointment.resultArrayList.size());
    }

    @Test
    public void myAppointmentsListsUpcomingAndPastAndExportsToTheCalendar() throws Exception {
        // open builds the activity named by the intent with setup() and records its controller, so
        // the base class stops it after the test.
        AppointmentsClass welcome = open(scan(NRIC));
        welcome.findViewById(R.id.view_appointments).performClick();
        MyAppointmentsList list = open(nextStarted(welcome, 1000));

        RecyclerView rows = list.findViewById(R.id.history_recyclerView);
        assertEquals(4, rows.getAdapter().getItemCount());   // branch and resale today, sale in 5 days, branch in 21
        list.findViewById(R.id.txt_past_booking).performClick();
        assertEquals(1, rows.getAdapter().getItemCount());   // the resale case 20 days ago

        // Switches back to the upcoming tab before exporting, so the four events expected below
        // match the four upcoming rows.
        list.findViewById(R.id.txt_up_coming_r).performClick();
        android.view.View bar = list.getSupportActionBar().getCustomView();
        // A width above zero means the custom action bar's calendar and home buttons were laid out
        // and visible, not merely present in the view tree.
        assertTrue(bar.findViewById(R.id.calendarButton).getWidth() > 0 && bar.findViewById(R.id.homeButton).getWidth() > 0);
        bar.findViewById(R.id.calendarButton).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_NEGATIVE).performClick();   // "YES"
        // Idles the main looper so the second dialog, the calendar chooser, is shown before it is
        // looked up.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);   // the device's calendar
        // Expects one event and one reminder per upcoming appointment. They are read back from the
        // CalendarProvider that the base class registers under the com.android.calendar authority.
        assertEquals(4, calendar.rows("events").size());
        assertEquals(4, calendar.rows("reminders").size());
        // At least one exported event must carry the sales office's full address as its location.
        assertTrue(calendar.rows("events").stream().anyMatch(e -> "Sales Office Level 1 480 Central Road Singapore 310480"
                .equals(e.getAsString(android.provider.CalendarContract.Events.EVENT_LOCATION))));
    }

    @Test
    public void welcomeScreenShowsWalkInInformationTermsAndRescan() throws Exception {
        AppointmentsClass welcome = open(scan(NRIC));

        // The walk-in enquiry opens a dialog. It is found as the latest shown dialog, its
        // content_view text is checked, and btn2 is clicked to leave it before the next step.
        welcome.findViewById(R.id.walk_in_enquiry).performClick();
        android.app.Dialog info = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(((TextView) info.findViewById(R.id.content_view)).getText().toString().contains("existing appointments"));
        info.findViewById(R.id.btn2).performClick();

        welcome.findViewById(R.id.termsCondition).performClick();
        // The terms link starts a web screen whose "url" extra is the terms string resource.
        assertEquals(welcome.getString(R.string.concierge_terms_and_conditions), nextStarted(welcome, 1000).getStringExtra("url"));
        welcome.findViewById(R.id.newNricScan).performClick();
        // Rescan starts the scanner again instead of returning to an earlier screen.
        assertEquals(BarcodeScannerActivity.class.getName(), nextStarted(welcome, 1000).getComponent().getClassName());
    }

    @Test
    public void pastAppointmentShowsItsDetails() throws Exception {
        // Only the side effects of the scan are needed here. The list is then opened from a bare
        // intent, skipping the welcome screen.
        scan(NRIC);
        MyAppointmentsList list = open(new Intent(RuntimeEnvironment.getApplication(), MyAppointmentsList.class));
        list.findViewById(R.id.txt_past_booking).performClick();
        // tapRow lays the list out at 1080 by 4000 pixels so row 0 has a view holder, then clicks
        // its card.
        tapRow(list.findViewById(R.id.history_recyclerView), 0);

        android.app.Activity details = open(nextStarted(list, 1000));
        // The detail screen's NRIC and address fields show the tapped past resale case.
        assertEquals("R6005678", ((TextView) details.findViewById(R.id.nric_number)).getText().toString());
        assertTrue(((TextView) details.findViewById(R.id.address_one)).getText().toString().contains("Resale Office"));
    }

    /** Opens today's appointment row (0: branch 01 at 09:30, 1: resale at the head office) standing at a place. */
    private GetQueueNumberScreenActivity appointment(int row, double lat, double lng) throws Exception {
        // The fix is set before the screen opens, so the screen's location reading is the chosen
        // place.
        standAt(lat, lng);
        MyAppointmentsList list = open(new Intent(RuntimeEnvironment.getApplication(), MyAppointmentsList.class));
        tapRow(list.findViewById(R.id.history_recyclerView), row);
        GetQueueNumberScreenActivity screen = open(nextStarted(list, 1000));
        ShadowActivity.PermissionsRequest asked = shadowOf(screen).getLastRequestedPermission();
        // The permission request and its answer are handled here, then onRequestPermissionsResult
        // is called by hand, because the shadow does not answer a request on its own. The
        // grant-results array has two entries, one for each permission asked.
        if (asked != null) {   // the screen asks for the location: Allow
            // Drains the permission dialog's intent from the started queue, so a later nextStarted
            // sees only the screen's own starts.
            shadowOf(screen).getNextStartedActivity();   // the system's permission dialog
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
            screen.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        }
        TextView car = screen.findViewById(R.id.travelTime), bus = screen.findViewById(R.id.public_transport_time);
        // Both times end in "min" only after the route answers have arrived, so this waits up to
        // ten seconds for them.
        waitFor(() -> car.getText().toString().endsWith("min") && bus.getText().toString().endsWith("min"), 10000);
        return screen;
    }

    @Test
    public void queueNumberIsIssuedOnTheDayNearTheOfficeWithTravelTimesAndMap() throws Exception {
        // no earlier Map Services visit: the location is not allowed yet
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        scan(NRIC);
        GetQueueNumberScreenActivity branch = appointment(0, 1.4290, 103.8350);   // 60 m from branch 01
        String car = ((TextView) branch.findViewById(R.id.travelTime)).getText().toString();
        String bus = ((TextView) branch.findViewById(R.id.public_transport_time)).getText().toString();
        // Both travel times must be a whole number followed by " min", for example "7 min".
        assertTrue(car.matches("\\d+ min") && bus.matches("\\d+ min"));
        assertTrue(Integer.parseInt(bus.split(" ")[0]) > Integer.parseInt(car.split(" ")[0]));   // by bus: walking and waiting too
        branch.findViewById(R.id.show_map).performClick();
        Intent map = shadowOf(branch).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, map.getAction());
        // The map intent's daddr parameter begins with the branch name, a newline, then its street
        // address.
        assertTrue(map.getData().getQueryParameter("daddr").startsWith("North Branch\nBlock 301 North Avenue 1 #01-10"));

        branch.findViewById(R.id.reg_for_appointment).performClick();
        // Registering can wait on the server, so this allows up to ten seconds for the waiting
        // screen to start.
        Intent waiting = nextStarted(branch, 10000);
        assertEquals(WaitingScreenActivity.class.getName(), waiting.getComponent().getClassName());
        // The first ticket issued at branch 01 is "1001", and the office number travels with it.
        assertEquals("1001", waiting.getStringExtra("queue_no"));
        assertEquals("01", waiting.getStringExtra("officeNo"));

        // Row 1 is today's resale appointment at the head office. Its ticket series is separate
        // from the branch's, so it starts at "2001".
        GetQueueNumberScreenActivity headOffice = appointment(1, 1.3330, 103.8495);
        headOffice.findViewById(R.id.reg_for_appointment).performClick();
        waiting = nextStarted(headOffice, 10000);
        assertEquals(WaitingScreenActivity.class.getName(), waiting.getComponent().getClassName());
        assertEquals("2001", waiting.getStringExtra("queue_no"));
    }

    @Test
    public void aPhoneWithACommaDecimalLocaleGetsAQueueNumberToo() throws Exception {
        scan(NRIC);
        GetQueueNumberScreenActivity branch = appointment(0, 1.4290, 103.8350);
        // The default locale is JVM-wide, so it is saved here and restored in finally. Otherwise
        // later tests would format numbers with a comma.
        java.util.Locale locale = java.util.Locale.getDefault();
        java.util.Locale.setDefault(java.util.Locale.GERMANY);   // the distance to the office is formatted "64,8"
        try {
            branch.findViewById(R.id.reg_for_appointment).performClick();
            Intent waiting = nextStarted(branch, 10000);
            assertEquals(WaitingScreenActivity.class.getName(), waiting.getComponent().getClassName());
        } finally {
            java.util.Locale.setDefault(locale);
        }
    }

    @Test
    public void waitingScreenPollsUntilTheTicketIsCalledToACounterThenAcknowledges() throws Exception {
        scan(NRIC);
        GetQueueNumberScreenActivity branch = appointment(0, 1.4290, 103.8350);
        branch.findViewById(R.id.reg_for_appointment).performClick();
        WaitingScreenActivity waiting = open(nextStarted(branch, 10000));
        // The waiting screen shows the queue number it received as an extra.
        assertEquals("1001", ((TextView) waiting.findViewById(R.id.queueNumber)).getText().toString());
        waitFor(() -> ConciergeRoutes.pushSubscriptions().size() == 2, 5000);   // the turn is also pushed: subscribed, then confirmed
        // The two subscriptions are told apart by the text after the NRIC. The first carries
        // PUS001, the second the ticket FI1001.
        assertTrue(ConciergeRoutes.pushSubscriptions().get(0).startsWith(NRIC + " Y PUS001,"));
        assertTrue(ConciergeRoutes.pushSubscriptions().get(1).startsWith(NRIC + " C FI1001,"));

        Intent called = nextStarted(waiting, 15000);   // the office calls the ticket a few seconds after issue
        assertEquals(NotificationOnActivity.class.getName(), called.getComponent().getClassName());
        NotificationOnActivity turn = open(called);
        assertEquals("It's your turn", ((TextView) turn.findViewById(R.id.notification_mainTitle)).getText().toString());
        // The notification shows counter 1 for the called ticket.
        assertEquals("1", ((TextView) turn.findViewById(R.id.counter_number_textview)).getText().toString());

        ConciergeRoutes.passTime(60);   // served
        // Once the ticket is served, the notification screen starts the acknowledgement screen,
        // which is given up to 15 seconds.
        Acknowledgement_Activity thanks = open(nextStarted(turn, 15000));
        thanks.findViewById(R.id.hdbPageView).performClick();   // About us
        // About us starts a web screen with a fixed address as its "url" extra.
        assertEquals("https://www.lanmerel.gov.sg/cs/infoweb/", nextStarted(thanks, 1000).getStringExtra("url"));
        thanks.findViewById(R.id.view_other_appointments).performClick();
        assertEquals(MyAppointmentsList.class.getName(), nextStarted(thanks, 1000).getComponent().getClassName());
        // The first entry in the application's static queue list is marked acknowledged once the
        // thanks screen is reached.
        assertTrue(((com.example.ApplicationClass) RuntimeEnvironment.getApplication()).queueList.get(0).isAcknowledged());
    }

    @Test
    public void aServerLostWhileWaitingIsReportedOnce() throws Exception {
        scan(NRIC);
        GetQueueNumberScreenActivity branch = appointment(0, 1.4290, 103.8350);
        branch.findViewById(R.id.reg_for_appointment).performClick();
        open(nextStarted(branch, 10000));
        // Takes the static stub server offline. finally brings it back, so later tests find it
        // online.
        hdb.android.stub.StubServer.online(false);
        try {
            waitFor(() -> false, 12000);   // the polls every five seconds fail
            // Exactly one non-progress dialog is still showing, so repeated failed polls must not
            // stack a dialog per failure.
            assertEquals(1, org.robolectric.shadows.ShadowDialog.getShownDialogs().stream()
                    .filter(d -> d.isShowing() && !(d instanceof android.app.ProgressDialog)).count());
        } finally {
            hdb.android.stub.StubServer.online(true);
        }
    }

    @Test
    public void aVisitorWithNoMobileOnFileGivesOneForTheQueue() throws Exception {
        // Scans a second person from the stub data, one who has no mobile number on file.
        scan("T0123456G");
        GetQueueNumberScreenActivity branch = appointment(0, 1.4290, 103.8350);
        branch.findViewById(R.id.reg_for_appointment).performClick();
        android.app.Dialog ask = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // Idles for 200 ms so the dialog's layout runs and its buttons get widths.
        waitFor(() -> false, 200);
        assertTrue(ask.findViewById(R.id.positiveButton).getWidth() > 0 && ask.findViewById(R.id.negativeButton).getWidth() > 0);
        ((TextView) ask.findViewById(R.id.etUserInput)).setText("81234567");
        // Submitting a number closes the dialog and writes the number, grouped as four and four
        // digits with a full stop, into the screen's mobileNumberView.
        ask.findViewById(R.id.positiveButton).performClick();   // Submit
        assertTrue(!ask.isShowing());
        assertTrue(((TextView) branch.findViewById(R.id.mobileNumberView)).getText().toString().endsWith("8123 4567."));
    }

    @Test
    public void aTicketNotSeenWhenCalledIsMissed() throws Exception {
        scan(NRIC);
        GetQueueNumberScreenActivity headOffice = appointment(1, 1.3330, 103.8495);
        headOffice.findViewById(R.id.reg_for_appointment).performClick();
        Intent waiting = nextStarted(headOffice, 10000);

        ConciergeRoutes.passTime(120);   // called while the phone was away, never seen
        // open(waiting) starts the waiting screen. nextStarted then waits up to 15 seconds for it
        // to start the notification screen.
        NotificationOnActivity missed = open(nextStarted(open(waiting), 15000));
        assertEquals("You have missed your turn", ((TextView) missed.findViewById(R.id.notification_mainTitle)).getText().toString());
    }

    /** The checklist's boxes of the page shown: the documents screen lays out its pages and their lists. */
    private static java.util.List<android.widget.CheckBox> boxes(android.app.Activity documents) {
        // Breadth-first walk from document_list that collects every CheckBox at any depth. poll
        // takes from the head, so boxes come out level by level and in child order within a level.
        // A tree with no CheckBox gives an empty list.
        java.util.List<android.widget.CheckBox> out = new java.util.ArrayList<>();
        java.util.ArrayDeque<android.view.View> todo = new java.util.ArrayDeque<>();
        todo.add(documents.findViewById(R.id.document_list));
        while (!todo.isEmpty()) {
            android.view.View v = todo.poll();
            if (v instanceof android.widget.CheckBox) out.add((android.widget.CheckBox) v);
            if (v instanceof android.view.ViewGroup)
                for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) todo.add(((android.view.ViewGroup) v).getChildAt(i));
        }
        return out;
    }

    @Test
    public void documentsToBringKeepTheirTicks() throws Exception {
        scan(NRIC);
        GetQueueNumberScreenActivity resale = appointment(1, 1.3330, 103.8495);
        // The static document list fills only after the queue screen's fetch returns, so the
        // documents screen is opened only once it has entries.
        waitFor(() -> com.example.new_mobile_concierge.model.DocumentData.documentArrayList.size() > 0, 10000);
        resale.findViewById(R.id.doc_to_bring).performClick();
        Intent docs = nextStarted(resale, 1000);
        android.app.Activity first = open(docs);
        // Rows are bound after layout passes, so this waits up to five seconds for all three
        // boxes.
        waitFor(() -> boxes(first).size() == 3, 5000);
        assertEquals(3, boxes(first).size());   // identity card, option to purchase, cashier's order
        assertEquals(android.view.View.GONE, first.findViewById(R.id.calendarButton).getVisibility());   // Back and Home only
        // The second box's row must show its checkBox_name label with a width, not just the box.
        assertTrue(((android.view.View) boxes(first).get(1).getParent()).findViewById(R.id.checkBox_name).getWidth() > 0);
        // Ticks the second box and finishes the screen, so the reopen below is a new activity
        // instance.
        boxes(first).get(1).performClick();
        first.finish();

        // Reopens the same intent. The earlier tick must survive the new instance, and the first
        // box must stay unticked.
        android.app.Activity again = open(docs);
        waitFor(() -> boxes(again).size() == 3, 5000);
        assertTrue(boxes(again).get(1).isChecked());
        assertTrue(!boxes(again).get(0).isChecked());
    }

    @Test
    public void homeTileResumesTheConciergeScreenThatWasLeft() throws Exception {
        scan(NRIC);
        MyAppointmentsList list = open(new Intent(RuntimeEnvironment.getApplication(), MyAppointmentsList.class));
        // The list's custom action bar home button starts MainActivity.
        list.getSupportActionBar().getCustomView().findViewById(R.id.homeButton).performClick();
        Intent home = nextStarted(list, 1000);
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());

        MainActivity main = home(home);
        // Reaching home from the list leaves "AppointmentList" in the static backNavigation. The
        // base class resets it to "main_concierge" before each test.
        assertEquals("AppointmentList", MainActivity.backNavigation);
        main.findViewById(R.id.home1_image).performClick();   // the tile resumes the list
        assertEquals(MyAppointmentsList.class.getName(), nextStarted(main, 1000).getComponent().getClassName());
        // After the tile resumes the list, backNavigation is set back to "main_concierge".
        assertEquals("main_concierge", MainActivity.backNavigation);
    }
}
