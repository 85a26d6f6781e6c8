/*
 * Routes the user to an e-service chosen from search. onCreate passes the launching intent to
 * handleIntent. For ACTION_VIEW, handleIntent logs two analytics events, looks the service up in
 * the local database by the intent's data string and calls launchUrl; an ACTION_SEARCH intent just
 * closes the activity. launchUrl records the service in several preference files and then,
 * depending on its fields, shows a browser-redirect dialog or opens the resale screen, the carpark
 * screen or WebviewActivity. Most routes finish the activity right after starting the next screen;
 * the upload route finishes it only when OK is tapped.
 */
package com.example.eservices;

import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ContextThemeWrapper;

import com.example.carpark_ar.MainActivityCarparkAR;
import com.example.eservices.adapter.ListOfServicesProvider;
import com.example.resale.MainActivityResale;
import com.example.util.DBAdapter;
import com.example.util.LogUtils;
import com.example.util.TypeFaceUtil;
import com.google.firebase.analytics.FirebaseAnalytics;

import hdb.android.CommonData;
import hdb.android.R;
import hdb.android.TypeFace;

public class SearchableServiceActivity extends AppCompatActivity  {

	/**
	 * query defaults to empty so the extra passed on is never null; word holds the intent data
	 * string used as the lookup key.
	 */
	String word, query = "";
    SharedPreferences mHDBSettings, mHDBServices, mHDBFileupload, mHDBServiceId;
    SharedPreferences sortedUrls;
    SharedPreferences mHDBServicesURL;
    FirebaseAnalytics mFirebaseAnalytics;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

	    TypeFaceUtil.overrideFont(getApplicationContext(), "SERIF", "fonts/Cabin-Bold.ttf");
	    handleIntent(getIntent());
	    
	}
	
	@Override
	protected void onResume() {
		super.onResume();

	}
	
	private void handleIntent(Intent intent) {
		try {
			if (Intent.ACTION_VIEW.equals(intent.getAction())) 
			{
				// The text the user typed. It reaches WebviewActivity as "initialQuery".
				query = intent.getStringExtra(SearchManager.USER_QUERY);

				if(query == null)
					query = "";

				// The data string is used both in the event names and as the key for getService.
				word = intent.getDataString();
				Bundle bundle = new Bundle();
				bundle.putString("screenName", "e-Services - "+word);
				bundle.putString("environment",CommonData.site_environment);
				bundle.putString("gtm_container_id_version",CommonData.GTM_ID);
				mFirebaseAnalytics.logEvent("screenView", bundle);

				// The screenView bundle is reused, so the OnTap event also carries its screenName
				// entry alongside the new keys.
				bundle.putString("navigation", "e-Services - Search - "+word);
				bundle.putString("environment",CommonData.site_environment);
				bundle.putString("gtm_container_id_version",CommonData.GTM_ID);
				bundle.putString("event_category", "Mobile@HDB");
				bundle.putString("event_action", "Tap");
				bundle.putString("event_label","e-Services - Search - "+word);
				bundle.putString("screen_name", "e-Services - Search");
				mFirebaseAnalytics.logEvent("OnTap", bundle);

				// The database is opened only for this one lookup and closed before launching, so
				// nothing stays open while another screen starts.
				DBAdapter db = new DBAdapter(this);
				db.open();
				ListOfServicesProvider.Service value = db.getService(word);
				db.close();

				launchUrl(value);
	        }
	        else if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
	            this.finish();
	        }

		} catch (Exception e) {
			// Any exception during lookup or launch is logged here and the activity stays open; if
			// getService yields null, the first field access in launchUrl throws and lands here.
			LogUtils.error(getClass().getSimpleName(), "Exception : ", e);
		}
	}

    private void launchUrl(ListOfServicesProvider.Service _value)
	{
    	// Captured for the dialog's click handler, which runs after this method has returned.
    	String stringUrl = _value.url;

        Intent theIntent = new Intent();
        Bundle webviewExtras = new Bundle();

        //save recent activity
     	mHDBSettings = getSharedPreferences("RECENT_PREFERENCES", Context.MODE_PRIVATE);

		//add timestamp
		sortedUrls = getSharedPreferences("RECENT_URLS", Context.MODE_PRIVATE);
		// RECENT_URLS maps title to time of use in milliseconds; commit writes synchronously, so
		// every store is updated before the next screen starts.
		SharedPreferences.Editor sortedUrlsEditor = sortedUrls.edit();
		sortedUrlsEditor.putLong(_value.title, System.currentTimeMillis());
		sortedUrlsEditor.commit();

		// RECENT_PREFERENCES and SERVICES_URL both map title to URL.
		SharedPreferences.Editor editor = mHDBSettings.edit();
		editor.putString(_value.title, _value.url);
		editor.commit();

    	mHDBServices = getSharedPreferences("SERVICES_LIST", Context.MODE_PRIVATE);
		SharedPreferences.Editor listB = mHDBServices.edit();
		// SERVICES_LIST is the only store keyed by service ID (ID to title); SERVICEID_PREFERENCES
		// below holds the reverse mapping.
		listB.putString(_value.serviceid, _value.title);
		listB.commit();

		mHDBServiceId = getSharedPreferences("SERVICEID_PREFERENCES", Context.MODE_PRIVATE);
		SharedPreferences.Editor listServiceId = mHDBServiceId.edit();
		listServiceId.putString(_value.title, _value.serviceid);
		listServiceId.commit();

		mHDBServicesURL = getSharedPreferences("SERVICES_URL", Context.MODE_PRIVATE);
		SharedPreferences.Editor editorServicesURL = mHDBServicesURL.edit();
		editorServicesURL.putString(_value.title, _value.url);
		editorServicesURL.commit();

		mHDBFileupload = getSharedPreferences("FILEUPLOAD_PREFERENCES", Context.MODE_PRIVATE);
		SharedPreferences.Editor listFileupload = mHDBFileupload.edit();
		// The upload flag is stored per title; the same field picks the branch below.
		listFileupload.putString(_value.title, _value.fileupload);
		listFileupload.commit();


		SpannableString spannableTitle = new SpannableString(getResources().getString(R.string.app_name).trim());
    	spannableTitle.setSpan(new TypeFace(getApplicationContext(),"fonts/Cabin-Bold.ttf"), 0, spannableTitle.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

    	SpannableString spannableMessage = new SpannableString("As this service requires you to upload photos or documents, you will be redirected to Google Chrome for a better transactional experience.");
    	spannableMessage.setSpan(new TypeFace(getApplicationContext(),"fonts/Cabin-Regular.ttf"), 0, spannableMessage.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Checked first, so a service flagged for upload goes to the browser dialog even if its ID
        // matches a case below; the match ignores case, so "Yes" counts too.
        if(_value.fileupload.equalsIgnoreCase("yes"))
        {
			final AlertDialog builderDialog;
			ContextThemeWrapper ctw = new ContextThemeWrapper(this, R.style.Theme_AppCompat_Light_Dialog);
			builderDialog = new AlertDialog.Builder(ctw)
					.setIcon(null)
    	            .setTitle(spannableTitle)
    	            .setMessage(spannableMessage)
    	            .setPositiveButton("OK",  new DialogInterface.OnClickListener() 
					{
    					public void onClick(DialogInterface dialog, int whichButton) 
    					{
    						// finish runs before the browser starts; the catch shows its toast
    						// through the application context, so it can still appear while this
    						// activity is finishing.
    						finish();
    						Intent browserIntent = new Intent(Intent.ACTION_VIEW);
    						browserIntent.setData(Uri.parse(stringUrl));
    						// setPackage limits the intent to that one browser package; if it is
    						// not installed, startActivity throws ActivityNotFoundException,
    						// caught below.
    						browserIntent.setPackage("com.android.chrome");
    						try
							{
    							startActivity(browserIntent);
    						}
    						catch (Exception e)
    						{
    							SpannableString spannableMessage = new SpannableString("For best viewing experience, please download Google Chrome.");
    					    	spannableMessage.setSpan(new TypeFace(getApplicationContext(),"fonts/Cabin-Regular.ttf"), 0, spannableMessage.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

								Toast.makeText(getApplicationContext(), spannableMessage, Toast.LENGTH_LONG).show();
    						}
    					}
					})
    	         .create();
    	         // No intent starts in this branch until OK is tapped.
    	         builderDialog.show();
        }

		// Resale services open in the resale module
        else if(_value.serviceid.equalsIgnoreCase("E010034")||_value.serviceid.equalsIgnoreCase("E010105"))
        {
        	// Switches the SERIF font override to the regular weight before the resale screen
        	// opens.
        	TypeFaceUtil.overrideFont(this, "SERIF", "fonts/Cabin-Regular.ttf");
         	theIntent.setClass(this, MainActivityResale.class);
         	Bundle resaleExtras = new Bundle();
         	// E010105 opens the resale screen at layer marketList, and E010034 at resaleList.
         	if(_value.serviceid.equalsIgnoreCase("E010105"))
         	{	
         		resaleExtras.putString("layer", "marketList");
         	}
         	else
         	{
         		resaleExtras.putString("layer", "resaleList");
         	}	
			theIntent.putExtras(resaleExtras);
 			startActivity(theIntent);
 			this.finish();
         	
        }

		// Carpark service opens in the carpark module
        else if(_value.serviceid.equalsIgnoreCase("E020040"))
        {
        	theIntent.setClass(this, MainActivityCarparkAR.class);
 			startActivity(theIntent);
 			this.finish();
        }
 		else
        {
	    	// Default route: WebviewActivity gets title, url and initialQuery, which is the empty
	    	// string when no typed query came with the intent.
	    	theIntent.setClass(this, WebviewActivity.class);
			webviewExtras.putString("title", _value.title);
			webviewExtras.putString("url", _value.url);

			webviewExtras.putString("initialQuery", query);
			theIntent.putExtras(webviewExtras);
			startActivity(theIntent);
			this.finish();
        }

	}


}
