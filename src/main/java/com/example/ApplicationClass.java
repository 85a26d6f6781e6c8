/*
 * Application subclass that registers the device with OneSignal at startup and tracks the
 * foreground activity through lifecycle callbacks. When OneSignal reports a registration id that
 * differs from the one stored under "regId" in the "one_signal" preferences, the old id is
 * unregistered and the new one is sent for push registration. A local "registrationComplete"
 * broadcast then carries the token. While an activity is resumed, a connectivity receiver is
 * registered: offline broadcasts show a non-cancelable dialog built on the current activity, and
 * online broadcasts dismiss it. The current activity and the dialog are shared state, cleared
 * together when that activity is destroyed.
 */
package com.example;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.Log;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.multidex.MultiDexApplication;

import com.example.gcm.ServerUtilities;
import com.example.new_mobile_concierge.model.AppointmentListQueue;
import com.example.new_mobile_concierge.model.BranchAddress;
import com.example.util.LogUtils;
import com.onesignal.OneSignal;

import hdb.android.CommonData;
import hdb.android.R;
import hdb.android.TypeFace;

import java.util.ArrayList;

public class ApplicationClass extends MultiDexApplication implements Application.ActivityLifecycleCallbacks {
    public static ArrayList<BranchAddress> branchAddressArrayList = new ArrayList<>();
    /**
     * Assigned inside the OneSignal ids callback, so it stays null until that callback runs with a
     * non-null registration id.
     */
    public static SharedPreferences pref;

    public static String selectedQueueNumber = "";
    public static boolean isFromUpComingClass = false;
    public static boolean isFromScanningClass = false;
    public static boolean isSettingsPagePushOff = false;
      Handler handler = null;
    public ArrayList<AppointmentListQueue> queueList = new ArrayList<AppointmentListQueue>();

    /**
     * Set on every start and resume, and cleared only when that same activity is destroyed. It is
     * the context for the offline dialog and for the push-register task.
     */
    Activity currentActivity = null;
    AlertDialog builderDialog;

    @Override
    public void onCreate() {
        super.onCreate();
        // Notification as the in-focus option shows pushes that arrive while the app is in front
        // as notifications. The device is unsubscribed while notifications are disabled.
        OneSignal.startInit(this)
                .inFocusDisplaying(OneSignal.OSInFocusDisplayOption.Notification)
                .unsubscribeWhenNotificationsAreDisabled(true)
                .init();

        OneSignal.setLocationShared(false);

        // The callback can arrive with a null registration id, and then it does nothing.
        OneSignal.idsAvailable((userId, registrationId) -> {
            if (registrationId != null) {
                pref = getApplicationContext().getSharedPreferences("one_signal", Context.MODE_PRIVATE);
                String lastRegId = pref.getString("regId", "");

                // The comparison ignores case. Example: with "" stored and "abc" arriving, nothing
                // is unregistered and "abc" is sent. With "abc" stored and "ABC" arriving, the two
                // count as equal and nothing is sent.
                if (!lastRegId.equalsIgnoreCase(registrationId)) {
                    try {
                        // unregister existing reg id if diff
                        if (!lastRegId.equalsIgnoreCase("")) {
                            ServerUtilities.unregister(getApplicationContext(), lastRegId);
                        }
                        // send to server for push registration
                        sendRegistrationToServer(registrationId);
                    } catch (Exception e) {
                        // A failure in unregister or send is only logged, and the broadcast below
                        // still goes out.
                        LogUtils.error(getClass().getSimpleName(), "Exception : ", e);
                    }
                }

                // Inform the application that the registration is completed
                Intent registrationComplete = new Intent("registrationComplete");
                // Sent for every non-null id, even one equal to the stored id.
                registrationComplete.putExtra("token", registrationId);
                LocalBroadcastManager.getInstance(this).sendBroadcast(registrationComplete);
            }

        });


        Runnable myRunnable = () -> handler.postDelayed(() -> {
        }, 250);
        // Registering itself makes the lifecycle methods below receive events for every activity
        // in the process.
        this.registerActivityLifecycleCallbacks(this);



    }

    private void sendRegistrationToServer(String token) {
        // send the token to the server for push registration
        new CommonData.PushRegisterAsyncTask( currentActivity ).execute(token);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityStarted(Activity activity) {
        currentActivity = activity;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        currentActivity = activity;
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // Only senders holding "permission.ALLOW_BROADCAST" can deliver to this receiver. With
        // handler null, onReceive runs on the main thread.
        registerReceiver(networkChangeReceiver, filter, "permission.ALLOW_BROADCAST", handler);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        // Pairs with the registration made when the activity resumes.
        unregisterReceiver(networkChangeReceiver);
    }

    @Override
    public void onActivityStopped(Activity activity) {


    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Only the tracked activity clears the state, so destroying an activity that is no longer
        // current leaves the newer one and its dialog alone. The dialog is dismissed because it
        // was built on this activity's context.
        if (currentActivity == activity) {
            if (builderDialog != null && builderDialog.isShowing()) {
                builderDialog.dismiss();
            }
            builderDialog = null;
            currentActivity = null;
        }
    }

    private boolean IsInternetConnectionAvailable() {
        boolean flag = false;//service unavailability

        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        // All three checks must pass: an active network must exist, be available and be connected.
        // With no active network the result stays false.
        if (connectivityManager.getActiveNetworkInfo() != null && connectivityManager.getActiveNetworkInfo().isAvailable()
                && connectivityManager.getActiveNetworkInfo().isConnected()) {
            flag = true;
        }

        return flag;
    }


    private final BroadcastReceiver networkChangeReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            if (IsInternetConnectionAvailable()) { // there is Internet connection

                if (builderDialog != null) {
                    if (builderDialog.isShowing()) {
                          builderDialog.dismiss();
                    }
                }
            } else { // there is no Internet connection

                Log.d("MainActivity", "onReceive: no internet connection");
           // Each offline broadcast closes any shown dialog, then builds a new one and replaces the
           // builderDialog reference.
           if (builderDialog != null && builderDialog.isShowing()) {
               builderDialog.dismiss();
           }
           noInternetConnectionDialog();
            }
        }
    };//broadcast receiver


    // display alert dialog when there is no Internet connection
    private void noInternetConnectionDialog() {
          // The title and message each get a TypeFace span bound to the current activity, covering
          // the whole trimmed text.
          SpannableString titleSpanString = new SpannableString(   getResources().getString(R.string.no_internet).trim() );
        titleSpanString.setSpan(new TypeFace(currentActivity, "fonts/Cabin-Bold.ttf"), 0, titleSpanString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        SpannableString messageSpanString = new SpannableString(   getResources().getString(R.string.no_internet_text).trim() );
        messageSpanString.setSpan(new TypeFace(currentActivity, "fonts/Cabin-Regular.ttf"), 0, messageSpanString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        ContextThemeWrapper ctw = new ContextThemeWrapper( currentActivity, R.style.Theme_AppCompat_Light_Dialog );

          builderDialog = new AlertDialog.Builder(ctw)
                .setIcon(null)
                .setTitle(titleSpanString)
                .setMessage(messageSpanString)
                .setPositiveButton(getResources().getString(R.string.no_internet_retry), (dialog, which) -> {
                    // check the Internet connection is available.
                    if (IsInternetConnectionAvailable()) {
                        dialog.dismiss();
                    } else {
                        // When still offline, Retry builds and shows a fresh dialog that replaces
                        // builderDialog. The pressed dialog is closed by the button's default
                        // behaviour.
                        noInternetConnectionDialog();
                    }
                })
                .create();
        // Not cancelable. It closes through Retry while online, through a broadcast that finds a
        // connection or builds the next dialog, or when the current activity is destroyed.
        builderDialog.setCancelable(false);

        if (builderDialog != null) {
            builderDialog.show();
        }
    }

    /**
     * Example: ("ABCDE", 3) gives "CDE", and a string no longer than n comes back whole. Null,
     * blank or n below 1 gives "". Blankness is tested on the trimmed text but the substring comes
     * from the untrimmed one, so ("ab  ", 2) gives two spaces.
     */
    public static String takeLast(String str, int n) {
        if (str == null || str.trim().length() == 0 || n < 1) {
            return "";
        } else {
            if (str.length() > n) {
                return str.substring(str.length() - n);
            }
        }
        return str;
    }

}
