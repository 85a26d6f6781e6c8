/*
 * Runs the concierge welcome screen. It logs a screen-view event, hides the action bar and wires
 * buttons for a walk-in notice dialog, the terms page, returning to BarcodeScannerActivity and
 * viewing appointments. Encrypted values from the launching intent's extras are forwarded to
 * MyAppointmentsList when the user opens the appointment list. It also offers a cancelable loading
 * dialog that interrupts loadLocationThread, and parseXML, which fills the static
 * appointment_events list and the per-instance docLists from an appointment XML stream. Back and
 * both scan buttons share one navigation rule based on MainActivity.backNavigation.
 */
package com.example.new_mobile_concierge.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ContextThemeWrapper;

import com.example.eservices.WebviewActivity;
import com.example.mobile_concierge.model.CalendarEvent;
import com.example.mobile_concierge.model.DocumentList;
import com.example.util.TypeFaceUtil;
import com.google.firebase.analytics.FirebaseAnalytics;

import hdb.android.CommonData;
import hdb.android.MainActivity;
import hdb.android.R;
import hdb.android.TypeFace;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class AppointmentsClass extends AppCompatActivity {
    FirebaseAnalytics mFirebaseAnalytics;
    Bundle params;

    String username = "";
    /**
     * Worker thread that the loading dialog's cancel listener interrupts; the field is set to null
     * when that happens.
     */
    Thread loadLocationThread;
    TextView infoContent;

    private ProgressDialog progress;

    /**
     * Documents collected by parseXML across all appointments, each tagged with its appointment
     * number; parseXML appends to this list and never clears it, so repeated calls accumulate
     * entries.
     */
    ArrayList<DocumentList> docLists = new ArrayList<DocumentList>();
    DocumentList docList = new DocumentList();
    /**
     * Static, so the parsed list is reachable from other classes and outlives this activity; each
     * parseXML call replaces it with a new list.
     */
    public static ArrayList<CalendarEvent> appointment_events = new ArrayList<CalendarEvent>();
    /**
     * Static event currently being filled by parseXML. It starts non-null, so field tags met
     * before any appointment element write into this initial object.
     */
    static CalendarEvent calEvent = new CalendarEvent();
    /**
     * Both values stay empty strings when the intent has no extras, and they become null when
     * extras exist but lack the key.
     */
    String encryptedSecretValue = "";
    String encryptedNric = "";
    private Button view_appointments, walk_in_enquiry;
    Bundle extras;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.appoinment_class);

        // Obtain the FirebaseAnalytics instance.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        params = new Bundle();
        params.putString("screenName", "Mobile Concierge - Welcome");
        params.putString("environment", CommonData.site_environment);
        params.putString("gtm_container_id_version", CommonData.GTM_ID);
        mFirebaseAnalytics.logEvent("screenView", params);

        view_appointments = (Button) findViewById(R.id.view_appointments);
        walk_in_enquiry = (Button) findViewById(R.id.walk_in_enquiry);
        walk_in_enquiry.setOnClickListener( v -> {
            String walk_in = "Walk-in enquiries are served at Toa Payoh HDB Hub.";
            showWalkInEnquiryDialog(AppointmentsClass.this, walk_in);
        });

        TextView terms_condition = findViewById(R.id.termsCondition);
        // The span applies the custom font over the whole label, from 0 to its length; underlining
        // comes from the paint flag added below.
        SpannableString spannableString = new SpannableString("Terms and Conditions");
        TypeFace custom = new TypeFace(AppointmentsClass.this, "fonts/Cabin-Regular.ttf");
        spannableString.setSpan(custom, 0, spannableString.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        terms_condition.setText(spannableString);
        terms_condition.setPaintFlags(terms_condition.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        terms_condition.setOnClickListener(v -> {

            // The terms address comes from a string resource, while the title, subtitle and
            // serviceId are passed empty.
            String url = getResources().getString(R.string.concierge_terms_and_conditions);

            Intent _intent = new Intent(getApplication(), WebviewActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("title", "");
            bundle.putString("url", url);
            bundle.putString("subtitle", "");
            bundle.putBoolean("eservice", false);
            bundle.putString("serviceId", "");

            _intent.putExtras(bundle);
            startActivity(_intent);
        });


        getSupportActionBar().hide();
        TypeFaceUtil.overrideFont(this, "SERIF", "fonts/Cabin-Regular.ttf");
        TextView name = (TextView) findViewById(R.id.title);
        name.setVisibility(View.GONE);

        // Reuses the same local variable for the name view, which shows Welcome while the title
        // view stays hidden.
        name = (TextView) findViewById(R.id.name);
        name.setText("Welcome");


        TextView backButton = findViewById(R.id.backButton);
        backButton.setOnClickListener(v -> {
            Intent _intent;
            _intent = new Intent();

            // When MainActivity.backNavigation equals main_concierge, ignoring case, the scanner
            // receives a home_screen extra; otherwise it opens with no extras. The rescan button
            // and Back repeat this same rule.
            if (MainActivity.backNavigation.equalsIgnoreCase("main_concierge")) {
                _intent = new Intent(
                        AppointmentsClass.this,
                        BarcodeScannerActivity.class).putExtra("home_screen", "main_concierge");

            } else {
                _intent = new Intent(AppointmentsClass.this, BarcodeScannerActivity.class);
            }
            startActivity(_intent);
            overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_right);
            finish();
        });


        TextView newNricScan = findViewById(R.id.newNricScan);
        newNricScan.setVisibility(View.VISIBLE);
        // Behaves exactly like the back button: it opens the scanner and finishes this screen.
        newNricScan.setOnClickListener(v -> {
            Intent _intent;
            _intent = new Intent();

            if (MainActivity.backNavigation.equalsIgnoreCase("main_concierge")) {
                _intent = new Intent(
                        AppointmentsClass.this,
                        BarcodeScannerActivity.class).putExtra("home_screen", "main_concierge");

            } else {
                _intent = new Intent(AppointmentsClass.this, BarcodeScannerActivity.class);
            }
            startActivity(_intent);
            overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_right);
            finish();
        });



        infoContent = (TextView) findViewById(R.id.infoContent);

        extras = getIntent().getExtras();
        if (extras != null) {
            username = extras.getString("uin");
            // The key argument here must match that used in the other activity
            encryptedSecretValue = extras.getString("encryptedSecretValue");
            encryptedNric = extras.getString("encryptedNRICValue");
        }

        view_appointments.setOnClickListener( v -> {
            // The static flag is set before startActivity, so it already holds true when
            // MyAppointmentsList is created.
            MyAppointmentsList.UP_COMING = true;
            Intent _intent = new Intent(AppointmentsClass.this,
                    MyAppointmentsList.class);
            _intent.putExtra("class_redirect_name", "AppointmentsClass");
            _intent.putExtra("encryptedSecretValue", encryptedSecretValue);
            // Forwarded under the key encryptedNric even though it arrived under
            // encryptedNRICValue, so the receiver must read this key.
            _intent.putExtra("encryptedNric", encryptedNric);
            startActivity(_intent);
            overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left);
            finish();
        });

    }


    public void showLoading() {
        // Wraps the activity in the light dialog theme for the progress dialog, and the message
        // gets the Cabin font span over its full length.
        ContextThemeWrapper ctw = new ContextThemeWrapper(AppointmentsClass.this, R.style.Theme_AppCompat_Light_Dialog);
        SpannableString message = new SpannableString("Loading. Please wait...");
        message.setSpan(new TypeFace(getApplicationContext(), "fonts/Cabin-Regular.ttf"), 0, message.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // The dialog is indeterminate and cancelable. On cancel, the listener copies the thread
        // into a local, clears the field and then interrupts the thread, so a second cancel finds
        // null and does nothing.
        progress = ProgressDialog.show(ctw, "", message, true, true,
                dialog -> {
                    try {
                        Thread thread = loadLocationThread;
                        if (thread != null) {
                            loadLocationThread = null;
                            thread.interrupt();
                        }
                    } catch (Exception ex) {
                        ex.getMessage();
                    }
                });
    }


    public void dismissLoading() {
        // The null check covers calls made before showLoading has ever created the dialog.
        if (progress != null) {
            progress.dismiss();
        }
    }



    /*  get appointment method   */
    public void parseXML(XmlPullParser parser) throws XmlPullParserException, IOException {
        // Walks the pull parser from its current event to END_DOCUMENT. A CalendarEvent starts at
        // each appointment start tag and is added to appointment_events at the matching end tag,
        // and child tags fill it through nextText. For example, an appointment with apptNumber A1,
        // document X and date D gives one event with number A1 and date D, plus a docLists entry
        // with number A1, document X and checked set to N.
        int eventType = parser.getEventType();
        appointment_events = new ArrayList<CalendarEvent>();
        String tag_name = "";
        String appointmentNumber = "";
        while (eventType != XmlPullParser.END_DOCUMENT) {

            switch (eventType) {
                case XmlPullParser.START_DOCUMENT:
                    appointment_events = new ArrayList<CalendarEvent>();
                    break;
                case XmlPullParser.START_TAG:
                    tag_name = parser.getName();

                    if (tag_name.equalsIgnoreCase("appointment")) {
                        calEvent = new CalendarEvent();
                        // Reset here so a document tag that comes before this appointment's
                        // apptNumber gets an empty number instead of the previous appointment's
                        // number.
                        appointmentNumber = "";
                    } else if (calEvent != null) {


                        if (tag_name.equalsIgnoreCase("apptNumber")) {
                            // Kept in a local as well as on the event so that later document tags
                            // in the same appointment can be tagged with it.
                            appointmentNumber = parser.nextText();
                            calEvent.setAppointNumber(appointmentNumber);
                        }
                        if (tag_name.equalsIgnoreCase("document")) {
                            docList = new DocumentList();
                            docList.setAppointNumber(appointmentNumber);
                            docList.setDocument(parser.nextText());
                            docList.setChecked("N");
                            docLists.add(docList);
                        }

                        if (tag_name.equalsIgnoreCase("date")) {
                            calEvent.setAppointmentDate(parser.nextText());
                        }
                        if (tag_name.equalsIgnoreCase("typeOfAppt")) {
                            calEvent.setTypeOfAppt(parser.nextText());
                        }
                        if (tag_name.equalsIgnoreCase("role")) {
                            calEvent.setRole(parser.nextText());
                        }
                        if (tag_name.equalsIgnoreCase("locOfAppt")) {
                            calEvent.setLocOfAppt(parser.nextText());
                        }
                        if (tag_name.equalsIgnoreCase("time")) {
                            calEvent.setAppointmentTime(parser.nextText());
                        }
                    }
                    break;
                case XmlPullParser.END_TAG:
                    tag_name = parser.getName();

                    // The event is added only at its closing tag, so an appointment still open
                    // when the document ends is not added.
                    if (tag_name.equalsIgnoreCase("appointment")
                            && calEvent != null) {
                        appointment_events.add(calEvent);
                    }

            }
            // After nextText the parser sits on that child's end tag, so this call moves past it;
            // the END_TAG branch therefore sees only end tags whose text was not read, such as
            // appointment.
            eventType = parser.next();
        }
    }




    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Shows a full-screen translucent dialog with the given message as a bold heading and a fixed
     * body whose trailing web address renders in red. Back and outside taps cannot cancel it, and
     * only the OK button dismisses it.
     */
    public void showWalkInEnquiryDialog(Activity mActivity, String dialogMessage) {
        final Dialog mDialog;



        mDialog = new Dialog(mActivity, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setCancelable(false);
        mDialog.setContentView(R.layout.dialog_transparent);

        TextView tv = (TextView) mDialog.findViewById(R.id.text_dialog);
        tv.setText(dialogMessage);
        tv.setTypeface(Typeface.DEFAULT_BOLD);


        TextView content_view = (TextView)mDialog.findViewById(R.id.content_view);

        String text = "The branch serves customers who have existing appointments. If you any enquiries you may visit our website "+
                "<font color='#EE0000'>www.lanmerel.gov.sg.</font>";
        content_view.setText(Html.fromHtml(text));



        Button ok_button = (Button) mDialog.findViewById(R.id.btn2);
        ok_button.setOnClickListener(v -> {
            mDialog.dismiss();
        });



        mDialog.show();


    }

    @Override
    public void onBackPressed() {
        // After the default handling, this still starts the scanner under the same backNavigation
        // rule as the back button, then finishes this screen.
        super.onBackPressed();
        Intent _intent;
        _intent = new Intent();

        if (MainActivity.backNavigation.equalsIgnoreCase("main_concierge")) {
            _intent = new Intent(
                    AppointmentsClass.this,
                    BarcodeScannerActivity.class).putExtra("home_screen", "main_concierge");

        } else {
            _intent = new Intent(AppointmentsClass.this, BarcodeScannerActivity.class);
        }
        startActivity(_intent);
        overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_right);
        finish();
    }
}
