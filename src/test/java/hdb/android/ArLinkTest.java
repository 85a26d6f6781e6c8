/*
 * Asks the package manager which activity handles a browsable VIEW intent for the arforhip link,
 * and checks that the manifest routes it to ARLandingActivity. Only the resolution is tested; no
 * activity is started.
 */
package hdb.android;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import com.example.augmented.ARLandingActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The arforhip link opens the AR landing screen (which then returns to MainActivity on leaving). */
@RunWith(RobolectricTestRunner.class)
public class ArLinkTest {
    @Test
    public void arForHipLinkOpensTheArLandingScreen() {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://arforhip")).addCategory(Intent.CATEGORY_BROWSABLE);
        ResolveInfo target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(link, 0);
        assertEquals(ARLandingActivity.class.getName(), target.activityInfo.name);
    }
}
