/*
 * Robolectric tests for the in-app browser activity and the web view fragment. Each test builds
 * the screen with a title, a URL and an e-service flag, then inspects the shadow WebView's last
 * loaded URL, its history or its WebViewClient. Link handling is tested by calling
 * shouldOverrideUrlLoading directly with a request built by link and reading the next started
 * intent. These tests use the plain Robolectric runner instead of extending the stub-server base
 * class.
 */
package com.example.eservices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import hdb.android.CommonData;
import hdb.android.R;

import java.util.Collections;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The in-app browser and the Ask Jamie page: pages load, PDFs go through the viewer, tel:/mailto: links leave. */
@RunWith(RobolectricTestRunner.class)
public class BrowserJobTest {

    /**
     * A minimal main-frame GET request with a user gesture and no headers. Only getUrl depends on
     * the argument, and the client's override decision is what the tests exercise.
     */
    static WebResourceRequest link(String url) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
    }

    /**
     * Marks the page as an e-service with a fixed service id. setup() runs onCreate, so the
     * WebView has already been asked to load the URL when this returns.
     */
    private static WebviewActivity browse(String title, String url) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebviewActivity.class)
                .putExtra("title", title).putExtra("url", url).putExtra("eservice", true).putExtra("serviceId", "E1");
        return Robolectric.buildActivity(WebviewActivity.class, intent).setup().get();
    }

    @Test
    public void browserLoadsThePageRecordsItAndHandsOnPhoneAndMailLinks() {
        WebviewActivity browser = browse("Apply for Season Parking",
                "http://services2.lanmerel.gov.sg/webapp/BN22ESEASON/BN22PApplTerms.jsp");
        WebView web = browser.findViewById(R.id.BuyingANewFlatWebView);
        // The activity receives an http URL but loads it over https, while the recent-URL store
        // keeps the http form as given.
        assertEquals("https://services2.lanmerel.gov.sg/webapp/BN22ESEASON/BN22PApplTerms.jsp",
                shadowOf(web).getLastLoadedUrl());
        // Two preference files are written: RECENT_URLS is checked only for the title key, and
        // RECENT_PREFERENCES maps the title to the URL.
        assertTrue(browser.getSharedPreferences("RECENT_URLS", 0).contains("Apply for Season Parking"));
        assertEquals("http://services2.lanmerel.gov.sg/webapp/BN22ESEASON/BN22PApplTerms.jsp",
                browser.getSharedPreferences("RECENT_PREFERENCES", 0).getString("Apply for Season Parking", null));

        WebViewClient client = shadowOf(web).getWebViewClient();
        // Returning true means the client handles the link itself; a tel: link becomes a dial
        // intent with the same data string.
        assertTrue(client.shouldOverrideUrlLoading(web, link("tel:61000000")));
        Intent dial = shadowOf(browser).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:61000000", dial.getDataString());

        // A mailto: link leaves as a chooser around a send intent, with the address as the first
        // element of EXTRA_EMAIL and not in the data.
        assertTrue(client.shouldOverrideUrlLoading(web, link("mailto:enquiries@mail.example")));
        Intent chooser = shadowOf(browser).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("enquiries@mail.example", send.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
    }

    @Test
    public void backKeyStepsBackAPageThenLeaves() {
        WebviewActivity browser = browse("Apply for Season Parking", "https://services2.lanmerel.gov.sg/webapp/BN22ESEASON/BN22PApplTerms.jsp");
        WebView web = browser.findViewById(R.id.BuyingANewFlatWebView);
        // Pushing two history entries leaves exactly one page to go back to.
        shadowOf(web).pushEntryToHistory("https://services2.lanmerel.gov.sg/webapp/BN22ESEASON/BN22PApplTerms.jsp");
        shadowOf(web).pushEntryToHistory("https://services2.lanmerel.gov.sg/webapp/BN22ESEASON/BN22PNext.jsp");
        // A full back press is a down event followed by an up event, so both are dispatched in
        // that order.
        for (int action : new int[] {KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) browser.dispatchKeyEvent(new KeyEvent(action, KeyEvent.KEYCODE_BACK));
        assertEquals("https://services2.lanmerel.gov.sg/webapp/BN22ESEASON/BN22PApplTerms.jsp", web.getUrl());
        // The first back press moves to the previous page and the activity stays open; the second,
        // with no history left, finishes it.
        assertFalse(browser.isFinishing());
        for (int action : new int[] {KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) browser.dispatchKeyEvent(new KeyEvent(action, KeyEvent.KEYCODE_BACK));
        assertTrue(browser.isFinishing());
    }

    @Test
    public void pdfOpensThroughTheViewer() {
        String pdf = "https://www.housing.example/files/guide.pdf";
        WebView web = browse("Guide", pdf).findViewById(R.id.BuyingANewFlatWebView);
        // A .pdf URL is not loaded directly. It is appended, unencoded, to the document viewer's
        // embed URL.
        assertEquals("https://docs.google.com/gview?embedded=true&url=" + pdf, shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void askJamieTileLoadsTheAssistantAndHandsOnPhoneLinks() {
        // The fragment variant needs a host activity; commitNow attaches it at once, so getView is
        // non-null below.
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        WebViewFragment jamie = new WebViewFragment();
        android.os.Bundle args = new android.os.Bundle();
        args.putString("title", host.getString(R.string.ask_jamie));
        args.putString("url", CommonData.ASK_JAMIE_URL);
        // The Ask Jamie page is passed as not an e-service, unlike the browser tests above.
        args.putBoolean("eservice", false);
        jamie.setArguments(args);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, jamie).commitNow();

        WebView web = jamie.getView().findViewById(R.id.BuyingANewFlatWebView);
        assertEquals(CommonData.ASK_JAMIE_URL, shadowOf(web).getLastLoadedUrl());
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link("tel:61001234")));
        // The dial intent from a tel link tapped in the fragment is recorded on the host
        // activity's shadow.
        assertEquals("tel:61001234", shadowOf(host).getNextStartedActivity().getDataString());
    }
}
