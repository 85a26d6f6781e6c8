/*
 * A URL span that keeps URLSpan's link colour and click handling but draws its text without an
 * underline.
 */
package com.example.util;

import android.text.TextPaint;
import android.text.style.URLSpan;

public class FunctionURLSpanNoUnderline extends URLSpan {

    public FunctionURLSpanNoUnderline(String url) {
        super(url);
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);
        // Runs after `super`, which had turned the underline on.
        ds.setUnderlineText(false);
    }
}
