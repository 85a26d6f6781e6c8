/*
 * Sends form-encoded POSTs to the push server. register and unregister post only the id, and
 * registerConcierge also sends the username. All three go through post, which reports success only
 * on HTTP 200.
 */
package com.example.gcm;

import android.content.Context;

import com.example.util.LogUtils;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/** Registers the device's push id with the app's push server. Blocking: call off the main thread. */
public final class ServerUtilities {
    private static final String TAG = "ServerUtilities";
    /**
     * Endpoint names are appended directly, so this must end with a slash.
     */
    static final String SERVER_URL = "https://services2.housing.example/webapp/FI10WSMOBILECONC/FI10RestAPI/FI10WS/";

    private ServerUtilities() {
    }

    public static boolean register(String regId) {
        return post("registerPush", "regId=" + encode(regId));
    }

    public static boolean unregister(Context context, String regId) {
        return post("unregisterPush", "regId=" + encode(regId));
    }

    /** Ties the push id to the concierge user, so queue calls reach this device. */
    public static void registerConcierge(Context context, String regId, String username) {
        post("registerPush", "regId=" + encode(regId) + "&username=" + encode(username));
    }

    /**
     * Any exception, including a connect or read timeout after 30 seconds, is logged and reported
     * as false. The connection is released in finally on every path.
     */
    private static boolean post(String endpoint, String form) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(SERVER_URL + endpoint).openConnection();
            conn.setConnectTimeout(30000);
            conn.setReadTimeout(30000);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
            // The body is written and closed before getResponseCode, which sends the request and
            // waits for the reply.
            try (OutputStream out = conn.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
            return conn.getResponseCode() == HttpURLConnection.HTTP_OK;
        } catch (Exception e) {
            LogUtils.error(TAG, "push registration failed", e);
            return false;
        } finally {
            if (conn != null) conn.disconnect();
        }
    }

    private static String encode(String value) {
        try {
            // A null value is sent as an empty string; "a b&c" encodes as "a+b%26c".
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }
}
