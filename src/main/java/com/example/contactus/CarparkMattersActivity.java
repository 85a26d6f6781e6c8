/*
 * Lists car park contacts fetched from the server and opens a contact screen for the tapped one.
 * onCreate reads three category strings from the intent extras, styles the action bar, starts the
 * asynchronous request, and registers the row click handler, which can only fire once dataDisplay
 * has set the adapter. The response callback fills three structures kept in step by index.
 * itemList holds the names shown, contactTypeList holds one contact-type tag per row, and contacts
 * maps the row index as text to the parsed record.
 */
package com.example.contactus;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ContextThemeWrapper;

import com.example.util.TypeFaceUtil;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.common.api.GoogleApiClient;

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
import org.xmlpull.v1.XmlPullParser;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

@SuppressWarnings("deprecation")
public class CarparkMattersActivity extends AppCompatActivity {

    /**
     * Keyed by the row index as a string ("0", "1" and so on), matching the position the list view
     * reports on a click.
     */
    private HashMap<String,Contact> contacts;
    /**
     * Set from the extras in onCreate. The click handler shifts them one level, passing
     * subCategory1 as main_category and subCategory2 as both sub_category1 and title.
     */
    private String subCategory2="",subCategory1="",mainCategory="";
    private ArrayList<String> itemList,contactTypeList;
    XmlPullParser parser=null;
    private AlertDialog alertDialog;
    private GoogleApiClient client;
    /**
     * Static, so its value is shared by every instance. onCreate resets it to false.
     */
    public static boolean error;
    ListView subMenuList;
    ArrayAdapter<String> adapt;
    ApiInterface apiInterface;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sub_menu);
        TypeFaceUtil.overrideFont(getApplicationContext(), "SERIF", "fonts/Cabin-Bold.ttf");

        mainCategory = getIntent().getExtras().getString("main_category");
        subCategory1 = getIntent().getExtras().getString("sub_category1");
        subCategory2 = getIntent().getExtras().getString("title");

        apiInterface = ApiClient.getApiClient().create(ApiInterface.class);
        // One dialog is created here and reused by showDialog, which replaces its title and
        // message each time.
        ContextThemeWrapper cw = new ContextThemeWrapper(getApplicationContext(), R.style.Theme_AppCompat_Light_Dialog);

        alertDialog = new AlertDialog.Builder(cw).create();
        TextView navigationTitle = (TextView)findViewById(R.id.SubMenuTitle);

        if (navigationTitle != null) {
            navigationTitle.setText(subCategory2);
            // The title text is set but the view is hidden; the action bar title set below shows
            // the same text.
            navigationTitle.setVisibility(View.GONE);
        }
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayUseLogoEnabled(false);
        getSupportActionBar().setIcon(android.R.color.transparent);
        getSupportActionBar().setBackgroundDrawable(
                new ColorDrawable(getResources().getColor(R.color.action_bar_color)));
        getSupportActionBar().setHomeActionContentDescription(getResources().getString(R.string.back_button));
        SpannableString mySpannableString = new SpannableString(subCategory2);
        mySpannableString.setSpan(new TypeFace(getApplicationContext(), "fonts/Cabin-Bold.ttf"), 0, mySpannableString.length(), Spanned
                .SPAN_EXCLUSIVE_EXCLUSIVE);
        getSupportActionBar().setTitle(mySpannableString);

        subMenuList = (ListView) findViewById(R.id.ListViewSubMenu);
        CarparkMattersActivity.error = false;

        contacts = new HashMap<String,Contact>();
        itemList = new ArrayList<String>();
        contactTypeList = new ArrayList<String>();

        // Rows, and so clicks, only exist after the callback calls dataDisplay. Registering the
        // listener after this call therefore misses nothing.
        carParkMattersDetails();

        subMenuList.setOnItemClickListener((adapterView, view, i, id)->{
                Intent intent = new Intent(CarparkMattersActivity.this,  CommonContactActivity.class);
                // The row index selects both the contact and the contact type, which relies on the
                // parallel lists.
                Contact contact = contacts.get(String.valueOf(i));
                Bundle b = new Bundle();
                // The tag is read before the null check. It is only sent when the bundle is
                // attached below.
                b.putString("contactType",contactTypeList.get(i));
                intent.putExtra("main_category", subCategory1);
                intent.putExtra("sub_category1", subCategory2);
                intent.putExtra("title", subCategory2);

                // When no record is found, the bundle is not attached, and that includes
                // contactType. The contact screen then opens with only the category extras.
                if (contact != null) {
                    b.putString("id", contact.getId());
                    b.putString("name", contact.getName());
                    b.putString("tel", contact.getTel());
                    b.putString("fax", contact.getFax());
                    b.putString("mail", contact.getMail());
                    // Address and coordinates are sent as empty strings even though the response
                    // supplies them, so the contact screen receives no location for these entries.
                    b.putString("address", "");
                    b.putString("x", "");
                    b.putString("y", "");
                    intent.putExtras(b);
                }
                startActivity(intent);
            });

        client = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();

    }

    /**
     * Reuses the dialog made in onCreate. The OK handler is empty, so pressing it only closes the
     * dialog.
     */
    public void showDialog(String title,String message) {
        SpannableString mySpannableTitle = new SpannableString(title.trim());
        mySpannableTitle.setSpan(new TypeFace(getApplicationContext(), "fonts/Cabin-Bold.ttf"), 0, mySpannableTitle.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        SpannableString mySpannableMessage = new SpannableString(message.trim());
        mySpannableMessage.setSpan(new TypeFace(getApplicationContext(), "fonts/Cabin-Bold.ttf"), 0, mySpannableMessage.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        alertDialog.setTitle(mySpannableTitle);
        alertDialog.setMessage(mySpannableMessage);
        alertDialog.setIcon(0);
        alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        alertDialog.show();
    }

    // Back Function
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                this.finish();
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


    private void carParkMattersDetails(){
        Call<ResponseBody> call=apiInterface.CarParkMattersContact_Details();
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    // The body is checked before the lists are cleared, so a response without a
                    // body keeps the current rows.
                    if (response.body() == null) {
                        return;
                    }
                    // Both parallel lists are cleared together so indexes stay aligned after a
                    // repeated response. The contacts map is only overwritten by index.
                    if (itemList.size()>0) {
                        itemList.clear();
                    }

                    if (contactTypeList.size()>0) {
                        contactTypeList.clear();
                    }

                    JSONObject jsonObject = new JSONObject(response.body().string());
                    // Expects carparkmatters.carparkmatterscontact to be an array. A missing key
                    // in any entry throws JSONException, which skips dataDisplay for the whole
                    // response.
                    JSONArray jArray = jsonObject.getJSONObject("carparkmatters").getJSONArray("carparkmatterscontact");
                    for(int i=0;i< jArray.length();i++){
                        Contact contact = new Contact();
                        JSONObject contactJson = jArray.getJSONObject(i);
                        contact.setId(contactJson.getString("id"));
                        itemList.add(contactJson.getString("name"));
                        contact.setName(contactJson.getString("name"));
                        contact.setTel(contactJson.getString("tel"));
                        contact.setFax(contactJson.getString("fax"));
                        contact.setMail(contactJson.getString("mail"));
                        contact.setAddress(contactJson.getString("address"));
                        contact.setX(contactJson.getDouble("x"));
                        contact.setY(contactJson.getDouble("y"));
                        // Using the loop index keeps the key equal to the row position, because
                        // names are added to itemList in the same order.
                        contacts.put(String.valueOf(i), contact);
                        // The tag depends only on the name. "Car Park Enforcement", in any letter
                        // case, gets tel24hrs and every other name gets tel8to5, so each row gets
                        // exactly one tag.
                        if (contactJson.getString("name").equalsIgnoreCase("Car Park Enforcement")){
                            contactTypeList.add("tel24hrs");
                        }else{
                            contactTypeList.add("tel8to5");
                        }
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

    private void dataDisplay() {

        // Subclassed to set the bold asset font on each row's label as it is bound. The adapter
        // shares itemList, so a clicked position matches the parsed order.
        adapt = new ArrayAdapter<String>(this,R.layout.sub_menu_contact,R.id.label,itemList){
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View v = super.getView(position, convertView, parent);
                Typeface type = Typeface.createFromAsset(getApplicationContext().getAssets(),
                        "fonts/Cabin-Bold.ttf");
                ((TextView) v.findViewById(R.id.label)).setTypeface(type);
                return v;
            }
        };
        subMenuList.setAdapter(adapt);
    }
}
