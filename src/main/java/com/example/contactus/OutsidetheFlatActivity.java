/*
 * Lists contacts for outside-the-flat matters, fetched as JSON through Retrofit, and opens a
 * detail screen for the tapped one. names and tels are parallel lists filled together in the
 * response callback. The click listener reads both at the tapped position, so they must keep the
 * same length and order. The category extras are passed on unchanged, with this screen's title as
 * the next sub-category.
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
 * Contacts for matters outside the flat (lifts, lighting, common areas): the names from
 * newOutsideTheFlat.json; a tap opens the number, ready to dial, as InsidetheFlatActivity does.
 */
public class OutsidetheFlatActivity extends AppCompatActivity {

    /**
     * Parallel to tels: index i in each belongs to the same contact.
     */
    private final ArrayList<String> names = new ArrayList<>();
    private final ArrayList<String> tels = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sub_menu);
        // Read once here and captured by the click listener below.
        Bundle extras = getIntent().getExtras();
        final String mainCategory = extras.getString("main_category");
        final String subCategory1 = extras.getString("sub_category1");
        final String title = extras.getString("title");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.action_bar_color)));
        getSupportActionBar().setHomeActionContentDescription(getResources().getString(R.string.back_button));
        getSupportActionBar().setTitle(title);

        final ListView list = findViewById(R.id.ListViewSubMenu);
        // Rows exist only after setAdapter, which runs after both lists are filled, so position is
        // a valid index into both.
        list.setOnItemClickListener((parent, view, position, id) -> {
            Intent intent = new Intent(this, InsidetheFlatSubActivity.class);
            intent.putExtra("tel", tels.get(position));
            intent.putExtra("main_category", mainCategory);
            intent.putExtra("sub_category1", subCategory1);
            // This screen's title becomes the third level of the category path and the contact
            // name the fourth.
            intent.putExtra("sub_category2", title);
            intent.putExtra("sub_category3", names.get(position));
            startActivity(intent);
        });

        ApiInterface api = ApiClient.getApiClient().create(ApiInterface.class);
        // Retrofit runs the call in the background and delivers onResponse on the main thread, so
        // the list can be updated directly.
        api.OutsideTheFlat_Details().enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    // {"outsidetheflat":{"outsidetheflatcontact":[{"name":..,"tel":..},..]}}
                    JSONArray contacts = new JSONObject(response.body().string())
                            .getJSONObject("outsidetheflat").getJSONArray("outsidetheflatcontact");
                    // Cleared before refilling, so a repeated response does not duplicate entries.
                    names.clear();
                    tels.clear();
                    // A missing key throws JSONException partway through and skips setAdapter, so
                    // a partial list is never shown.
                    for (int i = 0; i < contacts.length(); i++) {
                        names.add(contacts.getJSONObject(i).getString("name"));
                        tels.add(contacts.getJSONObject(i).getString("tel"));
                    }
                    list.setAdapter(new ArrayAdapter<>(OutsidetheFlatActivity.this,
                            R.layout.sub_menu_contact, R.id.label, names));
                } catch (IOException | JSONException | NullPointerException e) {
                    // A null body from an unsuccessful response reaches here as
                    // NullPointerException and gets the same message.
                    Toast.makeText(OutsidetheFlatActivity.this, "Contacts could not be loaded",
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
