/*
 * Shows one level of the e-services menu as a list and sends a tapped row to a nested menu, an
 * in-app web view, the Chrome browser or a dedicated screen. onCreate reads title, subtitle and
 * mainCategory from the launching intent, sets the action bar title and starts AsyncLocalSearch.
 * That task's onPostExecute filters the static lists held by ListServiceActivityMain into parallel
 * row arrays and hands them to SubMenuAdapter. The click listener reads those same arrays by list
 * position, so they must keep the adapter's row order and length. Taps also record the chosen
 * service in several SharedPreferences files and log Firebase analytics events.
 */
package com.example.eservices;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ContextThemeWrapper;

import com.example.carpark_ar.MainActivityCarparkAR;
import com.example.eservices.adapter.SubMenuAdapter;
import com.example.eservices.model.ServiceList;
import com.example.resale.MainActivityResale;
import com.example.util.LogUtils;
import com.example.util.NewFunctionXML;
import com.google.firebase.analytics.FirebaseAnalytics;

import hdb.android.CommonData;
import hdb.android.R;
import hdb.android.TypeFace;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * The same activity serves two modes: a category screen listing sub-category headers and services,
 * and, when relaunched from one of its own headers with title equal to subtitle, a list of that
 * sub-category's services.
 */
public class SubCategoryFragment extends AppCompatActivity{

	ListView listView ;
	ArrayList<String[]> itemsArray ;
	ArrayList<String[]> itemsUrlArray ;
	ArrayList<String[]> itemsDescriptionArray ;
	ArrayList<String[]> itemsFileUpload ;
	ArrayList<String[]> itemsPayment ;
	ArrayList<String[]> itemsSingpass ;
	ArrayList<String[]> itemsTimeComplete ;
	ArrayList<String[]> itemsServiceId ;
	SubMenuAdapter adapter ;
	/**
	 * Per-row arrays filled in onPostExecute and read by the click listener using the tapped
	 * position; header rows hold empty strings in every array except menuItems.
	 */
	private String[] menuItems ;
	private String[] menuUrls ;
	private String[] menuFileUpload ;
	private String[] menuServiceId ;
	/**
	 * Only assigned inside the file-upload dialog's OK handler, just before it is logged.
	 */
	String eventLabel = "";
	ProgressDialog prDialog;
	/**
	 * Filled from the intent extras; whether title equals subtitle decides which filtering branch
	 * onPostExecute takes.
	 */
	private String title = "";
	private String subtitle = "";
	AsyncLocalSearch localSearchTask;
	private String mainCategory = "";

	FirebaseAnalytics mFirebaseAnalytics;
	/**
	 * Replaced with a fresh Bundle before each analytics event, so values from an earlier event
	 * never leak into the next one.
	 */
	Bundle params;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		setContentView(R.layout.sub_menu_layout);
		mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
		params = new Bundle();

		listView = (ListView) findViewById(R.id.listView);
		itemsArray = new ArrayList<String[]>();
		itemsUrlArray = new ArrayList<String[]>();
		itemsDescriptionArray = new ArrayList<String[]>();
		itemsFileUpload = new ArrayList<String[]>();
		itemsPayment = new ArrayList<String[]>();
		itemsSingpass = new ArrayList<String[]>();
		itemsTimeComplete = new ArrayList<String[]>();
		itemsServiceId = new ArrayList<String[]>();

		Bundle extras = getIntent().getExtras();
		// Without extras the method returns before the action bar is set up and before the task
		// starts, so the list stays empty.
		if (extras == null) {
			return;
		}
		title = extras.getString("title");
		mainCategory = extras.getString("mainCategory");
		subtitle = extras.getString("subtitle");

		ActionBar actionBar =getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayUseLogoEnabled(false);
		actionBar.setIcon(android.R.color.transparent);
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.action_bar_color)));
		actionBar.setHomeActionContentDescription(getResources().getString(R.string.back_button));
		SpannableString titleText = new SpannableString(title);
		// The span covers the whole string, from 0 to its length, so the entire title is drawn in
		// the bold font.
		titleText.setSpan(new TypeFace(getApplicationContext(), "fonts/Cabin-Bold.ttf"), 0, titleText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		SpannableString subtitleText = new SpannableString(subtitle);
		subtitleText.setSpan(new TypeFace(getApplicationContext(), "fonts/Cabin-Bold.ttf"), 0, subtitleText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

		// A non-empty subtitle wins; nested screens receive subtitle equal to title, so both
		// branches show the same text there.
		if (subtitle != null && !subtitle.equals("")){
			actionBar.setTitle(subtitleText);
		}else{
			actionBar.setTitle(titleText);
		}
		localSearchTask = new AsyncLocalSearch();
		// The empty argument is ignored, since doInBackground takes no input from its parameters.
		localSearchTask.execute("");

	}
	
	/**
	 * The up arrow closes this screen and plays the same slide animation as the back key.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case android.R.id.home:
            finish();
	    overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            return true;
        default:
            return super.onOptionsItemSelected(item);
        }
    }

    public void onBackPressed() {
         finish();
	overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
         super.onBackPressed();
    }

    /**
     * Opens newservicelist2.xml from app-private storage and steps a pull parser through it to the
     * end of the document. Errors are logged rather than thrown, so the background task still
     * reaches onPostExecute.
     */
    public void parseXMLFile(){

		FileInputStream fis = null;
		try {
			fis = getApplicationContext().openFileInput("newservicelist2.xml");
			XmlPullParser parser = NewFunctionXML.parse(fis);

			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				String name;
				switch (eventType) {
					case XmlPullParser.START_DOCUMENT: {
						break;
					}
					case XmlPullParser.START_TAG: {
						name = parser.getName();
						if (name.equalsIgnoreCase("category")) {
							eventType = parser.next();

							String category = parser.getText();
							while(eventType != XmlPullParser.END_DOCUMENT) {

								if(eventType == XmlPullParser.START_TAG) {
									if(category.equalsIgnoreCase("name")) {
									}

								}
								eventType= parser.next();
							}
						}
						break;
					}

					case XmlPullParser.END_TAG:
						name = parser.getName();
						if (name.equalsIgnoreCase("category")) {
						}
						break;
					case XmlPullParser.TEXT:
						break;
				}

				eventType = parser.next();
			}
		}catch (IOException e) {
			LogUtils.error(this.getClass().getSimpleName(), "Exception : ", e);

		} catch (XmlPullParserException e) {
			LogUtils.error(this.getClass().getSimpleName(), "Exception : ", e);
		} catch (Exception e) {
			LogUtils.error(this.getClass().getSimpleName(), "Exception : ", e);
		} finally {
			// The stream is closed here whether parsing finished or failed, as long as it was
			// opened.
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
					LogUtils.error(this.getClass().getSimpleName(), "Exception : ", e);
				}
			}
		}
	}

	/**
	 * onPreExecute and onPostExecute run on the main thread, while doInBackground runs on a worker
	 * thread; the list is only built after the background step returns.
	 */
	private class AsyncLocalSearch extends AsyncTask<String, Void, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// Drops any reference to an earlier dialog before a new one is created.
			if (prDialog != null){
				prDialog = null;
			}
			SpannableString dialogMsgLoading = new SpannableString("Loading. Please wait...");
			dialogMsgLoading.setSpan(new TypeFace(
							getApplicationContext(), "fonts/Cabin-Regular.ttf"), 0,
					dialogMsgLoading.length(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			Context context = new ContextThemeWrapper((Context)SubCategoryFragment.this, R.style.Theme_AppCompat_Light_Dialog);
			// Indeterminate and cancelable: the user can dismiss the spinner, but with no cancel
			// listener this does not stop the task.
			prDialog = ProgressDialog.show(context, null,dialogMsgLoading,true, true);
			prDialog.setCancelable(true);
		}

		@Override
		protected Void doInBackground(String... params) {

			// Runs off the main thread so reading the file does not block the UI.
			parseXMLFile();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);


			// The dialog may already be gone if the user cancelled it, so dismiss is only called
			// while it is still showing.
			if (prDialog != null){
				if (prDialog.isShowing()){
					prDialog.dismiss();
				}
			}
			// servArray, subArray and serviceListArray always grow together, one entry per row: the
			// row label, true for a sub-category header, and the service (null for a header).
			int count = 0;
			ArrayList<String> servArray = new ArrayList<String>();
			ArrayList<Boolean> subArray = new ArrayList<Boolean>();
			ArrayList<ServiceList> serviceListArray = new ArrayList<ServiceList>();

			// In category mode, count walks every sub-category entry. In leaf mode the else branch
			// runs once and leaves the loop with break.
			while(count < ListServiceActivityMain.serviceSubCategoryArrayList.size())
			{
				String catName = ListServiceActivityMain.serviceSubCategoryArrayList.get(count).getCategoryName();
				// Mode check, ignoring case and surrounding spaces. For example, title "X" with
				// subtitle "" uses category mode, while a relaunch from header "Y" with title "Y"
				// and subtitle "Y" uses leaf mode.
				if (!title.trim().equalsIgnoreCase(subtitle.trim())) {
					if (catName.equalsIgnoreCase(title)){
						String subName = ListServiceActivityMain.serviceSubCategoryArrayList.get(count).getSubCategoryName();
						// The sub-category is compared with the literal string "null". Named
						// sub-categories become one header row each; "null" means the category's
						// services are listed directly.
						if (!subName.equalsIgnoreCase("null")){
							servArray.add(ListServiceActivityMain.serviceSubCategoryArrayList.get(count).getSubCategoryName());
							subArray.add(true);
							// A header has no service; the empty slot keeps serviceListArray in
							// step with the row index.
							serviceListArray.add(null);
						}else{
							for (int j = 0; j < ListServiceActivityMain.serviceArrayList.size(); j++) {
								String catName_ = ListServiceActivityMain.serviceArrayList.get(j).getCategoryName();
								String subName_ = ListServiceActivityMain.serviceArrayList.get(j).getSubCategoryName();
								// Picks services in this category whose sub-category is also the
								// "null" string, so they appear inline between the headers.
								if (catName_.equalsIgnoreCase(title) && subName_.equalsIgnoreCase(subName)) {

									String event_label = "";
									// Label example: title "X" and subtitle "" give "e-Services -
									// List - X"; a subtitle "S" gives "e-Services - List - S - X".
									// An event is logged for each service added here.
									if (subtitle.equalsIgnoreCase("")) {
										event_label = "e-Services - List - " + title;
									} else {
										event_label = "e-Services - List - " + subtitle + " - " + title;
									}
									params = new Bundle();
									params.putString("screenName", event_label);
									params.putString("environment", CommonData.site_environment);
									params.putString("gtm_container_id_version", CommonData.GTM_ID);
									mFirebaseAnalytics.logEvent("screenView", params);

									servArray.add(ListServiceActivityMain.serviceArrayList.get(j).getServiceName());
									subArray.add(false);

									ServiceList serviceList = new ServiceList();
									serviceList.setCategoryName(ListServiceActivityMain.serviceArrayList.get(j).getCategoryName());
									serviceList.setSubCategoryName(ListServiceActivityMain.serviceArrayList.get(j).getSubCategoryName());
									serviceList.setFileupload(ListServiceActivityMain.serviceArrayList.get(j).getFileupload());
									serviceList.setTimeComplete(ListServiceActivityMain.serviceArrayList.get(j).getTimeComplete());
									serviceList.setUrl(ListServiceActivityMain.serviceArrayList.get(j).getUrl());
									serviceList.setServiceId(ListServiceActivityMain.serviceArrayList.get(j).getServiceId());
									serviceList.setPayment(ListServiceActivityMain.serviceArrayList.get(j).getPayment());
									serviceList.setServiceDescription(ListServiceActivityMain.serviceArrayList.get(j).getServiceDescription());
									serviceList.setServiceName(ListServiceActivityMain.serviceArrayList.get(j).getServiceName());
									serviceList.setSingpass(ListServiceActivityMain.serviceArrayList.get(j).getSingpass());
									serviceListArray.add(serviceList);
								}
							}
						}
					}
					// The counter only advances in category mode; leaf mode exits through the
					// break below.
					count++;
				}else{
					for (int j = 0; j < ListServiceActivityMain.serviceArrayList.size(); j++) {

						String subName = ListServiceActivityMain.serviceArrayList.get(j).getSubCategoryName();
						String catName_ = ListServiceActivityMain.serviceArrayList.get(j).getCategoryName();
						// Matches the static ListServiceActivityMain.mainCategory, not this
						// activity's mainCategory field, and requires the service's sub-category
						// to equal this screen's title.
						if (catName_.equalsIgnoreCase(ListServiceActivityMain.mainCategory) && subName.equalsIgnoreCase(title)) {
							subArray.add(false);
							servArray.add(ListServiceActivityMain.serviceArrayList.get(j).getServiceName());

							ServiceList serviceList = new ServiceList();
							serviceList.setCategoryName(ListServiceActivityMain.serviceArrayList.get(j).getCategoryName());
							serviceList.setSubCategoryName(ListServiceActivityMain.serviceArrayList.get(j).getSubCategoryName());
							serviceList.setFileupload(ListServiceActivityMain.serviceArrayList.get(j).getFileupload());
							serviceList.setTimeComplete(ListServiceActivityMain.serviceArrayList.get(j).getTimeComplete());
							serviceList.setUrl(ListServiceActivityMain.serviceArrayList.get(j).getUrl());
							serviceList.setServiceId(ListServiceActivityMain.serviceArrayList.get(j).getServiceId());
							serviceList.setPayment(ListServiceActivityMain.serviceArrayList.get(j).getPayment());
							serviceList.setServiceDescription(ListServiceActivityMain.serviceArrayList.get(j).getServiceDescription());
							serviceList.setServiceName(ListServiceActivityMain.serviceArrayList.get(j).getServiceName());
							serviceList.setSingpass(ListServiceActivityMain.serviceArrayList.get(j).getSingpass());
							serviceListArray.add(serviceList);
						}
					}
					// In leaf mode the screenView event is logged once, and only when at least one
					// service matched.
					if (!servArray.isEmpty()) {
						String eventLabelTemp = "e-Services - List - " + mainCategory + " - " + title;
						params = new Bundle();
						params.putString("screenName", eventLabelTemp);
						params.putString("environment", CommonData.site_environment);
						params.putString("gtm_container_id_version", CommonData.GTM_ID);
						mFirebaseAnalytics.logEvent("screenView", params);
					}
					break;
				}
			}

			// All arrays are sized to the row count, so for any position p, menuItems[p],
			// menuUrls[p] and the rest describe the same row.
			menuItems = new String[servArray.size()] ;
			boolean[] subMenus = new boolean[servArray.size()] ;
			menuUrls = new String[servArray.size()] ;
			String[] descriptionItems = new String[servArray.size()];
			menuFileUpload = new String[servArray.size()];
			String[] singpass = new String[servArray.size()];
			String[] timeComplete = new String[servArray.size()];
			String[] payment = new String[servArray.size()];
			menuServiceId = new String[servArray.size()];
			for (int x = 0; x < servArray.size(); x++) {

				menuItems[x] = servArray.get(x) ;
				subMenus[x] = subArray.get(x);
				// Every slot starts empty. Header rows keep an empty URL, and that is what sends
				// their taps to the nested-screen branch.
				descriptionItems[x] = "" ;
				menuServiceId[x] = "";
				menuUrls[x] = "";
				menuFileUpload[x] = "";
				singpass[x] = "" ;
				timeComplete[x] = "" ;
				payment[x] = "" ;

				// Only service rows are filled. Their serviceListArray slot is non-null because
				// header rows added null at the same index.
				if(!subArray.get(x) && serviceListArray.size() != 0 ) {


					subMenus[x] = false;
					// Html.fromHtml decodes entities, so "&amp;" in the feed becomes "&".
					menuUrls[x] = (Html.fromHtml(serviceListArray.get(x).getUrl())).toString();
					// The literal two-character sequence "/n" in the text is replaced with the
					// platform line separator, so it shows as a real line break.
					descriptionItems[x] = (Html.fromHtml(serviceListArray.get(x).
							getServiceDescription())).toString().
							replace("/n", System.getProperty("line.separator"));
					singpass[x] = serviceListArray.get(x).getSingpass().toString();
					timeComplete[x] = (Html.fromHtml(serviceListArray.get(x).
							getTimeComplete())).toString().
							replace("/n", System.getProperty("line.separator"));
					payment[x] = (Html.fromHtml(serviceListArray.get(x).
							getPayment())).toString().
							replace("/n", System.getProperty("line.separator"));
					menuServiceId[x] = (Html.fromHtml(serviceListArray.get(x).
							getServiceId())).toString();
					// Kept as raw text; the click handler later compares it with "yes", ignoring
					// case.
					menuFileUpload[x] = serviceListArray.get(x).getFileupload();
				}
			}

			adapter = new SubMenuAdapter(SubCategoryFragment.this, menuItems,
					descriptionItems,subMenus,singpass,
					timeComplete,payment,menuServiceId
			);

			// The adapter is attached only when there is at least one row, but the click listener
			// is installed either way.
			if (adapter.getCount() != 0){
				listView.setAdapter(adapter) ;
			}
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

					// Every tap, header or service, stores the row label mapped to its file-upload
					// flag. commit writes synchronously on the main thread.
					SharedPreferences setting = getSharedPreferences("FILEUPLOAD_PREFERENCES", Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = setting.edit();
					editor.putString(menuItems[position], menuFileUpload[position]);
					editor.commit();

					// A non-empty URL marks a service row; header rows, whose URL stays empty,
					// fall through to the relaunch branch.
					if(!menuUrls[position].equalsIgnoreCase("")){

						SharedPreferences serviceSetting = getSharedPreferences("SERVICES_LIST", Context.MODE_PRIVATE);
						SharedPreferences.Editor serviceeditor = serviceSetting.edit();
						// Maps service id to row label, so later code can look up a name from an
						// id.
						serviceeditor.putString(menuServiceId[position], menuItems[position]);
						serviceeditor.commit();

						SharedPreferences urlSetting = getSharedPreferences("RECENT_URLS", Context.MODE_PRIVATE);
						SharedPreferences.Editor urleditor = urlSetting.edit();
						// Records the tap time in milliseconds keyed by row label;
						// RECENT_PREFERENCES below keeps label to URL under the same key.
						urleditor.putLong(menuItems[position],
								System.currentTimeMillis());
						urleditor.commit();

						SharedPreferences recentSetting = getSharedPreferences("RECENT_PREFERENCES", Context.MODE_PRIVATE);
						SharedPreferences.Editor recenteditor = recentSetting.edit();
						recenteditor.putString(menuItems[position],
								menuUrls[position]);
						recenteditor.commit();
						Intent intent = null;

						// These two service ids open the resale screen instead of a web page, with
						// the layer extra chosen by which id was tapped.
						if (menuServiceId[position].equalsIgnoreCase("E010034") ||
								menuServiceId[position].equalsIgnoreCase("E010105")) {
							intent = new Intent(SubCategoryFragment.this, MainActivityResale.class);
							Bundle bundle = new Bundle();
							if (menuServiceId[position].equalsIgnoreCase("E010034")) {
								bundle.putString("layer", "resaleList");
							} else {
								bundle.putString("layer", "marketList");
							}
							intent.putExtras(bundle);
							startActivity(intent);
						}else{

							// Label-to-id mapping is stored only for services outside the resale
							// pair above.
							SharedPreferences serviceIdSetting = getSharedPreferences("SERVICEID_PREFERENCES", Context.MODE_PRIVATE);
							SharedPreferences.Editor serviceideditor = serviceIdSetting.edit();
							serviceideditor.putString(menuItems[position],
									menuServiceId[position]);
							serviceideditor.commit();

							// Services whose flag is "yes", ignoring case, are opened in Chrome
							// after a confirmation dialog instead of in the in-app web view.
							if (menuFileUpload[position].equalsIgnoreCase("yes")) {

								SpannableString dialogTitle = new SpannableString(getResources().getString(R.string.app_name));
								dialogTitle.setSpan(new TypeFace(
												getApplicationContext(), "fonts/Cabin-Bold.ttf"), 0,
										dialogTitle.length(),
										Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

								SpannableString dialogMsgAlert = new SpannableString("As this service requires you to upload photos or documents, you will be redirected to Google Chrome for a better transactional experience.");
								dialogMsgAlert.setSpan(new TypeFace(
												getApplicationContext(), "fonts/Cabin-Regular.ttf"), 0,
										dialogMsgAlert.length(),
										Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

								Context context = new ContextThemeWrapper((Context)SubCategoryFragment.this, R.style.Theme_AppCompat_Light_Dialog);
								AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
								alertDialogBuilder
										.setIcon(null)
										.setTitle(dialogTitle)
										.setMessage(dialogMsgAlert)

										.setPositiveButton("OK",new DialogInterface.OnClickListener() {

											public void onClick(DialogInterface dialog,int which) {

												// The URL is read from the field array when OK is
												// pressed, using the position captured from the
												// click.
												String url = menuUrls[position];

												// Example: mainCategory "General" and item "N" give
												// "General - N"; mainCategory "M" with title "T"
												// gives "M - T - N".
												if(mainCategory.equalsIgnoreCase("General")) {
													eventLabel = mainCategory + " - " + menuItems[position];
												} else {
													eventLabel = mainCategory + " - " +  title + " - " + menuItems[position];
												}

												params = new Bundle();
												params.putString("navigation", url);
												params.putString("environment", CommonData.site_environment);
												params.putString("gtm_container_id_version", CommonData.GTM_ID);
												params.putString("event_category", "Mobile@HDB");
												params.putString("event_label", eventLabel);
												params.putString("event_action", "Tap");
												params.putString("screen_name", title);
												mFirebaseAnalytics.logEvent("OnTap", params);

												Intent intent = new Intent(Intent.ACTION_VIEW,
														Uri.parse(menuUrls[position]));
												intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
												// Limiting the intent to the Chrome package makes
												// startActivity throw when Chrome is absent; the
												// catch below logs this and shows a toast instead.
												intent.setPackage("com.android.chrome");
												try {
													startActivity(intent);
												} catch (Exception e) {
													LogUtils.error(this.getClass().getSimpleName(), "Exception : ", e);
													SpannableString prompt = new SpannableString("For best viewing experience, please download Google Chrome.");
													prompt.setSpan(new TypeFace(
																	getApplicationContext(), "fonts/Cabin-Regular.ttf"), 0,
															prompt.length(),
															Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

													Toast.makeText(getApplicationContext(),
															prompt, Toast.LENGTH_LONG).show();
												}
											}

										});

								alertDialogBuilder.create().show();

							}
							else {
								// This id opens the carpark screen directly, with no extras and no
								// tap event.
								if(menuServiceId[position].equalsIgnoreCase("E020040")){

									intent = new Intent(SubCategoryFragment.this, MainActivityCarparkAR.class);
								}else{

									String tapEventLabel = "";
									if (mainCategory.equalsIgnoreCase("General")) {
										tapEventLabel = mainCategory + " - " + menuItems[position];

									} else {
										tapEventLabel = mainCategory + " - " +
												title + " - " + menuItems[position];
									}
									params = new Bundle();
									// Unlike the Chrome path, which logs the URL as navigation,
									// this event logs the row label.
									params.putString("navigation", menuItems[position]);
									params.putString("environment", CommonData.site_environment);
									params.putString("gtm_container_id_version", CommonData.GTM_ID);
									params.putString("event_category", "Mobile@HDB");
									params.putString("event_label", tapEventLabel);
									params.putString("event_action", "Tap");
									params.putString("screen_name", title);
									mFirebaseAnalytics.logEvent("OnTap", params);

									// The web view gets the row label as title, an empty subtitle
									// and the service id, with the eservice flag set to true.
									intent = new Intent(SubCategoryFragment.this, WebviewActivity.class);
									Bundle bundle = new Bundle();
									bundle.putString("title", menuItems[position]);
									bundle.putString("url", menuUrls[position]);
									bundle.putString("subtitle", "");
									bundle.putBoolean("eservice", true);
									bundle.putString("serviceId", menuServiceId[position]);
									intent.putExtras(bundle);
								}
								startActivity(intent);
							}
						}

					}else{
						// Reopens this activity with title and subtitle both set to the header
						// label. The new instance therefore takes the leaf branch and lists that
						// sub-category's services, and mainCategory is passed along for its
						// analytics labels.
						Intent intent = new Intent(SubCategoryFragment.this, SubCategoryFragment.class);
						Bundle bundle = new Bundle();
						bundle.putString("title",menuItems[position]);
						bundle.putString("subtitle",menuItems[position]);
						bundle.putString("mainCategory",mainCategory);
						bundle.putString("url",menuUrls[position]);
						bundle.putString("serviceId",menuServiceId[position]);
						intent.putExtras(bundle);
						startActivity(intent);
					}
				}
			});

		}

	}

}
