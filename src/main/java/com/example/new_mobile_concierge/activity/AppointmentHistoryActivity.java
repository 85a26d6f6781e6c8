/*
 * Shows the details of one past appointment, read entirely from static CommonData History fields
 * that must be set before this screen starts. onCreate builds the custom action bar header: its
 * back button returns to MyAppointmentsList and its home button clears back to MainActivity. It
 * then binds the views and fills them. A topic section appears only for history list type B, and a
 * line with red-styled text at the bottom opens an info page in WebviewActivity.
 */
package com.example.new_mobile_concierge.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.example.eservices.WebviewActivity;

import hdb.android.CommonData;
import hdb.android.MainActivity;
import hdb.android.R;

public class AppointmentHistoryActivity extends AppCompatActivity {

    TextView appointmentDate_textview, officeName_textview, nricNumber_textview, context_textview;
    TextView addressOne_textview, addressTwo_textview, addressThree_textview;
    TextView topic1_content_textView, topic2_content_textView, topic3_content_textView;
    LinearLayout topicLayout;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.specific_past_appointment);



        // get screen dimensions
        DisplayMetrics displayMetrics = this.getResources().getDisplayMetrics();
        int height = displayMetrics.heightPixels;
        float density = displayMetrics.density;
        float dp = getResources().getDisplayMetrics().density;

        LayoutInflater li = LayoutInflater.from(this);
        View customView = li.inflate(R.layout.header_second, null);
        customView.setVisibility(View.VISIBLE);
        ActionBar.LayoutParams lp;
        // Header height is 120 dp in pixels, so a density of 3.0 gives 360 px.
        lp = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, (int)(120 * dp));
        getSupportActionBar().setCustomView(customView, lp);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        // The Toolbar parent exists only after setCustomView has attached the header; zero insets
        // let the header fill the width.
        Toolbar parent = (Toolbar)customView.getParent();
        parent.setContentInsetsAbsolute(0, 0);

        TextView backButton = customView.findViewById(R.id.backButton);
        backButton.setOnClickListener(v -> {
            Intent _intent = new Intent(AppointmentHistoryActivity.this,
                    MyAppointmentsList.class);
            // Sends this screen's name under the same redirect key the other screens in this
            // package use when opening MyAppointmentsList.
            _intent.putExtra("class_redirect_name", "AppointmentHistoryActivity");
            startActivity(_intent);
            finish();
            overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_right);
        });


        TextView calendar_button = customView.findViewById(R.id.calendarButton);
        calendar_button.setVisibility(View.GONE);


        TextView homeButton = customView.findViewById(R.id.homeButton);
        homeButton.setVisibility(View.VISIBLE);
        homeButton.setOnClickListener(v -> {

            // Uses the clear-top and clear-task flags plus a home_screen extra naming this screen,
            // as the other concierge screens do.
            startActivity(new Intent(AppointmentHistoryActivity.this, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_CLEAR_TASK).putExtra("home_screen", "AppointmentListHistory"));

            overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_right);
            finish();


        });

        appointmentDate_textview = (TextView) findViewById(R.id.appointment_date);
        officeName_textview = (TextView) findViewById(R.id.office_name);
        nricNumber_textview = (TextView) findViewById(R.id.nric_number);
        addressOne_textview = (TextView) findViewById(R.id.address_one);
        addressTwo_textview = (TextView) findViewById(R.id.address_two);
        addressThree_textview = (TextView) findViewById(R.id.address_three);

        topic1_content_textView = (TextView) findViewById(R.id.topic1_textView);
        topic2_content_textView = (TextView) findViewById(R.id.topic2_textView);
        topic3_content_textView = (TextView) findViewById(R.id.topic3_textView);

        topicLayout = (LinearLayout) findViewById(R.id.topicLayout);

        // A null HistoryListType makes equalsIgnoreCase throw. The throw is caught here, so topic
        // setup is skipped and topicLayout keeps its layout default, while the fields below are
        // still filled.
        try {
            // The match ignores case, so both b and B show the topic section.
            if (CommonData.HistoryListType.equalsIgnoreCase("B")) {

                topicLayout.setVisibility(View.VISIBLE);
                // Topic 1 is always set when the section shows. Topics 2 and 3 are hidden when
                // null or empty, so a type B record with one topic shows a single line.
                topic1_content_textView.setText(CommonData.HistoryTopic1);

                if (CommonData.HistoryTopic2 == null || CommonData.HistoryTopic2.equalsIgnoreCase("")) {
                    topic2_content_textView.setVisibility(View.GONE);
                } else {
                    topic2_content_textView.setVisibility(View.VISIBLE);
                    topic2_content_textView.setText(CommonData.HistoryTopic2);
                }


                if (CommonData.HistoryTopic3 == null || CommonData.HistoryTopic3.equalsIgnoreCase("")) {
                    topic3_content_textView.setVisibility(View.GONE);
                } else {
                    topic3_content_textView.setVisibility(View.VISIBLE);
                    topic3_content_textView.setText(CommonData.HistoryTopic3);
                }
            } else {
                topicLayout.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            // The message is read and discarded, and execution continues with the fields below.
            e.getMessage();
        }


        appointmentDate_textview.setText(CommonData.HistoryDate);
        nricNumber_textview.setText(CommonData.HistoryNricNumber);
        // The office name fills its own field and address one fills the first address line.
        officeName_textview.setText(CommonData.HistoryOfficeName);
        addressOne_textview.setText(CommonData.HistoryAddressOne);

        context_textview = (TextView)findViewById(R.id.context_textview);
        // Html.fromHtml turns the font tag into a colour span, so only the trailing phrase renders
        // in red.
        String text = "You can monitor the status of your sale transactions on our progress tracker via "+
                "<font color='#EE0000'>MY HDBPage.</font>";
        context_textview.setText(Html.fromHtml(text));
        // The whole text view is the tap target, not just the red phrase; it opens the info page
        // with the About Us title and eservice set to false.
        context_textview.setOnClickListener( v -> {
            Intent intent = new Intent(AppointmentHistoryActivity.this, WebviewActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("title", "About Us");
            bundle.putString("url", "https://www.lanmerel.gov.sg/cs/infoweb/");
            bundle.putBoolean("eservice", false);
            intent.putExtras(bundle);
            startActivity(intent);
        });
    }

}
