/*
 * Shows the acknowledgement screen after a queue visit and logs a screen-view analytics event when
 * it is created. onCreate binds the views, builds a custom white action bar and sends both button
 * taps through the shared onClick switch. Leaving by the button or by Back first updates the
 * matching entry in the application-wide queue list, keyed by the static
 * CommonData.AppointmentRefNo. It then opens MyAppointmentsList and finishes, while the home
 * button jumps straight to MainActivity without touching the list.
 */
package com.example.new_mobile_concierge.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.example.ApplicationClass;
import com.example.eservices.WebviewActivity;
import com.google.firebase.analytics.FirebaseAnalytics;

import hdb.android.CommonData;
import hdb.android.MainActivity;
import hdb.android.R;

public class Acknowledgement_Activity extends AppCompatActivity implements View.OnClickListener {

    private Button view_other_appointments;
    private TextView contentText;
    /**
     * Analytics client and its event parameters; both are filled once in onCreate and used only
     * for the single screenView event.
     */
    FirebaseAnalytics mFirebaseAnalytics;
    Bundle params;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mob_con_ack_activity);

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        params = new Bundle();
        params.putString("screenName", "Mobile Concierge - Acknowledgment");
        params.putString("environment", CommonData.site_environment);
        params.putString("gtm_container_id_version", CommonData.GTM_ID);
        mFirebaseAnalytics.logEvent("screenView", params);


        // init must run before the listener line below because it assigns view_other_appointments;
        // setting the listener first would dereference null.
        init();
        headerMethod();
        view_other_appointments.setOnClickListener(this);
        // Both views share this activity as their listener, so onClick tells them apart by view
        // id.
        findViewById(R.id.hdbPageView).setOnClickListener(this);
    }

    // opens the HDB info page in the web view
    private void hdbpageIntent() {
        // Passes the page title, the page address and an eservice flag of false as extras for
        // WebviewActivity to read.
        Intent intent = new Intent(Acknowledgement_Activity.this, WebviewActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("title", "About Us");
        bundle.putString("url", "https://www.lanmerel.gov.sg/cs/infoweb/");
        bundle.putBoolean("eservice", false);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * Marks every queue entry whose reference equals CommonData.AppointmentRefNo as completed and
     * acknowledged and clears its missed, queued, serving and registered flags. It then replaces
     * this screen with the appointment list. Entries that do not match are left untouched, and if
     * none match, CommonData.QueueNumber keeps its value.
     */
    private void viewAppointments() {

        //update the model
        final ApplicationClass appClass = (ApplicationClass) getApplicationContext();
        if (appClass.queueList.size() > 0) {
            for (int index = 0; index < appClass.queueList.size(); index++) {
                if (appClass.queueList.get(index).getAppointmentRefNo().equals(CommonData.AppointmentRefNo)) {
                    appClass.queueList.get(index).setCompleted(true);
                    appClass.queueList.get(index).setMissedQueue(false);
                    appClass.queueList.get(index).setQueued(false);
                    appClass.queueList.get(index).setServing(false);
                    appClass.queueList.get(index).setAcknowledged(true);
                    appClass.queueList.get(index).setRegistered(false);

                    // Reset to empty only inside the match branch, so the shared queue number
                    // changes only when some entry matched.
                    CommonData.QueueNumber = "";
                }
            }


        }


        Intent _intent = new Intent(Acknowledgement_Activity.this,
                MyAppointmentsList.class);
        // The redirect value sent here differs from the one sent on Back, so the list screen
        // receives a different origin name for each exit path.
        _intent.putExtra("class_redirect_name", "Acknowldgement_screen");
        startActivity(_intent);

        // Called after startActivity so the slide-right animation applies to this transition;
        // finish then removes this screen from the back stack.
        overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_right);
        finish();



    }


    /**
     * Replaces the action bar with the header_second layout on a white background, 120 dp high
     * converted to pixels by the display density, so density 2.0 gives 240 px. Only the home
     * button stays visible, and the calendar and back buttons are hidden.
     */
    private  void headerMethod(){


        // get screen dimensions
        DisplayMetrics displayMetrics = this.getResources().getDisplayMetrics();
        int height = displayMetrics.heightPixels;
        float density = displayMetrics.density;
        float dp = getResources().getDisplayMetrics().density;

        LayoutInflater li = LayoutInflater.from(this);
        View customView = li.inflate(R.layout.header_second, null);
        customView.setVisibility(View.VISIBLE);

        ActionBar.LayoutParams lp;
        lp = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, (int)(120 * dp));
        getSupportActionBar().setCustomView(customView, lp);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        // The custom view has the action bar's Toolbar as its parent only after setCustomView, so
        // this cast must come after it; zeroing the insets lets the header span the full width.
        Toolbar parent = (Toolbar)customView.getParent();
        parent.setContentInsetsAbsolute(0, 0);

        TextView calendar_button = customView.findViewById(R.id.calendarButton);
        calendar_button.setVisibility(View.GONE);

        TextView homeButton = customView.findViewById(R.id.homeButton);
        homeButton.setVisibility(View.VISIBLE);
        homeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // Starts MainActivity with the clear-top and clear-task flags and a home_screen
                // extra naming this screen as the origin.
                startActivity(new Intent(Acknowledgement_Activity.this, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK).putExtra("home_screen", "Acknowledgement_Activity_screen"));

                overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_right);
                finish();


            }
        });

        TextView backButton = customView.findViewById(R.id.backButton);
        backButton.setVisibility(View.GONE);


    }


    private void init() {
        view_other_appointments = (Button) findViewById(R.id.view_other_appointments);

        contentText = (TextView) findViewById(R.id.contentText);

    }

    @Override
    public void onBackPressed() {
        // Unlike viewAppointments, this path leaves the registered flag and CommonData.QueueNumber
        // unchanged, and it uses the slide-left animations.
        super.onBackPressed();

        //update the model
        final ApplicationClass appClass = (ApplicationClass) getApplicationContext();
        if (appClass.queueList.size() > 0) {
            for (int index = 0; index < appClass.queueList.size(); index++) {
                if (appClass.queueList.get(index).getAppointmentRefNo().equals(CommonData.AppointmentRefNo)) {

                    appClass.queueList.get(index).setCompleted(true);
                    appClass.queueList.get(index).setMissedQueue(false);
                    appClass.queueList.get(index).setQueued(false);
                    appClass.queueList.get(index).setServing(false);
                    appClass.queueList.get(index).setAcknowledged(true);


                }
            }


        }


        Intent _intent = new Intent(Acknowledgement_Activity.this,
                MyAppointmentsList.class);
        _intent.putExtra("class_redirect_name", "Acknowledgement_Activity");
        startActivity(_intent);
        finish();

        overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }





    @Override
    public void onClick(View v) {

        // Ids other than these two fall through the switch with no action.
        switch (v.getId()) {

            case R.id.view_other_appointments:
                viewAppointments();

                break;
            case R.id.hdbPageView:
                hdbpageIntent();
                break;

        }


    }



}
