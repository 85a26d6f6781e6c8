/*
 * Shows a queue ticket's call-to-counter or missed-turn screen and keeps it current by polling a
 * server every five seconds. On creation it reads the ticket details from the launching intent,
 * updates the matching entry in the application-wide queue list, and encrypts the stored username
 * with a fresh AES key whose key text is then RSA-encrypted with the public key kept in
 * CommonData; polling sends nothing until that encrypted key exists. A Timer task hops onto the
 * main thread and, depending on CommonData.currentListType, sends a branch or hqms status request
 * through BranchAsyncClass, whose onPostExecute reads the shared destinationID field to decide how
 * to parse the reply. A reply either redraws this screen in place or stops the timer and moves to
 * the acknowledgement or waiting screen; onPause and onStop cancel the timer and the running
 * request, and onResume starts a new timer.
 */
package com.example.new_mobile_concierge.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.CalendarContract;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;

import com.example.ApplicationClass;
import com.example.mobile_concierge.NricInputActivity;
import com.example.mobile_concierge.datalayer.DataSource;
import com.example.mobile_concierge.model.CalendarEvent;
import com.example.new_mobile_concierge.model.AppointmentListQueue;
import com.google.firebase.analytics.FirebaseAnalytics;

import hdb.android.CommonData;
import hdb.android.MainActivity;
import hdb.android.R;
import hdb.android.TypeFace;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;
import java.util.Calendar;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

/**
 * The fields below are shared by the UI thread, the timer task (which posts back to the main
 * thread) and BranchAsyncClass callbacks. screenName, flag, counterNo and destinationID change as
 * replies arrive, so the header buttons, back_to_appointment and onBackPressed act on whatever the
 * latest reply left in them rather than on the launch extras.
 */
public class NotificationOnActivity extends AppCompatActivity {

    LinearLayout missed_queue_secondLayout;
    TextView counterNumberText, levelNumberTextview, mainTitle, subTitle;
    /**
     * cipher, key and spec are filled only by AESClassMethod and read by AESencrypt, so
     * AESClassMethod has to run first; calling AESencrypt on a fresh instance would call init on a
     * null cipher and throw NullPointerException.
     */
    private Cipher cipher;
    private SecretKeySpec key;
    private AlgorithmParameterSpec spec;
    Context applicationContext;
    DataSource dataSource;
    private TextView informationText;
    TextView queueNumber;
    private Button back_to_appointment;
    /**
     * Ticket details start as copies of the intent extras. encryptedNric and encryptedSecretValue
     * stay empty until rsa() succeeds, and the timer task sends nothing while encryptedSecretValue
     * is empty. publicKey holds either the server key text read from CommonData or one of the
     * strings "server timeout" and "server unavailable", which onCreate turns into error dialogs.
     */
    String screenName = "", dateTime = "", queueNo = "", officeNo = "", counterNo = "", encryptedSecretValue = "", encryptedNric = "", publicKey = "";
    /**
     * Becomes true when a reply switches this screen to the missed-turn view (branch status "0700"
     * on a B list, or hqms queueStatusId "4") and false after a destination "4" reply.
     * onBackPressed and the header back button use it to choose the class_redirect_name extra for
     * MyAppointmentsList.
     */
    boolean flag = false;
    FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Set true just before handing over to WaitingScreenActivity from an hqms reply. Being static,
     * the value survives this activity's finish, and nothing in this class sets it back to false.
     */
    public static boolean isFromServingScreenSilenceCall;
    /**
     * Replaced with a new Timer every time polling restarts, because a Timer cannot schedule again
     * once cancelled; timerTask is renewed alongside it because a TimerTask can be scheduled only
     * once.
     */
    Timer timerObj = new Timer();

    /**
     * Created during field initialisation, which runs on the main thread when the activity object
     * is built, so the no-argument constructor binds it to the main looper and everything posted
     * to it runs on the UI thread.
     */
    private final Handler handler = new Handler();
    private MyTimerTask timerTask = new MyTimerTask();

    /**
     * Request codes passed with the calendar permission prompts raised from addToCalendar and
     * updateEvent.
     */
    private static final int REQUEST_PERMISSIONS_REQUEST_READ_CALENDAR = 101;
    private static final int REQUEST_PERMISSIONS_REQUEST_WRITE_CALENDAR = 102;
    /**
     * Set true only when a synchronous permission check succeeds, or unconditionally below Android
     * M, where calendar permissions are granted at install time. They are never reset, so one
     * success counts for the rest of the activity's life.
     */
    boolean permissionReadCalendarGranted = false;
    boolean permissionWriteCalendar = false;
    /**
     * Reference number of the tracked appointment. It is used to find this ticket's entry in the
     * shared queue list and is sent as referenceNo in every status request.
     */
    public String appointNo = "";
    /**
     * The single status request in flight. Each sender cancels it before replacing it; an
     * AsyncTask cancelled before completion delivers its result to onCancelled rather than
     * onPostExecute, so a late reply from a superseded request cannot redraw the screen.
     */
    BranchAsyncClass asyncT = new BranchAsyncClass();
    /**
     * Records which endpoint the latest request targeted: "10" for branch, "4", "5" or "15" for
     * hqms. onPostExecute reads it when the reply arrives to pick the parser, so it has to be set
     * before the request starts.
     */
    String destinationID = "";

    /**
     * Runs in this order: views, intent extras, header, key encryption (which schedules the first
     * timer), queue-list sync and screen texts, then the back_to_appointment listener. init() must
     * come before the extras are read because the extras are written straight into the views it
     * looks up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mobile_concierge_notification);
        Bundle bundle = new Bundle();
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        init();
        try {
            // An empty queueNo extra falls back to the last stored CommonData.QueueNumber, and a
            // non-empty one replaces that stored value. If the queueNo extra is absent, getString
            // returns null, equals throws, and the catch leaves officeNo and counterNo at their
            // empty defaults while screenName, appointNo and dateTime keep the values already
            // read.
            Bundle bn = getIntent().getExtras();
            if (bn != null) {
                if (bn != null) {
                    screenName = bn.getString("screen_name");
                    appointNo = bn.getString("AppointmentRefNo");
                    dateTime = bn.getString("date_time");
                    // Storing a non-empty queue number in CommonData lets a later launch that
                    // passes an empty queueNo extra show the same number.
                    if (bn.getString("queueNo").equals("")) {
                        queueNo = CommonData.QueueNumber;
                    } else {
                        queueNo = bn.getString("queueNo");
                        CommonData.QueueNumber = queueNo;
                    }
                    officeNo = bn.getString("officeNo");
                    counterNo = bn.getString("counterNo");
                    queueNumber.setText(queueNo);
                    counterNumberText.setText(counterNo);
                    CommonData.counterNumber = counterNo;
                }
            }
        } catch (Exception e) {
            e.getMessage();
        }
        // Installs the custom action bar header with its back, home and calendar buttons; their
        // listeners read the activity fields at click time, not at this point.
        headerMethod();
        final CommonData commonData = new CommonData(this);
        // A usable key starts encryption. A stored "server timeout" or "server unavailable" string
        // shows the matching error dialog. A null or empty stored key also shows a dialog, and
        // polling stays idle on both error paths because no encrypted key is produced.
        if (commonData.getPublicKey() != null && !commonData.getPublicKey().equalsIgnoreCase("")) {
            publicKey = commonData.getPublicKey();
            if (!publicKey.equalsIgnoreCase("server timeout") && !publicKey.equalsIgnoreCase("server unavailable")) {
                // On success rsa() fills encryptedNric and encryptedSecretValue and schedules the
                // first poll; onResume then replaces that timer with its own.
                NRIC_Encryption_method(NricInputActivity.username);
            } else {
                final String message;
                if (publicKey.equalsIgnoreCase("server timeout")) {
                    message = (getResources().getString(R.string.time_out));
                } else {
                    message = (getResources().getString(R.string.server_unavailable));
                }
                // The title and message carry custom-font spans. The dialog is not cancelable, so
                // only OK closes it; closing it does not retry encryption.
                final SpannableString titleSTR = new SpannableString(getResources().getString(R.string.app_name));
                titleSTR.setSpan(new TypeFace(getApplicationContext(), "fonts/Cabin-Bold.ttf"), 0, titleSTR.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                final SpannableString msgSTR = new SpannableString(message);
                msgSTR.setSpan(new TypeFace(getApplicationContext(), "fonts/Cabin-Regular.ttf"), 0, msgSTR.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                NotificationOnActivity.this.runOnUiThread(new Runnable() {
                    public void run() {
                        AlertDialog.Builder alertDialog = new AlertDialog.Builder(NotificationOnActivity.this, R.style.Theme_AppCompat_Light_Dialog);
                        alertDialog.setIcon(null);
                        alertDialog.setTitle(titleSTR);
                        alertDialog.setMessage(msgSTR);
                        alertDialog.setCancelable(false);
                        alertDialog.setPositiveButton(
                                "OK",
                                (dialog, which) -> dialog.dismiss());
                        alertDialog.create().show();
                    }
                });
            }
        } else {
            // publicKey is never assigned on this path, so it is still "" and the else branch is
            // taken. For example, a null stored key shows the server_unavailable message, not
            // time_out.
            final String message;
            if (publicKey.equalsIgnoreCase("server timeout")) {
                message = (getResources().getString(R.string.time_out));
            } else {
                message = (getResources().getString(R.string.server_unavailable));
            }
            final SpannableString titleSTR = new SpannableString(getResources().getString(R.string.app_name));
            titleSTR.setSpan(new TypeFace(getApplicationContext(), "fonts/Cabin-Bold.ttf"), 0, titleSTR.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            final SpannableString msgSTR = new SpannableString(message);
            msgSTR.setSpan(new TypeFace(getApplicationContext(), "fonts/Cabin-Regular.ttf"), 0, msgSTR.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            NotificationOnActivity.this.runOnUiThread(new Runnable() {
                public void run() {
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(NotificationOnActivity.this, R.style.Theme_AppCompat_Light_Dialog);
                    alertDialog.setIcon(null);
                    alertDialog.setTitle(titleSTR);
                    alertDialog.setMessage(msgSTR);
                    alertDialog.setCancelable(false);
                    alertDialog.setPositiveButton(
                            "OK",
                            (dialog, which) -> dialog.dismiss());
                    alertDialog.create().show();
                }
            });
        }
        // Syncs the shared queue list with this screen. In a non-empty list every entry whose ref
        // equals appointNo gets serving or missed flags according to screenName, and flag becomes
        // 1. An empty list gets one new queued, unacknowledged entry built from
        // CommonData.AppointmentRefNo and the extras.
        try {
            // This int shadows the boolean field flag for the rest of the try block. It only
            // records whether a list entry matched; the field is untouched here.
            int flag = 0;
            ApplicationClass applicationClass = (ApplicationClass) getApplicationContext();
            if (applicationClass.queueList.size() > 0) {
                // Every match is updated, not just the first, so duplicate refs all receive the
                // same flags. An entry with a null ref makes equals throw, and the catch skips the
                // rest of this block, including the screen texts below.
                for (int i = 0; i < applicationClass.queueList.size(); i++) {
                    if (applicationClass.queueList.get(i).getAppointmentRefNo().equals(appointNo)) {
                        if (screenName.equals("to_counter_screen")) {
                            applicationClass.queueList.get(i).setServing(true);
                            applicationClass.queueList.get(i).setQueued(false);
                            applicationClass.queueList.get(i).setMissedQueue(false);
                        } else if (screenName.equals("to_missed_queue")) {
                            applicationClass.queueList.get(i).setMissedQueue(true);
                            applicationClass.queueList.get(i).setQueued(false);
                            applicationClass.queueList.get(i).setServing(false);
                        }
                        flag = 1;
                    }
                }
            } else if (applicationClass.queueList.size() == 0) {
                // The new entry takes its ref from CommonData.AppointmentRefNo rather than
                // appointNo, and flag stays 0. Example: starting from an empty list with
                // screenName "to_counter_screen", this adds a queued entry, and the block below
                // adds a serving entry for appointNo, leaving two entries.
                flag = 0;
                String nricSuffix = ApplicationClass.takeLast(NricInputActivity.username, 6);
                AppointmentListQueue appointmentListQueue = new AppointmentListQueue();
                appointmentListQueue.setAppointmentRefNo(CommonData.AppointmentRefNo);
                appointmentListQueue.setQueueNumber(String.valueOf(queueNo));
                appointmentListQueue.setOfficeNumber(officeNo);
                appointmentListQueue.setNricNumber(nricSuffix);
                appointmentListQueue.setAppointmentDate(dateTime);
                appointmentListQueue.setQueued(true);
                appointmentListQueue.setAcknowledged(false);
                applicationClass.queueList.add(appointmentListQueue);
            } else if (applicationClass.queueList.get(0).getAppointmentRefNo().equals(appointNo)) {
                if (screenName.equals("to_counter_screen")) {
                    applicationClass.queueList.get(0).setServing(true);
                    applicationClass.queueList.get(0).setQueued(false);
                    applicationClass.queueList.get(0).setMissedQueue(false);
                } else if (screenName.equals("to_missed_queue")) {
                    applicationClass.queueList.get(0).setMissedQueue(true);
                    applicationClass.queueList.get(0).setQueued(false);
                    applicationClass.queueList.get(0).setServing(false);
                }
                flag = 1;
            }

            // When no existing entry matched, a serving entry for appointNo is appended so the
            // shared list records this ticket in the state the screen is about to show.
            if (screenName.equals("to_counter_screen") && (flag == 0)) {
                AppointmentListQueue appointmentListQueue = new AppointmentListQueue();
                appointmentListQueue.setAppointmentRefNo(appointNo);
                appointmentListQueue.setServing(true);
                appointmentListQueue.setQueued(false);
                appointmentListQueue.setMissedQueue(false);
                applicationClass.queueList.add(appointmentListQueue);
            }
            // Missed-turn layout: the missed-queue panel and back_to_appointment become visible,
            // and the counter field shows the missed_queue label instead of a number. When no
            // entry matched, a missed entry for appointNo is appended.
            if (screenName.equals("to_missed_queue")) {
                informationText.setText(getResources().getString(R.string.missed_queue_content));
                counterNumberText.setText(getResources().getString(R.string.missed_queue));
                missed_queue_secondLayout.setVisibility(View.VISIBLE);
                back_to_appointment.setVisibility(View.VISIBLE);
                queueNumber.setText(queueNo);
                mainTitle.setText("You have missed your turn");
                subTitle.setText("Please approach our staff for assistance");
                if (flag == 0) {
                    AppointmentListQueue appointmentListQueue = new AppointmentListQueue();
                    appointmentListQueue.setAppointmentRefNo(appointNo);
                    appointmentListQueue.setMissedQueue(true);
                    appointmentListQueue.setServing(false);
                    appointmentListQueue.setQueued(false);
                    applicationClass.queueList.add(appointmentListQueue);
                }
            } else if (screenName.equals("to_counter_screen")) {
                // Serving layout: the missed panel and button are hidden and the counter and level
                // are shown; for example, CommonData.level "3" displays "Level 3". A screenName
                // that is neither value leaves the layout from the XML untouched.
                informationText.setText(getResources().getString(R.string.current_queue_content));
                missed_queue_secondLayout.setVisibility(View.GONE);
                back_to_appointment.setVisibility(View.GONE);
                queueNumber.setText(queueNo);
                counterNumberText.setText(counterNo);
                levelNumberTextview.setText("Level " + CommonData.level);
                mainTitle.setText("It's your turn");
                subTitle.setText("We are ready to serve you");
            }
        } catch (Exception e) {
            e.getMessage();
        }

        // Repeats the list update and screen texts for the current screenName, then opens
        // MyAppointmentsList with class_redirect_name "to_missed_queue" and finishes. Unlike the
        // header back button and onBackPressed, it sends that redirect regardless of the flag
        // field.
        back_to_appointment.setOnClickListener(v -> {
            try {
                int flag = 0;
                ApplicationClass applicationClass = (ApplicationClass) getApplicationContext();
                if (applicationClass.queueList.size() > 0) {
                    for (int i = 0; i < applicationClass.queueList.size(); i++) {
                        if (applicationClass.queueList.get(i).getAppointmentRefNo().equals(appointNo)) {
                            if (screenName.equals("to_counter_screen")) {
                                applicationClass.queueList.get(i).setServing(true);
                                applicationClass.queueList.get(i).setQueued(false);
                                applicationClass.queueList.get(i).setMissedQueue(false);
                            } else if (screenName.equals("to_missed_queue")) {
                                applicationClass.queueList.get(i).setMissedQueue(true);
                                applicationClass.queueList.get(i).setQueued(false);
                                applicationClass.queueList.get(i).setServing(false);
                            }
                            flag = 1;
                        }
                    }
                } else if (applicationClass.queueList.get(0).getAppointmentRefNo().equals(appointNo)) {
                    if (screenName.equals("to_counter_screen")) {
                        applicationClass.queueList.get(0).setServing(true);
                        applicationClass.queueList.get(0).setQueued(false);
                        applicationClass.queueList.get(0).setMissedQueue(false);
                    } else if (screenName.equals("to_missed_queue")) {
                        applicationClass.queueList.get(0).setMissedQueue(true);
                        applicationClass.queueList.get(0).setQueued(false);
                        applicationClass.queueList.get(0).setServing(false);
                    }
                    flag = 1;
                }

                if (screenName.equals("to_counter_screen") && (flag == 0)) {
                    AppointmentListQueue appointmentListQueue = new AppointmentListQueue();
                    appointmentListQueue.setAppointmentRefNo(appointNo);
                    appointmentListQueue.setServing(true);
                    appointmentListQueue.setQueued(false);
                    appointmentListQueue.setMissedQueue(false);
                    applicationClass.queueList.add(appointmentListQueue);
                }
                if (screenName.equals("to_missed_queue")) {
                    informationText.setText(getResources().getString(R.string.missed_queue_content));
                    counterNumberText.setText(getResources().getString(R.string.missed_queue));
                    missed_queue_secondLayout.setVisibility(View.VISIBLE);
                    back_to_appointment.setVisibility(View.VISIBLE);
                    queueNumber.setText(queueNo);
                    mainTitle.setText("You have missed your turn");
                    subTitle.setText("Please approach our staff for assistance");
                    if (flag == 0) {
                        AppointmentListQueue appointmentListQueue = new AppointmentListQueue();
                        appointmentListQueue.setAppointmentRefNo(appointNo);
                        appointmentListQueue.setMissedQueue(true);
                        appointmentListQueue.setServing(false);
                        appointmentListQueue.setQueued(false);
                        applicationClass.queueList.add(appointmentListQueue);
                    }
                } else {
                    informationText.setText(getResources().getString(R.string.current_queue_content));
                    missed_queue_secondLayout.setVisibility(View.GONE);
                    back_to_appointment.setVisibility(View.GONE);
                    queueNumber.setText(queueNo);
                    counterNumberText.setText(counterNo);
                    levelNumberTextview.setText("Level " + CommonData.level);
                    mainTitle.setText("It's your turn");
                    subTitle.setText("We are ready to serve you");
                }
            } catch (Exception e) {
                e.getMessage();
            }

            // The slide transition is set after finish(), and applies to the switch into
            // MyAppointmentsList.
            Intent intent = new Intent(NotificationOnActivity.this, MyAppointmentsList.class);
            intent.putExtra("class_redirect_name", "to_missed_queue");
            startActivity(intent);
            finish();
            overridePendingTransition(R.anim.anim_slide_in_right,
                    R.anim.anim_slide_out_right);
        });
    }

    /** The queue entry of the ticket in hand (this appointment); added when the list holds none yet. */
    private AppointmentListQueue ticketInHand() {
        // Scans in list order and returns the first entry whose ref equals appointNo; if none
        // matches, it appends a bare entry carrying only the ref and returns that. Callers invoke
        // it three times in a row: only the first call can append, and the next two find the same
        // entry. Because equals is called on appointNo, entries with null refs are skipped, but a
        // null appointNo throws.
        ApplicationClass applicationClass = (ApplicationClass) getApplicationContext();
        for (AppointmentListQueue entry : applicationClass.queueList) {
            if (appointNo.equals(entry.getAppointmentRefNo())) {
                return entry;
            }
        }
        AppointmentListQueue entry = new AppointmentListQueue();
        entry.setAppointmentRefNo(appointNo);
        applicationClass.queueList.add(entry);
        return entry;
    }

    /**
     * Looks up every view the class uses later; it has to run after setContentView, or
     * findViewById returns null and the first setText throws.
     */
    private void init() {
        missed_queue_secondLayout = findViewById(R.id.missed_queue_secondLayout);
        counterNumberText = findViewById(R.id.counter_number_textview);
        levelNumberTextview = findViewById(R.id.level_number_textview);
        informationText = findViewById(R.id.information_text);
        queueNumber = findViewById(R.id.queueNumber);
        back_to_appointment = findViewById(R.id.back_to_appointment);
        mainTitle = findViewById(R.id.notification_mainTitle);
        subTitle = findViewById(R.id.notification_subTitle);
        // The red text colour for the queue, counter and level fields is set once here, and no
        // reply handler changes it.
        queueNumber.setTextColor(getResources().getColor(R.color.red_color));
        counterNumberText.setTextColor(getResources().getColor(R.color.red_color));
        levelNumberTextview.setTextColor(getResources().getColor(R.color.red_color));
    }

    /**
     * Replaces the action bar content with header_second. getSupportActionBar() must be non-null
     * here, so the activity theme has to supply an action bar.
     */
    private void headerMethod() {
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        int height = displayMetrics.heightPixels;
        float densityDpi = displayMetrics.density;
        int width = displayMetrics.widthPixels;
        float densityDpi1 = displayMetrics.density;
        final float scale = getResources().getDisplayMetrics().density;
        LayoutInflater layoutInflater = LayoutInflater.from(this);
        View customView = layoutInflater.inflate(R.layout.header_second, null);
        customView.setVisibility(View.VISIBLE);
        // The header height is 120 dp converted to pixels by multiplying by the display density;
        // for example, density 2.75 gives 330 px.
        ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, (int) (120 * scale));
        getSupportActionBar().setCustomView(customView, layoutParams);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        Toolbar parent = (Toolbar) customView.getParent();
        // Zeroing the toolbar's content insets lets the custom view span the full width instead of
        // starting after the default start inset.
        parent.setContentInsetsAbsolute(0, 0);
        TextView backButton;
        backButton = customView.findViewById(R.id.backButton);
        // Stops the timer first so no new poll starts while this handler leaves the screen. It
        // then repeats the list update and screen texts and opens MyAppointmentsList.
        backButton.setOnClickListener(view -> {
            if (timerObj != null) {
                timerObj.cancel();
                timerTask.cancel();
                timerObj.purge();

            }
            try {
                int flag = 0;
                ApplicationClass applicationClass = (ApplicationClass) getApplicationContext();
                if (applicationClass.queueList.size() > 0) {
                    for (int i = 0; i < applicationClass.queueList.size(); i++) {
                        if (applicationClass.queueList.get(i).getAppointmentRefNo().equals(appointNo)) {
                            if (screenName.equals("to_counter_screen")) {
                                applicationClass.queueList.get(i).setServing(true);
                                applicationClass.queueList.get(i).setQueued(false);
                                applicationClass.queueList.get(i).setMissedQueue(false);
                            } else if (screenName.equals("to_missed_queue")) {
                                applicationClass.queueList.get(i).setMissedQueue(true);
                                applicationClass.queueList.get(i).setQueued(false);
                                applicationClass.queueList.get(i).setServing(false);
                            }
                            flag = 1;
                        }
                    }
                } else if (applicationClass.queueList.get(0).getAppointmentRefNo().equals(appointNo)) {
                    if (screenName.equals("to_counter_screen")) {
                        applicationClass.queueList.get(0).setServing(true);
                        applicationClass.queueList.get(0).setQueued(false);
                        applicationClass.queueList.get(0).setMissedQueue(false);
                    } else if (screenName.equals("to_missed_queue")) {
                        applicationClass.queueList.get(0).setMissedQueue(true);
                        applicationClass.queueList.get(0).setQueued(false);
                        applicationClass.queueList.get(0).setServing(false);
                    }
                    flag = 1;
                }

                if (screenName.equals("to_counter_screen") && flag == 0) {
                    AppointmentListQueue appointmentListQueue = new AppointmentListQueue();
                    appointmentListQueue.setAppointmentRefNo(appointNo);
                    appointmentListQueue.setServing(true);
                    appointmentListQueue.setQueued(false);
                    appointmentListQueue.setMissedQueue(false);
                    applicationClass.queueList.add(appointmentListQueue);
                }
                if (screenName.equals("to_missed_queue")) {
                    informationText.setText(getResources().getString(R.string.missed_queue_content));
                    counterNumberText.setText(getResources().getString(R.string.missed_queue));
                    missed_queue_secondLayout.setVisibility(View.VISIBLE);
                    back_to_appointment.setVisibility(View.VISIBLE);
                    queueNumber.setText(queueNo);
                    mainTitle.setText("You have missed your turn");
                    subTitle.setText("Please approach our staff for assistance");
                    if (flag == 0) {
                        AppointmentListQueue appointmentListQueue = new AppointmentListQueue();
                        appointmentListQueue.setAppointmentRefNo(appointNo);
                        appointmentListQueue.setMissedQueue(true);
                        appointmentListQueue.setServing(false);
                        appointmentListQueue.setQueued(false);
                        applicationClass.queueList.add(appointmentListQueue);
                    }
                } else {
                    informationText.setText(getResources().getString(R.string.current_queue_content));
                    missed_queue_secondLayout.setVisibility(View.GONE);
                    back_to_appointment.setVisibility(View.GONE);
                    queueNumber.setText(queueNo);
                    counterNumberText.setText(counterNo);
                    levelNumberTextview.setText("Level " + CommonData.level);
                    mainTitle.setText("It's your turn");
                    subTitle.setText("We are ready to serve you");
                }
            } catch (Exception e) {
                e.getMessage();
            }
            // The navigation below runs whether or not the list update above threw. When
            // MainActivity.backNavigation is "main_concierge", a home_screen extra of the same
            // value is added so MyAppointmentsList can return there.
            Intent intent = new Intent();
            if (MainActivity.backNavigation.equalsIgnoreCase("main_concierge")) {
                intent = new Intent(NotificationOnActivity.this, MyAppointmentsList.class).putExtra("home_screen", "main_concierge");
            } else {
                intent = new Intent(NotificationOnActivity.this, MyAppointmentsList.class);
            }
            // This reads the boolean field flag, because the int flag above is scoped to the try
            // block. A missed-turn reply having set it gives "to_missed_queue"; otherwise the
            // redirect is "to_counter_screen".
            if (flag) {
                intent.putExtra("class_redirect_name", "to_missed_queue");
            } else {
                intent.putExtra("class_redirect_name", "to_counter_screen");
            }
            startActivity(intent);
            overridePendingTransition(R.anim.anim_slide_in_right,
                    R.anim.anim_slide_out_right);
            finish();
        });
        TextView homeButton = customView.findViewById(R.id.homeButton);
        homeButton.setVisibility(View.VISIBLE);
        // Clears the whole task and restarts MainActivity. The home_screen extra is
        // "Notification_current_screen" when serving and "to_missed_queue" for any other
        // screenName.
        homeButton.setOnClickListener(v -> {
            if (screenName.equals("to_counter_screen")) {
                startActivity(new Intent(NotificationOnActivity.this, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK)
                        .putExtra("home_screen", "Notification_current_screen"));
                overridePendingTransition(R.anim.anim_slide_in_right,
                        R.anim.anim_slide_out_right);
                finish();
            } else {
                startActivity(new Intent(NotificationOnActivity.this, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK)
                        .putExtra("home_screen", "to_missed_queue"));
                overridePendingTransition(R.anim.anim_slide_in_right,
                        R.anim.anim_slide_out_right);
                finish();
            }
        });
        // The calendar button is hidden, so its listener fires only if a layout change makes it
        // visible again.
        TextView calendarButton = customView.findViewById(R.id.calendarButton);
        calendarButton.setVisibility(View.GONE);
        calendarButton.setOnClickListener(v -> {
            addToCalendar(NotificationOnActivity.this);
        });
    }

    /**
     * Builds the branch status request (destId "10") with both encrypted fields, the office code
     * from CommonData and this ticket's ref and queue number. A fresh BranchAsyncClass runs on the
     * thread pool executor so polls do not wait behind other AsyncTasks on the default serial
     * executor.
     */
    private void branchQueueStatusAPI() {
        try {
            destinationID = "10";
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("nric", encryptedNric);
            jsonObject.put("secretKey", encryptedSecretValue);
            jsonObject.put("destId", "10");
            jsonObject.put("contentType", "JSON");
            jsonObject.put("apptType", "0008");
            jsonObject.put("branchCode", CommonData.AppointmentOfficeNo);
            jsonObject.put("referenceNo", appointNo);
            jsonObject.put("devtype", "ANDROID");
            jsonObject.put("queueNumber", queueNo);
            String json = jsonObject.toString();
            // An AsyncTask instance can run only once, so the old one is cancelled and a new one
            // created for every poll.
            asyncT.cancel(true);
            asyncT = new NotificationOnActivity.BranchAsyncClass();
            asyncT.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, json);
        } catch (Exception e) {
            e.getMessage();
        }
    }

    /**
     * Same request shape as the branch poll, but with destId "5" and no branchCode field.
     */
    private void DestinationFive() {
        try {
            destinationID = "5";
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("nric", encryptedNric);
            jsonObject.put("secretKey", encryptedSecretValue);
            jsonObject.put("destId", destinationID);
            jsonObject.put("contentType", "JSON");
            jsonObject.put("apptType", "0008");
            jsonObject.put("referenceNo", appointNo);
            jsonObject.put("devtype", "ANDROID");
            jsonObject.put("queueNumber", queueNo);
            String json = jsonObject.toString();
            asyncT.cancel(true);
            asyncT = new NotificationOnActivity.BranchAsyncClass();
            asyncT.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, json);
        } catch (Exception e) {
            e.getMessage();
        }
    }

    /**
     * Sends destId "4" with an empty apptType. Unlike the other senders it does not set
     * destinationID, so the caller sets "4" first, as the hqms reply handler does; otherwise the
     * reply would be parsed by whichever branch was selected last.
     */
    private void DestinationFour() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("nric", encryptedNric);
            jsonObject.put("secretKey", encryptedSecretValue);
            jsonObject.put("destId", "4");
            jsonObject.put("contentType", "JSON");
            jsonObject.put("apptType", "");
            jsonObject.put("referenceNo", appointNo);
            jsonObject.put("devtype", "ANDROID");
            jsonObject.put("queueNumber", queueNo);
            String json = jsonObject.toString();
            // Cancelling with interrupt allowed stops the previous task's reply from reaching
            // onPostExecute, so only this request's reply updates the screen.
            asyncT.cancel(true);
            asyncT = new NotificationOnActivity.BranchAsyncClass();
            asyncT.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, json);
        } catch (Exception e) {
            e.getMessage();
        }
    }


    /**
     * Reads the response body line by line and joins the lines with nothing between them, since
     * readLine drops line terminators: a body of two lines "{" and "}" comes back as "{}".
     * InputStreamReader here uses the platform default charset.
     */
    private String getStringFromInputStream(InputStream is) {
        BufferedReader br = null;
        StringBuilder sb = new StringBuilder();
        String line;
        try {
            br = new BufferedReader(new InputStreamReader(is));
            // An IOException partway through is swallowed, and the text read so far is returned,
            // which onPostExecute then tries to parse.
            while ((line = br.readLine()) != null) {
                sb.append(line);
            }

        } catch (IOException e1) {
            e1.getMessage();
        } catch (Exception e) {
            e.getMessage();
        } finally {
            // Closing the reader also closes the wrapped response stream.
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    e.getMessage();
                }
            }
        }

        return sb.toString();
    }

    /**
     * Generates a new random AES key on each call. The Base64 text of that key, not the raw bytes,
     * is what AESClassMethod hashes into the working cipher key and what rsa encrypts for the
     * server. The local encryptedNric shadows the field; rsa copies it into the field. Any failure
     * is swallowed and leaves encryptedSecretValue empty, so the timer keeps skipping.
     */
    private void NRIC_Encryption_method(String nric_value) {
        try {
            KeyGenerator kgen = KeyGenerator.getInstance("AES");
            // A 256-bit key is 32 bytes; Base64 without wrapping turns 32 bytes into a
            // 44-character string.
            kgen.init(256);
            byte[] raw = (kgen.generateKey()).getEncoded();
            String encodedString = Base64.encodeToString(raw, Base64.NO_WRAP);
            AESClassMethod(encodedString);
            String encryptedNric = AESencrypt(nric_value);
            rsa(encodedString, encryptedNric, publicKey);
        } catch (Exception e) {
            e.getMessage();
        }
    }

    /**
     * Derives the AES key as the SHA-256 digest of the key text's UTF-8 bytes. The digest is 32
     * bytes long, so the copy takes all of it and yields an AES-256 key. The cipher is AES in CBC
     * mode with PKCS5 padding, and its IV comes from getIV.
     */
    public void AESClassMethod(String key) throws NoSuchAlgorithmException, NoSuchPaddingException {
        MessageDigest sha = MessageDigest.getInstance("SHA-256");
        sha.update(key.getBytes(StandardCharsets.UTF_8));
        byte[] keyBytes = new byte[32];
        // keyBytes has exactly the digest length, so arraycopy copies the whole digest with
        // nothing truncated or padded.
        System.arraycopy(sha.digest(), 0, keyBytes, 0, keyBytes.length);
        cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        this.key = new SecretKeySpec(keyBytes, "AES");
        spec = getIV();
    }

    /**
     * Returns a 16-byte IV, the AES block size that CBC mode requires; a new array is built on
     * each call.
     */
    private AlgorithmParameterSpec getIV() {
        SecureRandom random = new SecureRandom();
        byte[] iv = {0, 0, 0, 0, 0, 0, 0, 0,
                0, 0, 0, 0, 0, 0, 0, 0};
        return new IvParameterSpec(iv);
    }

    /**
     * Re-initialises the cipher on every call with the fields set by AESClassMethod, so repeated
     * calls do not depend on earlier cipher state.
     */
    public String AESencrypt(String encryptOld)
            throws InvalidAlgorithmParameterException,
            InvalidKeyException,
            BadPaddingException, IllegalBlockSizeException {
        cipher.init(Cipher.ENCRYPT_MODE, key, spec);
        // PKCS5 padding rounds up to whole 16-byte blocks: a 9-character ASCII input gives 16
        // cipher bytes, which Base64 turns into 24 characters of output.
        byte[] encrypted = cipher.doFinal(encryptOld.getBytes(StandardCharsets.UTF_8));
        return new String(Base64.encode(encrypted, Base64.NO_WRAP), StandardCharsets.UTF_8);
    }

    /**
     * Stops the timer and cancels the running request whenever the screen leaves the foreground.
     * onResume builds a new timer, so polling resumes when the user returns.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (timerObj != null) {
            timerObj.cancel();
            timerTask.cancel();
            timerObj.purge();
        }
        if (asyncT != null) {
            asyncT.cancel(true);
        }
    }

    /**
     * Repeats onPause's cleanup. Cancelling a Timer or AsyncTask that is already cancelled has no
     * further effect, so running both methods in sequence is allowed.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (timerObj != null) {
            timerObj.cancel();
            timerTask.cancel();
            timerObj.purge();
        }
        if (asyncT != null) {
            asyncT.cancel(true);
        }
    }

    /**
     * Stores the AES-encrypted nric, then RSA-encrypts the Base64 AES key text and stores the
     * result Base64-encoded. Only when both steps succeed is the timer started. The listed checked
     * exceptions leave encryptedSecretValue empty; runtime exceptions propagate to the catch in
     * NRIC_Encryption_method.
     */
    private void rsa(String encodedString, String encryptedNRIC, String getPublicKey) {
        try {
            encryptedNric = encryptedNRIC;
            byte[] encryptedBytes1 = encrypt(encodedString, getPublicKey);
            encryptedSecretValue = Base64.encodeToString(encryptedBytes1, Base64.NO_WRAP);
            if (timerObj != null) {
                timerObj.cancel();
                timerTask.cancel();
                timerObj.purge();

            }
            // The first poll runs 1 s after scheduling and then every 5 s; for example, ticks fall
            // at about 1, 6, 11 and 16 s.
            timerObj = new Timer();
            timerTask = new MyTimerTask();
            timerObj.schedule(timerTask, 1000, 5000);
        } catch (BadPaddingException e) {
            e.getMessage();
        } catch (IllegalBlockSizeException e) {
            e.getMessage();
        } catch (InvalidKeyException e) {
            e.getMessage();
        } catch (NoSuchPaddingException e) {
            e.getMessage();
        } catch (NoSuchAlgorithmException e) {
            e.getMessage();
        }
    }

    /**
     * Builds the hqms status request (destId "15") used for S and R lists. It carries the same
     * fields as the branch request, with an empty apptType, and its reply is read by the "15"
     * branch of onPostExecute.
     */
    private void hqmsAPIMethod() {
        try {
            destinationID = "15";
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("nric", encryptedNric);
            jsonObject.put("secretKey", encryptedSecretValue);
            jsonObject.put("destId", destinationID);
            jsonObject.put("contentType", "JSON");
            jsonObject.put("apptType", "");
            jsonObject.put("referenceNo", appointNo);
            jsonObject.put("devtype", "ANDROID");
            jsonObject.put("queueNumber", queueNo);
            jsonObject.put("branchCode", CommonData.AppointmentOfficeNo);
            String json = jsonObject.toString();
            asyncT.cancel(true);
            asyncT = new NotificationOnActivity.BranchAsyncClass();
            asyncT.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, json);
        } catch (Exception e) {
            e.getMessage();
        }
    }

    /**
     * Encrypts with RSA and OAEP padding under the key parsed by getPublicKey. The cipher output
     * length equals the RSA modulus size; for example, a 2048-bit key always yields 256 bytes
     * whatever the input length.
     */
    public static byte[] encrypt(String text, String getPublicKey)
            throws BadPaddingException,
            IllegalBlockSizeException,
            InvalidKeyException,
            NoSuchPaddingException,
            NoSuchAlgorithmException {

        byte[] encryptedBytes = null;
        Cipher cipher = Cipher.getInstance("RSA/ECB/OAEPPADDING");
        cipher.init(Cipher.ENCRYPT_MODE, getPublicKey(getPublicKey));
        // getBytes() uses the platform default charset. The Base64 key text is ASCII, so it
        // becomes one byte per character, 44 bytes here, well within the OAEP input limit of
        // common RSA key sizes.
        encryptedBytes = cipher.doFinal(text.getBytes());
        return encryptedBytes;
    }

    /**
     * Decodes Base64 X.509 SubjectPublicKeyInfo text and builds an RSA PublicKey. It returns null
     * when the RSA algorithm or the key spec is rejected. Malformed Base64 makes Base64.decode
     * throw IllegalArgumentException, which is not caught here and reaches the caller.
     */
    public static PublicKey getPublicKey(String base64PublicKey) {
        PublicKey publicKey = null;
        try {
            X509EncodedKeySpec keySpec = new X509EncodedKeySpec(Base64.decode(base64PublicKey.getBytes(), Base64.NO_WRAP));
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            publicKey = keyFactory.generatePublic(keySpec);
            return publicKey;
        } catch (NoSuchAlgorithmException e) {
            e.getMessage();
        } catch (InvalidKeySpecException e) {
            e.getMessage();
        }
        return publicKey;
    }

    /**
     * Runs on the Timer's own background thread and only posts work to handler.
     */
    class MyTimerTask extends TimerTask {
        public void run() {
            // Hopping to the main thread matters because an AsyncTask must be started from the UI
            // thread, and the request builders read fields that the UI thread also changes.
            handler.post(new Runnable() {
                public void run() {
                    // Until rsa() has produced the encrypted key, each tick returns without
                    // sending.
                    if (encryptedSecretValue.isEmpty()) {
                        return;
                    }
                    // List type "B" polls the branch endpoint, and "S" or "R" polls hqms; with any
                    // other value the tick sends nothing.
                    if (CommonData.currentListType.equalsIgnoreCase("B")) {
                        branchQueueStatusAPI();
                    } else if (CommonData.currentListType.equalsIgnoreCase("S") || CommonData.currentListType.equalsIgnoreCase("R")) {
                        hqmsAPIMethod();
                    }
                }
            });
        }
    }

    /**
     * super.onBackPressed() already finishes this activity. The code after it still stops the
     * timer and starts MyAppointmentsList, choosing the redirect by the flag field; for example,
     * after a missed-turn reply it sends "to_missed_queue".
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (timerObj != null) {
            timerObj.cancel();
            timerTask.cancel();
            timerObj.purge();
        }
        if (flag) {
            Intent intent = new Intent(NotificationOnActivity.this, MyAppointmentsList.class);
            intent.putExtra("class_redirect_name", "to_missed_queue");
            startActivity(intent);
            finish();
            overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_right);
        } else {
            Intent intent = new Intent(NotificationOnActivity.this, MyAppointmentsList.class);
            intent.putExtra("class_redirect_name", "to_counter_screen");
            startActivity(intent);
            finish();
            overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_right);
        }
    }

    /**
     * If the local store already holds an event for appointNo, that event is updated. Otherwise
     * the method checks the read permission, lists the device calendars, lets the user pick one,
     * inserts an event titled with appointNo plus a 15-minute alert reminder, and records the new
     * event ID through dataSource.
     */
    private void addToCalendar(Context context) {
        ContentResolver cr = applicationContext.getContentResolver();
        long startTime = Calendar.getInstance().getTimeInMillis(); // Date of start event
        long endTime = Calendar.getInstance().getTimeInMillis(); // Date of end event
        if (dataSource.countCalendarEvent(appointNo) != 0) {
            CalendarEvent calendarEvent = dataSource.getCalendarEvent(appointNo);
            updateEvent(calendarEvent);
        } else {
            // requestPermissions is asynchronous. If permission is not yet granted, the flag stays
            // false on this call, and the picker appears only on a later call after the grant.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_CALENDAR)
                        != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.READ_CALENDAR},
                            REQUEST_PERMISSIONS_REQUEST_READ_CALENDAR);
                } else {
                    permissionReadCalendarGranted = true;
                }
            } else {
                permissionReadCalendarGranted = true;
            }
            // Queries the ID and display name of every calendar. The cursor is read and closed
            // only inside the permission branch below.
            Cursor cursor = cr.query(CalendarContract.Calendars.CONTENT_URI, // usable as an Uri
                    new String[]{
                            CalendarContract.Calendars._ID,   // 0
                            CalendarContract.Calendars.CALENDAR_DISPLAY_NAME   // 1
                    },
                    null,
                    null,
                    null);
            // With no calendars, moveToFirst is false and no dialog is shown.
            if (permissionReadCalendarGranted) {
                if (cursor.moveToFirst()) {
                    int prefCalendarCount = cursor.getCount();
                    String[] myCals = new String[prefCalendarCount];
                    final int[] myCalsId = new int[cursor.getCount()];
                    // Copies each row into parallel arrays so a dialog index maps straight to a
                    // calendar ID; for example, picking item 2 uses myCalsId[2].
                    for (int i = 0; i < myCals.length; i++) {
                        myCalsId[i] = cursor.getInt(0);
                        myCals[i] = cursor.getString(1);
                        cursor.moveToNext();
                    }
                    ContextThemeWrapper wrapper = new ContextThemeWrapper(NotificationOnActivity.this, R.style.Theme_AppCompat_Light_Dialog);
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(wrapper);
                    // No item starts selected (-1). Tapping an item inserts the event immediately,
                    // and the dialog closes.
                    alertDialog.setSingleChoiceItems(myCals, -1, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int selectedIndex) {
                            // The write permission is checked again at pick time. If it has to be
                            // requested, uri stays null, so nothing is inserted or recorded on
                            // this pick.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                if (ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_CALENDAR)
                                        != PackageManager.PERMISSION_GRANTED) {
                                    ActivityCompat.requestPermissions(NotificationOnActivity.this,
                                            new String[]{Manifest.permission.WRITE_CALENDAR},
                                            REQUEST_PERMISSIONS_REQUEST_WRITE_CALENDAR);
                                } else {
                                    permissionWriteCalendar = true;
                                }
                            } else {
                                permissionWriteCalendar = true;
                            }
                            ContentValues values = new ContentValues();
                            values.put(CalendarContract.Events.CALENDAR_ID, myCalsId[selectedIndex]);
                            values.put(CalendarContract.Events.TITLE, "HDB TEST" + appointNo);
                            // DTSTART receives the dateTime extra exactly as it was passed in.
                            values.put(CalendarContract.Events.DTSTART, dateTime);
                            values.put(CalendarContract.Events.HAS_ALARM, 1);
                            values.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
                            Uri uri = null;
                            if (permissionWriteCalendar) {
                                uri = cr.insert(CalendarContract.Events.CONTENT_URI, values);
                            }
                            if (uri != null) {
                                // The inserted event's URI ends in its numeric ID; for example, a
                                // path ending in /57 gives 57. That ID links the reminder and the
                                // stored CalendarEvent.
                                long eventID = Long.parseLong(uri.getLastPathSegment());
                                ContentValues reminders = new ContentValues();
                                reminders.put(CalendarContract.Reminders.EVENT_ID, eventID);
                                reminders.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT);
                                reminders.put(CalendarContract.Reminders.MINUTES, 15);
                                if (permissionWriteCalendar) {
                                    cr.insert(CalendarContract.Reminders.CONTENT_URI, reminders);
                                }
                                CalendarEvent calendarEvent = new CalendarEvent();
                                calendarEvent.setAppointNumber(appointNo);
                                calendarEvent.setEventId(eventID);
                                dataSource.updateCalendarEvent(calendarEvent);
                            }
                            dialog.cancel();
                        }
                    });

                    AlertDialog alert = alertDialog.create();
                    alert.show();
                }
                cursor.close();
            }
        }
    }

    /**
     * Rewrites the stored event so it starts and ends at the current time. If no row is updated,
     * for example when no event with that ID exists anymore, it inserts a new event into the
     * stored calendar with a 15-minute alert and saves the new ID.
     */
    public void updateEvent(CalendarEvent calendarEvent) {
        ContentResolver cr = getContentResolver();
        ContentValues values = new ContentValues();
        long startTime = Calendar.getInstance().getTimeInMillis();
        long endTime = Calendar.getInstance().getTimeInMillis();
        values.put(CalendarContract.Events.TITLE, "MobileConciergeTest " + calendarEvent.getAppointNumber());
        values.put(CalendarContract.Events.DTSTART, startTime);
        values.put(CalendarContract.Events.HAS_ALARM, 1);
        values.put(CalendarContract.Events.DTEND, endTime);
        values.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
        Uri eventUri = ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, calendarEvent.getEventId());
        // update returns the number of rows changed, so 0 means the event ID found no row.
        int rows = cr.update(eventUri, values, null, null);
        // The replacement copies the appointment number and calendar ID from the old record, but
        // takes the event ID from the new insert.
        if (rows == 0) {
            values = new ContentValues();
            values.put(CalendarContract.Events.CALENDAR_ID, calendarEvent.getCalendarid());
            values.put(CalendarContract.Events.TITLE, "MobileConciergeTest " + calendarEvent.getAppointNumber());
            values.put(CalendarContract.Events.DTSTART, startTime);
            values.put(CalendarContract.Events.HAS_ALARM, 1);
            values.put(CalendarContract.Events.DTEND, endTime);
            values.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_CALENDAR)
                        != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(getParent(),
                            new String[]{Manifest.permission.WRITE_CALENDAR},
                            REQUEST_PERMISSIONS_REQUEST_WRITE_CALENDAR);
                } else {
                    permissionWriteCalendar = true;
                }
            } else {
                permissionWriteCalendar = true;
            }
            Uri uri = null;
            if (permissionWriteCalendar) {
                uri = cr.insert(CalendarContract.Events.CONTENT_URI, values);
            }
            if (uri != null) {
                long eventID = Long.parseLong(uri.getLastPathSegment());
                ContentValues reminders = new ContentValues();
                reminders.put(CalendarContract.Reminders.EVENT_ID, eventID);
                reminders.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT);
                reminders.put(CalendarContract.Reminders.MINUTES, 15);
                cr.insert(CalendarContract.Reminders.CONTENT_URI, reminders);
                CalendarEvent calendarEvent1 = new CalendarEvent();
                calendarEvent1.setAppointNumber(calendarEvent.getAppointNumber());
                calendarEvent1.setEventId(eventID);
                calendarEvent1.setCalendarid(calendarEvent.getCalendarid());
                dataSource.updateCalendarEvent(calendarEvent1);
            }
        }
    }

    /**
     * Shows the level line only for S or R lists when the screen is not in the missed state. It
     * then restarts polling with a new Timer and task.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // For example, currentListType "S" with screenName "to_counter_screen" shows the level
        // line; "B" hides it whatever the screen.
        if (CommonData.currentListType.equalsIgnoreCase("R") || CommonData.currentListType.equalsIgnoreCase("S")) {
            if (!screenName.equalsIgnoreCase("to_missed_queue")) {
                levelNumberTextview.setVisibility(View.VISIBLE);
            } else {
                levelNumberTextview.setVisibility(View.GONE);
            }
        } else {
            levelNumberTextview.setVisibility(View.GONE);
        }
        if (timerObj != null) {
            timerObj.cancel();
            timerTask.cancel();
            timerObj.purge();
        }
        // onResume runs after onCreate, so this replaces the timer rsa scheduled there. Ticks
        // still do nothing until encryptedSecretValue is filled.
        timerObj = new Timer();
        timerTask = new MyTimerTask();
        timerObj.schedule(timerTask, 1000, 5000);
    }

    /**
     * The error dialog on screen, if any. Both error paths in onPostExecute skip building another
     * while it is showing, so five-second polls against a failing server raise one dialog at a
     * time.
     */
    private AlertDialog errorDialog;

    /**
     * Sends one status request per instance. doInBackground posts the JSON and returns the body or
     * an error token, and onPostExecute interprets it on the main thread using destinationID.
     */
    public class BranchAsyncClass extends AsyncTask<String, Void, String> {
        String jsonValue = "";

        @Override
        protected String doInBackground(String... params) {
            // A new DefaultHttpClient is created per request, and its connection manager is shut
            // down in finally, so connections do not outlive the task.
            HttpClient httpClient = new DefaultHttpClient();
            try {
                jsonValue = params[0];
                String hqmsURL = getResources().getString(R.string.take_appointment_url);
                HttpPost httpPost = new HttpPost(hqmsURL);
                StringEntity se = new StringEntity(jsonValue);
                httpPost.setEntity(se);
                httpPost.setHeader("Content-type", "application/json");
                HttpResponse httpResponse = httpClient.execute(httpPost);
                InputStream inputStream = null;
                String result = "";
                inputStream = httpResponse.getEntity().getContent();
                // Status 200 returns the body text, or "Did not work!" if there is no stream;
                // neither string's JSON parse is guaranteed to succeed. A transport IOException
                // returns "", which fails JSON parsing and shows the server_unavailable dialog.
                if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                    if (inputStream != null)
                        result = getStringFromInputStream(inputStream);
                    else
                        result = "Did not work!";
                } else {
                    // 408 or 504 becomes "server timeout"; any other non-200 status, such as 500,
                    // becomes "server unavailable".
                    if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_REQUEST_TIMEOUT || httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_GATEWAY_TIMEOUT) {
                        result = "server timeout";
                    } else {
                        result = "server unavailable";
                    }
                }
                return result;
            } catch (UnsupportedEncodingException ex) {
                ex.getMessage();
            } catch (IOException ex) {
                ex.getMessage();
            } finally {
                httpClient.getConnectionManager().shutdown();
            }
            return "";
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                // Error tokens from doInBackground show a non-cancelable dialog: time_out for
                // "server timeout", server_unavailable otherwise. The timer keeps running, so the
                // next tick retries.
                if (result.equalsIgnoreCase("server timeout") || result.equalsIgnoreCase("server unavailable")) {
                    final String message;
                    if (result.equalsIgnoreCase("server timeout")) {
                        message = (getResources().getString(R.string.time_out));
                    } else {
                        message = (getResources().getString(R.string.server_unavailable));
                    }
                    final SpannableString titleSTR = new SpannableString(getResources().getString(R.string.app_name));
                    titleSTR.setSpan(new TypeFace(getApplicationContext(), "fonts/Cabin-Bold.ttf"), 0, titleSTR.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    final SpannableString msgSTR = new SpannableString(message);
                    msgSTR.setSpan(new TypeFace(getApplicationContext(), "fonts/Cabin-Regular.ttf"), 0, msgSTR.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    NotificationOnActivity.this.runOnUiThread(new Runnable() {
                        public void run() {
                            // A dialog that is still showing suppresses a new one, so polls keep
                            // running without stacking dialogs.
                            if (errorDialog != null && errorDialog.isShowing())
                                return;
                            AlertDialog.Builder alertDialog = new AlertDialog.Builder(NotificationOnActivity.this, R.style.Theme_AppCompat_Light_Dialog);
                            alertDialog.setIcon(null);
                            alertDialog.setTitle(titleSTR);
                            alertDialog.setMessage(msgSTR);
                            alertDialog.setCancelable(false);
                            alertDialog.setPositiveButton(
                                    "OK",
                                    (dialog, which) -> dialog.dismiss());
                            errorDialog = alertDialog.create();
                            errorDialog.show();
                        }
                    });
                } else {
                    // A branch reply is acted on only when the current list is B and the body is
                    // not "ERROR_CODE:500". The body must hold an object "d" with a StatusCode; a
                    // missing key throws JSONException, and the catch shows server_unavailable.
                    if (destinationID.equalsIgnoreCase("10")) {
                        if (CommonData.currentListType.equalsIgnoreCase("B") && !result.equalsIgnoreCase("ERROR_CODE:500")) {
                            JSONObject jsonObject = new JSONObject(result);
                            JSONObject jsonObject2 = jsonObject.getJSONObject("d");
                            String statusCode = jsonObject2.getString("StatusCode");
                            // Status "0400" stops polling and hands over to
                            // Acknowledgement_Activity with the reference number.
                            if (statusCode.equalsIgnoreCase("0400")) {
                                if (timerObj != null) {
                                    timerObj.cancel();
                                    timerTask.cancel();
                                    timerObj.purge();
                                }
                                // The timer is cancelled before navigating, so no further tick
                                // starts a request while the activity finishes.
                                startActivity(new Intent(getApplicationContext(), Acknowledgement_Activity.class).putExtra("apptNo", appointNo));
                                overridePendingTransition(R.anim.anim_slide_in_left,
                                        R.anim.anim_slide_out_left);
                                finish();
                            } else if (statusCode.equalsIgnoreCase("0500") || statusCode.equalsIgnoreCase("0100") || statusCode.equalsIgnoreCase("0900")) {
                                // Statuses "0500", "0100" and "0900" stop polling and go to
                                // WaitingScreenActivity on page "1", passing the ticket details
                                // and list type.
                                if (timerObj != null) {
                                    timerObj.cancel();
                                    timerTask.cancel();
                                    timerObj.purge();
                                }
                                Intent nextActivity = new Intent(getApplicationContext(), WaitingScreenActivity.class);
                                nextActivity.putExtra("page", "1");
                                nextActivity.putExtra("queue_no", queueNo);
                                nextActivity.putExtra("AppointmentRefNo", CommonData.AppointmentRefNo);
                                nextActivity.putExtra("date_time", dateTime);
                                nextActivity.putExtra("officeNo", officeNo);
                                nextActivity.putExtra("listtype", CommonData.AppointmentListtype);
                                startActivity(nextActivity);
                                overridePendingTransition(R.anim.anim_slide_in_left,
                                        R.anim.anim_slide_out_left);
                                finish();
                            } else if (statusCode.equalsIgnoreCase("0600")) {
                                // Status "0600" shows the counter from the reply. The layout
                                // switch runs only when the screen is not already serving, so
                                // repeated polls just refresh the counter text, while the list
                                // entry is marked serving on each reply.
                                counterNo = jsonObject2.getString("Counter");
                                counterNumberText.setText(counterNo);
                                if (!screenName.equals("to_counter_screen")) {
                                    screenName = "to_counter_screen";
                                    informationText.setText(getResources().getString(R.string.current_queue_content));
                                    queueNumber.setText(queueNo);
                                    missed_queue_secondLayout.setVisibility(View.GONE);
                                    back_to_appointment.setVisibility(View.GONE);
                                    CommonData.counterNumber = counterNo;
                                    mainTitle.setText("It's your turn");
                                    subTitle.setText("We are ready to serve you");
                                }
                                ApplicationClass applicationClass = (ApplicationClass) getApplicationContext();
                                // Each ticketInHand call returns the same entry, so the three
                                // setters act on one record.
                                ticketInHand().setMissedQueue(false);
                                ticketInHand().setServing(true);
                                ticketInHand().setQueued(false);
                            } else if (statusCode.equalsIgnoreCase("0700")) {
                                // Status "0700" on a B list switches to the missed view once and
                                // sets flag; later identical replies change nothing because
                                // screenName already matches.
                                if (CommonData.AppointmentListtype.equalsIgnoreCase("B")) {
                                    if (!screenName.equals("to_missed_queue")) {
                                        screenName = "to_missed_queue";
                                        flag = true;
                                        informationText.setText(getResources().getString(R.string.missed_queue_content));
                                        counterNumberText.setText(getResources().getString(R.string.missed_queue));
                                        missed_queue_secondLayout.setVisibility(View.VISIBLE);
                                        back_to_appointment.setVisibility(View.VISIBLE);
                                        queueNumber.setText(queueNo);
                                        mainTitle.setText("You have missed your turn");
                                        subTitle.setText("Please approach our staff for assistance");
                                        ApplicationClass applicationClass1 = (ApplicationClass) getApplicationContext();
                                        ticketInHand().setMissedQueue(true);
                                        ticketInHand().setServing(false);
                                        ticketInHand().setQueued(false);
                                    }
                                } else if (CommonData.AppointmentListtype.equalsIgnoreCase("R") || CommonData.AppointmentListtype.equalsIgnoreCase("S")) {
                                    // For R or S lists, the entry is marked missed and the app
                                    // moves to WaitingScreenActivity; the timer stops through
                                    // onPause as this activity finishes.
                                    ApplicationClass applicationClass1 = (ApplicationClass) getApplicationContext();
                                    ticketInHand().setMissedQueue(true);
                                    ticketInHand().setServing(false);
                                    ticketInHand().setQueued(false);
                                    Intent nextActivity = new Intent(getApplicationContext(), WaitingScreenActivity.class);
                                    nextActivity.putExtra("page", "1");
                                    nextActivity.putExtra("queue_no", ApplicationClass.selectedQueueNumber);
                                    nextActivity.putExtra("AppointmentRefNo", CommonData.AppointmentRefNo);
                                    nextActivity.putExtra("date_time", dateTime);
                                    // This second queue_no put replaces the
                                    // ApplicationClass.selectedQueueNumber value set above, so
                                    // queueNo is what the waiting screen receives.
                                    nextActivity.putExtra("queue_no", queueNo);
                                    nextActivity.putExtra("officeNo", officeNo);
                                    nextActivity.putExtra("listtype", CommonData.AppointmentListtype);
                                    startActivity(nextActivity);
                                    overridePendingTransition(R.anim.anim_slide_in_left,
                                            R.anim.anim_slide_out_left);
                                    finish();
                                }
                            }
                        }
                    } else if (destinationID.equalsIgnoreCase("4")) {
                        // A destination "4" reply supplies counter_number and level. The screen
                        // switches to serving, flag is cleared, and the level line is shown
                        // whatever the list type.
                        JSONObject jsonObject = new JSONObject(result);
                        String counterNumber = jsonObject.getString("counter_number");
                        CommonData.level = jsonObject.getString("level");
                        flag = false;
                        levelNumberTextview.setVisibility(View.VISIBLE);
                        levelNumberTextview.setText("Level " + CommonData.level);
                        screenName = "to_counter_screen";
                        informationText.setText(getResources().getString(R.string.current_queue_content));
                        queueNumber.setText(queueNo);
                        counterNumberText.setText(counterNumber);
                        missed_queue_secondLayout.setVisibility(View.GONE);
                        back_to_appointment.setVisibility(View.GONE);
                        CommonData.counterNumber = counterNumber;
                        mainTitle.setText("It's your turn");
                        subTitle.setText("We are ready to serve you");
                        // Polling restarts here because the hqms branch cancelled the timer before
                        // sending this request. The first new poll fires 1 s after this reply,
                        // then every 5 s.
                        timerObj = new Timer();
                        timerTask = new MyTimerTask();
                        timerObj.schedule(timerTask, 1000, 5000);
                    } else if (destinationID.equalsIgnoreCase("15")) {
                        // queueStatusId defaults to "" when the key is absent. That matches no
                        // case below, so the screen stays as it is and the next tick polls again.
                        JSONObject jsonObject = new JSONObject(result);
                        String queueStatusId = "";
                        if (jsonObject.has("queueStatusId")) {
                            queueStatusId = jsonObject.getString("queueStatusId");
                        }

                        // These ids stop polling, set isFromServingScreenSilenceCall and go to
                        // WaitingScreenActivity with the queue_number taken from the reply. A
                        // reply without queue_number throws, and the error dialog appears instead.
                        if (queueStatusId.equals("1") || queueStatusId.equals("8") || queueStatusId.equals("9") || queueStatusId.equals("13") || queueStatusId.equals("14") || queueStatusId.equals("15") || queueStatusId.equals("16") || queueStatusId.equals("17") || queueStatusId.equals("18") || queueStatusId.equals("19") || queueStatusId.equals("20") || queueStatusId.equals("63")) {
                            if (timerObj != null) {
                                timerObj.cancel();
                                timerTask.cancel();
                                timerObj.purge();
                            }
                            isFromServingScreenSilenceCall = true;
                            Intent nextActivity = new Intent(getApplicationContext(), WaitingScreenActivity.class);
                            nextActivity.putExtra("page", "1");
                            nextActivity.putExtra("queue_no", jsonObject.getString("queue_number"));
                            nextActivity.putExtra("AppointmentRefNo", CommonData.AppointmentRefNo);
                            nextActivity.putExtra("date_time", dateTime);
                            nextActivity.putExtra("officeNo", officeNo);
                            nextActivity.putExtra("listtype", CommonData.AppointmentListtype);
                            startActivity(nextActivity);
                            overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left);
                            finish();
                        } else {
                            // Ids "2" and "7" stop polling and ask destination "4" for the
                            // counter. destinationID is set first so that reply is parsed by the
                            // "4" branch, which restarts the timer.
                            if (queueStatusId.equals("2") || queueStatusId.equals("7")) {
                                if (timerObj != null) {
                                    timerObj.cancel();
                                    timerTask.cancel();
                                    timerObj.purge();
                                }
                                // Without this assignment destinationID would still read "15", and
                                // the counter reply would be parsed as an hqms status.
                                destinationID = "4";
                                DestinationFour();
                            } else {
                                // Id "3" stops polling and opens Acknowledgement_Activity with the
                                // reference number.
                                if (queueStatusId.equals("3")) {
                                    if (timerObj != null) {
                                        timerObj.cancel();
                                        timerTask.cancel();
                                        timerObj.purge();
                                    }
                                    startActivity(new Intent(getApplicationContext(), Acknowledgement_Activity.class).putExtra("apptNo", appointNo));
                                    overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left);
                                    finish();
                                } else if (queueStatusId.equals("4")) {
                                    // Id "4" reapplies the missed view on every such reply, hides
                                    // the level line and marks the entry missed; unlike the B-list
                                    // case, it does not check screenName first. Id "5" changes
                                    // nothing.
                                    screenName = "to_missed_queue";
                                    flag = true;
                                    levelNumberTextview.setVisibility(View.GONE);
                                    informationText.setText(getResources().getString(R.string.missed_queue_content));
                                    counterNumberText.setText(getResources().getString(R.string.missed_queue));
                                    missed_queue_secondLayout.setVisibility(View.VISIBLE);
                                    back_to_appointment.setVisibility(View.VISIBLE);
                                    queueNumber.setText(queueNo);
                                    mainTitle.setText("You have missed your turn");
                                    subTitle.setText("Please approach our staff for assistance");
                                    ApplicationClass applicationClass = (ApplicationClass) getApplicationContext();
                                    ticketInHand().setMissedQueue(true);
                                    ticketInHand().setServing(false);
                                    ticketInHand().setQueued(false);
                                } else if (queueStatusId.equals("5")) {

                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // Any exception in this method, such as an empty or non-JSON body or a missing
                // key, ends here and shows server_unavailable unless an error dialog is already
                // showing; polling continues.
                e.getMessage();
                e.getMessage();
                final String message;
                message = (getResources().getString(R.string.server_unavailable));
                final SpannableString titleSTR = new SpannableString(getResources().getString(R.string.app_name));
                titleSTR.setSpan(new TypeFace(getApplicationContext(), "fonts/Cabin-Bold.ttf"), 0, titleSTR.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                final SpannableString msgSTR = new SpannableString(message);
                msgSTR.setSpan(new TypeFace(getApplicationContext(), "fonts/Cabin-Regular.ttf"), 0, msgSTR.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                NotificationOnActivity.this.runOnUiThread(new Runnable() {
                    public void run() {
                        if (errorDialog != null && errorDialog.isShowing())
                            return;
                        AlertDialog.Builder alertDialog = new AlertDialog.Builder(NotificationOnActivity.this, R.style.Theme_AppCompat_Light_Dialog);
                        alertDialog.setIcon(null);
                        alertDialog.setTitle(titleSTR);
                        alertDialog.setMessage(msgSTR);
                        alertDialog.setCancelable(false);
                        alertDialog.setPositiveButton(
                                "OK",
                                (dialog, which) -> dialog.dismiss());
                        errorDialog = alertDialog.create();
                        errorDialog.show();
                    }
                });
            }
        }
    }
}
