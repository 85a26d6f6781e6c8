/*
 * Shows one contact card with phone, fax, email and address rows, and links to dial, send mail,
 * open a feedback form, open an in-app map or get external directions. onCreate reads the
 * launching intent's extras, logs a Firebase screen-view event, styles the action bar and picks a
 * phone label. It then chooses a data source by the action bar title: one of eight JSON endpoints
 * fetched asynchronously, or the intent extras themselves. Every source writes the shared fields
 * tel, fax, fax2, mail, mail2, address, x and y and then calls dataDisplay, which hides rows whose
 * value is empty and wires the tap handlers; a failed fetch shows a toast instead.
 */
package com.example.contactus;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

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

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Holds the view references bound in onCreate and the contact values that dataDisplay reads; one
 * instance shows one contact.
 */
public class CommonContactActivity extends AppCompatActivity {
	FirebaseAnalytics mFirebaseAnalytics;
	private ApiInterface apiInterface;

	TextView contactEditView, faxTextView1, faxEditView1, faxTextView2, faxEditView2, addressEditView, showDirectionsView, emailTextView1, emailEditView1,
			emailTextView2, emailEditView2, addressTextView, contactEditView2, contactEditView3;

	ImageButton contactImage, faxImage1, faxImage2, emailImage, addressImage, contactImage2, contactImage3, emailImage2;
	TextView editText1, showDirectionsView2 ,label2,label1,showMapEditView,feedback_form_text;
	LinearLayout mainLayout;
    ImageButton feedbackFormEmailImage;

	/**
	 * title holds the sub_category1 extra, used for tracking and for the map, locate and heading
	 * checks in dataDisplay; actionBarTitle holds the title extra and picks the data source; name
	 * comes from the name extra.
	 */
	private String title = "", actionBarTitle = "", name = "";

	/**
	 * Per-thread holder for the main phone number: dataDisplay sees only a value set on the thread
	 * it runs on, and each path sets it on the same thread right before calling dataDisplay.
	 */
	private final ThreadLocal<String> tel = new ThreadLocal<String>();
	/**
	 * An empty string means "not provided": dataDisplay hides the fax, email and address rows for
	 * "" values. A JSON source that never assigns a field leaves it at "" here; for example, the
	 * Sales source sets no fax, so both fax rows stay hidden. x and y are forwarded unchanged as
	 * map extras.
	 */
	private String fax = "", fax2 = "", mail = "", mail2 = "", tel2 = "", tel3 = "", address = "", time = "", x = "", y = "";

	private String commericalPropertiesString = "", industrialPropertiesString = "", buyorsellString = "", boscString = "";

    /**
     * Prefix of every logged screen name; the GTMTracker overloads append the page parts after it.
     */
    private String contactUsString = "Contact Us - ";


    private String mainCategory = "";

	XmlPullParser parser = null;

	/**
	 * Filled from string resources in onCreate and compared case-insensitively against the titles
	 * to pick the telephone label and the map/directions layout.
	 */
	String locateString = "";
	String contactType = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contact_info);

		TypeFaceUtil.overrideFont(getApplicationContext(), "SERIF",
				"fonts/Cabin-Bold.ttf");
		// getExtras() is dereferenced without a check here and below, so the activity needs a
		// launch intent that carries extras.
		title = getIntent().getExtras().getString("sub_category1");

        actionBarTitle = getIntent().getExtras().getString("title");


		mainCategory = getIntent().getExtras().getString("main_category");

		mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

		// Created before the dispatch below, since every Get_JSON method enqueues through it.
		apiInterface = ApiClient.getApiClient().create(ApiInterface.class);

		contactEditView = (TextView) findViewById(R.id.contact_edittext);
		contactImage = (ImageButton) findViewById(R.id.contact_numImage1);
		faxTextView1 = (TextView) findViewById(R.id.textView2);
		faxEditView1 = (TextView) findViewById(R.id.fax_edittext);
		faxImage1 = (ImageButton) findViewById(R.id.fax_numImage1);
		faxTextView2 = (TextView) findViewById(R.id.textView3);
		faxEditView2 = (TextView) findViewById(R.id.fax2_edittext);
		faxImage2 = (ImageButton) findViewById(R.id.fax_numImage2);
		emailTextView1 = (TextView) findViewById(R.id.textView4);
		emailEditView1 = (TextView) findViewById(R.id.email_edittext);
		emailImage = (ImageButton) findViewById(R.id.emailImage);
		emailTextView2 = (TextView) findViewById(R.id.textView5);
		emailEditView2 = (TextView) findViewById(R.id.email2_edittext);
		emailImage2 = (ImageButton) findViewById(R.id.emailImage2);
		addressTextView = (TextView) findViewById(R.id.textView6);
		addressEditView = (TextView) findViewById(R.id.address_edittext);
		showMapEditView = (TextView) findViewById(R.id.editTextButton1);
		showDirectionsView = (TextView) findViewById(R.id.editTextButton2);
		showDirectionsView2 = (TextView) findViewById(R.id.editTextButton3);
		addressImage = (ImageButton) findViewById(R.id.addressImage);

        label2 = (TextView) findViewById(R.id.label2);
		contactEditView3 = (TextView) findViewById(R.id.contact3_edittext);
		contactImage3 = (ImageButton) findViewById(R.id.contact_numImage3);

        label1 = (TextView) findViewById(R.id.label1);
		contactEditView2 = (TextView) findViewById(R.id.contact2_edittext);
		contactImage2 = (ImageButton) findViewById(R.id.contact_numImage2);

        // The tracked name depends on main_category, which must be present because equals is
        // called on it. An empty value logs just the title, "submenu" logs nothing, and any other
        // value logs two parts, or three for Car Park Matters. For title "SERS" under main
        // category "Housing", the name becomes "Contact Us - Housing - SERS".
        if (mainCategory.equals("")) {
            GTMTracker(title);

        }else if(!mainCategory.equals("submenu"))
        {
            if (title.equals("Car Park Matters")) {
                name = getIntent().getExtras().getString("name");
                GTMTracker(mainCategory, title, name);
            } else {
                GTMTracker(title,mainCategory);
            }
        }


		// contactType chooses the telephone label below when the action bar title is neither the
		// locate title nor the branch title.
		contactType = getIntent().getExtras().getString("contactType");
		
		String carParkMatters = getResources().getString(R.string.car_park_matters);
		boscString = getResources().getString(R.string.bo_sc);
		locateString = getResources().getString(R.string.locate);
		

		// Up navigation is enabled here; its home item is handled in onOptionsItemSelected, which
		// finishes the activity.
		getSupportActionBar().setDisplayShowTitleEnabled(true);
		getSupportActionBar().setDisplayUseLogoEnabled(false);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setIcon(android.R.color.transparent);
		getSupportActionBar().setBackgroundDrawable(
				new ColorDrawable(getResources().getColor(R.color.action_bar_color)));
        getSupportActionBar().setHomeActionContentDescription(getResources().getString(R.string.back_button));

        // For the car park title, the bar shows the name extra instead of the title, in the same
        // bold font.
        if(actionBarTitle.equalsIgnoreCase(carParkMatters))
		{
			name = getIntent().getExtras().getString("name");

			SpannableString s = new SpannableString(name);
			s.setSpan(new TypeFace(getApplicationContext(),
									"fonts/Cabin-Bold.ttf"), 0, s.length(),
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

			getSupportActionBar().setTitle(s);
		}
		else
		{
			SpannableString s = new SpannableString(actionBarTitle);
			s.setSpan(new TypeFace(getApplicationContext(),
									"fonts/Cabin-Bold.ttf"), 0, s.length(),
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			getSupportActionBar().setTitle(s);
		}
		
		

		// Read again for every title, because dataDisplay passes name to the map when title
		// matches boscString.
		name = getIntent().getExtras().getString("name");

		editText1 = (TextView)findViewById(R.id.editText1);
		if(actionBarTitle.equalsIgnoreCase(boscString) || actionBarTitle.equalsIgnoreCase(locateString))
		{
			String telephoneText = getResources().getString(R.string.telephone_string);
			// Example: a label "Telephone ()" with time "9am-5pm" becomes "Telephone (9am-5pm)".
			// With no "(", indexOf gives -1, so both cuts fall at 0 and the time is simply
			// prefixed to the whole label.
			time = getIntent().getExtras().getString("time", "");
			// insert the opening hours right after the first '('
			telephoneText = telephoneText.substring(0, telephoneText.indexOf("(")+1)+time+telephoneText.substring(telephoneText.indexOf("(")+1);
			
			editText1.setText(telephoneText);
		}
		else
		{
			// A contactType that matches none of these values leaves editText1 with whatever text
			// the layout gave it.
			if(contactType.equalsIgnoreCase("hdbmainline"))
			{
				editText1.setText(getResources().getString(R.string.hdb_mainline_string));
			}
			else if(contactType.equalsIgnoreCase("tel8to5"))
			{
				editText1.setText(getResources().getString(R.string.telephone_string_8to5));
			}
			else if(contactType.equalsIgnoreCase("tel830to5"))
			{
				editText1.setText(getResources().getString(R.string.telephone_string_830to5));
			}
			else if(contactType.equalsIgnoreCase("tel24hrs"))
			{
				editText1.setText(getResources().getString(R.string.telephone_string_24hrs));
			}
			else if(contactType.equalsIgnoreCase("customerserviceline"))
			{
				editText1.setText(getResources().getString(R.string.customer_serviceline));
			}
			else if(contactType.equalsIgnoreCase("generalline"))
			{
				editText1.setText(getResources().getString(R.string.general_line_string_830to5));
			}

		}

		// The eight listed titles, matched without regard to case, fetch their contact from the
		// API; any other title takes its values synchronously from the intent extras.
		if(actionBarTitle.equalsIgnoreCase("General"))
		{
			Get_JSON_General_Details();
		}
		else if(actionBarTitle.equalsIgnoreCase("Buying or Selling a Flat"))
		{
			Get_JSON_Sales_Details();
		}
		else if(actionBarTitle.equalsIgnoreCase("Renting a Flat"))
		{
			Get_JSON_Rental_Details();
		}
		else if(actionBarTitle.equalsIgnoreCase("SERS"))
		{
			Get_JSON_SERS_Details();
		}
		else if(actionBarTitle.equalsIgnoreCase("Town Council Management Report"))
		{
			Get_JSON_TCMR_Details();
		}
		else if(actionBarTitle.equalsIgnoreCase("Registry of Renovation Contractors"))
		{
			Get_JSON_RRC_Details();
		}
		else if(actionBarTitle.equalsIgnoreCase("Sale of Plan"))
		{
			Get_JSON_SalesPlan_Details();
		}
		else if(actionBarTitle.equalsIgnoreCase("Commercial Properties"))
		{
			Get_JSON_Commercial_Details();
		}
		else
		{
			// tel2, tel3, fax2 and mail2 are reset here, so this branch never shows a second
			// number, fax or email.
			// A contact row from the menus sends none of these extras: each missing one is "",
			// which hides its row as the other sources do.
			tel.set(getIntent().getExtras().getString("tel", ""));

			tel2 = "";
			tel3 = "";

			fax = getIntent().getExtras().getString("fax", "");

			fax2 = "";

			mail = getIntent().getExtras().getString("mail", "");

			mail2 = "";

			address = getIntent().getExtras().getString("address", "");
			time = getIntent().getExtras().getString("time", "");

			x = getIntent().getExtras().getString("x", "");
			y = getIntent().getExtras().getString("y", "");

			dataDisplay();
		}

	}

	/**
	 * Builds a light-themed alert whose title and message are trimmed and set in the bold font.
	 * The OK button has an empty handler, so pressing it only closes the dialog. The context is
	 * the parent activity wrapped in the dialog theme.
	 */
	public void showDialog(String title, String message) {
		Context context = this.getParent();
		context = new ContextThemeWrapper(context, R.style.Theme_AppCompat_Light_Dialog);
		AlertDialog alertDialog = new AlertDialog.Builder(context).create();

		SpannableString ss1 = new SpannableString(title.trim());
		ss1.setSpan(new TypeFace(getApplicationContext(), "fonts/Cabin-Bold.ttf"), 0, ss1.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		SpannableString ss2 = new SpannableString(message.trim());
		ss2.setSpan(new TypeFace(getApplicationContext(), "fonts/Cabin-Bold.ttf"), 0, ss2.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		alertDialog.setTitle(ss1);
		alertDialog.setMessage(ss2);
		alertDialog.setIcon(0);
		alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		if (!alertDialog.isShowing()) {
			alertDialog.show();
		}
	}

	/**
	 * Maps the action-bar up item to finish(); any other item goes to the default handling.
	 */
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
		// finish() marks the activity to close before the default back handling runs.
		finish();
		super.onBackPressed();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();

	}

    /**
     * All three overloads send the same "screenView" event with the environment and GTM container
     * id from CommonData. They differ only in how many parts follow contactUsString, joined by " -
     * ".
     */
    private void GTMTracker(String pageName) {

        Bundle bundle = new Bundle();
        bundle.putString("screenName", contactUsString+pageName);
        bundle.putString("environment", CommonData.site_environment);
        bundle.putString("gtm_container_id_version",CommonData.GTM_ID);
        mFirebaseAnalytics.logEvent("screenView", bundle);

    }

    /**
     * The parameters are joined in reverse order, with subCategory first: ("SERS", "Housing")
     * gives "Contact Us - Housing - SERS".
     */
    private void GTMTracker(String category, String subCategory) {

        Bundle bundle = new Bundle();
        bundle.putString("screenName", contactUsString+subCategory+" - "+category);
        bundle.putString("environment", CommonData.site_environment);
        bundle.putString("gtm_container_id_version",CommonData.GTM_ID);
        mFirebaseAnalytics.logEvent("screenView", bundle);

    }

    /**
     * The parts keep call order: ("Parking", "Car Park Matters", "Blk 5") gives "Contact Us -
     * Parking - Car Park Matters - Blk 5".
     */
    private void GTMTracker(String menu1, String menu2, String menu3) {

        Bundle bundle = new Bundle();
        bundle.putString("screenName", contactUsString+menu1+" - "+menu2+" - "+menu3);
        bundle.putString("environment", CommonData.site_environment);
        bundle.putString("gtm_container_id_version",CommonData.GTM_ID);
        mFirebaseAnalytics.logEvent("screenView", bundle);

    }


	/**
	 * Fetches the general contact from general.generalcontact and fills tel, fax, mail, address, x
	 * and y. A non-2xx reply, an empty body or a missing key ends in the catch, which shows the
	 * toast and skips dataDisplay. Fields assigned before the failing key keep their new values.
	 * onFailure covers transport errors with the same toast.
	 */
	private void Get_JSON_General_Details() {
		apiInterface.General_Details().enqueue(new Callback<ResponseBody>() {
			@Override
			public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
				try {
					JSONObject jsonObject = new JSONObject(readBody(response));
					JSONObject genObj = jsonObject.getJSONObject("general").getJSONObject("generalcontact");
					tel.set(genObj.getString("tel"));
					fax = genObj.getString("fax");
					mail = genObj.getString("mail");
					address = genObj.getString("address");
					x = genObj.getString("x");
					y = genObj.getString("y");
					dataDisplay();

				} catch (IOException | JSONException e) {
					e.getMessage();
					showLoadError();
				}

			}

			@Override
			public void onFailure(Call<ResponseBody> call, Throwable t) {
				showLoadError();
			}
		});

	}

	/**
	 * Reads sales.salescontact, where the emails sit under mail1 and mail2. fax is not set, so the
	 * fax rows stay hidden, and a non-empty mail2 makes dataDisplay show the second email with the
	 * sales and resale headings.
	 */
	private void Get_JSON_Sales_Details() {
		apiInterface.Sales_Details().enqueue(new Callback<ResponseBody>() {
			@Override
			public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
				try {
					JSONObject jsonObject = new JSONObject(readBody(response));
					JSONObject buyObj = jsonObject.getJSONObject("sales").getJSONObject("salescontact");
					tel.set(buyObj.getString("tel"));
					mail = buyObj.getString("mail1");
					mail2 = buyObj.getString("mail2");
					address = buyObj.getString("address");
					x = buyObj.getString("x");
					y = buyObj.getString("y");
					dataDisplay();


				} catch (IOException | JSONException e) {
					e.getMessage();
					showLoadError();
				}

			}

			@Override
			public void onFailure(Call<ResponseBody> call, Throwable t) {
				showLoadError();
			}
		});

	}

	/**
	 * Same shape as the general fetch, reading rental.rentalcontact.
	 */
	private void Get_JSON_Rental_Details() {
		apiInterface.Rental_Details().enqueue(new Callback<ResponseBody>() {
			@Override
			public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
				try {
					JSONObject jsonObject = new JSONObject(readBody(response));
					JSONObject rentObj = jsonObject.getJSONObject("rental").getJSONObject("rentalcontact");
					tel.set(rentObj.getString("tel"));
					fax = rentObj.getString("fax");
					mail = rentObj.getString("mail");
					address = rentObj.getString("address");
					x = rentObj.getString("x");
					y = rentObj.getString("y");
					dataDisplay();

				} catch (IOException | JSONException e) {
					e.getMessage();
					showLoadError();
				}

			}

			@Override
			public void onFailure(Call<ResponseBody> call, Throwable t) {
				showLoadError();
			}
		});

	}

	/**
	 * Same shape as the general fetch, reading sers.serscontact.
	 */
	private void Get_JSON_SERS_Details() {
		apiInterface.SERS_Details().enqueue(new Callback<ResponseBody>() {
			@Override
			public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
				try {
					JSONObject jsonObject = new JSONObject(readBody(response));
					JSONObject serObj = jsonObject.getJSONObject("sers").getJSONObject("serscontact");
					tel.set(serObj.getString("tel"));
					fax = serObj.getString("fax");
					mail = serObj.getString("mail");
					address = serObj.getString("address");
					x = serObj.getString("x");
					y = serObj.getString("y");
					dataDisplay();

				} catch (IOException | JSONException e) {
					e.getMessage();
					showLoadError();
				}
			}

			@Override
			public void onFailure(Call<ResponseBody> call, Throwable t) {
				showLoadError();
			}
		});

	}

	/**
	 * Only tel and mail come from tcmr.tcmrcontact; address stays "", so dataDisplay hides the
	 * address, map and directions rows.
	 */
	private void Get_JSON_TCMR_Details() {
		apiInterface.TCMR_Details().enqueue(new Callback<ResponseBody>() {
			@Override
			public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
				try {
					JSONObject jsonObject = new JSONObject(readBody(response));
					JSONObject tcmrObj = jsonObject.getJSONObject("tcmr").getJSONObject("tcmrcontact");
					tel.set(tcmrObj.getString("tel"));
					mail = tcmrObj.getString("mail");
					dataDisplay();


				} catch (IOException | JSONException e) {
					e.getMessage();
					showLoadError();
				}

			}

			@Override
			public void onFailure(Call<ResponseBody> call, Throwable t) {
				showLoadError();
			}
		});

	}

	/**
	 * Takes tel, fax, time and mail from the nested registry object. With no address set, the
	 * location rows are hidden, and dataDisplay does not show time.
	 */
	private void Get_JSON_RRC_Details() {
		apiInterface.RRC_Details().enqueue(new Callback<ResponseBody>() {
			@Override
			public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
				try {
					JSONObject jsonObject = new JSONObject(readBody(response));
					JSONObject RRCObj = jsonObject.getJSONObject("registryofrenovationcontractors")
							.getJSONObject("registryofrenovationcontractorscontact");
					tel.set(RRCObj.getString("tel"));
					fax = RRCObj.getString("fax");
					time = RRCObj.getString("time");
					mail = RRCObj.getString("mail");
					dataDisplay();
				} catch (IOException | JSONException e) {
					e.getMessage();
					showLoadError();
				}

			}

			@Override
			public void onFailure(Call<ResponseBody> call, Throwable t) {
				showLoadError();
			}
		});

	}

	/**
	 * This source has no mail field, so mail stays "" and dataDisplay hides both email rows and
	 * the feedback form row.
	 */
	private void Get_JSON_SalesPlan_Details() {
		apiInterface.SaleOfArchitecturalPlan_Details().enqueue(new Callback<ResponseBody>() {
			@Override
			public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
				try {
					JSONObject jsonObject = new JSONObject(readBody(response));
					JSONObject sapObj = jsonObject.getJSONObject("saleofarchitecturalplan")
							.getJSONObject("saleofarchitecturalplancontact");
					tel.set(sapObj.getString("tel"));
					fax = sapObj.getString("fax");
					address = sapObj.getString("address");
					x = sapObj.getString("x");
					y = sapObj.getString("y");
					dataDisplay();
				} catch (IOException | JSONException e) {
					e.getMessage();
					showLoadError();
				}

			}

			@Override
			public void onFailure(Call<ResponseBody> call, Throwable t) {
				showLoadError();
			}
		});

	}

	/**
	 * The only source that sets fax2, reading the fax1 and fax2 keys, so both fax rows can appear.
	 */
	private void Get_JSON_Commercial_Details() {
		apiInterface.Commercial_Details().enqueue(new Callback<ResponseBody>() {
			@Override
			public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
				try {
					JSONObject jsonObject = new JSONObject(readBody(response));
					JSONObject comObj = jsonObject.getJSONObject("commercial").getJSONObject("commercialcontact");
					tel.set(comObj.getString("tel"));
					fax = comObj.getString("fax1");
					fax2 = comObj.getString("fax2");
					mail = comObj.getString("mail");
					address = comObj.getString("address");
					x = comObj.getString("x");
					y = comObj.getString("y");
					dataDisplay();

				} catch (IOException | JSONException e) {
					e.getMessage();
					showLoadError();
				}

			}

			@Override
			public void onFailure(Call<ResponseBody> call, Throwable t) {
				showLoadError();
			}
		});

	}



	/**
	 * Turns any unusable reply into an IOException so that each caller's single catch handles it;
	 * for example, a 404 throws "HTTP 404". string() reads and consumes the whole body, so it can
	 * be called only once per response.
	 */
	private String readBody(Response<ResponseBody> response) throws IOException {
		ResponseBody body = response.body();
		if (!response.isSuccessful() || body == null) {
			throw new IOException("HTTP " + response.code());
		}
		return body.string();
	}

	/**
	 * Opens a maps directions link with the address as the destination. The address is read when
	 * tapped; its "#" and "&" are encoded so that they don't end the daddr parameter.
	 */
	private void showDirections() {
		// Example: "Blk 10 #01-23 & Co" becomes "Blk 10 %2301-23 %26 Co" in the daddr value; other
		// characters pass through unchanged.
		String urlGoogleMaps = "http://maps.google.com/maps?daddr=" + address.replace("#", "%23").replace("&", "%26");
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(urlGoogleMaps)));
	}

	/**
	 * Shared by every fetch for both HTTP and parse failures; the card is left as it was.
	 */
	private void showLoadError() {
		Toast.makeText(this, "Unable to load contact details. Please try again later.", Toast.LENGTH_LONG).show();
	}

	/**
	 * Fills the card from the shared fields and decides which rows stay visible. It reads tel
	 * through the ThreadLocal, so it must run on the thread that set it. The listeners read a view
	 * tag or a field at tap time, not at setup.
	 */
	private void dataDisplay() {
		// Shows the card each time data reaches this method.
		mainLayout = (LinearLayout) findViewById(R.id.mainLayout);
		mainLayout.setVisibility(View.VISIBLE);
		
		// The dial listeners read the number from the tapped view's tag, so the tag and the text
		// must hold the same value. ACTION_DIAL only opens the dialer with the number filled in.
		contactImage.setTag(tel.get());
		contactEditView.setTag(tel.get());

		contactEditView.setText(tel.get());
		faxEditView1.setText(fax);
		// The second and third number rows start hidden for every source; the tel2 and tel3
		// branches below set text and tags but no visibility.
		label1.setVisibility(View.GONE);
        contactEditView2.setVisibility(View.GONE);
        contactImage2.setVisibility(View.GONE);
        label2.setVisibility(View.GONE);
        contactEditView3.setVisibility(View.GONE);
        contactImage3.setVisibility(View.GONE);

		contactImage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				Intent intent = new Intent(Intent.ACTION_DIAL);
				intent.setData(Uri.parse("tel:" + v.getTag()));                        
                startActivity(intent);    

			}
		});

        contactEditView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(Intent.ACTION_DIAL);
                intent.setData(Uri.parse("tel:" + v.getTag()));
                startActivity(intent);

            }
        });
		
		if(tel2 != null)
		{
			
			if(!tel2.equals(""))
			{
				contactEditView2.setText(tel2);
				contactEditView2.setTag(tel2);
				contactImage2.setTag(tel2);
			}
			else
			{
                label1.setVisibility(View.GONE);
                contactEditView2.setVisibility(View.GONE);
                contactImage2.setVisibility(View.GONE);
			}
		}
		else
		{
            label1.setVisibility(View.GONE);
            contactEditView2.setVisibility(View.GONE);
            contactImage2.setVisibility(View.GONE);
		}
		
		contactEditView2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_DIAL);
				intent.setData(Uri.parse("tel:" + v.getTag()));                        
                startActivity(intent); 

			}
		});
		
		contactImage2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				Intent intent = new Intent(Intent.ACTION_DIAL);
				intent.setData(Uri.parse("tel:" + v.getTag()));                        
                startActivity(intent); 

			}
		});
		
		if(tel3 != null)
		{
			if(!tel3.equals(""))
			{
				contactEditView3.setText(tel3);
				contactEditView3.setTag(tel3);
				contactImage3.setTag(tel3);
			}
			else
			{
                label2.setVisibility(View.GONE);
                contactEditView3.setVisibility(View.GONE);
                contactImage3.setVisibility(View.GONE);
			}
		}
		else
		{
            label2.setVisibility(View.GONE);
            contactEditView3.setVisibility(View.GONE);
            contactImage3.setVisibility(View.GONE);
		}
		
		contactEditView3.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_DIAL);
				intent.setData(Uri.parse("tel:" + v.getTag()));                        
                startActivity(intent); 

			}
		});
		
		contactImage3.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				Intent intent = new Intent(Intent.ACTION_DIAL);
				intent.setData(Uri.parse("tel:" + v.getTag()));                        
                startActivity(intent); 

			}
		});

		// The first fax row is hidden on null or "", after its text has already been set.
		if(fax == null || fax.equals(""))
		{
		    faxTextView1.setVisibility(View.GONE);
			faxEditView1.setVisibility(View.GONE);
			faxImage1.setVisibility(View.GONE);
		}
		faxEditView2.setText(fax2);
		if(fax2 == null || fax2.equals(""))
		{			
			faxTextView2.setVisibility(View.GONE);
			faxEditView2.setVisibility(View.GONE);
			faxImage2.setVisibility(View.GONE);
		}

        // The layout rows for the email block and the feedback form. Both feedback controls open
        // CommonData.eFeedbackFormLink in a viewer.
        LinearLayout firstEmailLayout =(LinearLayout)findViewById(R.id.firstEmailLayout);
        LinearLayout secondEmailLayout =(LinearLayout)findViewById(R.id.secondEmailLayout);
        LinearLayout feedbackFormLayout =(LinearLayout)findViewById(R.id.feedbackFormLayout);
        feedbackFormEmailImage =(ImageButton) findViewById(R.id.feedback_form_emailImage);
        feedback_form_text =(TextView) findViewById(R.id.feedback_form_text);
        feedback_form_text.setOnClickListener(v -> {
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(CommonData.eFeedbackFormLink));
            startActivity(i);
        });
        feedbackFormEmailImage.setOnClickListener(v -> {
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(CommonData.eFeedbackFormLink));
            startActivity(i);
        });
        // equalsIgnoreCase is called on mail before any null check, so each source must leave mail
        // non-null; JSON getString and the extras with a "" default both do. The two listed
        // addresses show the first email row, any other non-empty mail shows the feedback form row
        // instead, and "" hides all three.
        if(mail.equalsIgnoreCase("contractors-registry@mail.example") || mail.equalsIgnoreCase("report-feedback@mail.example"))
        {
            firstEmailLayout.setVisibility(View.VISIBLE);
            secondEmailLayout.setVisibility(View.GONE);
            feedbackFormLayout.setVisibility(View.GONE);
        }else{
            if(mail.equalsIgnoreCase(""))
            {
                firstEmailLayout.setVisibility(View.GONE);
                secondEmailLayout.setVisibility(View.GONE);
                feedbackFormLayout.setVisibility(View.GONE);
            }
            else{
                firstEmailLayout.setVisibility(View.GONE);
                secondEmailLayout.setVisibility(View.GONE);
                feedbackFormLayout.setVisibility(View.VISIBLE);
            }
        }

		// The chooser intents read mail when tapped, so a later assignment to mail changes the
		// recipient.
		if(mail != null && !mail.equals(""))
		{
			emailEditView1.setText(mail);
			
			emailEditView1.setOnClickListener(v -> {
				Intent mailer = Intent.createChooser(new Intent(Intent.ACTION_SENDTO,
						Uri.fromParts("mailto", mail, null)), "Send Email");
				startActivity(mailer);
			});
			
			emailImage.setOnClickListener(v -> {
				Intent mailer = Intent.createChooser(new Intent(Intent.ACTION_SENDTO,
						Uri.fromParts("mailto", mail, null)), "Send Email");
				startActivity(mailer);
			});

		}
		else
		{
			emailTextView1.setVisibility(View.GONE);
			emailEditView1.setVisibility(View.GONE);
			emailImage.setVisibility(View.GONE);		
		}
		
		// Only the Sales source fills mail2; a non-empty value relabels both headings and wires
		// the second email row.
		if(mail2 != null && !mail2.equals(""))
		{
			emailTextView1.setText("For Sales-Related Matters");
			emailTextView2.setText("For Resale-Related Matters");
			emailEditView2.setText(mail2);
			emailEditView2.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent mailer = Intent.createChooser(new Intent(Intent.ACTION_SENDTO,
                            Uri.fromParts("mailto", mail2, null)), "Send Email");
					startActivity(mailer);
				}
			});

			emailImage2.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent mailer = Intent.createChooser(new Intent(Intent.ACTION_SENDTO,
                            Uri.fromParts("mailto", mail2, null)), "Send Email");
					startActivity(mailer);
				}
			});

		}
		else
		{
			emailTextView2.setVisibility(View.GONE);
			emailEditView2.setVisibility(View.GONE);
			emailImage2.setVisibility(View.GONE);
		}
		
		// Relabels the headings whenever title matches buyorsellString, even when mail2 is empty.
		if(title.equalsIgnoreCase(buyorsellString))
		{
			emailTextView1.setText("For Sales-Related Matters");
			emailTextView2.setText("For Resale-Related Matters");
		}

		// Both listeners are set even when the address rows are hidden below.
		addressImage.setOnClickListener(v -> showDirections());
		
		addressEditView.setOnClickListener(v -> showDirections());

		if(address != null && !address.equals(""))
		{
			addressEditView.setText(address);

			// For any title other than the locate title, the map button opens MapBoxTabActivity at
			// x, y. It passes the branch name when the title is boscString, or "Head Office"
			// otherwise, and the first directions row is used. For the locate title, only the
			// second directions row stays.
			if (!title.equalsIgnoreCase(locateString)) {								
				showDirectionsView2.setVisibility(View.GONE);

				showMapEditView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(CommonContactActivity.this, MapBoxTabActivity.class);
						intent.putExtra("x", x);
						intent.putExtra("y", y);
						if (title.equalsIgnoreCase(boscString)) {
							intent.putExtra("name", name);
							intent.putExtra("title", name);
						} else {
							intent.putExtra("name", "Head Office");
							intent.putExtra("title", "Head Office");
						}
						startActivity(intent);
					}
				});

				showDirectionsView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						showDirections();
					}
				});

			}
			else {
				showMapEditView.setVisibility(View.GONE);
				showDirectionsView.setVisibility(View.GONE);

				showDirectionsView2.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						showDirections();
					}
				});
			}
		}
		else
		{
			// With no address, every location control is hidden, including both directions rows.
			addressTextView.setVisibility(View.GONE);
			addressEditView.setVisibility(View.GONE);
			showMapEditView.setVisibility(View.GONE);
			addressImage.setVisibility(View.GONE);
			showDirectionsView.setVisibility(View.GONE);
			showDirectionsView2.setVisibility(View.GONE);
		}
	}
}
