package hdb.android;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.example.contactus.ContactUsActivity;
import com.example.mobilehdb.adapter.CustomAdapter;
import com.example.settings.SettingsActivity;
import com.example.util.DBAdapter;
import com.example.util.LogUtils;

import hdb.android.model.Announcement;
import hdb.android.retrofit.ApiClient;
import hdb.android.retrofit.ApiInterface;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/** The launcher: a navigation drawer around the home screen, where the other screens return. */
public class MainActivity extends AppCompatActivity {
    /** The concierge screen that the home tile resumes (extra "home_screen"). Never null. */
    public static String backNavigation = "main_concierge";
    public static Location userSelectedLocation;
    public static Location currentLocation;
    public static TextView notifCount;
    public static View alert;
    public static int unreadAnnouncement;
    public static ArrayList<Announcement> announcementList = new ArrayList<>();
    public static Date serverDate = new Date();
    public static String mainTag = "";
    public static CharSequence mDrawerTitle = "";
    public static int menuPosition;
    public static DrawerLayout mDrawerLayout;
    public static ListView drawerListMenu;
    public static MyReceiver myReceiver = new MyReceiver();
    /** initGPSQuery runs on instances made with new (HomeTabActivity), which have no context of their own. */
    private static Context appContext;
    private ActionBarDrawerToggle mDrawerToggle;

    /** Toasts the connection state when it changes. */
    public static class MyReceiver extends hdb.android.MyReceiver {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appContext = getApplicationContext();
        setContentView(R.layout.activity_main);
        mDrawerLayout = findViewById(R.id.drawer_layout);
        drawerListMenu = findViewById(R.id.left_drawer);
        drawerListMenu.setAdapter(new CustomAdapter(this, getResources().getStringArray(R.array.drawer_items)));
        drawerListMenu.setOnItemClickListener((parent, view, position, id) -> selectItem(position));
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.string.drawer_open, R.string.drawer_close) {
            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                getSupportActionBar().setTitle(mDrawerTitle);
            }
        };
        mDrawerLayout.addDrawerListener(mDrawerToggle);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        takeHomeScreen(getIntent());
        // back on the home screen: its own bar and bell again, whatever the screen left there
        getSupportFragmentManager().addOnBackStackChangedListener(() -> {
            if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
                menuPosition = 0;
                showBar();
            }
        });
        if (savedInstanceState == null) {
            selectItem(0);
        }
        fetchAnnouncements();
        new DownloadServices(this).start();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        mDrawerToggle.syncState();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        // a concierge screen's Home: the home screen, as the drawer's Home shows it; an Up keeps the screen shown
        if (takeHomeScreen(intent)) {
            selectItem(0);
        }
    }

    /** Takes the concierge screen that the home tile resumes from a concierge screen's intent; whether it was one. */
    private boolean takeHomeScreen(Intent intent) {
        String screen = intent == null ? null : intent.getStringExtra("home_screen");
        if (screen != null) {
            backNavigation = screen;
        }
        // back from an acknowledged appointment: nothing is left to resume
        boolean ackDone = intent != null && intent.getBooleanExtra("ackDone", false);
        if (ackDone) {
            backNavigation = "main_concierge";
        }
        return screen != null || ackDone;
    }

    /** Drawer item → its screen in main_content: Home, Contact Us, Settings, About. */
    private Fragment screenFor(int position) {
        switch (position) {
            case 0: return new MainHome();
            case 1: return new ContactUsActivity();
            case 2: return new SettingsActivity();
            case 3: return new AboutScreenActivity();
            default: return null;
        }
    }

    void selectItem(int position) {
        Fragment fragment = screenFor(position);
        mDrawerLayout.closeDrawer(drawerListMenu);
        if (fragment == null) return;
        FragmentManager fm = getSupportFragmentManager();
        fm.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        menuPosition = position;
        if (position != 0) {
            // the other screens stand on the home screen, as MainHome's own tiles do, so it stays attached
            fm.beginTransaction().replace(R.id.main_content, fragment).addToBackStack(null).commit();
        } else if (!(fm.findFragmentById(R.id.main_content) instanceof MainHome)) {
            fm.beginTransaction().replace(R.id.main_content, fragment).commit();
        }
        showBar();
    }

    /** The bar of the drawer screen at menuPosition: its title in the bar colour; the bell again (the map clears the menu). */
    private void showBar() {
        mDrawerTitle = menuPosition == 0 ? getString(R.string.app_name) : getResources().getStringArray(R.array.drawer_items)[menuPosition];
        getSupportActionBar().setTitle(mDrawerTitle);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.action_bar_color)));
        invalidateOptionsMenu();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_announcement, menu);
        alert = menu.findItem(R.id.action_announcement).getActionView();
        notifCount = alert.findViewById(R.id.notifCount);
        alert.setOnClickListener(v -> startActivity(new Intent(this, AnnouncementActivity.class)));
        showUnread();
        return super.onCreateOptionsMenu(menu);
    }

    /** The bell's item shows on the home screen only: AppCompat shows its action view again whenever it lays out the bar. */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem bell = menu.findItem(R.id.action_announcement);
        if (bell != null) bell.setVisible(menuPosition == 0);   // the map clears the menu
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return mDrawerToggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // the announcement screen marks items read: count them again
        DBAdapter db = new DBAdapter(this).open();
        unreadAnnouncement = db.getUnreadMessage();
        db.close();
        showUnread();
        registerReceiver(myReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(myReceiver);
    }

    /** The bell shows on the home screen only, with the unread count when there is one. */
    private void showUnread() {
        if (notifCount == null) return;
        alert.setVisibility(menuPosition == 0 ? View.VISIBLE : View.GONE);
        notifCount.setText(String.valueOf(unreadAnnouncement));
        notifCount.setVisibility(menuPosition == 0 && unreadAnnouncement > 0 ? View.VISIBLE : View.GONE);
    }

    /** MainHome asks for the location through the activity; the answer goes back to the fragments. */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if ((requestCode >> 16) != 0) return; // asked by a fragment itself: delivered by super
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /** Announcements → table announcements, announcementList and the unread badge; the answer's Date → serverDate. */
    private void fetchAnnouncements() {
        ApiClient.getApiClient().create(ApiInterface.class).getAnnouncementList().enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                Date date = response.headers().getDate("Date");
                if (date != null) serverDate = date;
                try {
                    storeAnnouncements(new JSONArray(response.body().string()));
                } catch (Exception e) {
                    LogUtils.error("MainActivity", "announcements not read", e);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                LogUtils.error("MainActivity", "announcements not fetched", t);
            }
        });
    }

    private void storeAnnouncements(JSONArray items) throws Exception {
        DBAdapter db = new DBAdapter(this).open();
        ArrayList<Announcement> list = new ArrayList<>();
        try {
            ArrayList<Integer> stored = db.getAllAnnouncementId();
            Set<Integer> current = new HashSet<>();
            for (int i = 0; i < items.length(); i++) {
                JSONObject item = items.getJSONObject(i);
                int id = item.getInt("id");
                String type = item.getString("type"), text = item.getString("text");
                String url = item.optString("url", "NA"), date = item.optString("date", "NA");
                current.add(id);
                if (stored.contains(id)) {
                    db.updateMessage(id, type, text, url, date);
                } else {
                    db.insertMessage(id, type, text, url, date);
                }
                String read = "N";
                Cursor mark = db.getMessageMark(id);
                if (mark.moveToFirst()) read = mark.getString(0);
                mark.close();
                list.add(new Announcement(String.valueOf(id), type, text, url, date, read));
            }
            for (int id : stored) {
                if (!current.contains(id)) db.deleteMessage(id);
            }
            unreadAnnouncement = db.getUnreadMessage();
        } finally {
            db.close();
        }
        announcementList = list;
        showUnread();
    }

    /** Takes the last known fix as the user's location. */
    @SuppressLint("MissingPermission")
    public void initGPSQuery() {
        try {
            LocationManager lm = (LocationManager) appContext.getSystemService(Context.LOCATION_SERVICE);
            for (String provider : new String[] {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
                Location fix = lm.getLastKnownLocation(provider);
                if (fix != null) {
                    userSelectedLocation = fix;
                    currentLocation = fix;
                    return;
                }
            }
        } catch (SecurityException e) {
            com.example.util.LogUtils.error("MainActivity", "no location permission", e);
        }
    }
}
