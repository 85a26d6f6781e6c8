/*
 * Opens the settings page from the main activity's drawer and checks its two rows: row 1 stores
 * the car-park real-time switch in the settings preferences, and row 0 opens the system
 * notification settings for this app. open() must run first in each test; it stores a push id,
 * clicks the drawer entry and lays out the list so its row views exist. After toggling, the test
 * waits until ShellRoutes records the push id.
 */
package com.example.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.provider.Settings;
import android.widget.ListView;
import android.widget.ToggleButton;
import hdb.android.MainActivity;
import hdb.android.R;
import hdb.android.stub.ShellRoutes;
import hdb.android.stub.StubServer;
import hdb.android.stub.StubTestBase;
import java.util.function.BooleanSupplier;
import org.junit.Test;
import org.robolectric.Robolectric;

/** Settings, from the drawer: the car-park real-time switch (kept for the map screens) and the push row. */
public class SettingsTest extends StubTestBase {
    private MainActivity activity;
    private ListView rows;

    private void open() throws Exception {
        StubServer.reset();
        // A push id is put into the preferences before the settings page opens, so the toggle's
        // re-registration has an id to send.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.getSharedPreferences("one_signal", Context.MODE_PRIVATE).edit().putString("regId", "push-7").commit();
        // Drawer position 2 is the settings entry.
        MainActivity.drawerListMenu.performItemClick(null, 2, 2);
        shadowOf(Looper.getMainLooper()).idle();
        rows = activity.findViewById(R.id.ListViewSettings);
        // A ListView creates its child views only during layout, so it is measured and laid out by
        // hand before getChildAt is used.
        rows.measure(0, 0);
        rows.layout(0, 0, 320, 400);
    }

    private void await(BooleanSupplier done) throws InterruptedException {
        // Returns when the condition holds or after 20 s, whichever comes first; the assertions
        // that follow decide whether the test passes.
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    @Test
    public void carParkSwitchIsStoredAndPushStaysRegistered() throws Exception {
        open();
        SharedPreferences settings = activity.getSharedPreferences(activity.getString(R.string.settings), Context.MODE_PRIVATE);
        // The switch starts on, which is also the default read back below.
        assertTrue(((ToggleButton) rows.getChildAt(1).findViewById(R.id.tgl_status)).isChecked());

        rows.getChildAt(1).performClick();
        // Toggling the switch re-sends the push registration; the test waits until the id arrives
        // before reading the stored setting.
        await(() -> ShellRoutes.pushIds().contains("push-7"));

        // read back by the map screens under the row's label
        assertFalse(settings.getBoolean("Update car park lot availability in real time", true));
        assertFalse(((ToggleButton) rows.getChildAt(1).findViewById(R.id.tgl_status)).isChecked());
        assertTrue(ShellRoutes.pushIds().contains("push-7"));
    }

    @Test
    public void pushRowOpensTheSystemNotificationSettings() throws Exception {
        open();
        rows.getChildAt(0).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, next.getAction());
        // The intent names this app's package, so the system opens this app's notification page.
        assertEquals(activity.getPackageName(), next.getStringExtra(Settings.EXTRA_APP_PACKAGE));
    }
}
