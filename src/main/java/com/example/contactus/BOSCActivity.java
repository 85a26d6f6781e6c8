/*
 * Shows a searchable list of branch offices fetched from the server and opens a map screen for the
 * office the user taps. onCreate styles the action bar, logs a screen-view event when extras are
 * present, and starts the asynchronous request. The request's callback fills three shared
 * collections and then calls dataDisplay, the only place the adapter is created. itemsArr backs
 * the adapter, allNames keeps every name for CustomFilter to search, and officesByName maps a
 * displayed name to its full office record. Search text typed into either the EditText or the
 * SearchView is passed to the adapter's filter.
 */
package com.example.contactus;

import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ContextThemeWrapper;

import com.example.util.TypeFaceUtil;
import com.google.firebase.analytics.FirebaseAnalytics;

import hdb.android.CommonData;
import hdb.android.R;
import hdb.android.TypeFace;
import hdb.android.retrofit.ApiClient;
import hdb.android.retrofit.ApiInterface;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

@SuppressWarnings("deprecation")
public class BOSCActivity extends AppCompatActivity {

    /**
     * Created only in dataDisplay, after a successful response. The text listeners that use it are
     * attached at the same time, so they never run before it exists.
     */
    ArrayAdapter<String> adapt;
    private ListView subMenuList;
    /**
     * Keyed by office name. If two offices share a name, only the one parsed last is kept, and
     * both rows open that record.
     */
    private HashMap<String,BOSC> officesByName;
    /**
     * Passed to the adapter as its backing list of displayed names.
     */
    private ArrayList<String> itemsArr;
    /**
     * Holds every name from the last response, kept apart from the adapter's list. Filtering
     * cannot then lose names that a previous query hid.
     */
    private ArrayList<String> allNames;
    Bundle extras;
    ApiInterface apiInterface;
    private EditText searchField;
    private Filter filter;
    private String title="",mainTitle = "";
    FirebaseAnalytics mFirebaseAnalytics;
    Bundle params;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bo_sc_menu);
        TypeFaceUtil.overrideFont(getApplicationContext(), "SERIF", "fonts/Cabin-Bold.ttf");
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setDisplayUseLogoEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setIcon(android.R.color.transparent);
        getSupportActionBar().setBackgroundDrawable(
                new ColorDrawable(getResources().getColor(R.color.action_bar_color)));
        getSupportActionBar().setHomeActionContentDescription(getResources().getString(R.string.back_button));
        extras = getIntent().getExtras();

        // Without extras, title and mainTitle stay empty, the action bar keeps its default title,
        // and no analytics event is sent.
        if (extras != null) {
            this.title = getIntent().getExtras().getString("title");
            this.mainTitle = getIntent().getExtras().getString("main_category");

            SpannableString mySpannableString = new SpannableString(title);
            mySpannableString.setSpan(new TypeFace(getApplicationContext(), "fonts/Cabin-Bold.ttf"), 0, mySpannableString.length(), Spanned
                    .SPAN_EXCLUSIVE_EXCLUSIVE);
            getSupportActionBar().setTitle(mySpannableString);

            mFirebaseAnalytics = FirebaseAnalytics.getInstance(getApplicationContext());
            params = new Bundle();
            // The screen name joins both titles. For example, main category "A" and title "B" give
            // "A - B".
            params.putString("screenName",mainTitle+" - "+title);
            params.putString("environment", CommonData.site_environment);
            params.putString("gtm_container_id_version", CommonData.GTM_ID);
            mFirebaseAnalytics.logEvent("screenView", params);
        }

        subMenuList = (ListView) findViewById(R.id.ListViewBOSC);
        searchField = (EditText) findViewById(R.id.SearchText);

        // Keeps the soft keyboard from opening on entry, even though the search field can take
        // focus.
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        this.officesByName = new HashMap<>();
        this.itemsArr = new ArrayList<>();
        this.allNames = new ArrayList<>();

        apiInterface = ApiClient.getApiClient().create(ApiInterface.class);
        // Runs last because its callback fills the lists and calls dataDisplay, which needs
        // subMenuList and searchField found above.
        BranchOffice_Details();
    }

    /**
     * Builds a one-button dialog whose title and message are trimmed and drawn in the bold asset
     * font. The OK handler is empty, so pressing it only closes the dialog.
     */
    public void showDialog(String title,String message) {
        SpannableString mySpannableTitle = new SpannableString(title.trim());
        mySpannableTitle.setSpan(new TypeFace(getApplicationContext(), "fonts/Cabin-Bold.ttf"), 0, mySpannableTitle.length(), Spanned
                .SPAN_EXCLUSIVE_EXCLUSIVE);
        SpannableString mySpannableMessage = new SpannableString(message.trim());
        mySpannableMessage.setSpan(new TypeFace(getApplicationContext(), "fonts/Cabin-Bold.ttf"), 0, mySpannableMessage.length(), Spanned
                .SPAN_EXCLUSIVE_EXCLUSIVE);

        ContextThemeWrapper cw = new ContextThemeWrapper( BOSCActivity.this, R.style.Theme_AppCompat_Light_Dialog);
        AlertDialog.Builder alert = new AlertDialog.Builder(cw);
        alert.setTitle(mySpannableTitle);
        alert.setMessage(mySpannableMessage);
        alert.setIcon(0);
        alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        alert.show();
    }

    // Back Function
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBackPressed() {
        finish();
        super.onBackPressed();
    }

    private void BranchOffice_Details(){
        Call<ResponseBody> call=apiInterface.branchOffice_Details();
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    // The lists are emptied before the body is checked, so a response without a
                    // body also leaves them empty.
                    if (allNames.size()>0) {
                        allNames.clear();
                    }

                    if (itemsArr.size()>0) {
                        itemsArr.clear();
                    }

                    if (response.body() == null) {
                        return;
                    }
                    // Expects an object whose branchoffice member holds a branch array. Every key
                    // read below must be present in every entry; a missing key throws
                    // JSONException and skips dataDisplay for the whole response.
                    JSONObject jsonObject = new JSONObject(response.body().string());
                    JSONArray jArray = jsonObject.getJSONObject("branchoffice").getJSONArray("branch");
                    for (int i = 0; i < jArray.length(); i++) {
                        BOSC office = new BOSC();
                        JSONObject officeJson = jArray.getJSONObject(i);
                        office.setId(officeJson.getString("id"));
                        // The name goes into both lists, so the adapter and the filter start from
                        // the same entries in server order.
                        itemsArr.add(officeJson.getString("name"));
                        allNames.add(officeJson.getString("name"));
                        office.setName(officeJson.getString("name"));
                        office.setTel(officeJson.getString("tel"));
                        office.setFax(officeJson.getString("fax"));
                        office.setMail(officeJson.getString("mail"));
                        office.setAddress(officeJson.getString("address"));
                        office.setX(officeJson.getDouble("x"));
                        office.setY(officeJson.getDouble("y"));

                        officesByName.put(office.getName(), office);
                    }
                    dataDisplay();
                } catch (IOException | JSONException e) {
                    e.getMessage();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {

            }
        });
    }

    // Showing the data list
    @SuppressWarnings("unchecked")
    private void dataDisplay() {

        // Subclassed only to set the bold asset font on each row's label every time a row is
        // bound.
        adapt = new ArrayAdapter<String>(this,R.layout.sub_menu_contact,R.id.label,itemsArr){
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View v = super.getView(position, convertView, parent);
                Typeface type = Typeface.createFromAsset(getApplicationContext().getAssets(),
                        "fonts/Cabin-Bold.ttf");
                ((TextView) v.findViewById(R.id.label)).setTypeface(type);
                return v;
            }
        };

        // The filter instance is created once, on the first display, and kept for later responses.
        if (filter == null){
            filter = new CustomFilter();
        }
        subMenuList.setAdapter(adapt);
        subMenuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position,
                                    long id) {

                // The visible name is the lookup key into officesByName.
                String item = subMenuList.getItemAtPosition(position).toString();
                // Focus moves to the list and the keyboard is hidden, so the search field's
                // keyboard is closed when the map screen opens.
                subMenuList.requestFocus();

                InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(searchField.getWindowToken(), 0);

                Intent intent = new Intent(BOSCActivity.this,  MapBoxTabActivity.class);
                Bundle b = new Bundle();
                b.putString("main_category",mainTitle);
                b.putString("sub_category1",title);
                // The name is used rather than the position because filtering changes which row
                // holds which office. A name with no record starts nothing.
                BOSC bo = officesByName.get(item);
                if (bo != null) {
                    b.putString("id", bo.getId());
                    b.putString("name", bo.getName());
                    b.putString("tel", bo.getTel());
                    b.putString("fax", bo.getFax());
                    b.putString("time", bo.getTime());
                    b.putString("mail", bo.getMail());
                    b.putString("address", bo.getAddress());
                    // Sent as text, as the contact card sends them, so the map reads one type.
                    b.putString("x", String.valueOf(bo.getX()));
                    b.putString("y", String.valueOf(bo.getY()));
                    intent.putExtras(b);
                    startActivity(intent);
                }
            }
        });
        subMenuList.setTextFilterEnabled(true);

        //Adding Text Changed Listener to searchField
        TextWatcher filterHandler = new TextWatcher() {
            public void afterTextChanged(Editable s) {
                // Each edit re-runs the adapter's filter with the full current text. Clearing the
                // field passes an empty string, which brings back the whole list.
                adapt.getFilter().filter(s.toString());
            }

            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
                // Do nothing!
            }

            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }
        };

        //Action Bar Activation
        SearchManager searchManager =
                (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        SearchView searchView = (SearchView) findViewById(R.id.searchView1);

        searchView.setSearchableInfo(
                searchManager.getSearchableInfo(getComponentName()));
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String searchQuery) {
                // Returning true marks the submit as handled, so pressing search does nothing
                // beyond the filtering already done while typing.
                return true;
            }
            @Override
            public boolean onQueryTextChange(String newText) {
                // Filters on every change. Returning false leaves any default handling to the
                // SearchView.
                adapt.getFilter().filter(newText);
                return false;
            }
        });

        searchField.addTextChangedListener(filterHandler);
        Button cButton = (Button) findViewById(R.id.ClearButton);

        // Attaching the clear button with a click listener
        cButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Setting empty text fires afterTextChanged, so the clear button also resets the
                // filter.
                searchField.setText("");

            }
        });

    }

    /**
     * Matches names by substring, ignoring case, by comparing upper-cased forms of the query and
     * of each name in allNames.
     */
    public class CustomFilter extends Filter {

        @SuppressWarnings("unchecked")
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // The result starts as the full list, so a null or empty query returns every name.
            FilterResults result = new FilterResults();
            // An empty query keeps the full list
            result.values = allNames;
            result.count = allNames.size();
            if(constraint != null && constraint.toString().length() > 0)
            {
                String upperConstraint = constraint.toString().toUpperCase();
                ArrayList<String> filterList = new ArrayList<String>();
                // performFiltering runs on the filter's worker thread. Looping over a copy keeps
                // the loop stable if allNames is changed on the main thread while it runs.
                ArrayList<String> listItems = new ArrayList<String>(allNames);
                for(int i = 0 ; i < listItems.size() ; i++)
                {
                    String name =  listItems.get(i);
                    // Upper-casing both sides makes the match ignore case. The query "rth" becomes
                    // "RTH" and matches "North Branch".
                    if(name.toUpperCase().contains(upperConstraint))
                    {
                        filterList.add(name);
                    }
                }

                result.count = filterList.size();
                result.values = filterList;
            }
            return result;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint,
                                      FilterResults results) {
            // Runs on the main thread. It clears the adapter's rows and re-adds the filtered names
            // one by one, in allNames order.
            ArrayList<String> filteredList = (ArrayList<String>) results.values;
            adapt.notifyDataSetChanged();
            adapt.clear();
            for(int i = 0, l = filteredList.size(); i < l; i++){
                adapt.add(filteredList.get(i));}
            adapt.notifyDataSetInvalidated();
        }
    }
}
