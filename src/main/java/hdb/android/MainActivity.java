package hdb.android;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;

import hdb.android.model.Announcement;

import java.util.ArrayList;
import java.util.Date;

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
    public static MyReceiver myReceiver;
    /** initGPSQuery runs on instances made with new (HomeTabActivity), which have no context of their own. */
    private static Context appContext;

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
        takeHomeScreen(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        takeHomeScreen(intent);
    }

    private void takeHomeScreen(Intent intent) {
        if (intent != null && intent.getStringExtra("home_screen") != null) {
            backNavigation = intent.getStringExtra("home_screen");
        }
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
