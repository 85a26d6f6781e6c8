/*
 * Shows the terms-of-use step before the EASE AR experience: it fills the action bar with a custom
 * back header, turns the HTML anchor in the terms text into a link that opens the browser, and
 * makes the start button proceed only when the checkbox is ticked. The grab and ramp model lists
 * come from the static fields of AugmentedEaseMainFragment on a fresh start, or from the saved
 * Bundle after recreation. onSaveInstanceState writes them back to both places. With the box
 * ticked, a tap on start logs an "OnTap" analytics event and opens AugmentedEaseShowRoomLayout.
 */
package com.example.augmented_ease.activity;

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
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.example.augmented_ease.model.EaseModel;
import com.example.util.UtilityFunctions;
import com.google.firebase.analytics.FirebaseAnalytics;

import hdb.android.CommonData;
import hdb.android.R;

import java.util.ArrayList;

public class AugmentedEaseWelcomeActivity extends AppCompatActivity {
    private TextView backButton;
    /**
     * Static, so it is reassigned on every onCreate and the last created instance of this activity
     * decides which analytics object is held.
     */
    public static FirebaseAnalytics mFirebaseAnalytics;
    ArrayList<EaseModel> grabEaseModels = new ArrayList<>();
    ArrayList<EaseModel> rampEaseModels = new ArrayList<>();
    private String termsOfUseUrl;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        setContentView(R.layout.ar_ease_welcome);
        //the below lines are to make the terms of use text clickable
        TextView termsOfUse = (TextView) findViewById(R.id.arTerms);
        // Read once from the fragment's static field, then used twice: to build the anchor below
        // and again in the link's click handler.
        termsOfUseUrl = AugmentedEaseMainFragment.termsOfUseUrl;
        // Html.fromHtml turns the anchor into a URLSpan, which setTextViewHTML swaps for a
        // ClickableSpan.
        setTextViewHTML(termsOfUse, "You read and acknowledge the <a href=\"" + termsOfUseUrl
                + "\">Terms of Use</a> ");
        final LayoutInflater mInflater = LayoutInflater.from(this);
        final View headerView = mInflater.inflate(R.layout.ar_back_header, null);
        headerView.setVisibility(View.VISIBLE);
        ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.WRAP_CONTENT);
        // Assumes the activity theme supplies an action bar, because getSupportActionBar returns
        // null otherwise.
        getSupportActionBar().setCustomView(headerView, layoutParams);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        // The cast relies on the custom header being hosted directly in a Toolbar, and zero insets
        // let the header span the full bar width.
        Toolbar parent = (Toolbar) headerView.getParent();
        parent.setContentInsetsAbsolute(0,0);
        //this condition is for if device rotates and activity is created again it should pick the saved data
        if (savedInstanceState == null){
            grabEaseModels = AugmentedEaseMainFragment.grabEaseModels;
            rampEaseModels = AugmentedEaseMainFragment.rampEaseModels;
        } else {
            // Unchecked casts of the lists stored under these same keys by onSaveInstanceState.
            rampEaseModels = (ArrayList<EaseModel>) savedInstanceState.getSerializable("rampEaseModels");
            grabEaseModels = (ArrayList<EaseModel>) savedInstanceState.getSerializable("grabEaseModels");
        }

        backButton = (TextView) headerView.findViewById(R.id.backButton);
        backButton.setContentDescription("Back to Introduction of Augmented Reality for EASE");
        // onBackPressed already applies the right-slide transition, so this click applies the same
        // pair again.
        backButton.setOnClickListener(v -> {
            onBackPressed();
            overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_right);
        });


        TextView welcomeAR = (TextView) findViewById(R.id.welcomeAR);
        TextView virtualRoom = (TextView) findViewById(R.id.virtualRoom);
        virtualRoom.setText("EASE experience");
        Button viewPrecinct = (Button) findViewById(R.id.viewPrecinct);
        CheckBox checkbox = (CheckBox) findViewById(R.id.terms_of_use_checkbox);
        viewPrecinct.setText("Start using AR");
        viewPrecinct.setClickable(true);
        // Only the button's look changes here, and it stays clickable in both states, so the click
        // handler's checkbox test alone decides whether to proceed.
        checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    viewPrecinct.setBackgroundResource(R.drawable.green_button);
                    viewPrecinct.setTextColor(getResources().getColor(R.color.white_color));
                    viewPrecinct.setClickable(true);

                }
                else {

                    viewPrecinct.setBackgroundResource(R.drawable.ar_white_button);
                    viewPrecinct.setTextColor(getResources().getColor(R.color.dark_green));
                    viewPrecinct.setClickable(true);

                }

            }
        });


        viewPrecinct.setOnClickListener(v -> {
            // Unticked box: show the acknowledgement prompt and stay on this screen.
            if(!checkbox.isChecked()){
                //show the error prompt asking to acknowledge the terms of use
                new UtilityFunctions().showTCErrorPrompt(this, getResources().getString(R.string.acknowledge_TC_ease));

            }
            else {
                // Event parameters identifying the tap for analytics; the bundle is sent under the
                // event name "OnTap".
                Bundle bundle = new Bundle();
                bundle.putString("navigation", "Start using AR");
                bundle.putString("environment", CommonData.site_environment);
                bundle.putString("gtm_container_id_version", CommonData.GTM_ID);
                bundle.putString("event_category", "Mobile@HDB");
                bundle.putString("event_action", "Tap");
                bundle.putString("event_label", "Augmented Reality for EASE - Terms of Use - Start using AR");
                bundle.putString("screen_name", "Augmented Reality for EASE - Terms of Use");

                mFirebaseAnalytics.logEvent("OnTap", bundle);
                startActivity(new Intent(this, AugmentedEaseShowRoomLayout.class));

                overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left);
            }
        });
    }


    //makes the text view clickable with clickable link in it
    protected void setTextViewHTML(TextView text, String html) {
        // Single-argument Html.fromHtml, which parses the anchor into a Spanned with a URLSpan
        // over "Terms of Use".
        CharSequence sequence = Html.fromHtml(html);
        SpannableStringBuilder strBuilder = new SpannableStringBuilder(sequence);
        // Collects every URLSpan across the whole text; the string built in onCreate holds one.
        URLSpan[] urls = strBuilder.getSpans(0, sequence.length(), URLSpan.class);
        for (URLSpan span : urls) {
            makeLinkClickable(strBuilder, span);
        }
        text.setText(strBuilder);
        // Without LinkMovementMethod the TextView does not forward taps to ClickableSpans, and the
        // link would do nothing.
        text.setMovementMethod(LinkMovementMethod.getInstance());
    }

    //used with above method to make the text view into link
    protected void makeLinkClickable(SpannableStringBuilder strBuilder, final URLSpan span) {
        // Start, end and flags are copied so the replacement span covers exactly the same
        // characters with the same behaviour.
        int start = strBuilder.getSpanStart(span);
        int end = strBuilder.getSpanEnd(span);
        int flags = strBuilder.getSpanFlags(span);
        ClickableSpan clickable = new ClickableSpan() {
            public void onClick(View view) {
                // Opens the termsOfUseUrl field, not span.getURL(); these match because onCreate
                // builds the anchor from that same field.
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(termsOfUseUrl));
                startActivity(browserIntent);
                overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left);
            }
        };
        strBuilder.setSpan(clickable, start, end, flags);
        // Dropping the original URLSpan leaves only the ClickableSpan to react to a tap.
        strBuilder.removeSpan(span);
    }

    @Override
    public void onBackPressed() {
        // finish() ends this activity before the default back handling runs, and the right-slide
        // animation then replaces the default transition.
        finish();
        super.onBackPressed();
        overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_right);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Writes the lists back to the fragment's statics so that a later fresh onCreate, which
        // reads the statics, sees the same lists.
        AugmentedEaseMainFragment.grabEaseModels = grabEaseModels;
        AugmentedEaseMainFragment.rampEaseModels = rampEaseModels;
        //ease models
        outState.putSerializable("rampEaseModels", rampEaseModels);
        outState.putSerializable("grabEaseModels", grabEaseModels);
    }

}
