/*
 * Shows one car park's details. The launching intent's extras supply its number, name and
 * coordinates; the name goes into the layout, and a Mapbox map view is set up with a remote style.
 * onCreate then starts AsyncClassAmenities, which shows a progress dialog and downloads a car-park
 * XML feed. For each CarParkInfo record it also downloads a provider feed, then fills the detail
 * views from the first record and dismisses the dialog. Lifecycle callbacks forward to the map
 * view, and onDestroy cancels the task and closes the dialog.
 */
package com.example.mapservices;

import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.core.app.NavUtils;
import androidx.core.app.TaskStackBuilder;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.example.mapservices.model.AmenitiesItem;
import com.example.swipefragmentslibrary.PageIndicator;
import com.example.util.LogUtils;
import com.example.util.NewFunctionXML;
import com.example.util.TypeFaceUtil;
import com.mapbox.mapboxsdk.Mapbox;
import com.mapbox.mapboxsdk.annotations.IconFactory;
import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.maps.OnMapReadyCallback;
import com.mapbox.mapboxsdk.maps.Style;

import hdb.android.R;
import hdb.android.TypeFace;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class SampleCirclesDefault2 extends AppCompatActivity {

    private View content;
    ImageView oneMapLogo;
    /**
     * Static field, assigned in onCreate, forwarded every lifecycle callback, and set to null at
     * the end of onDestroy after the map's own onDestroy.
     */
    public static MapView oneMap;
    PageIndicator mIndicator;
    ViewPager mPager;
    ImageView pullDown;
    Bundle extras;
    /**
     * Created by showLoading and dismissed by dismissLoading; it stays null until the task's
     * onPreExecute first runs.
     */
    private ProgressDialog progress;
    /**
     * Interrupted and cleared when the progress dialog is cancelled.
     */
    Thread loadLocationThread;
    Location userLocation;
    double longitude;
    double latitude = 0;
    private MapboxMap map;
    private String vibrant_city = "https://maps-json.onemap.sg/Default.json";
    /**
     * Request code compared in onRequestPermissionsResult; results carrying any other code are
     * ignored.
     */
    private static final int PERMISSIONS_LOCATION = 0;

    /**
     * Replaced in onCreate and again at the start of doInBackground; the background task fills
     * this same list and returns it as its result.
     */
    private ArrayList<AmenitiesItem> amenitiesList;
    /**
     * Kept so onDestroy can cancel the download if the activity goes away first.
     */
    private AsyncClassAmenities amenitiesTask;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.map_layout);

        // Replaces the app's SERIF typeface with the bundled Cabin font before any text is drawn.
        TypeFaceUtil.overrideFont(getApplicationContext(), "SERIF", "fonts/Cabin-Regular.ttf");
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayUseLogoEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setIcon(android.R.color.transparent);
        // The action bar shows only the Up arrow over a colour from resources; the content
        // description lets accessibility services announce it as the back button.
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.action_bar_color)));
        getSupportActionBar().setHomeActionContentDescription(getResources().getString(R.string.back_button));

        amenitiesList = new ArrayList<>();

        // May be null when the activity is started without extras; the title, coordinates and map
        // setup below are then skipped.
        extras = getIntent().getExtras();

        // Registers the Mapbox access token from string resources on the library's singleton.
        Mapbox.getInstance(this, getString(R.string.access_token));
        oneMapLogo = findViewById(R.id.onemap_logo);
        // Alpha runs from 0 to 255, so 100 leaves the logo background about 39 percent opaque (100
        // / 255 ≈ 0.39).
        oneMapLogo.getBackground().setAlpha(100);
        oneMap = findViewById(R.id.mapView);
        // The map view receives the saved state here; each later lifecycle callback in this class
        // forwards to it in the same way.
        oneMap.onCreate(savedInstanceState);


        if (extras != null) {
            TextView carparktext = findViewById(R.id.blockName);
            // Shows the trimmed car-park number on the first line and the name on the second; trim
            // is called on cpkNo, so that extra must be present.
            carparktext.setText(extras.getString("cpkNo").trim() + "\n" + extras.getString("name"));
            carparktext.setGravity(Gravity.CENTER_HORIZONTAL);
            // getDouble returns 0.0 for a missing key, so absent coordinates become 0, 0.
            longitude = extras.getDouble("lng");
            latitude = extras.getDouble("lat");

            IconFactory iconFactory = IconFactory.getInstance(this);
            Drawable iconDrawable = ContextCompat.getDrawable(SampleCirclesDefault2.this, R.drawable.new_carpark_);


            // The map loads asynchronously; the map field stays null until this callback runs on
            // the main thread.
            oneMap.getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(@NonNull MapboxMap mapboxMap) {
                    map = mapboxMap;

                    // Turns off the map's built-in attribution and logo overlays.
                    map.getUiSettings().setAttributionEnabled(false);
                    map.getUiSettings().setLogoEnabled(false);

                    // The style comes from the remote JSON URI held in vibrant_city; the loaded
                    // callback adds nothing, so the map shows only that style.
                    map.setStyle(new Style.Builder().fromUri(vibrant_city),
                            new Style.OnStyleLoaded() {
                                @Override
                                public void onStyleLoaded(@NonNull Style style) {

                                }
                            });

                }
            });

        }

        // Runs whether or not extras exist. The empty string argument is never read by
        // doInBackground.
        amenitiesTask = new AsyncClassAmenities();
        amenitiesTask.execute("");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:

                // Up always targets MainActivity, whichever screen opened this one.
                Intent upIntent = new Intent(SampleCirclesDefault2.this, hdb.android.MainActivity.class);
                // shouldUpRecreateTask is true when this activity runs in another app's task; a
                // new task holding MainActivity is then started and this activity finished.
                if (NavUtils.shouldUpRecreateTask(this, upIntent)) {
                    // This activity is NOT part of this app's task, so create a new task
                    // when navigating up, with a synthesized back stack.
                    TaskStackBuilder.create(this)
                            .addNextIntent(upIntent)
                            .startActivities();
                    finish();
                } else {
                    // This activity is part of this app's task, so simply
                    // navigate up to the logical parent activity.
                    try {
                        // If navigating up throws, the catch pops the framework fragment back
                        // stack, or falls back to a normal back press when that stack is empty.
                        NavUtils.navigateUpTo(this, upIntent);
                    } catch (Exception e) {
                        FragmentManager fragm = getFragmentManager();
                        if (fragm.getBackStackEntryCount() > 0) {
                            fragm.popBackStack();
                        } else {
                            onBackPressed();
                        }
                    }
                }

                // Returning true marks the Up press as handled so the superclass does not act on
                // it too.
                return true;
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onResume() {
        super.onResume();
        oneMap.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        oneMap.onPause();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        oneMap.onLowMemory();
    }

    @Override
    public void onDestroy() {
        // Cancelling with true interrupts the background thread, and AsyncTask then skips
        // onPostExecute, so views of a destroyed activity are not touched.
        if (amenitiesTask != null) {
            amenitiesTask.cancel(true);
        }
        // Closes the dialog while its window is still attached to this activity.
        dismissLoading();
        super.onDestroy();
        oneMap.onDestroy();
        // Cleared after destroying the map so the static field no longer holds this activity's
        // view.
        oneMap = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        oneMap.onSaveInstanceState(outState);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode != PERMISSIONS_LOCATION) {
            return;
        }

        // An empty results array means the permission request was interrupted, so the first entry
        // is read only when one exists.
        if (grantResults.length > 0) {
            int firstResult = grantResults[0];
        }
    }

    public void showLoading() {
        SpannableString s = new SpannableString("Please wait while we load the information.");
        // The span covers the whole message, from 0 to its length, drawing it in the Cabin font.
        s.setSpan(new TypeFace(this, "fonts/Cabin-Regular.ttf"), 0, s.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Indeterminate and not cancelable by the user, so the cancel listener runs only if cancel
        // is called on the dialog in code.
        progress = ProgressDialog.show(new ContextThemeWrapper(this, R.style.Theme_AppCompat_Light_Dialog), "", s, true, false, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                try {
                    if (loadLocationThread != null) {
                        // Copying the field and clearing it before interrupting means a second
                        // cancel finds null and does not interrupt again.
                        Thread t = loadLocationThread;

                        loadLocationThread = null;

                        t.interrupt();
                    }
                } catch (Exception e) {
                    LogUtils.error(this.getClass().getSimpleName(), "Exception : ", e);
                }
            }
        });
    }

    /**
     * Does nothing if showLoading has not run; otherwise dismisses the most recently created
     * dialog.
     */
    public void dismissLoading() {
        if (progress != null) {
            progress.dismiss();
        }
    }


    /**
     * Inner, non-static task, so its callbacks use the activity's extras, amenitiesList, dialog
     * and views; no progress values are published.
     */
    private class AsyncClassAmenities extends AsyncTask<String, ArrayList<AmenitiesItem>, ArrayList<AmenitiesItem>> {

        @Override
        protected void onPreExecute() {

            // Runs on the UI thread before doInBackground, so the dialog is up for the whole
            // download.
            showLoading();
        }

        @Override
        protected ArrayList<AmenitiesItem> doInBackground(String... param) {

            InputStream is = null;
            InputStream providerStream = null;

            try {
                amenitiesList = new ArrayList<>();

                // An item exists even before the first CarParkInfo start tag, so field end tags
                // outside a record still have a target.
                AmenitiesItem amenitiesItem = new AmenitiesItem();


                is = NewFunctionXML.loadXmlFromNetwork(getString(R.string.map_service_carpark_info) + extras.getString("cpkNo").trim()+"&sysId=BC16&cpkStatus=A");
                // The request above appends the trimmed car-park number and fixed sysId and
                // cpkStatus parameters to the car-park info base URL from resources.
                XmlPullParser xpp = NewFunctionXML.parse(is);
                int event = xpp.getEventType();

                String tagName = null;
                // Holds the latest text seen since the previous end tag; each end tag consumes it
                // and resets it to empty, so an element without text stores an empty string.
                String tagvalue = "";

                while (event != XmlPullParser.END_DOCUMENT) {

                    // getName returns null for text and document events; tagName is only read in
                    // the tag cases, where it is set.
                    tagName = xpp.getName();

                    switch (event) {
                        case XmlPullParser.START_TAG:

                            if (tagName.equalsIgnoreCase("CarParkInfo")) {
                                // A fresh item per record keeps values from one CarParkInfo from
                                // carrying into the next.
                                amenitiesItem = new AmenitiesItem();
                            }

                            break;

                        case XmlPullParser.END_TAG:
                            if (tagName.equalsIgnoreCase("CarParkType")) {
                                // Only the car-park type goes through Html.fromHtml, turning
                                // entities and markup into plain text; the other fields are stored
                                // as received.
                                amenitiesItem.setType(Html.fromHtml(tagvalue).toString());
                            } else if (tagName.equalsIgnoreCase("ShortTermParkingScheme")) {
                                amenitiesItem.setShortTerm(tagvalue);
                            } else if (tagName.equalsIgnoreCase("FreeParkingScheme")) {
                                amenitiesItem.setFreeParking(tagvalue);
                            } else if (tagName.equalsIgnoreCase("NightParkingScheme")) {
                                amenitiesItem.setNightParking(tagvalue);
                            } else if (tagName.equalsIgnoreCase("ParkingSystem")) {
                                amenitiesItem.setParkingSystem(tagvalue);
                            } else if (tagName.equalsIgnoreCase("ParkAndRideScheme")) {
                                amenitiesItem.setParkAndRideScheme(tagvalue);
                            } else if (tagName.equalsIgnoreCase("CarParkInfo")) {

                                // Fetch the service provider details for this car park
                                if (providerStream != null) {
                                    // Closing the previous provider stream before opening the next
                                    // leaves at most one open, which the finally block closes.
                                    providerStream.close();
                                }
                                // The provider lookup uses the car-park number from the extras,
                                // not anything read from the record, so every record gets the same
                                // provider details.
                                providerStream = NewFunctionXML.loadXmlFromNetwork(getString(R.string.carpark_provider) + extras.getString("cpkNo").trim());

                                XmlPullParser parser = NewFunctionXML.parse(providerStream);
                                int providerEvent = parser.getEventType();

                                String providerTagName = null;
                                String providerTagValue = "";

                                while (providerEvent != XmlPullParser.END_DOCUMENT) {

                                    providerTagName = parser.getName();

                                    switch (providerEvent) {
                                        case XmlPullParser.START_TAG:


                                            break;

                                        case XmlPullParser.END_TAG:

                                            if (providerTagName.equalsIgnoreCase("ServiceProviderName")) {
                                                amenitiesItem.setProviderName(providerTagValue);
                                            } else if (providerTagName.equalsIgnoreCase("ServiceProviderContact")) {
                                                amenitiesItem.setProviderContactNum(providerTagValue);
                                            }
                                            // As in the outer loop, the last text before an end
                                            // tag is stored and then reset.
                                            providerTagValue = "";

                                            break;

                                        case XmlPullParser.START_DOCUMENT:
                                            break;
                                        case XmlPullParser.TEXT:
                                            providerTagValue = parser.getText().replaceAll(" ", " ");
                                            providerTagValue = Html.fromHtml(providerTagValue).toString();
                                            break;

                                        default:
                                            break;
                                    }
                                    providerEvent = parser.next();
                                }


                                // An item joins the list only at its closing CarParkInfo tag,
                                // after its provider details are set; a record cut off by an error
                                // is not added.
                                amenitiesList.add(amenitiesItem);

                            }

                            tagvalue = "";
                            break;

                        case XmlPullParser.START_DOCUMENT:
                            break;
                        case XmlPullParser.TEXT:
                            tagvalue = xpp.getText();
                            break;

                        default:
                            break;
                    }
                    // next returns END_DOCUMENT once the input is exhausted, which ends the loop.
                    event = xpp.next();
                }

            } catch (IOException e) {
                // Every failure is logged and swallowed; records added before it stay in the
                // returned list, so the result can be partial or empty.
                LogUtils.error(getClass().getSimpleName(), "Exception : ", e);
            } catch (XmlPullParserException e) {
                LogUtils.error(getClass().getSimpleName(), "Exception : ", e);
            } catch (Exception e) {
                LogUtils.error(getClass().getSimpleName(), "Exception : ", e);
            } finally {
                // Both streams are closed here whether parsing finished or failed; an error on
                // close is only logged.
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        LogUtils.error(getClass().getSimpleName(), "Exception : ", e);
                    }
                }
                if (providerStream != null) {
                    try {
                        providerStream.close();
                    } catch (IOException e) {
                        LogUtils.error(getClass().getSimpleName(), "Exception : ", e);
                    }
                }

            }

            return amenitiesList;
        }

        @Override
        protected void onPostExecute(ArrayList<AmenitiesItem> result) {
            // Nothing was loaded, e.g. after a network error
            if (result == null || result.isEmpty()) {
                // The detail views keep their layout contents in this case.
                dismissLoading();
                super.onPostExecute(result);
                return;
            }

            TextView type = findViewById(R.id.type_carparkvalue);
            // Only the first record is displayed; any later records are ignored.
            type.setText(result.get(0).getType());

            TextView shortterm = findViewById(R.id.shortterm_value);
            shortterm.setText(result.get(0).getShortTerm());

            TextView freeparking = findViewById(R.id.freeparking_value);
            freeparking.setText(result.get(0).getFreeParking());

            TextView nightparking = findViewById(R.id.nightparking_value);
            nightparking.setText(result.get(0).getNightParking());

            TextView parkingSystemView = findViewById(R.id.parkingsystem_value);
            parkingSystemView.setText(result.get(0).getParkingSystem());

            // Provider rows are considered only when both values were found; each row then becomes
            // visible only if its own value is non-empty, otherwise it keeps its layout
            // visibility.
            if (result.get(0).getProviderName() != null && result.get(0).getProviderContactNum() != null) {
                LinearLayout serviceproviderlayout = findViewById(R.id.serviceProviderName_layout);
                LinearLayout serviceprovidernumlayout = findViewById(R.id.serviceProviderNum_layout);
                TextView serviceprovidername = findViewById(R.id.serviceProviderName_value);
                TextView serviceprovidernum = findViewById(R.id.serviceProviderNum_value);

                ImageButton contact_num1 = findViewById(R.id.contact_numImage1);

                if (!result.get(0).getProviderName().equalsIgnoreCase("")) {
                    serviceproviderlayout.setVisibility(View.VISIBLE);
                    serviceprovidername.setText(result.get(0).getProviderName());
                }
                if (!result.get(0).getProviderContactNum().equalsIgnoreCase("")) {
                    serviceprovidernumlayout.setVisibility(View.VISIBLE);
                    serviceprovidernum.setText(result.get(0).getProviderContactNum());
                    // The number is stored as the tag of both the text and the image button, and
                    // each click handler builds a tel: URI from the tag of the view clicked.
                    serviceprovidernum.setTag(result.get(0).getProviderContactNum());
                    contact_num1.setTag(result.get(0).getProviderContactNum());

                    serviceprovidernum.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // ACTION_DIAL opens the dialer with the number filled in without
                            // placing the call, so no call permission is needed.
                            Intent callIntent = new Intent(Intent.ACTION_DIAL);
                            callIntent.setData(Uri.parse("tel:" + v.getTag()));
                            startActivity(callIntent);
                        }
                    });

                    contact_num1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent callIntent = new Intent(Intent.ACTION_DIAL);
                            callIntent.setData(Uri.parse("tel:" + v.getTag()));
                            startActivity(callIntent);
                        }
                    });
                }

            }


            // The dialog closes only after the views are filled.
            dismissLoading();
            super.onPostExecute(result);
        }
    }
}
