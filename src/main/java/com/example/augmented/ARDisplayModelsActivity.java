/*
 * Screen that lists AR display models in a vertical RecyclerView under a custom back header, with
 * an info button and a feedback link. The precinct title comes from the launching intent, or from
 * saved state after recreation, and is passed on when the first row opens the showroom layout
 * screen. The info button opens a BottomSheetDialog whose choices come back through
 * onButtonClicked, which plays a video, opens a guide URL or closes the sheet. Each tap logs an
 * "OnTap" analytics event built from the shared params bundle and the screenName and
 * navigationName fields, so an event carries whatever screenName an earlier handler left.
 */
package com.example.augmented;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.augmented.adapter.ARDisplayModelAdapter;
import com.example.eservices.WebviewActivity;
import com.google.firebase.analytics.FirebaseAnalytics;

import hdb.android.CommonData;
import hdb.android.R;

public class ARDisplayModelsActivity extends AppCompatActivity implements BottomSheetDialog.BottomSheetListener {

    private TextView backButton;
    private ImageView infoVideoButton;
    BottomSheetDialog bottomSheetDialog;
    ARDisplayModelAdapter displayModelAdapter;
    RecyclerView recyclerView;
    String screenName = "";
    String navigationName = "";
    String layoutName = "";

    /**
     * Static, so it is shared by every instance and reassigned on each onCreate.
     */
    public static FirebaseAnalytics mFirebaseAnalytics;
    Bundle params;

    String precinctTitle = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ar_hip_display_models);

        LayoutInflater mInflater = LayoutInflater.from(this);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        // Inflated without a parent; it gets its layout parameters when it is set as the action
        // bar's custom view below.
        View cView = mInflater.inflate(R.layout.ar_back_header, null);

        cView.setVisibility(View.VISIBLE);
        ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(
                ActionBar.LayoutParams.MATCH_PARENT,
                ActionBar.LayoutParams.WRAP_CONTENT);

        getSupportActionBar().setCustomView(cView, layoutParams);

        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // The cast needs the custom view's parent to be a Toolbar. Zero insets remove the
        // toolbar's default start and end padding around the header.
        Toolbar parent = (Toolbar) cView.getParent();
        parent.setContentInsetsAbsolute(0, 0);
        getSupportActionBar().hide();

        Bundle extras = getIntent().getExtras();
        // A fresh launch reads the precinct from the intent, and a recreated activity reads the
        // value saved in onSaveInstanceState. Either source leaves precinctTitle null when the key
        // is absent.
        if (savedInstanceState == null) {
            if (extras != null) {
                precinctTitle = extras.getString("precinct");

            }
        } else {
            precinctTitle = savedInstanceState.getString("precinct");
        }

        screenName = "Augmented Reality for HIP";
        backButton = findViewById(R.id.backButton);
        backButton.setContentDescription("Back to Terms of Use of Augmented Reality for HIP");

        backButton.setOnClickListener(v -> {
            onBackPressed();
            overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_right);
        });

        infoVideoButton = findViewById(R.id.infoVideoButton);
        infoVideoButton.setContentDescription("Augmented Reality for HIP Online Guides");
        infoVideoButton.setOnClickListener(v -> {
            // Each tap builds a new bundle. The label becomes screenName plus " - Online Guide",
            // for example "Augmented Reality for HIP - Online Guide".
            params = new Bundle();
            navigationName = "Online Guide";
            params.putString("navigation", navigationName);
            params.putString("environment", CommonData.site_environment);
            params.putString("gtm_container_id_version", CommonData.GTM_ID);
            params.putString("event_category", "App@Example");
            params.putString("event_action", "Tap");
            params.putString("event_label", screenName + " - " + navigationName);
            params.putString("screen_name", screenName);
            mFirebaseAnalytics.logEvent("OnTap", params);

            bottomSheetDialog = new BottomSheetDialog();
            Bundle bundle = new Bundle();
            // The sheet receives "ease" under "AR_category". This activity implements
            // BottomSheetDialog.BottomSheetListener, whose onButtonClicked handles the sheet's
            // choices.
            bundle.putString("AR_category", "ease");
            bottomSheetDialog.setArguments(bundle);
            bottomSheetDialog.show(getSupportFragmentManager(), "bottomActionSheet");
        });


        recyclerView = findViewById(R.id.hip_models_recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false));
        displayModelAdapter = new ARDisplayModelAdapter(getApplicationContext(), new ARDisplayModelAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {

                Intent intent = new Intent();
                // Position 0 opens the showroom layout screen, with the precinct title. Other rows
                // have no screen and open nothing.
                if(position == 0) {
                    intent = new Intent(ARDisplayModelsActivity.this, ARShowroomLayoutActivityTest.class);

                }
                intent.putExtra("precinct", precinctTitle);
                // A bare Intent() has no component, so this check is what keeps taps on other rows
                // from starting anything.
                if (intent.getComponent() != null) {
                    startActivity(intent);
                    overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left);
                }

            }
        });

        recyclerView.setAdapter(displayModelAdapter);

        TextView txt = findViewById(R.id.easeFeedback);
        // The link text is wrapped in an anchor so that setTextViewHTML finds a URLSpan to
        // replace.
        setTextViewHTML(txt, "<a href=\""
                + getString(R.string.feedback_link)
                + "\">Share with us your feedback</a> ");

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved under the same "precinct" key that onCreate reads from savedInstanceState.
        outState.putString("precinct", precinctTitle);
    }

    @Override
    public void onBackPressed() {
        finish();
        super.onBackPressed();
        overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_right);
    }

    @Override
    public void onButtonClicked(String action, String label) {

        params = new Bundle();
        // From here on screenName keeps this value. A later feedback tap therefore logs the label
        // "Augmented Reality for EASE - Online Guide - Feedback".
        screenName = "Augmented Reality for EASE - Online Guide";
        navigationName = label;
        params.putString("navigation", navigationName);
        params.putString("environment", CommonData.site_environment);
        params.putString("gtm_container_id_version", CommonData.GTM_ID);
        params.putString("event_category", "App@Example");
        params.putString("event_action", "Tap");
        params.putString("event_label", screenName + " - " + navigationName);
        params.putString("screen_name", screenName);
        mFirebaseAnalytics.logEvent("OnTap", params);

        // action must be non-null, because switching on a null String throws NullPointerException.
        // An action that matches no case is ignored after the event has been logged.
        switch (action) {
            case "video1":
                Intent mainIntent = new Intent(ARDisplayModelsActivity.this, ARPlayVideo.class);
                // The id comes from a static field on ARLandingActivity. When that field is empty,
                // the fixed id in the else branch is sent instead.
                if (!ARLandingActivity.youtubeVideoID1.isEmpty()) {
                    mainIntent.putExtra("videoId", ARLandingActivity.youtubeVideoID1);
                } else {
                    mainIntent.putExtra("videoId", "ewmYkZt3gew");
                }

                startActivity(mainIntent);
                overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left);
                break;

            case "video2":
                Intent videoIntent = new Intent(ARDisplayModelsActivity.this, ARPlayVideo.class);
                if (!ARLandingActivity.youtubeVideoID2.isEmpty()) {
                    videoIntent.putExtra("videoId", ARLandingActivity.youtubeVideoID2);
                } else {
                    videoIntent.putExtra("videoId", "ewmYkZt3gew");
                }

                startActivity(videoIntent);
                overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left);
                break;

            case "guide":
                Intent webIntent = new Intent(ARDisplayModelsActivity.this, WebviewActivity.class);
                webIntent.putExtra("title", "Visual Guide");
                String visualGuideUrl = "";
                if (!ARLandingActivity.visualGuideUrl.isEmpty()) {
                    visualGuideUrl = ARLandingActivity.visualGuideUrl;
                    webIntent.putExtra("url", ARLandingActivity.visualGuideUrl);
                }

                // The guide opens only when the static URL is non-empty, through an ACTION_VIEW
                // intent that the system routes to an app able to show it. An empty URL leaves the
                // screen unchanged.
                if (!visualGuideUrl.isEmpty()) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(visualGuideUrl));
                    startActivity(intent);

                    overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left);
                }
                break;

            case "cancel":
                // Dismisses the sheet stored when the info button opened it.
                bottomSheetDialog.dismiss();
                break;

        }

    }

    protected void setTextViewHTML(TextView text,
                                   String html) {
        // Html.fromHtml turns the anchor into a URLSpan over the link text, and the loop swaps
        // each such span for a logging ClickableSpan.
        CharSequence sequence = Html.fromHtml(html);
        SpannableStringBuilder strBuilder = new SpannableStringBuilder(
                sequence);
        URLSpan[] urls = strBuilder.getSpans(0, sequence.length(),
                URLSpan.class);
        for (URLSpan span : urls) {
            makeLinkClickable(strBuilder, span);
        }
        text.setText(strBuilder);
        // LinkMovementMethod routes taps on the text to its clickable spans; without it the spans
        // do not respond.
        text.setMovementMethod(LinkMovementMethod.getInstance());
    }

    protected void makeLinkClickable(SpannableStringBuilder strBuilder,
                                     final URLSpan span) {
        // Start, end and flags are read before the URLSpan is removed, so the ClickableSpan covers
        // exactly the same range with the same flags.
        int start = strBuilder.getSpanStart(span);
        int end = strBuilder.getSpanEnd(span);
        int flags = strBuilder.getSpanFlags(span);
        ClickableSpan clickable = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                params = new Bundle();
                navigationName = "Feedback";
                params.putString("navigation", navigationName);
                params.putString("environment", CommonData.site_environment);
                params.putString("gtm_container_id_version", CommonData.GTM_ID);
                params.putString("event_category", "App@Example");
                params.putString("event_action", "Tap");
                params.putString("event_label", screenName + " - " + navigationName);
                params.putString("screen_name", screenName);
                mFirebaseAnalytics.logEvent("OnTap", params);

                // The URL is the removed span's href, here the feedback_link string, and it opens
                // inside WebviewActivity.
                Intent intent = new Intent(ARDisplayModelsActivity.this, WebviewActivity.class);
                intent.putExtra("title", "Feedback");
                intent.putExtra("url", span.getURL());
                startActivity(intent);
                overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left);
            }
        };
        strBuilder.setSpan(clickable, start, end, flags);
        // Removing the URLSpan leaves only the ClickableSpan, so a tap does not also fire
        // URLSpan's own view intent.
        strBuilder.removeSpan(span);
    }

}
