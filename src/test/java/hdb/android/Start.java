package hdb.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import hdb.android.stub.StubServer;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The start: {@code mvn -q test-compile exec:exec -Dtaps="Text1,Text2"}. main() starts the stand-in server, then
 * runs this class under Robolectric: the app (ApplicationClass, MainActivity) starts, each given text is tapped in
 * turn ("BACK" presses back, "Allow"/"Deny" answer a permission request), and after each step the visible texts are printed and target/start-&lt;n&gt;.png written.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private ShadowActivity.PermissionsRequest asked, answered;

    public static void main(String[] args) throws Exception {
        System.setProperty("start.taps", String.join(" ", args));
        StubServer.start(); // here, not in the Robolectric class: the app reaches this copy over the network
        Result result = JUnitCore.runClasses(Start.class);
        for (Failure f : result.getFailures()) System.out.println(f.getTrace());
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        Robolectric.setupContentProvider(hdb.android.stub.calendar.CalendarProvider.class, "com.android.calendar");   // the device's calendar
        // the device has a camera with a compass, as the concierge, car park and AR screens require
        for (String feature : new String[] {PackageManager.FEATURE_CAMERA, PackageManager.FEATURE_CAMERA_ANY,
                PackageManager.FEATURE_SENSOR_COMPASS, PackageManager.FEATURE_SENSOR_ACCELEROMETER, PackageManager.FEATURE_LOCATION}) {
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(feature, true);
        }
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        stack.add(Robolectric.buildActivity(MainActivity.class).setup());
        settle();
        show(0, "start");
        String[] taps = System.getProperty("start.taps", "").trim().split("\\s*,\\s*");
        for (int n = 1; n <= taps.length && !taps[n - 1].isEmpty(); n++) {
            String text = taps[n - 1];
            if (text.equals("BACK")) {
                top().onBackPressed();
            } else if (asked != null && (text.equals("Allow") || text.equals("Deny"))) {
                answer(text.equals("Allow"));
            } else if (!tap(text)) {
                System.out.println("no view shows \"" + text + "\"");
            }
            settle();
            show(n, text);
        }
    }

    private Activity top() {
        while (stack.size() > 1 && stack.get(stack.size() - 1).get().isFinishing()) {
            stack.remove(stack.size() - 1).pause().stop().destroy();
            stack.get(stack.size() - 1).restart().resume();   // the screen below comes back
        }
        return stack.get(stack.size() - 1).get();
    }

    private static Dialog dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() ? d : null;
    }

    /** Runs the main looper for a while so network answers and started screens come in. */
    @SuppressWarnings("unchecked")
    private void settle() throws Exception {
        for (int i = 0; i < 15; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            draw(top().getWindow().getDecorView()); // a frame: drawing moves sliding views (the drawer) on
            Thread.sleep(100);
            ShadowActivity.PermissionsRequest request = shadowOf(top()).getLastRequestedPermission();
            if (request != null && request != asked && request != answered) {
                asked = request;
                System.out.println("-> asks for " + String.join(", ", asked.requestedPermissions) + " (tap Allow or Deny)");
            }
            Intent next = shadowOf(top()).getNextStartedActivity();
            if (next == null || next.getAction() != null && next.getAction().endsWith("REQUEST_PERMISSIONS")) continue;
            Class<?> cls = next.getComponent() == null ? null : Class.forName(next.getComponent().getClassName());
            if (cls != null && Activity.class.isAssignableFrom(cls)) {
                System.out.println("-> opens " + cls.getSimpleName());
                stack.get(stack.size() - 1).pause().stop();
                stack.add(Robolectric.buildActivity((Class<Activity>) cls, next).setup());
            } else {
                System.out.println("-> sends " + next);
            }
        }
    }

    /** The system's permission dialog, answered. */
    private void answer(boolean allow) {
        int[] results = new int[asked.requestedPermissions.length];
        java.util.Arrays.fill(results, allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        if (allow) shadowOf(top().getApplication()).grantPermissions(asked.requestedPermissions);
        answered = asked;
        asked = null;
        top().onRequestPermissionsResult(answered.requestCode, answered.requestedPermissions, results);
    }

    private boolean tap(String text) {
        List<View> found = new ArrayList<>();
        Dialog d = dialog();
        if (d != null) collect(d.getWindow().getDecorView(), text, found);
        if (found.isEmpty()) collect(top().getWindow().getDecorView(), text, found);
        for (View v : found) {
            for (View at = v; at != null; at = at.getParent() instanceof View ? (View) at.getParent() : null) {
                if (at.getParent() instanceof AdapterView) {
                    AdapterView<?> list = (AdapterView<?>) at.getParent();
                    int pos = list.getPositionForView(at);
                    return list.performItemClick(at, pos, list.getItemIdAtPosition(pos));
                }
                if (at.hasOnClickListeners()) return at.performClick();
            }
        }
        return false;
    }

    private static void collect(View v, String text, List<View> found) {
        if (!v.isShown()) return;
        CharSequence shown = v instanceof TextView ? ((TextView) v).getText() : null;
        if (text.equals(String.valueOf(shown).trim()) || text.equals(String.valueOf(v.getContentDescription()))) found.add(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), text, found);
        }
    }

    private void show(int n, String step) throws Exception {
        Activity activity = top();
        System.out.println("== " + n + ": " + step + " (" + activity.getClass().getSimpleName() + ")");
        View decor = activity.getWindow().getDecorView();
        List<String> texts = new ArrayList<>();
        texts(decor, texts);
        Dialog d = dialog();
        if (d != null) {
            texts.add("[dialog]");
            texts(d.getWindow().getDecorView(), texts);
        }
        if (ShadowToast.getTextOfLatestToast() != null) texts.add("[toast] " + ShadowToast.getTextOfLatestToast());
        for (String t : texts) System.out.println("   " + t);
        Bitmap bmp = draw(decor);
        Canvas canvas = new Canvas(bmp);
        if (d != null) {
            View dv = d.getWindow().getDecorView();
            canvas.translate((decor.getWidth() - dv.getWidth()) / 2f, (decor.getHeight() - dv.getHeight()) / 2f);
            dv.draw(canvas);
        }
        try (FileOutputStream out = new FileOutputStream("target/start-" + n + ".png")) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static Bitmap draw(View decor) {
        Bitmap bmp = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bmp));
        return bmp;
    }

    /** Texts (and descriptions of text-less views) of the views on screen. */
    private static void texts(View v, List<String> out) {
        if (!v.isShown() || !v.getGlobalVisibleRect(new Rect())) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.add(((TextView) v).getText().toString());
        } else if (!(v instanceof ViewGroup) && v.getContentDescription() != null) {
            out.add("[" + v.getContentDescription() + "]");
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), out);
        }
    }
}
