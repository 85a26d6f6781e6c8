/*
 * Checks that starting the app registers a push id with the server and saves it. Each test waits
 * until the id kept under "registrationId" in "onesignal_ids" also appears as "regId" in
 * "one_signal", idling the main looper as it polls. It then checks the stub server's recorded push
 * ids and requests. The second test seeds an older saved id first, and expects an unregister call
 * just before the register call.
 */
package com.example;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import hdb.android.stub.ShellRoutes;
import hdb.android.stub.StubServer;
import hdb.android.stub.StubTestBase;
import java.util.Collections;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The app's start registers its push id with the push server (ApplicationClass → ServerUtilities over https). */
public class PushRegistrationTest extends StubTestBase {
    /**
     * The Robolectric application that both tests read preferences from and seed.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void forgetEarlierIds() throws Exception {
        StubServer.reset();   // the callback that registers runs only when the main looper idles
    }

    /**
     * Reads the pending id once, then polls until "one_signal" holds that same id as "regId" or 20
     * seconds pass. Each pass idles the main looper, so callbacks posted there can run, and sleeps
     * 50 ms. It returns the id whether or not the wait succeeded, so the caller's assertions are
     * what catch a timeout.
     */
    private String awaitRegistered() throws InterruptedException {
        SharedPreferences saved = app.getSharedPreferences("one_signal", 0);
        String id = app.getSharedPreferences("onesignal_ids", 0).getString("registrationId", null);
        long end = System.currentTimeMillis() + 20000;
        while (!id.equals(saved.getString("regId", "")) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        return id;
    }

    @Test
    public void startRegistersThePushIdAndKeepsIt() throws Exception {
        String id = awaitRegistered();

        // The stub must hold exactly one id, the new one, so registering only once per start is
        // part of what is checked.
        assertEquals(Collections.singletonList(id), ShellRoutes.pushIds());
        assertEquals(id, app.getSharedPreferences("one_signal", 0).getString("regId", ""));
    }

    @Test
    public void aChangedIdUnregistersTheOldOneFirst() throws Exception {
        // Stores a different id before the wait, so the app sees a saved id that differs from the
        // current one.
        app.getSharedPreferences("one_signal", 0).edit().putString("regId", "old-id").commit();

        String id = awaitRegistered();

        // Only the last two recorded requests are checked, so earlier traffic during start-up does
        // not matter.
        List<String> calls = StubServer.requests();
        String ws = "POST https://services2.housing.example/webapp/FI10WSMOBILECONC/FI10RestAPI/FI10WS/";
        // The unregister request must come second to last, that is, immediately before the
        // register request.
        assertEquals(ws + "unregisterPush", calls.get(calls.size() - 2));
        assertEquals(ws + "registerPush", calls.get(calls.size() - 1));
        // After the swap the stub holds only the new id.
        assertEquals(Collections.singletonList(id), ShellRoutes.pushIds());
    }
}
