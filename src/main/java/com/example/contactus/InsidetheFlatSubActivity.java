/*
 * Shows one contact's number from the tel extra and opens the dialer with it when the user taps
 * either the number text or the call button. onCreate puts sub_category3 in the hidden title view
 * and the action bar and logs a screenView event that names the four category levels. It then
 * renders tel as HTML and stores the plain text of the result as the tag that both click listeners
 * read.
 */
package com.example.contactus;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.example.util.TypeFaceUtil;
import com.google.firebase.analytics.FirebaseAnalytics;

import hdb.android.CommonData;
import hdb.android.R;
import hdb.android.TypeFace;

public class InsidetheFlatSubActivity extends AppCompatActivity {

	FirebaseAnalytics mFirebaseAnalytics;
	Bundle params;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.inside_the_flat);
		TypeFaceUtil.overrideFont(getApplicationContext(), "SERIF", "fonts/Cabin-Bold.ttf");
		// The starting intent must carry extras; getExtras returns null otherwise.
		Bundle extras = getIntent().getExtras();
		// The "tel" extra may hold HTML markup. It is shown and dialled rendered.
		String phoneNumber = extras.getString("tel");
		String main_category = extras.getString("main_category");
		String sub_category1 = extras.getString("sub_category1");
		String sub_category2 = extras.getString("sub_category2");
		String sub_category3 = extras.getString("sub_category3");
		TextView textView = (TextView) findViewById(R.id.ContactInfoTitle);
		textView.setText(sub_category3);
		textView.setVisibility(View.GONE);
		
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayUseLogoEnabled(false);
		getSupportActionBar().setIcon(android.R.color.transparent);
		getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.action_bar_color)));
		getSupportActionBar().setHomeActionContentDescription(getResources().getString(R.string.back_button));
		// sub_category3 must be non-null to build the action-bar title.
		SpannableString s = new SpannableString(sub_category3);
		s.setSpan(new hdb.android.TypeFace(getApplicationContext(),"fonts/Cabin-Bold.ttf"), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		getSupportActionBar().setTitle(s);
		getSupportActionBar().setDisplayShowTitleEnabled(true);
		
		mFirebaseAnalytics = FirebaseAnalytics.getInstance(getApplicationContext());
		params = new Bundle();
		// For example, main_category "Contact Us", sub_category1 and sub_category2 both "X", and
		// sub_category3 "Y" give "Contact Us - X - X - Y".
		params.putString("screenName",main_category+" - "+sub_category1 +" - "+ sub_category2+" - "+ sub_category3);
		params.putString("environment", CommonData.site_environment);
		params.putString("gtm_container_id_version", CommonData.GTM_ID);
		mFirebaseAnalytics.logEvent("screenView", params);
		TextView textView1 = (TextView) findViewById(R.id.contact_edittext);
		ImageButton callImageBtn1 = (ImageButton) findViewById(R.id.contact_numImage1);
		Spanned htmlString = Html.fromHtml(phoneNumber);
		textView1.setText(htmlString);
		// toString keeps only the rendered text, so "<b>123</b>" becomes "123" before it goes into
		// the tel: URI.
		callImageBtn1.setTag(htmlString.toString());
		
		callImageBtn1.setOnClickListener(new View.OnClickListener() {
		        @Override
		        public void onClick(View view) {
		        	Intent intent = new Intent(Intent.ACTION_DIAL);
		            // ACTION_DIAL only opens the dialer with the number filled in; the user must
		            // still place the call, so no call permission is needed.
		            intent.setData(Uri.parse("tel:"+view.getTag()));
		            startActivity(intent);
		      }    
		});
		// The text and the button both dial from their tag, which holds the same number.
		textView1.setTag(htmlString.toString());
		textView1.setOnClickListener(new View.OnClickListener() {
	        @Override
	        public void onClick(View view) {
	        	Intent intent = new Intent(Intent.ACTION_DIAL);
	            intent.setData(Uri.parse("tel:"+view.getTag()));
	            startActivity(intent);
	      }    
		});
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    switch (item.getItemId()) {
		case android.R.id.home:
			this.finish();
			return true;
	    }
	    return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed()
	{
		// The activity is finished before the superclass handles Back, which would also finish it.
		InsidetheFlatSubActivity.this.finish();
		super.onBackPressed();
	}
}
