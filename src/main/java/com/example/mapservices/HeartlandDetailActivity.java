/*
 * Shows the details of one named place. onCreate takes the "name" extra, puts it in the action-bar
 * title and starts AsyncDuration. AsyncDuration queries a remote map-service endpoint for features
 * whose Name matches, fills the heartlandDetail field and downloads a photo into a static slot on
 * HeartlandDetails. On the UI thread it then fills the description, image and link views and calls
 * invalidateOptionsMenu so onPrepareOptionsMenu can show or hide the virtual-tour item. Both the
 * tour item and the description links open their URL in WebviewActivity rather than an external
 * browser.
 */
package com.example.mapservices;

import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.core.app.NavUtils;
import androidx.core.app.TaskStackBuilder;
import androidx.core.view.MenuItemCompat;

import com.example.mapservices.model.HeartlandDetails;
import com.example.util.LogUtils;
import com.example.util.TypeFaceUtil;

import hdb.android.R;
import hdb.android.TypeFace;

import java.io.InputStream;
import java.net.URLDecoder;
import java.net.URLEncoder;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class HeartlandDetailActivity extends AppCompatActivity {
    /**
     * Static, so every instance of this activity shares it; each onCreate overwrites it with the
     * launching intent's extras.
     */
    static Bundle extras;
    Thread loadLocationThread;
    /**
     * Set to a fresh object when the background query starts, then read by onPrepareOptionsMenu,
     * onOptionsItemSelected and onPostExecute; while it is null the menu code changes nothing.
     */
    HeartlandDetails heartlandDetail;
    /**
     * Place name from the intent; used both as the title and, quoted, in the query's where clause.
     */
    String name = "";
    private ProgressDialog progress;
    Menu menu;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.heartland_detail);

        TypeFaceUtil.overrideFont(getApplicationContext(), "SERIF", "fonts/Cabin-Bold.ttf");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayUseLogoEnabled(false);
        getSupportActionBar().setIcon(android.R.color.transparent);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.action_bar_color)));
        getSupportActionBar().setHomeActionContentDescription(getResources().getString(R.string.back_button));

        // With no extras, no title is set, no query runs and the loading dialog never appears.
        extras = getIntent().getExtras();
        if (extras != null) {
            name = extras.getString("name");
            //The key argument here must match that used in the other activity
            SpannableString s = new SpannableString(name);
            // The span covers the whole title, from 0 to its length.
            s.setSpan(new TypeFace(getApplicationContext(), "fonts/Cabin-Bold.ttf"), 0, s.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            getSupportActionBar().setTitle(s);
            // The name is passed as the task parameter, but the query text itself is built from
            // the name field.
            new AsyncDuration().execute(name);
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // This runs again after invalidateOptionsMenu in onPostExecute, so the tour item only
        // appears once the detail has loaded.
        if (heartlandDetail != null) {
            if (heartlandDetail.getHeartladVirtualTourLink() != null) {
                // The literal text "null" is treated the same as a missing link and hides the
                // item.
                if (!heartlandDetail.getHeartladVirtualTourLink().equalsIgnoreCase("null")) {
                    MenuItem item = menu.findItem(R.id.virtualTour);
                    // If the menu has no tour item, one is added with order 1 and the title
                    // "Tour".
                    if (item == null)
                        item = menu.add(Menu.NONE, R.id.virtualTour, 1, "Tour");
                    item.setVisible(true);
                    item.setIcon(R.drawable.virtual_tour);
                    MenuItemCompat.setShowAsAction(item, MenuItem.SHOW_AS_ACTION_IF_ROOM);
                } else {
                    MenuItem item = menu.findItem(R.id.virtualTour);
                    if (item != null)
                        item.setVisible(false);
                }

            } else {
                MenuItem item = menu.findItem(R.id.virtualTour);
                if (item != null)
                    item.setVisible(false);
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle presses on the action bar items
        if (item.getItemId() == android.R.id.home) {
            // This ID represents the Home or Up button. In the case of this
            // activity, the Up button is shown.
            Intent upIntent = new Intent(this, hdb.android.MainActivity.class);
            // True when this activity was started outside the app's own task; a back stack holding
            // MainActivity is then built and this activity is finished.
            if (NavUtils.shouldUpRecreateTask(this, upIntent)) {
                // This activity is NOT part of this app's task, so create a new task
                // when navigating up, with a synthesized back stack.
                TaskStackBuilder.from(this)
                        // Add the parent activity to the back stack
                        .addNextIntent(upIntent)
                        // Navigate up to the closest parent
                        .startActivities();
                finish();
            } else {
                try {
                    // If navigating up throws, the code falls back to popping the fragment back
                    // stack, or to a normal back press when that stack is empty.
                    NavUtils.navigateUpTo(this, upIntent);
                } catch (Exception e) {
                    LogUtils.error(getClass().getSimpleName(), "Exception : ", e);
                    FragmentManager fm = getFragmentManager();
                    if (fm.getBackStackEntryCount() > 0) {
                        fm.popBackStack();
                    } else {
                        onBackPressed();
                    }
                }
            }
        } else if (item.getItemId() == R.id.virtualTour) {
            String url = "";
            // A fixed tour page is used when no detail or link has loaded yet.
            if (heartlandDetail != null && heartlandDetail.getHeartladVirtualTourLink() != null) {
                url = heartlandDetail.getHeartladVirtualTourLink();
            } else {
                url = "http://www.lanmerel.gov.sg/cs/vtour/tour.html";
            }

            // The web view gets an empty title and the chosen URL in its extras bundle.
            Intent activity = new Intent(this, WebviewActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("title", "");
            bundle.putString("url", url);
            activity.putExtras(bundle);
            startActivity(activity);
        }
        return super.onOptionsItemSelected(item);
    }

    public void showLoading() {
        final ContextThemeWrapper themedContext;
        // Wraps the activity in AppCompat's light dialog theme so the progress dialog is styled
        // that way whatever the activity's own theme is.
        themedContext = new ContextThemeWrapper(HeartlandDetailActivity.this, R.style.Theme_AppCompat_Light_Dialog);
        final SpannableString content = new SpannableString("Please wait while we load the information.");
        content.setSpan(new TypeFace(getApplicationContext(), "fonts/Cabin-Regular.ttf"), 0, content.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The dialog is indeterminate and can't be cancelled by the user; if it is cancelled, the
        // listener interrupts loadLocationThread when that field is set.
        progress = ProgressDialog.show(themedContext, "", content,
                true, false, new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        try {
                            if (loadLocationThread != null) {
                                // The field is copied and cleared before the interrupt, so a
                                // second cancel does not interrupt the same thread again.
                                Thread t = loadLocationThread;
                                loadLocationThread = null;
                                t.interrupt();
                            }
                        } catch (Exception ex) {
                            LogUtils.error(getClass().getSimpleName(), "Exception : ", ex);
                        }
                    }

                });
    }

    // Dismiss the loading dialog
    public void dismissLoading() {
        // Null check covers calls made before showLoading has created the dialog.
        if (progress != null) {
            progress.dismiss();
        }
    }

    /**
     * Replaces the default URLSpan click, which would open an external viewer, so links open
     * inside WebviewActivity instead.
     */
    private class LinkSpan extends URLSpan {
        private LinkSpan(String url) {
            super(url);
        }

        @Override
        public void onClick(View widget) {
            String url = getURL();
            Intent intent = new Intent(HeartlandDetailActivity.this, WebviewActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("title", "");
            bundle.putString("url", url);
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }

    /**
     * The lifecycle methods run in order: onPreExecute on the UI thread, doInBackground off it,
     * then onPostExecute on the UI thread. The result string is always empty; the data travels
     * through the heartlandDetail field and the static icon.
     */
    private class AsyncDuration extends AsyncTask<String, Void, String> {
        String dest = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showLoading();
        }

        @Override
        protected String doInBackground(String... params) {
            // Both are reset first so an image from an earlier place can't show if this download
            // fails.
            heartlandDetail = new HeartlandDetails();
            HeartlandDetails.setHeartlandIcon(null);
            try {
                dest = URLEncoder.encode(params[0], "UTF-8");
                // The where clause doubles single quotes, so O'Neil becomes Name='O''Neil' before
                // URL encoding. The query asks for every field and for pjson output.
                String queryUrl = "https://services2.lanmerel.gov.sg" +
                        "/ej03map" +
                        "/rest" +
                        "/services" +
                        "/Internal" +
                        "/CRGHeartlandTrail" +
                        "/MapServer" +
                        "/0" +
                        "/query?where=" + URLEncoder.encode("Name='" + name.replace("'", "''") + "'", "UTF-8") + "&text=&objectIds=&" +
                        "time=&geometry=&geometryType=esriGeometryEnvelope&inSR=&spatialRel=esriSpatialRelIntersects&" +
                        "relationParam=&outFields=*&returnGeometry=true&returnTrueCurves=false&maxAllowableOffset=&" +
                        "geometryPrecision=&outSR=&returnIdsOnly=false&returnCountOnly=false&orderByFields=&" +
                        "groupByFieldsForStatistics=&outStatistics=&returnZ=false&returnM=false&gdbVersion=&" +
                        "returnDistinctValues=false&resultOffset=&resultRecordCount=&queryByDistance=&" +
                        "returnExtentsOnly=false&datumTransformation=&parameterValues=&rangeValues=&f=pjson";
                HttpClient client = new DefaultHttpClient();
                HttpGet get = new HttpGet(queryUrl);

                HttpResponse response = client.execute(get);

                String responseString = "";
                try {
                    StatusLine statusLine = response.getStatusLine();
                    int statusCode = statusLine.getStatusCode();
                    // Any status other than 200 leaves the body empty, so parsing throws below and
                    // the detail keeps its unset fields.
                    if (statusCode == HttpStatus.SC_OK) {
                        HttpEntity entity = response.getEntity();
                        responseString = EntityUtils.toString(entity);
                    }
                    JSONObject jsonRootObject = new JSONObject(responseString);
                    // The features value is read as a string and parsed again as an array.
                    String featuresJson = jsonRootObject.getString("features");
                    JSONArray jsonArray = new JSONArray(featuresJson);
                    //Iterate the features and fill in the details
                    for (int i = 0; i < jsonArray.length(); i++) {
                        String attr = jsonArray.getJSONObject(i).getString("attributes");
                        JSONObject jsonObj = new JSONObject(attr);
                        // getString throws when a key is absent, which abandons the whole loop at
                        // the outer catch.
                        heartlandDetail.setHeartlandDescription(jsonObj.getString("Description"));
                        heartlandDetail.setHeartlandLogo(jsonObj.getString("Photourl"));
                        heartlandDetail.setHeartlandUrl(jsonObj.getString("Hyperlink"));
                        heartlandDetail.setHeartlandKeyword(jsonObj.getString("Keyword"));
                        heartlandDetail.setHeartladVirtualTourLink(jsonObj.getString("VirtualTourLink"));
                        try {

                            String imagePath = heartlandDetail.getHeartlandLogo();
                            // Photourl can hold several paths separated by "|"; only the first is
                            // fetched, so "a/b.jpg|c/d.jpg" gives "a/b.jpg".
                            String[] imagPathArray = imagePath.split("\\|");
                            Uri.Builder uriBuilder = new Uri.Builder();
                            uriBuilder.scheme("https")
                                    .authority("services2.lanmerel.gov.sg")
                                    .appendPath(imagPathArray[0]);
                            HttpGet httpRequest = new HttpGet(URLDecoder.decode(uriBuilder.build().toString()));
                            HttpClient httpclient = new DefaultHttpClient();
                            HttpResponse httpresponse = httpclient.execute(httpRequest);
                            HttpEntity httpentity = httpresponse.getEntity();
                            // Buffering reads the whole body into memory before the bitmap is
                            // decoded.
                            BufferedHttpEntity buff = new BufferedHttpEntity(httpentity);
                            InputStream in = buff.getContent();
                            // decodeStream returns null for data it can't decode, which leaves the
                            // image view empty.
                            Bitmap icon = BitmapFactory.decodeStream(in);
                            HeartlandDetails.setHeartlandIcon(icon);
                        } catch (Exception e) {
                            // An image failure is ignored, and the text fields already set are
                            // kept.
                            e.getMessage();
                        }
                    }
                } catch (Exception e) {
                    // This catch covers status, body and JSON handling; the outer catch covers URL
                    // encoding and the request itself.
                    LogUtils.error(getClass().getSimpleName(), "Exception : ", e);
                }
            } catch (Exception e) {
                LogUtils.error(getClass().getSimpleName(), "Exception : ", e);
            }

            return "";
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Asks for the menu to be prepared again, now that the tour link is known.
            invalidateOptionsMenu();
            dismissLoading();
            TextView txtViewDescription = (TextView) findViewById(R.id.heartlandDescription);
            txtViewDescription.setText(heartlandDetail.getHeartlandDescription());

            ImageView heartlandImage = (ImageView) findViewById(R.id.heartlandImage);
            heartlandImage.setBackgroundColor(getResources().getColor(R.color.black_color));
            // A null bitmap clears the image and leaves only the black background.
            heartlandImage.setImageBitmap(HeartlandDetails.getHeartlandIcon());

            TextView txtViewLink = (TextView) findViewById(R.id.heartlandLink);
            // An empty URL or the literal "null" hides the link view completely.
            if (heartlandDetail.getHeartlandUrl().equalsIgnoreCase("") || heartlandDetail.getHeartlandUrl().equalsIgnoreCase("null")) {
                txtViewLink.setVisibility(View.GONE);
            } else {
                String html = "";
                String hrefStart = "<a href=";
                String hrefEnd = "</a>, ";
                String hrefLastEnd = "</a> ";
                String characterEnd = "\">";
                String characterLastEnd = "\">";
                // URLs and keywords are paired by index. For example, "u1|u2" with "A|B" gives:
                // Find out more at: <a href="u1">A</a>, <a href="u2">B</a>.
                String[] urls = heartlandDetail.getHeartlandUrl().split("\\|");
                String[] keyword = heartlandDetail.getHeartlandKeyword().split("\\|");
                Spannable sp;
                // A single URL becomes one link with the text " Find out more".
                if (urls.length > 1) {

                    for (int i = 0; i < urls.length; i++) {
                        if (i < urls.length - 1)
                            html += hrefStart + "\"" + urls[i] + characterEnd + keyword[i] + hrefEnd;
                        else
                            html += hrefStart + "\"" + urls[i] + characterLastEnd + keyword[i] + hrefLastEnd;
                    }
                    String finalHtml = "Find out more at: " + html;
                    sp = new SpannableString(Html.fromHtml(finalHtml));
                } else {
                    String end = "\">";
                    html = "<a href=" + "\"" + heartlandDetail.getHeartlandUrl() + end + " Find out more" + "</a>";
                    sp = new SpannableString(Html.fromHtml(html));
                }

                // Replace the default URL spans so links open in the in-app web view
                URLSpan[] spans = sp.getSpans(0, sp.length(), URLSpan.class);
                for (URLSpan span : spans) {
                    LinkSpan clickable = new LinkSpan(span.getURL());
                    int start = sp.getSpanStart(span);
                    int end = sp.getSpanEnd(span);
                    // The new span is set before the old one is removed, so it picks up the old
                    // span's exact start and end.
                    sp.setSpan(clickable, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    sp.removeSpan(span);
                }

                // Without LinkMovementMethod, taps on the text would never reach the spans'
                // onClick.
                txtViewLink.setMovementMethod(LinkMovementMethod.getInstance());
                txtViewLink.setText(sp, TextView.BufferType.SPANNABLE);
                txtViewLink.setLinkTextColor(getResources().getColor(R.color.dogder_blue));
            }
        }
    }
}
