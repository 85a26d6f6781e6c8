/*
 * Checks that WebviewActivity answers an HTTP auth request from its page with a dialog and passes
 * both typed values to the handler. The test calls the WebViewClient's callback directly with a
 * handler that records what proceed receives. It then finds the dialog's text fields by walking
 * the view tree.
 */
package com.example.mapservices;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.HttpAuthHandler;
import android.webkit.WebView;
import android.widget.EditText;

import hdb.android.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The in-app web page of the map screens (heartland links, shop promotions). */
@RunWith(RobolectricTestRunner.class)
public class MapWebViewTest {
    @Test
    public void pageAskingForSignInGetsAPromptThatPassesTheCredentials() {
        // Only the title and url extras are given, which is enough for the activity to set up its
        // WebView.
        Intent page = new Intent().putExtra("title", "Shops Information").putExtra("url", "https://www.portal.example/deals");
        WebviewActivity activity = Robolectric.buildActivity(WebviewActivity.class, page).setup().get();
        WebView web = activity.findViewById(R.id.BuyingANewFlatWebView);
        // A two-slot array lets the anonymous handler record the user name and password.
        String[] sent = new String[2];
        HttpAuthHandler handler = new HttpAuthHandler() {
            @Override public void proceed(String user, String password) { sent[0] = user; sent[1] = password; }
        };
        // The callback is called by hand with a host and realm, and idling then lets the prompt
        // show.
        shadowOf(web).getWebViewClient().onReceivedHttpAuthRequest(web, handler, "www.portal.example", "deals");
        shadowOf(Looper.getMainLooper()).idle();

        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        List<EditText> fields = new ArrayList<>();
        collect(prompt.getWindow().getDecorView(), fields);
        // Fields are taken in view-tree order, so the first gets the user name and the second the
        // password.
        fields.get(0).setText("resident");
        fields.get(1).setText("secret");
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("resident", sent[0]);
        assertEquals("secret", sent[1]);
    }

    /**
     * Depth-first walk that adds each EditText it meets and descends into each ViewGroup's
     * children in index order.
     */
    static void collect(View v, List<EditText> out) {
        if (v instanceof EditText) out.add((EditText) v);
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
    }
}
