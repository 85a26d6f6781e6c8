/*
 * Shows one car park's address, facility details and parking rates, with three custom tabs that
 * switch the rate tables between cars, motorcycles and heavy vehicles. Rate rows come from static
 * lists in CarRateUtilities. Each load method splits its list by day type into weekday, Saturday
 * and Sunday-PH lists, may collapse a day into a single "All day" row, and binds each day to a
 * list view sized to its rows. A background task parses two XML responses into AmenitiesItem
 * objects, sets the show flags that the load methods read, then draws the car tables. The day
 * lists are shared fields that the loaders append to, so each tab click replaces them with empty
 * lists first.
 */
package com.example.carpark_ar;

import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ContextThemeWrapper;

import com.example.mapservices.adapter.CarRateAdapter;
import com.example.mapservices.adapter.ViewPagerAdapter;
import com.example.mapservices.model.AmenitiesItem;
import com.example.mapservices.model.CarparkRate;
import com.example.resale.activities.NonSwipeableViewPager;
import com.example.util.LogUtils;
import com.example.util.NewFunctionXML;
import com.example.util.TypeFaceUtil;
import com.google.android.material.tabs.TabLayout;

import hdb.android.R;
import hdb.android.TypeFace;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Implements OnTabSelectedListener only to move the pager; the vehicle tabs on screen are plain
 * text views with their own click handlers, set up in init.
 */
public class CarparkRateInformation extends AppCompatActivity implements TabLayout.OnTabSelectedListener {

    /**
     * Car park number and address from the launching intent; both stay empty when the intent has
     * no extras. The number becomes the action bar title and part of the details request URL.
     */
    String cpkAddress = "";
    String cpkNo = "";

    /**
     * During a load this points at one of the static rate lists in CarRateUtilities. The loaders
     * only read it, and the day lists below hold the same CarparkRate objects rather than copies.
     */
    ArrayList<CarparkRate> rateList = new ArrayList<>();
    /**
     * Per-day subsets of rateList, filled with add() by the loaders, so they must be empty before
     * each load. Each tab click handler replaces all four with new lists for that reason.
     */
    ArrayList<CarparkRate> rateListWeekdays = new ArrayList<>();
    ArrayList<CarparkRate> rateListSaturdays = new ArrayList<>();
    ArrayList<CarparkRate> rateListSundaysPH = new ArrayList<>();

    /**
     * Visibility flags for the four note text views. They start true, onPostExecute rewrites them
     * from the night parking and parking system values before the first loadCarRate, and later tab
     * loads read those same values.
     */
    boolean showShortTermParking = true, showParkingSession = true, showPerminuteCharging = true, showParkingReserved = true;

    private ArrayList<AmenitiesItem> amenitiesList;

    /**
     * Note lines under the rate tables; which ones show depends on the vehicle tab being loaded
     * and on the flags above.
     */
    TextView parkingReserved, minuteCharging, shortTermParking, parkingSession;

    /**
     * Loading dialog for the details request, created in showLoading and closed in dismissLoading.
     */
    private ProgressDialog progress;
    Thread loadLocationThread;

    /**
     * One list view per day type. Every load binds each of them to a new CarRateAdapter.
     */
    ListView carWeekdays, carSaturdays, carSundays;

    /**
     * Both are looked up in init and hidden there; onTabSelected moves the pager to the chosen tab
     * position.
     */
    TabLayout tabLayout;
    NonSwipeableViewPager viewPager;
    ViewPagerAdapter viewPagerAdapter;

    /**
     * Kept so doInBackground can read the car park number again when it builds the provider URL.
     */
    Bundle extras;

    /**
     * Sets up the action bar, reads the car park number and address, shows or hides the two top
     * sections from CarRateUtilities state, then calls init, which starts the details task. The
     * two section checks read static fields, so those must already be filled when this activity
     * starts.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.carpark_information);

        TypeFaceUtil.overrideFont(getApplicationContext(), "SERIF", "fonts/Cabin-Regular.ttf");

        // No logo and a transparent icon leave the up arrow and the title. The up arrow's content
        // description is the back button string, and a tap on it reaches onOptionsItemSelected as
        // android.R.id.home.
        getSupportActionBar().setDisplayUseLogoEnabled( false );
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setIcon(android.R.color.transparent);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.action_bar_color)));
        getSupportActionBar().setHomeActionContentDescription(getResources().getString(R.string.back_button));

        amenitiesList = new ArrayList<>();

        extras = getIntent().getExtras();
        if (extras != null) {
            // Bundle.getString returns null for a missing key, so whenever extras exist both keys
            // must be present, or the trim() calls here throw.
            cpkNo = extras.getString("cpkNo").trim();
            cpkAddress = extras.getString("cpkAddress").trim();
        }

        // The title is the car park number in the bold Cabin font, applied as a span over the
        // whole string; an empty number gives an empty title.
        SpannableString s = new SpannableString(cpkNo);
        s.setSpan(new TypeFace(getApplicationContext(), "fonts/Cabin-Bold.ttf"), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        getSupportActionBar().setTitle(s);

        LinearLayout tabContent = (LinearLayout) findViewById(R.id.tabContent);
        // When CarRateUtilities reports a car park error the whole tab content is hidden. The
        // loaders still run and set their own sections inside it.
        if (CarRateUtilities.carparkError) {
            tabContent.setVisibility(View.GONE);
        } else {
            tabContent.setVisibility(View.VISIBLE);
        }

        LinearLayout parkingCharges = (LinearLayout) findViewById(R.id.parkingCharges_layout);
        // The parking charges section shows if any of the three vehicle lists has at least one
        // row. For example, list sizes 0, 2 and 0 keep it visible, while 0, 0 and 0 hide it.
        if (CarRateUtilities.carRateList.size() == 0 && CarRateUtilities.motorcycleRateList.size() == 0
                && CarRateUtilities.heavyVehicleRateList.size() == 0) {
            parkingCharges.setVisibility(View.GONE);
        } else {
            parkingCharges.setVisibility(View.VISIBLE);
        }

        // init finds views and starts the details task, so it must run after setContentView and
        // after cpkNo is read, because the task builds its request URL from cpkNo.
        init();
    }

    /**
     * Shows an indeterminate dialog whose message uses the regular Cabin font, themed with the
     * AppCompat light dialog style through a ContextThemeWrapper. The fifth argument is false, so
     * the back key and outside touches do not cancel it, and only dismissLoading closes it.
     */
    public void showLoading() {
        SpannableString m = new SpannableString("Please wait while we load the information.");
        m.setSpan(new TypeFace(this, "fonts/Cabin-Regular.ttf"), 0, m.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        Context context = new ContextThemeWrapper(this, R.style.Theme_AppCompat_Light_Dialog);

        progress = ProgressDialog.show(context, "", m,
                true, false, new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        try {
                            // The field is cleared before interrupt() is called, so a second
                            // cancel finds null and does nothing more.
                            if (loadLocationThread != null) {
                                Thread l = loadLocationThread;
                                loadLocationThread = null;
                                l.interrupt();
                            }
                        } catch (Exception e) {
                            LogUtils.error(getClass().getSimpleName(), "Exception : ", e);
                        }
                    }
                });
    }

    public void dismissLoading() {
        // progress is null until showLoading has run; dismissLoading then does nothing.
        if (progress != null) {
            progress.dismiss();
        }
    }

    /**
     * Wires the address actions, hides the pager, caches the day list views and note views, then
     * styles and wires the three vehicle tabs with the car tab selected. It ends by starting the
     * details task, whose onPostExecute draws the first car rate tables.
     */
    private void init() {
        final TextView address = (TextView) findViewById(R.id.address);
        address.setText(cpkAddress);
        // A tap on the address starts ACTION_VIEW on a maps directions URL, with the trimmed
        // address text as the destination parameter.
        address.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String uri = "http://maps.google.com/maps?daddr=" + address.getText().toString().trim();
                Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
                        Uri.parse(uri));
                startActivity(intent);
            }
        });

        ImageButton addressBtn = (ImageButton) findViewById(R.id.address_icon);
        // The icon beside the address builds the same intent, reading the address text view when
        // it is tapped.
        addressBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String uri = "http://maps.google.com/maps?daddr=" + address.getText().toString().trim();
                Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
                        Uri.parse(uri));
                startActivity(intent);
            }
        });

        // The TabLayout and the pager stay hidden; the three day list views and the text view tabs
        // below are what the user switches with.
        tabLayout = (TabLayout) findViewById(R.id.tabLayout);
        tabLayout.setVisibility(View.GONE);

        viewPager = (NonSwipeableViewPager) findViewById(R.id.pager);
        viewPager.setVisibility(View.GONE);

        carWeekdays = (ListView) findViewById(R.id.listViewWeekdays);
        carSaturdays = (ListView) findViewById(R.id.listViewSaturdays);
        carSundays = (ListView) findViewById(R.id.listViewSundaysPH);

        // These three text views act as the vehicle tabs. Their colours show which tab is
        // selected.
        final TextView tabCar = (TextView) findViewById(R.id.tabCar);
        final TextView tabMotor = (TextView) findViewById(R.id.tabMotor);
        final TextView tabHeavy = (TextView) findViewById(R.id.tabHeavy);

        LinearLayout tabContent = (LinearLayout) findViewById(R.id.tabContent);

        // Initial styling marks the car tab selected: the selected tab gets white text on red, and
        // the others get red text on a white bordered background. This matches onPostExecute,
        // which draws the car rates first.
        tabCar.setTextColor(getResources().getColor(R.color.white_color));
        tabCar.setBackgroundColor(getResources().getColor(R.color.red_color));
        tabMotor.setTextColor(getResources().getColor(R.color.red_color));
        tabMotor.setBackgroundColor(getResources().getColor(R.color.white_color));
        tabMotor.setBackground(getResources().getDrawable(R.drawable.linearlayout_border));
        tabHeavy.setTextColor(getResources().getColor(R.color.red_color));
        tabHeavy.setBackgroundColor(getResources().getColor(R.color.white_color));
        tabHeavy.setBackground(getResources().getDrawable(R.drawable.linearlayout_border));

        // Cached here because the loaders and onPostExecute toggle these four notes.
        shortTermParking = (TextView) findViewById(R.id.shortTerm_parking);
        parkingSession = (TextView) findViewById(R.id.parking_session);
        parkingReserved = (TextView) findViewById(R.id.parking_reserved);
        minuteCharging = (TextView) findViewById(R.id.minute_charging);

        // Each tab handler restyles all three tabs, replaces the shared day lists and calls its
        // loader. Without the fresh lists a loader would append to the previous tab's rows. For
        // example, 3 car weekday rows followed by a motorcycle load with 2 weekday rows would show
        // 5 rows.
        tabCar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tabCar.setTextColor(getResources().getColor(R.color.white_color));
                tabCar.setBackgroundColor(getResources().getColor(R.color.red_color));
                tabMotor.setTextColor(getResources().getColor(R.color.red_color));
                tabMotor.setBackgroundColor(getResources().getColor(R.color.white_color));
                tabMotor.setBackground(getResources().getDrawable(R.drawable.linearlayout_border));
                tabHeavy.setTextColor(getResources().getColor(R.color.red_color));
                tabHeavy.setBackgroundColor(getResources().getColor(R.color.white_color));
                tabHeavy.setBackground(getResources().getDrawable(R.drawable.linearlayout_border));

                rateList = new ArrayList<>();
                rateListWeekdays = new ArrayList<>();
                rateListSaturdays = new ArrayList<>();
                rateListSundaysPH = new ArrayList<>();

                // loadCarRate reads the current show flags, so a car tab tap after the details
                // task has finished repeats the note choice made in onPostExecute.
                loadCarRate();

            }
        });

        // Same steps as the car tab, selecting motorcycles and loading from the motorcycle list.
        tabMotor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tabCar.setTextColor(getResources().getColor(R.color.red_color));
                tabCar.setBackgroundColor(getResources().getColor(R.color.white_color));
                tabCar.setBackground(getResources().getDrawable(R.drawable.linearlayout_border));
                tabMotor.setTextColor(getResources().getColor(R.color.white_color));
                tabMotor.setBackgroundColor(getResources().getColor(R.color.red_color));
                tabHeavy.setTextColor(getResources().getColor(R.color.red_color));
                tabHeavy.setBackgroundColor(getResources().getColor(R.color.white_color));
                tabHeavy.setBackground(getResources().getDrawable(R.drawable.linearlayout_border));

                rateList = new ArrayList<>();
                rateListWeekdays = new ArrayList<>();
                rateListSaturdays = new ArrayList<>();
                rateListSundaysPH = new ArrayList<>();

                loadMotorcycleRate();
            }
        });

        // Same steps again, selecting heavy vehicles.
        tabHeavy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tabCar.setTextColor(getResources().getColor(R.color.red_color));
                tabCar.setBackgroundColor(getResources().getColor(R.color.white_color));
                tabCar.setBackground(getResources().getDrawable(R.drawable.linearlayout_border));
                tabMotor.setTextColor(getResources().getColor(R.color.red_color));
                tabMotor.setBackgroundColor(getResources().getColor(R.color.white_color));
                tabMotor.setBackground(getResources().getDrawable(R.drawable.linearlayout_border));
                tabHeavy.setTextColor(getResources().getColor(R.color.white_color));
                tabHeavy.setBackgroundColor(getResources().getColor(R.color.red_color));

                rateList = new ArrayList<>();
                rateListWeekdays = new ArrayList<>();
                rateListSaturdays = new ArrayList<>();
                rateListSundaysPH = new ArrayList<>();

                loadHeavyVehicleRate();
            }
        });

        // Starts the details fetch. The first rate tables are drawn from its onPostExecute, after
        // the note flags are set.
        new AsyncClassAmenities().execute("");

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    /**
     * Moves the hidden pager to the selected tab's position; reselect and unselect take no action.
     */
    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        viewPager.setCurrentItem(tab.getPosition());
    }

    /**
     * The up arrow pops the framework fragment back stack when it has entries, and otherwise acts
     * like the back key. Returning true marks the item as handled, and other items go to the
     * superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            FragmentManager fm = getFragmentManager();
            if (fm.getBackStackEntryCount() > 0) {
                fm.popBackStack();
            } else {
                onBackPressed();
            }
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds the car rate tables from CarRateUtilities.carRateList. Rows are split by day type,
     * each day may collapse to one "All day" row, the notes are set from the show flags, and each
     * list view gets an adapter and a height from its rows. Rows whose day type matches none of
     * the three strings are dropped. Callers must pass empty day lists, because rows are appended.
     */
    private void loadCarRate() {
        rateList = CarRateUtilities.carRateList;
        // Hold the single made-up row used when a day collapses to all day; otherwise they stay
        // empty and are not shown.
        ArrayList<CarparkRate> allDayWeekdayRates = new ArrayList<>();
        ArrayList<CarparkRate> allDaySaturdayRates = new ArrayList<>();
        ArrayList<CarparkRate> allDaySundayPHRates = new ArrayList<>();

        for (int i = 0; i < rateList.size(); i++) {
            // The match ignores case but not surrounding spaces, so only "Weekday", "Saturday" and
            // "Sunday-PH" in any letter case are kept.
            if (rateList.get(i).getDayType().equalsIgnoreCase("Weekday")) {
                rateListWeekdays.add(rateList.get(i));
            } else if (rateList.get(i).getDayType().equalsIgnoreCase("Saturday")) {
                rateListSaturdays.add(rateList.get(i));
            } else if (rateList.get(i).getDayType().equalsIgnoreCase("Sunday-PH")) {
                rateListSundaysPH.add(rateList.get(i));
            }
        }

        // Each day's flag starts false and becomes true only if its test below passes.
        boolean allDayWeekdays = false;

        boolean allDaySaturdays = false;

        boolean allDaySundaysPH = false;

        // A day with several rows counts as all day when every neighbouring pair has the same rate
        // and unit duration, and each row's start equals the next row's end and its end equals the
        // next row's start. All comparisons trim and ignore case. The first pair that fails sets
        // false and breaks out.
        if (rateListWeekdays.size() > 1) {
            for (int r = 0; r < rateListWeekdays.size() - 1; r++) {
                // For example, 7:00 am to 10:30 pm followed by 10:30 pm to 7:00 am at the same
                // rate passes. By contrast, 7:00 am to 5:00 pm, 5:00 pm to 10:00 pm and 10:00 pm
                // to 7:00 am fails at the first pair, because 7:00 am differs from 10:00 pm, so
                // those rows are listed one by one.
                if (rateListWeekdays.get(r).getRate().trim().equalsIgnoreCase(rateListWeekdays.get(r + 1).getRate().trim())
                        && rateListWeekdays.get(r).getUnitDuration().trim().equalsIgnoreCase(rateListWeekdays.get(r + 1).getUnitDuration().trim())
                        && rateListWeekdays.get(r).getStartTime().trim().equalsIgnoreCase(rateListWeekdays.get(r + 1).getEndTime().trim())
                        && rateListWeekdays.get(r).getEndTime().trim().equalsIgnoreCase(rateListWeekdays.get(r + 1).getStartTime().trim())) {
                    allDayWeekdays = true;
                } else {
                    allDayWeekdays = false;
                    break;
                }
            }
        } else if (rateListWeekdays.size() == 1) {
            // A single row counts as all day only when it runs exactly from "12:00 am" to "11:59
            // pm", trimmed and in any case. With no rows the flag stays false.
            if (rateListWeekdays.get(0).getStartTime().trim().equalsIgnoreCase("12:00 am")
                    && rateListWeekdays.get(0).getEndTime().trim().equalsIgnoreCase("11:59 pm"))
                allDayWeekdays = true;
            else
                allDayWeekdays = false;
        } else
            allDayWeekdays = false;

        // The collapsed row takes "All day" as its time range and copies rate and unit duration
        // from row 0. The test above has shown every row shares that pair. Start and end times are
        // not set on it here.
        if (allDayWeekdays) {
            CarparkRate carparkRate = new CarparkRate();
            carparkRate.setTimeRange("All day");
            carparkRate.setRate(rateListWeekdays.get(0).getRate());
            carparkRate.setUnitDuration(rateListWeekdays.get(0).getUnitDuration());
            allDayWeekdayRates.add(carparkRate);
        }

        // Saturday goes through the same all day test and collapse as weekdays.
        if (rateListSaturdays.size() > 1) {
            for (int r = 0; r < rateListSaturdays.size() - 1; r++) {
                if (rateListSaturdays.get(r).getRate().trim().equalsIgnoreCase(rateListSaturdays.get(r + 1).getRate().trim())
                        && rateListSaturdays.get(r).getUnitDuration().trim().equalsIgnoreCase(rateListSaturdays.get(r + 1).getUnitDuration().trim())
                        && rateListSaturdays.get(r).getStartTime().trim().equalsIgnoreCase(rateListSaturdays.get(r + 1).getEndTime().trim())
                        && rateListSaturdays.get(r).getEndTime().trim().equalsIgnoreCase(rateListSaturdays.get(r + 1).getStartTime().trim())) {
                    allDaySaturdays = true;
                } else {
                    allDaySaturdays = false;
                    break;
                }
            }
        } else if (rateListSaturdays.size() == 1) {
            if (rateListSaturdays.get(0).getStartTime().trim().equalsIgnoreCase("12:00 am")
                    && rateListSaturdays.get(0).getEndTime().trim().equalsIgnoreCase("11:59 pm"))
                allDaySaturdays = true;
            else
                allDaySaturdays = false;
        } else
            allDaySaturdays = false;

        if (allDaySaturdays) {
            CarparkRate carparkRate = new CarparkRate();
            carparkRate.setTimeRange("All day");
            carparkRate.setRate(rateListSaturdays.get(0).getRate());
            carparkRate.setUnitDuration(rateListSaturdays.get(0).getUnitDuration());
            allDaySaturdayRates.add(carparkRate);
        }

        // Sunday-PH goes through the same test and collapse.
        if (rateListSundaysPH.size() > 1) {
            for (int r = 0; r < rateListSundaysPH.size() - 1; r++) {
                if (rateListSundaysPH.get(r).getRate().trim().equalsIgnoreCase(rateListSundaysPH.get(r + 1).getRate().trim())
                        && rateListSundaysPH.get(r).getUnitDuration().trim().equalsIgnoreCase(rateListSundaysPH.get(r + 1).getUnitDuration().trim())
                        && rateListSundaysPH.get(r).getStartTime().trim().equalsIgnoreCase(rateListSundaysPH.get(r + 1).getEndTime().trim())
                        && rateListSundaysPH.get(r).getEndTime().trim().equalsIgnoreCase(rateListSundaysPH.get(r + 1).getStartTime().trim())) {
                    allDaySundaysPH = true;
                } else {
                    allDaySundaysPH = false;
                    break;
                }
            }
        } else if (rateListSundaysPH.size() == 1) {
            if (rateListSundaysPH.get(0).getStartTime().trim().equalsIgnoreCase("12:00 am")
                    && rateListSundaysPH.get(0).getEndTime().trim().equalsIgnoreCase("11:59 pm"))
                allDaySundaysPH = true;
            else
                allDaySundaysPH = false;
        } else
            allDaySundaysPH = false;

        if (allDaySundaysPH) {
            CarparkRate carparkRate = new CarparkRate();
            carparkRate.setTimeRange("All day");
            carparkRate.setRate(rateListSundaysPH.get(0).getRate());
            carparkRate.setUnitDuration(rateListSundaysPH.get(0).getUnitDuration());
            allDaySundayPHRates.add(carparkRate);
        }

        // For cars the short-term note follows its flag, and the parking session note is hidden on
        // every car load.
        if (showShortTermParking) {
            shortTermParking.setVisibility(View.VISIBLE);
        } else {
            shortTermParking.setVisibility(View.GONE);
        }

        parkingSession.setVisibility(View.GONE);

        // The per-minute and reserved notes are only made visible here. When a flag is false they
        // keep whatever visibility an earlier call gave them, which onPostExecute sets at the same
        // time it clears the flag.
        if (showPerminuteCharging) {
            minuteCharging.setVisibility(View.VISIBLE);
        }

        if (showParkingReserved) {
            parkingReserved.setVisibility(View.VISIBLE);
        }

        CarRateAdapter carRateAdapter;

        // An all day weekday shows the single collapsed row; otherwise every raw weekday row is
        // shown in list order.
        if (!allDayWeekdays)
            carRateAdapter = new CarRateAdapter(getApplicationContext(), rateListWeekdays);
        else
            carRateAdapter = new CarRateAdapter(getApplicationContext(), allDayWeekdayRates);

        // A new adapter is built on each load, and the list view's adapter count then drives the
        // sizing below.
        carRateAdapter.notifyDataSetChanged();
        carWeekdays.setAdapter(carRateAdapter);

        ListAdapter weekdayAdapter = carWeekdays.getAdapter();
        // The count is that of the adapter just set, so it is 1 for a collapsed day and the raw
        // row count otherwise.
        int count = weekdayAdapter.getCount();
        int totalHeight = 0;
        LinearLayout weekdayLayout = (LinearLayout) findViewById(R.id.weekdayLayout);
        LinearLayout saturdayLayout = (LinearLayout) findViewById(R.id.saturdayLayout);
        LinearLayout sundayLayout = (LinearLayout) findViewById(R.id.sundayLayout);
        // These section layouts are looked up again on every load.
        LinearLayout noRate = (LinearLayout) findViewById(R.id.no_rate_layout);
        LinearLayout rate = (LinearLayout) findViewById(R.id.rate_layout);
        LinearLayout note = (LinearLayout) findViewById(R.id.note_layout);

        // The height is the sum of each row measured with unspecified width and height, plus one
        // divider between each pair of rows. For example, 3 rows of 60 px with a 2 px divider give
        // 180 + 4 = 184 px. Below API 23 (M) that value is used as is. From M on it is divided by
        // 1.5 when there is more than one row, giving 122, or by 1.2 for one row, so a single 60
        // px row gets 50. The int cast drops the fraction.
        if (count > 0) {
            weekdayLayout.setVisibility(View.VISIBLE);
            for (int i = 0; i < count; i++) {
                // getView is called with no view to reuse, so each row is inflated and measured on
                // its own.
                View item = weekdayAdapter.getView(i, null, carWeekdays);
                item.measure(0, 0);
                totalHeight += item.getMeasuredHeight();
            }
            // The list view's layout params are changed in place and then set back below.
            ViewGroup.LayoutParams par = carWeekdays.getLayoutParams();

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                par.height = totalHeight + (carWeekdays.getDividerHeight() * (count - 1));
            } else {
                if (count > 1)
                    par.height = (int) ((totalHeight + (carWeekdays.getDividerHeight() * (count - 1))) / 1.5);
                else
                    par.height = (int) ((totalHeight + (carWeekdays.getDividerHeight() * (count - 1))) / 1.2);
            }

            // The computed height replaces the list view's layout height, so it takes only the
            // space of its rows, and requestLayout asks for a new layout pass with it.
            carWeekdays.setLayoutParams(par);
            carWeekdays.requestLayout();
        } else
            weekdayLayout.setVisibility(View.GONE);

        // The Saturday table repeats the weekday steps with its own list, flag and layout.
        if (!allDaySaturdays)
            carRateAdapter = new CarRateAdapter(getApplicationContext(), rateListSaturdays);
        else
            carRateAdapter = new CarRateAdapter(getApplicationContext(), allDaySaturdayRates);

        carRateAdapter.notifyDataSetChanged();
        carSaturdays.setAdapter(carRateAdapter);

        ListAdapter saturdayAdapter = carSaturdays.getAdapter();
        int countSaturdays = saturdayAdapter.getCount();
        int totalHeightSaturdays = 0;

        // Same height rule as the weekday table, applied to the Saturday rows.
        if (countSaturdays > 0) {
            saturdayLayout.setVisibility(View.VISIBLE);
            for (int i = 0; i < countSaturdays; i++) {
                View item = saturdayAdapter.getView(i, null, carSaturdays);
                item.measure(0, 0);
                totalHeightSaturdays += item.getMeasuredHeight();
            }
            ViewGroup.LayoutParams par = carSaturdays.getLayoutParams();

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                par.height = totalHeightSaturdays + (carSaturdays.getDividerHeight() * (countSaturdays - 1));
            } else {
                if (countSaturdays > 1)
                    par.height = (int) ((totalHeightSaturdays + (carSaturdays.getDividerHeight() * (countSaturdays - 1))) / 1.5);
                else
                    par.height = (int) ((totalHeightSaturdays + (carSaturdays.getDividerHeight() * (countSaturdays - 1))) / 1.2);
            }

            carSaturdays.setLayoutParams(par);
            carSaturdays.requestLayout();
        } else
            saturdayLayout.setVisibility(View.GONE);

        // The Sunday-PH table repeats the same steps with its own list, flag and layout.
        if (!allDaySundaysPH)
            carRateAdapter = new CarRateAdapter(getApplicationContext(), rateListSundaysPH);
        else
            carRateAdapter = new CarRateAdapter(getApplicationContext(), allDaySundayPHRates);

        carRateAdapter.notifyDataSetChanged();
        carSundays.setAdapter(carRateAdapter);

        ListAdapter sundayAdapter = carSundays.getAdapter();
        int countSunday = sundayAdapter.getCount();
        int totalHeightSunday = 0;

        // Same height rule again, applied to the Sunday-PH rows.
        if (countSunday > 0) {
            sundayLayout.setVisibility(View.VISIBLE);
            for (int i = 0; i < countSunday; i++) {
                View item = sundayAdapter.getView(i, null, carSundays);
                item.measure(0, 0);
                totalHeightSunday += item.getMeasuredHeight();
            }
            ViewGroup.LayoutParams par = carSundays.getLayoutParams();

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                par.height = totalHeightSunday + (carSundays.getDividerHeight() * (countSunday - 1));
            } else {
                if (countSunday > 1)
                    par.height = (int) ((totalHeightSunday + (carSundays.getDividerHeight() * (countSunday - 1))) / 1.5);
                else
                    par.height = (int) ((totalHeightSunday + (carSundays.getDividerHeight() * (countSunday - 1))) / 1.2);
            }

            carSundays.setLayoutParams(par);
            carSundays.requestLayout();
        } else
            sundayLayout.setVisibility(View.GONE);

        // The empty state checks the raw day lists, not the adapters, and applies only when all
        // three are empty. The error flag from CarRateUtilities picks which of the two messages is
        // shown, and the rate and note sections are hidden while the message shows.
        if (rateListWeekdays.size() == 0 && rateListSaturdays.size() == 0 && rateListSundaysPH.size() == 0) {
            noRate.setVisibility(View.VISIBLE);
            TextView noRateText = (TextView) findViewById(R.id.no_rate_text);
            if (CarRateUtilities.carparkError) {
                noRateText.setText("No parking charges is available for this vehicle type in this car park.");
            } else {
                noRateText.setText("No parking for this vehicle type in this car park.");
            }
            rate.setVisibility(View.GONE);
            note.setVisibility(View.GONE);
        } else {
            noRate.setVisibility(View.GONE);
            rate.setVisibility(View.VISIBLE);
            note.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Same flow as loadCarRate but over CarRateUtilities.motorcycleRateList, with two changes to
     * the all day step: it is skipped when specialRate is "Y" (trimmed, any case), and a day with
     * a single row is never collapsed, even one from 12:00 am to 11:59 pm. The note rules differ
     * too.
     */
    private void loadMotorcycleRate() {
        rateList = CarRateUtilities.motorcycleRateList;

        ArrayList<CarparkRate> allDayWeekdayRates = new ArrayList<>();
        ArrayList<CarparkRate> allDaySaturdayRates = new ArrayList<>();
        ArrayList<CarparkRate> allDaySundayPHRates = new ArrayList<>();

        // The split by day type follows the same three strings as for cars, appending to the
        // shared day lists.
        for (int i = 0; i < rateList.size(); i++) {
            if (rateList.get(i).getDayType().equalsIgnoreCase("Weekday")) {
                rateListWeekdays.add(rateList.get(i));
            } else if (rateList.get(i).getDayType().equalsIgnoreCase("Saturday")) {
                rateListSaturdays.add(rateList.get(i));
            } else if (rateList.get(i).getDayType().equalsIgnoreCase("Sunday-PH")) {
                rateListSundaysPH.add(rateList.get(i));
            }
        }

        boolean allDayWeekdays = false;
        boolean allDaySaturdays = false;
        boolean allDaySundaysPH = false;

        // When specialRate is "Y" all three flags stay false, so every raw row is listed.
        // specialRate must be non-null, because trim() is called on it.
        if (!CarRateUtilities.specialRate.trim().equalsIgnoreCase("Y")) {

            // Only days with two or more rows can collapse; the neighbouring-pair test is the same
            // as for cars.
            if (rateListWeekdays.size() > 1) {
                for (int r = 0; r < rateListWeekdays.size() - 1; r++) {
                    if (rateListWeekdays.get(r).getRate().trim().equalsIgnoreCase(rateListWeekdays.get(r + 1).getRate().trim())
                            && rateListWeekdays.get(r).getUnitDuration().trim().equalsIgnoreCase(rateListWeekdays.get(r + 1).getUnitDuration().trim())
                            && rateListWeekdays.get(r).getStartTime().trim().equalsIgnoreCase(rateListWeekdays.get(r + 1).getEndTime().trim())
                            && rateListWeekdays.get(r).getEndTime().trim().equalsIgnoreCase(rateListWeekdays.get(r + 1).getStartTime().trim())) {
                        allDayWeekdays = true;
                    } else {
                        allDayWeekdays = false;
                        break;
                    }
                }
            } else
                allDayWeekdays = false;

            // The collapsed row copies rate and unit duration from the first weekday row, as for
            // cars.
            if (allDayWeekdays) {
                CarparkRate carparkRate = new CarparkRate();
                carparkRate.setTimeRange("All day");
                carparkRate.setRate(rateListWeekdays.get(0).getRate());
                carparkRate.setUnitDuration(rateListWeekdays.get(0).getUnitDuration());
                allDayWeekdayRates.add(carparkRate);
            }

            if (rateListSaturdays.size() > 1) {
                for (int r = 0; r < rateListSaturdays.size() - 1; r++) {
                    if (rateListSaturdays.get(r).getRate().trim().equalsIgnoreCase(rateListSaturdays.get(r + 1).getRate().trim())
                            && rateListSaturdays.get(r).getUnitDuration().trim().equalsIgnoreCase(rateListSaturdays.get(r + 1).getUnitDuration().trim())
                            && rateListSaturdays.get(r).getStartTime().trim().equalsIgnoreCase(rateListSaturdays.get(r + 1).getEndTime().trim())
                            && rateListSaturdays.get(r).getEndTime().trim().equalsIgnoreCase(rateListSaturdays.get(r + 1).getStartTime().trim())) {
                        allDaySaturdays = true;
                    } else {
                        allDaySaturdays = false;
                        break;
                    }
                }
            } else
                allDaySaturdays = false;

            if (allDaySaturdays) {
                CarparkRate carparkRate = new CarparkRate();
                carparkRate.setTimeRange("All day");
                carparkRate.setRate(rateListSaturdays.get(0).getRate());
                carparkRate.setUnitDuration(rateListSaturdays.get(0).getUnitDuration());
                allDaySaturdayRates.add(carparkRate);
            }

            if (rateListSundaysPH.size() > 1) {
                for (int r = 0; r < rateListSundaysPH.size() - 1; r++) {
                    if (rateListSundaysPH.get(r).getRate().trim().equalsIgnoreCase(rateListSundaysPH.get(r + 1).getRate().trim())
                            && rateListSundaysPH.get(r).getUnitDuration().trim().equalsIgnoreCase(rateListSundaysPH.get(r + 1).getUnitDuration().trim())
                            && rateListSundaysPH.get(r).getStartTime().trim().equalsIgnoreCase(rateListSundaysPH.get(r + 1).getEndTime().trim())
                            && rateListSundaysPH.get(r).getEndTime().trim().equalsIgnoreCase(rateListSundaysPH.get(r + 1).getStartTime().trim())) {
                        allDaySundaysPH = true;
                    } else {
                        allDaySundaysPH = false;
                        break;
                    }
                }
            } else
                allDaySundaysPH = false;

            if (allDaySundaysPH) {
                CarparkRate carparkRate = new CarparkRate();
                carparkRate.setTimeRange("All day");
                carparkRate.setRate(rateListSundaysPH.get(0).getRate());
                carparkRate.setUnitDuration(rateListSundaysPH.get(0).getUnitDuration());
                allDaySundayPHRates.add(carparkRate);
            }
        }

        // For motorcycles the short-term note is hidden and the parking session note follows its
        // flag. The per-minute and reserved notes are shown only when their flags are true, and
        // are otherwise left as they were.
        shortTermParking.setVisibility(View.GONE);

        if (showParkingSession) {
            parkingSession.setVisibility(View.VISIBLE);
        } else {
            parkingSession.setVisibility(View.GONE);
        }

        if (showPerminuteCharging) {
            minuteCharging.setVisibility(View.VISIBLE);
        }

        if (showParkingReserved) {
            parkingReserved.setVisibility(View.VISIBLE);
        }

        // These section layouts are looked up on each load, as in loadCarRate.
        LinearLayout weekdayLayout = (LinearLayout) findViewById(R.id.weekdayLayout);
        LinearLayout saturdayLayout = (LinearLayout) findViewById(R.id.saturdayLayout);
        LinearLayout sundayLayout = (LinearLayout) findViewById(R.id.sundayLayout);
        LinearLayout noRate = (LinearLayout) findViewById(R.id.no_rate_layout);
        LinearLayout rateLayout = (LinearLayout) findViewById(R.id.rate_layout);

        CarRateAdapter carRateAdapter;

        // The all day choice and the adapter binding match the car loader.
        if (!allDayWeekdays)
            carRateAdapter = new CarRateAdapter(getApplicationContext(), rateListWeekdays);
        else
            carRateAdapter = new CarRateAdapter(getApplicationContext(), allDayWeekdayRates);

        carRateAdapter.notifyDataSetChanged();
        carWeekdays.setAdapter(carRateAdapter);

        ListAdapter weekdayAdapter = carWeekdays.getAdapter();
        // The list view's count equals the count of the adapter just set, the same number
        // loadCarRate reads from the adapter.
        int count = carWeekdays.getCount();
        int totalHeight = 0;

        // The same height rule as for cars, with the same 1.5 and 1.2 divisors from API 23 on.
        if (count > 0) {
            weekdayLayout.setVisibility(View.VISIBLE);
            for (int i = 0; i < count; i++) {
                View item = weekdayAdapter.getView(i, null, carWeekdays);
                item.measure(0, 0);
                totalHeight += item.getMeasuredHeight();
            }
            ViewGroup.LayoutParams par = carWeekdays.getLayoutParams();

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                par.height = totalHeight + (carWeekdays.getDividerHeight() * (count - 1));
            } else {
                if (count > 1)
                    par.height = (int) ((totalHeight + (carWeekdays.getDividerHeight() * (count - 1))) / 1.5);
                else
                    par.height = (int) ((totalHeight + (carWeekdays.getDividerHeight() * (count - 1))) / 1.2);
            }

            // setLayoutParams itself requests a new layout pass with the changed height.
            carWeekdays.setLayoutParams(par);
        } else
            weekdayLayout.setVisibility(View.GONE);

        // Saturday and Sunday-PH repeat the weekday steps for motorcycles.
        if (!allDaySaturdays)
            carRateAdapter = new CarRateAdapter(getApplicationContext(), rateListSaturdays);
        else
            carRateAdapter = new CarRateAdapter(getApplicationContext(), allDaySaturdayRates);

        carRateAdapter.notifyDataSetChanged();
        carSaturdays.setAdapter(carRateAdapter);

        ListAdapter saturdayAdapter = carSaturdays.getAdapter();
        int countSaturdays = carSaturdays.getCount();
        int totalHeightSaturdays = 0;

        if (countSaturdays > 0) {
            saturdayLayout.setVisibility(View.VISIBLE);
            for (int i = 0; i < countSaturdays; i++) {
                View item = saturdayAdapter.getView(i, null, carSaturdays);
                item.measure(0, 0);
                totalHeightSaturdays += item.getMeasuredHeight();
            }
            ViewGroup.LayoutParams par = carSaturdays.getLayoutParams();

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                par.height = totalHeightSaturdays + (carSaturdays.getDividerHeight() * (countSaturdays - 1));
            } else {
                if (countSaturdays > 1)
                    par.height = (int) ((totalHeightSaturdays + (carSaturdays.getDividerHeight() * (countSaturdays - 1))) / 1.5);
                else
                    par.height = (int) ((totalHeightSaturdays + (carSaturdays.getDividerHeight() * (countSaturdays - 1))) / 1.2);
            }

            carSaturdays.setLayoutParams(par);
        } else
            saturdayLayout.setVisibility(View.GONE);

        if (!allDaySundaysPH)
            carRateAdapter = new CarRateAdapter(getApplicationContext(), rateListSundaysPH);
        else
            carRateAdapter = new CarRateAdapter(getApplicationContext(), allDaySundayPHRates);

        carRateAdapter.notifyDataSetChanged();
        carSundays.setAdapter(carRateAdapter);

        ListAdapter sundayAdapter = carSundays.getAdapter();
        int countSunday = carSundays.getCount();
        int totalHeightSunday = 0;

        if (countSunday > 0) {
            sundayLayout.setVisibility(View.VISIBLE);
            for (int i = 0; i < countSunday; i++) {
                View item = sundayAdapter.getView(i, null, carSundays);
                item.measure(0, 0);
                totalHeightSunday += item.getMeasuredHeight();
            }
            ViewGroup.LayoutParams par = carSundays.getLayoutParams();

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                par.height = totalHeightSunday + (carSundays.getDividerHeight() * (countSunday - 1));
            } else {
                if (countSunday > 1)
                    par.height = (int) ((totalHeightSunday + (carSundays.getDividerHeight() * (countSunday - 1))) / 1.5);
                else
                    par.height = (int) ((totalHeightSunday + (carSundays.getDividerHeight() * (countSunday - 1))) / 1.2);
            }

            carSundays.setLayoutParams(par);
        } else
            sundayLayout.setVisibility(View.GONE);

        LinearLayout note = (LinearLayout) findViewById(R.id.note_layout);

        // The empty state follows the car rule: all three raw day lists empty, with the message
        // picked by the car park error flag.
        if (rateListWeekdays.size() == 0 && rateListSaturdays.size() == 0 && rateListSundaysPH.size() == 0) {
            noRate.setVisibility(View.VISIBLE);
            TextView noRateText = (TextView) findViewById(R.id.no_rate_text);
            if (CarRateUtilities.carparkError) {
                noRateText.setText("No parking charges is available for this vehicle type in this car park.");
            } else {
                noRateText.setText("No parking for this vehicle type in this car park.");
            }
            rateLayout.setVisibility(View.GONE);
            note.setVisibility(View.GONE);
        } else {
            noRate.setVisibility(View.GONE);
            rateLayout.setVisibility(View.VISIBLE);
            note.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Same flow as loadMotorcycleRate but over CarRateUtilities.heavyVehicleRateList, including
     * the specialRate skip and the rule that single rows never collapse. The short-term and
     * session notes are hidden on every heavy vehicle load, and the per-minute and reserved notes
     * depend on whether the weekday table has rows.
     */
    private void loadHeavyVehicleRate() {
        rateList = CarRateUtilities.heavyVehicleRateList;

        ArrayList<CarparkRate> allDayWeekdayRates = new ArrayList<>();
        ArrayList<CarparkRate> allDaySaturdayRates = new ArrayList<>();
        ArrayList<CarparkRate> allDaySundayPHRates = new ArrayList<>();

        // Split by the same three day-type strings, appending to the day lists that the tab
        // handler has just replaced.
        for (int i = 0; i < rateList.size(); i++) {
            if (rateList.get(i).getDayType().equalsIgnoreCase("Weekday")) {
                rateListWeekdays.add(rateList.get(i));
            } else if (rateList.get(i).getDayType().equalsIgnoreCase("Saturday")) {
                rateListSaturdays.add(rateList.get(i));
            } else if (rateList.get(i).getDayType().equalsIgnoreCase("Sunday-PH")) {
                rateListSundaysPH.add(rateList.get(i));
            }
        }

        boolean allDayWeekdays = false;
        boolean allDaySaturdays = false;
        boolean allDaySundaysPH = false;

        // A specialRate of "Y" leaves every day uncollapsed, as for motorcycles.
        if (!CarRateUtilities.specialRate.trim().equalsIgnoreCase("Y")) {

            if (rateListWeekdays.size() > 1) {
                for (int r = 0; r < rateListWeekdays.size() - 1; r++) {
                    if (rateListWeekdays.get(r).getRate().trim().equalsIgnoreCase(rateListWeekdays.get(r + 1).getRate().trim())
                            && rateListWeekdays.get(r).getUnitDuration().trim().equalsIgnoreCase(rateListWeekdays.get(r + 1).getUnitDuration().trim())
                            && rateListWeekdays.get(r).getStartTime().trim().equalsIgnoreCase(rateListWeekdays.get(r + 1).getEndTime().trim())
                            && rateListWeekdays.get(r).getEndTime().trim().equalsIgnoreCase(rateListWeekdays.get(r + 1).getStartTime().trim())) {
                        allDayWeekdays = true;
                    } else {
                        allDayWeekdays = false;
                        break;
                    }
                }
            } else
                allDayWeekdays = false;

            if (allDayWeekdays) {
                CarparkRate carparkRate = new CarparkRate();
                carparkRate.setTimeRange("All day");
                carparkRate.setRate(rateListWeekdays.get(0).getRate());
                carparkRate.setUnitDuration(rateListWeekdays.get(0).getUnitDuration());
                allDayWeekdayRates.add(carparkRate);
            }

            if (rateListSaturdays.size() > 1) {
                for (int r = 0; r < rateListSaturdays.size() - 1; r++) {
                    if (rateListSaturdays.get(r).getRate().trim().equalsIgnoreCase(rateListSaturdays.get(r + 1).getRate().trim())
                            && rateListSaturdays.get(r).getUnitDuration().trim().equalsIgnoreCase(rateListSaturdays.get(r + 1).getUnitDuration().trim())
                            && rateListSaturdays.get(r).getStartTime().trim().equalsIgnoreCase(rateListSaturdays.get(r + 1).getEndTime().trim())
                            && rateListSaturdays.get(r).getEndTime().trim().equalsIgnoreCase(rateListSaturdays.get(r + 1).getStartTime().trim())) {
                        allDaySaturdays = true;
                    } else {
                        allDaySaturdays = false;
                        break;
                    }
                }
            } else
                allDaySaturdays = false;

            if (allDaySaturdays) {
                CarparkRate carparkRate = new CarparkRate();
                carparkRate.setTimeRange("All day");
                carparkRate.setRate(rateListSaturdays.get(0).getRate());
                carparkRate.setUnitDuration(rateListSaturdays.get(0).getUnitDuration());
                allDaySaturdayRates.add(carparkRate);
            }

            if (rateListSundaysPH.size() > 1) {
                for (int r = 0; r < rateListSundaysPH.size() - 1; r++) {
                    if (rateListSundaysPH.get(r).getRate().trim().equalsIgnoreCase(rateListSundaysPH.get(r + 1).getRate().trim())
                            && rateListSundaysPH.get(r).getUnitDuration().trim().equalsIgnoreCase(rateListSundaysPH.get(r + 1).getUnitDuration().trim())
                            && rateListSundaysPH.get(r).getStartTime().trim().equalsIgnoreCase(rateListSundaysPH.get(r + 1).getEndTime().trim())
                            && rateListSundaysPH.get(r).getEndTime().trim().equalsIgnoreCase(rateListSundaysPH.get(r + 1).getStartTime().trim())) {
                        allDaySundaysPH = true;
                    } else {
                        allDaySundaysPH = false;
                        break;
                    }
                }
            } else
                allDaySundaysPH = false;

            if (allDaySundaysPH) {
                CarparkRate carparkRate = new CarparkRate();
                carparkRate.setTimeRange("All day");
                carparkRate.setRate(rateListSundaysPH.get(0).getRate());
                carparkRate.setUnitDuration(rateListSundaysPH.get(0).getUnitDuration());
                allDaySundayPHRates.add(carparkRate);
            }
        }

        // Neither short-term nor session notes apply to heavy vehicles, whatever the flags say.
        shortTermParking.setVisibility(View.GONE);
        parkingSession.setVisibility(View.GONE);

        LinearLayout weekdayLayout = (LinearLayout) findViewById(R.id.weekdayLayout);
        LinearLayout saturdayLayout = (LinearLayout) findViewById(R.id.saturdayLayout);
        LinearLayout sundayLayout = (LinearLayout) findViewById(R.id.sundayLayout);
        LinearLayout noRate = (LinearLayout) findViewById(R.id.no_rate_layout);
        LinearLayout rateLayout = (LinearLayout) findViewById(R.id.rate_layout);

        CarRateAdapter carRateAdapter;

        // Binding and sizing follow the other loaders; only the note handling inside the count
        // check differs.
        if (!allDayWeekdays)
            carRateAdapter = new CarRateAdapter(getApplicationContext(), rateListWeekdays);
        else
            carRateAdapter = new CarRateAdapter(getApplicationContext(), allDayWeekdayRates);

        carRateAdapter.notifyDataSetChanged();
        carWeekdays.setAdapter(carRateAdapter);

        ListAdapter weekdayAdapter = carWeekdays.getAdapter();
        int count = weekdayAdapter.getCount();
        int totalHeight = 0;

        if (count > 0) {
            // With weekday rows present, the two notes show when their flags are true and are
            // otherwise left as they were.
            if (showPerminuteCharging) {
                minuteCharging.setVisibility(View.VISIBLE);
            }

            if (showParkingReserved) {
                parkingReserved.setVisibility(View.VISIBLE);
            }

            weekdayLayout.setVisibility(View.VISIBLE);
            for (int i = 0; i < count; i++) {
                View item = weekdayAdapter.getView(i, null, carWeekdays);
                item.measure(0, 0);
                totalHeight += item.getMeasuredHeight();
            }
            ViewGroup.LayoutParams par = carWeekdays.getLayoutParams();

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                par.height = totalHeight + (carWeekdays.getDividerHeight() * (count - 1));
            } else {
                if (count > 1)
                    par.height = (int) ((totalHeight + (carWeekdays.getDividerHeight() * (count - 1))) / 1.5);
                else
                    par.height = (int) ((totalHeight + (carWeekdays.getDividerHeight() * (count - 1))) / 1.2);
            }

            carWeekdays.setLayoutParams(par);
        } else {
            // With no weekday rows both notes are hidden regardless of their flags, even if
            // Saturday or Sunday-PH rows exist.
            weekdayLayout.setVisibility(View.GONE);
            minuteCharging.setVisibility(View.GONE);
            parkingReserved.setVisibility(View.GONE);
        }

        // Saturday and Sunday-PH follow the shared steps without touching the notes.
        if (!allDaySaturdays)
            carRateAdapter = new CarRateAdapter(getApplicationContext(), rateListSaturdays);
        else
            carRateAdapter = new CarRateAdapter(getApplicationContext(), allDaySaturdayRates);

        carRateAdapter.notifyDataSetChanged();
        carSaturdays.setAdapter(carRateAdapter);

        ListAdapter saturdayAdapter = carSaturdays.getAdapter();
        int countSaturdays = saturdayAdapter.getCount();
        int totalHeightSaturdays = 0;

        if (countSaturdays > 0) {
            saturdayLayout.setVisibility(View.VISIBLE);
            for (int i = 0; i < countSaturdays; i++) {
                View item = saturdayAdapter.getView(i, null, carSaturdays);
                item.measure(0, 0);
                totalHeightSaturdays += item.getMeasuredHeight();
            }
            ViewGroup.LayoutParams par = carSaturdays.getLayoutParams();

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                par.height = totalHeightSaturdays + (carSaturdays.getDividerHeight() * (countSaturdays - 1));
            } else {
                if (countSaturdays > 1)
                    par.height = (int) ((totalHeightSaturdays + (carSaturdays.getDividerHeight() * (countSaturdays - 1))) / 1.5);
                else
                    par.height = (int) ((totalHeightSaturdays + (carSaturdays.getDividerHeight() * (countSaturdays - 1))) / 1.2);
            }

            carSaturdays.setLayoutParams(par);
        } else
            saturdayLayout.setVisibility(View.GONE);

        if (!allDaySundaysPH)
            carRateAdapter = new CarRateAdapter(getApplicationContext(), rateListSundaysPH);
        else
            carRateAdapter = new CarRateAdapter(getApplicationContext(), allDaySundayPHRates);

        carRateAdapter.notifyDataSetChanged();
        carSundays.setAdapter(carRateAdapter);

        ListAdapter sundayAdapter = carSundays.getAdapter();
        int countSunday = sundayAdapter.getCount();
        int totalHeightSunday = 0;

        if (countSunday > 0) {
            sundayLayout.setVisibility(View.VISIBLE);
            for (int i = 0; i < countSunday; i++) {
                View item = sundayAdapter.getView(i, null, carSundays);
                item.measure(0, 0);
                totalHeightSunday += item.getMeasuredHeight();
            }
            ViewGroup.LayoutParams par = carSundays.getLayoutParams();

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                par.height = totalHeightSunday + (carSundays.getDividerHeight() * (countSunday - 1));
            } else {
                if (countSunday > 1)
                    par.height = (int) ((totalHeightSunday + (carSundays.getDividerHeight() * (countSunday - 1))) / 1.5);
                else
                    par.height = (int) ((totalHeightSunday + (carSundays.getDividerHeight() * (countSunday - 1))) / 1.2);
            }

            carSundays.setLayoutParams(par);
        } else
            sundayLayout.setVisibility(View.GONE);

        LinearLayout note = (LinearLayout) findViewById(R.id.note_layout);

        // Same empty state rule as the other loaders.
        if (rateListWeekdays.size() == 0 && rateListSaturdays.size() == 0 && rateListSundaysPH.size() == 0) {
            noRate.setVisibility(View.VISIBLE);
            TextView noRateText = (TextView) findViewById(R.id.no_rate_text);
            if (CarRateUtilities.carparkError) {
                noRateText.setText("No parking charges is available for this vehicle type in this car park.");
            } else {
                noRateText.setText("No parking for this vehicle type in this car park.");
            }
            rateLayout.setVisibility(View.GONE);
            note.setVisibility(View.GONE);
        } else {
            noRate.setVisibility(View.GONE);
            rateLayout.setVisibility(View.VISIBLE);
            note.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Fetches the car park details off the UI thread. onPreExecute shows the dialog, and
     * doInBackground downloads and parses the details XML and a provider XML for each record into
     * AmenitiesItem objects. onPostExecute then fills the detail views, sets the note flags and
     * draws the car rates.
     */
    private class AsyncClassAmenities extends AsyncTask<String, ArrayList<AmenitiesItem>, ArrayList<AmenitiesItem>> {
        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before the background work starts, so the dialog is up before
            // the request begins.
            showLoading();
        }

        @Override
        protected ArrayList<AmenitiesItem> doInBackground(String[] params) {
            InputStream stream = null;
            InputStream providerStream = null;
            try {
                // The field is reassigned on the background thread; the same list is returned and
                // handed to onPostExecute.
                amenitiesList = new ArrayList<>();
                XmlPullParser parser;
                // Starts as an empty item, so field end tags seen before any CarParkInfo start tag
                // still have an object to write to.
                AmenitiesItem amenitiesItem = new AmenitiesItem();
                // Holds the most recent TEXT event. Field end tags read it, and it is reset after
                // every end tag, so a value is never carried from one end tag to the next.
                String text = "";

                // The request URL is a string resource followed by the car park number and fixed
                // query parameters. The returned stream is wrapped in a pull parser and closed in
                // finally.
                stream = NewFunctionXML.loadXmlFromNetwork(getString(R.string.map_service_carpark_info) + cpkNo + "&sysId=BC16&cpkStatus=A");
                parser = NewFunctionXML.parse(stream);

                // Get the event type
                int eventType = parser.getEventType();

                // Process until we reach the end of the XML file
                while (eventType != XmlPullParser.END_DOCUMENT) {
                    // getName is null for TEXT events; it is only dereferenced in the tag cases
                    // below.
                    String name = parser.getName();

                    switch (eventType) {
                        case XmlPullParser.START_TAG:
                            // Each CarParkInfo start tag begins a new item, so several records in
                            // one response give separate objects.
                            if (name.equalsIgnoreCase("CarParkInfo")) {
                                amenitiesItem = new AmenitiesItem();
                            }
                            break;
                        case XmlPullParser.TEXT:
                            text = parser.getText();
                            break;
                        case XmlPullParser.END_TAG:
                            // Fields are assigned on end tags from the text collected since the
                            // previous end tag. The car park type goes through Html.fromHtml, so
                            // markup and entities become plain text; the other fields keep the raw
                            // text.
                            if (name.equalsIgnoreCase("CarParkType")) {
                                amenitiesItem.setType(Html.fromHtml(text).toString());
                            } else if (name.equalsIgnoreCase("ShortTermParkingScheme")) {
                                // Each remaining tag name, in any case, stores the raw text in its
                                // AmenitiesItem field, and tag names not listed are ignored.
                                amenitiesItem.setShortTerm(text);
                            } else if (name.equalsIgnoreCase("FreeParkingScheme")) {
                                amenitiesItem.setFreeParking(text);
                            } else if (name.equalsIgnoreCase("NightParkingScheme")) {
                                amenitiesItem.setNightParking(text);
                            } else if (name.equalsIgnoreCase("ClearanceHeight")) {
                                amenitiesItem.setClearanceHeight(text);
                            } else if (name.equalsIgnoreCase("NumofDecks")) {
                                amenitiesItem.setNumOfDecks(text);
                            } else if (name.equalsIgnoreCase("ParkingSystem")) {
                                amenitiesItem.setParkingSystem(text);
                            } else if (name.equalsIgnoreCase("ParkAndRideScheme")) {
                                amenitiesItem.setParkAndRideScheme(text);
                            } else if (name.equalsIgnoreCase("EnforcementOffice")) {
                                amenitiesItem.setEnforcementOffice(text);
                            } else if (name.equalsIgnoreCase("EnforcementOfficeEmail")) {
                                amenitiesItem.setEnforcementEmail(text);
                            } else if (name.equalsIgnoreCase("EnforcementOfficeTel3")) {
                                amenitiesItem.setEnforcementHotline(text);
                            } else if (name.equalsIgnoreCase("CarParkInfo")) {
                                // The number is read again from extras and trimmed, so it matches
                                // cpkNo.
                                String providerUrl = getString(R.string.carpark_provider) + extras.getString("cpkNo").trim();
                                // A previous record's provider stream is closed before the field
                                // is reused; the last one is closed in finally.
                                if (providerStream != null) {
                                    providerStream.close();
                                }
                                providerStream = NewFunctionXML.loadXmlFromNetwork(providerUrl);

                                // eventType is reused for the inner loop. When that loop ends at
                                // END_DOCUMENT, the outer loop's next() call still advances the
                                // main parser, so parsing of the details document continues.
                                XmlPullParser providerParser = NewFunctionXML.parse(providerStream);

                                // Get the event type
                                eventType = providerParser.getEventType();

                                // Last text seen in the provider document, after Html.fromHtml
                                // decoding.
                                String providerText = "";
                                // Process until we reach the end of the XML file
                                while (eventType != XmlPullParser.END_DOCUMENT) {
                                    switch (eventType) {
                                        case XmlPullParser.START_TAG:
                                            // The ServiceProviderDetails start tag takes no
                                            // action; every provider field is set on its end tag.
                                            if (providerParser.getName().equalsIgnoreCase("ServiceProviderDetails")) {

                                            }
                                            break;
                                        case XmlPullParser.TEXT:
                                            // A character replacement is applied first, then
                                            // Html.fromHtml turns markup and entities into plain
                                            // text.
                                            providerText = Html.fromHtml(providerParser.getText().replaceAll(" ", " ")).toString();
                                            break;
                                        case XmlPullParser.END_TAG:
                                            if (providerParser.getName().equalsIgnoreCase("ServiceProviderName")) {
                                                amenitiesItem.setProviderName(providerText);
                                            } else if (providerParser.getName().equalsIgnoreCase("ServiceProviderContact")) {
                                                amenitiesItem.setProviderContactNum(providerText);
                                            } else if (providerParser.getName().equalsIgnoreCase("ServiceProviderEmail")) {
                                                // The provider email is stored lowercased.
                                                amenitiesItem.setProviderEmail(providerText.toLowerCase());
                                            } else {
                                                // Any other end tag clears providerText, so a provider
                                                // field with no text of its own does not pick up an
                                                // earlier value.
                                                providerText = "";
                                            }
                                            break;
                                    }
                                    // Advances only the provider parser; the main parser keeps its
                                    // place at the CarParkInfo end tag.
                                    eventType = providerParser.next();
                                }

                                // Added after the provider fields are set, so each list entry
                                // carries values from both documents.
                                amenitiesList.add(amenitiesItem);
                            }
                            // Reset after every end tag, whether or not its name matched a field.
                            text = "";
                            break;
                    }
                    // Advances the main parser, including after a completed record, until its
                    // END_DOCUMENT.
                    eventType = parser.next();
                }
            } catch (IOException e) {
                LogUtils.error(getClass().getSimpleName(), "Exception : ", e);

            } catch (XmlPullParserException e) {
                LogUtils.error(getClass().getSimpleName(), "Exception : ", e);

            } catch (Exception e) {
                // Any failure is logged and swallowed. The method still returns whatever was added
                // before it. An empty result draws only the car rates in onPostExecute.
                LogUtils.error(getClass().getSimpleName(), "Exception : ", e);

            } finally {
                try {
                    // Both streams are closed whether parsing finished or failed, and a failure
                    // while closing is only logged.
                    if (stream != null) {
                        stream.close();
                    }
                    if (providerStream != null) {
                        providerStream.close();
                    }
                } catch (IOException e) {
                    LogUtils.error(getClass().getSimpleName(), "Exception : ", e);

                }
            }

            // Returned even after a failure. It may be empty or hold the items for the records
            // completed before it.
            return amenitiesList;

        }

        /**
         * Runs on the UI thread with the list from doInBackground. It fills the detail views from
         * the first item, derives the four note flags, then draws the car tab and closes the
         * dialog.
         */
        @Override
        protected void onPostExecute(ArrayList<AmenitiesItem> result) {

            // Only the first item is shown. A null or empty result skips all view updates, and
            // the car rates are drawn with the default flags.
            if (result != null && result.size() > 0) {
                final TextView carparkType = (TextView) findViewById(R.id.carparkType);
                // Type, short-term, free and night parking texts are set directly, with no empty
                // or "NA" check.
                carparkType.setText(result.get(0).getType());

                final TextView carparkTerm = (TextView) findViewById(R.id.carparkTerm);
                carparkTerm.setText(result.get(0).getShortTerm());

                final TextView carparkFree = (TextView) findViewById(R.id.carparkFree);
                carparkFree.setText(result.get(0).getFreeParking());

                final TextView carparkNight = (TextView) findViewById(R.id.carparkNight);
                carparkNight.setText(result.get(0).getNightParking());

                // Night parking "Yes", in any case, shows the short-term note and hides the
                // reserved note; any other value does the reverse. The flags are stored so that
                // later tab loads repeat the choice.
                if (result.get(0).getNightParking().equalsIgnoreCase("Yes")) {
                    shortTermParking.setVisibility(View.VISIBLE);
                    parkingReserved.setVisibility(View.GONE);
                    showShortTermParking = true;
                    showParkingReserved = false;
                } else {
                    shortTermParking.setVisibility(View.GONE);
                    showShortTermParking = false;
                    parkingReserved.setVisibility(View.VISIBLE);
                    showParkingReserved = true;
                }

                final TextView carparkSystem = (TextView) findViewById(R.id.carparkSystem);
                carparkSystem.setText(result.get(0).getParkingSystem());

                LinearLayout clearance_heightLayout = (LinearLayout) findViewById(R.id.clearance_height_layout);
                final TextView carparkClearance_height = (TextView) findViewById(R.id.clearance_height_value);
                // The optional rows share one rule: null, empty or "NA" in any case hides the row.
                // Otherwise the value is shown and the row keeps the visibility it has in the
                // layout.
                if (result.get(0).getClearanceHeight() != null) {
                    if (result.get(0).getClearanceHeight().equalsIgnoreCase("") || result.get(0).getClearanceHeight().equalsIgnoreCase("NA")) {
                        clearance_heightLayout.setVisibility(View.GONE);
                    } else {
                        carparkClearance_height.setText(result.get(0).getClearanceHeight());
                    }
                } else {
                    clearance_heightLayout.setVisibility(View.GONE);
                }

                // The number of decks follows the same null, empty or "NA" rule.
                LinearLayout numberOfDeckLayout = (LinearLayout) findViewById(R.id.numberOfDecks_layout);
                final TextView carparkDecks = (TextView) findViewById(R.id.numberOfDecks_value);
                if (result.get(0).getNumOfDecks() != null) {
                    if (result.get(0).getNumOfDecks().equalsIgnoreCase("") || result.get(0).getNumOfDecks().equalsIgnoreCase("NA")) {
                        numberOfDeckLayout.setVisibility(View.GONE);
                    } else
                        carparkDecks.setText(result.get(0).getNumOfDecks());
                } else {
                    numberOfDeckLayout.setVisibility(View.GONE);
                }

                final TextView carparkOffice = (TextView) findViewById(R.id.enforcementOffice);
                // For the enforcement office the text view itself is hidden, as there is no
                // separate row layout.
                if (result.get(0).getEnforcementOffice() != null) {
                    if (result.get(0).getEnforcementOffice().equalsIgnoreCase("") || result.get(0).getEnforcementOffice().equalsIgnoreCase("NA")) {
                        carparkOffice.setVisibility(View.GONE);
                    } else
                        carparkOffice.setText(result.get(0).getEnforcementOffice());
                } else {
                    carparkOffice.setVisibility(View.GONE);
                }

                LinearLayout enforcementHotlineLayout = (LinearLayout) findViewById(R.id.enforcementHotline_layout);
                final TextView carparkEnforcementHotline = (TextView) findViewById(R.id.enforcementHotline);
                ImageButton enforcementHotlineButton = (ImageButton) findViewById(R.id.contact_numImage2);
                // When shown, the hotline row is made visible explicitly. Both the text and the
                // button carry the number as a tag and open the dialer through ACTION_DIAL, which
                // fills in the number without placing the call.
                if (result.get(0).getEnforcementHotline() != null) {
                    if (result.get(0).getEnforcementHotline().equalsIgnoreCase("") || result.get(0).getEnforcementHotline().equalsIgnoreCase("NA")) {
                        enforcementHotlineLayout.setVisibility(View.GONE);
                    } else {
                        enforcementHotlineLayout.setVisibility(View.VISIBLE);
                        carparkEnforcementHotline.setText(result.get(0).getEnforcementHotline());
                        carparkEnforcementHotline.setTag(result.get(0).getEnforcementHotline());
                        enforcementHotlineButton.setTag(result.get(0).getEnforcementHotline());
                        carparkEnforcementHotline.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent callIntent = new Intent(Intent.ACTION_DIAL);
                                callIntent.setData(Uri.parse("tel:" + v.getTag()));
                                startActivity(callIntent);
                            }
                        });
                        enforcementHotlineButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent callIntent = new Intent(Intent.ACTION_DIAL);
                                callIntent.setData(Uri.parse("tel:" + v.getTag()));
                                startActivity(callIntent);
                            }
                        });
                    }
                } else {
                    enforcementHotlineLayout.setVisibility(View.GONE);
                }

                LinearLayout enforcementEmailLayout = (LinearLayout) findViewById(R.id.enforcementEmail_layout);
                final TextView carparkEnforcementEmail = (TextView) findViewById(R.id.enforcementEmail);
                ImageButton enforcementEmailButton = (ImageButton) findViewById(R.id.contact_emailImage2);
                // When shown, the email row is made visible. Both the text and the button open a
                // chooser for an ACTION_SENDTO mailto URI built from the first item's enforcement
                // email.
                if (result.get(0).getEnforcementEmail() != null) {
                    if (result.get(0).getEnforcementEmail().equalsIgnoreCase("") || result.get(0).getEnforcementEmail().equalsIgnoreCase("NA")) {
                        enforcementEmailLayout.setVisibility(View.GONE);
                    } else {
                        enforcementEmailLayout.setVisibility(View.VISIBLE);
                        carparkEnforcementEmail.setText(result.get(0).getEnforcementEmail());
                        carparkEnforcementEmail.setTag(result.get(0).getEnforcementEmail());
                        enforcementEmailButton.setTag(result.get(0).getEnforcementEmail());
                        carparkEnforcementEmail.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                                        "mailto", result.get(0).getEnforcementEmail(), null));
                                startActivity(Intent.createChooser(emailIntent, "Send Email"));
                            }
                        });
                        enforcementEmailButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                                        "mailto", result.get(0).getEnforcementEmail(), null));
                                startActivity(Intent.createChooser(emailIntent, "Send Email"));
                            }
                        });
                    }
                } else {
                    enforcementEmailLayout.setVisibility(View.GONE);
                }

                // Provider views are looked up once for both branches below.
                LinearLayout serviceProviderNameLayout = (LinearLayout) findViewById(R.id.serviceProviderName_layout);
                final TextView carparkProviderName = (TextView) findViewById(R.id.carparkProviderName);

                LinearLayout serviceProviderEmailLayout = (LinearLayout) findViewById(R.id.serviceProviderEmail_layout);
                final TextView carparkProviderEmail = (TextView) findViewById(R.id.carparkProviderEmail);
                ImageButton carparkProviderEmailButton = (ImageButton) findViewById(R.id.contact_emailImage1);

                LinearLayout serviceProviderNumLayout = (LinearLayout) findViewById(R.id.serviceProviderNum_layout);
                final TextView carparkProviderContact = (TextView) findViewById(R.id.carparkProviderContact);
                ImageButton carparkProviderContactButton = (ImageButton) findViewById(R.id.contact_numImage1);

                // Only "Electronic Parking", in any case, shows the per-minute and parking session
                // notes and the three service provider rows. The night parking flags are set again
                // here with the same rule as above.
                if (result.get(0).getParkingSystem().equalsIgnoreCase("Electronic Parking")) {
                    minuteCharging.setVisibility(View.VISIBLE);
                    parkingSession.setVisibility(View.VISIBLE);
                    showPerminuteCharging = true;
                    showParkingSession = true;

                    if (result.get(0).getNightParking().equalsIgnoreCase("Yes")) {
                        showShortTermParking = true;
                        showParkingReserved = false;
                    } else {
                        showShortTermParking = false;
                        showParkingReserved = true;
                    }

                    // Provider rows use the same null, empty or "NA" rule, but set the row visible
                    // when a value is shown.
                    if (result.get(0).getProviderName() != null) {
                        if (result.get(0).getProviderName().equalsIgnoreCase("") || result.get(0).getProviderName().equalsIgnoreCase("NA")) {
                            serviceProviderNameLayout.setVisibility(View.GONE);
                        } else {
                            serviceProviderNameLayout.setVisibility(View.VISIBLE);
                            carparkProviderName.setText(result.get(0).getProviderName());
                        }
                    } else {
                        serviceProviderNameLayout.setVisibility(View.GONE);
                    }

                    // The provider contact number is tagged on both the text and the button and
                    // dialed through ACTION_DIAL, like the enforcement hotline.
                    if (result.get(0).getProviderContactNum() != null) {
                        if (result.get(0).getProviderContactNum().equalsIgnoreCase("") || result.get(0).getProviderContactNum().equalsIgnoreCase("NA")) {
                            serviceProviderNumLayout.setVisibility(View.GONE);
                        } else {
                            serviceProviderNumLayout.setVisibility(View.VISIBLE);
                            carparkProviderContact.setText(result.get(0).getProviderContactNum());
                            carparkProviderContact.setTag(result.get(0).getProviderContactNum());
                            carparkProviderContactButton.setTag(result.get(0).getProviderContactNum());
                            carparkProviderContact.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent callIntent = new Intent(Intent.ACTION_DIAL);
                                    callIntent.setData(Uri.parse("tel:" + v.getTag()));
                                    startActivity(callIntent);
                                }
                            });
                            carparkProviderContactButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent callIntent = new Intent(Intent.ACTION_DIAL);
                                    callIntent.setData(Uri.parse("tel:" + v.getTag()));
                                    startActivity(callIntent);
                                }
                            });
                        }
                    } else {
                        serviceProviderNumLayout.setVisibility(View.GONE);
                    }

                    // The provider email opens a mailto chooser from the text or the button, like
                    // the enforcement email.
                    if (result.get(0).getProviderEmail() != null) {
                        if (result.get(0).getProviderEmail().equalsIgnoreCase("") || result.get(0).getProviderEmail().equalsIgnoreCase("NA")) {
                            serviceProviderEmailLayout.setVisibility(View.GONE);
                        } else {
                            serviceProviderEmailLayout.setVisibility(View.VISIBLE);
                            carparkProviderEmail.setText(result.get(0).getProviderEmail());
                            carparkProviderEmail.setTag(result.get(0).getProviderEmail());
                            carparkProviderEmailButton.setTag(result.get(0).getProviderEmail());
                            carparkProviderEmail.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                                            "mailto", result.get(0).getProviderEmail(), null));
                                    startActivity(Intent.createChooser(emailIntent, "Send Email"));
                                }
                            });
                            carparkProviderEmailButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                                            "mailto", result.get(0).getProviderEmail(), null));
                                    startActivity(Intent.createChooser(emailIntent, "Send Email"));
                                }
                            });
                        }
                    } else {
                        serviceProviderEmailLayout.setVisibility(View.GONE);
                    }

                } else {
                    // Other parking systems set the night parking flags the same way, hide both
                    // notes, clear their flags and hide all three provider rows.
                    if (result.get(0).getNightParking().equalsIgnoreCase("Yes")) {
                        showShortTermParking = true;
                        showParkingReserved = false;
                    } else {
                        showShortTermParking = false;
                        showParkingReserved = true;
                    }

                    parkingSession.setVisibility(View.GONE);
                    minuteCharging.setVisibility(View.GONE);
                    showPerminuteCharging = false;
                    showParkingSession = false;

                    serviceProviderNameLayout.setVisibility(View.GONE);
                    serviceProviderNumLayout.setVisibility(View.GONE);
                    serviceProviderEmailLayout.setVisibility(View.GONE);
                }

                // The car tables are drawn only after every flag is set, because loadCarRate reads
                // them. Unless a tab was tapped earlier, the day lists are still the empty ones
                // created with the activity.
                loadCarRate();
                dismissLoading();
                super.onPostExecute(result);
            } else {
                loadCarRate();
                // The loading dialog is not cancelable, so it must be closed here too
                dismissLoading();
            }
        }
    }

}
