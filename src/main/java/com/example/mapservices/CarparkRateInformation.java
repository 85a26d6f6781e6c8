/*
 * Shows one car park's details and its parking charges, split into weekday, Saturday and
 * Sunday/public-holiday lists, for a car, motorcycle or heavy-vehicle tab. onCreate reads the car
 * park number and address from the intent extras. init then wires the address links and the three
 * vehicle tabs and starts AsyncClassAmenities, which fetches the details feed and a
 * service-provider feed off the main thread while a progress dialog shows. onPostExecute fills the
 * detail views, sets the show* flags from the night-parking and parking-system values, and draws
 * the car rates. After that, each tab tap rebuilds the day lists from ShowMapMain's static rate
 * lists, and the load methods append into shared day-list fields, so each caller hands them fresh
 * lists first.
 */
package com.example.mapservices;

import android.app.FragmentManager;
import android.app.ProgressDialog;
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
import android.util.Log;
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
 * The activity is also the TabLayout listener. Its fields hold the views found in init, the
 * per-day rate lists that the three load methods fill, and the show* flags that the background
 * task sets before the first rate draw.
 */
public class CarparkRateInformation extends AppCompatActivity implements
        TabLayout.OnTabSelectedListener {
    /**
     * The pager and tab strip are found and hidden in init; the pager only moves when
     * onTabSelected is called.
     */
    NonSwipeableViewPager viewPager;
    ViewPagerAdapter viewPagerAdapter;
    TabLayout tabLayout;
    /**
     * This is the thread that the loading dialog's cancel listener interrupts when the field is
     * non-null; the listener clears the field before interrupting it.
     */
    Thread loadLocationThread;
    /**
     * Set by showLoading and closed by dismissLoading, which checks it for null first.
     */
    private ProgressDialog progress;
    /**
     * Replaced on the worker thread at the start of doInBackground, and that same list object is
     * what the task returns to onPostExecute.
     */
    private ArrayList<AmenitiesItem> amenitiesList;
    /**
     * Both start as empty strings, so the title, the address view and the request URL still get a
     * value when the intent carries no extras.
     */
    String cpkAddress="", cpkNo="";
    /**
     * After a load, rateList points at one of ShowMapMain's static lists. The three day lists are
     * only appended to by the load methods, so a caller must swap in new lists before each load,
     * or the rows from the earlier load would appear twice; the tab handlers do this.
     */
    ArrayList<CarparkRate> rateList= new ArrayList<CarparkRate>(), rateListWeekdays= new ArrayList<CarparkRate>(), rateListSaturdays= new ArrayList<CarparkRate>(), rateListSundaysPH= new ArrayList<CarparkRate>();
    /**
     * One ListView per day group. Their heights are set by hand in the load methods from the
     * measured rows, so every row shows without scrolling inside the list.
     */
    ListView weekdayList, saturdayList, sundayList;
    /**
     * Kept so that doInBackground can read the cpkNo extra again when it builds the provider URL.
     */
    Bundle extras;
    /**
     * All four flags are true until the amenities record arrives. onPostExecute sets them from the
     * night-parking and parking-system values, and the load methods read them to decide which note
     * rows to show for each vehicle type.
     */
    boolean showShortTermParking=true, showParkingSession=true, showPerminuteCharging=true, showParkingReserved=true;
    /**
     * Note rows under the rate lists. Whether each one shows depends both on the vehicle tab and
     * on the matching show* flag.
     */
    TextView shortTermParking, parkingSession, parkingReserved, minuteCharging;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.carpark_information);
        TypeFaceUtil.overrideFont(getApplicationContext(), "SERIF", "fonts/Cabin-Regular.ttf");

        // The action bar shows only an up arrow and the title: the logo is turned off and the icon
        // is a transparent color. The up arrow's home id is handled in onOptionsItemSelected.
        getSupportActionBar().setDisplayUseLogoEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setIcon(android.R.color.transparent);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.action_bar_color)));
        getSupportActionBar().setHomeActionContentDescription(getResources().getString(R.string.back_button));
        getSupportActionBar().setDisplayShowTitleEnabled(true);

        // Starts as an empty list so the field is not null before the background task replaces it.
        amenitiesList = new ArrayList<AmenitiesItem>();

        try {
            extras = getIntent().getExtras();

            if (extras != null) {
                // Bundle.getString returns null for a missing key, so trim throws here. The catch
                // only logs it. If cpkNo is the missing key, cpkAddress is never read and stays
                // ""; if only cpkAddress is missing, cpkNo is already set.
                cpkNo = extras.getString("cpkNo").trim();
                cpkAddress = extras.getString("cpkAddress").trim();
            }
        } catch (Exception e) {
            LogUtils.error(getClass().getSimpleName(), "Exception : ", e);
        }

        final LinearLayout tabContent = findViewById(R.id.tabContent);
        // ShowMapMain.carparkError is a static flag set elsewhere; when it is true the tabContent
        // layout is hidden. onResume repeats the same check.
        if (ShowMapMain.carparkError) {
            tabContent.setVisibility(View.GONE);
        } else {
            tabContent.setVisibility(View.VISIBLE);
        }

        // The title is the car park number, with one font span covering it from index 0 to its
        // full length; an empty cpkNo gives an empty title.
        SpannableString title = new SpannableString(cpkNo);
        title.setSpan(new TypeFace(getApplicationContext(), "fonts/Cabin-Bold.ttf"), 0, title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        getSupportActionBar().setTitle(title);

        LinearLayout parkingChargesLayout = findViewById(R.id.parkingCharges_layout);
        // The charges section is hidden only when all three static rate lists, for car, motorcycle
        // and heavy vehicle, are empty. A single non-empty list keeps it visible.
        if (ShowMapMain.carRateList.size()==0 && ShowMapMain.motorcycleRateList.size()==0 && ShowMapMain.heavyVehicleRateList.size()==0) {
            parkingChargesLayout.setVisibility(View.GONE);
        } else {
            parkingChargesLayout.setVisibility(View.VISIBLE);
        }

        // init has to run after the extras are read, because it writes cpkAddress into the address
        // view and starts the task whose request URL uses cpkNo.
        init();
    }

    /**
     * Binds the address links, styles and wires the three vehicle tabs, and starts the background
     * fetch as its last step. The rate lists are not drawn here; the first draw happens in
     * onPostExecute once the details have arrived.
     */
    private void init() {
        final TextView address = findViewById(R.id.address);
        address.setText(cpkAddress);
        address.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // Builds a maps directions URL by appending the trimmed address text as the daddr
                // query value. ACTION_VIEW lets whatever installed app handles that URI open it.
                final String url = "http://maps.google.com/maps?daddr=" + address.getText().toString().trim();
                final Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(intent);
            }
        });

        ImageButton addressIcon = findViewById(R.id.address_icon);
        // The icon repeats the address handler and reads the same address view, so both open the
        // same destination.
        addressIcon.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v)
            {
                final String url = "http://maps.google.com/maps?daddr=" + address.getText().toString().trim();
                final Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(intent);
            }
        });

        // The tab strip and the pager are hidden. The vehicle choice is made through the three
        // TextView tabs set up below instead.
        tabLayout = findViewById(R.id.tabLayout);
        tabLayout.setVisibility(View.GONE);
        viewPager = findViewById(R.id.pager);
        viewPager.setVisibility(View.GONE);

        weekdayList = findViewById(R.id.listViewWeekdays);
        saturdayList = findViewById(R.id.listViewSaturdays);
        sundayList = findViewById(R.id.listViewSundaysPH);

        final TextView tabCar = findViewById(R.id.tabCar);
        final TextView tabMotor = findViewById(R.id.tabMotor);
        final TextView tabHeavy = findViewById(R.id.tabHeavy);
        final LinearLayout tabContent = findViewById(R.id.tabContent);

        // Car starts as the selected tab, with white text on red. The other two get red text and
        // then the border drawable; setBackground replaces the white color that was set on the
        // line before it.
        tabCar.setTextColor(getResources().getColor(R.color.white_color));
        tabCar.setBackgroundColor(getResources().getColor(R.color.red_color));

        tabMotor.setTextColor(getResources().getColor(R.color.red_color));
        tabMotor.setBackgroundColor(getResources().getColor(R.color.white_color));
        tabMotor.setBackground(getResources().getDrawable(R.drawable.linearlayout_border));

        tabHeavy.setTextColor(getResources().getColor(R.color.red_color));
        tabHeavy.setBackgroundColor(getResources().getColor(R.color.white_color));
        tabHeavy.setBackground(getResources().getDrawable(R.drawable.linearlayout_border));

        shortTermParking = findViewById(R.id.shortTerm_parking);
        parkingSession = findViewById(R.id.parking_session);
        parkingReserved = findViewById(R.id.parking_reserved);
        minuteCharging = findViewById(R.id.minute_charging);

        // Each tab handler restyles all three tabs so that only the tapped one looks selected. It
        // then swaps in new day lists, because the load methods append to them, and draws that
        // vehicle's rates.
        tabCar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                tabCar.setTextColor(getResources().getColor(R.color.white_color));
                tabCar.setBackgroundColor(getResources().getColor(R.color.red_color));

                tabMotor.setTextColor(getResources().getColor(R.color.red_color));
                tabMotor.setBackgroundColor(getResources().getColor(R.color.white_color));
                tabMotor.setBackground(getResources().getDrawable(R.drawable.linearlayout_border));

                tabHeavy.setTextColor(getResources().getColor(R.color.red_color));
                tabHeavy.setBackgroundColor(getResources().getColor(R.color.white_color));
                tabHeavy.setBackground(getResources().getDrawable(R.drawable.linearlayout_border));

                // New lists here keep a second tap on the same tab from doubling the rows. The
                // earlier lists stay with the adapters that were showing them until new adapters
                // are attached.
                rateList = new ArrayList<CarparkRate>();
                rateListWeekdays = new ArrayList<CarparkRate>();
                rateListSaturdays = new ArrayList<CarparkRate>();
                rateListSundaysPH = new ArrayList<CarparkRate>();

                loadCarRate();
            }
        });

        // Same steps as the car tab, with motorcycle selected. loadMotorcycleRate hides the
        // short-term note and shows the session note according to its flag.
        tabMotor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                tabCar.setTextColor(getResources().getColor(R.color.red_color));
                tabCar.setBackgroundColor(getResources().getColor(R.color.white_color));
                tabCar.setBackground(getResources().getDrawable(R.drawable.linearlayout_border));

                tabMotor.setTextColor(getResources().getColor(R.color.white_color));
                tabMotor.setBackgroundColor(getResources().getColor(R.color.red_color));

                tabHeavy.setTextColor(getResources().getColor(R.color.red_color));
                tabHeavy.setBackgroundColor(getResources().getColor(R.color.white_color));
                tabHeavy.setBackground(getResources().getDrawable(R.drawable.linearlayout_border));

                rateList = new ArrayList<CarparkRate>();
                rateListWeekdays = new ArrayList<CarparkRate>();
                rateListSaturdays = new ArrayList<CarparkRate>();
                rateListSundaysPH = new ArrayList<CarparkRate>();

                loadMotorcycleRate();
            }
        });

        // Same steps again, with heavy vehicle selected. loadHeavyVehicleRate hides both the
        // short-term note and the session note.
        tabHeavy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                tabCar.setTextColor(getResources().getColor(R.color.red_color));
                tabCar.setBackgroundColor(getResources().getColor(R.color.white_color));
                tabCar.setBackground(getResources().getDrawable(R.drawable.linearlayout_border));

                tabMotor.setTextColor(getResources().getColor(R.color.red_color));
                tabMotor.setBackgroundColor(getResources().getColor(R.color.white_color));
                tabMotor.setBackground(getResources().getDrawable(R.drawable.linearlayout_border));

                tabHeavy.setTextColor(getResources().getColor(R.color.white_color));
                tabHeavy.setBackgroundColor(getResources().getColor(R.color.red_color));

                rateList = new ArrayList<CarparkRate>();
                rateListWeekdays = new ArrayList<CarparkRate>();
                rateListSaturdays = new ArrayList<CarparkRate>();
                rateListSundaysPH = new ArrayList<CarparkRate>();

                loadHeavyVehicleRate();
            }
        });

        // doInBackground does not read the string argument. onPreExecute shows the loading dialog
        // at once, and the rates are first drawn in onPostExecute.
        AsyncClassAmenities task = new AsyncClassAmenities();
        task.execute("");
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    /**
     * Keeps the hidden pager in step with the selected tab position. The reselected and unselected
     * callbacks above do nothing.
     */
    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        viewPager.setCurrentItem(tab.getPosition());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId())
        {

            case android.R.id.home:

                // Uses the framework FragmentManager, not the support one. A pushed fragment is
                // popped first; only when the back stack is empty does the up arrow leave the
                // screen the way the back key would.
                FragmentManager fm = getFragmentManager();
                if (fm.getBackStackEntryCount() > 0) {
                    fm.popBackStack();
                } else {
                    onBackPressed();
                }

                // Returning true marks the home item as consumed; any other item falls through to
                // the superclass.
                return true;


        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Splits the static car rate list into the three day groups and collapses each group into one
     * "All day" row when the check below passes. It then sets the note rows from the show* flags
     * and fills and sizes each ListView. The day lists must be empty on entry, because entries are
     * appended to them.
     */
    private void loadCarRate() {
        // This is a reference to ShowMapMain's static list, so the loop below reads that list in
        // place.
        rateList = ShowMapMain.carRateList;
        boolean isWeekdaysAllDay = false, isSaturdaysAllDay = false, isSundaysPHAllDay = false;
        ArrayList<CarparkRate> allDayRateListWeekdays = new ArrayList<CarparkRate>(), allDayRateListSaturdays = new ArrayList<CarparkRate>(), allDayRateListSundaysPH = new ArrayList<CarparkRate>();

        // Rows are routed by day type, compared case-insensitively. A day type other than the
        // three names is dropped and shows in no list.
        for (int i=0; i<rateList.size(); i++) {
            if (rateList.get(i).getDayType().equalsIgnoreCase("Weekday")) {
                rateListWeekdays.add(rateList.get(i));
            } else if (rateList.get(i).getDayType().equalsIgnoreCase("Saturday")) {
                rateListSaturdays.add(rateList.get(i));
            } else if (rateList.get(i).getDayType().equalsIgnoreCase("Sunday-PH")) {
                rateListSundaysPH.add(rateList.get(i));
            }
        }

        // Consecutive slots with the same rate that cover the whole day are shown as a single "All day" entry
        if (!(ShowMapMain.specialRate.trim().equalsIgnoreCase("Y"))) {
            // The whole block is skipped when ShowMapMain.specialRate is "Y", so those car parks
            // always show their raw slots. A merge needs at least two slots, and every
            // neighbouring pair must match in rate and unit duration, with each slot's start equal
            // to the next slot's end and its end equal to the next slot's start. Example: slots
            // 07:00–22:00 and 22:00–07:00, both at 0.60 per 30 mins, pass, so the flag becomes
            // true. The first failing pair sets it false and ends the loop.
            if (rateListWeekdays.size() > 1) {
                for (int i = 0; i<rateListWeekdays.size()-1; i++) {
                    if (rateListWeekdays.get(i).getRate().trim().equalsIgnoreCase(rateListWeekdays.get(i+1).getRate().trim()) &&
                            rateListWeekdays.get(i).getUnitDuration().trim().equalsIgnoreCase(rateListWeekdays.get(i+1).getUnitDuration().trim()) &&
                            rateListWeekdays.get(i).getStartTime().trim().equalsIgnoreCase(rateListWeekdays.get(i+1).getEndTime().trim()) &&
                            rateListWeekdays.get(i).getEndTime().trim().equalsIgnoreCase(rateListWeekdays.get(i+1).getStartTime().trim())) {
                        isWeekdaysAllDay = true;
                    } else {
                        isWeekdaysAllDay = false;
                        break;
                    }
                }
            }

            // The single row takes its rate and unit duration from the first slot and "All day" as
            // its time range. No start or end time is set on it.
            if (isWeekdaysAllDay) {
                CarparkRate allDay = new CarparkRate();
                allDay.setTimeRange("All day");
                allDay.setRate(rateListWeekdays.get(0).getRate());
                allDay.setUnitDuration(rateListWeekdays.get(0).getUnitDuration());
                allDayRateListWeekdays.add(allDay);
            }

            // Saturday repeats the weekday check on its own list and its own flag.
            if (rateListSaturdays.size() > 1) {
                for (int i = 0; i<rateListSaturdays.size()-1; i++) {
                    if (rateListSaturdays.get(i).getRate().trim().equalsIgnoreCase(rateListSaturdays.get(i+1).getRate().trim()) &&
                            rateListSaturdays.get(i).getUnitDuration().trim().equalsIgnoreCase(rateListSaturdays.get(i+1).getUnitDuration().trim()) &&
                            rateListSaturdays.get(i).getStartTime().trim().equalsIgnoreCase(rateListSaturdays.get(i+1).getEndTime().trim()) &&
                            rateListSaturdays.get(i).getEndTime().trim().equalsIgnoreCase(rateListSaturdays.get(i+1).getStartTime().trim())) {
                        isSaturdaysAllDay = true;
                    } else {
                        isSaturdaysAllDay = false;
                        break;
                    }
                }
            }

            if (isSaturdaysAllDay) {
                CarparkRate allDay = new CarparkRate();
                allDay.setTimeRange("All day");
                allDay.setRate(rateListSaturdays.get(0).getRate());
                allDay.setUnitDuration(rateListSaturdays.get(0).getUnitDuration());
                allDayRateListSaturdays.add(allDay);
            }

            // Sunday and public-holiday slots go through the same check. A group with only one
            // slot never merges, because the loop needs two.
            if (rateListSundaysPH.size() > 1) {
                for (int i = 0; i<rateListSundaysPH.size()-1; i++) {
                    if (rateListSundaysPH.get(i).getRate().trim().equalsIgnoreCase(rateListSundaysPH.get(i+1).getRate().trim()) &&
                            rateListSundaysPH.get(i).getUnitDuration().trim().equalsIgnoreCase(rateListSundaysPH.get(i+1).getUnitDuration().trim()) &&
                            rateListSundaysPH.get(i).getStartTime().trim().equalsIgnoreCase(rateListSundaysPH.get(i+1).getEndTime().trim()) &&
                            rateListSundaysPH.get(i).getEndTime().trim().equalsIgnoreCase(rateListSundaysPH.get(i+1).getStartTime().trim())) {
                        isSundaysPHAllDay = true;
                    } else {
                        isSundaysPHAllDay = false;
                        break;
                    }
                }
            }

            if (isSundaysPHAllDay) {
                CarparkRate allDay = new CarparkRate();
                allDay.setTimeRange("All day");
                allDay.setRate(rateListSundaysPH.get(0).getRate());
                allDay.setUnitDuration(rateListSundaysPH.get(0).getUnitDuration());
                allDayRateListSundaysPH.add(allDay);
            }
        }

        // For cars the short-term note follows its flag in both directions, while the session note
        // is always hidden.
        if (showShortTermParking) {
            shortTermParking.setVisibility(View.VISIBLE);
        } else {
            shortTermParking.setVisibility(View.GONE);
        }

        parkingSession.setVisibility(View.GONE);

        // These two notes are only switched on here. When a flag is false, the note keeps the
        // visibility it already had, for example the one onPostExecute set.
        if (showPerminuteCharging) {
            minuteCharging.setVisibility(View.VISIBLE);
        }

        if (showParkingReserved) {
            parkingReserved.setVisibility(View.VISIBLE);
        }

        // The merged one-row list replaces the raw slots only when the check passed.
        // notifyDataSetChanged runs before the adapter is attached, so the list draws from
        // setAdapter.
        CarRateAdapter carRateAdapter;
        if (!isWeekdaysAllDay) {
            carRateAdapter = new CarRateAdapter(getApplicationContext(), rateListWeekdays);
        } else {
            carRateAdapter = new CarRateAdapter(getApplicationContext(), allDayRateListWeekdays);
        }
        carRateAdapter.notifyDataSetChanged();
        weekdayList.setAdapter(carRateAdapter);

        // The ListView is sized to hold every row rather than scroll. Each row is built by the
        // adapter with no recycled view and measured with measure(0, 0), which is an unspecified
        // spec, so each row reports its natural height.
        ListAdapter adapter = weekdayList.getAdapter();
        int totalHeight = 0;

        final int adapterCount= adapter.getCount();

        LinearLayout weekdayLayout = findViewById(R.id.weekdayLayout);
        LinearLayout saturdayLayout = findViewById(R.id.saturdayLayout);
        LinearLayout sundayLayout = findViewById(R.id.sundayLayout);

        LinearLayout noRateLayout = findViewById(R.id.no_rate_layout);
        LinearLayout rateLayout = findViewById(R.id.rate_layout);

        // With no rows, the weekday block is hidden and no height is set.
        if (adapterCount > 0) {
            weekdayLayout.setVisibility(View.VISIBLE);

            for (int i=0; i<adapterCount; i++) {

                View item= adapter.getView(i, null, weekdayList);
                item.measure(0, 0);

                totalHeight+= item.getMeasuredHeight();
            }

            ViewGroup.LayoutParams params= weekdayList.getLayoutParams();

            // The height is the row total plus one divider between each pair of rows. Below
            // Android M that sum is used as it is; from M on it is divided by 1.5 when there are
            // several rows and by 1.2 when there is one, then cut to an int. Example: three 100 px
            // rows with 2 px dividers give 304 below M and 202 from M on; one 100 px row gives 83.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                params.height= (totalHeight + (weekdayList.getDividerHeight() * (adapterCount - 1)));
            }
            else {
                if (adapterCount > 1) {
                    params.height= (int) ((totalHeight + (weekdayList.getDividerHeight() * (adapterCount - 1)))/1.5);
                } else {
                    params.height= (int) ((totalHeight + (weekdayList.getDividerHeight() * (adapterCount - 1)))/1.2);
                }
            }
            // requestLayout asks for a new layout pass so that the new height takes effect.
            weekdayList.setLayoutParams(params);
            weekdayList.requestLayout();
        } else {
            weekdayLayout.setVisibility(View.GONE);
        }

        // Saturday reuses the adapter variable and the running total, which is why totalHeight is
        // set back to 0 before measuring.
        if (!isSaturdaysAllDay) {
            carRateAdapter = new CarRateAdapter(getApplicationContext(), rateListSaturdays);
        } else {
            carRateAdapter = new CarRateAdapter(getApplicationContext(), allDayRateListSaturdays);
        }
        carRateAdapter.notifyDataSetChanged();
        saturdayList.setAdapter(carRateAdapter);

        adapter = saturdayList.getAdapter();
        totalHeight = 0;

        // adapterCount2 sizes the Saturday list with the same rule as the weekday list.
        final int adapterCount2= adapter.getCount();

        if (adapterCount2 > 0) {
            saturdayLayout.setVisibility(View.VISIBLE);

            for (int i=0; i<adapterCount2; i++) {

                View item= adapter.getView(i, null, saturdayList);
                item.measure(0, 0);

                totalHeight+= item.getMeasuredHeight();
            }

            ViewGroup.LayoutParams params= saturdayList.getLayoutParams();

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                params.height= (totalHeight + (saturdayList.getDividerHeight() * (adapterCount2 - 1)));
            }
            else {
                if (adapterCount2 > 1) {
                    params.height= (int) ((totalHeight + (saturdayList.getDividerHeight() * (adapterCount2 - 1)))/1.5);
                } else {
                    params.height= (int) ((totalHeight + (saturdayList.getDividerHeight() * (adapterCount2 - 1)))/1.2);
                }
            }
            saturdayList.setLayoutParams(params);
            saturdayList.requestLayout();
        } else {
            saturdayLayout.setVisibility(View.GONE);
        }

        // Sundays and public holidays follow the same adapter and sizing steps.
        if (!isSundaysPHAllDay) {
            carRateAdapter = new CarRateAdapter(getApplicationContext(), rateListSundaysPH);
        } else {
            carRateAdapter = new CarRateAdapter(getApplicationContext(), allDayRateListSundaysPH);
        }
        carRateAdapter.notifyDataSetChanged();
        sundayList.setAdapter(carRateAdapter);
        adapter = sundayList.getAdapter();
        totalHeight = 0;

        final int adapterCount3= adapter.getCount();

        if (adapterCount3 > 0) {
            sundayLayout.setVisibility(View.VISIBLE);

            for (int i=0; i<adapterCount3; i++) {

                View item= adapter.getView(i, null, sundayList);
                item.measure(0, 0);

                totalHeight+= item.getMeasuredHeight();
            }

            ViewGroup.LayoutParams params= sundayList.getLayoutParams();

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                params.height= (totalHeight + (sundayList.getDividerHeight() * (adapterCount3 - 1)));
            }
            else {
                if (adapterCount3 > 1) {
                    params.height= (int) ((totalHeight + (sundayList.getDividerHeight() * (adapterCount3 - 1)))/1.5);
                } else {
                    params.height= (int) ((totalHeight + (sundayList.getDividerHeight() * (adapterCount3 - 1)))/1.2);
                }
            }
            sundayList.setLayoutParams(params);
            sundayList.requestLayout();
        } else {
            sundayLayout.setVisibility(View.GONE);
        }

        // The empty check looks at the raw day lists, not the merged ones, so a merged group still
        // counts as having rates. When all three are empty, the rate and note blocks are hidden,
        // and the message depends on ShowMapMain.carparkError.
        LinearLayout noteLayout = findViewById(R.id.note_layout);
        if (rateListWeekdays.size()==0 && rateListSaturdays.size()==0 && rateListSundaysPH.size()==0) {
            noRateLayout.setVisibility(View.VISIBLE);
            TextView noRateText = findViewById(R.id.no_rate_text);
            if (ShowMapMain.carparkError) {
                noRateText.setText("No parking charges is available for this vehicle type in this car park.");
            } else {
                noRateText.setText("No parking for this vehicle type in this car park.");
            }

            rateLayout.setVisibility(View.GONE);
            noteLayout.setVisibility(View.GONE);
        } else {
            noRateLayout.setVisibility(View.GONE);
            rateLayout.setVisibility(View.VISIBLE);
            noteLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Same flow as loadCarRate, run on ShowMapMain.motorcycleRateList. It differs in which note
     * rows it shows and in the empty-state wording, and it takes row counts from the ListView
     * rather than from the adapter.
     */
    private void loadMotorcycleRate() {
        rateList = ShowMapMain.motorcycleRateList;
        boolean isWeekdaysAllDay = false, isSaturdaysAllDay = false, isSundaysPHAllDay = false;
        ArrayList<CarparkRate> allDayRateListWeekdays = new ArrayList<CarparkRate>(), allDayRateListSaturdays = new ArrayList<CarparkRate>(), allDayRateListSundaysPH = new ArrayList<CarparkRate>();

        for (int i=0; i<rateList.size(); i++) {
            if (rateList.get(i).getDayType().equalsIgnoreCase("Weekday")) {
                rateListWeekdays.add(rateList.get(i));
            } else if (rateList.get(i).getDayType().equalsIgnoreCase("Saturday")) {
                rateListSaturdays.add(rateList.get(i));
            } else if (rateList.get(i).getDayType().equalsIgnoreCase("Sunday-PH")) {
                rateListSundaysPH.add(rateList.get(i));
            }
        }

        // The merge rules match loadCarRate. They are skipped for a "Y" specialRate, and a group
        // merges only when every neighbouring pair has the same rate and duration and swapped
        // start and end times.
        if (!(ShowMapMain.specialRate.trim().equalsIgnoreCase("Y"))) {
            if (rateListWeekdays.size() > 1) {
                for (int i = 0; i<rateListWeekdays.size()-1; i++) {
                    if (rateListWeekdays.get(i).getRate().trim().equalsIgnoreCase(rateListWeekdays.get(i+1).getRate().trim()) &&
                            rateListWeekdays.get(i).getUnitDuration().trim().equalsIgnoreCase(rateListWeekdays.get(i+1).getUnitDuration().trim()) &&
                            rateListWeekdays.get(i).getStartTime().trim().equalsIgnoreCase(rateListWeekdays.get(i+1).getEndTime().trim()) &&
                            rateListWeekdays.get(i).getEndTime().trim().equalsIgnoreCase(rateListWeekdays.get(i+1).getStartTime().trim())) {
                        isWeekdaysAllDay = true;
                    } else {
                        isWeekdaysAllDay = false;
                        break;
                    }
                }
            }

            if (isWeekdaysAllDay) {
                CarparkRate allDay = new CarparkRate();
                allDay.setTimeRange("All day");
                allDay.setRate(rateListWeekdays.get(0).getRate());
                allDay.setUnitDuration(rateListWeekdays.get(0).getUnitDuration());
                allDayRateListWeekdays.add(allDay);
            }

            if (rateListSaturdays.size() > 1) {
                for (int i = 0; i<rateListSaturdays.size()-1; i++) {
                    if (rateListSaturdays.get(i).getRate().trim().equalsIgnoreCase(rateListSaturdays.get(i+1).getRate().trim()) &&
                            rateListSaturdays.get(i).getUnitDuration().trim().equalsIgnoreCase(rateListSaturdays.get(i+1).getUnitDuration().trim()) &&
                            rateListSaturdays.get(i).getStartTime().trim().equalsIgnoreCase(rateListSaturdays.get(i+1).getEndTime().trim()) &&
                            rateListSaturdays.get(i).getEndTime().trim().equalsIgnoreCase(rateListSaturdays.get(i+1).getStartTime().trim())) {
                        isSaturdaysAllDay = true;
                    } else {
                        isSaturdaysAllDay = false;
                        break;
                    }
                }
            }

            if (isSaturdaysAllDay) {
                CarparkRate allDay = new CarparkRate();
                allDay.setTimeRange("All day");
                allDay.setRate(rateListSaturdays.get(0).getRate());
                allDay.setUnitDuration(rateListSaturdays.get(0).getUnitDuration());
                allDayRateListSaturdays.add(allDay);
            }

            if (rateListSundaysPH.size() > 1) {
                for (int i = 0; i<rateListSundaysPH.size()-1; i++) {
                    if (rateListSundaysPH.get(i).getRate().trim().equalsIgnoreCase(rateListSundaysPH.get(i+1).getRate().trim()) &&
                            rateListSundaysPH.get(i).getUnitDuration().trim().equalsIgnoreCase(rateListSundaysPH.get(i+1).getUnitDuration().trim()) &&
                            rateListSundaysPH.get(i).getStartTime().trim().equalsIgnoreCase(rateListSundaysPH.get(i+1).getEndTime().trim()) &&
                            rateListSundaysPH.get(i).getEndTime().trim().equalsIgnoreCase(rateListSundaysPH.get(i+1).getStartTime().trim())) {
                        isSundaysPHAllDay = true;
                    } else {
                        isSundaysPHAllDay = false;
                        break;
                    }
                }
            }

            if (isSundaysPHAllDay) {
                CarparkRate allDay = new CarparkRate();
                allDay.setTimeRange("All day");
                allDay.setRate(rateListSundaysPH.get(0).getRate());
                allDay.setUnitDuration(rateListSundaysPH.get(0).getUnitDuration());
                allDayRateListSundaysPH.add(allDay);
            }
        }

        // Motorcycles never show the short-term note; the session note follows showParkingSession
        // in both directions.
        shortTermParking.setVisibility(View.GONE);
        if (showParkingSession) {
            parkingSession.setVisibility(View.VISIBLE);
        } else {
            parkingSession.setVisibility(View.GONE);
        }

        // As for cars, these notes are only turned on here, never off, by their flags.
        if (showPerminuteCharging) {
            minuteCharging.setVisibility(View.VISIBLE);
        }

        if (showParkingReserved) {
            parkingReserved.setVisibility(View.VISIBLE);
        }

        LinearLayout weekdayLayout = findViewById(R.id.weekdayLayout);
        LinearLayout saturdayLayout = findViewById(R.id.saturdayLayout);
        LinearLayout sundayLayout = findViewById(R.id.sundayLayout);

        LinearLayout noRateLayout = findViewById(R.id.no_rate_layout);
        LinearLayout rateLayout = findViewById(R.id.rate_layout);

        // The layouts are looked up before the adapters so that each day block can be shown or
        // hidden as soon as its count is known.
        CarRateAdapter carRateAdapter;
        if (!isWeekdaysAllDay) {
            carRateAdapter = new CarRateAdapter(getApplicationContext(), rateListWeekdays);
        } else {
            carRateAdapter = new CarRateAdapter(getApplicationContext(), allDayRateListWeekdays);
        }
        carRateAdapter.notifyDataSetChanged();
        weekdayList.setAdapter(carRateAdapter);
        ListAdapter adapter = weekdayList.getAdapter();
        int totalHeight = 0;

        // ListView.getCount returns the count of the attached adapter, so this equals
        // adapter.getCount.
        final int adapterCount= weekdayList.getCount();
        if (adapterCount > 0) {
            weekdayLayout.setVisibility(View.VISIBLE);

            for (int i=0; i<adapterCount; i++) {

                View item= adapter.getView(i, null, weekdayList);
                item.measure(0, 0);

                totalHeight+= item.getMeasuredHeight();
            }

            // Same height formula as loadCarRate: the row total plus the dividers, divided by 1.5
            // or 1.2 from Android M on.
            ViewGroup.LayoutParams params = weekdayList.getLayoutParams();

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                params.height= (totalHeight + (weekdayList.getDividerHeight() * (adapterCount - 1)));
            }
            else {
                if (adapterCount > 1) {
                    params.height= (int) ((totalHeight + (weekdayList.getDividerHeight() * (adapterCount - 1)))/1.5);
                } else {
                    params.height= (int) ((totalHeight + (weekdayList.getDividerHeight() * (adapterCount - 1)))/1.2);
                }
            }
            weekdayList.setLayoutParams(params);
        } else {
            weekdayLayout.setVisibility(View.GONE);
        }

        // The Saturday list uses the merged row only when isSaturdaysAllDay was set above.
        if (!isSaturdaysAllDay) {
            carRateAdapter = new CarRateAdapter(getApplicationContext(), rateListSaturdays);
        } else {
            carRateAdapter = new CarRateAdapter(getApplicationContext(), allDayRateListSaturdays);
        }
        carRateAdapter.notifyDataSetChanged();
        saturdayList.setAdapter(carRateAdapter);

        adapter = saturdayList.getAdapter();
        totalHeight = 0;

        final int adapterCount2= saturdayList.getCount();

        if (adapterCount2 > 0) {
            saturdayLayout.setVisibility(View.VISIBLE);

            for (int i=0; i<adapterCount2; i++) {

                View item= adapter.getView(i, null, saturdayList);
                item.measure(0, 0);

                totalHeight+= item.getMeasuredHeight();
            }

            ViewGroup.LayoutParams params= saturdayList.getLayoutParams();

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                params.height= (totalHeight + (saturdayList.getDividerHeight() * (adapterCount2 - 1)));
            }
            else {
                if (adapterCount2 > 1) {
                    params.height= (int) ((totalHeight + (saturdayList.getDividerHeight() * (adapterCount2 - 1)))/1.5);
                } else {
                    params.height= (int) ((totalHeight + (saturdayList.getDividerHeight() * (adapterCount2 - 1)))/1.2);
                }
            }
            saturdayList.setLayoutParams(params);
        } else {
            saturdayLayout.setVisibility(View.GONE);
        }

        // The Sunday/public-holiday list is filled and sized the same way, using adapterCount3
        // from its own ListView.
        if (!isSundaysPHAllDay) {
            carRateAdapter = new CarRateAdapter(getApplicationContext(), rateListSundaysPH);
        } else {
            carRateAdapter = new CarRateAdapter(getApplicationContext(), allDayRateListSundaysPH);
        }
        carRateAdapter.notifyDataSetChanged();
        sundayList.setAdapter(carRateAdapter);
        adapter = sundayList.getAdapter();
        totalHeight = 0;

        final int adapterCount3= sundayList.getCount();

        if (adapterCount3 > 0) {
            sundayLayout.setVisibility(View.VISIBLE);

            for (int i=0; i<adapterCount3; i++) {

                View item= adapter.getView(i, null, sundayList);
                item.measure(0, 0);

                totalHeight+= item.getMeasuredHeight();
            }

            ViewGroup.LayoutParams params= sundayList.getLayoutParams();

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                params.height= (totalHeight + (sundayList.getDividerHeight() * (adapterCount3 - 1)));
            }
            else {
                if (adapterCount3 > 1) {
                    params.height= (int) ((totalHeight + (sundayList.getDividerHeight() * (adapterCount3 - 1)))/1.5);
                } else {
                    params.height= (int) ((totalHeight + (sundayList.getDividerHeight() * (adapterCount3 - 1)))/1.2);
                }
            }
            sundayList.setLayoutParams(params);
        } else {
            sundayLayout.setVisibility(View.GONE);
        }

        // For motorcycles, the message shown when there is no car park error is worded differently
        // from the car and heavy-vehicle messages.
        LinearLayout noteLayout = findViewById(R.id.note_layout);
        if (rateListWeekdays.size()==0 && rateListSaturdays.size()==0 && rateListSundaysPH.size()==0) {
            noRateLayout.setVisibility(View.VISIBLE);
            TextView noRateText = findViewById(R.id.no_rate_text);
            if (ShowMapMain.carparkError) {
                noRateText.setText("No parking charges is available for this vehicle type in this car park.");
            } else {
                noRateText.setText("There are no parking charges information available.");
            }

            rateLayout.setVisibility(View.GONE);
            noteLayout.setVisibility(View.GONE);
        } else {
            noRateLayout.setVisibility(View.GONE);
            rateLayout.setVisibility(View.VISIBLE);
            noteLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Heavy vehicles get the same split and merge, run on ShowMapMain.heavyVehicleRateList. Here
     * the per-minute and reserved notes depend on whether any weekday rows exist.
     */
    private void loadHeavyVehicleRate() {
        rateList = ShowMapMain.heavyVehicleRateList;
        boolean isWeekdaysAllDay = false, isSaturdaysAllDay = false, isSundaysPHAllDay = false;
        ArrayList<CarparkRate> allDayRateListWeekdays = new ArrayList<CarparkRate>(), allDayRateListSaturdays = new ArrayList<CarparkRate>(), allDayRateListSundaysPH = new ArrayList<CarparkRate>();

        for (int i=0; i<rateList.size(); i++) {
            if (rateList.get(i).getDayType().equalsIgnoreCase("Weekday")) {
                rateListWeekdays.add(rateList.get(i));
            } else if (rateList.get(i).getDayType().equalsIgnoreCase("Saturday")) {
                rateListSaturdays.add(rateList.get(i));
            } else if (rateList.get(i).getDayType().equalsIgnoreCase("Sunday-PH")) {
                rateListSundaysPH.add(rateList.get(i));
            }
        }

        // The merge check is the same as in the other two load methods and is skipped for a "Y"
        // specialRate.
        if (!(ShowMapMain.specialRate.trim().equalsIgnoreCase("Y"))) {
            if (rateListWeekdays.size() > 1) {
                for (int i = 0; i<rateListWeekdays.size()-1; i++) {
                    if (rateListWeekdays.get(i).getRate().trim().equalsIgnoreCase(rateListWeekdays.get(i+1).getRate().trim()) &&
                            rateListWeekdays.get(i).getUnitDuration().trim().equalsIgnoreCase(rateListWeekdays.get(i+1).getUnitDuration().trim()) &&
                            rateListWeekdays.get(i).getStartTime().trim().equalsIgnoreCase(rateListWeekdays.get(i+1).getEndTime().trim()) &&
                            rateListWeekdays.get(i).getEndTime().trim().equalsIgnoreCase(rateListWeekdays.get(i+1).getStartTime().trim())) {
                        isWeekdaysAllDay = true;
                    } else {
                        isWeekdaysAllDay = false;
                        break;
                    }
                }
            }

            if (isWeekdaysAllDay) {
                CarparkRate allDay = new CarparkRate();
                allDay.setTimeRange("All day");
                allDay.setRate(rateListWeekdays.get(0).getRate());
                allDay.setUnitDuration(rateListWeekdays.get(0).getUnitDuration());
                allDayRateListWeekdays.add(allDay);
            }

            if (rateListSaturdays.size() > 1) {
                for (int i = 0; i<rateListSaturdays.size()-1; i++) {
                    if (rateListSaturdays.get(i).getRate().trim().equalsIgnoreCase(rateListSaturdays.get(i+1).getRate().trim()) &&
                            rateListSaturdays.get(i).getUnitDuration().trim().equalsIgnoreCase(rateListSaturdays.get(i+1).getUnitDuration().trim()) &&
                            rateListSaturdays.get(i).getStartTime().trim().equalsIgnoreCase(rateListSaturdays.get(i+1).getEndTime().trim()) &&
                            rateListSaturdays.get(i).getEndTime().trim().equalsIgnoreCase(rateListSaturdays.get(i+1).getStartTime().trim())) {
                        isSaturdaysAllDay = true;
                    } else {
                        isSaturdaysAllDay = false;
                        break;
                    }
                }
            }

            if (isSaturdaysAllDay) {
                CarparkRate allDay = new CarparkRate();
                allDay.setTimeRange("All day");
                allDay.setRate(rateListSaturdays.get(0).getRate());
                allDay.setUnitDuration(rateListSaturdays.get(0).getUnitDuration());
                allDayRateListSaturdays.add(allDay);
            }

            if (rateListSundaysPH.size() > 1) {
                for (int i = 0; i<rateListSundaysPH.size()-1; i++) {
                    if (rateListSundaysPH.get(i).getRate().trim().equalsIgnoreCase(rateListSundaysPH.get(i+1).getRate().trim()) &&
                            rateListSundaysPH.get(i).getUnitDuration().trim().equalsIgnoreCase(rateListSundaysPH.get(i+1).getUnitDuration().trim()) &&
                            rateListSundaysPH.get(i).getStartTime().trim().equalsIgnoreCase(rateListSundaysPH.get(i+1).getEndTime().trim()) &&
                            rateListSundaysPH.get(i).getEndTime().trim().equalsIgnoreCase(rateListSundaysPH.get(i+1).getStartTime().trim())) {
                        isSundaysPHAllDay = true;
                    } else {
                        isSundaysPHAllDay = false;
                        break;
                    }
                }
            }

            if (isSundaysPHAllDay) {
                CarparkRate allDay = new CarparkRate();
                allDay.setTimeRange("All day");
                allDay.setRate(rateListSundaysPH.get(0).getRate());
                allDay.setUnitDuration(rateListSundaysPH.get(0).getUnitDuration());
                allDayRateListSundaysPH.add(allDay);
            }
        }

        // Both the short-term note and the session note are always hidden for heavy vehicles.
        shortTermParking.setVisibility(View.GONE);
        parkingSession.setVisibility(View.GONE);

        LinearLayout weekdayLayout = findViewById(R.id.weekdayLayout);
        LinearLayout saturdayLayout = findViewById(R.id.saturdayLayout);
        LinearLayout sundayLayout = findViewById(R.id.sundayLayout);

        LinearLayout noRateLayout = findViewById(R.id.no_rate_layout);
        LinearLayout rateLayout = findViewById(R.id.rate_layout);

        CarRateAdapter carRateAdapter;
        if (!isWeekdaysAllDay) {
            carRateAdapter = new CarRateAdapter(getApplicationContext(), rateListWeekdays);
        } else {
            carRateAdapter = new CarRateAdapter(getApplicationContext(), allDayRateListWeekdays);
        }
        carRateAdapter.notifyDataSetChanged();
        weekdayList.setAdapter(carRateAdapter);
        ListAdapter adapter = weekdayList.getAdapter();
        int totalHeight = 0;

        final int adapterCount= adapter.getCount();
        // The two notes are shown according to their flags only when weekday rows exist. With no
        // weekday rows they are hidden whatever the flags say, together with the weekday block.
        // Example: a car park with only Saturday heavy-vehicle rows shows neither note.
        if (adapterCount > 0) {
            if (showPerminuteCharging) {
                minuteCharging.setVisibility(View.VISIBLE);
            }

            if (showParkingReserved) {
                parkingReserved.setVisibility(View.VISIBLE);
            }

            weekdayLayout.setVisibility(View.VISIBLE);

            for (int i=0; i<adapterCount; i++) {

                View item= adapter.getView(i, null, weekdayList);
                item.measure(0, 0);

                totalHeight+= item.getMeasuredHeight();
            }

            ViewGroup.LayoutParams params = weekdayList.getLayoutParams();

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                params.height= (totalHeight + (weekdayList.getDividerHeight() * (adapterCount - 1)));
            }
            else {
                if (adapterCount > 1) {
                    params.height= (int) ((totalHeight + (weekdayList.getDividerHeight() * (adapterCount - 1)))/1.5);
                } else {
                    params.height= (int) ((totalHeight + (weekdayList.getDividerHeight() * (adapterCount - 1)))/1.2);
                }
            }
            weekdayList.setLayoutParams(params);
        } else {
            weekdayLayout.setVisibility(View.GONE);
            minuteCharging.setVisibility(View.GONE);
            parkingReserved.setVisibility(View.GONE);
        }

        // The Saturday adapter and height follow the same rule as in the other load methods.
        if (!isSaturdaysAllDay) {
            carRateAdapter = new CarRateAdapter(getApplicationContext(), rateListSaturdays);
        } else {
            carRateAdapter = new CarRateAdapter(getApplicationContext(), allDayRateListSaturdays);
        }
        carRateAdapter.notifyDataSetChanged();
        saturdayList.setAdapter(carRateAdapter);

        adapter = saturdayList.getAdapter();
        totalHeight = 0;

        final int adapterCount2= adapter.getCount();

        if (adapterCount2 > 0) {
            saturdayLayout.setVisibility(View.VISIBLE);

            for (int i=0; i<adapterCount2; i++) {

                View item= adapter.getView(i, null, saturdayList);
                item.measure(0, 0);

                totalHeight+= item.getMeasuredHeight();
            }

            ViewGroup.LayoutParams params= saturdayList.getLayoutParams();

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                params.height= (totalHeight + (saturdayList.getDividerHeight() * (adapterCount2 - 1)));
            }
            else {
                if (adapterCount2 > 1) {
                    params.height= (int) ((totalHeight + (saturdayList.getDividerHeight() * (adapterCount2 - 1)))/1.5);
                } else {
                    params.height= (int) ((totalHeight + (saturdayList.getDividerHeight() * (adapterCount2 - 1)))/1.2);
                }
            }
            saturdayList.setLayoutParams(params);
        } else {
            saturdayLayout.setVisibility(View.GONE);
        }

        // The Sunday/public-holiday adapter and height follow the same rule as well.
        if (!isSundaysPHAllDay) {
            carRateAdapter = new CarRateAdapter(getApplicationContext(), rateListSundaysPH);
        } else {
            carRateAdapter = new CarRateAdapter(getApplicationContext(), allDayRateListSundaysPH);
        }
        carRateAdapter.notifyDataSetChanged();
        sundayList.setAdapter(carRateAdapter);
        adapter = sundayList.getAdapter();
        totalHeight = 0;

        final int adapterCount3= adapter.getCount();

        if (adapterCount3 > 0) {
            sundayLayout.setVisibility(View.VISIBLE);

            for (int i=0; i<adapterCount3; i++) {

                View item= adapter.getView(i, null, sundayList);
                item.measure(0, 0);

                totalHeight+= item.getMeasuredHeight();
            }

            ViewGroup.LayoutParams params= sundayList.getLayoutParams();

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                params.height= (totalHeight + (sundayList.getDividerHeight() * (adapterCount3 - 1)));
            }
            else {
                if (adapterCount3 > 1) {
                    params.height= (int) ((totalHeight + (sundayList.getDividerHeight() * (adapterCount3 - 1)))/1.5);
                } else {
                    params.height= (int) ((totalHeight + (sundayList.getDividerHeight() * (adapterCount3 - 1)))/1.2);
                }
            }
            sundayList.setLayoutParams(params);
        } else {
            sundayLayout.setVisibility(View.GONE);
        }

        // Same empty-state handling and the same two messages as loadCarRate.
        LinearLayout noteLayout = findViewById(R.id.note_layout);
        if (rateListWeekdays.size()==0 && rateListSaturdays.size()==0 && rateListSundaysPH.size()==0) {
            noRateLayout.setVisibility(View.VISIBLE);
            TextView noRateText = findViewById(R.id.no_rate_text);
            if (ShowMapMain.carparkError) {
                noRateText.setText("No parking charges is available for this vehicle type in this car park.");
            } else {
                noRateText.setText("No parking for this vehicle type in this car park.");
            }

            rateLayout.setVisibility(View.GONE);
            noteLayout.setVisibility(View.GONE);
        } else {
            noRateLayout.setVisibility(View.GONE);
            rateLayout.setVisibility(View.VISIBLE);
            noteLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The car park error flag is static and may change while this screen is in the background,
        // so the tab section's visibility is checked again each time the activity resumes.
        final LinearLayout tabContent = (LinearLayout) findViewById(R.id.tabContent);
        if (ShowMapMain.carparkError) {
            tabContent.setVisibility(View.GONE);
        } else {
            tabContent.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows a modal, indeterminate progress dialog with the loading message in the Cabin font. The
     * cancelable argument is false, so the back key does not cancel it, and the cancel listener
     * runs only if the dialog is cancelled from code.
     */
    public void showLoading() {
        SpannableString spannableTitle = new SpannableString("Please wait while we load the information.");
        spannableTitle.setSpan(new TypeFace(this, "fonts/Cabin-Regular.ttf"), 0, spannableTitle.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // A ContextThemeWrapper with the AppCompat light dialog theme styles this dialog, whatever
        // the activity's own theme is.
        progress = ProgressDialog.show(new ContextThemeWrapper(CarparkRateInformation.this, R.style.Theme_AppCompat_Light_Dialog), "", spannableTitle, true, false, new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                try {
                    if (loadLocationThread!=null)
                    {
                        // The field is cleared before the interrupt, so code that checks it
                        // afterwards finds no thread. The interrupt only sets the thread's
                        // interrupt flag; the thread has to respond to it.
                        Thread moribund = loadLocationThread;
                        loadLocationThread = null;
                        moribund.interrupt();
                    }
                } catch (Exception e) {
                    Log.e(getClass().getSimpleName(), "Exception : ", e);
                }

            }
        });
    }

    /**
     * Does nothing when showLoading has not run, because progress is still null then.
     */
    public void dismissLoading() {
        if (progress!=null) {
            progress.dismiss();
        }
    }

    /**
     * Loads the car park details on a worker thread and hands them to the UI thread. onPreExecute
     * shows the dialog, doInBackground reads the two XML feeds, and onPostExecute fills the views,
     * draws the car rates and dismisses the dialog.
     */
    private class AsyncClassAmenities extends AsyncTask<String, ArrayList<AmenitiesItem>, ArrayList<AmenitiesItem>> {
        @Override
        protected void onPreExecute() {
            showLoading();
        }

        @Override
        protected ArrayList<AmenitiesItem> doInBackground(String... param) {

            // amenitiesItem is replaced at each CarParkInfo start tag. data holds the most recent
            // text event until an end tag uses it.
            AmenitiesItem amenitiesItem = null;
            InputStream in = null;
            InputStream providerStream = null;
            String data = "";

            try {
                // The activity's field is replaced here on the worker thread, and this same list
                // is the one returned to onPostExecute.
                amenitiesList = new ArrayList<AmenitiesItem>();
                // The details request, on the line below, appends the car park number and fixed
                // query parameters to a URL from a string resource. NewFunctionXML then turns the
                // stream into a pull parser that is walked event by event until END_DOCUMENT.
                amenitiesItem = new AmenitiesItem();

                in = NewFunctionXML.loadXmlFromNetwork(getString(R.string.map_service_carpark_info) + cpkNo + "&sysId=BC16&cpkStatus=A");
                XmlPullParser parser = NewFunctionXML.parse(in);
                int eventType = parser.getEventType();
                String name = "";

                while (eventType != XmlPullParser.END_DOCUMENT) {

                    // getName returns null for text and document events. That is harmless here,
                    // because name is only compared in the tag cases.
                    name = parser.getName();

                    switch (eventType) {
                        case XmlPullParser.START_DOCUMENT:
                            break;

                        // A CarParkInfo start tag begins a new record. Other start tags are
                        // ignored, because values are taken at end tags.
                        case XmlPullParser.START_TAG:
                            if (name.equalsIgnoreCase("CarParkInfo")) {
                                amenitiesItem = new AmenitiesItem();
                            }
                            break;

                        // The text is held until the next end tag names the element it belongs to.
                        case XmlPullParser.TEXT:
                            data = parser.getText().toString();
                            break;

                        case XmlPullParser.END_TAG:
                            // At the end of a record, the provider feed for the same car park is
                            // fetched and parsed in a nested loop before the record is added to
                            // the list. The provider's name, contact number and email go onto the
                            // same item.
                            if (name.equalsIgnoreCase("CarParkInfo")) {
                                // Service provider details come from a separate feed for this car park
                                if (providerStream != null) {
                                    // A provider stream left open by an earlier record is closed
                                    // before the next one is opened, so only one is open at a
                                    // time; the finally block closes the last one.
                                    providerStream.close();
                                }
                                // This URL reads the cpkNo extra from the bundle again rather than
                                // using the cpkNo field.
                                providerStream = NewFunctionXML.loadXmlFromNetwork(getString(R.string.carpark_provider) + extras.getString("cpkNo").trim());
                                XmlPullParser providerParser = NewFunctionXML.parse(providerStream);
                                int providerEventType = providerParser.getEventType();
                                String providerName = "";
                                String providerData = "";

                                while (providerEventType != XmlPullParser.END_DOCUMENT) {
                                    providerName = providerParser.getName();

                                    switch (providerEventType) {
                                        case XmlPullParser.START_DOCUMENT:
                                            break;

                                        case XmlPullParser.TEXT:
                                            // Provider text goes through Html.fromHtml, so
                                            // entities and markup come out as plain text.
                                            providerData = Html.fromHtml(providerParser.getText().replaceAll(" ", " ")).toString();
                                            break;

                                        case XmlPullParser.END_TAG:
                                            if (providerName.equalsIgnoreCase("ServiceProviderName")) {
                                                amenitiesItem.setProviderName(providerData);
                                            } else if (providerName.equalsIgnoreCase("ServiceProviderContact")) {
                                                amenitiesItem.setProviderContactNum(providerData);
                                            } else if (providerName.equalsIgnoreCase("ServiceProviderEmail")) {
                                                // The provider email is stored in lower case.
                                                amenitiesItem.setProviderEmail(providerData.toLowerCase());
                                            } else {
                                                // Any other end tag clears the buffer, so text from
                                                // one provider element cannot end up in a later
                                                // field.
                                                providerData = "";
                                            }

                                            break;
                                    }

                                    providerEventType = providerParser.next();
                                }

                                // The item is added only after the provider fields are set, so
                                // each entry in the list is complete.
                                amenitiesList.add(amenitiesItem);
                            } else if (name.equalsIgnoreCase("CarParkType")) {
                                // Only the car park type goes through Html.fromHtml; every other
                                // value below is stored as the raw text.
                                amenitiesItem.setType(Html.fromHtml(data).toString());
                            } else if (name.equalsIgnoreCase("ShortTermParkingScheme")) {
                                amenitiesItem.setShortTerm(data);
                            } else if (name.equalsIgnoreCase("FreeParkingScheme")) {
                                amenitiesItem.setFreeParking(data);
                            } else if (name.equalsIgnoreCase("NightParkingScheme")) {
                                amenitiesItem.setNightParking(data);
                            } else if (name.equalsIgnoreCase("ClearanceHeight")) {
                                amenitiesItem.setClearanceHeight(data);
                            } else if (name.equalsIgnoreCase("NumofDecks")) {
                                amenitiesItem.setNumOfDecks(data);
                            } else if (name.equalsIgnoreCase("ParkingSystem")) {
                                amenitiesItem.setParkingSystem(data);
                            } else if (name.equalsIgnoreCase("ParkAndRideScheme")) {
                                amenitiesItem.setParkAndRideScheme(data);
                            } else if (name.equalsIgnoreCase("EnforcementOffice")) {
                                amenitiesItem.setEnforcementOffice(data);
                            } else if (name.equalsIgnoreCase("EnforcementOfficeEmail")) {
                                amenitiesItem.setEnforcementEmail(data);
                            } else if (name.equalsIgnoreCase("EnforcementOfficeTel3")) {
                                amenitiesItem.setEnforcementHotline(data);
                            }

                            // data is cleared after every end tag, so a value cannot be carried
                            // over to a later element.
                            data = "";
                            break;
                    }
                    eventType = parser.next();
                }
            } catch (IOException e) {
                // Each failure is only logged, and any records finished before it are still
                // returned. Example: if the provider fetch for the first record fails, that record
                // is never added and the list comes back empty.
                LogUtils.error(getClass().getSimpleName(), "Exception : ", e);
            } catch (XmlPullParserException e) {
                LogUtils.error(getClass().getSimpleName(), "Exception : ", e);
            } catch (Exception e) {
                LogUtils.error(getClass().getSimpleName(), "Exception : ", e);
            } finally {
                // Both streams are closed whichever path was taken; a failure while closing is
                // swallowed.
                try {
                    if (in != null) {
                        in.close();
                    }

                    if (providerStream != null) {
                        providerStream.close();
                    }
                } catch (Exception e) {
                    e.getMessage();
                }

            }

            return amenitiesList;
        }

        @Override
        protected void onPostExecute(final ArrayList<AmenitiesItem> amenitiesListDisplay) {
            // Only the first record is used. With an empty list, no detail views are filled, and
            // the car rates are drawn with the default flags before the dialog is dismissed.
            if (amenitiesListDisplay != null) {
                // A null list skips both the detail views and the rate draw, so only the dismiss
                // below runs.
                if (amenitiesListDisplay.size() > 0) {
                    // Every detail view below reads record 0.
                    TextView carparkType = (TextView) findViewById(R.id.carparkType);
                    carparkType.setText(amenitiesListDisplay.get(0).getType());

                    TextView carparkTerm = (TextView) findViewById(R.id.carparkTerm);
                    carparkTerm.setText(amenitiesListDisplay.get(0).getShortTerm());

                    TextView carparkFree = (TextView) findViewById(R.id.carparkFree);
                    carparkFree.setText(amenitiesListDisplay.get(0).getFreeParking());

                    TextView carparkNight = (TextView) findViewById(R.id.carparkNight);
                    carparkNight.setText(amenitiesListDisplay.get(0).getNightParking());

                    // A night-parking value of "Yes" shows the short-term note and hides the
                    // reserved note; any other value, "No" included, does the reverse. The flags
                    // are stored so that later tab switches keep the same choice.
                    if (amenitiesListDisplay.get(0).getNightParking().equalsIgnoreCase("Yes")) {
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

                    TextView carparkSystem = (TextView) findViewById(R.id.carparkSystem);
                    carparkSystem.setText(amenitiesListDisplay.get(0).getParkingSystem());

                    LinearLayout clearanceLayout = (LinearLayout) findViewById(R.id.clearance_height_layout);
                    TextView clearanceHeight = (TextView) findViewById(R.id.clearance_height_value);

                    // Clearance height hides its row when the value is null, empty or "NA",
                    // compared case-insensitively; otherwise only the text is set.
                    if (amenitiesListDisplay.get(0).getClearanceHeight()!=null) {
                        if (amenitiesListDisplay.get(0).getClearanceHeight().equalsIgnoreCase("") || amenitiesListDisplay.get(0).getClearanceHeight().equalsIgnoreCase("NA")) {
                            clearanceLayout.setVisibility(View.GONE);
                        } else {
                            clearanceHeight.setText(amenitiesListDisplay.get(0).getClearanceHeight());
                        }
                    } else {
                        clearanceLayout.setVisibility(View.GONE);
                    }

                    // The number of decks follows the same null, empty or "NA" rule as clearance
                    // height.
                    LinearLayout numDecksLayout = (LinearLayout) findViewById(R.id.numberOfDecks_layout);
                    TextView numberOfDecks = (TextView) findViewById(R.id.numberOfDecks_value);

                    if (amenitiesListDisplay.get(0).getNumOfDecks()!=null) {
                        if (amenitiesListDisplay.get(0).getNumOfDecks().equalsIgnoreCase("") || amenitiesListDisplay.get(0).getNumOfDecks().equalsIgnoreCase("NA")) {
                            numDecksLayout.setVisibility(View.GONE);
                        } else {
                            numberOfDecks.setText(amenitiesListDisplay.get(0).getNumOfDecks());
                        }
                    } else {
                        numDecksLayout.setVisibility(View.GONE);
                    }

                    // For the enforcement office, the TextView itself is hidden rather than a
                    // surrounding layout.
                    TextView enforcementOffice = (TextView) findViewById(R.id.enforcementOffice);

                    if (amenitiesListDisplay.get(0).getEnforcementOffice()!=null) {
                        if (amenitiesListDisplay.get(0).getEnforcementOffice().equalsIgnoreCase("") || amenitiesListDisplay.get(0).getEnforcementOffice().equalsIgnoreCase("NA")) {
                            enforcementOffice.setVisibility(View.GONE);
                        } else {
                            enforcementOffice.setText(amenitiesListDisplay.get(0).getEnforcementOffice());
                        }
                    } else {
                        enforcementOffice.setVisibility(View.GONE);
                    }

                    LinearLayout enforcementHotLayout = (LinearLayout) findViewById(R.id.enforcementHotline_layout);
                    TextView enforcementHotline = (TextView) findViewById(R.id.enforcementHotline);
                    ImageButton enforcementHotlineImg = (ImageButton) findViewById(R.id.contact_numImage2);

                    // The hotline is also stored as the tag of both views, so the shared click
                    // code reads the number from whichever view was tapped. ACTION_DIAL opens the
                    // dialler with the number filled in; it does not place the call.
                    if (amenitiesListDisplay.get(0).getEnforcementHotline()!=null) {
                        if (amenitiesListDisplay.get(0).getEnforcementHotline().equalsIgnoreCase("") || amenitiesListDisplay.get(0).getEnforcementHotline().equalsIgnoreCase("NA")) {
                            enforcementHotLayout.setVisibility(View.GONE);
                        } else {
                            enforcementHotLayout.setVisibility(View.VISIBLE);
                            enforcementHotline.setText(amenitiesListDisplay.get(0).getEnforcementHotline());
                            enforcementHotline.setTag(amenitiesListDisplay.get(0).getEnforcementHotline());
                            enforcementHotlineImg.setTag(amenitiesListDisplay.get(0).getEnforcementHotline());
                            enforcementHotline.setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {
                                    Intent intent = new Intent(Intent.ACTION_DIAL);
                                    intent.setData(Uri.parse("tel:" + v.getTag()));
                                    startActivity(intent);
                                }
                            });

                            enforcementHotlineImg.setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {
                                    Intent intent = new Intent(Intent.ACTION_DIAL);
                                    intent.setData(Uri.parse("tel:" + v.getTag()));
                                    startActivity(intent);
                                }
                            });
                        }
                    } else {
                        enforcementHotLayout.setVisibility(View.GONE);
                    }

                    LinearLayout enforcementEmailLayout = (LinearLayout) findViewById(R.id.enforcementEmail_layout);
                    TextView enforcementEmail = (TextView) findViewById(R.id.enforcementEmail);
                    ImageButton enforcementEmailImg = (ImageButton) findViewById(R.id.contact_emailImage2);

                    // Tapping an email row opens a chooser of apps that accept a mailto address.
                    // The address is read from record 0 at tap time, not from the view tag.
                    if (amenitiesListDisplay.get(0).getEnforcementEmail()!=null) {
                        if (amenitiesListDisplay.get(0).getEnforcementEmail().equalsIgnoreCase("") || amenitiesListDisplay.get(0).getEnforcementEmail().equalsIgnoreCase("NA")) {
                            enforcementEmailLayout.setVisibility(View.GONE);
                        } else {
                            enforcementEmailLayout.setVisibility(View.VISIBLE);
                            enforcementEmail.setText(amenitiesListDisplay.get(0).getEnforcementEmail());
                            enforcementEmail.setTag(amenitiesListDisplay.get(0).getEnforcementEmail());
                            enforcementEmailImg.setTag(amenitiesListDisplay.get(0).getEnforcementEmail());
                            enforcementEmail.setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {
                                    Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", amenitiesListDisplay.get(0).getEnforcementEmail(), null));
                                    startActivity(Intent.createChooser(emailIntent, "Send Email"));
                                }
                            });

                            enforcementEmailImg.setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {
                                    Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", amenitiesListDisplay.get(0).getEnforcementEmail(), null));
                                    startActivity(Intent.createChooser(emailIntent, "Send Email"));
                                }
                            });
                        }
                    } else {
                        enforcementEmailLayout.setVisibility(View.GONE);
                    }

                    LinearLayout providerNameLayout = (LinearLayout) findViewById(R.id.serviceProviderName_layout);
                    TextView carparkProviderName = (TextView) findViewById(R.id.carparkProviderName);

                    LinearLayout providerEmailLayout = (LinearLayout) findViewById(R.id.serviceProviderEmail_layout);
                    TextView carparkProviderEmail = (TextView) findViewById(R.id.carparkProviderEmail);
                    ImageButton carparkEmailImg = (ImageButton) findViewById(R.id.contact_emailImage1);

                    LinearLayout providerContactLayout = (LinearLayout) findViewById(R.id.serviceProviderNum_layout);
                    TextView carparkProviderContact = (TextView) findViewById(R.id.carparkProviderContact);
                    ImageButton carparkContactImg = (ImageButton) findViewById(R.id.contact_numImage1);

                    // Only a parking system of "Electronic Parking", compared case-insensitively,
                    // shows the per-minute and session notes and the service-provider rows. Any
                    // other system hides them and clears those two flags, so later tab switches
                    // keep them hidden.
                    if (amenitiesListDisplay.get(0).getParkingSystem().equalsIgnoreCase("Electronic Parking")) {
                        minuteCharging.setVisibility(View.VISIBLE);
                        parkingSession.setVisibility(View.VISIBLE);
                        showPerminuteCharging = true;
                        showParkingSession = true;
                        // The night-parking flags are set again here with the same rule as above.
                        if (amenitiesListDisplay.get(0).getNightParking().equalsIgnoreCase("Yes")) {
                            showShortTermParking = true;
                            showParkingReserved = false;
                        } else {
                            showShortTermParking = false;
                            showParkingReserved = true;
                        }

                        // The provider rows use the same null, empty or "NA" rule, and they show
                        // the row again explicitly when a value is present.
                        if (amenitiesListDisplay.get(0).getProviderName()!=null) {
                            if (amenitiesListDisplay.get(0).getProviderName().equalsIgnoreCase("") || amenitiesListDisplay.get(0).getProviderName().equalsIgnoreCase("NA")) {
                                providerNameLayout.setVisibility(View.GONE);
                            } else {
                                providerNameLayout.setVisibility(View.VISIBLE);
                                carparkProviderName.setText(amenitiesListDisplay.get(0).getProviderName());
                            }
                        } else {
                            providerNameLayout.setVisibility(View.GONE);
                        }

                        // The provider contact number is stored as the tag of both views for the
                        // dial handlers, in the same way as the enforcement hotline.
                        if (amenitiesListDisplay.get(0).getProviderContactNum()!=null) {
                            if (amenitiesListDisplay.get(0).getProviderContactNum().equalsIgnoreCase("") || amenitiesListDisplay.get(0).getProviderContactNum().equalsIgnoreCase("NA")) {
                                providerContactLayout.setVisibility(View.GONE);
                            } else {
                                providerContactLayout.setVisibility(View.VISIBLE);
                                carparkProviderContact.setText(amenitiesListDisplay.get(0).getProviderContactNum());
                                carparkProviderContact.setTag(amenitiesListDisplay.get(0).getProviderContactNum());
                                carparkContactImg.setTag(amenitiesListDisplay.get(0).getProviderContactNum());
                                carparkProviderContact.setOnClickListener(new View.OnClickListener() {
                                    public void onClick(View v) {
                                        Intent intent = new Intent(Intent.ACTION_DIAL);
                                        intent.setData(Uri.parse("tel:" + v.getTag()));
                                        startActivity(intent);
                                    }
                                });

                                carparkContactImg.setOnClickListener(new View.OnClickListener() {
                                    public void onClick(View v) {
                                        Intent intent = new Intent(Intent.ACTION_DIAL);
                                        intent.setData(Uri.parse("tel:" + v.getTag()));
                                        startActivity(intent);
                                    }
                                });
                            }
                        } else {
                            providerContactLayout.setVisibility(View.GONE);
                        }

                        // The provider email handlers read the address from record 0 when tapped,
                        // like the enforcement email handlers.
                        if (amenitiesListDisplay.get(0).getProviderEmail()!=null) {
                            if (amenitiesListDisplay.get(0).getProviderEmail().equalsIgnoreCase("") || amenitiesListDisplay.get(0).getProviderEmail().equalsIgnoreCase("NA")) {
                                providerEmailLayout.setVisibility(View.GONE);
                            } else {
                                providerEmailLayout.setVisibility(View.VISIBLE);
                                carparkProviderEmail.setText(amenitiesListDisplay.get(0).getProviderEmail());
                                carparkProviderEmail.setTag(amenitiesListDisplay.get(0).getProviderEmail());
                                carparkEmailImg.setTag(amenitiesListDisplay.get(0).getProviderEmail());
                                carparkProviderEmail.setOnClickListener(new View.OnClickListener() {
                                    public void onClick(View v) {
                                        Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", amenitiesListDisplay.get(0).getProviderEmail(), null));
                                        startActivity(Intent.createChooser(emailIntent, "Send Email"));
                                    }
                                });

                                carparkEmailImg.setOnClickListener(new View.OnClickListener() {
                                    public void onClick(View v) {
                                        Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", amenitiesListDisplay.get(0).getProviderEmail(), null));
                                        startActivity(Intent.createChooser(emailIntent, "Send Email"));
                                    }
                                });
                            }
                        } else {
                            providerEmailLayout.setVisibility(View.GONE);
                        }
                    } else {
                        // For non-electronic systems, all three provider rows are hidden without
                        // looking at the provider values.
                        parkingSession.setVisibility(View.GONE);
                        minuteCharging.setVisibility(View.GONE);
                        showPerminuteCharging = false;
                        showParkingSession = false;
                        if (amenitiesListDisplay.get(0).getNightParking().equalsIgnoreCase("Yes")) {
                            showShortTermParking = true;
                            showParkingReserved = false;
                        } else {
                            showShortTermParking = false;
                            showParkingReserved = true;
                        }

                        providerNameLayout.setVisibility(View.GONE);
                        providerContactLayout.setVisibility(View.GONE);
                        providerEmailLayout.setVisibility(View.GONE);
                    }

                    // Draws the car rates with the flags just set, because car is the tab shown as
                    // selected when the screen opens. The day lists are still the empty ones from
                    // the field initialisers, unless a tab tap has already replaced them.
                    loadCarRate();
                } else {
                    // An empty list still draws the car rates, with the show* flags left at their
                    // default of true.
                    loadCarRate();
                }
            }

            // The dialog closes after the detail views are filled and, for a non-null list, after
            // the rate lists are drawn.
            dismissLoading();

            super.onPostExecute(amenitiesListDisplay);
        }

    }
}
