/*
 * Loads a user's resale and sale appointments from XML on a background AsyncLocalSearch task,
 * sorts them by date and time, and shows one page per appointment in a ViewPager, with a circle
 * indicator when there are several. After loading, it compares each appointment's date and time
 * with the value remembered in SharedPreferences, tells the user about any that differ, and
 * records the ones seen for the first time. The add-to-calendar button runs a WRITE_CALENDAR then
 * READ_CALENDAR permission chain before inserting or updating device calendar events. DataSource
 * keeps each appointment's event and calendar IDs, so later runs update an event instead of
 * inserting another. When push notifications are on and Play Services is available, the nric value
 * is AES-encrypted under a fresh key whose Base64 text is RSA-encrypted, and both are handed to
 * AsyncChallengeExistOnlineActivity; much of this state is static, so the pager and calendar
 * methods depend on the load having finished first.
 */
package com.example.new_mobile_concierge.activity;

import android.Manifest;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.provider.Settings;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.core.app.ActivityCompat;
import androidx.viewpager.widget.ViewPager;

import com.example.mobile_concierge.CameraTestActivity;
import com.example.mobile_concierge.GettingThereActivity;
import com.example.mobile_concierge.MainActivityConcierge;
import com.example.mobile_concierge.NricInputActivity;
import com.example.mobile_concierge.adapter.TestFragmentAdapter;
import com.example.mobile_concierge.datalayer.DataSource;
import com.example.mobile_concierge.dialogs.AddCalendarDialogFragment;
import com.example.mobile_concierge.dialogs.ExitDialogFragment;
import com.example.mobile_concierge.dialogs.GenericDialogFragment;
import com.example.mobile_concierge.model.CalendarEvent;
import com.example.mobile_concierge.model.DocumentList;
import com.example.swipefragmentslibrary.CirclePageIndicator;
import com.example.swipefragmentslibrary.PageIndicator;
import com.example.util.NewFunctionXML;
import com.example.util.TypeFaceUtil;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import hdb.android.CommonData;
import hdb.android.R;
import hdb.android.TypeFace;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Activity showing circles as the page indicator
 */
public class NewSampleCirclesDefault extends AppCompatActivity {
    /**
     * Shared by the loader task, the sort, the pager adapter, the calendar methods and the intent
     * sent to GettingThereActivity. Each load assigns a fresh list instead of clearing this one,
     * so any object that kept the earlier reference still sees the earlier contents. Resale
     * records are appended before sale records, and only the sort in onPostExecute puts them in
     * time order.
     */
    public static ArrayList<CalendarEvent> appointment_events = new ArrayList<CalendarEvent>();

    /**
     * Filled only by parseXML, with one entry per document element. Each entry is stamped with the
     * appointment number read before it in the same appointment and marked "N" as its checked
     * flag.
     */
    ArrayList<DocumentList> docuLists = new ArrayList<DocumentList>();
    /**
     * Record the parsers are currently assembling. A new instance is created at each CaseDetails
     * or appointment start tag, and the setters on the following end tags write into it, so a
     * field lands on the right event only when it appears inside that record's element.
     */
    CalendarEvent calEvent = new CalendarEvent();
    DocumentList docuList = new DocumentList();

    /**
     * Static so the calendar methods can read which page the user is on. Its current item is used
     * as an index into appointment_events, which matches only because onPostExecute builds the
     * pager from that same list.
     */
    public static ViewPager mPager;
    /**
     * The key, cipher and spec fields are written together by AESClassMethod and read by
     * AESencrypt, so AESClassMethod has to run first for each new secret.
     */
    private SecretKeySpec key;
    private Cipher cipher;
    TestFragmentAdapter mAdapter;
    PageIndicator mIndicator;
    static AsyncLocalSearch localSearchTask;
    /**
     * Holds the level code from the last cdeLevel or commCdeLevel element parsed. Sale parsing
     * runs second, so whenever a sale record has this tag, its value wins, including its trailing
     * newline.
     */
    public static String locationLevel = "";
    /**
     * locName is one address string for the whole activity, not one per appointment. It is rebuilt
     * at each resale Location end tag and at each sale CaseDetails end tag, so after loading it
     * holds the last record's address. That single value is written as EVENT_LOCATION for every
     * calendar insert or update and is passed to the adapter and to GettingThereActivity. username
     * comes from the "uin" extra and is appended to the sale request URL.
     */
    String locName = "", username = "";
    Thread loadLocationThread;
    /**
     * Each holds "N" when its source reported errorCode 0000 and the raw code text otherwise. It
     * stays empty when that parse ended before reaching any errorCode element, for instance after
     * an exception.
     */
    String resaleErrorMsg = "";
    String saleErrorMsg = "";
    private ProgressDialog progress;
    /**
     * Calendar query cursor used by addEntryToCalendar, whose finally block closes it and resets
     * it to null so the next call starts clean.
     */
    Cursor cursor = null;
    /**
     * Number of DataSource rows stored for the appointment checked most recently. Zero means no
     * calendar event is on record, so the caller inserts one; otherwise it updates the recorded
     * event.
     */
    public static int eventCount;
    static NewSampleCirclesDefault sampleCirclesDefault;
    Bundle extras;
    private AlgorithmParameterSpec spec;

    static DataSource dataSource;

    /**
     * Request code passed to the Play Services error dialog shown by checkPlayServices.
     */
    private final static int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    /**
     * Keys under which storeRegistrationId writes the registration id and the app versionCode in
     * the getGcmPreferences file; getRegistrationId reads the stored version back under the second
     * key.
     */
    private static final String PROPERTY_REG_ID = "registration_id";
    private static final String PROPERTY_APP_VERSION = "appVersion";

    /**
     * NRIC_REFERENCE maps an appointment number to the username that first loaded it.
     * REFERENCE_DATE maps an appointment number to the "date time" string seen the first time,
     * which compareEvents uses as the baseline for spotting a changed appointment.
     */
    SharedPreferences nricRefNum;
    SharedPreferences refNumDate;
    static List<String> nricRef = new ArrayList<String>();
    static List<String> refDate = new ArrayList<String>();
    /**
     * Snapshots of the two preference files, taken by onCreate, compareEvents and the two key-list
     * builders. Each getAll call replaces them, so they reflect the most recent read.
     */
    private static Map<String, ?> favMap, favMap2;
    private static Map<String, ?> sortedFavMap;
    private static Map<String, ?> refDateMap;
    /**
     * Start and end instants, in epoch milliseconds, of the last event built by
     * addEntryToCalendar.
     */
    long startMillis = 0;
    long endMillis = 0;
    /**
     * 3,600,000 ms. addEntryToCalendar and updateEvent add it once, giving a one-hour event.
     * addToCalendar adds 24 times that (86,400,000 ms), so a batch-added event ends at the same
     * clock time on the next day.
     */
    private static final int HOUR_IN_MILLIS = 60 * 60 * 1000;
    private static final int REQUEST_PERMISSIONS_REQUEST_CALENDAR_READ = 37;
    private static final int REQUEST_PERMISSIONS_REQUEST_CALENDAR = 37;
    String titleText = "", appointNo = "", regid = "";
    ContentResolver cr;
    /**
     * Rescheduled appointments found by compareEvents, appended in step with its local appointNums
     * list so that one index refers to the same appointment in both. It is cleared at the start of
     * each comparison.
     */
    public static ArrayList<CalendarEvent> resched_appointment_events = new ArrayList<CalendarEvent>();
    /**
     * Set to this activity in onCreate. updateEvent takes its ContentResolver from here, so it
     * depends on onCreate having run.
     */
    static Context ctx;

    /**
     * encryptedSecretValue keeps the Base64 RSA output produced by rsa; publicKey holds the Base64
     * key text from CommonData that rsa encrypts with.
     */
    String encryptedSecretValue = "", publicKey = "";

    //sorting the appointments
    static final Comparator<CalendarEvent> ARRANGE_APPOINTMENT = (e1, e2) ->
    {
        // Orders appointments by the instant formed from the date text plus the first five
        // characters of the time, parsed as "dd MMM yyyy HH:mm"; a time of "14:30PM" contributes
        // "14:30". The default locale must match the one the parsers used to format the month
        // names. A null or short time, or an unparsable date, throws inside the try and is caught.
        SimpleDateFormat fmt = new SimpleDateFormat("dd MMM yyyy HH:mm", Locale.getDefault());
        Date d1 = null, d2 = null;
        try {
            d1 = fmt.parse(e1.getAppointmentDate() + " " + e1.getAppointmentTime().substring(0, 5));
            d2 = fmt.parse(e2.getAppointmentDate() + " " + e2.getAppointmentTime().substring(0, 5));
        } catch (Exception e) {
            e.getMessage();
        }
        // When either side failed to parse, the pair compares as equal.
        if (d1 != null && d2 != null)
            return d1.compareTo(d2);
        else
            return 0;
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // Layout, font override and the title span using the bundled bold font are applied first,
        // so the action bar is styled from the start.
        setContentView(R.layout.simple_circles);
        TypeFaceUtil.overrideFont(this, "SERIF", "fonts/Cabin-Regular.ttf");
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayUseLogoEnabled(false);
        getSupportActionBar().setIcon(android.R.color.transparent);
        SpannableString s = new SpannableString("Mobile Concierge");
        s.setSpan(new TypeFace(getApplicationContext(), "fonts/Cabin-Bold.ttf"), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        getSupportActionBar().setTitle(s);
        // ctx and dataSource must be set before any calendar method runs, because updateEvent and
        // the add methods read them as statics.
        ctx = this;
        sampleCirclesDefault = new NewSampleCirclesDefault();
        dataSource = DataSource.getInstance(this);

        // The "uin" extra becomes username, which the sale URL appends and which compareEvents
        // writes into NRIC_REFERENCE, so it must be read before the loader starts.
        extras = getIntent().getExtras();
        if (extras != null) {
            username = extras.getString("uin");
        }

        // Starts the background load. Its onPostExecute is posted to this main thread, so it
        // cannot run until onCreate has returned and the preference reads below have finished.
        loadPointsThread();

        // Snapshots NRIC_REFERENCE into favMap, then rebuilds nricRef from its keys.
        nricRefNum = getSharedPreferences("NRIC_REFERENCE", Context.MODE_PRIVATE);

        if (nricRefNum != null) {
            favMap = nricRefNum.getAll();
        }

        //store in a list
        sortrecentlySearch();

        if (favMap != null) {
            for (int i = 0; i < nricRef.size(); i++) {

                String key = nricRef.get(i);
                String value = (String) favMap.get(nricRef.get(i));
            }
        }

        // Does the same for REFERENCE_DATE, filling favMap2 and refDate.
        refNumDate = getSharedPreferences("REFERENCE_DATE", Context.MODE_PRIVATE);
        if (refNumDate != null) {
            favMap2 = refNumDate.getAll();
        }

        //store in a list
        sortReferenceDate();

        if (favMap2 != null) {
            for (int i = 0; i < refDate.size(); i++) {

                String key = refDate.get(i);
                String value = (String) favMap2.get(refDate.get(i));
            }
        }

        String[] apptNums = new String[appointment_events.size()];
        for (int i = 0; i < appointment_events.size(); i++) {
            apptNums[i] = appointment_events.get(i).getAppointNumber();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Creates a new AsyncLocalSearch on each call, because an AsyncTask instance can be executed
     * only once. The empty-string argument is ignored by doInBackground, and any exception thrown
     * while starting the task is swallowed.
     */
    public void loadPointsThread() {

        try {
            localSearchTask = new AsyncLocalSearch();
            localSearchTask.execute("");
        } catch (Exception ex) {
            ex.getMessage();
        }
    }

    // detects appointments whose stored date/time changed and informs the user
    private void compareEvents() {
        // For each loaded appointment, builds "date time" text and compares it, ignoring case,
        // with the REFERENCE_DATE entry stored under its number. Only appointments that already
        // have an entry and differ from it are collected; for example, a stored "... 09:30AM"
        // against a loaded "... 14:30PM" adds that appointment to all four lists.
        ArrayList<String> appointNums = new ArrayList<>();
        ArrayList<String> apptDate = new ArrayList<>();
        ArrayList<String> apptTime = new ArrayList<>();
        resched_appointment_events.clear();

        for (int i = 0; i < appointment_events.size(); i++) {

            refNumDate = getSharedPreferences("REFERENCE_DATE", Context.MODE_PRIVATE);
            favMap2 = refNumDate.getAll();
            //store in a list
            sortReferenceDate();

            String apptDateTime = appointment_events.get(i).getAppointmentDate() + " " + appointment_events.get(i).getAppointmentTime();

            if (favMap2 != null) {
                // A missing entry returns null, so an appointment seen for the first time is
                // skipped here and only recorded further down.
                String storedDateTime = (String) favMap2.get(appointment_events.get(i).getAppointNumber());

                if (storedDateTime != null) {
                    if (!apptDateTime.equalsIgnoreCase(storedDateTime)) {
                        appointNums.add(appointment_events.get(i).getAppointNumber());
                        apptDate.add(appointment_events.get(i).getAppointmentDate());
                        apptTime.add(appointment_events.get(i).getAppointmentTime());
                        resched_appointment_events.add(appointment_events.get(i));
                    }
                }
            }
        }

        // Joins the changed appointments into one sentence, references with ", " and time slots
        // with " and ". Two changes A and B give refNo "A, B" and apptMsg "dateA at timeA and
        // dateB at timeB". Plural wording is used for more than one change, singular for exactly
        // one, and no dialog appears for zero.
        String refNo = "", apptMsg = "";
        for (int i = 0; i < appointNums.size(); i++) {

            if (i == 0) {
                refNo = appointNums.get(i);
                apptMsg = apptDate.get(i) + " at " + apptTime.get(i);
            } else if (i > 0 && i < appointNums.size()) {
                refNo = refNo + ", " + appointNums.get(i);
                apptMsg = apptMsg + " and " + apptDate.get(i) + " at " + apptTime.get(i);
            }
        }

        if (favMap2 != null) {
            if (appointNums.size() > 1) {

                String message = "Your resale appointments (Ref No: " + refNo + ") have been postponed to " + apptMsg + " respectively.";
                showDialog(getResources().getString(R.string.app_name), message);
            } else if (appointNums.size() == 1) {

                String message = "Your resale appointment (Ref No: " + refNo + ") has been postponed to " + apptMsg;
                showDialog(getResources().getString(R.string.app_name), message);
            }
        }


        // Records each appointment number not yet present: the username goes into NRIC_REFERENCE
        // and the current "date time" into REFERENCE_DATE. Existing entries are left unchanged, so
        // the REFERENCE_DATE baseline keeps its first-stored value. apply writes to disk in the
        // background and commit blocks until written; both update the in-memory map at once, so a
        // later getAll in this process sees the new keys.
        for (int i = 0; i < appointment_events.size(); i++) {
            nricRefNum = getSharedPreferences("NRIC_REFERENCE", Context.MODE_PRIVATE);
            refNumDate = getSharedPreferences("REFERENCE_DATE", Context.MODE_PRIVATE);
            Map<?, ?> entries = nricRefNum.getAll();

            if (entries != null) {
                if (!entries.containsKey(appointment_events.get(i).getAppointNumber())) {
                    SharedPreferences.Editor editor = nricRefNum.edit();
                    editor.putString(appointment_events.get(i).getAppointNumber(), username);
                    editor.apply();
                }
            }

            Map<?, ?> entries2 = refNumDate.getAll();

            if (entries2 != null) {
                if (!entries2.containsKey(appointment_events.get(i).getAppointNumber())) {
                    SharedPreferences.Editor editor2 = refNumDate.edit();
                    editor2.putString(appointment_events.get(i).getAppointNumber(), appointment_events.get(i).getAppointmentDate() + " " + appointment_events.get(i).getAppointmentTime());
                    editor2.commit();
                }
            }
        }

        //update rescheduled appointments in calendar
        for (int i = 0; i < appointNums.size(); i++) {

            if (dataSource.countCalendarEvent(appointNums.get(i)) != 0) {
                CalendarEvent calEvent = dataSource.getCalendarEvent(appointNums.get(i));

                updateEvent(resched_appointment_events.get(i), calEvent);
            }
        }
    }

    /**
     * Runs a pull loop over the resale XML. TEXT events store the latest text, and each END_TAG
     * copies that text into the current record or an address part, chosen by tag name ignoring
     * case. Container end tags such as Location and CaseDetails do not read text, because at that
     * point it holds whitespace or the last child's value. A record is appended at its CaseDetails
     * end only when the last errorCode seen was "0000". An exception ends the whole loop: finished
     * records stay in appointment_events and the one in progress is dropped.
     */
    private void parseResaleAppointment() {
        try {
            XmlPullParser parser = NewFunctionXML.parse(null);

            String tagName = null;
            int eventType = parser.getEventType();
            String text = "";
            String nmeLocation = "";
            String cdeLevel = "";
            String nmeBuilding = "";
            String numBlk = "";
            String nmeStreet = "";
            String numPostal = "";
            String status = "";

            String rawTime = null, rawDate = null;
            // Dates arrive as eight digits in yyyyMMdd order and are reformatted to day,
            // abbreviated month and year, the "dd MMM yyyy" form that the comparator and calendar
            // methods parse back.
            SimpleDateFormat dbDateFormat = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
            SimpleDateFormat newFormat = new SimpleDateFormat("dd MMM yyyy", Locale.getDefault());
            String formattedDate = "";

            SimpleDateFormat formatter = new SimpleDateFormat("dd MMM yyyy", Locale.getDefault());

            while (eventType != XmlPullParser.END_DOCUMENT) {

                tagName = parser.getName();

                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        // A CaseDetails start opens a new record. Any field that appears before
                        // the first one is written into whatever object calEvent already held.
                        if (tagName.equalsIgnoreCase("CaseDetails")) {
                            calEvent = new CalendarEvent();
                        }
                        break;
                    case XmlPullParser.TEXT:
                        text = parser.getText();
                        break;
                    case XmlPullParser.END_TAG:
                        if (tagName.equalsIgnoreCase("nmeLocation")) {
                            nmeLocation = text.trim();
                        } else if (tagName.equalsIgnoreCase("cdeLevel")) {
                            cdeLevel = text.trim();
                            calEvent.setLocOfAppt(text);
                            locationLevel = cdeLevel;
                        } else if (tagName.equalsIgnoreCase("nmeBuilding")) {
                            nmeBuilding = text.trim();
                        } else if (tagName.equalsIgnoreCase("numBlk")) {
                            numBlk = text.trim();
                        } else if (tagName.equalsIgnoreCase("nmeStreet")) {
                            nmeStreet = text.trim();
                        } else if (tagName.equalsIgnoreCase("numPostal")) {
                            numPostal = text.trim();
                        } else if (tagName.equalsIgnoreCase("Location")) {
                            // Builds the address at the Location end from the parts collected so
                            // far, as four lines: location and level, building, block and street,
                            // then a last line ending in the postal code. Any part missing from
                            // this record keeps the previous record's value.
                            locName = nmeLocation + " " + cdeLevel + "\n" + nmeBuilding + "\n" + numBlk + " " + nmeStreet + "\nSingapore " + numPostal;
                        } else if (tagName.equalsIgnoreCase("errorCode")) {

                            // "0000" is the only code treated as success. Both the message field
                            // and status take the raw code, so the CaseDetails end can decide
                            // whether to keep the record.
                            if (text.equalsIgnoreCase("0000")) {
                                resaleErrorMsg = "N";
                            } else {
                                resaleErrorMsg = text;
                            }
                            status = text;
                        } else if (tagName.equalsIgnoreCase("numCase")) {
                            calEvent.setAppointNumber(text);
                        } else if (tagName.equalsIgnoreCase("dateApptm")) {
                            rawDate = text;

                            Date parsedDate = dbDateFormat.parse(rawDate);
                            formattedDate = newFormat.format(parsedDate);

                            calEvent.setAppointmentDate(formattedDate);
                        } else if (tagName.equalsIgnoreCase("timeApptm")) {
                            // The time arrives as four digits in HHmm form and is stored twice.
                            // "HH:mma" keeps the 24-hour digits with a marker and "hh:mma" is the
                            // 12-hour form, so "1430" gives "14:30PM" and "02:30PM" in an English
                            // locale. Later code takes only the first five characters of the first
                            // form, "14:30".
                            rawTime = text;

                            SimpleDateFormat rawTimeFormat = new SimpleDateFormat("HHmm", Locale.getDefault());
                            SimpleDateFormat time24Format = new SimpleDateFormat("HH:mma", Locale.getDefault());
                            SimpleDateFormat time12Format = new SimpleDateFormat("hh:mma", Locale.getDefault());

                            Date parsedTime = rawTimeFormat.parse(rawTime);
                            String appointmentTime = time24Format.format(parsedTime);
                            String appointmentTimeFormatted = time12Format.format(parsedTime);

                            calEvent.setAppointmentTime(appointmentTime);
                            calEvent.setAppintmentTimeFormatted(appointmentTimeFormatted);
                        } else if (tagName.equalsIgnoreCase("codeApptm")) {
                            calEvent.setTypeOfAppt(text);
                        } else if (tagName.equalsIgnoreCase("custType")) {
                            calEvent.setRole(text);
                        } else if (tagName.equalsIgnoreCase("cdeLevel")) {
                            calEvent.setLocOfAppt(text);
                        } else if (tagName.equalsIgnoreCase("CaseDetails")) {
                            // Tags the record as Resale; that word starts the calendar event title
                            // built later.
                            calEvent.setApptCode("Resale");
                            if (status.equalsIgnoreCase("0000")) {
                                appointment_events.add(calEvent);
                                resaleErrorMsg = "N";
                            } else {
                                resaleErrorMsg = status;
                            }
                        }
                        break;
                }
                eventType = parser.next();
            }
        } catch (
                IOException e)

        {
            e.getMessage();
        } catch (
                XmlPullParserException e)

        {
            e.getMessage();
        } catch (Exception ex) {
            ex.getMessage();
        }
    }

    /**
     * Runs the same pull loop over a network response fetched from the sale URL string resource
     * with username appended, reading the comm-prefixed tags. Address parts are stored with their
     * separators already attached, a trailing space or newline, so the plain concatenation at the
     * CaseDetails end gives the same four-line layout as resale. Because locName is built there,
     * it combines this record's parts with any left over from the previous record.
     */
    public void parseSaleAppointment() {

        SimpleDateFormat dbDateFormat = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
        SimpleDateFormat newFormat = new SimpleDateFormat("dd MMM yyyy", Locale.getDefault());
        SimpleDateFormat formatter = new SimpleDateFormat("dd MMM yyyy", Locale.getDefault());
        String formattedDate = "";

        try {
            // Any exception from fetching or parsing is caught below, ending the loop and leaving
            // saleErrorMsg at its previous value.
            java.io.InputStream response = NewFunctionXML.loadXmlFromNetwork(getString(R.string.concierge_sale_appt_details) + username);
            XmlPullParser parser = NewFunctionXML.parse(response);

            String tagName = null;
            int eventType = parser.getEventType();
            String text = "";

            String commLocation = "";
            String commCdeLevel = "";
            String commNameBuilding = "";
            String commNumBlock = "";
            String commNameStreet = "";
            String commNumPostal = "";
            String status = "";
            String rawDate = null, rawTime = null;

            while (eventType != XmlPullParser.END_DOCUMENT) {

                tagName = parser.getName();

                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        if (tagName.equalsIgnoreCase("CaseDetails")) {
                            calEvent = new CalendarEvent();
                        }
                        break;
                    case XmlPullParser.TEXT:
                        text = parser.getText();
                        break;
                    case XmlPullParser.END_TAG:
                        if (tagName.equalsIgnoreCase("errorCode")) {
                            if (text.equalsIgnoreCase("0000")) {
                                saleErrorMsg = "N";
                            } else {
                                saleErrorMsg = text;
                            }
                            status = text;
                        } else if (tagName.equalsIgnoreCase("commRegNo")) {
                            calEvent.setAppointNumber(text);
                        } else if (tagName.equalsIgnoreCase("commDateAppointment")) {
                            rawDate = text;
                            Date parsedDate = dbDateFormat.parse(rawDate);

                            formattedDate = newFormat.format(parsedDate);
                            calEvent.setAppointmentDate(formattedDate);
                        } else if (tagName.equalsIgnoreCase("commTimeAppointment")) {
                            rawTime = text;

                            SimpleDateFormat rawTimeFormat = new SimpleDateFormat("HHmm", Locale.getDefault());
                            SimpleDateFormat time24Format = new SimpleDateFormat("HH:mma", Locale.getDefault());
                            SimpleDateFormat time12Format = new SimpleDateFormat("hh:mma", Locale.getDefault());

                            Date parsedTime = rawTimeFormat.parse(rawTime);
                            String appointmentTime = time24Format.format(parsedTime);
                            String appointmentTimeFormatted = time12Format.format(parsedTime);

                            calEvent.setAppointmentTime(appointmentTime);
                            calEvent.setAppintmentTimeFormatted(appointmentTimeFormatted);
                        } else if (tagName.equalsIgnoreCase("commCdeAppointmentType")) {
                            calEvent.setTypeOfAppt(text);
                        } else if (tagName.equalsIgnoreCase("commRoleBuyer")) {
                            calEvent.setRole(text);
                        } else if (tagName.equalsIgnoreCase("CaseDetails")) {
                            // Concatenates the parts with no extra separators, since each part
                            // already carries its own.
                            locName = commLocation + commCdeLevel + commNameBuilding + commNumBlock + commNameStreet + commNumPostal;
                            calEvent.setApptCode("Sale");
                            if (status.equalsIgnoreCase("0000")) {
                                appointment_events.add(calEvent);
                                saleErrorMsg = "N";
                            } else {
                                saleErrorMsg = status;
                            }
                        } else if (tagName.equalsIgnoreCase("commNameLocation")) {
                            commLocation = text.trim() + " ";
                        } else if (tagName.equalsIgnoreCase("commCdeLevel")) {
                            commCdeLevel = text.trim() + "\n";
                            calEvent.setLocOfAppt(text);
                            locationLevel = commCdeLevel;
                        } else if (tagName.equalsIgnoreCase("commNameBuilding")) {
                            commNameBuilding = text.trim() + "\n";
                        } else if (tagName.equalsIgnoreCase("commNumBlock")) {
                            commNumBlock = text.trim() + " ";
                        } else if (tagName.equalsIgnoreCase("commNameStreet")) {
                            commNameStreet = text.trim() + "\nSingapore ";
                        } else if (tagName.equalsIgnoreCase("commNumPostal")) {
                            commNumPostal = text.trim();
                        }

                        break;
                }
                eventType = parser.next();
            }
        } catch (
                IOException e)

        {
            e.getMessage();
        } catch (
                XmlPullParserException e)

        {
            e.getMessage();
        } catch (Exception ex) {
            ex.getMessage();
        }
    }

    /**
     * Shows an indeterminate, cancelable progress dialog with a light AppCompat dialog theme and
     * the message in the bundled regular font. onPreExecute calls it, and onPostExecute closes it
     * through dismissLoading.
     */
    public void showLoading() {
        ContextThemeWrapper ctw = new ContextThemeWrapper(NewSampleCirclesDefault.this, R.style.Theme_AppCompat_Light_Dialog);
        SpannableString message = new SpannableString("Loading. Please wait...");
        message.setSpan(new TypeFace(getApplicationContext(), "fonts/Cabin-Regular.ttf"), 0, message.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        progress = ProgressDialog.show(ctw, "", message, true, true, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface arg0) {
                try {
                    if (loadLocationThread != null) {
                        // Copies the field and clears it before interrupting, so a second cancel
                        // finds null and does not interrupt again.
                        Thread t = loadLocationThread;
                        loadLocationThread = null;
                        t.interrupt();
                    }
                } catch (Exception ex) {
                    ex.getMessage();
                }
            }
        });
    }

    /**
     * progress stays null until showLoading has run, hence the check.
     */
    public void dismissLoading() {
        if (progress != null) {
            progress.dismiss();
        }
    }

    /**
     * Reads a different layout: appointment elements whose children are read with nextText, which
     * consumes the child's text and leaves the parser on that child's end tag, so the next() below
     * steps past it. appointment_events is replaced before the loop and again at START_DOCUMENT,
     * so this parse discards anything loaded earlier. Parser exceptions propagate to the caller.
     */
    public void parseXML(XmlPullParser parser) throws XmlPullParserException, IOException {
        int eventType = parser.getEventType();
        String TAG = null;
        appointment_events = new ArrayList<CalendarEvent>();
        String refNo = "";

        while (eventType != XmlPullParser.END_DOCUMENT) {

            TAG = parser.getName();
            switch (eventType) {
                case XmlPullParser.START_DOCUMENT:
                    appointment_events = new ArrayList<CalendarEvent>();
                    break;

                case XmlPullParser.START_TAG:
                    if (TAG != null) {
                        if (TAG.equalsIgnoreCase("appointment")) {

                            calEvent = new CalendarEvent();
                            // refNo is reset for each appointment, so a document element that
                            // comes before its apptNumber gets an empty appointment number.
                            refNo = "";
                        } else if (calEvent != null) {
                            if (TAG.equalsIgnoreCase("apptNumber")) {

                                refNo = parser.nextText();

                                calEvent.setAppointNumber(refNo);
                            }

                            if (TAG.equalsIgnoreCase("document")) {
                                docuList = new DocumentList();
                                docuList.setAppointNumber(refNo);
                                docuList.setDocument(parser.nextText());
                                docuList.setChecked("N");
                                docuLists.add(docuList);
                            }

                            if (TAG.equalsIgnoreCase("date")) {
                                calEvent.setAppointmentDate(parser.nextText());
                            }

                            if (TAG.equalsIgnoreCase("typeOfAppt")) {
                                calEvent.setTypeOfAppt(parser.nextText());
                            }

                            if (TAG.equalsIgnoreCase("role")) {
                                calEvent.setRole(parser.nextText());
                            }

                            if (TAG.equalsIgnoreCase("locOfAppt")) {
                                calEvent.setLocOfAppt(parser.nextText());
                            }

                            if (TAG.equalsIgnoreCase("time")) {
                                calEvent.setAppointmentTime(parser.nextText());
                            }
                        }
                    }
                    break;

                case XmlPullParser.END_TAG:
                    // Each appointment is appended when its end tag closes it, after all of its
                    // child fields have been read.
                    if (TAG.equalsIgnoreCase("appointment")) {

                        if (calEvent != null) {
                            appointment_events.add(calEvent);
                        }
                    }
                    break;
            }
            eventType = parser.next();
        }
    }

    /**
     * Requires the pager and appointment_events to be loaded, because the current page indexes the
     * list. With several appointments it passes the whole list to AddCalendarDialogFragment. With
     * one, it adds it directly through addEntryToCalendar, which reads the same page index. The
     * add methods recompute eventCount for each appointment they handle.
     */
    private void addToCalendarButton(final Context ctx) {

        String apptNumber = appointment_events.get(mPager.getCurrentItem()).getAppointNumber();
        eventCount = dataSource.countCalendarEvent(apptNumber);

        if (appointment_events.size() > 1) {

            AddCalendarDialogFragment.newInstance("", "Add Calendar Event", appointment_events, ctx).show(getSupportFragmentManager(), "add_calendar");

        } else {
            addEntryToCalendar(ctx, appointment_events);
        }

    }

    /**
     * The transaction ft holds only the removal of any earlier "show_dialog" instance. show
     * commits its own add for the new fragment; committing ft afterwards and executing pending
     * transactions applies both, so only the new dialog remains under that tag.
     */
    private void showDialog(String title, String message) {

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        Fragment prev = getSupportFragmentManager().findFragmentByTag("show_dialog");

        if (prev != null) {
            ft.remove(prev);
        }

        GenericDialogFragment.newInstance(title, message)
                .show(getSupportFragmentManager(), "show_dialog");

        ft.commit();
        getSupportFragmentManager().executePendingTransactions();
    }

    /**
     * Adds or updates a calendar event for each appointment in calEv. An appointment with a
     * DataSource row is updated through updateEvent. Otherwise, with READ_CALENDAR granted, the
     * first calendar the provider returns gets a new event with a 15-minute alert reminder, and
     * the new event id and calendar id are stored in DataSource so the next call updates instead
     * of inserting. The confirmation dialog appears once, after the last index; an exception stops
     * the loop at the failing appointment.
     */
    public void addToCalendar(Context ctx, ArrayList<CalendarEvent> calEv) {

        ContentResolver cr = ctx.getContentResolver();
        SimpleDateFormat d1 = new SimpleDateFormat("dd MMM yyyy HH:mm", Locale.getDefault());

        try {

            Cursor cur = null;

            for (int i = 0; i < calEv.size(); i++) {

                Calendar cal1 = Calendar.getInstance();
                // The start is the date plus the first five characters of the time, parsed in the
                // device time zone; the end is 24 hours later, so a 09:30 start ends at 09:30 the
                // next day.
                cal1.setTime(d1.parse(calEv.get(i).getAppointmentDate() + " " + calEv.get(i).getAppointmentTime().substring(0, 5)));
                long startTime = cal1.getTimeInMillis();

                Calendar cal2 = Calendar.getInstance();
                cal2.setTime(d1.parse(calEv.get(i).getAppointmentDate() + " " + calEv.get(i).getAppointmentTime().substring(0, 5)));
                long endTime = cal2.getTimeInMillis() + (HOUR_IN_MILLIS * 24);

                String apptNo = calEv.get(i).getAppointNumber();
                String titleText = calEv.get(i).getApptCode() + " Appointment Reference No: " + calEv.get(i).getAppointNumber();

                eventCount = dataSource.countCalendarEvent(apptNo);

                if (eventCount != 0) {

                    CalendarEvent calEvent = dataSource.getCalendarEvent(apptNo);
                    updateEvent(calEv.get(i), calEvent);

                    if (i == calEv.size() - 1) {
                        showDialog(getResources().getString(R.string.app_name), "The appointment(s) has been added to your calendar. On the day of your appointment, please turn on Mobile@HDB App and location service.");
                    }
                } else {

                    if (ActivityCompat.checkSelfPermission(NewSampleCirclesDefault.this, Manifest.permission.READ_CALENDAR) == PackageManager.PERMISSION_GRANTED) {
                        cur = cr.query(CalendarContract.Calendars.CONTENT_URI,
                                new String[]{
                                        CalendarContract.Calendars._ID,                           // 0
                                        CalendarContract.Calendars.CALENDAR_DISPLAY_NAME
                                },
                                null, null, null);
                    }

                    if (cur != null) {

                        // Only the first calendar row's _ID is used as CALENDAR_ID; an empty
                        // cursor skips the insert for this appointment.
                        if (cur.moveToFirst()) {
                            int count = cur.getCount();
                            String[] calNames = new String[count];
                            int[] calId = new int[cur.getCount()];

                            for (int j = 0; j < calNames.length; j++) {
                                calId[j] = cur.getInt(0);
                                calNames[j] = cur.getString(1);
                                cur.moveToNext();
                            }

                            ContentValues val = new ContentValues();
                            val.put(CalendarContract.Events.CALENDAR_ID, calId[0]);
                            val.put(CalendarContract.Events.TITLE, titleText);
                            val.put(CalendarContract.Events.DTSTART, startTime);
                            val.put(CalendarContract.Events.HAS_ALARM, 1);
                            val.put(CalendarContract.Events.DTEND, endTime);
                            val.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
                            val.put(CalendarContract.Events.EVENT_LOCATION, locName);

                            Uri addCal = cr.insert(CalendarContract.Events.CONTENT_URI, val);

                            if (addCal != null) {

                                // The inserted event's URI ends in the new row id. That id links
                                // the reminder row and is saved with the calendar id in
                                // DataSource.
                                long eventID = Long.parseLong(addCal.getLastPathSegment());
                                ContentValues reminders = new ContentValues();
                                reminders.put(CalendarContract.Reminders.EVENT_ID, eventID);
                                reminders.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT);
                                reminders.put(CalendarContract.Reminders.MINUTES, 15);
                                cr.insert(CalendarContract.Reminders.CONTENT_URI, reminders);

                                CalendarEvent calEvent = new CalendarEvent();
                                calEvent.setAppointNumber(apptNo);
                                calEvent.setEventId(eventID);
                                calEvent.setCalendarid(calId[0]);
                                dataSource.addCalendarEvent(calEvent);
                            }
                        }
                        cur.close();
                    }
                    if (i == calEv.size() - 1) {
                        showDialog(getResources().getString(R.string.app_name), "The appointment(s) has been added to your calendar. On the day of your appointment, please turn on Mobile@HDB App and location service.");
                    }
                }
            }
        } catch (Exception ex) {
            ex.getMessage();
        }
    }

    /**
     * Adds or updates the event for the page currently shown. Unlike addToCalendar, d1 is fixed to
     * GMT+8, so a page showing 09:30 becomes the instant 01:30 UTC whatever the device zone, and
     * the event lasts one hour. An existing DataSource row leads to updateEvent. Otherwise the
     * first calendar gets the event and a 15-minute alert reminder, its ids are saved and the
     * confirmation dialog is shown. The finally block closes and clears cursor.
     */
    public void addEntryToCalendar(Context ctx, ArrayList<CalendarEvent> calEv) {

        cr = ctx.getContentResolver();
        ContentValues values = new ContentValues();
        SimpleDateFormat d1 = new SimpleDateFormat("dd MMM yyyy HH:mm");
        d1.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        SimpleDateFormat d2 = new SimpleDateFormat("dd MMM yyyy HH:mm", Locale.getDefault());

        try {

            Calendar cal1 = Calendar.getInstance();
            cal1.setTime(d1.parse(calEv.get(mPager.getCurrentItem()).getAppointmentDate() + " " + calEv.get(mPager.getCurrentItem()).getAppointmentTime().substring(0, 5)));
            startMillis = cal1.getTimeInMillis();

            Calendar cal2 = Calendar.getInstance();
            cal2.setTime(d1.parse(calEv.get(mPager.getCurrentItem()).getAppointmentDate() + " " + calEv.get(mPager.getCurrentItem()).getAppointmentTime().substring(0, 5)));
            endMillis = cal2.getTimeInMillis() + HOUR_IN_MILLIS;

            appointNo = calEv.get(mPager.getCurrentItem()).getAppointNumber();
            // The title is the record's code, Resale or Sale, followed by " Appointment Reference
            // No: " and the number.
            titleText = calEv.get(mPager.getCurrentItem()).getApptCode() + " Appointment Reference No: " + calEv.get(mPager.getCurrentItem()).getAppointNumber();

            eventCount = dataSource.countCalendarEvent(appointNo);

            if (eventCount != 0) {

                CalendarEvent calEvent = dataSource.getCalendarEvent(appointNo);
                updateEvent(calEv.get(mPager.getCurrentItem()), calEvent);
                showDialog(getResources().getString(R.string.app_name), "The appointment(s) has been added to your calendar. On the day of your appointment, please turn on Mobile@HDB App and location service.");
            } else {
                if (ActivityCompat.checkSelfPermission(NewSampleCirclesDefault.this, Manifest.permission.READ_CALENDAR) == PackageManager.PERMISSION_GRANTED) {
                    cursor = cr.query(CalendarContract.Calendars.CONTENT_URI,
                            new String[]{
                                    CalendarContract.Calendars._ID,                           // 0
                                    CalendarContract.Calendars.CALENDAR_DISPLAY_NAME
                            },
                            null, null, null);
                }

                if (cursor.moveToFirst()) {
                    int count = cursor.getCount();
                    String[] calNames = new String[count];
                    int[] calId = new int[cursor.getCount()];

                    for (int j = 0; j < calNames.length; j++) {
                        calId[j] = cursor.getInt(0);
                        calNames[j] = cursor.getString(1);
                        cursor.moveToNext();
                    }

                    values.put(CalendarContract.Events.CALENDAR_ID, calId[0]);
                    values.put(CalendarContract.Events.TITLE, titleText);
                    values.put(CalendarContract.Events.DTSTART, startMillis);
                    values.put(CalendarContract.Events.HAS_ALARM, 1);
                    values.put(CalendarContract.Events.DTEND, endMillis);
                    values.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
                    values.put(CalendarContract.Events.EVENT_LOCATION, locName);

                    Uri addCal = cr.insert(CalendarContract.Events.CONTENT_URI, values);

                    if (addCal != null) {

                        // Takes the new event id from the inserted URI's last segment, as
                        // addToCalendar does.
                        long eventID = new Long(addCal.getLastPathSegment()).longValue();
                        ContentValues reminders = new ContentValues();
                        reminders.put(CalendarContract.Reminders.EVENT_ID, eventID);
                        reminders.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT);
                        reminders.put(CalendarContract.Reminders.MINUTES, 15);
                        cr.insert(CalendarContract.Reminders.CONTENT_URI, reminders);

                        CalendarEvent calEvent = new CalendarEvent();
                        calEvent.setAppointNumber(appointNo);
                        calEvent.setEventId(eventID);
                        calEvent.setCalendarid(calId[0]);
                        dataSource.addCalendarEvent(calEvent);
                        showDialog(getResources().getString(R.string.app_name), "The appointment(s) has been added to your calendar. On the day of your appointment, please turn on Mobile@HDB App and location service.");
                    }
                    cursor.close();
                }
            }
        } catch (Exception ex) {
            ex.getMessage();
        } finally {
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
        }
    }

    /**
     * Continues the permission chain. A grant moves on through checkReadCalendarPermission, which
     * either proceeds to addToCalendarButton or asks for READ_CALENDAR. On a denial, when
     * shouldShowRequestPermissionRationale returns false, as it does after the user chose not to
     * be asked again, the app's settings page opens; otherwise a toast asks the user to enable the
     * permission. An empty grantResults, which arrives when the request is interrupted, is
     * ignored.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_PERMISSIONS_REQUEST_CALENDAR && grantResults.length > 0) {

            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                checkReadCalendarPermission();

            } else {

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !shouldShowRequestPermissionRationale(permissions[0])) {
                    startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", getPackageName(), null)));
                } else {
                    Toast.makeText(getApplicationContext(), "Please enable permission to use this feature.", Toast.LENGTH_LONG).show();
                }
            }
        } else if (requestCode == REQUEST_PERMISSIONS_REQUEST_CALENDAR_READ && grantResults.length > 0) {

            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                addToCalendarButton(NewSampleCirclesDefault.this);

            } else {

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !shouldShowRequestPermissionRationale(permissions[0])) {
                    startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", getPackageName(), null)));
                } else {

                    Toast.makeText(getApplicationContext(), "Please enable permission to use this feature.", Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * First link of the chain the add-calendar button starts on Android 6.0 and later:
     * WRITE_CALENDAR, then READ_CALENDAR, then addToCalendarButton. A missing permission triggers
     * a request, and its answer resumes the chain in onRequestPermissionsResult.
     */
    private void checkWriteCalendarPermission() {

        if (ActivityCompat.checkSelfPermission(NewSampleCirclesDefault.this, Manifest.permission.WRITE_CALENDAR) == PackageManager.PERMISSION_GRANTED) {
            checkReadCalendarPermission();
        } else {
            ActivityCompat.requestPermissions(NewSampleCirclesDefault.this,
                    new String[]{Manifest.permission.WRITE_CALENDAR},
                    REQUEST_PERMISSIONS_REQUEST_CALENDAR);
        }
    }

    /**
     * Second link: with READ_CALENDAR held it goes straight to addToCalendarButton; otherwise it
     * requests the permission.
     */
    private void checkReadCalendarPermission() {

        if (ActivityCompat.checkSelfPermission(NewSampleCirclesDefault.this, Manifest.permission.READ_CALENDAR) == PackageManager.PERMISSION_GRANTED) {
            addToCalendarButton(NewSampleCirclesDefault.this);
        } else {
            ActivityCompat.requestPermissions(NewSampleCirclesDefault.this,
                    new String[]{Manifest.permission.READ_CALENDAR},
                    REQUEST_PERMISSIONS_REQUEST_CALENDAR_READ);
        }
    }

    /**
     * Moves the calendar event recorded for an appointment to calEv's date and time, lasting one
     * hour, with the shared locName as its location. The update targets the event row whose id is
     * stored in calendarEvent. If no row changed, for example when no event has that id any more,
     * and WRITE_CALENDAR is granted, a new event is inserted and given a 15-minute alert reminder.
     * The DataSource record for the same appointment number and calendar id is then updated with
     * the new event id.
     */
    public void updateEvent(CalendarEvent calEv, CalendarEvent calendarEvent) {
        ContentResolver cr = ctx.getContentResolver();
        ContentValues values = new ContentValues();
        SimpleDateFormat d1 = new SimpleDateFormat("dd MMM yyyy HH:mm", Locale.getDefault());

        try {

            Calendar cal1 = Calendar.getInstance();
            cal1.setTime(d1.parse(calEv.getAppointmentDate() + " " + calEv.getAppointmentTime().substring(0, 5)));
            long startTime = cal1.getTimeInMillis();

            Calendar cal2 = Calendar.getInstance();
            cal2.setTime(d1.parse(calEv.getAppointmentDate() + " " + calEv.getAppointmentTime().substring(0, 5)));
            String titleText = calEv.getApptCode() + " Appointment Reference No: " + calEv.getAppointNumber();
            long endTime = cal2.getTimeInMillis() + HOUR_IN_MILLIS;

            values.put(CalendarContract.Events.CALENDAR_ID, calendarEvent.getCalendarid());
            values.put(CalendarContract.Events.TITLE, titleText);
            values.put(CalendarContract.Events.DTSTART, startTime);
            values.put(CalendarContract.Events.HAS_ALARM, 1);// 0 for false, 1 for true
            values.put(CalendarContract.Events.DTEND, endTime);
            values.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
            values.put(CalendarContract.Events.EVENT_LOCATION, locName);

            int updateCal = cr.update(ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, calendarEvent.getEventId()), values, null, null);

            if (updateCal == 0) {
                ContentValues values2 = new ContentValues();

                values2.put(CalendarContract.Events.CALENDAR_ID, calendarEvent.getCalendarid());
                values2.put(CalendarContract.Events.TITLE, titleText);
                values2.put(CalendarContract.Events.DTSTART, startTime);
                values2.put(CalendarContract.Events.HAS_ALARM, 1);// 0 for false, 1 for true
                values2.put(CalendarContract.Events.DTEND, endTime);
                values2.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
                values2.put(CalendarContract.Events.EVENT_LOCATION, locName);

                Uri addCal = null;

                if (ActivityCompat.checkSelfPermission(NewSampleCirclesDefault.this, Manifest.permission.WRITE_CALENDAR) == PackageManager.PERMISSION_GRANTED) {
                    addCal = cr.insert(CalendarContract.Events.CONTENT_URI, values);
                }

                if (addCal != null) {

                    long eventID = Long.parseLong(addCal.getLastPathSegment());

                    ContentValues reminders = new ContentValues();
                    reminders.put(CalendarContract.Reminders.EVENT_ID, eventID);
                    reminders.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT);
                    reminders.put(CalendarContract.Reminders.MINUTES, 15);
                    cr.insert(CalendarContract.Reminders.CONTENT_URI, reminders);

                    CalendarEvent calEvent = new CalendarEvent();
                    calEvent.setAppointNumber(calendarEvent.getAppointNumber());
                    calEvent.setEventId(eventID);
                    calEvent.setCalendarid(calendarEvent.getCalendarid());
                    dataSource.updateCalendarEvent(calEvent);
                }
            }
        } catch (Exception ex) {
            ex.getMessage();
        }
    }

    /**
     * The Up arrow closes this screen. When the launching intent carried ackDone as true, it also
     * starts CameraTestActivity with ackDone set and FLAG_ACTIVITY_CLEAR_TASK. Any other item runs
     * the base class back handling, then the default item handling. The method returns true for
     * the Up arrow.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // handle arrow click here
        if (item.getItemId() == android.R.id.home) {
            if (extras != null) {
                if (extras.getBoolean("ackDone")) {

                    finish(); // close this activity and return to preview activity (if there is any)
                    Intent refreshautoclose = new Intent(getApplicationContext(), CameraTestActivity.class);
                    refreshautoclose.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    refreshautoclose.putExtra("ackDone", true);
                    startActivity(refreshautoclose);

                    finish();
                } else {
                    finish();
                }
            } else {
                finish();
            }
        } else {
            super.onBackPressed();
            return super.onOptionsItemSelected(item);
        }

        return true;
    }

    /**
     * Uses the same ackDone branch as the Up arrow, additionally passing
     * NricInputActivity.username as "uin" with the CLEAR_TOP and CLEAR_TASK flags. Every path
     * calls finish and then the base class back handling.
     */
    @Override
    public void onBackPressed() {
        if (extras != null) {
            if (extras.getBoolean("ackDone")) {

                finish();// close this activity and return to preview activity (if there is any)
                //Create new activity
                Intent intent = new Intent(getApplicationContext(), CameraTestActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.putExtra("uin", NricInputActivity.username);
                intent.putExtra("ackDone", true);
                startActivity(intent);
                finish();
            } else {
                finish();
            }
        } else {
            finish();
        }
        super.onBackPressed();
    }

    /**
     * Nothing is sorted here. nricRef is replaced by a new list of every key in NRIC_REFERENCE, in
     * the order the map's key set iterates.
     */
    private void sortrecentlySearch() {

        nricRef = new ArrayList<String>();
        nricRefNum = getSharedPreferences("NRIC_REFERENCE", Context.MODE_PRIVATE);
        sortedFavMap = nricRefNum.getAll();

        List<String> sortedKeyList = new ArrayList<>(sortedFavMap.keySet());

        for (int i = 0; i < sortedFavMap.size(); i++) {
            nricRef.add(sortedKeyList.get(i));
        }
    }

    /**
     * Same as sortrecentlySearch for REFERENCE_DATE: refDate becomes a new list of its keys in
     * key-set iteration order.
     */
    private void sortReferenceDate() {

        refDate = new ArrayList<String>();
        refNumDate = getSharedPreferences("REFERENCE_DATE", Context.MODE_PRIVATE);
        refDateMap = refNumDate.getAll();

        List<String> sortedKeyList = new ArrayList<>(refDateMap.keySet());

        for (int i = 0; i < refDateMap.size(); i++) {
            refDate.add(sortedKeyList.get(i));
        }
    }

    /**
     * Returns true only when Play Services reports SUCCESS. A user-recoverable error shows the
     * platform's error dialog; any other error finishes the activity. Either failure returns
     * false, so registration is skipped.
     */
    private boolean checkPlayServices() {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                GooglePlayServicesUtil.getErrorDialog(resultCode, this, PLAY_SERVICES_RESOLUTION_REQUEST).show();
            } else {
                finish();
            }
            return false;
        }
        return true;
    }

    /**
     * Saves the id together with the current versionCode, so getRegistrationId can reject it after
     * an app update; commit writes synchronously.
     */
    private void storeRegistrationId(Context ctx, String regId) {
        final SharedPreferences prefs = getGcmPreferences(ctx);
        int appVersion = getAppVersion(ctx);

        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(PROPERTY_REG_ID, regId);
        editor.putInt(PROPERTY_APP_VERSION, appVersion);
        editor.commit();
    }

    /**
     * Reads regId from a separate preferences file and returns "" when it is missing or empty.
     */
    private String getRegistrationId(Context ctx) {
        final SharedPreferences prefs = getGcmPreferences(ctx);
        SharedPreferences sharedPref = getApplicationContext().getSharedPreferences("one_signal", MODE_PRIVATE);
        String regId = sharedPref.getString("regId", null);

        if (regId == null || regId.isEmpty()) {

            return "";
        }

        // A version that was never saved reads as Integer.MIN_VALUE, which differs from any
        // ordinary versionCode. A stored 12 against a current 13 likewise returns "".
        int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE);
        int currentVersion = getAppVersion(ctx);

        if (registeredVersion != currentVersion) {
            return "";
        }
        return regId;
    }

    /**
     * Gets the Base64 public key through CommonData and the identifier from
     * NricInputActivity.username, then passes the identifier to NRIC_Encryption_method, which does
     * the encryption and starts the network task.
     */
    private void sendRegistrationToServer(String regId) {

        CommonData commonData = new CommonData(NewSampleCirclesDefault.this);
        publicKey = commonData.getPublicKey();
        String nric = NricInputActivity.username;

        NRIC_Encryption_method(nric);
    }

    /**
     * Hybrid encryption: a fresh 256-bit AES key is generated and Base64-encoded, and
     * AESClassMethod derives the actual cipher key as the SHA-256 of that Base64 text. AESencrypt
     * then encrypts the nric value, and rsa encrypts the Base64 key text under the public key and
     * sends both. The receiver therefore has to hash the decrypted Base64 string rather than use
     * it as raw key bytes. A failure before rsa is swallowed and nothing is sent.
     */
    private void NRIC_Encryption_method(String nric) {

        try {

            KeyGenerator keyGen = KeyGenerator.getInstance("AES");
            keyGen.init(256);
            SecretKey secretKey = keyGen.generateKey();

            String secret_key = Base64.getEncoder().encodeToString(secretKey.getEncoded());
            AESClassMethod(secret_key);

            String encodestr = AESencrypt(nric);

            rsa(secret_key, encodestr, publicKey);

        } catch (Exception ex) {
            ex.getMessage();
        }
    }

    /**
     * SHA-256 produces exactly 32 bytes, so the copy fills keyBytes and yields an AES-256 key; a
     * different Base64 secret gives an unrelated key. The method also creates an AES/CBC cipher
     * with PKCS5 padding and takes spec from getIV.
     */
    public void AESClassMethod(String key) throws NoSuchAlgorithmException, NoSuchPaddingException {

        MessageDigest sha = MessageDigest.getInstance("SHA-256");
        sha.update(key.getBytes(StandardCharsets.UTF_8));
        byte[] keyBytes = new byte[32];
        System.arraycopy(sha.digest(), 0, keyBytes, 0, keyBytes.length);
        cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        this.key = new SecretKeySpec(keyBytes, "AES");
        spec = getIV();

    }

    /**
     * Supplies the IvParameterSpec that AESClassMethod stores in spec for AESencrypt.
     */
    private AlgorithmParameterSpec getIV() {

        SecureRandom random = new SecureRandom();

        byte[] iv = new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};

        AlgorithmParameterSpec ivParameterSpec = new IvParameterSpec(iv);

        return ivParameterSpec;
    }

    /**
     * Re-initialises the cipher with the stored key and spec on every call, so it can be called
     * repeatedly. PKCS5 padding rounds up to the next 16-byte block: a 9-byte UTF-8 input gives 16
     * bytes of ciphertext and 24 Base64 characters, and a 16-byte input gives 32 bytes and 44
     * characters.
     */
    public String AESencrypt(String eData) throws InvalidAlgorithmParameterException, InvalidKeyException, BadPaddingException, IllegalBlockSizeException {

        cipher.init(Cipher.ENCRYPT_MODE, key, spec);
        byte[] enc = cipher.doFinal(eData.getBytes(StandardCharsets.UTF_8));
        String encrypted = new String(Base64.getEncoder().encode(enc), StandardCharsets.UTF_8);

        return encrypted;
    }

    /**
     * RSA with OAEP padding under the key from getPublicKey. getBytes uses the platform default
     * charset, which gives the same bytes as UTF-8 for Base64 text because it is all ASCII. The
     * output is as long as the modulus, for example 256 bytes for a 2048-bit key.
     */
    public static byte[] encrypt(String secretKey, String publicKeyString) throws BadPaddingException, IllegalBlockSizeException, InvalidKeyException, NoSuchPaddingException, NoSuchAlgorithmException {

        Cipher cipher = Cipher.getInstance("RSA/ECB/OAEPPADDING");
        cipher.init(Cipher.ENCRYPT_MODE, getPublicKey(publicKeyString));

        return cipher.doFinal(secretKey.getBytes());
    }


    /**
     * Expects Base64 of an X.509 SubjectPublicKeyInfo structure holding an RSA key. An unsupported
     * algorithm or a malformed structure returns null. Text that is not valid Base64 makes the
     * decoder throw IllegalArgumentException, which is not caught here.
     */
    public static PublicKey getPublicKey(String publicKeyString) {

        PublicKey publicKey = null;
        try {
            X509EncodedKeySpec keySpec = new X509EncodedKeySpec(Base64.getDecoder().decode(publicKeyString.getBytes()));
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            return keyFactory.generatePublic(keySpec);
        } catch (NoSuchAlgorithmException e) {
            e.getMessage();
        } catch (InvalidKeySpecException e) {
            e.getMessage();
        }
        return publicKey;
    }

    /**
     * Base64-encodes the RSA output into encryptedSecretValue and starts
     * AsyncChallengeExistOnlineActivity with three arguments: the AES ciphertext, that value and
     * "6".
     */
    private void rsa(String secretKey, String encodestr, String publicKey) {

        try {

            byte[] encrypted = encrypt(secretKey, publicKey);
            encryptedSecretValue = Base64.getEncoder().encodeToString(encrypted);

            new AsyncChallengeExistOnlineActivity(NewSampleCirclesDefault.this).execute(encodestr, encryptedSecretValue, "6");

        } catch (BadPaddingException | IllegalBlockSizeException | InvalidKeyException | NoSuchPaddingException |
                NoSuchAlgorithmException e) {
            e.getMessage();
        }
    }

    /**
     * Returns the versionCode from the app's own PackageInfo; a NameNotFoundException is rethrown
     * as an unchecked RuntimeException carrying its text.
     */
    private static int getAppVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.getMessage();
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    /**
     * The file is named after MainActivityConcierge's simple class name, so any code that opens
     * preferences under that name shares these entries.
     */
    private SharedPreferences getGcmPreferences(Context context) {
        return getSharedPreferences(MainActivityConcierge.class.getSimpleName(), Context.MODE_PRIVATE);
    }

    /* Created an Asynchronous task for Get request. */
    public class HttpGetRequest extends AsyncTask<String, Void, String> {

        public static final String REQUEST_METHOD = "GET";
        public static final int READ_TIMEOUT = 15000;
        public static final int CONNECTION_TIMEOUT = 15000;

        /**
         * Fetches a URL with GET, using 15-second connect and read timeouts, and returns the body
         * as one string. readLine drops line breaks, so a body of "a\nb" comes back as "ab". Any
         * exception makes the method return null.
         */
        @Override
        protected String doInBackground(String... params) {

            String stringUrl = params[0];
            String result = null;
            String inputLine;
            InputStreamReader isr = null;
            try {
                //Create a URL object holding our url
                URL myUrl = new URL(stringUrl);
                //Create a connection
                HttpURLConnection connection = (HttpURLConnection)
                        myUrl.openConnection();
                //Set method
                connection.setRequestMethod(REQUEST_METHOD);
                //Set timeouts
                connection.setReadTimeout(READ_TIMEOUT);
                connection.setConnectTimeout(CONNECTION_TIMEOUT);
                //Connect to our url
                connection.connect();
                //Create a new InputStreamReader
                isr = new InputStreamReader(connection.getInputStream());
                //Create a new buffered reader and String Builder
                BufferedReader reader = new BufferedReader(isr);
                StringBuilder sb = new StringBuilder();
                //Check if the line we are reading is not null
                while ((inputLine = reader.readLine()) != null) {
                    sb.append(inputLine);
                }
                //Close our InputStream and Buffered reader
                reader.close();
                isr.close();
                //Set our result equal to our stringBuilder
                result = sb.toString();
            } catch (IOException e) {
                e.getMessage();
            } catch (Exception e) {
                e.getMessage();
            } finally {
                // Closes the reader on paths where the try block stopped before its own close.
                if (isr != null) {
                    try {
                        isr.close();
                    } catch (Exception e) {
                        e.getMessage();
                    }
                }
            }
            //Send new result back
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
        }
    }

    /**
     * doInBackground runs both parsers off the main thread, resale first and then sale, into a
     * fresh list. onPreExecute and onPostExecute run on the main thread around it, so the loading
     * dialog appears before the work and is dismissed before the pager is built.
     */
    private class AsyncLocalSearch extends AsyncTask<String, Void, ArrayList<CalendarEvent>> {

        protected ArrayList<CalendarEvent> doInBackground(String... params) {
            NewSampleCirclesDefault.appointment_events = new ArrayList<CalendarEvent>();
            parseResaleAppointment();
            parseSaleAppointment();
            return NewSampleCirclesDefault.appointment_events;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showLoading();
        }

        @Override
        protected void onPostExecute(ArrayList<CalendarEvent> result) {
            dismissLoading();
            Button addCal = (Button) findViewById(R.id.addCalendar);
            Button next = (Button) findViewById(R.id.next);

            // Treats the load as usable when either source succeeded, so a resale "N" with a sale
            // "E003" takes this branch and shows the resale appointments. If both parses stopped
            // before any errorCode, both strings are empty and the last branch sends the user to
            // the counter.
            if (resaleErrorMsg.equalsIgnoreCase("N") || saleErrorMsg.equalsIgnoreCase("N")) {
                try {
                    if (result.size() != 0) {
                        Collections.sort(appointment_events, ARRANGE_APPOINTMENT);
                    }
                } catch (Exception ex) {
                    ex.getMessage();
                }

                // The adapter gets the sorted list and the single locName. The pager must be set
                // before compareEvents and any calendar call, because they read mPager.
                mAdapter = new TestFragmentAdapter(getSupportFragmentManager(), appointment_events, username, locName);
                mPager = (ViewPager) findViewById(R.id.pager);
                mPager.setAdapter(mAdapter);
                mPager.clearAnimation();

                try {
                    // compareEvents runs after the pager is built, and its exceptions are
                    // swallowed, so a preference or calendar failure does not stop the buttons
                    // from being wired below.
                    compareEvents();
                } catch (Exception e) {
                    e.getMessage();
                }

                if (result.size() == 0) {
                    ExitDialogFragment.newInstance(getResources().getString(R.string.app_name), "You do not have appointments with HDB for the purchase or sale of your new or resale flat.").show(getSupportFragmentManager(), "appt");
                    next.setEnabled(false);
                    addCal.setEnabled(false);

                } else {
                    // The circle indicator is attached only when there are two or more pages.
                    if (result.size() != 1) {
                        mIndicator = (CirclePageIndicator) findViewById(R.id.indicator);
                        mIndicator.setViewPager(mPager);
                    }

                    // Push registration happens only when the "Push Notification" setting, which
                    // defaults to true, is on and checkPlayServices passes.
                    final SharedPreferences prefs = getSharedPreferences(getResources().getString(R.string.settings), Context.MODE_PRIVATE);
                    boolean pushNotification = prefs.getBoolean("Push Notification", true);


                    if (pushNotification && checkPlayServices()) {

                        regid = getRegistrationId(getApplicationContext());

                        sendRegistrationToServer(regid);
                    }

                    next.setEnabled(true);
                    addCal.setEnabled(true);
                }

                addCal.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // Below Android 6.0 calendar permissions are granted at install time, so
                        // the runtime chain is skipped.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            checkWriteCalendarPermission();
                        } else {

                            addToCalendarButton(NewSampleCirclesDefault.this);
                        }
                    }
                });

                next.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {

                        Intent gettingThereIntent = new Intent(getApplicationContext(), GettingThereActivity.class);
                        // The page index is sent as a string, "0" for the first page, together
                        // with the shared location, the username and the full appointment list.
                        gettingThereIntent.putExtra("page", mPager.getCurrentItem() + "");
                        gettingThereIntent.putExtra("location", locName);
                        gettingThereIntent.putExtra("uin", username);
                        gettingThereIntent.putParcelableArrayListExtra("calEvents", appointment_events);
                        startActivity(gettingThereIntent);
                    }
                });
            } else if (resaleErrorMsg.equalsIgnoreCase("E001") || saleErrorMsg.equalsIgnoreCase("E003")) {
                ExitDialogFragment.newInstance(getResources().getString(R.string.app_name), "You do not have appointments with HDB for the purchase or sale of your new or resale flat.").show(getSupportFragmentManager(), "appt");
                next.setEnabled(false);
                addCal.setEnabled(false);
            } else {
                showDialog(getResources().getString(R.string.app_name), "Please proceed to the counter for assistance.");
            }
        }
    }
}
