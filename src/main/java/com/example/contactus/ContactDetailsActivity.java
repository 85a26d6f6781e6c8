/*
 * Replaces every URL span in a text view with a FunctionURLSpanNoUnderline that has the same URL
 * and range, after applying the app-wide SERIF font override.
 */
package com.example.contactus;

import android.text.Spannable;
import android.text.style.URLSpan;
import android.widget.TextView;

import com.example.util.FunctionURLSpanNoUnderline;
import com.example.util.MobileHDBActivity;
import com.example.util.TypeFaceUtil;

public class ContactDetailsActivity extends MobileHDBActivity{
	public void stripUnderlines(TextView textView) {
		TypeFaceUtil.overrideFont(getApplicationContext(), "SERIF", "fonts/Cabin-Bold.ttf");
		// The cast throws ClassCastException unless the view's text is already Spannable.
		Spannable s = (Spannable) textView.getText();
		URLSpan[] spans = s.getSpans(0, s.length(), URLSpan.class);

		for (URLSpan span : spans) {
			int start = s.getSpanStart(span);
			int end = s.getSpanEnd(span);
			s.removeSpan(span);
			// The URL is read from the removed span before the variable is reassigned, so the new
			// span keeps the old link.
			span = new FunctionURLSpanNoUnderline(span.getURL());
			s.setSpan(span, start, end, 0);
		}
		textView.setText(s);
	}
}
