/*
 * Shows the documents a customer must bring for one appointment as an expandable checklist, one
 * group per case holder. onCreate sets up the action bar and intro text, then starts
 * AsyncLocalSearch. Its background step calls retrievePOIs, which fetches and parses an XML reply
 * into group names, child lists and flat records, taking each record's checked state from
 * DataSource. On the UI thread, onPostExecute stores the records, reads them back for the
 * appointment, and either binds ColorAdapter and expands every group or shows the no-documents
 * view. The background parse and the UI callback share the instance fields without locking.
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
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ContextThemeWrapper;

import com.example.mobile_concierge.adapter.ColorAdapter;
import com.example.mobile_concierge.datalayer.DataSource;
import com.example.mobile_concierge.model.DocumentList;
import com.example.mobile_concierge.utils.FunctionXML;
import com.example.util.LogUtils;
import com.example.util.TypeFaceUtil;

import hdb.android.R;
import hdb.android.TypeFace;

import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ExpandableListDocActivity extends AppCompatActivity implements CompoundButton.OnCheckedChangeListener {

    /**
     * Static, so it is shared by every instance of this activity; onDestroy cancels it and sets it
     * back to null.
     */
    static AsyncLocalSearch localSearchTask;

    /**
     * Filled in onPostExecute with one document name per record read back from DataSource.
     */
    String[] documentList;

    private ProgressDialog progress;
    Thread loadLocationThread;

    /**
     * Null means the load failed: retrievePOIs sets it to null on a missing reply or any
     * exception, and onPostExecute checks for that.
     */
    ArrayList<DocumentList> documents = null;
    DocumentList docuList;
    DataSource datasource;
    boolean[] values, savedValues;

    /**
     * Group headers, one per CaseDetails element; the element's index is stored as groupPos on
     * that group's records.
     */
    ArrayList<String> groupNames = new ArrayList<>();
    /**
     * One child list per Doclist element, in parse order, passed with groupNames to ColorAdapter
     * as the children.
     */
    ArrayList<ArrayList<DocumentList>> docLists_exp = new ArrayList<>();
    ArrayList<DocumentList> docList_exp = new ArrayList<>();

    private ColorAdapter expListAdapter;

    public ExpandableListDocActivity(){
        docuList = new DocumentList();
        documents = null;
    }

    @Override
    protected void onCreate(Bundle icicle) {
        // Layout, fonts and action bar are set up first; datasource must be assigned before
        // loadPointsThread, because the background parse reads it.
        super.onCreate(icicle);
        setContentView(R.layout.expandable_list);

        TypeFaceUtil.overrideFont(this, "SERIF", "fonts/Cabin-Bold.ttf");

        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayUseLogoEnabled(false);
        getSupportActionBar().setIcon(android.R.color.transparent);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.action_bar_color)));
        getSupportActionBar().setHomeActionContentDescription(getResources().getString(R.string.back_button));

        SpannableString s = new SpannableString("Mobile Concierge");
        // The span runs from 0 to the full length, so the whole title uses the bold font.
        s.setSpan(new TypeFace(getApplicationContext(),"fonts/Cabin-Bold.ttf"), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        getSupportActionBar().setTitle(s);


        SpannableString d = new SpannableString("Please bring along the original copy of the following documents for our verification.\n\nYou can make use of the check boxes to keep track the documents you have prepared. The information will be saved.");
        d.setSpan(new TypeFace(getApplicationContext(),"fonts/Cabin-Bold.ttf"), 0, d.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        ((TextView) this.findViewById(R.id.description)).setText(d);


        datasource = DataSource.getInstance(this);

        loadPointsThread();

    }


    /**
     * The String passed to execute is not read by doInBackground. If execute throws, the error is
     * only logged.
     */
    public void loadPointsThread(){
        try {
            localSearchTask = new AsyncLocalSearch();
            localSearchTask.execute("");
        } catch(Exception e){
            LogUtils.error(this.getClass().getSimpleName(), "Exception : ", e);
        }
    }


    /**
     * Runs on the AsyncTask's background thread. It fills documents with records to persist, and
     * groupNames and docLists_exp with display data, in one pass.
     */
    public void retrievePOIs(){
        try {

            // Only documents is recreated here; groupNames and docLists_exp keep whatever they
            // already hold and are appended to.
            documents = new ArrayList<>();

            // The request URL is the resource prefix followed by the appointment number, custType
            // and codeApptm extras. A reply that cannot be had or read as XML, or any exception
            // here or below, ends the whole parse, and the partial result is discarded.
            Document xmlData = FunctionXML.XMLfromString(FunctionXML.getXML(getString(R.string.concierge_resale_docs)
                    + getIntent().getExtras().getString("appointment_number")
                    + "&custType="+ getIntent().getExtras().getString("custType")
                    + "&codeApptm=" + getIntent().getExtras().getString("codeApptm")));

            if (xmlData != null) {
                // Each CaseDetails element becomes one group, and its loop index i is the group
                // position.
                NodeList nl = xmlData.getElementsByTagName("CaseDetails");
                if (nl.getLength() > 0) {
                    for (int i = 0; i < nl.getLength(); i++) {
                        Element e = (Element) nl.item(i);
                        if (e != null) {
                            // Group by name, falling back to the UIN number when no name is given
                            if (FunctionXML.getValue(e, "nmeUin").trim() == null
                                    || FunctionXML.getValue(e, "nmeUin").trim().equalsIgnoreCase("")) {
                                groupNames.add(FunctionXML.getValue(e, "numUin").trim());
                            } else {
                                groupNames.add(FunctionXML.getValue(e, "nmeUin").trim());
                            }

                            NodeList docLists = e.getElementsByTagName("Doclist");
                            if (docLists.getLength() > 0) {
                                for (int j = 0; j < docLists.getLength(); j++) {
                                    Element element = (Element) docLists.item(j);
                                    if (element != null) {
                                        // getChildNodes also returns whitespace text nodes, which
                                        // the instanceof check below skips, but k still counts
                                        // them. For "<Doclist>\n<d>A</d>\n<d>B</d></Doclist>", A
                                        // gets k=1 and B gets k=3.
                                        NodeList docs = element.getChildNodes();
                                        docList_exp = new ArrayList<>();
                                        for (int k = 0; k < docs.getLength(); k++) {
                                            docuList = new DocumentList();
                                            Element elem = docs.item(k) instanceof Element ? (Element) docs.item(k) : null;
                                            if (elem != null) {
                                                if (docuList != null) {

                                                    docuList.setAppointNumber(getIntent().getExtras().getString("appointment_number"));
                                                    docuList.setDocument(elem.getTextContent());
                                                    docuList.setGroupPos(i);

                                                    // The saved state is looked up by appointment
                                                    // number, group position, document text and child
                                                    // index k, so a change in any of them finds no saved
                                                    // row.
                                                    DocumentList doc = datasource.getSpecificDocument(docuList.getAppointNumber(), docuList.getGroupPos(), docuList.getDocument(), k);
                                                    if(doc != null){
                                                        // Only "Y", in any case, counts as checked; any
                                                        // other value, or no saved row, leaves the item
                                                        // unchecked. A null getChecked throws, and the catch
                                                        // then discards the whole parse.
                                                        if(doc.getChecked().equalsIgnoreCase("Y")){
                                                            docuList.setChecked("Y");
                                                            // Two objects per item: docuList, with its "Y"/"N"
                                                            // string, goes to documents for storage, and a new
                                                            // DocumentList with a boolean goes to the display
                                                            // list.
                                                            docList_exp.add(new DocumentList(elem.getTextContent(), docuList.getAppointNumber(), true));
                                                        } else {
                                                            docuList.setChecked("N");
                                                            docList_exp.add(new DocumentList(elem.getTextContent(), docuList.getAppointNumber(), false));
                                                        }
                                                    } else {
                                                        docuList.setChecked("N");
                                                        docList_exp.add(new DocumentList(elem.getTextContent(), docuList.getAppointNumber(), false));
                                                    }

                                                    documents.add(docuList);

                                                }
                                            }
                                        }
                                        docLists_exp.add(docList_exp);
                                    }
                                }
                            }
                        }
                    }
                }
            } else {
                // A null parse result leads onPostExecute to show the failure toast.
                documents = null;
            }

        } catch (Exception e) {
            // Partial results in documents are dropped, but groupNames and docLists_exp keep
            // whatever was added before the exception.
            LogUtils.error(this.getClass().getSimpleName(), "Exception : ", e);
            documents = null;
        }
    }

    public void showLoading() {
        SpannableString s = new SpannableString("Loading. Please wait...");
        s.setSpan(new TypeFace(getApplicationContext(), "fonts/Cabin-Regular.ttf"), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The dialog is indeterminate and cancelable. Cancelling it only interrupts
        // loadLocationThread; it does not cancel localSearchTask.
        progress = ProgressDialog.show(new ContextThemeWrapper(this,R.style.Theme_AppCompat_Light_Dialog), "", s, true, true, new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                try {
                    if (loadLocationThread != null) {
                        // The field is cleared before the interrupt, so a second cancel finds null
                        // and does nothing.
                        Thread moribund = loadLocationThread;
                        loadLocationThread = null;
                        moribund.interrupt();
                    }
                } catch (Exception e) {
                    LogUtils.error(this.getClass().getSimpleName(), "Exception : ", e);
                }
            }
        });
    }

    public void dismissLoading() {
        // progress is null if showLoading never ran, for example when the activity is destroyed
        // before the task started.
        if (progress != null) {
            progress.dismiss();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // finish runs before the default back handling, which would also finish the activity.
        finish();
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        if (localSearchTask != null) {
            // cancel(true) interrupts the background parse, and a cancelled AsyncTask skips
            // onPostExecute, so the dialog is dismissed right below instead.
            localSearchTask.cancel(true);
            localSearchTask = null;
        }
        dismissLoading();
        super.onDestroy();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

    }

    /**
     * onPreExecute shows the dialog on the UI thread, doInBackground parses off it, and
     * onPostExecute stores and binds the result back on the UI thread.
     */
    private class AsyncLocalSearch extends AsyncTask<String, Void, ArrayList<DocumentList>> {

        protected void onPreExecute(){
            super.onPreExecute();
            showLoading();
        }

        protected ArrayList<DocumentList> doInBackground(String... params) {
            retrievePOIs();
            // Returns the shared field that retrievePOIs just set, so a failed parse reaches
            // onPostExecute as null.
            return documents;
        }

        protected void onPostExecute(ArrayList<DocumentList> result) {
            dismissLoading();
            // Only null counts as a failure; an empty list goes on and ends in the no-documents
            // view.
            if (result == null) {
                Toast.makeText(getApplicationContext(), "Unable to load documents. Please try again.", Toast.LENGTH_LONG).show();
                return;
            }

            // The parsed records are saved first and then read back for this appointment, so
            // documents from here on holds what DataSource returns, not the parse output.
            datasource = DataSource.getInstance(getApplicationContext());
            datasource.addDocumentList(result);
            documents = new ArrayList<>();
            documents = datasource.getDocumentList(getIntent().getExtras().getString("appointment_number"));

            documentList = new String[documents.size()];
            docList_exp = new ArrayList<>();

            // The choice rests on the count read back from DataSource. With zero rows, the
            // no-documents view is shown and the description is hidden.
            if (documents.size() != 0 && documentList != null) {
                for (int i = 0; i < documents.size(); i++) {
                    documentList[i] = documents.get(i).getDocument();
                    docList_exp.add(documents.get(i));
                }

                // The adapter is built from the parsed groupNames and docLists_exp, not from the
                // records just read back.
                expListAdapter = new ColorAdapter(getApplicationContext(), groupNames, docLists_exp);

                ExpandableListView listView = (ExpandableListView) findViewById(R.id.listView);
                listView.setAdapter(expListAdapter);

                // Every group is expanded, so all documents are visible without tapping a header.
                for(int position = 0; position < groupNames.size(); ++position) {
                    listView.expandGroup(position);
                }



            } else {
                ExpandableListDocActivity.this.findViewById(R.id.nodocs).setVisibility(View.VISIBLE);
                ExpandableListDocActivity.this.findViewById(R.id.description).setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Returning false reports the click as not handled, so default handling applies.
     */
    public boolean onChildClick (ExpandableListView parent, View v,
                                 int groupPosition,
                                 int childPosition,
                                 long id){
        return false;
    }

}
