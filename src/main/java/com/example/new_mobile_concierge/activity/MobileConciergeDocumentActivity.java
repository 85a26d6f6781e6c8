/*
 * Shows one appointment's documents as a horizontal carousel that snaps one card at a time, or a
 * no-documents panel when there is nothing to show. onCreate logs a screen view, binds views
 * through init, copies the launch extras into fields and into CommonData, and then calls setData.
 * setData picks its source by listtype: "B" takes the JSON array of the BranchDocumentData entry
 * whose topic1 matches, "R" takes DocumentData.documentArrayList and "S" takes
 * SaleDocumentData.saleDocumentArrayList. The header back button and system back both go to
 * GetQueueNumberScreenActivity, with extras rebuilt from CommonData's appointment fields.
 */
package com.example.new_mobile_concierge.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.example.mobile_concierge.datalayer.DataSource;
import com.example.mobile_concierge.model.DocumentList;
import com.example.new_mobile_concierge.adapter.MobileConciergeBranchDocumentAdapter;
import com.example.new_mobile_concierge.adapter.MobileConciergeDocumentAdapter;
import com.example.new_mobile_concierge.model.BranchDocumentData;
import com.example.new_mobile_concierge.model.DocumentData;
import com.example.new_mobile_concierge.model.SaleDocumentData;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.rbrooks.indefinitepagerindicator.IndefinitePagerIndicator;

import hdb.android.CommonData;
import hdb.android.MainActivity;
import hdb.android.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class MobileConciergeDocumentActivity extends AppCompatActivity {
    private RecyclerView recyclerView;
    DataSource datasource;
    Bundle extras;
    ArrayList<DocumentList> documents = null;
    String[] documentList;
    /**
     * Static, so this list of lists is shared by every instance of the activity. Each "R" run of
     * setData replaces it with a new list; "S" runs do the same for saleDoclists.
     */
    public static ArrayList<List<DocumentData>> lists;
    public static ArrayList<List<SaleDocumentData>> saleDoclists;
    /**
     * Static working copies. setData clears each one before refilling it, so items from an earlier
     * run are never kept.
     */
    static List<DocumentData> mainDocumentlist = new ArrayList<>();
    static List<SaleDocumentData> mainSaleDocumentlist = new ArrayList<>();
    private static DocumentData documentData;
    private static SaleDocumentData saleDocumentDataObj;
    private MobileConciergeDocumentAdapter adapter;
    private MobileConciergeBranchDocumentAdapter branchDocumentadapter;
    private RelativeLayout nodocsLayout;
    LinearLayout descriptionLayout, listLayout;
    IndefinitePagerIndicator indefinitePagerIndicator;
    LinearLayoutManager mLayoutManager;
    FirebaseAnalytics mFirebaseAnalytics;
    Bundle params;

    /**
     * These default to empty. Without launch extras, listtype stays empty, none of setData's
     * branches match, and the panels keep their inflated visibility.
     */
    private String customerTypeApptm = "";
    private String codeApptm = "";
    private String numCase = "";
    private String caseApptm = "";
    private String listtype = "";
    private String personName = "";
    private String topic1 = "";

    /**
     * Starts empty. In the "B" branch it ends up holding the matching entry's document array, or
     * empty when no entry matches.
     */
    JSONArray array = new JSONArray();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.document_main_page);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        params = new Bundle();
        params.putString("screenName","Mobile Concierge - Document");
        params.putString("environment", CommonData.site_environment);
        params.putString("gtm_container_id_version", CommonData.GTM_ID);
        mFirebaseAnalytics.logEvent("screenView", params);
        // init must run before setData, because setData uses the views and mLayoutManager that
        // init binds.
        init();
        // getString returns null for a missing key, and that null replaces the empty default. A
        // null listtype, or a null topic1 in the "B" branch, then throws inside setData, and its
        // catch shows the no-documents panel.
        extras = getIntent().getExtras();
        if (extras != null) {
            customerTypeApptm = extras.getString("custType");
            numCase = extras.getString("numCase");
            codeApptm = extras.getString("codeApptm");
            caseApptm = extras.getString("caseApptm");
            listtype = extras.getString("listtype");
            personName = extras.getString("personName");
            topic1 = extras.getString("topic1");
            // The same values are also written to the static CommonData Doc fields, where they
            // outlast this activity.
            CommonData.DocCustomerTypeApptm = customerTypeApptm;
            CommonData.DocNumCase = numCase;
            CommonData.DocCodeApptm = codeApptm;
            CommonData.DocCaseApptm = caseApptm;
            CommonData.DocListType = listtype;
            CommonData.DocPersonName = personName;
            CommonData.DocTopic1 = topic1;
        }
        setData();
    }

    /**
     * Fills the list for the current listtype, or shows nodocsLayout when there is nothing to
     * show. Any exception ends the method and falls back to showing nodocsLayout in place of the
     * list.
     */
    private void setData() {
        try {
            // Takes the first entry whose topic1 matches and stops there; each mismatch before it
            // resets array to empty. Example: with topics [A, C] and topic1 C, index 0 sets array
            // empty, then index 1 sets C's array and breaks. With no match, array ends empty; with
            // an empty list, it keeps its initial empty value.
            if (listtype.equals("B")) {
                for (int i = 0; i < BranchDocumentData.branchDocumentDataList.size(); i++) {
                    if (topic1.equals(BranchDocumentData.branchDocumentDataList.get(i).getTopic1())) {
                        array =(BranchDocumentData.branchDocumentDataList.get(i).getJsondocumentArray());
                        break;
                    }else {
                        array=new JSONArray();
                    }
                }
                // A non-empty array hides the no-documents panel and shows the list and
                // description panels before the adapter is attached.
                if (array.length() > 0) {
                    nodocsLayout.setVisibility(View.GONE);
                    listLayout.setVisibility(View.VISIBLE);
                    descriptionLayout.setVisibility(View.VISIBLE);
                    recyclerView.setLayoutManager(mLayoutManager);
                    recyclerView.setDrawingCacheEnabled(true);
                    branchDocumentadapter = new MobileConciergeBranchDocumentAdapter(this,personName,array,numCase);
                    recyclerView.setAdapter(branchDocumentadapter);
                    indefinitePagerIndicator.attachToRecyclerView(recyclerView);
                    // For branch documents the indicator is attached but stays hidden, whatever
                    // the number of cards.
                    indefinitePagerIndicator.setVisibility(View.GONE);
                    // The snap helper makes each fling settle on exactly one card.
                    new PagerSnapHelper().attachToRecyclerView(recyclerView);
                    recyclerView.setHasFixedSize(true);
                    recyclerView.setScrollbarFadingEnabled(true);
                } else {
                    nodocsLayout.setVisibility(View.VISIBLE);
                    descriptionLayout.setVisibility(View.GONE);
                    listLayout.setVisibility(View.GONE);
                }
            } else if(listtype.equals("R")) {
                // Clearing first keeps entries from an earlier call out of the static copy list.
                if (mainDocumentlist.size() > 0) {
                    mainDocumentlist.clear();
                }
                if (DocumentData.documentArrayList.size() > 0) {
                    nodocsLayout.setVisibility(View.GONE);
                    listLayout.setVisibility(View.VISIBLE);
                    descriptionLayout.setVisibility(View.VISIBLE);
                    for (int i = 0; i < DocumentData.documentArrayList.size(); i++) {
                        DocumentData documentCopy = new DocumentData(DocumentData.documentArrayList.get(i), false);
                        mainDocumentlist.add(documentCopy);
                    }
                    // Builds one inner list per document. Each inner list holds a fresh
                    // DocumentData for every document's name, with false. So n documents give n
                    // lists of n items; for example, 3 documents give 3 lists of 3, or 9 objects.
                    // The adapter gets these lists together with documentArrayList itself, not the
                    // copies.
                    lists = new ArrayList<>();
                    for (int j = 0; j < mainDocumentlist.size(); j++) {
                        List<DocumentData> list = new ArrayList<>();
                        for (int i = 0; i < DocumentData.documentArrayList.size(); i++) {
                            documentData = new DocumentData(DocumentData.documentArrayList.get(i).getNameApptm(), false);
                            list.add(documentData);
                        }
                        lists.add(list);
                    }
                    recyclerView.setLayoutManager(mLayoutManager);
                    recyclerView.setDrawingCacheEnabled(true);
                    adapter = new MobileConciergeDocumentAdapter(this, DocumentData.documentArrayList, lists,numCase);
                    recyclerView.setAdapter(adapter);
                    indefinitePagerIndicator.attachToRecyclerView(recyclerView);
                    // The page indicator is shown only when there are at least two cards to page
                    // through.
                    if(DocumentData.documentArrayList.size() > 1){
                        indefinitePagerIndicator.setVisibility(View.VISIBLE);
                    }else{
                        indefinitePagerIndicator.setVisibility(View.GONE);
                    }
                    // Loads the stored document list for numCase from DataSource. Each item's
                    // document string goes into documentList, which is sized to the loaded list.
                    datasource = DataSource.getInstance(this);
                    documents = datasource.getDocumentList(numCase);
                    documentList = new String[documents.size()];
                    for (int i = 0; i < documents.size(); i++) {
                        documentList[i] = documents.get(i).getDocument();
                    }
                } else {
                    nodocsLayout.setVisibility(View.VISIBLE);
                    listLayout.setVisibility(View.GONE);
                    descriptionLayout.setVisibility(View.GONE);
                }
                // This sits outside the size check, so in the "R" case the snap helper is attached
                // even when the no-documents panel is shown.
                new PagerSnapHelper().attachToRecyclerView(recyclerView);
            }else if(listtype.equals("S")){
                // Follows the "R" branch step for step over SaleDocumentData, using its own static
                // copy list and list of lists.
                if (mainSaleDocumentlist.size() > 0) {
                    mainSaleDocumentlist.clear();
                }
                if (SaleDocumentData.saleDocumentArrayList.size() > 0) {
                    nodocsLayout.setVisibility(View.GONE);
                    listLayout.setVisibility(View.VISIBLE);
                    descriptionLayout.setVisibility(View.VISIBLE);
                    for (int i = 0; i < SaleDocumentData.saleDocumentArrayList.size(); i++) {
                        SaleDocumentData saleDocumentCopy = new SaleDocumentData(SaleDocumentData.saleDocumentArrayList.get(i), false);
                        mainSaleDocumentlist.add(saleDocumentCopy);
                    }
                    saleDoclists = new ArrayList<>();
                    for (int j = 0; j < mainSaleDocumentlist.size(); j++) {
                        List<SaleDocumentData> list = new ArrayList<>();
                        for (int i = 0; i < SaleDocumentData.saleDocumentArrayList.size(); i++) {
                            saleDocumentDataObj = new SaleDocumentData(SaleDocumentData.saleDocumentArrayList.get(i).getNameApptm(), false);
                            list.add(saleDocumentDataObj);
                        }
                        saleDoclists.add(list);
                    }
                    recyclerView.setLayoutManager(mLayoutManager);
                    recyclerView.setDrawingCacheEnabled(true);
                    // The extra "S" argument gives the list type to the adapter that the "R"
                    // branch also uses.
                    adapter = new MobileConciergeDocumentAdapter(this, SaleDocumentData.saleDocumentArrayList, saleDoclists,numCase,"S");
                    recyclerView.setAdapter(adapter);
                    indefinitePagerIndicator.attachToRecyclerView(recyclerView);
                    if(SaleDocumentData.saleDocumentArrayList.size() > 1){
                        indefinitePagerIndicator.setVisibility(View.VISIBLE);
                    }else{
                        indefinitePagerIndicator.setVisibility(View.GONE);
                    }
                    // Unlike the "R" branch, the snap helper here is attached only when there are
                    // sale documents.
                    new PagerSnapHelper().attachToRecyclerView(recyclerView);
                    datasource = DataSource.getInstance(this);
                    documents = datasource.getDocumentList(numCase);
                    documentList = new String[documents.size()];
                    for (int i = 0; i < documents.size(); i++) {
                        documentList[i] = documents.get(i).getDocument();
                    }
                } else {
                    nodocsLayout.setVisibility(View.VISIBLE);
                    listLayout.setVisibility(View.GONE);
                    descriptionLayout.setVisibility(View.GONE);
                }
            }
        } catch (Exception err) {
            err.getMessage();
            nodocsLayout.setVisibility(View.VISIBLE);
            listLayout.setVisibility(View.GONE);
            descriptionLayout.setVisibility(View.GONE);
        }
    }

    private void init() {
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        int height = displayMetrics.heightPixels;
        float scaleFactor = displayMetrics.density;
        // Binds the views that setData toggles. Each must exist in document_main_page, or
        // setData's calls on it will throw.
        recyclerView = (RecyclerView) findViewById(R.id.document_list);
        nodocsLayout = (RelativeLayout) findViewById(R.id.nodocsLayout);
        descriptionLayout = (LinearLayout) findViewById(R.id.descriptionLayout);
        listLayout = (LinearLayout) findViewById(R.id.listLayout);
        indefinitePagerIndicator = (IndefinitePagerIndicator) findViewById(R.id.recyclerview_pager_indicator);
        float scale = getResources().getDisplayMetrics().density;
        LayoutInflater mInflater = LayoutInflater.from(this);
        // Inflates header_second as the action bar's custom view, 120 dp tall. The height is
        // density times 120, so a density of 2.0 gives 240 px.
        View v = mInflater.inflate(R.layout.header_second, null);
        v.setVisibility(View.VISIBLE);
        ActionBar.LayoutParams layout = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, (int) (scale * 120));
        getSupportActionBar().setCustomView(v, layout);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setBackgroundDrawable (new ColorDrawable (Color.WHITE));
        // The custom view's parent is cast to Toolbar and its content insets are set to zero, so
        // the header is not indented at the start or end.
        Toolbar parent = (Toolbar) v.getParent();
        parent.setContentInsetsAbsolute(0, 0);
        final TextView homeButton = (TextView) v.findViewById(R.id.homeButton);
        homeButton.setVisibility(View.VISIBLE);
        // CLEAR_TOP with CLEAR_TASK clears the existing task so that MainActivity starts as its
        // root. DocumentListScreen is passed as the home_screen extra.
        homeButton.setOnClickListener(view -> {
            startActivity(new Intent(MobileConciergeDocumentActivity.this, MainActivity.class)
                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK)
                    .putExtra("home_screen", "DocumentListScreen"));
            overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_right);
            finish();
        });
        final TextView backBtn = (TextView) v.findViewById(R.id.backButton);
        backBtn.setOnClickListener(view -> backButtonPressed());
        // Horizontal and not reversed. It is created once here and attached by whichever setData
        // branch shows a list.
        mLayoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.HORIZONTAL, false);
    }

    /**
     * Runs the default back handling first, then opens the queue screen through backButtonPressed.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        backButtonPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Returns to GetQueueNumberScreenActivity. The home_screen extra "main_concierge" is added
     * only when MainActivity.backNavigation equals that value, ignoring case. Every other extra
     * comes from CommonData's Appointment fields rather than this activity's launch extras, so
     * those fields must still hold the appointment when back is pressed. The slide-right
     * transition is applied after finish.
     */
    private void backButtonPressed() {
        Intent docIntent = new Intent();
        Intent backIntent = null;
        if(MainActivity.backNavigation.equalsIgnoreCase("main_concierge")) {
            backIntent = new Intent(getApplicationContext(),GetQueueNumberScreenActivity.class).putExtra("home_screen","main_concierge");
        }else{
            backIntent = new Intent(getApplicationContext(),GetQueueNumberScreenActivity.class);
        }
        backIntent.putExtra("date_time",CommonData.AppointmentDataTime);
        backIntent.putExtra("numCase",CommonData.AppointmentRefNo);
        backIntent.putExtra("date",CommonData.AppointmentDate);
        backIntent.putExtra("address",CommonData.AppointmentAddress);
        backIntent.putExtra("location",CommonData.AppointmentLocation);
        backIntent.putExtra("custType",CommonData.AppointmentCustype);
        backIntent.putExtra("codeApptm",CommonData.Appointmentcodeapptm);
        backIntent.putExtra("caseapptm",CommonData.Appointmentcaseapptm);
        backIntent.putExtra("listtype",CommonData.AppointmentListtype);
        backIntent.putExtra("officeNo",CommonData.AppointmentOfficeNo);
        backIntent.putExtra("personName",CommonData.AppointmentPersonName);
        backIntent.putExtra("topic1",CommonData.AppointmentTopic1);
        backIntent.putExtra("mobileNo",CommonData.mobileNo);
        startActivity(backIntent);
        MobileConciergeDocumentActivity.this.finish();
        overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_right);

    }
}
