package com.example.augmented;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayerBridge;

import com.squareup.picasso.PicassoProvider;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.util.ReflectionHelpers;

/** What the AR tests share: a device that can run AR, waiting on background work, the system's downloads. */
public final class ArTestSupport {
    private ArTestSupport() {}

    /** OpenGL ES 3.0, one camera, Picasso started as the app's merged manifest does. */
    public static void arDevice(int glEsVersion) {
        Context app = RuntimeEnvironment.getApplication();
        ConfigurationInfo gl = new ConfigurationInfo();
        gl.reqGlEsVersion = glEsVersion;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(gl);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        Robolectric.setupContentProvider(PicassoProvider.class);
        ShadowDownloadManager.reset();
    }

    /**
     * Opens the video screen with that intent and plays the part of the YouTube iframe page (playerReady).
     * The screen must then ask the page to load the video with that id.
     */
    public static void assertPlays(Intent intent, String videoId) {
        ARPlayVideo screen = Robolectric.buildActivity(ARPlayVideo.class, intent).setup().get();
        // the player view starts its page once the system reports a network
        ConnectivityManager cm = (ConnectivityManager) screen.getSystemService(Context.CONNECTIVITY_SERVICE);
        for (ConnectivityManager.NetworkCallback callback : shadowOf(cm).getNetworkCallbacks()) {
            callback.onAvailable(ShadowNetwork.newInstance(1));
        }
        shadowOf(Looper.getMainLooper()).idle();
        WebView web = find(screen.getWindow().getDecorView(), WebView.class);
        playerReady(web);
        shadowOf(Looper.getMainLooper()).idle();
        String js = shadowOf(web).getLastLoadedUrl() + " " + shadowOf(web).getLastEvaluatedJavascript();
        assertTrue(js, js.contains("loadVideo") && js.contains("'" + videoId + "'"));
    }

    /** The YouTube iframe page's script reports the player ready through the bridge the player view installs in its WebView. */
    public static void playerReady(WebView web) {
        YouTubePlayerBridge bridge = (YouTubePlayerBridge) shadowOf(web).getJavascriptInterface("YouTubePlayerBridge");
        bridge.sendYouTubeIFrameAPIReady();
        bridge.sendReady();
    }

    static <T extends View> T find(View v, Class<T> type) {
        if (type.isInstance(v)) return type.cast(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T t = find(((ViewGroup) v).getChildAt(i), type);
                if (t != null) return t;
            }
        }
        return null;
    }

    public static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Plays the system's DownloadManager for the downloads queued so far and not yet done (the stand-in
     * queues them only): fetches each file from its URL into its destination, marks it successful and
     * broadcasts its completion.
     */
    public static void completeDownloads() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Map<Long, DownloadManager.Request> queued = queued();
        queued.values().removeIf(request -> shadowOf(request).getStatus() == DownloadManager.STATUS_SUCCESSFUL);
        for (DownloadManager.Request request : queued.values()) {
            Uri destination = ReflectionHelpers.getField(request, "mDestinationUri");   // set by setDestinationInExternalPublicDir
            File to = new File(destination.getPath());
            to.getParentFile().mkdirs();
            try (InputStream in = new URL(shadowOf(request).getUri().toString()).openStream()) {
                Files.copy(in, to.toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
            shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        }
        for (long id : queued.keySet()) {
            app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The downloads queued with the system's DownloadManager, by id. */
    public static Map<Long, DownloadManager.Request> queued() {
        return new TreeMap<>(ReflectionHelpers.<Map<Long, DownloadManager.Request>>getStaticField(ShadowDownloadManager.class, "requestMap"));
    }
}
