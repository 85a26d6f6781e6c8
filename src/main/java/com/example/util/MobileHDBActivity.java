/*
 * A FragmentActivity base that defines shared-preference names and a helper that redraws a
 * TextView's links without underlines.
 */
package com.example.util;

import android.text.Spannable;
import android.text.style.URLSpan;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

public class MobileHDBActivity extends FragmentActivity {


    public static final String HDB_PREFERENCES = "HDBPrefs";
    public static final String HDB_PREFERENCES_FAVOURITES = "Favourites";

    private void stripUnderlines(TextView textView) {
        // Requires the view's text to be a Spannable; any other text type makes this cast throw.
        Spannable s = (Spannable) textView.getText();
        URLSpan[] spans = s.getSpans(0, s.length(), URLSpan.class);
        for (URLSpan span: spans) {
            int start = s.getSpanStart(span);
            int end = s.getSpanEnd(span);
            s.removeSpan(span);
            // The replacement keeps the original URL and spans the same start and end.
            span = new FunctionURLSpanNoUnderline(span.getURL());
            s.setSpan(span, start, end, 0);
        }
        textView.setText(s);
    }
}
