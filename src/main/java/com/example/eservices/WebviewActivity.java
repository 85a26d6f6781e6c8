/*
 * Hosts a WebView that loads the address passed in the launching Intent. PDF links go through an
 * embedded document viewer, plain http is upgraded to https, and tel: and mailto: links are handed
 * to other apps. onCreate reads the extras, configures the WebView, installs CustomWebViewClient
 * and a GeoClient chrome client, shows a loading dialog that the clients dismiss, and records
 * eservice titles with their URL and open time in two preference files. The clients share activity
 * fields such as isPdf, title, prDialog and httphandler; onReceivedHttpAuthRequest stores the
 * handler before the managed login dialog from onCreateDialog calls proceed or cancel on it. The
 * options menu shares, copies or opens the url elsewhere, and onKeyDown steps back through WebView
 * history except on a few listed pages.
 */
package com.example.eservices;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.util.Patterns;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.webkit.HttpAuthHandler;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.appcompat.widget.PopupMenu;

import com.example.mobile_concierge.dialogs.GenericDialogFragment;
import com.example.util.LogUtils;
import com.example.util.TypeFaceUtil;

import hdb.android.CommonData;
import hdb.android.R;
import hdb.android.TypeFace;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URISyntaxException;
import java.util.List;

import sg.ndi.sp.webview.SingpassWebViewClient;

/**
 * Loads a web page inside an Activity. PDFs, HTML pages and images are supported.
 *
 */
public class WebviewActivity extends AppCompatActivity {

    /**
     * Assigned from the layout in onCreate; onResume, onPause, onKeyDown and both clients use it,
     * so none of them may run before onCreate has set it.
     */
    WebView mWebView;
    /**
     * Holds the encoded address from the launching extras and is not updated as the user
     * navigates, so the share, copy and open-in-browser actions always use this first address.
     */
    public String url = "";
    /**
     * Set by onReceivedHttpAuthRequest just before the login dialog is shown; the dialog's buttons
     * call proceed or cancel on whichever handler was stored last.
     */
    HttpAuthHandler httphandler;
    private AlertDialog alertDialog;
    /**
     * Comes from the "title" extra; besides keying the recent-service entries, it picks the zoom
     * rules in onPageStarted and triggers the page script in onLoadResource.
     */
    public String title = "";
    public String initialQuery = null;
    public String serviceid = "";
    /**
     * Fallback login page that openWithSingpassMobile loads when no app can take the login link or
     * the link cannot be parsed.
     */
    String singPass_URL = "https://singpassmobile.sg/qrlogin";
    /**
     * Viewer prefix: the PDF address is appended after URI-encoding with ':' and '/' kept, so the
     * viewer receives the whole address as one query value.
     */
    String googleDocURL = "https://docs.google.com/gview?embedded=true&url=";
    boolean isService = false;
    /**
     * Id passed to the managed showDialog(int) so that onCreateDialog builds the login prompt.
     */
    private final int DIALOG_AUTHENTICATE = 1;
    private String userId = "";
    private String passwordStr = null;
    /**
     * Title for the error dialog shown by onReceivedError, read from resources in onCreate.
     */
    private String error;
    /**
     * Shown once in onCreate; the page-finished, error, auth, script-alert and timeout callbacks
     * dismiss it, and onPageFinished also sets it to null so later callbacks skip it.
     */
    ProgressDialog prDialog;
    /**
     * Pending upload callback stored by GeoClient.openFileChooser; onActivityResult answers it
     * once and clears it.
     */
    private ValueCallback<Uri> mUploadMessage;
    /**
     * Request code for the file chooser; onActivityResult only treats results carrying this code
     * as upload answers.
     */
    private final static int FILECHOOSER_RESULTCODE = 1;
    /**
     * Preference file mapping each recorded service title to its URL.
     */
    SharedPreferences mHDBSettings;
    /**
     * Preference file mapping the same titles to the time they were last opened, in milliseconds.
     */
    SharedPreferences sortedUrls;
    /**
     * Set from the start address in onCreate and recomputed by each shouldOverrideUrlLoading call
     * before it decides how to route the link.
     */
    boolean isPdf = false;

    private ClipboardManager myClipBoard;

    /**
     * Delivers the chooser result back to the page that asked for a file upload.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == FILECHOOSER_RESULTCODE) {
            if (null == mUploadMessage) return;
            // A cancelled chooser or a missing intent gives null, which tells the page no file was
            // picked; only RESULT_OK with an intent passes its data Uri on.
            Uri result = intent == null || resultCode != RESULT_OK ? null : intent.getData();
            mUploadMessage.onReceiveValue(result);
            // Cleared so that a later result with the same request code cannot reach a callback
            // that was already answered.
            mUploadMessage = null;
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {

        // Only DIALOG_AUTHENTICATE builds a dialog; any other id falls through to return null.
        switch (id) {
            case DIALOG_AUTHENTICATE:
                // The title is a span styled with the bundled bold font so it matches the rest of
                // the screen.
                SpannableString titleString = new SpannableString(getString(R.string.alert_dialog_text_entry));
                titleString.setSpan(new TypeFace(getApplicationContext(), "fonts/Cabin-Bold.ttf"), 0, titleString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                LayoutInflater factory = LayoutInflater.from(this);
                final View textEntryView = factory.inflate(
                        R.layout.alert_dialog_text_entry, null
                );
                // The light dialog theme wrapper makes the prompt render with AppCompat dialog
                // styling whatever theme the activity uses.
                Context contextThemeWrapper = new ContextThemeWrapper(this, R.style.Theme_AppCompat_Light_Dialog);
                return new AlertDialog.Builder(contextThemeWrapper)
                        .setIcon(R.drawable.alert_dialog_icon)
                        .setTitle(titleString)
                        .setView(textEntryView)
                        .setPositiveButton(
                                R.string.alert_dialog_ok,
                                new DialogInterface.OnClickListener() {

                                    // The dialog built here is cached by the managed-dialog
                                    // mechanism and reused on later showDialog(DIALOG_AUTHENTICATE)
                                    // calls. The fields can therefore still hold text from the
                                    // previous prompt.
                                    public void onClick

                                            (DialogInterface dialog, int whichButton) {

                                        EditText userId_edit = (EditText) textEntryView.findViewById(R.id.userId_edit);
                                        EditText password_edit = (EditText) textEntryView.findViewById(R.id.password_edit);

                                        // Both fields are read at click time, so the handler
                                        // receives whatever text is present, empty strings
                                        // included.
                                        userId = userId_edit.getText().toString();
                                        passwordStr = password_edit.getText().toString();

                                        if (passwordStr != null) {
                                            httphandler.proceed(userId, passwordStr);
                                        }

                                    }
                                }
                        )
                        .setNegativeButton(
                                R.string.cancel,

                                new DialogInterface.OnClickListener() {

                                    public void onClick

                                            (DialogInterface dialog, int whichButton) {
                                        // Cancels the pending authentication request on the stored
                                        // handler instead of sending credentials.
                                        httphandler.cancel();
                                    }
                                }
                        )
                        .create();

        }
        return null;
    }

    @SuppressLint("NewApi")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestFeature must come before setContentView, otherwise the window throws; this
        // progress feature is what setProgress in the chrome client drives.
        getWindow().requestFeature(Window.FEATURE_PROGRESS);
        setContentView(R.layout.web_view);
        setTheme(R.style.webViewDarkTheme);

        this.getWindow().setFeatureInt(
                Window.FEATURE_PROGRESS,
                Window.PROGRESS_VISIBILITY_ON);

        // Replaces the SERIF typeface with the bundled bold font for text in this app that uses
        // that family.
        TypeFaceUtil.overrideFont(getApplicationContext(), "SERIF", "fonts/Cabin-Bold.ttf");


        // Shows a custom back arrow in the action bar with no title, logo or icon; its press
        // arrives in onOptionsItemSelected as android.R.id.home.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(getResources().getDrawable(R.drawable.ic_action_back_icon));
        getSupportActionBar().setHomeActionContentDescription(getResources().getString(R.string.back_button));
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayUseLogoEnabled(false);
        getSupportActionBar().setIcon(android.R.color.transparent);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.action_bar_color)));

        // Accessibility: content description for the ActionBar back button
        getSupportActionBar().setHomeActionContentDescription(getResources().getString(R.string.back_button));
        // All launch parameters come from the Intent extras; without extras, url stays empty and
        // nothing is loaded below.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            title = bundle.getString("title");
            String updateurl = bundle.getString("url");
            updateurl = Uri.encode(updateurl, "@#&=*+-_.,:!?()/~'%");
            // This rewrites the "url" entry of bundle in place to the encoded form.
            bundle.putString("url", updateurl);
            url = updateurl;
            initialQuery = bundle.getString("initialQuery");
            // getBoolean gives false when the extra is absent, which skips both recent-list writes
            // at the end of onCreate.
            isService = bundle.getBoolean("eservice");
            serviceid = bundle.getString("serviceId");
        }

        String noInternetTxt = getResources().getString(R.string.no_internet_text);
        String noInternet = getResources().getString(R.string.no_internet);
        error = getResources().getString(R.string.error);
        mWebView = (WebView) findViewById(R.id.BuyingANewFlatWebView);
        mWebView.getSettings().setSupportZoom(false);
        mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        mWebView.getSettings().setGeolocationEnabled(true);
        // Every load goes to the network instead of the HTTP cache, so pages are always fetched
        // fresh.
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        mWebView.requestFocus(View.FOCUS_DOWN);
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.getSettings().setAllowFileAccess(true);

        // Turns on DOM storage, the database store and the application cache by reflection; a
        // WebSettings class lacking one of these methods throws NoSuchMethodException, which is
        // logged and also stops every call after it in the block.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR) {
            try {
                Method dom;
                dom = WebSettings.class
                        .getMethod("setDomStorageEnabled", Boolean.TYPE);
                dom.invoke(mWebView.getSettings(), true);
                Method databaseEnabled;
                databaseEnabled = WebSettings.class
                        .getMethod("setDatabaseEnabled", Boolean.TYPE);
                databaseEnabled.invoke(mWebView.getSettings(), true);

                Method databasePath;
                databasePath = WebSettings.class.getMethod("setDatabasePath",
                        String.class);
                // The database path is built from the package name, e.g. a package 'x.y' gives
                // '/data/data/x.y/databases/'.
                databasePath.invoke(mWebView.getSettings(), "/data/data/"
                        + getPackageName() + "/databases/");

                Method appCacheMaxSize;
                appCacheMaxSize = WebSettings.class.getMethod(
                        "setAppCacheMaxSize", Long.TYPE);
                // The cache limit is 1024 * 1024 * 8 = 8,388,608 bytes (8 MiB); invoke unwraps the
                // Integer argument and widens it to the long parameter.
                appCacheMaxSize.invoke(mWebView.getSettings(),
                        1024 * 1024 * 8);
                Method appCachepath;
                appCachepath = WebSettings.class.getMethod("setAppCachePath",
                        String.class);
                appCachepath.invoke(mWebView.getSettings(), "/data/data/"
                        + getPackageName() + "/cache/");

                Method appCacheEnabled;
                appCacheEnabled = WebSettings.class.getMethod(
                        "setAppCacheEnabled", Boolean.TYPE);
                appCacheEnabled.invoke(mWebView.getSettings(), true);
            } catch (NoSuchMethodException e) {
                LogUtils.error(getClass().getSimpleName(), "Exception : ", e);
            } catch (InvocationTargetException e) {
                LogUtils.error(getClass().getSimpleName(), "Exception : ", e);
            } catch (IllegalAccessException e) {
                LogUtils.error(getClass().getSimpleName(), "Exception : ", e);
            }
        }

        // Returning true consumes long presses, so neither text selection nor the context menu
        // registered below opens from one.
        mWebView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View arg0) {
                // Consume the Long Click event and do nothing
                return true;
            }
        });

        Context contextThemeWrapper = new ContextThemeWrapper(this, R.style.Theme_AppCompat_Light_Dialog);
        // A single reusable alert; showDialog(String, String) rewrites its title, message and
        // button each time instead of building a new dialog.
        alertDialog = new AlertDialog.Builder(contextThemeWrapper).create();
        registerForContextMenu(mWebView);

        mWebView.setWebViewClient(new CustomWebViewClient());
        final Activity activity = this;
        // The anonymous subclass keeps GeoClient's file chooser and dialog handling and adds
        // window progress updates.
        mWebView.setWebChromeClient(new GeoClient() {
            public void onProgressChanged(WebView view, int progress) {
                SpannableString titleString = new SpannableString("Loading...");
                titleString.setSpan(new TypeFace(getApplicationContext(), "fonts/Cabin-Bold.ttf"), 0, titleString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                activity.setTitle(titleString);
                // WebView progress runs from 0 to 100 while the window progress bar expects 0 to
                // 10000, so a page at 50 percent is shown as 5000.
                activity.setProgress(progress * 100);
                if (progress == 100) {
                    activity.setTitle("My title");
                }
            }
        });

        Context context = new ContextThemeWrapper(this, R.style.Theme_AppCompat_Light_Dialog);
        SpannableString messageString = new SpannableString("Loading. Please wait...");
        messageString.setSpan(new TypeFace(this.getApplicationContext(), "fonts/Cabin-Regular.ttf"), 0, messageString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // An indeterminate, cancelable dialog; it stays up until a client callback dismisses it or
        // the user cancels it.
        prDialog = ProgressDialog.show(context, null,
                messageString, true, true);

        prDialog.setCancelable(true);

        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setLoadWithOverviewMode(true);
        // A '.pdf' anywhere in the address, query included, marks it as a PDF.
        if (url.contains(".pdf")) {
            isPdf = true;
        }

        if (isPdf && url.indexOf("docs.google.com") == -1) {
            if (Patterns.WEB_URL.matcher(url)
                    .matches() == true) {
                mWebView.loadUrl(googleDocURL + Uri.encode(url, ":/"));
            }
        } else if (Patterns.WEB_URL.matcher(url)
                .matches() == true) {
            if (url.startsWith("http:")) {
                mWebView.loadUrl(CommonData.validateURL(url.replace("http:",
                        "https:")));
            } else {
                mWebView.loadUrl(CommonData.validateURL(url));
            }
        }

        mHDBSettings = getSharedPreferences("RECENT_PREFERENCES", Context.MODE_PRIVATE);
        sortedUrls = getSharedPreferences("RECENT_URLS", Context.MODE_PRIVATE);

        // Each eservice with a non-blank title stores its open time under that title, so reopening
        // a service overwrites the older time and keeps one entry per title.
        if (isService && !title.trim().isEmpty()) {
            final SharedPreferences.Editor editor = sortedUrls.edit();
            editor.putLong(title, System.currentTimeMillis());
            editor.apply();
        }

        if (isService && !title.trim().isEmpty()) {
            // Uses the same title key as the time entry, so the two files stay paired; a later URL
            // for the same title replaces the earlier one.
            SharedPreferences.Editor editor = mHDBSettings.edit();
            editor.putString(title, url);
            editor.apply();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resumes the WebView, which onPause paused.
        mWebView.onResume();

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // Re-reads serviceId from the current intent's extras each time the activity returns
            // to the foreground.
            serviceid = bundle.getString("serviceId");

        }

    }

    /**
     * Builds a plain-text ACTION_SEND intent carrying fixed subject and body strings, leaving the
     * choice of receiving app to the system.
     */
    private Intent getDefaultIntent() {

        String extraInfoToShare = "Here is the share content body";

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");

        // Add data to the intent, the receiving app will decide
        // what to do with it.
        intent.putExtra(Intent.EXTRA_SUBJECT, "Subject Here");
        intent.putExtra(Intent.EXTRA_TEXT, extraInfoToShare);
        return intent;
    }

    @SuppressLint("NewApi")
    public boolean onOptionsItemSelected(MenuItem mi) {
        // The superclass result is ignored, and the method returns true for every item.
        super.onOptionsItemSelected(mi);
        // Both the app's own home id and the platform's android.R.id.home finish the activity.
        if (mi.getItemId() == R.id.home) {
            finish();
        } else if (mi.getItemId() == R.id.action_settings1) {
            // The popup is anchored to the action view of the same menu item so it opens beneath
            // that button.
            View menu = findViewById(R.id.action_settings1);
            PopupMenu popup = new PopupMenu(this, menu);
            MenuInflater inflater = popup.getMenuInflater();
            inflater.inflate(R.menu.popup, popup.getMenu());

            popup.show();

            // The listener is attached after show(), which still works because item clicks only
            // arrive after the popup is visible.
            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                public boolean onMenuItemClick(MenuItem item) {
                    item.setIcon(getResources().getDrawable(
                            R.drawable.list_selector));
                    switch (item.getItemId()) {
                        case R.id.shareEmail:
                            // The message/rfc822 type limits the chooser to apps that handle
                            // email; the body joins the title and the start address.
                            Intent emailIntent = new Intent(
                                    android.content.Intent.ACTION_SEND);
                            emailIntent.setType("message/rfc822");
                            emailIntent.putExtra(Intent.EXTRA_TEXT, title
                                    + "\n\n Please check " + url
                                    + " for more info");
                            startActivity(Intent.createChooser(emailIntent,
                                    "Send Email"));
                            return true;
                        case R.id.shareFacebook:
                            Intent facebookShareIntent = new Intent(
                                    android.content.Intent.ACTION_SEND);
                            facebookShareIntent.setType("text/plain");

                            // See if official Facebook app is found
                            boolean facebookAppFound = false;

                            // Only the start address is shared, not the title.
                            facebookShareIntent.putExtra(
                                    Intent.EXTRA_TEXT, url);

                            // Lists every activity that accepts a plain-text send and pins the
                            // intent to the first whose package name starts with the given prefix;
                            // without a match the user gets an install message instead of a
                            // chooser.
                            List<ResolveInfo> matches = getPackageManager()
                                    .queryIntentActivities(facebookShareIntent,
                                            0);
                            for (ResolveInfo info : matches) {
                                if (info.activityInfo.packageName
                                        .startsWith("com.facebook.katana")) {
                                    facebookShareIntent.setPackage(info.activityInfo.packageName);
                                    facebookAppFound = true;
                                    break;
                                }
                            }

                            if (facebookAppFound == false) {
                                showDialog(getResources().getString(R.string.app_name), "Please install the Facebook app so that you can share this on Facebook.");

                            } else {
                                startActivity(facebookShareIntent);
                            }

                            return true;
                        case R.id.shareTwitter:
                            Intent twitterShareIntent = new Intent(
                                    android.content.Intent.ACTION_SEND);
                            twitterShareIntent.setType("text/plain");

                            // See if official Twitter app is found
                            boolean twitterAppFound = false;

                            twitterShareIntent.putExtra(Intent.EXTRA_TEXT, url);

                            // Same lookup as the previous share option, matching a different
                            // package prefix.
                            List<ResolveInfo> matchestwitter = getPackageManager()
                                    .queryIntentActivities(twitterShareIntent,
                                            0);
                            for (ResolveInfo info : matchestwitter) {
                                if (info.activityInfo.packageName
                                        .startsWith("com.twitter")) {
                                    twitterShareIntent.setPackage(info.activityInfo.packageName);
                                    twitterAppFound = true;
                                    break;
                                }
                            }

                            if (twitterAppFound == false) {
                                showDialog(getResources().getString(R.string.app_name), "Please install Twitter app so that you can share this on Twitter.");
                            } else {
                                startActivity(twitterShareIntent);
                            }

                            return true;
                        case R.id.copyLink:
                            // The clipboard entry holds the start address labelled 'url'.
                            myClipBoard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                            ClipData myClip = ClipData.newPlainText("url", url);
                            Toast toast = Toast.makeText(getApplicationContext(), "Copied to clipboard", Toast.LENGTH_SHORT);
                            // getView() may return null for text toasts on newer platforms, so
                            // enlarging the text is skipped in that case.
                            LinearLayout toastLayout = (LinearLayout) toast.getView();
                            if (toastLayout != null) {
                                TextView toastTV = (TextView) toastLayout.getChildAt(0);
                                toastTV.setTextSize(20);
                            }
                            toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM, 0, 20);
                            toast.show();
                            myClipBoard.setPrimaryClip(myClip);
                            return true;
                        case R.id.openBrowser:
                            try {

                                // Opens the address in the one browser package set on the intent;
                                // if that package is missing, startActivity throws, and the catch
                                // logs it and shows a toast instead.
                                Intent openBrowser = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                openBrowser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                openBrowser.setPackage("com.android.chrome");
                                startActivity(openBrowser);

                            } catch (Exception e) {
                                LogUtils.error(getClass().getSimpleName(), "Exception : ", e);
                                Toast.makeText(getApplicationContext(), "For best viewing experience, please download Google Chrome.", Toast.LENGTH_LONG).show();
                            }
                            return true;
                        default:
                            return false;
                    }
                }
            });

        } else if (mi.getItemId() == android.R.id.home) {
            finish();
        }
        return true;
    }

    public void onBackPressed() {
        // onBackPressed always ends this activity; stepping back through WebView history happens
        // earlier, in onKeyDown.
        finish();
        super.onBackPressed();
    }

    /**
     * Chrome client that supplies the file chooser methods by name and closes the loading dialog
     * when a script times out or raises an alert.
     */
    class GeoClient extends WebChromeClient {
        // Hidden WebChromeClient callbacks, so they are not marked @Override

        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
            // Every overload ends in the three-argument form, and the requested accept type and
            // capture mode are dropped there.
            openFileChooser(uploadMsg, "", "");
        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg) {
            openFileChooser(uploadMsg, "");
        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
            // Stored so that onActivityResult can hand the picked file back to this callback.
            mUploadMessage = uploadMsg;
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            // Only image content is offered, whatever type the page asked for.
            i.setType("image/*");
            WebviewActivity.this.startActivityForResult(Intent.createChooser(i, "File Chooser"), FILECHOOSER_RESULTCODE);

        }

        public boolean onJsTimeout() {

            // Closes the loading dialog so it does not stay over a page whose script has stopped.
            if (prDialog != null && prDialog.isShowing()) {
                prDialog.dismiss();
            }

            return super.onJsTimeout();
        }

        public boolean onJsAlert(final WebView view, final String url, final String message, final JsResult result) {

            // Closes the loading dialog first so the script's alert is not hidden behind it.
            if (prDialog != null && prDialog.isShowing()) {
                prDialog.dismiss();
            }
            return super.onJsAlert(view, url, message, result);
        }

        public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
            return super.onJsPrompt(view, url, message, defaultValue, result);
        }


    }

    /**
     * Extends the Singpass library client, which both shouldOverrideUrlLoading overloads ask
     * first; only when it declines do the PDF, tel: and mailto: rules below run.
     */
    final class CustomWebViewClient extends SingpassWebViewClient {
        /**
         * Address of the page that most recently started loading; both override methods compare it
         * with the viewer host so that PDF requests made by the viewer page itself are not wrapped
         * again.
         */
        private String previousUrl;

        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            previousUrl = url;

            // Direct image addresses are matched by extension in all lower or all upper case only,
            // so '.Jpg' does not match; matched images are shown at a fitted scale with pinch zoom
            // and overlaid scrollbars.
            if (url.endsWith(".jpg") || url.endsWith(".gif") || url.endsWith(".png") || url.endsWith(".jpeg") || url.endsWith(".JPG") || url.endsWith(".GIF") || url.endsWith(".PNG") || url.endsWith(".JPEG")) {

                mWebView.getSettings().setLoadWithOverviewMode(true);
                mWebView.getSettings().setUseWideViewPort(true);
                mWebView.setInitialScale(1);
                // Zoom the image using the built-in zoom controls.
                mWebView.getSettings().setSupportZoom(true);
                mWebView.getSettings().setBuiltInZoomControls(true);
                mWebView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
                mWebView.setScrollbarFadingEnabled(true);
            } else {

                // Pages under this one exact title get the same fitted, zoomable setup as images.
                if (title
                        .equalsIgnoreCase("HBiz Member (requires login)")) {
                    mWebView.getSettings().setLoadWithOverviewMode(true);
                    mWebView.getSettings().setUseWideViewPort(true);
                    mWebView.setInitialScale(1);
                    // Zoom the page using the built-in zoom controls.
                    mWebView.getSettings().setSupportZoom(true);
                    mWebView.getSettings().setBuiltInZoomControls(true);
                } else {
                    // setInitialScale(0) restores the default scale, and wide viewport and
                    // overview are turned off before the zoom choice below.
                    mWebView.setInitialScale(0);
                    mWebView.getSettings().setLoadWithOverviewMode(false);
                    mWebView.getSettings().setUseWideViewPort(false);
                    // If the webpage is m-events then no zooming should be
                    // allowed.
                    if (title.equalsIgnoreCase("Events")
                            && url.indexOf("MOBILEJS/$file/m-events.html") == -1) {
                        mWebView.getSettings().setSupportZoom(true);
                        mWebView.getSettings().setBuiltInZoomControls(true);
                    } else {
                        mWebView.getSettings().setSupportZoom(false);
                        mWebView.getSettings().setBuiltInZoomControls(false);
                    }
                }
            }
        }


        @SuppressLint("NewApi")
        public boolean shouldOverrideUrlLoading(WebView webview, String url) {

            Uri uri = Uri.parse(url);

            // The Singpass library client gets the first chance at every link; if it takes the
            // link, none of the rules below run.
            if (super
                    .shouldOverrideUrlLoading(webview, url)) {
                return true;
            }

            isPdf = false;
            // Only the last three characters decide, ignoring case, so 'f.PDF' counts but
            // 'f.pdf?x=1' does not, unlike the WebResourceRequest overload, which matches '.pdf'
            // anywhere.
            if ((url.substring(url.length() - 3)).equalsIgnoreCase("pdf")) {
                isPdf = true;
            }

            // A PDF off the viewer host is reloaded inside the viewer unless the current page is
            // already the viewer; either way, returning true stops the WebView from loading the
            // raw link.
            if (isPdf && url.indexOf("docs.google.com") == -1) {
                if (previousUrl.indexOf("docs.google.com") == -1) {
                    mWebView.loadUrl(CommonData.validateURL(googleDocURL) + Uri.encode(CommonData.validateURL(url), ":/"));
                }
                return true;
            } else if (isPdf && previousUrl.indexOf("docs.google.com") != -1) {
                return true;
            }
            // tel: links open the dialler with the number filled in; if no app can take the
            // intent, a toast says so.
            if (url.startsWith("tel:")) {
                try {

                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                    startActivity(intent);
                } catch (Exception e) {
                    LogUtils.error(getClass().getSimpleName(), "Exception : ", e);
                    Toast.makeText(getApplicationContext(), "No app found to make phone calls.", Toast.LENGTH_LONG).show();
                }
                return true;
            } else if (url.contains("mailto:")) {
                try {

                    startActivity(Intent.createChooser(CommonData.mailIntent(url), "Send mail..."));

                } catch (Exception e) {
                    // A failure to start the mail chooser is dropped without a message.
                    e.getMessage();
                }
                return true;
            }
            // Let the WebView load the URL itself.
            return false;
        }

        @SuppressWarnings("deprecation")
        @SuppressLint("NewApi")

        public boolean shouldOverrideUrlLoading(WebView webview, WebResourceRequest request) {
            // The request-based overload follows the same routing, but any address containing
            // '.pdf' counts as a PDF.
            Uri uri = request.getUrl();
            if (super
                    .shouldOverrideUrlLoading(webview, request)) {
                return true;
            }

            String url = uri.toString();

            isPdf = false;
            if (url.contains(".pdf")) {
                isPdf = true;
            }
            if (isPdf && url.indexOf("docs.google.com") == -1) {

                if (previousUrl.indexOf("docs.google.com") == -1) {
                    mWebView.loadUrl(googleDocURL + Uri.encode(url, ":/"));
                }
                return true;

            } else if (isPdf && previousUrl.indexOf("docs.google.com") != -1) {
                return true;
            }
            if (url.startsWith("tel:")) {
                try {

                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                    startActivity(intent);
                } catch (Exception e) {
                    LogUtils.error(getClass().getSimpleName(), "Exception : ", e);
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
            }
            // Non-special links return the library client's answer, letting the WebView load them
            // itself.
            return super
                    .shouldOverrideUrlLoading(webview, request);
        }

        public void onPageFinished(WebView webview, final String url) {

            // Nulling the dialog after the first page finishes means later navigations in this
            // activity show no loading dialog.
            if (prDialog != null && prDialog.isShowing()) {
                prDialog.dismiss();
                prDialog = null;

            }

        }

        @SuppressWarnings("deprecation")
        public void onLoadResource(WebView view, String url) {
            // Runs for every resource the page loads, so while the title is News and the resource
            // is not the m-news page, trimNews() is invoked once per resource.
            if (title.equalsIgnoreCase("News")
                    && url.indexOf("MOBILEJS/$file/m-news.html") == -1) {
                // Let the News page trim its layout through its own script.
                mWebView.loadUrl("javascript:trimNews()");
            }
        }


        /**
         * Closes the loading dialog and reports the WebView's error description in a dialog titled
         * with the error text.
         */
        public void onReceivedError(WebView webview, int errorCode, String description, String failingUrl) {
            if (prDialog != null && prDialog.isShowing()) {
                prDialog.dismiss();
            }

            // Each error adds a new dialog fragment tagged 'webview', so repeated errors can stack
            // dialogs.
            GenericDialogFragment.newInstance(error, description).show(getSupportFragmentManager(), "webview");
        }


        @SuppressLint("InlinedApi")
        public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler,
                                              String host, String realm) {

            if (prDialog != null && prDialog.isShowing()) {
                prDialog.dismiss();
            }

            // The handler must be stored before showDialog, because the dialog's buttons read this
            // field when pressed.
            httphandler = handler;
            showDialog(DIALOG_AUTHENTICATE);

        }
    }

    private boolean openWithSingpassMobile(Uri uri, WebView webview) {
        if ((uri.getScheme().equalsIgnoreCase("intent")
                || uri.getScheme().equalsIgnoreCase("https"))
                && (uri.getHost()
                .equalsIgnoreCase("singpassmobile.sg")
                || uri.getHost()
                .equalsIgnoreCase(
                        "www.singpassmobile.sg"))
                && uri.getPath().contains("qrlogin")) {

            Context context = webview.getContext();
            PackageManager pm = context.getPackageManager();

            // Try singpass mobile app. Load browser if no app.
            if (uri.getScheme().equalsIgnoreCase("intent")) {
                try {
                    // The parsed intent has its component and selector cleared and BROWSABLE
                    // added, so the link cannot name an exact target, and only activities
                    // declaring themselves browsable can receive it.
                    Intent intent = Intent.parseUri(uri.toString(),
                            Intent.URI_INTENT_SCHEME);
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    intent.setComponent(null);
                    intent.setSelector(null);
                    if (pm.resolveActivity(intent, 0) != null) {
                        context.startActivity(intent);
                    } else {
                        // No app, load browser using intent.
                        String fallbackUrl = intent
                                .getStringExtra("browser_fallback_url");
                        if (isWebUrl(fallbackUrl)) {
                            webview.loadUrl(fallbackUrl);
                        } else {
                            webview.loadUrl(CommonData
                                    .validateURL(singPass_URL));
                        }
                    }
                } catch (URISyntaxException ex) {
                    LogUtils.error(getClass().getSimpleName(), "Exception : ",
                            ex);
                    // Invalid uri, load SingPassMobile site
                    webview.loadUrl(CommonData
                            .validateURL(singPass_URL));
                }
                return true;
            } else {
                // https scheme
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                if (pm.resolveActivity(intent, 0) != null) {
                    // Having some app that resolves the link is not enough: the intent is pinned
                    // to the Singpass app package only when that package is among the matches,
                    // otherwise the login page loads in this WebView.
                    List<ResolveInfo> matches = pm
                            .queryIntentActivities(intent, 0);
                    boolean isSingPassMobile = false;
                    for (ResolveInfo i : matches) {
                        if (i.activityInfo.packageName.equalsIgnoreCase("sg.ndi.sp")) {
                            isSingPassMobile = true;
                            break;
                        }
                    }

                    if (isSingPassMobile) {
                        intent.setPackage("sg.ndi.sp");
                        context.startActivity(intent);
                        return true;
                    } else {
                        // No SingPassMobile App. Let webview load the site
                        // itself.
                        webview.loadUrl(CommonData
                                .validateURL(singPass_URL));
                        return true;
                    }
                } else {
                    // Cannot handle https scheme, let webview load the site
                    // itself.
                    webview.loadUrl(CommonData
                            .validateURL(singPass_URL));
                    return true;
                }
            }
        }

        return false;


    }

    private static boolean isWebUrl(String value) {
        if (value == null) {
            return false;
        }
        String scheme = Uri.parse(value).getScheme();
        return scheme != null
                && (scheme.equalsIgnoreCase("https") || scheme.equalsIgnoreCase("http"));
    }

    /**
     * Refills the one shared alertDialog with trimmed, font-styled title and message, and calls
     * show only when it is not already visible.
     */
    public void showDialog(String DialogTitle, String DialogMessage) {

        SpannableString titleString = new SpannableString(DialogTitle.trim());
        titleString.setSpan(new TypeFace(getApplicationContext(), "fonts/Cabin-Bold.ttf"), 0, titleString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        SpannableString messageString = new SpannableString(DialogMessage.trim());
        messageString.setSpan(new TypeFace(this.getApplicationContext(), "fonts/Cabin-Regular.ttf"), 0, messageString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        alertDialog.setTitle(titleString);
        alertDialog.setMessage(messageString);

        // Setting the button again replaces its earlier listener, so each call leaves exactly one
        // OK button that dismisses the dialog.
        alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                alertDialog.dismiss();
            }
        });

        // An icon id of 0 removes any icon from the shared alert.
        alertDialog.setIcon(0);
        if (!alertDialog.isShowing()) {
            alertDialog.show();

        }
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // With WebView history available, Back normally steps back one page; on three listed pages
        // (one matched exactly, two by substring) the key instead falls through to the activity's
        // own back handling, which leaves the screen.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && mWebView.canGoBack()) {
            if (mWebView.getUrl()
                    .equalsIgnoreCase(
                            "https://www.psi.gov.sg/NASApp/tmf/TMFServlet")) {
                super.onKeyDown(keyCode, event);
            } else if (mWebView
                    .getUrl()
                    .indexOf(
                            "https://www.singpass-services.gov.sg/basic/redirectLogin.do") > -1) {
                super.onKeyDown(keyCode, event);
            } else if (mWebView.getUrl().indexOf(
                    "/webapp/AA16Wheretoshop/AA16Wheretoshop/ServletShopsNearby?lat") > -1) {
                super.onKeyDown(keyCode, event);
            } else {
                mWebView.goBack();
            }
            return true;
        }
        // Without WebView history, or for other keys, the default activity handling applies.
        return super
                .onKeyDown(keyCode, event);
    }

    protected void onDestroy() {
        super.onDestroy();
    }

    protected void onPause() {
        super.onPause();
        // Pauses the WebView together with the activity; onResume resumes it.
        mWebView.onPause();
    }

    protected void onStop() {
        super.onStop();
    }

    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

    }

    /**
     * Asks whether to open location settings: Yes closes the prompt and opens the system
     * location-source settings screen, while No only closes it.
     */
    private void createGpsDisabledAlert() {
        Context context = new ContextThemeWrapper(this, R.style.Theme_AppCompat_Light_Dialog);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.loc_service_not_found_title)
                .setMessage(R.string.wheretoshop_loc_service_message)
                .setPositiveButton(R.string.yes,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                                showGpsOptions();
                            }
                        });
        builder.setNegativeButton(R.string.no, null);

        AlertDialog alert = builder.create();
        alert.show();
    }

    private void showGpsOptions() {
        Intent gpsOptionsIntent = new Intent(
                android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        startActivity(gpsOptionsIntent);

    }


}
