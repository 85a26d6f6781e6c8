package hdb.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.DownloadManager;
import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebResourceRequest;
import android.webkit.WebHistoryItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.evvivo.architect.ArchitectView;
import com.example.augmented.ArTestSupport;
import com.example.carpark_ar.NearbyCarParksTest;
import com.example.new_mobile_concierge.ConciergeTestBase;
import com.google.android.gms.maps.StreetViewPanoramaFragment;
import com.google.ar.sceneform.Node;
import com.google.ar.sceneform.NodeParent;
import com.google.ar.sceneform.rendering.ModelRenderable;
import com.google.ar.sceneform.rendering.Texture;
import com.google.ar.sceneform.ux.ArFragment;
import com.mapbox.geojson.Feature;
import com.mapbox.geojson.Point;
import com.mapbox.mapboxsdk.annotations.Marker;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.Style;
import com.mapbox.mapboxsdk.style.expressions.Expression;
import com.mapbox.mapboxsdk.style.layers.Layer;
import com.mapbox.mapboxsdk.style.layers.SymbolLayer;
import com.mapbox.mapboxsdk.style.sources.GeoJsonSource;
import com.mapbox.mapboxsdk.style.sources.Source;

import hdb.android.stub.StubServer;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSearchManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;
import org.xmlpull.v1.XmlPullParser;

/**
 * The start: {@code mvn -q test-compile exec:exec -Dtaps="Text1,Text2"}. main() starts the stand-in server, then
 * runs this class under Robolectric: the app (ApplicationClass, MainActivity) starts, each given step runs in turn
 * (a text is tapped; README "Start" lists the other steps), and after each step the visible texts are printed and
 * target/start-&lt;n&gt;.png written. Meanwhile the device plays what the system would: GPS fixes at -Dat (start.at),
 * permission answers, network callbacks, finished web pages, the YouTube page's ready and downloads. The phone has
 * a common screen and the system's search service.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi", shadows = {Start.Searchables.class, Start.Up.class})
public class Start {
    private static final String NAMES = "android.content.pm.extra.REQUEST_PERMISSIONS_NAMES";   // PackageManager's
    private static final String RESULTS = "android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS"; // hidden extras
    private static final Pattern NTH = Pattern.compile("#(\\d+)$");   // STEP#n: the n-th view of STEP
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private final Application app = RuntimeEnvironment.getApplication();
    private final LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
    private final ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
    private final Map<WebView, List<Object>> pages = new HashMap<>();   // the page each web view last finished, and its load
    private final Set<ConnectivityManager.NetworkCallback> told = new HashSet<>();   // told the network is there
    private final Set<String> denied = new HashSet<>();   // permissions denied before
    private Intent asked;   // the system's permission dialog, waiting for Allow or Deny
    private Activity waiting;   // a screen waiting for the system's answer (the location prompt), given by OK
    private Intent waitingFor;
    private final Map<Activity, Intent> forResult = new HashMap<>();   // the screens started for a result, by their start
    private final Map<ShadowApplication.Wrapper, Activity> owners = new IdentityHashMap<>();   // each receiver registration's screen
    private String at = System.getProperty("start.at");   // where the phone is (pom: at)
    private boolean located = true, online = true;
    private long fixTime = System.currentTimeMillis();
    private hdb.android.stub.calendar.CalendarProvider calendar;
    private int events;   // calendar events shown so far
    private int toasts;   // toasts shown so far

    private static Start running;   // the screens navigateUpTo looks through

    public static void main(String[] args) throws Exception {
        System.setProperty("start.taps", String.join(" ", args));
        StubServer.start(); // here, not in the Robolectric class: the app reaches this copy over the network
        Result result = JUnitCore.runClasses(Start.class);
        for (Failure f : result.getFailures()) System.out.println(f.getTrace());
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        running = this;
        calendar = Robolectric.setupContentProvider(hdb.android.stub.calendar.CalendarProvider.class, "com.android.calendar");   // the device's calendar
        // a camera with a compass, GPS on, OpenGL ES 3.0 and Picasso's provider, as the concierge, car park and AR screens require
        NearbyCarParksTest.deviceWithArFeatures(app);
        ArTestSupport.arDevice(0x30000);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        fix();
        own(null);   // the app's own
        stack.add(Robolectric.buildActivity(MainActivity.class).setup().windowFocusChanged(true));
        settle();
        show(0, "start");
        String[] steps = System.getProperty("start.taps", "").trim().split("\\s*(?<!\\\\),\\s*");   // \, is a comma inside a step
        for (int n = 1; n <= steps.length && !steps[n - 1].isEmpty(); n++) {
            String step = steps[n - 1].replace("\\,", ",");
            int colon = step.indexOf(':');
            if (asked != null && (step.equals("Allow") || step.equals("Deny") || step.equals("BACK"))) {   // BACK cancels the request: denied
                answer(step.equals("Allow"));
            } else if (step.equals("BACK")) {   // closes the popup, else the dialog (if it may be cancelled), else is the screen's key
                PopupWindow p = popup();
                List<Dialog> dialogs = dialogs();
                if (p != null) p.dismiss();
                else if (!dialogs.isEmpty()) dialogs.get(0).onBackPressed();
                else for (int action : new int[] {KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) top().dispatchKeyEvent(new KeyEvent(action, KeyEvent.KEYCODE_BACK));
            } else if (waiting == top() && step.equals("OK")) {
                shadowOf(waiting).receiveResult(waitingFor, Activity.RESULT_OK, null);
                waiting = null;
            } else if (!step(colon < 0 ? step : step.substring(0, colon), step.substring(colon + 1)) && !tap(step)) {
                System.out.println("no view a finger can tap shows \"" + step + "\"");
            }
            settle();
            if (stack.isEmpty()) break;   // the app was left: no further step
            show(n, step);
        }
    }

    private Activity top() {
        while (stack.size() > 1 && stack.get(stack.size() - 1).get().isFinishing()) {
            Activity done = destroy(stack.remove(stack.size() - 1).pause().stop());
            ActivityController<? extends Activity> below = stack.get(stack.size() - 1).restart();   // the screen below comes back
            Intent request = forResult.remove(done);   // with the result of a screen it started for one, before it resumes
            if (request != null) shadowOf(below.get()).receiveResult(request, shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
            below.resume().windowFocusChanged(true);
        }
        return stack.get(stack.size() - 1).get();
    }

    /** Whether a window of this context shows: a screen below hides its popups and dialogs. */
    private boolean onTop(Context c) {
        while (c instanceof ContextWrapper && !(c instanceof Activity)) c = ((ContextWrapper) c).getBaseContext();
        return !(c instanceof Activity) || c == top();
    }

    private PopupWindow popup() {
        PopupWindow p = shadowOf(app).getLatestPopupWindow();
        return p != null && p.isShowing() && onTop(p.getContentView().getContext()) ? p : null;
    }

    /** The dialogs shown on the top screen, latest first. */
    private List<Dialog> dialogs() {
        List<Dialog> dialogs = new ArrayList<>();
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && onTop(d.getOwnerActivity() != null ? d.getOwnerActivity() : d.getContext()) && !dialogs.contains(d)) dialogs.add(0, d);
        }
        return dialogs;
    }

    /** The windows on screen, top first: an open popup, the open dialogs, the screen. */
    private List<View> windows() {
        List<View> windows = new ArrayList<>();
        PopupWindow p = popup();
        if (p != null) windows.add(p.getContentView().getRootView());
        for (Dialog d : dialogs()) windows.add(d.getWindow().getDecorView());
        windows.add(top().getWindow().getDecorView());
        return windows;
    }

    private static boolean isPopup(View window) {
        int type = ((WindowManager.LayoutParams) window.getLayoutParams()).type;
        return type >= WindowManager.LayoutParams.FIRST_SUB_WINDOW && type <= WindowManager.LayoutParams.LAST_SUB_WINDOW;
    }

    /** The windows a finger reaches, top first: while a dialog shows, only it and a popup on it. */
    private List<View> reached() {
        List<View> windows = windows();
        for (int i = 0; i < windows.size(); i++) {
            if (!isPopup(windows.get(i))) return windows.subList(0, i + 1);
        }
        return windows;
    }

    /** Runs the main looper for a while so network answers and started screens come in; plays the system meanwhile. */
    private void settle() throws Exception {
        for (int i = 0; i < 15; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            own(stack.get(stack.size() - 1).get());
            started();   // before the top screen is looked at: one that finished as it started another doesn't come back
            if (stack.isEmpty()) return;
            draw(top().getWindow().getDecorView()); // a frame: drawing moves sliding views (the drawer) on
            Thread.sleep(100);
            if (located && i % 5 == 4) fix();   // the GPS sends a fix a second
            for (ConnectivityManager.NetworkCallback c : shadowOf(cm).getNetworkCallbacks()) {
                if (online && told.add(c)) c.onAvailable(ShadowNetwork.newInstance(1));
            }
            for (WebView web : views(WebView.class, false)) {   // a page loads, or the one before comes back (a javascript: URL only runs in the page)
                ShadowWebView.LoadDataWithBaseURL data = shadowOf(web).getLastLoadDataWithBaseURL();
                String url = web.getUrl() != null || data == null ? web.getUrl() : data.baseUrl;   // a page of data: its base
                List<Object> load = Arrays.asList(url, data);
                if (url != null && url.startsWith("javascript:") || load.equals(pages.put(web, load))) continue;
                WebViewClient client = shadowOf(web).getWebViewClient();
                if (client != null) {
                    client.onPageStarted(web, url, null);
                    client.onPageFinished(web, url);
                }
                WebHistoryItem shown = web.copyBackForwardList().getCurrentItem();   // a new page goes into the history
                if (url != null && (shown == null || !url.equals(shown.getUrl()))) shadowOf(web).pushEntryToHistory(url);
                if (shadowOf(web).getJavascriptInterface("YouTubePlayerBridge") != null) ArTestSupport.playerReady(web);
            }
            for (DownloadManager.Request r : ArTestSupport.queued().values()) {
                if (shadowOf(r).getStatus() != DownloadManager.STATUS_SUCCESSFUL) System.out.println("-> downloads " + shadowOf(r).getUri());
            }
            ArTestSupport.completeDownloads();
        }
    }

    /** A screen started, a permission asked or another intent sent since the last look (one of them). */
    @SuppressWarnings("unchecked")
    private void started() throws Exception {
        Activity last = stack.get(stack.size() - 1).get();
        Intent next = shadowOf(last).getNextStartedActivity();
        if (next == null) {
            if (stack.size() == 1 && last.isFinishing()) {   // the last screen finished
                System.out.println("-> leaves the app");
                close(0);
            }
            return;
        }
        if (next.hasExtra(NAMES)) {
            asked = next;
            System.out.println("-> asks for " + String.join(", ", next.getStringArrayExtra(NAMES)) + " (tap Allow or Deny)");
            return;
        }
        // Robolectric also records each plain start as one for a result, with request code -1
        ShadowActivity.IntentForResult request = shadowOf(last).peekNextStartedActivityForResult();
        if (request != null && request.intent.filterEquals(next)) shadowOf(last).getNextStartedActivityForResult();
        else request = null;
        Class<?> cls = next.getComponent() == null ? null : Class.forName(next.getComponent().getClassName());
        if (cls != null && Activity.class.isAssignableFrom(cls)) {
            open((Class<Activity>) cls, next, request != null && request.requestCode >= 0);
        } else if (request != null && request.requestCode >= 0) {
            waiting = top();
            waitingFor = next;
            System.out.println("-> asks the system " + describe(next) + " (tap OK)");
        } else {
            System.out.println("-> sends " + describe(next));
        }
    }

    /**
     * A screen starts as the system starts it: NEW_TASK with CLEAR_TASK closes every screen first; CLEAR_TOP closes those
     * above one of its kind, and that one too unless it is singleTop (manifest or SINGLE_TOP); a singleTop screen then
     * on top gets the intent through onNewIntent; else a new screen goes on top.
     */
    private void open(Class<Activity> cls, Intent intent, boolean forAResult) throws Exception {
        int flags = intent.getFlags(), found = -1;
        for (int i = 0; i < stack.size(); i++) {
            if (stack.get(i).get().getClass() == cls && !stack.get(i).get().isFinishing()) found = i;
        }
        boolean singleTop = (flags & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0
                || app.getPackageManager().getActivityInfo(intent.getComponent(), 0).launchMode == ActivityInfo.LAUNCH_SINGLE_TOP;
        ActivityController<? extends Activity> shown = stack.get(stack.size() - 1);
        if ((flags & Intent.FLAG_ACTIVITY_NEW_TASK) != 0 && (flags & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) close(0);
        else if ((flags & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0 && found >= 0) close(singleTop ? found + 1 : found);
        ActivityController<? extends Activity> top = stack.isEmpty() ? null : stack.get(stack.size() - 1);
        if (singleTop && top != null && top.get().getClass() == cls && !top.get().isFinishing()) {
            System.out.println("-> opens " + cls.getSimpleName() + " (new intent)");
            if (top == shown) top.pause().newIntent(intent).resume();
            else top.newIntent(intent).restart().resume().windowFocusChanged(true);
            return;
        }
        System.out.println("-> opens " + cls.getSimpleName());
        if (top == shown) top.windowFocusChanged(false).pause().stop();
        ActivityController<Activity> opened = Robolectric.buildActivity(cls, intent).setup().windowFocusChanged(true);
        own(opened.get());
        for (int i = stack.size() - 1; i >= 0; i--) {   // a screen that finished as it started this one goes
            if (stack.get(i).get().isFinishing()) destroy(stack.remove(i));
        }
        stack.add(opened);
        if (forAResult) forResult.put(opened.get(), intent);
    }

    /** Closes the screens from that index up: each finishes, the one shown pauses and stops first. */
    private void close(int from) {
        for (boolean shown = true; stack.size() > from; shown = false) {
            ActivityController<? extends Activity> c = stack.remove(stack.size() - 1);
            c.get().finish();
            destroy(shown ? c.windowFocusChanged(false).pause().stop() : c);
        }
    }

    /**
     * The receiver registrations not placed yet belong to that screen (null: the app). The system keeps them by the
     * context they were made on; here every screen shares the app's, so the start places them by time.
     */
    private void own(Activity screen) {
        for (ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers()) {
            if (!owners.containsKey(w)) owners.put(w, screen);
        }
    }

    /** Destroys a screen: as the system does, the receivers it left registered go with it. */
    private Activity destroy(ActivityController<? extends Activity> c) {
        Activity screen = c.destroy().get();
        own(screen);
        Set<BroadcastReceiver> left = new HashSet<>();   // each once: one unregister drops all its registrations
        for (ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers()) {
            if (owners.get(w) == screen) left.add(w.broadcastReceiver);
        }
        for (BroadcastReceiver r : left) screen.unregisterReceiver(r);
        return screen;
    }

    private static LatLng latLng(String latSemicolonLng) {
        String[] p = latSemicolonLng.split(";");
        return new LatLng(Double.parseDouble(p[0]), Double.parseDouble(p[1]));
    }

    /** An intent in full (Intent.toString() masks the data): action, data, package, extras, a chooser's inner intent. */
    private static String describe(Intent i) {
        StringBuilder s = new StringBuilder(String.valueOf(i.getAction()));
        if (i.getDataString() != null) s.append(' ').append(i.getDataString());
        if (i.getPackage() != null) s.append(" package=").append(i.getPackage());
        Bundle extras = i.getExtras();
        for (String key : extras == null ? new HashSet<String>() : extras.keySet()) {
            Object v = extras.get(key);
            s.append(' ').append(key.replace("android.intent.extra.", "")).append('=')
                    .append(v instanceof Intent ? "{" + describe((Intent) v) + "}" : v instanceof Object[] ? Arrays.toString((Object[]) v) : v);
        }
        return s.toString();
    }

    /** A GPS fix where the phone is, later than the last one (also by the device's clock, which location updates go by). */
    private void fix() {
        Location l = NearbyCarParksTest.at(latLng(at).getLatitude(), latLng(at).getLongitude());
        l.setTime(fixTime += 1000);
        l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(lm).simulateLocation(l);
    }

    /** The system's permission dialog, answered through the activity's dispatch. */
    private void answer(boolean allow) {
        String[] names = asked.getStringArrayExtra(NAMES);
        int[] results = new int[names.length];
        Arrays.fill(results, allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        if (allow) shadowOf(app).grantPermissions(names);
        for (String name : allow ? new String[0] : names) {   // denied once, the app may say why; twice, not any more
            shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(name, denied.add(name));
        }
        shadowOf(top()).receiveResult(asked, Activity.RESULT_OK, new Intent().putExtra(NAMES, names).putExtra(RESULTS, results));
        asked = null;
    }

    /** The steps other than taps: word or word:argument (README "Start"). */
    private boolean step(String word, String arg) throws Exception {
        switch (word) {
            case "type": case "ime": {
                EditText box = box();
                if (box == null) {
                    System.out.println("no edit box");
                } else if (word.equals("type")) {
                    box.requestFocus();
                    if (box.getRootView() == top().getWindow().getDecorView()) shadowOf(top()).setCurrentFocus(box);   // Robolectric's activity reports only the focus it is told
                    box.setText(arg);
                } else {
                    int action = box.getImeOptions() & EditorInfo.IME_MASK_ACTION;
                    box.onEditorAction(action > EditorInfo.IME_ACTION_NONE ? action : EditorInfo.IME_ACTION_DONE);
                }
                return true;
            }
            case "id": {   // a tap on a view without text, by its id's name
                int id = app.getResources().getIdentifier(NTH.matcher(arg).replaceFirst(""), "id", app.getPackageName());
                List<View> found = reach(View.class);
                found.removeIf(v -> v.getId() != id);
                if (!press(nth(found, arg))) System.out.println("no view " + arg);
                return true;
            }
            case "scroll":   // a swipe up: the lists and scroll views on screen move on by half their height
                for (View v : reach(View.class)) {
                    if (!v.canScrollVertically(1)) continue;
                    if (v instanceof AbsListView) ((AbsListView) v).scrollListBy(v.getHeight() / 2);
                    else v.scrollBy(0, v.getHeight() / 2);
                }
                return true;
            case "swipe":   // a finger drags leftwards across the upper part of the first view on screen that scrolls sideways: one page on
                for (View v : reach(View.class)) {
                    if (!v.canScrollHorizontally(1)) continue;
                    int[] xy = new int[2];
                    v.getLocationInWindow(xy);
                    long down = SystemClock.uptimeMillis();
                    for (int i = 0; i <= 10; i++) {
                        MotionEvent e = MotionEvent.obtain(down, SystemClock.uptimeMillis(), i == 0 ? MotionEvent.ACTION_DOWN
                                : i == 10 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE, xy[0] + v.getWidth() * (0.8f - 0.06f * i), xy[1] + v.getHeight() / 4f, 0);
                        v.getRootView().dispatchTouchEvent(e);
                        e.recycle();
                        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
                    }
                    return true;
                }
                System.out.println("nothing to swipe");
                return true;
            case "link":   // a tap on a link: the words of one in a text shown, else a URL in the page shown
                for (TextView t : reach(TextView.class)) {
                    if (!(t.getText() instanceof Spanned)) continue;
                    Spanned text = (Spanned) t.getText();
                    for (ClickableSpan span : text.getSpans(0, text.length(), ClickableSpan.class)) {
                        if (!arg.equals(text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)).toString().trim())) continue;
                        span.onClick(t);
                        return true;
                    }
                }
                for (WebView web : reach(WebView.class)) {   // the page's client may take it, else the page loads it
                    WebViewClient client = shadowOf(web).getWebViewClient();
                    if (client == null) top().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(arg)));   // no client: another app's
                    else if (!client.shouldOverrideUrlLoading(web, new Link(arg))) web.loadUrl(arg);
                    return true;
                }
                System.out.println("no link " + arg);
                return true;
            case "at":   // the move takes two seconds, longer than the apps' update intervals, so its fix reaches them
                at = arg;
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
                fix();
                return true;
            case "gps":
                located = arg.equals("on");
                shadowOf(lm).setLocationEnabled(located);
                shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, located);
                shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, located);
                return true;
            case "net":   // off: the stand-in server (in main()'s class loader) closes its ports and open connections
                if (online != arg.equals("on")) ClassLoader.getSystemClassLoader().loadClass(StubServer.class.getName()).getMethod("online", boolean.class).invoke(null, !online);
                online = arg.equals("on");
                shadowOf(cm).setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                        ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
                if (!online) {
                    for (ConnectivityManager.NetworkCallback c : told) c.onLost(ShadowNetwork.newInstance(1));
                    told.clear();   // told again once the network is back (settle)
                }
                // sent by the system, which holds every permission, so also the one ApplicationClass asks of senders
                shadowOf(app).grantPermissions("permission.ALLOW_BROADCAST");
                app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
                return true;
            case "scan":   // a barcode (Code 128) shown to the scanner's camera
                for (ZXingScannerView v : views(ZXingScannerView.class, true)) v.onFrame(ConciergeTestBase.barcode(arg));
                return true;
            case "plane": {   // a tap on a detected plane, mid-screen
                View screen = top().getWindow().getDecorView();
                for (Fragment f : ((FragmentActivity) top()).getSupportFragmentManager().getFragments()) {
                    if (f instanceof ArFragment) System.out.println("-> plane tapped: " + ((ArFragment) f).tapPlane(screen.getWidth() / 2f, screen.getHeight() / 2f));
                }
                return true;
            }
            case "url":   // the AR world calls the app
                for (ArchitectView v : views(ArchitectView.class, true)) v.invokeUrl(arg);
                return true;
            case "mapclick": case "marker": case "infowindow":
                for (MapView v : reach(MapView.class)) {
                    v.getMapAsync(map -> {
                        if (word.equals("mapclick")) map.performMapClick(latLng(arg));
                        for (Marker m : map.getMarkers()) {
                            if (!arg.equals(m.getTitle())) continue;
                            if (word.equals("marker")) map.performMarkerClick(m);
                            else map.performInfoWindowClick(m);
                            break;   // the first of that title
                        }
                    });
                }
                return true;
            default:
                return false;
        }
    }

    /** The focused edit box, else the first one shown. */
    private EditText box() {
        for (View w : reached()) {
            if (w.findFocus() instanceof EditText) return (EditText) w.findFocus();
        }
        List<EditText> shown = reach(EditText.class);
        return shown.isEmpty() ? null : shown.get(0);
    }

    /** The views of that type in the windows on screen (only those shown, if asked), top first. */
    private <T extends View> List<T> views(Class<T> type, boolean shown) {
        List<T> found = new ArrayList<>();
        for (View w : windows()) views(w, type, found);
        if (shown) found.removeIf(v -> !v.isShown());
        return found;
    }

    /** The views of that type shown in a finger's reach, top first. */
    private <T extends View> List<T> reach(Class<T> type) {
        List<T> found = views(type, true);
        List<View> reached = reached();
        found.removeIf(v -> !reached.contains(v.getRootView()));
        return found;
    }

    private static <T extends View> void views(View v, Class<T> type, List<T> found) {
        if (type.isInstance(v)) found.add(type.cast(v));
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) views(((ViewGroup) v).getChildAt(i), type, found);
        }
    }

    /** As a finger would: the view's own click listener, else its list's item click, else its own click; else the options menu item of that title. */
    private boolean tap(String step) {
        String text = NTH.matcher(step).replaceFirst("");
        List<View> found = new ArrayList<>();
        for (View w : reached()) {
            if (found.isEmpty()) collect(w, text, found);
        }
        if (press(nth(found, step))) return true;
        Menu menu = shadowOf(top()).getOptionsMenu();
        for (int i = 0; menu != null && i < menu.size(); i++) {
            if (text.equals(String.valueOf(menu.getItem(i).getTitle()))) return top().onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.getItem(i));
        }
        return false;
    }

    /** For STEP#n, the n-th of the views found (none if fewer); else all of them. */
    private static List<View> nth(List<View> found, String step) {
        Matcher m = NTH.matcher(step);
        if (!m.find()) return found;
        int n = Integer.parseInt(m.group(1));
        return n >= 1 && n <= found.size() ? found.subList(n - 1, n) : new ArrayList<>();
    }

    /** A finger passes views that are not clickable; a disabled one takes the tap and does nothing. */
    private static boolean press(List<View> found) {
        for (View v : found) {
            for (View at = v; at != null; at = at.getParent() instanceof View ? (View) at.getParent() : null) {
                if (at.isClickable() && !at.isEnabled()) return true;
                if (at.hasOnClickListeners() && at.isClickable()) return at.performClick();
                if (at.getParent() instanceof AdapterView) {
                    AdapterView<?> list = (AdapterView<?>) at.getParent();
                    int pos = list.getPositionForView(at);
                    return list.performItemClick(at, pos, list.getItemIdAtPosition(pos));
                }
                if (at.isClickable()) return at.performClick() || true;   // its own click does the work (a check box, a tab)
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
        System.out.println("== " + n + ": " + step + " (" + top().getClass().getSimpleName() + ")");
        List<View> windows = windows();
        View decor = windows.get(windows.size() - 1);
        List<String> texts = new ArrayList<>();
        Bitmap bmp = draw(decor);
        for (int i = windows.size() - 1; i >= 0; i--) {
            View w = windows.get(i);
            WindowManager.LayoutParams at = (WindowManager.LayoutParams) w.getLayoutParams();
            Canvas canvas = new Canvas(bmp);
            if (isPopup(w)) {   // a popup where it was put
                texts.add("[popup]");
                canvas.translate(at.x, at.y);
                w.draw(canvas);
            } else if (w != decor) {   // a dialog in the middle
                texts.add("[dialog]");
                canvas.translate((decor.getWidth() - w.getWidth()) / 2f, (decor.getHeight() - w.getHeight()) / 2f);
                w.draw(canvas);
            }
            texts(w, texts);
        }
        if (ShadowToast.shownToastCount() > toasts) texts.add("[toast] " + ShadowToast.getTextOfLatestToast());   // a new one
        toasts = ShadowToast.shownToastCount();
        scenes(texts);
        for (; events < calendar.rows("events").size(); events++) {   // what the step put in the device's calendar
            android.content.ContentValues e = calendar.rows("events").get(events);
            texts.add("[calendar] " + e.getAsString("title") + " at " + e.getAsString("eventLocation") + ", " + new java.util.Date(e.getAsLong("dtstart")));
        }
        for (String t : texts) System.out.println("   " + t);
        try (FileOutputStream out = new FileOutputStream("target/start-" + n + ".png")) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static Bitmap draw(View decor) {
        Bitmap bmp = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bmp));
        return bmp;
    }

    /** What the maps, Street Views and AR scenes on screen show (no renderer draws them). */
    private void scenes(List<String> out) {
        for (MapView v : views(MapView.class, true)) {
            if (!v.getGlobalVisibleRect(new Rect())) continue;   // on a pager's page beside the one shown
            v.getMapAsync(map -> {
                out.add("[map] at " + at(map.getCameraPosition().target));
                for (Marker m : map.getMarkers()) out.add("[marker] " + m.getTitle() + " at " + at(m.getPosition()));
                for (Layer layer : map.getStyle() == null ? new ArrayList<Layer>() : map.getStyle().getLayers()) symbols(map.getStyle(), layer, out);
            });
        }
        for (android.app.Fragment f : top().getFragmentManager().getFragments()) {
            if (f instanceof StreetViewPanoramaFragment && f.getView() != null && f.getView().isShown()) {
                ((StreetViewPanoramaFragment) f).getStreetViewPanoramaAsync(p -> {
                    if (p.getLocation() != null) out.add("[street view] at " + p.getLocation().panoId);
                });
            }
        }
        shadowOf(Looper.getMainLooper()).idle();   // the maps and panoramas answer on the main looper
        for (Fragment f : top() instanceof FragmentActivity ? ((FragmentActivity) top()).getSupportFragmentManager().getFragments() : new ArrayList<Fragment>()) {
            if (f instanceof ArFragment && f.isVisible()) models(((ArFragment) f).getArSceneView().getScene(), out);
        }
    }

    /** The points a symbol layer draws, named by the text it shows there, else by the feature's id, else its name property. */
    private static void symbols(Style style, Layer layer, List<String> out) {
        if (!(layer instanceof SymbolLayer)) return;
        SymbolLayer symbols = (SymbolLayer) layer;
        Source source = style.getSource(symbols.getSourceId());
        if (!(source instanceof GeoJsonSource)) return;
        Object text = symbols.getTextField() == null ? null : symbols.getTextField().value;
        for (Feature f : ((GeoJsonSource) source).querySourceFeatures(symbols.getFilter())) {
            if (!(f.geometry() instanceof Point)) continue;
            Object shown = text instanceof Expression ? ((Expression) text).evaluate(f) : null;
            String name = shown != null && !shown.toString().isEmpty() ? shown.toString() : f.id() != null ? f.id() : f.getStringProperty("name");
            String line = "[marker] " + name + " at " + at(new LatLng(((Point) f.geometry()).latitude(), ((Point) f.geometry()).longitude()));
            if (!out.contains(line)) out.add(line);   // a callout over its point
        }
    }

    /** Each model in the scene, with the texture each of its parts wears. */
    private static void models(NodeParent parent, List<String> out) {
        for (Node node : parent.getChildren()) {
            if (node.getRenderable() instanceof ModelRenderable) {
                ModelRenderable model = (ModelRenderable) node.getRenderable();
                StringBuilder parts = new StringBuilder();
                for (int i = 0; i < model.getSubmeshCount(); i++) {
                    Texture t = model.getMaterial(i).getTexture("baseColorMap");
                    parts.append(i == 0 ? "" : ", ").append(model.getSubmeshName(i)).append(t == null ? "" : " wears " + t.getSource().getLastPathSegment());
                }
                out.add("[model] " + parts);
            }
            models(node, out);
        }
    }

    private static String at(LatLng p) {
        return String.format(java.util.Locale.US, "%.5f;%.5f", p.getLatitude(), p.getLongitude());
    }

    /** Texts (and descriptions of text-less views) of the views on screen. */
    private void texts(View v, List<String> out) {
        if (!v.isShown() || !v.getGlobalVisibleRect(new Rect()) && !(v instanceof WebView)) return;
        if (v instanceof WebView) {   // a page: the URL of the page it last finished
            out.add("[page] " + (pages.containsKey(v) ? pages.get(v).get(0) : null));
        } else if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.add(((TextView) v).getText().toString());
        } else if (!(v instanceof ViewGroup) && v.getContentDescription() != null) {
            out.add("[" + v.getContentDescription() + "]");
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), out);
        }
    }

    /** A tap on a link of the page, as the page's client is asked about it. */
    private static final class Link implements WebResourceRequest {
        private final Uri url;

        Link(String url) { this.url = Uri.parse(url); }

        @Override public Uri getUrl() { return url; }
        @Override public boolean isForMainFrame() { return true; }
        @Override public boolean isRedirect() { return false; }
        @Override public boolean hasGesture() { return true; }
        @Override public String getMethod() { return "GET"; }
        @Override public Map<String, String> getRequestHeaders() { return new HashMap<>(); }
    }

    /**
     * Up as the system plays navigateUpTo: with a screen of the target's kind in the task, the intent goes to it as
     * CLEAR_TOP takes it (the start's open); the screen finishes either way.
     */
    @Implements(Activity.class)
    public static class Up extends ShadowActivity {
        @Implementation
        protected boolean navigateUpTo(Intent upIntent) {
            boolean found = false;
            for (ActivityController<? extends Activity> c : running.stack) {
                found |= c.get() != realActivity && c.get().getClass().getName().equals(upIntent.getComponent().getClassName());
            }
            if (found) realActivity.startActivity(new Intent(upIntent).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
            realActivity.finish();
            return found;
        }
    }

    /** The system's search service: the searchable of an activity, or of the one its default_searchable names, from the manifest. */
    @Implements(SearchManager.class)
    public static class Searchables extends ShadowSearchManager {
        @Implementation
        protected SearchableInfo getSearchableInfo(ComponentName activity) {
            Context app = RuntimeEnvironment.getApplication();
            try {
                Bundle meta = app.getPackageManager().getActivityInfo(activity, PackageManager.GET_META_DATA).metaData;
                String other = meta == null ? null : meta.getString("android.app.default_searchable");
                ComponentName searchable = other == null ? activity : new ComponentName(app, other);
                meta = app.getPackageManager().getActivityInfo(searchable, PackageManager.GET_META_DATA).metaData;
                if (meta == null || meta.getInt("android.app.searchable") == 0) return null;
                return ReflectionHelpers.callStaticMethod(SearchableInfo.class, "getActivityMetaData", ClassParameter.from(Context.class, app),
                        ClassParameter.from(XmlPullParser.class, app.getResources().getXml(meta.getInt("android.app.searchable"))),
                        ClassParameter.from(ComponentName.class, searchable));
            } catch (PackageManager.NameNotFoundException e) {
                return null;
            }
        }
    }
}
