/*
 * Lists named contacts fetched from the server and opens a detail screen for the one tapped.
 * onCreate reads the category extras, styles the action bar, starts the asynchronous
 * GetDataFromJSON_InsideTheFlat request and registers the row click listener. The response fills
 * itemList with names and emerContacts with numbers keyed by row index, then dataDisplay binds
 * itemList to the ListView. A tap sends that row's number and the category chain to
 * InsidetheFlatSubActivity.
 */
package com.example.contactus;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ContextThemeWrapper;

import com.example.util.TypeFaceUtil;
import com.google.firebase.analytics.FirebaseAnalytics;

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

public class InsidetheFlatActivity extends AppCompatActivity {

	ArrayList<String> itemList;
	ListView subMenuList;
	ArrayAdapter<String> adapt;
	/**
	 * Maps a row index written as a decimal string ("0", "1", ...) to that row's tel value.
	 */
	private HashMap<String, String> emerContacts;
	/**
	 * Built once in onCreate and reused by every showDialog call.
	 */
	private AlertDialog alertDialog;
	FirebaseAnalytics mFirebaseAnalytics;
	Bundle params;
	ApiInterface apiInterface;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sub_menu);
		TypeFaceUtil.overrideFont(getApplicationContext(), "SERIF", "fonts/Cabin-Bold.ttf");
		mFirebaseAnalytics = FirebaseAnalytics.getInstance(getApplicationContext());
		params = new Bundle();
		apiInterface = ApiClient.getApiClient().create(ApiInterface.class);
		// The starting intent must carry extras; getExtras returns null when it has none, and the
		// reads below would then throw.
		Bundle extras = getIntent().getExtras();
		final String mainCategory =  extras.getString("main_category");
		final String subCategory1 =  extras.getString("sub_category1");
		final String subCategory2 =  extras.getString("title");
		ContextThemeWrapper themedContext = new ContextThemeWrapper(getApplicationContext(), R.style.Theme_AppCompat_Light_Dialog);
		alertDialog  = new AlertDialog.Builder(themedContext).create();
		TextView textView = (TextView) findViewById(R.id.SubMenuTitle);
		textView.setText(subCategory1);
		// The title view is hidden because the same text is shown in the action bar instead.
		textView.setVisibility(View.GONE);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayUseLogoEnabled(false);
		getSupportActionBar().setIcon(android.R.color.transparent);
		getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.action_bar_color)));
		getSupportActionBar().setHomeActionContentDescription(getResources().getString(R.string.back_button));
		// sub_category1 must be non-null, since a SpannableString cannot wrap null.
		SpannableString s = new SpannableString(subCategory1);
		s.setSpan(new hdb.android.TypeFace(getApplicationContext(),"fonts/Cabin-Bold.ttf"), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		getSupportActionBar().setTitle(s);
		getSupportActionBar().setDisplayShowTitleEnabled(true);
		subMenuList = (ListView)findViewById(R.id.ListViewSubMenu);
		emerContacts = new HashMap<String, String>();
		itemList = new ArrayList<String>();
		// The request is asynchronous, so the list stays empty until the response has been
		// handled.
		GetDataFromJSON_InsideTheFlat();
		// Each row looks up its number by its position in the list, so rows that share a name
		// keep their own numbers.
		subMenuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
             @Override
             public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
            	 Intent intent = new Intent(InsidetheFlatActivity.this, InsidetheFlatSubActivity.class);
            	 intent.putExtra("tel", emerContacts.get(String.valueOf(position)));
            	 intent.putExtra("main_category", mainCategory);
            	 intent.putExtra("sub_category1", subCategory1);
            	 intent.putExtra("sub_category2", subCategory2);
            	 intent.putExtra("sub_category3", itemList.get(position));
            	 startActivity(intent);
             }
        });
	}
	public void showDialog(String title, String msg){
		// title and msg must be non-null, as both are trimmed before use.
		SpannableString title_new = new SpannableString(title.trim());
		title_new.setSpan(new TypeFace(getApplicationContext(), "fonts/Cabin-Bold.ttf"), 0, title_new.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		SpannableString msg_new = new SpannableString(msg.trim());
		msg_new.setSpan(new TypeFace(getApplicationContext(), "fonts/Cabin-Regular.ttf"), 0, msg_new.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		alertDialog.setTitle(title_new);
      	alertDialog.setMessage(msg_new);
      	alertDialog.setIcon(0);
      	// The OK listener is empty; pressing the button just closes the dialog, which AlertDialog
      	// buttons do by default.
      	alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
             public void onClick(DialogInterface dialog, int which) {

             }
      	});
      	alertDialog.show();
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
    	case android.R.id.home:
    		this.finish();
    		return true;
    	}
        return super.onOptionsItemSelected(item);
    }

	@Override
	public void onBackPressed()
	{
		// The activity is finished before the superclass handles Back, which would also finish it.
		InsidetheFlatActivity.this.finish();
		super.onBackPressed();
	}

	private void GetDataFromJSON_InsideTheFlat() {
		// Retrofit on Android delivers these callbacks on the main thread, so the lists and
		// adapter can be changed here directly.
		Call<ResponseBody> call = apiInterface.InsideTheFlat_Details();
		call.enqueue(new Callback<ResponseBody>() {
			@Override
			public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
				try {
					// Clearing first keeps index i in step with itemList, so key i below matches
					// row i. emerContacts is not cleared; each index just overwrites its old
					// entry.
					if (itemList.size() > 0) {
						itemList.clear();
					}
					ResponseBody body = response.body();
					// A response with no body, such as an error status, ends here, and no rows are
					// shown.
					if (body == null) {
						return;
					}
					// body.string() reads the whole body at once and may throw IOException. The
					// expected shape is
					// {"insidetheflat":{"insidetheflatcontact":[{"name":...,"tel":...}, ...]}}.
					JSONObject obj = new JSONObject(body.string());
					JSONObject objChild1 = obj.getJSONObject("insidetheflat");
					JSONArray jsonarray = objChild1.getJSONArray("insidetheflatcontact");
					// A missing key makes getString throw JSONException partway through, leaving
					// partial lists and skipping dataDisplay.
					for (int i = 0; i < jsonarray.length(); i++) {
						JSONObject jsonobject = jsonarray.getJSONObject(i);
						itemList.add(jsonobject.getString("name"));
						emerContacts.put(String.valueOf(i),jsonobject.getString("tel"));
					}
					dataDisplay();
				} catch (IOException | JSONException e) {
					// Read or parse errors end the callback without showing the list or telling
					// the user.
					e.getMessage();
				}
			}

			@Override
			public void onFailure(Call<ResponseBody> call, Throwable t) {

			}
		});
	}

	/**
	 * Builds a new adapter over the live itemList each time it is called, so the rows show
	 * whatever the last response stored.
	 */
	private void dataDisplay() {
		try {
			adapt = new ArrayAdapter<String>(this, R.layout.sub_menu_contact,
                    R.id.label,
                    itemList) {
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    // Get the current item from ListView
                    View view = super.getView(position, convertView, parent);

                    // Initialize a TextView for ListView each Item
                    TextView tv = (TextView) view.findViewById(R.id.label);
                    // The typeface is loaded from assets again on every getView call, once per row
                    // drawn.
                    Typeface myCustomFont = Typeface.createFromAsset(getApplicationContext().getAssets(), "fonts/Cabin-Bold.ttf");

                    // Set the typeface of TextView (ListView Item)
                    tv.setTypeface(myCustomFont);

                    // Generate ListView Item using TextView
                    return view;
                }
            };
			subMenuList.setAdapter(adapt);
		} catch (Exception e) {
			e.getMessage();
		}
	}

}
