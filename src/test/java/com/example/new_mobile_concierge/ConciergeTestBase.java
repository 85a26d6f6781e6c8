package com.example.new_mobile_concierge;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.ViewGroup;

import com.example.new_mobile_concierge.activity.BarcodeScannerActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;

import hdb.android.stub.StubTestBase;
import hdb.android.stub.calendar.CalendarProvider;
import me.dm7.barcodescanner.zxing.ZXingScannerView;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** Concierge tests: the device (calendar, camera, location, permissions) and the scan that starts every visit. */
public abstract class ConciergeTestBase extends StubTestBase {
    /** The person with sale, resale and branch appointments in stubs/server/data/concierge. */
    protected static final String NRIC = "S1234567D";
    protected CalendarProvider calendar;
    private static final List<ActivityController<?>> opened = new ArrayList<>();

    @Before
    public void device() throws Exception {
        hdb.android.stub.StubServer.reset();   // fresh queues and request log for each test
        com.example.new_mobile_concierge.activity.MyAppointmentsList.UP_COMING = true;   // static: the last test may have left the past tab
        calendar = Robolectric.setupContentProvider(CalendarProvider.class, "com.android.calendar");
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        hdb.android.MainActivity.serverDate = new java.util.Date();
        hdb.android.MainActivity.backNavigation = "main_concierge";
    }

    /** Puts the phone at a place (GPS fix). */
    protected static void standAt(double lat, double lng) {
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.LOCATION_SERVICE);
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lng);
        l.setTime(System.currentTimeMillis());
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).simulateLocation(l);
    }

    /** The ID card's barcode (Code 128) as the camera sees it. */
    public static Bitmap barcode(String text) throws Exception {
        BitMatrix m = new MultiFormatWriter().encode(text, BarcodeFormat.CODE_128, 400, 120);
        int[] px = new int[m.getWidth() * m.getHeight()];
        for (int y = 0; y < m.getHeight(); y++)
            for (int x = 0; x < m.getWidth(); x++) px[y * m.getWidth() + x] = m.get(x, y) ? 0xFF000000 : 0xFFFFFFFF;
        return Bitmap.createBitmap(px, m.getWidth(), m.getHeight(), Bitmap.Config.ARGB_8888);
    }

    /** Shows the barcode to the scanner screen's camera. */
    protected static void showToCamera(BarcodeScannerActivity scanner, String text) throws Exception {
        ViewGroup frame = scanner.findViewById(hdb.android.R.id.content_frame);
        ((ZXingScannerView) frame.getChildAt(0)).onFrame(barcode(text));
    }

    /** Idles the main looper until the condition holds (network answers come on other threads). */
    protected static void waitFor(Callable<Boolean> condition, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (!condition.call() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the activity to start another screen; returns that intent or null. */
    protected static Intent nextStarted(Activity activity, long millis) throws Exception {
        ShadowActivity s = shadowOf(activity);
        Intent[] found = new Intent[1];
        waitFor(() -> (found[0] = s.getNextStartedActivity()) != null, millis);
        return found[0];
    }

    /** Opens the screen an intent names, as Android would. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T open(Intent intent) throws Exception {
        Class<T> c = (Class<T>) Class.forName(intent.getComponent().getClassName());
        ActivityController<T> screen = Robolectric.buildActivity(c, intent).setup();
        opened.add(screen);
        return screen.get();
    }

    /** The screens a test opened stop, and with them their polling timers, before the next test counts requests. */
    @After
    public void leave() {
        for (ActivityController<?> screen : opened) screen.stop();
        opened.clear();
    }

    /** Taps row pos of a list. */
    protected static void tapRow(androidx.recyclerview.widget.RecyclerView list, int pos) {
        list.measure(android.view.View.MeasureSpec.makeMeasureSpec(1080, android.view.View.MeasureSpec.EXACTLY),
                android.view.View.MeasureSpec.makeMeasureSpec(4000, android.view.View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        list.findViewHolderForAdapterPosition(pos).itemView.findViewById(hdb.android.R.id.card_view).performClick();
    }

    /** Scans the ID and returns the intent of the screen the scanner opens (the welcome screen). */
    protected Intent scan(String nric) throws Exception {
        BarcodeScannerActivity scanner = Robolectric.buildActivity(BarcodeScannerActivity.class).setup().get();
        showToCamera(scanner, nric);
        return nextStarted(scanner, 20000);
    }
}
