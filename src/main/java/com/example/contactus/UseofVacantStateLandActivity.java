/*
 * Lists vacant-land contacts fetched as JSON through Retrofit and opens CommonContactActivity with
 * the tapped contact's full details. The response callback builds one Contact per element into the
 * shared contacts list, plus a parallel list of names for the ArrayAdapter. The click listener
 * maps the tapped position back to contacts. The screen's title serves as both the next category
 * and the target's title.
 */
package com.example.contactus;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import hdb.android.R;
import hdb.android.retrofit.ApiClient;
import hdb.android.retrofit.ApiInterface;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Contacts for the use of vacant land (also reached for events, filming, park usage and BBQ
 * pits, which differ only in the title): the offices from newVacantLand.json; a tap opens the
 * contact card, as CarparkMattersActivity does.
 */
public class UseofVacantStateLandActivity extends AppCompatActivity {

    /**
     * Filled only in onResponse and indexed by list position, so its order must match the names
     * given to the adapter.
     */
    private final ArrayList<Contact> contacts = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sub_menu);
        Bundle extras = getIntent().getExtras();
        // Sent on as the next screen's main_category, moving the category path up one level.
        final String subCategory1 = extras.getString("sub_category1");
        final String title = extras.getString("title");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.action_bar_color)));
        getSupportActionBar().setHomeActionContentDescription(getResources().getString(R.string.back_button));
        getSupportActionBar().setTitle(title);

        final ListView list = findViewById(R.id.ListViewSubMenu);
        list.setOnItemClickListener((parent, view, position, id) -> {
            // Rows exist only after setAdapter, which runs once contacts is fully built, so
            // position always indexes it.
            Contact contact = contacts.get(position);
            Intent intent = new Intent(this, CommonContactActivity.class);
            intent.putExtra("main_category", subCategory1);
            intent.putExtra("sub_category1", title);
            intent.putExtra("title", title);
            intent.putExtra("contactType", "tel8to5");
            intent.putExtra("id", contact.getId());
            intent.putExtra("name", contact.getName());
            intent.putExtra("tel", contact.getTel());
            intent.putExtra("fax", contact.getFax());
            intent.putExtra("mail", contact.getMail());
            intent.putExtra("address", contact.getAddress());
            // Coordinates go as text; String.valueOf turns 1.3521 into "1.3521".
            intent.putExtra("x", String.valueOf(contact.getX()));
            intent.putExtra("y", String.valueOf(contact.getY()));
            startActivity(intent);
        });

        ApiInterface api = ApiClient.getApiClient().create(ApiInterface.class);
        api.VacantLand_Details().enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    // {"vacantland":{"vacantlandcontact":[{id,name,tel,fax,mail,address,x,y},..]}}
                    JSONArray array = new JSONObject(response.body().string())
                            .getJSONObject("vacantland").getJSONArray("vacantlandcontact");
                    // Cleared so a repeated response replaces the list rather than appending to
                    // it.
                    contacts.clear();
                    // Built alongside contacts, so index i in both refers to the same office.
                    ArrayList<String> names = new ArrayList<>();
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject o = array.getJSONObject(i);
                        Contact contact = new Contact();
                        // Every key is required: a missing one throws JSONException and abandons
                        // the list before setAdapter. getDouble also accepts numbers given as
                        // strings.
                        contact.setId(o.getString("id"));
                        contact.setName(o.getString("name"));
                        contact.setTel(o.getString("tel"));
                        contact.setFax(o.getString("fax"));
                        contact.setMail(o.getString("mail"));
                        contact.setAddress(o.getString("address"));
                        contact.setX(o.getDouble("x"));
                        contact.setY(o.getDouble("y"));
                        contacts.add(contact);
                        names.add(contact.getName());
                    }
                    list.setAdapter(new ArrayAdapter<>(UseofVacantStateLandActivity.this,
                            R.layout.sub_menu_contact, R.id.label, names));
                } catch (IOException | JSONException | NullPointerException e) {
                    // A null body from an unsuccessful response reaches here as
                    // NullPointerException.
                    Toast.makeText(UseofVacantStateLandActivity.this, "Contacts could not be loaded",
                            Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
