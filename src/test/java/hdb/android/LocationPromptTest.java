package hdb.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.widget.ImageButton;
import com.example.mapservices.ShowMapMain;
import java.util.concurrent.atomic.AtomicInteger;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** The GPS prompt: with GPS off it asks to turn location on, and once it is on the map locates the user. */
@RunWith(RobolectricTestRunner.class)
public class LocationPromptTest {
    @Test
    public void gpsOffAsksToTurnItOnThenLocates() {
        Context app = RuntimeEnvironment.getApplication();
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        AtomicInteger located = new AtomicInteger();
        ShowMapMain.buttonLocate = new ImageButton(app);
        ShowMapMain.buttonLocate.setOnClickListener(v -> located.incrementAndGet());

        LocationOnOff_Similar_To_Google_Maps prompt = Robolectric.buildActivity(LocationOnOff_Similar_To_Google_Maps.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        ShadowActivity.IntentForResult asked = shadowOf(prompt).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, asked.intent.getAction());
        assertFalse(prompt.isFinishing());   // still there for the answer

        shadowOf(prompt).receiveResult(asked.intent, Activity.RESULT_OK, null);

        assertEquals(1, located.get());
        assertTrue(prompt.isFinishing());
    }
}
