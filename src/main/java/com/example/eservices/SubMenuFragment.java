/*
 * Displays a menu list defined in an XML resource passed as "urlHex", under an AppCompat action
 * bar with an up button titled by the "sub_category1" extra. onCreate parses the resource into
 * parallel arrays and hands only the labels to SubMenuAdapter. It logs a Firebase "screenView"
 * event for the screen and again for each tap, building screen names from the main and sub
 * categories carried between screens. A tap is routed by label and by whether the entry is a
 * contact: to a map, web view, contact screens, a common contact screen, or a nested copy of this
 * activity. That nested copy receives the same category extras.
 */
package com.example.eservices;

import android.content.Intent;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.example.contactus.BOSCActivity;
import com.example.contactus.CarparkMattersActivity;
import com.example.contactus.CommonContactActivity;
import com.example.contactus.InsidetheFlatActivity;
import com.example.contactus.MapBoxTabActivity;
import com.example.contactus.OutsidetheFlatActivity;
import com.example.contactus.UseofVacantStateLandActivity;
import com.example.eservices.adapter.SubMenuAdapter;
import com.example.util.LogUtils;
import com.example.util.TypeFaceUtil;
import com.google.firebase.analytics.FirebaseAnalytics;

import hdb.android.CommonData;
import hdb.android.R;
import hdb.android.TypeFace;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class SubMenuFragment extends AppCompatActivity {

    public static boolean firstEntry = true;
    SubMenuAdapter adapter;
    ListView listView;

    /**
     * Event parameters for Firebase. A new Bundle replaces it for each logged event.
     */
    Bundle params;
    FirebaseAnalytics mFirebaseAnalytics;

    /**
     * Parallel arrays filled from the XML, where slot i describes the i-th menuitem and each array
     * is sized by the resources element's "total" attribute.
     */
    private String[] items;
    private String[] urls;
    private int[] urlHexs;
    private boolean[] iscontacts;
    private String[] contactTypes;

    /**
     * These empty defaults survive only when no extras arrive. Bundle.getString returns null for a
     * missing key, which then replaces them.
     */
    private String subCategory = "";
    private String mainCategory = "";

    public static final int MESSAGE_DOWNLOAD_STARTED = 1000;
    public static final int MESSAGE_DOWNLOAD_COMPLETE = 1001;
    public static final int MESSAGE_UPDATE_PROGRESS_BAR = 1002;
    public static final int MESSAGE_DOWNLOAD_CANCELED = 1003;
    public static final int MESSAGE_CONNECTING_STARTED = 1004;
    public static final int MESSAGE_ENCOUNTERED_ERROR = 1005;

    private int urlHex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sub_menu_layout);
        listView = findViewById(R.id.listView);
        TypeFaceUtil.overrideFont(getApplicationContext(), "SERIF", "fonts/Cabin-Bold.ttf");
        Bundle extras = getIntent().getExtras();
        // Analytics and params are set up before the early return, so they exist even when no
        // extras were passed.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        params = new Bundle();
        // Without extras the action bar is not configured and no list is built.
        if (extras == null)
            return;
        if (getIntent().getExtras() != null) {
            subCategory = getIntent().getExtras().getString("sub_category1");
            urlHex = extras.getInt("urlHex");
            mainCategory = getIntent().getExtras().getString("main_category");
            params = new Bundle();
            // Joins the categories, e.g. main_category "Parking" and sub_category1 "Season" give
            // the screen name "Parking - Season".
            params.putString("screenName", mainCategory + " - " + subCategory);
            params.putString("environment", CommonData.site_environment);
            params.putString("gtm_container_id_version", CommonData.GTM_ID);
            mFirebaseAnalytics.logEvent("screenView", params);
        }
        // getSupportActionBar assumes the theme supplies an action bar. The home button shown here
        // is handled in onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayUseLogoEnabled(false);
        getSupportActionBar().setIcon(android.R.color.transparent);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.action_bar_color)));
        getSupportActionBar().setHomeActionContentDescription(getResources().getString(R.string.back_button));
        // The bar title is sub_category1 in the bold font, not the "title" extra that callers also
        // put in the bundle.
        SpannableString string = new SpannableString(subCategory);
        string.setSpan(new TypeFace(getApplicationContext(), "fonts/Cabin-Bold.ttf"), 0, string.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        getSupportActionBar().setTitle(string);


        // Menu entries are read from the XML resource passed in "urlHex"
        XmlResourceParser xmlParser = getResources().getXml(urlHex);
        // Index of the next menuitem slot, advanced once per menuitem element.
        int itemCount = 0;

        try {
            // Visits each parser event in order; next() at the bottom advances past every event.
            while (xmlParser.getEventType() != XmlPullParser.END_DOCUMENT) {
                if (xmlParser.getEventType() == XmlPullParser.START_TAG) {
                    String label = xmlParser.getName();
                    if (label.equalsIgnoreCase("resources")) {
                        // The resources element must precede the menuitem elements, and "total"
                        // must be at least their count, because itemCount indexes the arrays
                        // without bounds checks.
                        int total = Integer.parseInt(xmlParser.getAttributeValue(null, "total"));
                        items = new String[total];
                        urls = new String[total];
                        urlHexs = new int[total];
                        iscontacts = new boolean[total];
                        contactTypes = new String[total];
                    } else if (label.equalsIgnoreCase("menuitem")) {
                        items[itemCount] = xmlParser.getAttributeValue(null,
                                "id");
                        // A resource-reference url yields its nonzero id, meaning a nested menu.
                        // Plain text yields 0, and the raw string is stored in urls.
                        urlHexs[itemCount] = xmlParser.getAttributeResourceValue(
                                null, "url", 0);
                        if (urlHexs[itemCount] == 0) {
                            urls[itemCount] = xmlParser.getAttributeValue(null,
                                    "url");
                        }

                        // Any iscontact attribute, whatever its value, marks a contact entry. The
                        // value is later sent to CommonContactActivity as "contactType".
                        String contactType = xmlParser.getAttributeValue(null, "iscontact");
                        if (contactType == null) {
                            iscontacts[itemCount] = false;
                        } else {
                            iscontacts[itemCount] = true;
                            contactTypes[itemCount] = contactType;
                        }
                        itemCount++;
                    }
                } else if (xmlParser.getEventType() == XmlPullParser.END_TAG) {
                } else if (xmlParser.getEventType() == XmlPullParser.TEXT) {
                } else
                    xmlParser.getEventType();
                xmlParser.next();
            }
            xmlParser.close();
        } catch (XmlPullParserException e) {
            // Errors are logged only. Entries parsed before the failure remain, and the list is
            // still built.
            LogUtils.error(getClass().getSimpleName(), "Exception : ", e);
        } catch (IOException e) {
            LogUtils.error(getClass().getSimpleName(), "Exception : ", e);
        }

        // Only the labels go to the adapter. Routing data stays in this activity's arrays and is
        // read by the clicked position.
        adapter = new SubMenuAdapter(getApplicationContext(), items, null, null, null, null, null, null);
        listView.setAdapter(adapter);
        // One listener on the ListView handles all rows, using the row position reported by the
        // click.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                params = new Bundle();
                // Extends the screen name with the tapped label, e.g. "Parking - Season - Apply".
                params.putString("screenName", mainCategory + " - " + subCategory + " - " + items[position]);
                params.putString("environment", CommonData.site_environment);
                params.putString("gtm_container_id_version", CommonData.GTM_ID);
                mFirebaseAnalytics.logEvent("screenView", params);
                if (iscontacts[position] == false) {
                    // Checked before the url test, so an entry labelled "Lot Availability" in any
                    // letter case opens MapBoxTabActivity whatever its url. The label goes under
                    // the key "subCateogry", spelled as shown, and the empty data bundle adds no
                    // extras.
                    if (items[position].equalsIgnoreCase("Lot Availability")) {
                        Intent webIntent = new Intent(SubMenuFragment.this, MapBoxTabActivity.class);
                        Bundle data = new Bundle();
                        webIntent.putExtra("main_category", mainCategory);
                        webIntent.putExtra("sub_category1", subCategory);
                        webIntent.putExtra("subCateogry", items[position]);
                        webIntent.putExtras(data);
                        startActivity(webIntent);
                    } else if (urlHexs[position] == 0) {
                        Intent webIntent = new Intent(SubMenuFragment.this, WebviewActivity.class);
                        Bundle data = new Bundle();
                        webIntent.putExtra("main_category", mainCategory);
                        data.putString("title", items[position]);
                        data.putString("url", urls[position]);
                        webIntent.putExtras(data);
                        startActivity(webIntent);
                    } else {
                        // A resource url opens another SubMenuFragment. sub_category1 is passed
                        // unchanged, so the nested bar keeps this screen's title while "urlHex"
                        // selects the new list.
                        Intent menuIntent = new Intent(SubMenuFragment.this, SubMenuFragment.class);
                        Bundle data = new Bundle();
                        menuIntent.putExtra("main_category", mainCategory);
                        menuIntent.putExtra("sub_category1", subCategory);
                        data.putString("title", items[position]);
                        data.putInt("urlHex", urlHexs[position]);
                        menuIntent.putExtras(data);
                        startActivity(menuIntent);
                    }
                } else {
                    // Contact entries are matched by label against string resources, ignoring
                    // case. The first matching branch wins, and each dedicated screen gets both
                    // categories plus the label as "title".
                    if (items[position].equalsIgnoreCase(getResources().getString(R.string.inside_the_flat))) {
                        Intent menuIntent = new Intent(SubMenuFragment.this, InsidetheFlatActivity.class);
                        Bundle data = new Bundle();
                        menuIntent.putExtra("main_category", mainCategory);
                        menuIntent.putExtra("sub_category1", subCategory);
                        data.putString("title", items[position]);
                        menuIntent.putExtras(data);
                        startActivity(menuIntent);
                    } else if (items[position].equalsIgnoreCase(getResources().getString(R.string.outside_the_flat))) {
                        Intent menuIntent = new Intent(SubMenuFragment.this, OutsidetheFlatActivity.class);
                        Bundle data = new Bundle();
                        menuIntent.putExtra("main_category", mainCategory);
                        menuIntent.putExtra("sub_category1", subCategory);
                        data.putString("title", items[position]);
                        menuIntent.putExtras(data);
                        startActivity(menuIntent);
                    } else if (items[position].equalsIgnoreCase(getResources().getString(R.string.car_park_matters))) {
                        Intent menuIntent = new Intent(SubMenuFragment.this, CarparkMattersActivity.class);
                        Bundle data = new Bundle();
                        menuIntent.putExtra("main_category", mainCategory);
                        menuIntent.putExtra("sub_category1", subCategory);
                        data.putString("title", items[position]);
                        menuIntent.putExtras(data);
                        startActivity(menuIntent);
                    } else if (items[position].equalsIgnoreCase(getResources().getString(R.string.vacant_state_land))) {
                        Intent menuIntent = new Intent(SubMenuFragment.this, UseofVacantStateLandActivity.class);
                        Bundle data = new Bundle();
                        menuIntent.putExtra("main_category", mainCategory);
                        menuIntent.putExtra("sub_category1", subCategory);
                        data.putString("title", items[position]);
                        menuIntent.putExtras(data);
                        startActivity(menuIntent);
                    } else if (items[position].equalsIgnoreCase(getResources().getString(R.string.events)) ||
                            items[position].equalsIgnoreCase(getResources().getString(R.string.filming)) ||
                            items[position].equalsIgnoreCase(getResources().getString(R.string.park_usage)) ||
                            items[position].equalsIgnoreCase(getResources().getString(R.string.bbq_pits))) {
                        // Events, filming, park usage and BBQ pits share the vacant state land
                        // screen, which tells them apart by the "title" extra it receives.
                        Intent menuIntent = new Intent(SubMenuFragment.this, UseofVacantStateLandActivity.class);
                        Bundle data = new Bundle();
                        menuIntent.putExtra("main_category", mainCategory);
                        menuIntent.putExtra("sub_category1", subCategory);
                        data.putString("title", items[position]);
                        menuIntent.putExtras(data);
                        startActivity(menuIntent);
                    }else if (items[position].equalsIgnoreCase(getResources().getString(R.string.bo_sc))) {
                        Intent menuIntent = new Intent(SubMenuFragment.this, BOSCActivity.class);
                        Bundle data = new Bundle();
                        menuIntent.putExtra("main_category", mainCategory);
                        menuIntent.putExtra("sub_category1", subCategory);
                        data.putString("title", items[position]);
                        menuIntent.putExtras(data);
                        startActivity(menuIntent);
                    } else {
                        // A contact label with no dedicated screen goes to CommonContactActivity
                        // when its url is raw text. main_category is fixed to "submenu" there
                        // instead of the real category, and the iscontact value is passed as
                        // "contactType".
                        if (urlHexs[position] == 0) {
                            Intent webIntent = new Intent(SubMenuFragment.this, CommonContactActivity.class);
                            webIntent.putExtra("main_category", "submenu");
                            webIntent.putExtra("sub_category1", subCategory);

                            // These extras go straight onto the intent rather than through a
                            // Bundle; the receiver reads them the same way.
                            webIntent.putExtra("title", items[position]);
                            webIntent.putExtra("url", urls[position]);
                            webIntent.putExtra("contactType", contactTypes[position]);
                            startActivity(webIntent);
                        } else {
                            // A contact entry whose url is a resource reference opens a nested
                            // list just as non-contact entries do.
                            Intent menuIntent = new Intent(SubMenuFragment.this, SubMenuFragment.class);
                            Bundle data = new Bundle();
                            menuIntent.putExtra("main_category", mainCategory);
                            menuIntent.putExtra("sub_category1", subCategory);
                            data.putString("title", items[position]);
                            data.putInt("urlHex", urlHexs[position]);
                            menuIntent.putExtras(data);
                            startActivity(menuIntent);
                        }
                    }
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up button in the action bar closes this screen, returning to the one that launched
        // it.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Back closes this screen as well, going to the previous screen in the stack.
        finish();
        super.onBackPressed();

    }

}
