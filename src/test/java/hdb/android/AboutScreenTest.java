/*
 * Drives the About screen end to end under Robolectric. A push id is seeded in shared preferences,
 * the drawer's fourth entry swaps the About fragment into the main content, and taps on its layout
 * are counted until the fifteenth opens a dialog showing that id. Pressing the dialog's positive
 * button copies the id to the clipboard, which is read back from the system service.
 */
package hdb.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** About, from the drawer: the copyright line, and the push id shown after 15 taps and copied to the clipboard. */
@RunWith(RobolectricTestRunner.class)
public class AboutScreenTest {
    @Test
    public void fifteenTapsShowThePushIdAndOkCopiesIt() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The id is seeded before navigating, under the preference file and key the screen takes
        // it from, so the dialog's message can be compared against this value.
        activity.getSharedPreferences("one_signal", Context.MODE_PRIVATE).edit().putString("regId", "push-42").commit();
        // Position 3 with id 3 selects the fourth drawer entry. The fragment swap is posted to the
        // main looper, so it only runs once the looper is idled on the next line.
        MainActivity.drawerListMenu.performItemClick(null, 3, 3);
        shadowOf(Looper.getMainLooper()).idle();
        Fragment about = activity.getSupportFragmentManager().findFragmentById(R.id.main_content);
        assertTrue(about instanceof AboutScreenActivity);
        assertTrue(((TextView) about.getView().findViewById(R.id.content_3)).getText().toString().startsWith("© 20"));

        // Fourteen taps must not yet produce any dialog; the fifteenth, below, is the one that
        // crosses the threshold.
        for (int i = 0; i < 14; i++) about.getView().findViewById(R.id.mainLayout).performClick();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        about.getView().findViewById(R.id.mainLayout).performClick();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("push-42", shadowOf(dialog).getMessage().toString());
        // The looper is idled after the click so work posted by the button handler has run before
        // the clipboard is read.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("push-42", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }
}
