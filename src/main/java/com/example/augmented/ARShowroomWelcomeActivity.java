/*
 * Shows the chosen precinct name and a Terms of Use acknowledgement, and moves on to
 * ARShowroomLayoutActivityTest only when the terms checkbox is ticked. The name comes from the
 * "precinct" intent extra on first creation and from the saved bundle after recreation. It is kept
 * in the static title and saved again in onSaveInstanceState. setTextViewHTML parses the terms
 * HTML and, through makeLinkClickable, makes each link open WebviewActivity with that link's URL.
 * The checkbox only restyles the button, and the click handler checks the box state itself.
 */
package com.example.augmented;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.example.eservices.WebviewActivity;
import com.example.util.UtilityFunctions;
import com.google.firebase.analytics.FirebaseAnalytics;

import hdb.android.R;

public class ARShowroomWelcomeActivity extends AppCompatActivity {

	private TextView backButton;
	FirebaseAnalytics mFirebaseAnalytics;
	/**
	 * Current precinct name, read by the forward click handler and by onSaveInstanceState.
	 */
	public static String title = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ar_welcome_showroom);

		new Bundle();

		Bundle extras = getIntent().getExtras();

		TextView precinct = findViewById(R.id.precinct_name);

		// On first creation with no extras, title keeps whatever value the static field already
		// held.
		if(savedInstanceState == null){
			if(extras != null){
				title = extras.getString("precinct");
			}
		}else{
			title = savedInstanceState.getString("precinct");
		}
		precinct.setText(title);

		// After HTML parsing, the anchor becomes a URLSpan pointing at
		// ARLandingActivity.termsOfUseUrl, which setTextViewHTML then replaces.
		String termsHtml = "You read and acknowledge the <a href=\""+ARLandingActivity.termsOfUseUrl+"\">Terms of Use</a> ";
		TextView arTerms = findViewById(R.id.arTerms);

		setTextViewHTML(arTerms, termsHtml);

		DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
		int screenHeight = displayMetrics.heightPixels;
		float density = displayMetrics.density;

		LayoutInflater inflator = LayoutInflater.from(this);
		final View featureView = inflator.inflate(R.layout.ar_back_header, null);
		featureView.setVisibility(View.VISIBLE);
		ActionBar.LayoutParams layoutParamsExpand = new ActionBar.LayoutParams(
				ActionBar.LayoutParams.MATCH_PARENT,
				ActionBar.LayoutParams.WRAP_CONTENT);
		getSupportActionBar().setCustomView(featureView, layoutParamsExpand);
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
		Toolbar parent = (Toolbar) featureView.getParent();
		parent.setContentInsetsAbsolute(0,0);


		backButton = (TextView) featureView.findViewById(R.id.backButton);
		backButton.setOnClickListener(view -> {
			onBackPressed();
			overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_right);

		});


		Button viewPrecinct = findViewById(R.id.viewPrecinct);
		CheckBox terms = (CheckBox) findViewById(R.id.terms_of_use_checkbox);
		viewPrecinct.setClickable(true);
		// Both branches keep the button clickable and change only its colours: green with white
		// text when ticked, white with dark green text when not.
		terms.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
										 boolean isChecked) {
				if (isChecked) {
					viewPrecinct.setBackgroundResource(R.drawable.green_button);
					viewPrecinct.setTextColor(getResources().getColor(R.color.white_color));
					viewPrecinct.setClickable(true);
				} else {
					viewPrecinct.setBackgroundResource(R.drawable.ar_white_button);
					viewPrecinct.setTextColor(getResources().getColor(R.color.dark_green));
					viewPrecinct.setClickable(true);
				}
			}

		});

		viewPrecinct.setOnClickListener(view -> {
			// The button always accepts clicks, so this check decides the outcome: with the box
			// ticked, the precinct name is forwarded; otherwise a prompt shows the acknowledge_TC
			// message.
			if(terms.isChecked()) {
				Intent i = new Intent(ARShowroomWelcomeActivity.this, ARShowroomLayoutActivityTest.class);

				i.putExtra("precinct",title);
				startActivity(i);
				overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left);
			}else{
				new UtilityFunctions().showTCErrorPrompt(ARShowroomWelcomeActivity.this,getResources().getString(R.string.acknowledge_TC));
			}
		});
	}

	// Replaces the URL span so the link opens in the in-app web view
	protected void makeLinkClickable(SpannableStringBuilder strBuilder, final URLSpan span) {
		// Range and flags are read before the URLSpan is removed, because the builder no longer
		// reports them once the span is gone.
		int start = strBuilder.getSpanStart(span);
		int end = strBuilder.getSpanEnd(span);
		int flags = strBuilder.getSpanFlags(span);
		ClickableSpan clickable = new ClickableSpan() {
			public void onClick(View view) {
				Intent intent = new Intent(ARShowroomWelcomeActivity.this, WebviewActivity.class);
				intent.putExtra("title","Terms of Use");
				intent.putExtra("url",span.getURL());
				startActivity(intent);
				overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left);
			}
		};
		// The replacement covers the same text with the same flags, and removing the URLSpan
		// leaves it as the only span that handles clicks there.
		strBuilder.setSpan(clickable, start, end, flags);
		strBuilder.removeSpan(span);
	}
	/**
	 * Scans the whole parsed text for URLSpans and replaces each one in the builder.
	 * LinkMovementMethod is needed so that taps on a ClickableSpan reach its onClick.
	 */
	protected void setTextViewHTML(TextView text, String html) {
		CharSequence sequence = Html.fromHtml(html);
		SpannableStringBuilder strBuilder = new SpannableStringBuilder(sequence);
		URLSpan[] urls = strBuilder.getSpans(0, sequence.length(), URLSpan.class);
		for (URLSpan span : urls) {
			makeLinkClickable(strBuilder, span);
		}
		text.setText(strBuilder);
		text.setMovementMethod(LinkMovementMethod.getInstance());
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The toolbar home item finishes the screen; every other item falls through to the default
		// handling.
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
		// Same back sequence as the postal screen: finish, default back handling, then the
		// slide-right transition.
		finish();
		super.onBackPressed();
		overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_right);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		// Stored under the key that onCreate reads back after recreation.
		savedInstanceState.putString("precinct",title);

	}
}
