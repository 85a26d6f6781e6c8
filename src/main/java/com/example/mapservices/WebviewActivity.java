/*
 * Shows a web address passed in the intent extras inside a WebView, under a back-arrow action bar
 * and a loading dialog. onCreate reads the title and url, percent-encodes the url and picks a
 * route: PDFs open through the Google Docs viewer, and other addresses load directly, with plain
 * http upgraded to https. CustomWebViewClient then steers each link. The parent client gets the
 * first chance, PDF links are rerouted to the viewer, tel: links open the dialer and mailto: links
 * open a mail chooser. Page callbacks dismiss the dialogs, call page scripts and set zoom for
 * image and event pages. HTTP auth requests store their handler and open a sign-in dialog through
 * onCreateDialog.
 */
package com.example.mapservices;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.webkit.HttpAuthHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ContextThemeWrapper;

import com.example.mobile_concierge.dialogs.GenericDialogFragment;
import com.example.util.TypeFaceUtil;

import hdb.android.CommonData;
import hdb.android.R;
import hdb.android.TypeFace;

import java.util.Objects;

import sg.ndi.sp.webview.SingpassWebViewClient;

public class WebviewActivity extends AppCompatActivity {

    AlertDialog alertDialog;
    /**
     * Holds the encoded address after onCreate; the same encoded value is also written back into
     * the intent extras.
     */
    public String url = "";
    public String title = "";
    public String serviceid = "";
    private String noInternet = "";
    private String noInternetText = "";
    private String error = "";
    private WebView mWebView;
    ProgressDialog prDialog;
    ProgressDialog progressDialog;

    /**
     * Dialog id passed to showDialog(int); onCreateDialog builds the sign-in prompt for this id
     * only.
     */
    private final int DIALOG_AUTHENTICATE = 1;
    /**
     * The handler of the most recent auth request, kept until the user answers the sign-in dialog.
     */
    HttpAuthHandler httphandler;

    /**
     * Viewer prefix; the PDF address is appended, encoded, as the value of its url query
     * parameter.
     */
    String googleDocURL = "https://docs.google.com/gview?embedded=true&url=";
    /**
     * Shared between onCreate and the client, and recomputed for each link the client intercepts.
     */
    boolean isPdf = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.web_view);

        TypeFaceUtil.overrideFont(getApplicationContext(), "SERIF", "fonts/Cabin-Bold.ttf");

        // Only a back arrow is shown: the title is hidden and the icon is transparent over the
        // action bar colour.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(getResources().getDrawable(R.drawable.ic_action_back_icon));
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayUseLogoEnabled(false);
        getSupportActionBar().setIcon(android.R.color.transparent);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.action_bar_color)));

        getSupportActionBar().setHomeActionContentDescription(getResources().getString(R.string.back_button));

        Bundle extras = getIntent().getExtras();
        // Fails at once with NullPointerException when the activity is started without extras,
        // because title and url are both read below.
        Objects.requireNonNull(extras);
        title = extras.getString("title");
        url = getIntent().getExtras().getString("url");
        url = Uri.encode(url, "@#&=*+-_.,:!?()/~'%");
        // Later reads of the url extra from this intent get the encoded form.
        getIntent().putExtra("url", url);
        noInternetText = getResources().getString(R.string.no_internet_text);
        noInternet = getResources().getString(R.string.no_internet);
        error = getResources().getString(R.string.error);

        mWebView = findViewById(R.id.BuyingANewFlatWebView);
        mWebView.getSettings().setSupportZoom(false);
        // JavaScript must stay enabled for the hideHeaderFooter and trimNews calls the client
        // makes on each page.
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        mWebView.getSettings().setGeolocationEnabled(true);
        // Every load goes to the network instead of being answered from the WebView cache.
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        mWebView.requestFocus(View.FOCUS_DOWN);
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.getSettings().setMediaPlaybackRequiresUserGesture(true);
        // Replaces the WebView's default user agent with a fixed Chrome-style string.
        mWebView.getSettings().setUserAgentString( "Mozilla/5.0 (Android) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/41.0.2228.0 Safari/537.36");

        // Returning true marks each long press as handled.
        mWebView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
        registerForContextMenu(mWebView);

        mWebView.setWebViewClient(new CustomWebViewClient());

        // The dialog uses the AppCompat light dialog theme, and its message is spanned with the
        // regular Cabin font.
        ContextThemeWrapper ctw = new ContextThemeWrapper(this, R.style.Theme_AppCompat_Light_Dialog);
        SpannableString s = new SpannableString("Loading. Please wait...");
        s.setSpan(new TypeFace(getApplicationContext(),
                "fonts/Cabin-Regular.ttf"), 0, s.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Indeterminate and cancelable; it stays up until onPageFinished or onReceivedError
        // dismisses it or the user cancels it.
        prDialog = ProgressDialog.show(ctw, null, s, true, true);
        prDialog.setCancelable(true);

        if(url.contains(".pdf")){
            isPdf = true;
        }

        // This code loads from Google Doc pdf viewer only if it is a PDF file
        if(isPdf && url.indexOf("docs.google.com") == -1) {
            // If the address fails Patterns.WEB_URL, nothing is loaded and only the loading dialog
            // remains.
            if(Patterns.WEB_URL.matcher(url).matches()) {
                mWebView.loadUrl(googleDocURL+Uri.encode(url, ":/"));
            }
        } else {
            if(Patterns.WEB_URL.matcher(url).matches()) {
                if(url.startsWith("http:")){
                    mWebView.loadUrl(CommonData.validateURL(url.replace("http:","https:")));
                }else{
                    mWebView.loadUrl(CommonData.validateURL(url));
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Both the app's own home id and the platform's android.R.id.home close the activity. The
     * method returns true for every item, so all items count as handled.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);
        if (item.getItemId() == R.id.home) {
            finish();
        } else if (item.getItemId() == android.R.id.home) {
            finish();
        }

        return true;
    }

    @Override
    public void onBackPressed() {
        finish();
        super.onBackPressed();
    }

    /**
     * The back key first steps back through the WebView's history, and the activity only finishes
     * when there is no page to go back to. Returning true consumes the key.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only key-down events are handled here; other actions go to the default handling.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                    if (mWebView.canGoBack() == true) {
                        mWebView.goBack();
                    } else {
                        finish();
                    }
                    return true;
            }

        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Trims the title and message and styles them with the bold and regular Cabin fonts before
     * putting them on the reused alertDialog. If the dialog is already showing, it is not shown
     * again, so its text is simply replaced.
     */
    public void showDialog(String title, String message) {

        SpannableString styledTitle = new SpannableString(title.trim());
        styledTitle.setSpan(new TypeFace(getApplicationContext(),
                        "fonts/Cabin-Bold.ttf"), 0, styledTitle.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        SpannableString styledMessage = new SpannableString(message.trim());
        styledMessage.setSpan(new TypeFace(getApplicationContext(),
                        "fonts/Cabin-Regular.ttf"), 0, styledMessage.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        alertDialog.setTitle(styledTitle);
        alertDialog.setMessage(styledMessage);
        alertDialog.setIcon(0);
        // Each call installs a fresh OK listener that only dismisses the dialog.
        alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                alertDialog.dismiss();
            }
        });

        if (!alertDialog.isShowing()) {
            alertDialog.show();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Stops any load still in progress when the activity leaves the foreground. Nothing
        // restarts it, because onResume only calls the superclass.
        mWebView.stopLoading();
    }

    @Override
    protected void onStop() {
        super.onStop();
        mWebView.stopLoading();
    }

    /**
     * Navigation policy for the WebView. Returning true from shouldOverrideUrlLoading means the
     * WebView does not load that address itself.
     */
    final class CustomWebViewClient extends SingpassWebViewClient {

        /**
         * The address most recently passed to onPageStarted, used to tell whether the current page
         * is the Docs viewer.
         */
        private String previousUrl;

        /**
         * Older string-based callback; it applies the same routing as the request-based overload
         * below.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // The parent client decides first; when it takes the link, none of the routing below
            // runs.
            if (super.shouldOverrideUrlLoading(view, url)) {
                return true;
            }

            isPdf = false;
            if(url.substring(url.length() - 3).equalsIgnoreCase("pdf")){
                isPdf = true;
            }

            // A PDF outside the viewer is reopened inside it, unless the current page is already
            // the viewer. In both cases the original navigation is cancelled.
            if(isPdf && url.indexOf("docs.google.com") == -1) {
                if(previousUrl.indexOf("docs.google.com") == -1) {
                    mWebView.loadUrl(CommonData.validateURL(googleDocURL)+Uri.encode(CommonData.validateURL(url), ":/"));
                }
                return true;
            } else if (isPdf && previousUrl.indexOf("docs.google.com") != -1) {
                return true;
            } else if (url.startsWith("tel:")) {
                try {
                    // ACTION_DIAL opens the dialer with the number filled in; it does not place
                    // the call.
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                    startActivity(intent);
                } catch (Exception e) {
                    e.getMessage();
                    Toast.makeText(getApplicationContext(), "No app found to make phone calls.", Toast.LENGTH_LONG).show();
                }
                return true;
            } else if (url.contains("mailto:")) {
                try {
                    startActivity(Intent.createChooser(CommonData.mailIntent(url), "Send mail..."));
                } catch (Exception e) {
                    e.getMessage();
                }
                return true;
            } else {
                // Every other address is loaded by the WebView as usual.
                return false;
            }
        }

        /**
         * Request-based callback used on API 24 and later; the link's address is taken from the
         * request.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            if (super.shouldOverrideUrlLoading(view, request)) {
                return true;
            }

            // The link being opened, not the page the activity was started with
            String url = request.getUrl().toString();

            isPdf = false;
            // Applies the same last-three-characters PDF test as the string overload.
            if(url.substring(url.length() - 3).equalsIgnoreCase("pdf")){
                isPdf = true;
            }

            // Same viewer routing as above: the original navigation is cancelled, and the viewer
            // is only loaded when it is not already showing.
            if(isPdf && url.indexOf("docs.google.com") == -1) {
                if(previousUrl.indexOf("docs.google.com") == -1) {
                    mWebView.loadUrl(CommonData.validateURL(googleDocURL)+Uri.encode(CommonData.validateURL(url), ":/"));
                }
                return true;
            } else if (isPdf && previousUrl.indexOf("docs.google.com") != -1) {
                return true;
            } else if (url.startsWith("tel:")) {
                try {
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                    startActivity(intent);
                } catch (Exception e) {
                    e.getMessage();
                    Toast.makeText(getApplicationContext(), "No app found to make phone calls.", Toast.LENGTH_LONG).show();
                }
                return true;
            } else if (url.contains("mailto:")) {
                try {
                    startActivity(Intent.createChooser(CommonData.mailIntent(url), "Send mail..."));
                } catch (Exception e) {
                    e.getMessage();
                }
                return true;
            } else {
                return false;
            }
        }

        /**
         * Calls the page's hideHeaderFooter script once loading finishes, then closes whichever
         * loading dialogs are still up.
         */
        @Override
        public void onPageFinished(WebView view, String url) {
            mWebView.loadUrl("javascript:hideHeaderFooter()");
            if (prDialog != null && prDialog.isShowing()) {
                prDialog.dismiss();
                // Clearing the reference lets the initial dialog be dismissed only once; later
                // callbacks skip it.
                prDialog = null;
            }
            if(progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }

        /**
         * Runs for each resource the page loads, so the script calls below repeat many times
         * during one page load.
         */
        @Override
        public void onLoadResource(WebView view, String url) {
            if(progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            mWebView.loadUrl("javascript:hideHeaderFooter()");

            // News
            if(title.equalsIgnoreCase("News")){
                if(url.indexOf("MOBILEJS/$file/m-news.html") == -1){
                    mWebView.loadUrl("javascript:trimNews()");
                }
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Recorded first, so the link routing sees this page as the current one.
            previousUrl = url;
            // Only lowercase or all-uppercase image extensions match; ".Png", for example, falls
            // through to the normal page settings.
            if(url.endsWith(".jpg") || url.endsWith(".gif") || url.endsWith(".png") || url.endsWith(".jpeg") || url.endsWith(".JPG") || url.endsWith(".GIF") || url.endsWith(".PNG") || url.endsWith(".JPEG")){
                mWebView.getSettings().setLoadWithOverviewMode(true);
                mWebView.getSettings().setUseWideViewPort(true);
                // Loads image addresses zoomed out to fit the screen, with zoom controls enabled.
                mWebView.setInitialScale(1);
                mWebView.getSettings().setSupportZoom(true);
                mWebView.getSettings().setBuiltInZoomControls(true);
                mWebView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_INSET);
                mWebView.setScrollbarFadingEnabled(true);
            }else{
                // Scale 0 restores the WebView's default initial scale, so settings left over from
                // an image page do not carry over.
                mWebView.setInitialScale(0);
                mWebView.getSettings().setLoadWithOverviewMode(false);
                mWebView.getSettings().setUseWideViewPort(false);

                // On the Events screen, zoom is enabled on every page except the m-events.html
                // listing.
                if(title.equalsIgnoreCase("Events") && url.indexOf("MOBILEJS/$file/m-events.html") == -1){
                    mWebView.getSettings().setSupportZoom(true);
                    mWebView.getSettings().setBuiltInZoomControls(true);
                } else {
                    mWebView.getSettings().setSupportZoom(false);
                    mWebView.getSettings().setBuiltInZoomControls(false);
                }
            }
        }

        /**
         * Dismisses both loading dialogs and shows the WebView's error description under the
         * localized error title. prDialog is not cleared here.
         */
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            if (prDialog != null && prDialog.isShowing()) {
                prDialog.dismiss();
            }

            if(progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            GenericDialogFragment dialogFragment = GenericDialogFragment.newInstance(error, description);
            dialogFragment.show(getSupportFragmentManager(), "webview");
        }

        /**
         * Dismisses the loading dialog and keeps the handler in httphandler until the user
         * answers. showDialog(int) reuses the dialog it first created for this id. Its buttons
         * read the httphandler field when clicked, so they answer the latest request, and the
         * fields keep any earlier text.
         */
        @Override
        public void onReceivedHttpAuthRequest (WebView view, HttpAuthHandler handler, String host, String realm){
            if (prDialog != null && prDialog.isShowing()) {
                prDialog.dismiss();
            }
            httphandler = handler;
            showDialog(DIALOG_AUTHENTICATE);
        }

    }

    /** The sign-in prompt that showDialog(DIALOG_AUTHENTICATE) opens for an HTTP auth request. */
    @Override
    protected android.app.Dialog onCreateDialog(int id) {
        // For any other id, the default implementation is used.
        if (id != DIALOG_AUTHENTICATE) {
            return super.onCreateDialog(id);
        }
        final android.widget.EditText user = new android.widget.EditText(this);
        user.setHint("User name");
        final android.widget.EditText password = new android.widget.EditText(this);
        password.setHint("Password");
        // The password variation masks the typed characters.
        password.setInputType(android.text.InputType.TYPE_CLASS_TEXT
                | android.text.InputType.TYPE_TEXT_VARIATION_PASSWORD);
        android.widget.LinearLayout fields = new android.widget.LinearLayout(this);
        fields.setOrientation(android.widget.LinearLayout.VERTICAL);
        fields.addView(user);
        fields.addView(password);
        // OK passes the typed name and password to the handler. The Cancel button and cancelling
        // the dialog both call cancel on the handler.
        return new AlertDialog.Builder(this)
                .setTitle("Sign in")
                .setView(fields)
                .setPositiveButton("OK", (dialog, which) ->
                        httphandler.proceed(user.getText().toString(), password.getText().toString()))
                .setNegativeButton("Cancel", (dialog, which) -> httphandler.cancel())
                .setOnCancelListener(dialog -> httphandler.cancel())
                .create();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig){
        super.onConfigurationChanged(newConfig);
    }

}
