/*
 * Displays the user's appointments in two tabs, upcoming and past, and can copy the upcoming ones
 * into a calendar on the device. The data comes from three static source lists held on the model
 * classes. onCreate wires the header and tab controls, then calls upcomingArrayCreation. That
 * method merges branch, resale and sales entries into one list, splits it by
 * MainActivity.serverDate into the static upcoming and history lists, binds the current tab, and
 * starts a worker thread that loads branch office addresses into
 * ApplicationClass.branchAddressArrayList. Adding to the calendar runs through the calendar
 * button, read permission, calendarDialog, write permission and addToDeviceCalendar, with
 * onRequestPermissionsResult resuming each step after a system prompt. The loaded office addresses
 * supply event locations for branch entries.
 */
package com.example.new_mobile_concierge.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.FragmentManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.new_mobile_concierge.adapter.DataComparableClass;
import com.example.new_mobile_concierge.adapter.MyAppointmentListHistoryAdapter;
import com.example.new_mobile_concierge.adapter.UpcomingListAdapter;
import com.example.new_mobile_concierge.model.BranchAddress;
import com.example.new_mobile_concierge.model.BranchAppointment;
import com.example.new_mobile_concierge.model.ResaleAppointment;
import com.google.firebase.analytics.FirebaseAnalytics;

import hdb.android.CommonData;
import hdb.android.MainActivity;
import hdb.android.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.ExecutionException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static com.example.ApplicationClass.branchAddressArrayList;
import static com.example.new_mobile_concierge.model.BranchAppointment.commonArrayList;
import static com.example.new_mobile_concierge.model.BranchAppointment.historyResultArrayList;
import static com.example.new_mobile_concierge.model.BranchAppointment.resultArrayList;
import static com.example.new_mobile_concierge.model.BranchAppointment.saleArrayList;
import static com.example.new_mobile_concierge.model.BranchAppointment.upcomingResultArrayList;

/**
 * Screen state lives partly in the static lists on BranchAppointment and in UP_COMING, so a new
 * instance of this activity starts from whatever a previous one left there until
 * upcomingArrayCreation rebuilds the lists.
 */
public class MyAppointmentsList extends AppCompatActivity {

    private TextView backButton;
    TextView homeButtonimg;

    TextView txt_up_coming;
    TextView txt_past_booking;
    LinearLayout txt_up_coming_r;
    LinearLayout txt_past_booking_r;
    private RecyclerView recyclerView;
    private LinearLayoutManager mLayoutManager;
    private UpcomingListAdapter adapter;
    private MyAppointmentListHistoryAdapter history_adapter;
    /**
     * Static, so the chosen tab carries over into the next instance: onCreate never resets it, and
     * upcomingArrayCreation opens whichever tab it names. While it is true, the scroll listener
     * skips its paging counters entirely.
     */
    public static boolean UP_COMING = true;
    private View upcoming_underline;
    private View past_underline;
    /**
     * limit, start and prevLimit are the history paging counters. The past tab handler and
     * upcomingArrayCreation reset start to 0 and limit to 10, but only the scroll listener writes
     * prevLimit, so it keeps its last value across those resets.
     */
    private int limit = 10;
    int start = 0;
    private int prevLimit;
    TextView nodataTxt,calendarButtonimg;
    /**
     * These keep their empty defaults only when the intent has no extras at all; with a bundle
     * present, a missing key makes getString return null. classRedirectName is handed to every
     * UpcomingListAdapter built here.
     */
    String classRedirectName = "", encryptedSecretValue = "", encryptedNric = "";
    /**
     * The two request codes let onRequestPermissionsResult tell which calendar step to resume: 101
     * reopens calendarDialog, 102 re-enters addToDeviceCalendar.
     */
    private static final int REQUEST_PERMISSIONS_REQUEST_READ_CALENDAR = 101;
    private static final int REQUEST_PERMISSIONS_REQUEST_WRITE_CALENDAR = 102;
    /**
     * Each flag becomes true once its permission is seen as granted and goes back to false only
     * when onRequestPermissionsResult reports a denial for it.
     */
    boolean permissionReadCalendarGranted = false;
    boolean permissionWriteCalendar = false;
    FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Inside onCreate, from the ActionBar.LayoutParams declaration onward, the local variable
     * named params hides this field; the analytics calls before that point use the field.
     */
    Bundle params;
    /**
     * Sets up analytics, the custom header and both tabs, then builds the lists before anything
     * reads their sizes. The back, home, calendar and tab listeners all act on the shared static
     * lists and the fields above.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_appointments);
        // Logs one screenView event carrying the screen name, the site environment and the tag
        // container id from CommonData.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        params = new Bundle();
        params.putString("screenName", "Mobile Concierge - My Appointments");
        params.putString("environment", CommonData.site_environment);
        params.putString("gtm_container_id_version", CommonData.GTM_ID);
        mFirebaseAnalytics.logEvent("screenView", params);
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        int height = displayMetrics.heightPixels;
        float scaleY = displayMetrics.density;
        float dpunits = getResources().getDisplayMetrics().density;
        LayoutInflater layoutInflater = LayoutInflater.from(this);
        View header = layoutInflater.inflate(R.layout.header_second, null);
        header.setVisibility(View.VISIBLE);
        // The header height is 120 dp converted to pixels by the screen density: on a density of
        // 2.0 the custom view is 240 px tall.
        int paddingTopCustom = (int) (dpunits * (float) 120);
        ActionBar.LayoutParams params = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, paddingTopCustom);
        getSupportActionBar().setCustomView(header, params);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        // The custom view's parent is the action bar's Toolbar; zeroing its content insets lets
        // the header reach both screen edges.
        Toolbar parent = (Toolbar) header.getParent();
        parent.setContentInsetsAbsolute(0, 0);

        backButton = header.findViewById(R.id.backButton);

        txt_past_booking_r = (LinearLayout) findViewById(R.id.txt_past_booking_r);
        upcoming_underline = findViewById(R.id.upcoming_underline);
        txt_past_booking = (TextView) findViewById(R.id.txt_past_booking);
        recyclerView = (RecyclerView) findViewById(R.id.history_recyclerView);

        txt_up_coming_r = (LinearLayout) findViewById(R.id.txt_up_coming_r);
        past_underline = findViewById(R.id.past_underline);
        txt_up_coming = (TextView) findViewById(R.id.txt_up_coming);
        nodataTxt = findViewById(R.id.nodataTxt);
        nodataTxt.setText(getResources().getString(R.string.no_appointment_found));

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            classRedirectName = bundle.getString("class_redirect_name");
            encryptedSecretValue = bundle.getString("encryptedSecretValue");
            encryptedNric = bundle.getString("encryptedNric");
        }
        // Must run before the calendar button visibility check below, because that check reads the
        // upcoming list this call rebuilds.
        upcomingArrayCreation();

        backButton = header.findViewById(R.id.backButton);
        // Does the same as onBackPressed without calling the superclass first: it opens
        // AppointmentsClass, passing home_screen only when MainActivity.backNavigation equals
        // main_concierge ignoring case, then finishes this screen.
        backButton.setOnClickListener(v -> {
            Intent i = new Intent();
            if (MainActivity.backNavigation.equalsIgnoreCase("main_concierge")) {
                startActivity(new Intent(this, AppointmentsClass.class).putExtra("home_screen", "main_concierge"));
            } else {
                startActivity(new Intent(this, AppointmentsClass.class));
            }
            overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_right);
            finish();
        });


        // add to calendar android onclick event
        calendarButtonimg = header.findViewById(R.id.calendarButton);
        // On API 23 and above, a missing read permission shows the system prompt and this click
        // ends without a dialog; onRequestPermissionsResult opens calendarDialog after a grant.
        // Below API 23 permissions come with the install, so the dialog opens at once.
        calendarButtonimg.setOnClickListener(view -> {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_CALENDAR) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_CALENDAR}, REQUEST_PERMISSIONS_REQUEST_READ_CALENDAR);
                } else {
                    permissionReadCalendarGranted = true;
                }
            } else {
                permissionReadCalendarGranted = true;
            }
            if (permissionReadCalendarGranted) {
                calendarDialog("Mobile@Estate", "Add all appointments to calendar");
            }
        });
        homeButtonimg = header.findViewById(R.id.homeButton);
        homeButtonimg.setVisibility(View.VISIBLE);
        homeButtonimg.setOnClickListener(view -> {
            // Clears the framework fragment back stack, then restarts MainActivity with CLEAR_TOP
            // and CLEAR_TASK so the task holds only the home screen, tagged with home_screen
            // AppointmentList.
            getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            startActivity(new Intent(this, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK).putExtra("home_screen", "AppointmentList"));
            overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_right);
            finish();
        });
        // check upcoming appointment is avaliable then make visible calendar option of
        if(upcomingResultArrayList.size()>0){
            calendarButtonimg.setVisibility(View.VISIBLE);
        }
        else{
            calendarButtonimg.setVisibility(View.GONE);
        }
        // The upcoming tab is bound to the row container, not the text view. Each tap rebuilds the
        // adapter from the static field, so it always shows the list from the latest
        // upcomingArrayCreation.
        txt_up_coming_r.setOnClickListener(view -> {

            if(upcomingResultArrayList.size()>0){
                calendarButtonimg.setVisibility(View.VISIBLE);
            }
            else{
                calendarButtonimg.setVisibility(View.GONE);
            }
            upcoming_underline.setVisibility(View.VISIBLE);
            upcoming_underline.setBackgroundColor(getResources().getColor(R.color.dark_green));
            past_underline.setVisibility(View.GONE);
            txt_past_booking.setTextColor(getResources().getColor(R.color.textviewcolor_light));
            txt_up_coming.setTextColor(getResources().getColor(R.color.dark_green));

            // The scroll listener reads the layout manager back from the RecyclerView, so this
            // separate instance does not affect paging.
            mLayoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false);
            recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false));
            // Switching back to this tab stops the history paging counters from moving.
            UP_COMING = true;
            adapter = new UpcomingListAdapter(this, BranchAppointment.upcomingResultArrayList, classRedirectName);
            recyclerView.setAdapter(adapter);
            if(BranchAppointment.upcomingResultArrayList !=null){
                if (BranchAppointment.upcomingResultArrayList.size() > 0) {
                    nodataTxt.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                } else {
                    recyclerView.setVisibility(View.GONE);
                    nodataTxt.setVisibility(View.VISIBLE);
                    nodataTxt.setText(getResources().getString(R.string.no_appointment_found));
                }
            }

        });
        // Each tap re-sorts the history list in place and rebuilds the adapter. The calendar
        // button is hidden because only upcoming entries can be added.
        txt_past_booking.setOnClickListener(view -> {

            calendarButtonimg.setVisibility(View.GONE);
            past_underline.setVisibility(View.VISIBLE);
            past_underline.setBackgroundColor(getResources().getColor(R.color.dark_green));
            upcoming_underline.setVisibility(View.GONE);
            txt_past_booking.setTextColor(getResources().getColor(R.color.dark_green));
            txt_up_coming.setTextColor(getResources().getColor(R.color.textviewcolor_light));
            // Resets paging to its first page of 10 whenever the past tab is opened.
            start = 0;
            limit = 10;
            UP_COMING = false;
            // Uses the false flag, the reverse of the true flag used when the merged list was
            // sorted in upcomingArrayCreation.
            Collections.sort(BranchAppointment.historyResultArrayList, new DataComparableClass("getDate_time", false));
            history_adapter = new MyAppointmentListHistoryAdapter(MyAppointmentsList.this, BranchAppointment.historyResultArrayList);
            recyclerView.setAdapter(history_adapter);
            if(BranchAppointment.historyResultArrayList !=null) {
                if (BranchAppointment.historyResultArrayList.size() > 0) {
                    nodataTxt.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                } else {
                    recyclerView.setVisibility(View.GONE);
                    nodataTxt.setVisibility(View.VISIBLE);
                    nodataTxt.setText("No recently completed appointments are found.");
                }
            }
        });
        // Tracks paging counters for the history tab only; the upcoming tab never pages.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

                if (!UP_COMING) {
                    if (dy > 0) {
                        // Only downward scrolls count. With 4 rows visible from position 6 and 10
                        // items in total, 4 + 6 = 10 reaches the end and the paging test below
                        // runs.
                        mLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                        int visibleItemCount = mLayoutManager.getChildCount();
                        int totalItemCount = mLayoutManager.getItemCount();
                        int firstVisibleItemPosition = mLayoutManager.findFirstVisibleItemPosition();
                        if (visibleItemCount + firstVisibleItemPosition >= totalItemCount) {

                            // Paging applies only to the history tab, and only when the last row
                            // is visible and the list size equals limit. The first step moves
                            // start from 0 to 11. Later steps add 10. With limit 10, start 0,
                            // prevLimit 0, one step gives start 11, limit 20, prevLimit 10. The next
                            // gives start 21, limit 30.
                            if (totalItemCount >= 10 && limit >= prevLimit && totalItemCount == limit) {
                                if (start == 0) {
                                    start = start + 10 + 1;
                                } else {
                                    start = start + 10;
                                }
                                prevLimit = limit;
                                limit = limit + 10;
                            }
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // The default back handling finishes this activity. The explicit navigation below still
        // runs in the same call and opens AppointmentsClass in its place.
        super.onBackPressed();
        Intent i = new Intent();
        if (MainActivity.backNavigation.equalsIgnoreCase("main_concierge")) {
            startActivity(new Intent(this, AppointmentsClass.class).putExtra("home_screen", "main_concierge"));
        } else {
            startActivity(new Intent(this, AppointmentsClass.class));
        }
        overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_right);
        finish();
    }

    /*
     *   Upcoming Booking ArrayList Creation
     */
    private void upcomingArrayCreation() {

        // Builds the merged list in three passes, one per source, each tagging its entries with a
        // list type. It sorts the result, splits it around the server date into the upcoming and
        // history lists, and binds whichever tab UP_COMING names. Appointment fields with no
        // source value are set to empty strings.
        try {

            // New lists replace the shared static ones, so an adapter built before this call keeps
            // the old instances. The tab handlers avoid that by reading the static fields again on
            // every tap.
            upcomingResultArrayList = new ArrayList<>();
            historyResultArrayList = new ArrayList<>();
            commonArrayList = new ArrayList<>();

            if (commonArrayList.size() > 0) {
                commonArrayList.clear();
            }

            // Branch appointments get list type B. The office number is trimmed, and null becomes
            // empty, because addToDeviceCalendar matches it against the trimmed office ids loaded
            // from the address JSON.
            if (resultArrayList != null && resultArrayList.size() > 0) {
                for (int i = 0; i < resultArrayList.size(); i++) {
                    BranchAppointment branchAppointment = new BranchAppointment();
                    branchAppointment.setDate(resultArrayList.get(i).getAppointmentDate());
                    branchAppointment.setTime(resultArrayList.get(i).getStartTime());
                    branchAppointment.setBranch_name(resultArrayList.get(i).getServiceName());
                    branchAppointment.setBranch_address(resultArrayList.get(i).getLocationName());
                    branchAppointment.setDate_time(resultArrayList.get(i).getDate_time());
                    branchAppointment.setAppointmentRefNo(resultArrayList.get(i).getAppointmentRefNo());
                    branchAppointment.setLocationType(resultArrayList.get(i).getLocationType());
                    branchAppointment.setServiceRefNo(resultArrayList.get(i).getServiceRefNo());
                    branchAppointment.setOfficeNo(resultArrayList.get(i).getOfficeNo() == null ? "" : resultArrayList.get(i).getOfficeNo().trim());
                    branchAppointment.setTopic1(resultArrayList.get(i).getTopic1());
                    branchAppointment.setPostCode(resultArrayList.get(i).getPostCode());
                    branchAppointment.setPersonName(resultArrayList.get(i).getPersonName());
                    branchAppointment.setStatusCode(resultArrayList.get(i).getStatusCode());
                    branchAppointment.setMobileNo(resultArrayList.get(i).getMobileNo());
                    branchAppointment.setListType("B");
                    commonArrayList.add(branchAppointment);
                }

            }
            // Resale entries get list type R. Each of them takes its location, level and address
            // from the one shared sale_app_obj, so all resale rows show the same place, while
            // date, time, case and codes come from each entry.
            if (ResaleAppointment.caseAppointmentsList != null && ResaleAppointment.caseAppointmentsList.size() > 0) {
                for (int i = 0; i < ResaleAppointment.caseAppointmentsList.size(); i++) {
                    BranchAppointment branchAppointment = new BranchAppointment();
                    branchAppointment.setDate(ResaleAppointment.caseAppointmentsList.get(i).getDateApptm());
                    branchAppointment.setTime(ResaleAppointment.caseAppointmentsList.get(i).getTimeApptm());
                    branchAppointment.setBranch_name(ResaleAppointment.sale_app_obj.getLocationApptm());
                    branchAppointment.setDate_time(ResaleAppointment.caseAppointmentsList.get(i).getDate_time());
                    // The display address puts a line break before the street address. The
                    // calendar address below joins the same parts with spaces for the event
                    // location field.
                    branchAppointment.setBranch_address(ResaleAppointment.sale_app_obj.getLocationApptm() + ", " + ResaleAppointment.sale_app_obj.getLevelApptm() + "\n" + ResaleAppointment.sale_app_obj.getAddressApptm());
                    branchAppointment.setCalendarAddress(ResaleAppointment.sale_app_obj.getLocationApptm() + " " + ResaleAppointment.sale_app_obj.getLevelApptm() + " " + ResaleAppointment.sale_app_obj.getAddressApptm());
                    branchAppointment.setLocationName(ResaleAppointment.sale_app_obj.getLocationApptm() + ", " + ResaleAppointment.sale_app_obj.getLevelApptm());
                    branchAppointment.setAppointmentRefNo(ResaleAppointment.caseAppointmentsList.get(i).getCaseApptm());
                    branchAppointment.setLocationType(ResaleAppointment.sale_app_obj.getLocationApptm());
                    branchAppointment.setCodeApptm(ResaleAppointment.caseAppointmentsList.get(i).getCodeApptm());
                    branchAppointment.setCustomerTypeApptm(ResaleAppointment.caseAppointmentsList.get(i).getCustomerTypeApptm());
                    branchAppointment.setCaseApptm(ResaleAppointment.caseAppointmentsList.get(i).getCaseApptm());
                    branchAppointment.setTopic1("");
                    branchAppointment.setPersonName("");
                    branchAppointment.setListType("R");
                    branchAppointment.setOfficeNo("");
                    commonArrayList.add(branchAppointment);
                }
            }

            // Sales entries get list type S. The display address always starts with Sales Office
            // followed by the level code, while the calendar address begins with the location name
            // instead.
            if (saleArrayList != null && saleArrayList.size() > 0)
            {
                for (int i = 0; i < saleArrayList.size(); i++) {
                    BranchAppointment branchAppointment = new BranchAppointment();
                    branchAppointment.setDate(saleArrayList.get(i).getCommDateAppointment());
                    branchAppointment.setTime(saleArrayList.get(i).getCommTimeAppointment());
                    branchAppointment.setBranch_name(saleArrayList.get(i).getCommNameLocation());
                    branchAppointment.setBranch_address("Sales Office, "+saleArrayList.get(i).getCommCdeLevel() + "\n" + saleArrayList.get(i).getAddress());
                    branchAppointment.setCalendarAddress(saleArrayList.get(i).getCommNameLocation() + " " + saleArrayList.get(i).getCommCdeLevel() + " " + saleArrayList.get(i).getAddress());
                    branchAppointment.setLocationName(saleArrayList.get(i).getCommNameLocation()+", "+saleArrayList.get(i).getCommCdeLevel());
                    branchAppointment.setCodeApptm(saleArrayList.get(i).getCommCdeAppointmentType());
                    branchAppointment.setDate_time(saleArrayList.get(i).getDate_time());
                    branchAppointment.setAppointmentRefNo(saleArrayList.get(i).getCommRegNo());
                    branchAppointment.setTopic1("");
                    branchAppointment.setPersonName("");
                    branchAppointment.setListType("S");
                    branchAppointment.setOfficeNo("");
                    commonArrayList.add(branchAppointment);
                }
            }

            // The merged order carries into both split lists, because the loop below appends in
            // order; the history list is re-sorted with the opposite flag when shown.
            Collections.sort(commonArrayList, new DataComparableClass("getDate_time", true));

            if (upcomingResultArrayList.size() > 0) {
                upcomingResultArrayList.clear();
            }

            if (historyResultArrayList.size() > 0) {
                historyResultArrayList.clear();
            }

            for (int j = 0; j < commonArrayList.size(); j++) {

                Calendar c1 = Calendar.getInstance();
                SimpleDateFormat format2 = new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH);
                // Every date string must match "dd MMM yyyy" with English month names. An entry
                // whose date fails to parse is left out of both lists.
                try {
                    // getDate must return the same day, month and year layout for all three
                    // sources, or the entry is dropped by the existing catch.
                    c1.setTime(format2.parse(commonArrayList.get(j).getDate()));
                } catch (ParseException e) {
                    continue;
                }

                Calendar c2 = Calendar.getInstance();
                // Formatting serverDate and parsing it back drops the time of day, so c2 is
                // midnight of the server's date in the default time zone. A failure here is not
                // caught locally and ends the whole build in the outer catch.
                c2.setTime(format2.parse(format2.format(MainActivity.serverDate)));

                long milliseconds1 = c1.getTimeInMillis();
                long milliseconds2 = c2.getTimeInMillis();
                long diff = milliseconds1 - milliseconds2;

                long diffDays = 0, diffMonth = 0;
                if (diff != 0) {
                    // Both values are midnight, so the division gives whole days. Two days ahead
                    // is 172800000 ms, so diffDays is 2. The same day gives 0 and still counts as
                    // upcoming. Yesterday gives -1 and goes to the past list.
                    diffDays = diff / (24 * 60 * 60 * 1000);   //86400000
                    diffMonth = (30 * 24 * 60 * 60) / diff;  //2592000
                }
                if (diffDays >= 0) {
                    upcomingResultArrayList.add(commonArrayList.get(j));
                } else {
                    historyResultArrayList.add(commonArrayList.get(j));
                }
            }
            // Binds the tab that UP_COMING names, so a screen reopened after leaving on the past
            // tab shows past bookings first.
            if (UP_COMING) {
                upcoming_underline.setVisibility(View.VISIBLE);
                upcoming_underline.setBackgroundColor(getResources().getColor(R.color.dark_green));
                past_underline.setVisibility(View.GONE);

                txt_past_booking.setTextColor(getResources().getColor(R.color.textviewcolor_light));
                txt_up_coming.setTextColor(getResources().getColor(R.color.dark_green));

                mLayoutManager = new LinearLayoutManager(this);
                recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false));
                adapter = new UpcomingListAdapter(MyAppointmentsList.this, upcomingResultArrayList, classRedirectName);
                recyclerView.setAdapter(adapter);
                if (upcomingResultArrayList.size() > 0) {
                    nodataTxt.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                } else {
                    recyclerView.setVisibility(View.GONE);
                    nodataTxt.setVisibility(View.VISIBLE);
                }

            } else {

                past_underline.setVisibility(View.VISIBLE);
                past_underline.setBackgroundColor(getResources().getColor(R.color.dark_green));
                upcoming_underline.setVisibility(View.GONE);

                txt_past_booking.setTextColor(getResources().getColor(R.color.dark_green));
                txt_up_coming.setTextColor(getResources().getColor(R.color.textviewcolor_light));
                // Paging restarts at its first page each time the history tab is bound here.
                start = 0;
                limit = 10;

                recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false));
                Collections.sort(historyResultArrayList, new DataComparableClass("getDate_time", false));
                history_adapter = new MyAppointmentListHistoryAdapter(this, historyResultArrayList);
                recyclerView.setAdapter(history_adapter);
                if (historyResultArrayList.size() > 0) {
                    recyclerView.setVisibility(View.VISIBLE);
                    nodataTxt.setVisibility(View.GONE);
                } else {
                    recyclerView.setVisibility(View.GONE);
                    nodataTxt.setVisibility(View.VISIBLE);
                }

            }
        } catch (Exception ignored) {
            ignored.getMessage();
        }
        // Sits outside the try, so the office address load starts even when the build above fails.
        // It runs on its own thread because getBranchOfficeAddressFromUrl blocks until the
        // download ends.
        new Thread(this::branchOfficeAddressFromJSONFile).start();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Runs only when there are upcoming entries. It lists the device calendars, checks write
     * permission, then lets the user pick one calendar, and inserts one event with a reminder for
     * every upcoming entry.
     */
    private void addToDeviceCalendar() {
        if (upcomingResultArrayList.size() > 0) {
            try {
                ContentResolver cr = getContentResolver();
                String[] projection = new String[]{
                        CalendarContract.Calendars._ID,
                        CalendarContract.Calendars.CALENDAR_DISPLAY_NAME
                };
                // Reading the calendars table needs READ_CALENDAR, which the calendar button flow
                // obtains before this method can be reached.
                Cursor calendarCursor = cr.query(Uri.parse("content://com.android.calendar/calendars"), projection, null, null, null);
                if (calendarCursor != null && calendarCursor.moveToFirst()) {
                    // Ids and names are copied into parallel arrays so the cursor can be closed
                    // before the user picks. Position n in the dialog list maps to calIds[n].
                    final String[] calNames = new String[calendarCursor.getCount()];
                    final int[] calIds = new int[calendarCursor.getCount()];
                    for (int i = 0; i < calNames.length; i++) {
                        calIds[i] = calendarCursor.getInt(0);
                        calNames[i] = calendarCursor.getString(1);
                        calendarCursor.moveToNext();
                    }
                    // make sure the user has granted permission to write to the calendar
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        // When the prompt is shown, this call ends without a dialog;
                        // onRequestPermissionsResult calls this method again after a grant.
                        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_CALENDAR) != PackageManager.PERMISSION_GRANTED) {
                            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_CALENDAR}, REQUEST_PERMISSIONS_REQUEST_WRITE_CALENDAR);
                        } else {
                            permissionWriteCalendar = true;
                        }
                    } else {
                        permissionWriteCalendar = true;
                    }

                    if (permissionWriteCalendar) {
                        ContextThemeWrapper theme =   new ContextThemeWrapper(this, R.style.Theme_AppCompat_Light_Dialog);
                        final AlertDialog.Builder builder = new AlertDialog.Builder(theme);

                        builder.setCancelable(true);
                        // No item is preselected (-1), and a single tap on a calendar name starts
                        // the inserts straight away; which is the tapped position in calNames.
                        builder.setSingleChoiceItems(calNames, -1, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                boolean allAdded = true;
                                for (int i = 0; i < upcomingResultArrayList.size(); i++) {
                                    try {
                                        String stringLoc = "";
                                        // get office no address from json array and pass to stringLoc,
                                        // when list type B in upcoming array position  i
                                        if(upcomingResultArrayList.get(i).getListType().equalsIgnoreCase("B")){
                                            // The office number is compared with each branch
                                            // office id ignoring case; the last match wins. With
                                            // no match, or before the background load has filled
                                            // the list, the location stays empty.
                                            for(int j = 0; j < branchAddressArrayList.size(); j++){
                                                if(upcomingResultArrayList.get(i).getOfficeNo().equalsIgnoreCase(branchAddressArrayList.get(j).getBranch_office_id())){
                                                    stringLoc = branchAddressArrayList.get(j).getAddress();
                                                }
                                            }
                                        }
                                        else if(upcomingResultArrayList.get(i).getListType().equalsIgnoreCase("R")  || upcomingResultArrayList.get(i).getListType().equalsIgnoreCase("S")){
                                            stringLoc = upcomingResultArrayList.get(i).getCalendarAddress();
                                        }

                                        String s = upcomingResultArrayList.get(i).getDate() + " " + upcomingResultArrayList.get(i).getTime();
                                        // Date and time must join into a two-digit day, an English
                                        // month abbreviation, a four-digit year, a space, then a
                                        // 12-hour time with the AM or PM marker directly after the
                                        // minutes. The parse uses the default time zone, the same
                                        // zone written into the event.
                                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd MMM yyyy hh:mma", Locale.ENGLISH);
                                        Date convertedDate = simpleDateFormat.parse(s);

                                        ContentValues cv = new ContentValues();
                                        cv.put(CalendarContract.Events.CALENDAR_ID, calIds[which]);
                                        cv.put(CalendarContract.Events.TITLE, upcomingResultArrayList.get(i).getBranch_name());
                                        // DTSTART and DTEND are the same instant, so each event
                                        // has zero length.
                                        cv.put(CalendarContract.Events.DTSTART, convertedDate.getTime());
                                        cv.put(CalendarContract.Events.HAS_ALARM, 1);
                                        cv.put(CalendarContract.Events.DTEND, convertedDate.getTime());
                                        cv.put(CalendarContract.Events.EVENT_LOCATION, stringLoc);
                                        cv.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());

                                        Uri uri = cr.insert(Uri.parse("content://com.android.calendar/events"), cv);
                                        if (uri != null) {
                                            // The provider's returned row URI ends with the new
                                            // event id, which ties the reminder below to this
                                            // event.
                                            long eventID = Long.parseLong(uri.getLastPathSegment());

                                            // create event reminder
                                            ContentValues addReminder = new ContentValues();
                                            addReminder.put(CalendarContract.Reminders.EVENT_ID, eventID);
                                            addReminder.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT);
                                            // An alert reminder fires 5 minutes before the event
                                            // start.
                                            addReminder.put(CalendarContract.Reminders.MINUTES, 5);
                                            cr.insert(Uri.parse("content://com.android.calendar/reminders"), addReminder);
                                            dialog.dismiss();
                                        }
                                    } catch (ParseException e) {
                                        e.getMessage();
                                        allAdded = false;
                                    }
                                }
                                dialog.dismiss();
                                showAlertDialog("Mobile@Estate", allAdded ? "Appointments added into your calendar. Please follow your calendar." : "Some appointments could not be added into your calendar.");
                            }
                        });
                        AlertDialog alert = builder.create();
                        alert.show();
                    }
                }
                // The cursor is closed whether or not any calendar rows were found, and whether or
                // not the dialog was shown.
                if(calendarCursor!=null){
                    calendarCursor.close();
                }
            } catch (Exception e) {
                e.getMessage();

            }
        }
    }

    /**
     * Shows a cancelable message with a single OK button that only closes it.
     */
    public void showAlertDialog(String title, String desc) {

        new AlertDialog.Builder(this, R.style.Theme_AppCompat_Light_Dialog)
                .setIcon(null)
                .setTitle(title)
                .setCancelable(true)
                .setMessage(desc)
                .setPositiveButton("OK",
                        (dialog, which) -> dialog.cancel())
                .create()
                .show();

    }
    /**
     * Not cancelable, so only a button closes it. The positive slot is labelled NO and only
     * cancels; the negative slot is labelled YES and starts addToDeviceCalendar.
     */
    public void calendarDialog(String title, String desc) {

        new AlertDialog.Builder(this, R.style.Theme_AppCompat_Light_Dialog)
                .setIcon(null)
                .setTitle(title)
                .setCancelable(false)
                .setMessage(desc)
                .setPositiveButton("NO",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        })
                .setNegativeButton("YES", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        addToDeviceCalendar();

                    }
                })

                .create()
                .show();

    }

    /**
     * Resumes the calendar flow after a prompt: a read grant reopens calendarDialog, and a write
     * grant re-enters addToDeviceCalendar. An empty results array, from an interrupted request,
     * falls through to the else branches and clears the flag.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_PERMISSIONS_REQUEST_READ_CALENDAR) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                permissionReadCalendarGranted = true;
                calendarDialog("Mobile@Estate", "Add all appointments to calendar");
            } else if (grantResults.length > 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !shouldShowRequestPermissionRationale(permissions[0])) {
                // permission permanently denied: open the app settings
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri uri = Uri.fromParts("package", getPackageName(), null);
                intent.setData(uri);
                startActivity(intent);
                permissionReadCalendarGranted = false;
            } else {
                permissionReadCalendarGranted = false;
            }
        } else if (requestCode == REQUEST_PERMISSIONS_REQUEST_WRITE_CALENDAR) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                permissionWriteCalendar = true;
                addToDeviceCalendar();
            } else if (grantResults.length > 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !shouldShowRequestPermissionRationale(permissions[0])) {
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri uri = Uri.fromParts("package", getPackageName(), null);
                intent.setData(uri);
                startActivity(intent);
                permissionWriteCalendar = false;
            } else {
                permissionWriteCalendar = false;
            }
        }
    }

    /**
     * Loads the branch office list from the server and falls back to the bundled asset when the
     * download gives nothing. It parses the JSON into BranchAddress objects and publishes them to
     * ApplicationClass.branchAddressArrayList. IO and JSON errors are caught here.
     */
    private void  branchOfficeAddressFromJSONFile(){
        try {

            //get file from server
            String fromserver = getBranchOfficeAddressFromUrl();
            // A null result, returned when the download itself fails, is treated like an empty
            // string, which falls back to the bundled asset.
            if (fromserver == null) {
                fromserver = "";
            }
            if (fromserver!=null) {
                if(fromserver.equalsIgnoreCase("")){
                    InputStream is;
                    is = getApplicationContext().getAssets().open("branchoffice_address.json");
                    // The buffer is sized by available() and filled by one read, taking the whole
                    // asset in a single pass.
                    int size = is.available();
                    byte[] buffer = new byte[size];
                    is.read(buffer);
                    is.close();
                    fromserver = new String(buffer, StandardCharsets.UTF_8);
                }

                if(!fromserver.equalsIgnoreCase("")) {


                    // Expects an object whose branchoffice member holds a branch array. Each
                    // element needs address, mail, name, x, y, tel, id and fax, or getString or
                    // getDouble throws and the whole load is abandoned.
                    JSONObject branchOffice = new JSONObject(fromserver).getJSONObject("branchoffice");
                    JSONArray array = branchOffice.getJSONArray("branch");
                    // Filled off the UI thread, so the shared list is replaced only once every
                    // entry has parsed; a JSON error inside the loop leaves it as it was.
                    ArrayList<BranchAddress> branchAddresses = new ArrayList<>();
                    for (int i = 0; i < array.length(); i++) {
                        BranchAddress branchAddress = new BranchAddress();
                        JSONObject object = array.getJSONObject(i);
                        String faddress = object.getString("address");
                        // Puts a line break before the word Singapore: Blk 1 Main Road Singapore
                        // 123456 becomes Blk 1 Main Road, a new line, then Singapore 123456. Only
                        // the first two pieces of the split are kept.
                        String[] splitStr = faddress.split("Singapore");
                        String finalValue = splitStr.length > 1 ? splitStr[0] + "\n" + "Singapore" + splitStr[1] : faddress;
                        branchAddress.setAddress(finalValue);
                        branchAddress.setMail(object.getString("mail"));
                        branchAddress.setName(object.getString("name"));
                        branchAddress.setxValue(object.getDouble("x"));
                        branchAddress.setyValue(object.getDouble("y"));
                        branchAddress.setTelNumber(object.getString("tel"));
                        // The id is trimmed to match the trimmed office numbers stored on branch
                        // appointments.
                        String id = object.getString("id");

                        branchAddress.setBranch_office_id(id.trim());
                        branchAddress.setFaxNumber(object.getString("fax"));
                        branchAddresses.add(branchAddress);
                    }
                    // The shared list is swapped in one assignment after the loop, so readers
                    // never see a half-filled list.
                    branchAddressArrayList = branchAddresses;
                }
            }
        } catch (IOException ex) {
            ex.getMessage();
        } catch (JSONException e) {
            e.getMessage();
        }
    }

    /**
     * Fetches a URL body as one string. Its result is consumed through get() in
     * getBranchOfficeAddressFromUrl rather than through onPostExecute.
     */
    public class HttpGetRequest extends AsyncTask<String, Void, String> {
        public static final String REQUEST_METHOD = "GET";
        /**
         * Both timeouts are 45000 ms, 45 seconds each, for the connect and for each read.
         */
        public static final int READ_TIMEOUT = 45000;
        public static final int CONNECTION_TIMEOUT = 45000;

        @Override
        protected String doInBackground(String... params) {
            String stringUrl = params[0];
            String result = null;
            String inputLine;
            InputStreamReader streamReader = null;
            try {
                //Create a URL object holding our url
                URL myUrl = new URL(stringUrl);
                //Create a connection
                HttpURLConnection connection = (HttpURLConnection) myUrl.openConnection();
                //Set methods and timeouts
                connection.setRequestMethod(REQUEST_METHOD);
                connection.setReadTimeout(READ_TIMEOUT);
                connection.setConnectTimeout(CONNECTION_TIMEOUT);
                //Connect to our url
                connection.connect();
                //Create a new InputStreamReader
                streamReader = new InputStreamReader(connection.getInputStream());
                //Create a new buffered reader and String Builder
                BufferedReader reader = new BufferedReader(streamReader);
                StringBuilder stringBuilder = new StringBuilder();
                //Check if the line we are reading is not null
                while ((inputLine = reader.readLine()) != null) {
                    // readLine strips line breaks, so the lines are joined with no separator. That
                    // is harmless for JSON, where line breaks outside strings are whitespace.
                    stringBuilder.append(inputLine);
                }
                //Close our InputStream and Buffered reader
                reader.close();
                streamReader.close();
                //Set our result equal to our stringBuilder
                result = stringBuilder.toString();
            } catch (IOException e) {
                e.getMessage();
            } catch (Exception e2) {
                e2.getMessage();
            } finally {
                // Closes the reader on every path, including after a failure, when the normal
                // close above was skipped.
                try {
                    if (streamReader != null) {
                        streamReader.close();
                    }
                } catch (Exception ex) {
                    ex.getMessage();
                }
            }
            // Null on any failure. The caller treats null like an empty result.
            return result;
        }

        @Override
        protected void onPostExecute(String jsonResult) {
            // Adds nothing to the default; the caller takes the result from get().
            super.onPostExecute(jsonResult);
        }

    }

    /**
     * Blocks the calling thread until the task finishes, which is why this class calls it only
     * from the worker thread started in upcomingArrayCreation. It returns an empty string when get
     * is interrupted or the task throws, and null when doInBackground caught a failure.
     */
    public String getBranchOfficeAddressFromUrl() {
        String result="";
        try {
            result
                    = new HttpGetRequest().execute("https://www.housing-board.example/fi10/fi10295p.nsf/ImageView/MOBILEJS/$file/newbranchoffice.json").get();
        } catch (ExecutionException | InterruptedException e) {
            e.getMessage();
        }

        return result;
    }
}
