/*
 * Shows the documents a user must bring to an appointment, grouped under seller names in an
 * expandable list, with each checkbox state taken from local storage. onCreate starts an AsyncTask
 * and reads any stored list for the appointment_number extra. In the background, retrievePOIs
 * downloads XML keyed by NricInputActivity.username and builds two views of the same data:
 * groupNames with docLists_exp for the adapter, and flat documents rows for storage. Saved checked
 * flags are merged in by group index, child index and description. onPostExecute stores the rows,
 * reads them back and shows either the expanded list or a no-documents message.
 */
package com.example.mobile_concierge;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ContextThemeWrapper;

import com.example.mobile_concierge.adapter.ColorAdapter;
import com.example.mobile_concierge.datalayer.DataSource;
import com.example.mobile_concierge.model.DocumentList;
import com.example.util.FunctionXML;
import com.example.util.LogUtils;
import com.example.util.TypeFaceUtil;

import hdb.android.R;
import hdb.android.TypeFace;

import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ListDocumentsActivity extends AppCompatActivity implements CompoundButton.OnCheckedChangeListener {
	/**
	 * Plain document descriptions for the appointment; rebuilt from storage both in onCreate and
	 * after loading.
	 */
	String[] documentList;
	Thread loadLocationThread;
	private ProgressDialog progress;
	static AsyncLocalSearch localSearchTask;
	/**
	 * Group i here pairs with docLists_exp.get(i); retrievePOIs adds to both at the same step so
	 * the indexes stay aligned.
	 */
	ArrayList<String> groupNames = new ArrayList<String>();
	ArrayList<ArrayList<DocumentList>> docLists_exp = new ArrayList<ArrayList<DocumentList>>();
	/**
	 * Scratch list for the group being parsed; replaced for each PendDoc element.
	 */
	ArrayList<DocumentList> docList_exp = new ArrayList<DocumentList>();
	private ColorAdapter expListAdapter;
	/**
	 * Flat rows with appointment number, group index and Y/N flag, which the task hands to the
	 * data source.
	 */
	ArrayList<DocumentList> documents = null;
	DataSource datasource;
	boolean[] savedValues;
	boolean[] values;
	DocumentList docuList = new DocumentList();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.expandable_list);
		TypeFaceUtil.overrideFont(this, "SERIF", "fonts/Cabin-Bold.ttf");

		getSupportActionBar().setDisplayShowTitleEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayUseLogoEnabled(false);
		getSupportActionBar().setIcon(android.R.color.transparent);
		getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.action_bar_color)));

		getSupportActionBar().setHomeActionContentDescription(getResources().getString(R.string.back_button));

		SpannableString s = new SpannableString("Mobile Concierge");
		s.setSpan(new TypeFace(getApplicationContext() , "fonts/Cabin-Bold.ttf"), 0, s.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		getSupportActionBar().setTitle(s);

		SpannableString s2 = new SpannableString("Please bring along the original copy of the following documents for our verification.\n\nYou can " +
				"make use of the check boxes to keep track the documents you have prepared. The information will be saved.");
		s2.setSpan(new TypeFace(getApplicationContext() , "fonts/Cabin-Regular.ttf"), 0, s2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		TextView tv = (TextView)findViewById(R.id.description);
		tv.setText(s2);

		datasource = DataSource.getInstance(this);

		loadPointsThread();

		// Needs extras holding appointment_number; without extras this line throws. The array
		// built here is replaced again in onPostExecute.
		ArrayList<DocumentList> storedDocuments = datasource.getDocumentList(getIntent().getExtras().getString("appointment_number"));

		documentList = new String[storedDocuments.size()];

		for(int i = 0 ; i < storedDocuments.size() ; i++)
		{
			documentList[i] = storedDocuments.get(i).getDocument();
		}
	}

	public void loadPointsThread() {
		try {
			localSearchTask = new AsyncLocalSearch();

			localSearchTask.execute("");
		} catch (Exception e) {
			LogUtils.error(getClass().getSimpleName(), "Exception : ",e);
		}
	}

	private class AsyncLocalSearch extends AsyncTask<String, Void, ArrayList<DocumentList>> {

		@Override
		protected ArrayList<DocumentList> doInBackground(String... filter) {

			retrievePOIs();

			// Returns the shared documents field, which retrievePOIs sets to a new list first, so
			// it is non-null even after a parse error.
			return documents;

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showLoading();
		}

		@Override
		protected void onPostExecute(ArrayList<DocumentList> data) {
			dismissLoading();

			datasource = DataSource.getInstance(getApplicationContext());

			// The parsed rows go to the data source before being read back, so the list shown
			// reflects what storage holds for this appointment.
			datasource.addDocumentList(data);

			documents = new ArrayList<DocumentList>();
			documents = datasource.getDocumentList(getIntent().getExtras().getString("appointment_number"));

			documentList = new String[documents.size()];

			for(int i = 0 ; i < documents.size() ; i++)
			{
				documentList[i] = documents.get(i).getDocument();
			}

			// The choice rests on the stored row count, while the adapter is built from groupNames
			// and docLists_exp. For example, 2 PendDoc groups with 3 and 1 commDoc entries give 2
			// groups, 2 child lists and 4 stored rows.
			if(documents.size() != 0)
			{
				expListAdapter = new ColorAdapter(getApplicationContext(), groupNames, docLists_exp);
				ExpandableListView exList = (ExpandableListView) findViewById(R.id.listView);
				exList.setAdapter(expListAdapter);

				// Expands every group so all documents are visible without tapping.
				for (int j = 0; j < groupNames.size(); j++) {
					exList.expandGroup(j);
				}
			}
			else
			{
				// With no stored rows, the no-documents message replaces the description text.
				TextView tv2 = (TextView)findViewById(R.id.nodocs);
				tv2.setVisibility(View.VISIBLE);

				TextView tv = (TextView)findViewById(R.id.description);
				tv.setVisibility(View.INVISIBLE);
			}
		}
	}

	public void retrievePOIs() {
		try {
			documents = new ArrayList<DocumentList>();
			// The URL is a string resource followed by the static username; a null document skips
			// parsing and leaves empty lists.
			Document doc = FunctionXML.XMLfromString(FunctionXML.getXML2(getString(R.string.concierge_sale_appt_details) + NricInputActivity.username));
			if (doc != null) {

				NodeList pendDocNodes = doc.getElementsByTagName("PendDoc");

				if (pendDocNodes.getLength() > 0) {
					for (int i = 0; i < pendDocNodes.getLength(); i++) {

						Element pendDocElement = (Element) pendDocNodes.item(i);

						if (pendDocElement != null) {
							String sellerName = FunctionXML.getValue(pendDocElement, "commName").trim();

							// Added before its children are parsed; docLists_exp gets the matching
							// entry at the end of this block.
							groupNames.add(sellerName);

							NodeList docNodes = pendDocElement.getElementsByTagName("commDoc");

							docList_exp = new ArrayList<DocumentList>();
							if (docNodes != null) {
								for (int j = 0; j < docNodes.getLength(); j++) {

									docuList = new DocumentList();

									Element docElement = (Element) docNodes.item(j);

									if (docuList != null) {
										docuList.setAppointNumber(getIntent().getExtras().getString("appointment_number"));
										docuList.setDocument(FunctionXML.getValue(docElement, "commDocDesc"));
										// The group index i, together with the child index j
										// below, locates a checkbox within the appointment.
										docuList.setGroupPos(i);

										//check whether the check box has been checked before
										DocumentList savedDoc = datasource.getSpecificDocument(docuList.getAppointNumber(), docuList.getGroupPos(), docuList.getDocument(), j);

										if(savedDoc != null)
										{
											// Only Y, in any case, counts as checked; any other
											// saved value is treated as unchecked.
											if(savedDoc.getChecked().equalsIgnoreCase("Y")){
												docuList.setChecked("Y");
												// Two records per document: docuList keeps the Y/N
												// string for storage, and the adapter entry carries
												// the same state as a boolean.
												docList_exp.add(new DocumentList(
														FunctionXML.getValue(docElement, "commDocDesc"), docuList.getAppointNumber(), true));
											}
											else{
												docuList.setChecked("N");
												docList_exp.add(new DocumentList(
														FunctionXML.getValue(docElement, "commDocDesc"), docuList.getAppointNumber(), false));
											}
										}
										else
										{
											// Documents with no saved row start unchecked.
											docuList.setChecked("N");

											docList_exp.add(new DocumentList(
													FunctionXML.getValue(docElement, "commDocDesc"), docuList.getAppointNumber(), false));
										}

										documents.add(docuList);
									}
								}
							}

							// Added even when the group has no commDoc entries, so child lists
							// stay index-matched to groupNames.
							docLists_exp.add(docList_exp);
						}
					}
				}
			}
		}catch (Exception e) {
			// Groups parsed before the error stay in the lists and are still shown.
			LogUtils.error(getClass().getSimpleName(), "Exception : ",e);
		}
	}

	public void showLoading() {
		SpannableString s = new SpannableString("Loading. Please wait...");
		s.setSpan(new TypeFace(getApplicationContext() , "fonts/Cabin-Regular.ttf"), 0, s.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		// Indeterminate and cancelable; cancelling triggers the listener below.
		progress = ProgressDialog.show(new ContextThemeWrapper(this, R.style.Theme_AppCompat_Light_Dialog),
				"", s, true, true, new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface arg0) {

						try {
							if (localSearchTask != null) {
								// A cancelled AsyncTask skips onPostExecute, so the list is not
								// built or stored after a cancel.
								localSearchTask.cancel(true);
							}
							if (loadLocationThread != null) {
								loadLocationThread.interrupt();
								loadLocationThread = null;
							}
						} catch (Exception e) {
							LogUtils.error(getClass().getSimpleName(), "Exception : ",e);
						}

					}
				});
	}

	public void dismissLoading() {
		// Guards a call made before showLoading has created the dialog.
		if (progress != null)
			progress.dismiss();
	}

	public boolean onChildClick(ExpandableListView parent, View v,
	                            int groupPosition, int childPosition, long id) {


		return false;
	}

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

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
	}
}
