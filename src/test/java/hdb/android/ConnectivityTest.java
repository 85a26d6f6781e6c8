/*
 * Exercises the app-wide reaction to connectivity broadcasts. Each test sets the shadow
 * ConnectivityManager's active network to a connected Wi-Fi one or to none, then sends
 * CONNECTIVITY_ACTION and drains the main looper so the receivers run. Being offline must show
 * exactly one no-internet dialog, even across repeated broadcasts or a Retry while still offline.
 * Coming back online must dismiss that dialog, and the home screen also toasts each state change.
 */
package hdb.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/** The app-wide no-internet dialog (ApplicationClass) and the connectivity receiver's message. */
@RunWith(RobolectricTestRunner.class)
public class ConnectivityTest {
    /**
     * These fields are created for each test instance, and each test reshapes the same
     * application's connectivity manager through them.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    private final ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);

    private void online(boolean on) {
        // A null active network is how the shadow reports being offline; online uses a connected
        // Wi-Fi NetworkInfo.
        shadowOf(cm).setActiveNetworkInfo(on ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    private void connectivityChanged() {
        // sent by the system, which holds every permission, so also the one ApplicationClass asks of senders
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("permission.ALLOW_BROADCAST");
        // Idling after the send lets the receivers, and any dialog they show, run before the
        // assertions.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void offlineShowsOneNoInternetDialogUntilTheNetworkIsBack() {
        Robolectric.buildActivity(MainActivity.class).setup();
        online(false);
        connectivityChanged();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // Exactly one dialog has been shown so far, so the receiver did not stack duplicates.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        assertEquals("No Internet Connection", shadowOf(dialog).getTitle().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();   // Retry, still offline
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
        // Retry while still offline yields a new dialog instance rather than re-showing the old
        // one, and that new dialog is visible.
        assertTrue(again != dialog && again.isShowing());

        online(true);
        connectivityChanged();
        // Every dialog shown during the test, the one created by Retry included, must be closed
        // once the network returns.
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
    }

    @Test
    public void aSecondOfflineBroadcastLeavesOneDialogThatTheNetworkClears() {
        Robolectric.buildActivity(MainActivity.class).setup();
        online(false);
        connectivityChanged();
        connectivityChanged();
        // Only showing dialogs are counted, because the shown list also keeps dismissed ones; two
        // offline broadcasts must still leave just one visible.
        assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(Dialog::isShowing).count());

        online(true);
        connectivityChanged();
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
    }

    @Test
    public void theHomeScreenToastsTheConnectionStateWhileItRuns() {
        Robolectric.buildActivity(MainActivity.class).setup();
        online(true);
        connectivityChanged();
        assertEquals("Wifi enabled", ShadowToast.getTextOfLatestToast());
        online(false);
        connectivityChanged();
        assertEquals("No Internet Connection", ShadowToast.getTextOfLatestToast());
        // Exactly two toasts, one for each broadcast, confirms that each change is toasted once
        // and no more.
        assertEquals(2, ShadowToast.shownToastCount());
    }
}
