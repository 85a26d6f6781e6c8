/*
 * Lists announcements newest first and opens the linked page of a tapped one. onCreate sets up the
 * action bar, logs a screen view event and starts an AsyncTask. Its background step takes
 * MainActivity's shared announcement list and sorts it; its UI step binds the list to the list
 * view, or shows the empty-state layout instead. Tapping an item marks it read in both the
 * database and the preferences, refreshes the rows, and then opens its URL in WebviewActivity when
 * there is one.
 */
package hdb.android;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.example.eservices.WebviewActivity;
import com.example.util.DBAdapter;
import com.example.util.TypeFaceUtil;
import com.google.firebase.analytics.FirebaseAnalytics;

import hdb.android.adapter.AnnouncementAdapter;
import hdb.android.model.Announcement;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;

public class AnnouncementActivity extends AppCompatActivity {

    ArrayList<Announcement> announcementList = new ArrayList<Announcement>();
    AnnouncementAdapter adapter;
    ListView listView;
    AsyncLocalSearch localSearchTask;
    AlertDialog builderDialog;
    /**
     * Maps each read announcement's id to "Y"; it is static, so every instance shares the one
     * reference, reassigned in each onCreate.
     */
    static SharedPreferences mHDBAnnouncements;
    FirebaseAnalytics mFirebaseAnalytics;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.announcement_list);
        super.onCreate(savedInstanceState);

        listView = (ListView) findViewById(R.id.listView);
        TypeFaceUtil.overrideFont(getApplicationContext(), "SERIF", "fonts/Cabin-Bold.ttf");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayUseLogoEnabled(false);
        getSupportActionBar().setIcon(android.R.color.transparent);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.action_bar_color)));
        getSupportActionBar().setHomeActionContentDescription(getResources().getString(R.string.back_button));

        SpannableString mSpannableString = new SpannableString("Announcements");
        TypeFace typefaceSpan = new TypeFace(getApplicationContext(), "fonts/Cabin-Bold.ttf");
        mSpannableString.setSpan(typefaceSpan, 0, mSpannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        getSupportActionBar().setTitle(mSpannableString);

        mHDBAnnouncements = this.getSharedPreferences("ANNOUNCEMENT_PREFERENCES", Context.MODE_PRIVATE);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        Bundle bundle = new Bundle();
        bundle.putString("screenName", "Announcements");
        // The screenView event carries the screen name together with the environment and container
        // id from CommonData.
        bundle.putString("environment", CommonData.site_environment);
        bundle.putString("gtm_container_id_version", CommonData.GTM_ID);
        mFirebaseAnalytics.logEvent("screenView", bundle);

        retrieveListing();

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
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
        // Hides MainActivity's notification badge before the screen closes.
        MainActivity.notifCount.setVisibility(View.GONE);
        this.finish();
        super.onBackPressed();

    }

    public boolean checkInternetConnection() {
        ConnectivityManager conMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        // Returns true only when there is an active network that is both available and connected;
        // with no active network it returns false.
        if (conMgr.getActiveNetworkInfo() != null
                && conMgr.getActiveNetworkInfo().isAvailable()
                && conMgr.getActiveNetworkInfo().isConnected()) {
            return true;
        }

        return false;
    }


    private class AsyncLocalSearch extends AsyncTask<String, Void, Void> {
        @Override
        protected Void doInBackground(String... arg0) {
            getAllAnnouncements();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            LinearLayout noAnnouncementsLay= (LinearLayout) findViewById(R.id.noAnnouncement);
            // Null only if MainActivity's list was null; otherwise the adapter is rebuilt, and the
            // empty-state layout shows when it has no rows.
            if (announcementList != null) {

                adapter = new AnnouncementAdapter(AnnouncementActivity.this, announcementList);
                listView.setAdapter(adapter);
                if(listView.getAdapter().getCount()>0) {
                    noAnnouncementsLay.setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);
                }else {
                    noAnnouncementsLay.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.GONE);
                }
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position,
                                            long id) {
                        DBAdapter db = new DBAdapter(getApplicationContext());
                        db.open();
                        // The id is parsed as an integer for the database but used as the raw
                        // string key in the preferences.
                        db.markReadMessage(Integer.valueOf(announcementList.get(position).getId()));
                        announcementList.get(position).setMarkedRead("Y");

                        SharedPreferences.Editor editor = mHDBAnnouncements.edit();
                        editor.putString(announcementList.get(position).getId(),"Y");
                        editor.commit(); // commit changes
                        db.close();

                        // Refreshes the rows so the tapped item shows its new read state at once.
                        adapter.notifyDataSetChanged();

                        try{
                            // A URL that is blank or "NA" after trimming, in any case, opens
                            // nothing; any exception in this block, such as from a null URL, is
                            // only logged.
                            if(!announcementList.get(position).getUrl().trim().equalsIgnoreCase("")&&
                                    !announcementList.get(position).getUrl().trim().equalsIgnoreCase("NA")){
                                Intent webviewIntent = new Intent(AnnouncementActivity.this, WebviewActivity.class);
                                Bundle extras = new Bundle();
                                extras.putString("title","");
                                extras.putString("url",announcementList.get(position).getUrl().trim());
                                webviewIntent.putExtras(extras);
                                startActivity(webviewIntent);
                            }
                        }catch (Exception e){
                            Log.e(getClass().getSimpleName(), "Exception : ",e);
                        }


                    }
                });
            } else{
                listView.setVisibility(View.GONE);
                noAnnouncementsLay.setVisibility(View.VISIBLE);
            }

        }
    }


    private void retrieveListing() {


        localSearchTask = new AsyncLocalSearch();
        localSearchTask.execute("");


    }

    public void getAllAnnouncements() {
        announcementList = new ArrayList<Announcement>();
        // The field now refers to MainActivity's own list, so the sort and reverse below reorder
        // that shared list in place, on the background thread.
        this.announcementList = MainActivity.announcementList;

        if (announcementList.size() != 0) {
            Collections.sort(announcementList, new Comparator<Announcement>() {
                @Override
                public int compare(Announcement o1, Announcement o2) {
                    try{
                        // "NA" and unparseable dates parse to null; they compare equal to each
                        // other and before every real date.
                        Date d1 = format1(o1);
                        // Both helpers parse with the same shared formatter and are synchronized
                        // on the activity, because a SimpleDateFormat must not be used by two
                        // threads at once.
                        Date d2 = format2(o2);
                        if (d1 == null || d2 == null)
                            return d1 == null ? (d2 == null ? 0 : -1) : 1;
                        return d1.compareTo(d2);
                    }catch (Exception e){
                        Log.e(getClass().getSimpleName(), "Exception : ",e);

                    }
                    return 0;

                }
            });
            // Reversing the ascending order puts the newest dates first and moves "NA" or
            // unparseable dates to the end.
            Collections.reverse(announcementList);
        }


    }

    /**
     * Dates are expected as day, three-letter English month and four-digit year, such as "dd MMM
     * yyyy"; anything else fails to parse and yields null.
     */
    final SimpleDateFormat formatter = new SimpleDateFormat("dd MMM yyyy", Locale.US);

    public synchronized Date format1(Announcement o1) {
        Date convertedDate=null;
        try {
            convertedDate = formatter.parse(o1.getDate());
        } catch (ParseException e) {
            Log.e(getClass().getSimpleName(), "Exception : ",e);
        }
        return convertedDate;
    }

    public synchronized Date format2(Announcement o2) {
        Date convertedDate=null;
        try {
            convertedDate = formatter.parse(o2.getDate());
        } catch (ParseException e) {
            Log.e(getClass().getSimpleName(), "Exception : ",e);
        }
        return convertedDate;
    }

}
