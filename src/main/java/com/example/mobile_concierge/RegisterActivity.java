/*
 * Checks the device's position against a fixed point, picks out the user's appointments dated
 * today, and on a button press requests a queue number from a server. onResume calls getDetails,
 * which filters the Intent's calendar events into parallel lists, and then getReferenceNo, which
 * chooses a dialog by distance and attaches the button listener. A press runs getPublicKey,
 * NRIC_Encryption_method, AESClassMethod, AESencrypt and rsa in that order. The chain ends in
 * getQueueNumber, which posts JSON, parses the XML reply and opens RevisedQueueActivity. The
 * position comes from a one-shot listener started by initGPSQuery and is shared with MainActivity
 * through static fields.
 */
package com.example.mobile_concierge;

import android.Manifest;
import android.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.core.app.ActivityCompat;

import com.example.mobile_concierge.dialogs.ConnectionDialog;
import com.example.mobile_concierge.dialogs.GenericDialogFragment;
import com.example.mobile_concierge.model.CalendarEvent;
import com.example.mobile_concierge.utils.DistanceManager;
import com.example.util.LogUtils;
import com.example.util.NewFunctionXML;
import com.example.util.TypeFaceUtil;

import hdb.android.CommonData;
import hdb.android.MainActivity;
import hdb.android.R;
import hdb.android.TypeFace;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.ExecutionException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Implements LocationListener with the same handling as MyLocationListener, but the listener that
 * initGPSQuery registers with the LocationManager is always a new MyLocationListener instance.
 */
public class RegisterActivity extends AppCompatActivity implements LocationListener {
    static String TAG = "RegisterActivity";
    /**
     * Static and written by parseQueueNumber on the background thread, then read in onPostExecute.
     * It keeps its previous value when a reply has no queue_number element.
     */
    static String queueNumber = "";
    /**
     * Set in getReferenceNo when exactly one appointment is dated today, or from the row the user
     * picks in showAppointments.
     */
    public static String appointmentNumber = "";
    Button register;
    /**
     * Static view references that onDestroy nulls, so the statics do not keep views alive after
     * the activity is gone.
     */
    public static TextView apptNoLabel, apptNoText;
    public static String appointmentTime = "", appointmentCode = "";
    /**
     * Computed only in getReferenceNo. The register click handler compares this stored value and
     * does not recompute it after its own initGPSQuery call.
     */
    double distance = 0.0;

    ArrayList<CalendarEvent> calEvents = new ArrayList<CalendarEvent>();
    /**
     * strDate is the selected appointment's date plus time. appointmentDate and cDate are
     * midnight-only values, so comparing them tests whether both fall on the same calendar day.
     */
    Date strDate, currentDate, scheduledDate, cDate, schedDate,appointmentDate;
    boolean late = false;
    /**
     * Index into calEvents of the appointment the launching Intent chose. It selects the date and
     * time used for the same-day and lateness checks, not the appointment picked in the dialog.
     */
    int page = 0;
    /**
     * Set once the user is within range and again when the selected appointment is dated today. It
     * gates opening RevisedQueueActivity.
     */
    boolean nextPage = false;
    boolean withinVicinity = true;
    Calendar currDate,apptDate;

    Thread loadLocationThread;

    /**
     * Four parallel lists in which index i of each describes the same today-dated event: the label
     * shown, the appointment number, the type code and the time.
     */
    ArrayList<String> schedule = new ArrayList<>();
    ArrayList<String> scheduleId = new ArrayList<>();
    ArrayList<String> scheduleType = new ArrayList<>();
    ArrayList<String> scheduleApptTime = new ArrayList<>();
    /**
     * Array copies of the four lists, needed because setSingleChoiceItems takes an array and the
     * click callback indexes calAppId, calType and calApptTime by the clicked row.
     */
    String[] calNames;
    String[] calAppId;
    String[] calType, calApptTime;
    String[] app = null;

    private static final int REQUEST_PERMISSIONS_REQUEST_CODE = 34;
    /**
     * Static holders for the latest fix. The listeners also copy it into
     * MainActivity.userSelectedLocation, which getReferenceNo reads.
     */
    public static Location userSelectedLocation, currentLocation;
    /**
     * Single static dialog slot. Each showLoading call overwrites it, so dismissLoading can reach
     * only the most recent dialog.
     */
    public static ProgressDialog progress;

    LocationManager locationManager;
    /**
     * Static, so initGPSQuery can unregister whichever listener was registered last before it
     * registers a new one.
     */
    public static LocationListener locationListener;

    /**
     * cipher, key and spec are filled by AESClassMethod and must be set before AESencrypt runs.
     */
    private Cipher cipher;

    private SecretKeySpec key;
    private AlgorithmParameterSpec spec;
    /**
     * Replaced in rsa by the Base64 RSA ciphertext of the AES key text. getQueueNumber then sends
     * it as secretKey.
     */
    String encryptedSecretValue = "SAMPLE_KEY";
    /**
     * Overwritten with the "message" field of the public-key response before rsa uses it.
     */
    String publicKey = "SAMPLE_KEY";

    /**
     * Builds the screen and styles the action bar. Appointment data is loaded later in onResume,
     * not here.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register);

        // Starts location updates before the rest of setup, so a fix may already exist by the time
        // onResume reaches getReferenceNo. Without permission it asks for it instead.
        initGPSQuery();
        TypeFaceUtil.overrideFont(this, "SERIF", "fonts/Cabin-Bold.ttf");
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayUseLogoEnabled(false);
        getSupportActionBar().setIcon(android.R.color.transparent);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.action_bar_color)));
        getSupportActionBar().setHomeActionContentDescription(getResources().getString(R.string.back_button));
        SpannableString s = new SpannableString("Mobile Concierge");
        // Applies the font to the whole title, from index 0 to its length.
        s.setSpan(new TypeFace(getApplicationContext(), "fonts/Cabin-Bold.ttf"), 0, s.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        getSupportActionBar().setTitle(s);

        TextView textview = (TextView) findViewById(R.id.step3);
        textview.setPaintFlags(textview.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        TextView register_text = (TextView) findViewById(R.id.register_text);
        s = new SpannableString("You can get a queue number upon your arrival at Sample Centre on your appointment date.");
        s.setSpan(new TypeFace(getApplicationContext(), "fonts/Cabin-Regular.ttf"), 0, s.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        register_text.setText(s);

        // The click listener is attached only in getReferenceNo, and only once a location is
        // known.
        register = (Button) findViewById(R.id.register);

    }

    /**
     * Reads the events from the Intent, keeps those dated today, then calls getReferenceNo.
     * Because it runs on every onResume, the lists are rebuilt from scratch each time.
     */
    public void getDetails() {
        apptNoLabel = (TextView) findViewById(R.id.apptNo);
        apptNoText = (TextView) findViewById(R.id.apptNoText);
        apptNoLabel.setVisibility(View.VISIBLE);
        apptNoText.setVisibility(View.VISIBLE);
        Intent intent = getIntent();
        calEvents = intent.getParcelableArrayListExtra("calEvents");
        // The page extra arrives as a decimal string, for example "2", which selects
        // calEvents.get(2).
        page = Integer.valueOf(intent.getStringExtra("page"));

        // Appointment date and time strings are joined with a space to match this pattern. The
        // other two formats carry no time, so parsing with them yields midnight.
        SimpleDateFormat dfDate  = new SimpleDateFormat("dd MMM yyyy HH:mm",Locale.getDefault()); // parse apptdate
        SimpleDateFormat dtCDate = new SimpleDateFormat("dd MMM yyyy",Locale.getDefault()); // date only
        DateFormat sdfc = new SimpleDateFormat("dd MMM yyyy",Locale.getDefault());  // current date

        //get sched date
        schedule = new ArrayList<>();
        // The lists are reset here so a resume does not append duplicates of the events found on
        // an earlier pass.
        scheduleId = new ArrayList<>();
        scheduleType = new ArrayList<>();
        scheduleApptTime = new ArrayList<>();

        try {
            // An index past the end of calEvents throws here and lands in the catch below, leaving
            // all four lists empty.
            strDate = dfDate.parse(calEvents.get(page).getAppointmentDate() + " " + calEvents.get(page).getAppointmentTime());
            appointmentDate = dtCDate.parse(calEvents.get(page).getAppointmentDate());
            currentDate = new Date(System.currentTimeMillis());
            //get current date
            currDate = Calendar.getInstance();
            // Formatting the current moment and parsing it back drops the time of day. This lets
            // compareTo against each midnight schedDate return 0 exactly on the same calendar day.
            cDate = dtCDate.parse(sdfc.format(currentDate));

            // Keeps every event dated today, not only the one at page. For example, with three
            // events of which two are today, schedule ends with size 2.
            for(int d=0;d<calEvents.size();d++){
                schedDate = dtCDate.parse(calEvents.get(d).getAppointmentDate());
                if(cDate.compareTo(schedDate)==0) {
                    // Type codes "F" and "C", in any case, get the "Resale Flat" label. Every
                    // other code gets "New Flat".
                    if( (calEvents.get(d).getTypeOfAppt().equalsIgnoreCase("F")) || (calEvents.get(d).getTypeOfAppt().equalsIgnoreCase("C")) ){
                        schedule.add("Resale Flat: " + calEvents.get(d).getAppointNumber());
                    } else {
                        schedule.add("New Flat: " + calEvents.get(d).getAppointNumber());
                    }
                    scheduleId.add(calEvents.get(d).getAppointNumber());
                    scheduleType.add(calEvents.get(d).getTypeOfAppt());
                    scheduleApptTime.add(calEvents.get(d).getAppointmentTime());

                }
            }

            // The arrays are sized from schedule, whose size always matches the other three lists
            // because each loop pass adds one entry to all four.
            calNames = new String[schedule.size()];
            calAppId = new String[schedule.size()];
            calType = new String[schedule.size()];
            calApptTime = new String[schedule.size()];

            for (int i = 0; i < schedule.size(); i++) {
                calNames[i] = schedule.get(i);
                calAppId[i] = scheduleId.get(i);
                calType[i] = scheduleType.get(i);
                calApptTime[i] = scheduleApptTime.get(i);
            }

        } catch(Exception e){
            LogUtils.error(getClass().getSimpleName(), "Exception : ", e);
        }

        getReferenceNo();
    }


    /**
     * With a known location it decides by distance what to tell the user and wires the register
     * button. Without one it only prompts for location services, so the button gets no listener on
     * that pass.
     */
    public void getReferenceNo() {


        if (MainActivity.userSelectedLocation != null) {

            // Distance between the selected location and the centre
            DecimalFormat df = new DecimalFormat("#.0000", DecimalFormatSymbols.getInstance(Locale.US));
            // Coordinates are rounded to four decimals with US symbols, so the formatted text
            // always uses a dot that Double.valueOf can parse whatever the device locale. The unit
            // of the result follows DistanceManager's "K" argument.
            distance = DistanceManager.getDistance(Double.valueOf(df.format(MainActivity.userSelectedLocation.getLatitude())), Double.valueOf(df.format(MainActivity.userSelectedLocation.getLongitude())), 1.332948, 103.84942, "K");
            if (distance <= 200) {
                nextPage = true;
                register.setEnabled(true);
               
                
                // showDialog removes the previous "show_dialog" fragment, so a later message on
                // this pass, such as the no-appointment one, replaces this welcome text.
                showDialog(getResources().getString(R.string.app_name), "Welcome to Sample Centre.");
                
                // Two or more appointments today: the user must pick one in showAppointments
                // before the appointment fields are set.
                if(schedule.size()>1) {
                    showAppointments();
                    register.setEnabled(true);
                }else{
                    if(schedule.size()<=1){
                        // No appointment today: the button is disabled, so no queue request can
                        // start.
                        if(schedule.size()==0){
                            showDialog(getResources().getString(R.string.app_name), "You do not have an appointment today.");
                            register.setEnabled(false);
                        }else {
                            // Exactly one appointment today: it is chosen automatically without
                            // showing the picker.
                            String s = "";
                            if ((scheduleType.get(0).equalsIgnoreCase("F")) || (scheduleType.get(0).equalsIgnoreCase("C"))) {
                                s = "Resale Flat";
                            } else {
                                s = "New Flat";
                            }
                            appointmentNumber = scheduleId.get(0);
                            appointmentCode = scheduleType.get(0);
                            appointmentTime = scheduleApptTime.get(0);
                            apptNoText.setText(s + ": " + appointmentNumber);
                        }
                    }
                }


            } else {
                // Out of range: the button keeps whatever enabled state it had before.
                showDialog(getResources().getString(R.string.app_name), "Please try again upon your arrival at Sample Centre.");
            }

            // Registered again on each getReferenceNo call, replacing the earlier listener.
            register.setOnClickListener(view -> {
                if (!isLocationServiceOn()) {
                    showEnableLocationDialog();
                } else {
                    // Refreshes the fix for later screens. The check below still uses the distance
                    // computed when getReferenceNo last ran, which happens on each onResume.
                    initGPSQuery();
                    if(distance <= 200){
                        // Starts the asynchronous key fetch, which ends in getQueueNumber when
                        // every step succeeds.
                        getPublicKey();

                    }else {
                        showDialog(getResources().getString(R.string.app_name), "Please try again upon your arrival at Sample Centre.");
                    }
                }


            });

        }else{
            checkForLocationServices();
        }
    }


    public void showEnableLocationDialog() {
        new ConnectionDialog().show(getSupportFragmentManager(), "LocateDialog");
    }

    public void checkForLocationServices() {
        if (!isLocationServiceOn()) {
            showEnableLocationDialog();
        }
    }

    /**
     * True when either the GPS or the network provider is enabled, so network-only positioning
     * also counts as on.
     */
    public boolean isLocationServiceOn() {
        LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

    }

    /**
     * Shows today's appointments as a single-choice list with no preselected row (-1). It cannot
     * be cancelled, so the user has to tap a row to close it.
     */
    public void showAppointments(){
        AlertDialog.Builder builder;

        Context context = new ContextThemeWrapper(this,R.style.Theme_AppCompat_Light_Dialog);
        builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        builder.setSingleChoiceItems(calNames, -1, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, final int i) {
                // Looks the view up again because apptNoText is a static field that onDestroy may
                // have cleared.
                apptNoText = (TextView) findViewById(R.id.apptNoText);
                String s = "";
                if ((calType[i].equalsIgnoreCase("F")) || (calType[i].equalsIgnoreCase("C"))) {
                    s = "Resale Flat ";
                } else {
                    s = "New Flat ";
                }
                // Stores the picked row in the public static appointment fields, from the parallel
                // arrays at index i.
                appointmentNumber = calAppId[i];
                appointmentCode = calType[i];
                appointmentTime = calApptTime[i];

                apptNoText.setText(s + ": " + appointmentNumber);

                // Restarts location updates after the choice, then closes the dialog.
                initGPSQuery();
                dialogInterface.cancel();
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();

    }


    /**
     * Posts the encrypted identifier and wrapped key to the appointment URL, then decides on the
     * UI thread whether to open RevisedQueueActivity. Only params[1] is read; rsa passes an empty
     * string as params[0].
     */
    public class getQueueNumber extends AsyncTask<String, Void, String> {
        AppCompatActivity currentActivity;
        String nricKey = "";
        String result = "";

        @Override
        protected void onPreExecute() {

            // Runs on the UI thread before doInBackground, so the loading dialog is visible for
            // the whole request.
            showLoading();
            currentActivity = RegisterActivity.this;
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            String responseXml = "";

            // Base64 AES ciphertext of the identifier produced by AESencrypt.
            this.nricKey = params[1];


            InputStream responseStream = null;
            try {
                HttpClient httpClient = new DefaultHttpClient();
                HttpPost httpPost = new HttpPost(CommonData.TAKE_APPOINTMENT_URL);

                // The body carries the AES ciphertext as nric and the RSA-wrapped AES key text as
                // secretKey. It asks for XML content, which is the format parseQueueNumber reads
                // below.
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("nric", nricKey);
                jsonObject.put("destId", "3");
                jsonObject.put("secretKey", encryptedSecretValue);
                jsonObject.put("contentType", "XML");
                jsonObject.put("devtype", "ANDROID");
                jsonObject.put("updtoken", "");
                jsonObject.put("acttype", "");
                jsonObject.put("subItem", "");
                jsonObject.put("token", "");
                String jsonString = jsonObject.toString();

                StringEntity entityjson = new StringEntity(jsonString);
                httpPost.setEntity(entityjson);
                httpPost.setHeader("Content-type", "application/json");

                HttpResponse response = httpClient.execute(httpPost);

                HttpEntity entity = response.getEntity();
                responseStream = entity.getContent();
                // If the entity has no content stream, responseXml stays "" and onPostExecute
                // shows the counter dialog.
                if(responseStream != null)
                    responseXml = getStringFromInputStream(responseStream);
            }catch (UnsupportedEncodingException u){
                LogUtils.error(getClass().getSimpleName(), "Exception : ", u);
            }catch (IOException io) {
                LogUtils.error(getClass().getSimpleName(), "Exception : ", io);

            }catch (JSONException e) {
                LogUtils.error(getClass().getSimpleName(), "Exception : ", e);

            }finally {
                if(responseStream != null){

                    try{
                        responseStream.close();
                    }
                    catch(IOException ioe){
                        LogUtils.error(getClass().getSimpleName(), "Exception : ", ioe);
                    }

                }
            }
            // The reply is parsed even when it is empty. Parser errors are caught inside
            // parseQueueNumber, and queueNumber then keeps its earlier value.
            ByteArrayInputStream inputStream = new ByteArrayInputStream(responseXml.getBytes(StandardCharsets.UTF_8));
            RegisterActivity.parseQueueNumber(inputStream);
            // Returns the raw XML rather than the parsed number. onPostExecute uses it only to
            // tell an empty reply from a real one.
            return responseXml;
        }

        @Override
        protected void onPostExecute(String result) {
            dismissLoading();

            // An empty reply or the literal text "null" skips every date check and goes straight
            // to the counter dialog.
            if(!result.equalsIgnoreCase("") && !result.equals("null")) {
                // Compares today with the date of the appointment at page, not with the one picked
                // in showAppointments.
                int compareVal = cDate.compareTo(appointmentDate);
                if (compareVal == 0) {
                    nextPage = true;

                    //check appt time
                    int hoursLate = currentDate.getHours() - strDate.getHours();

                    // Lateness is measured only when the current hour is not earlier than the
                    // appointment hour. Otherwise late keeps its earlier value, false at first.
                    if (hoursLate >= 0) {
                        // check total minutes
                        int minutesLate = hoursLate * 60 + currentDate.getMinutes() - strDate.getMinutes();
                        // With an appointment at 09:30 and the time now 09:50: hoursLate 0,
                        // minutes 0*60+50-30 = 20, so late. At 10:10: 1*60+10-30 = 40, so late. At
                        // 09:40: 10, so not late.
                        late = minutesLate > 15; // more than 15 minutes late

                    }


                } else {

                    nextPage = false;
                }

                if (nextPage) {


                    if (result != null) {
                            if(result.equalsIgnoreCase("")){

                                showDialog(getResources().getString(R.string.app_name), "Please proceed to the counter for assistance.");
                            }else{

                                // Passes the events, the late flag, the page index and the parsed
                                // queueNumber. page goes as a string, the same form in which this
                                // activity receives it.
                                Intent intent = new Intent(getApplicationContext(),RevisedQueueActivity.class);
                                intent.putParcelableArrayListExtra("calEvents", calEvents);
                                intent.putExtra("late", late);
                                intent.putExtra("page", "" + page);
                                intent.putExtra("queueNumber", queueNumber);
                                // The loading dialog is shown and dismissed around startActivity.
                                // onResume also calls dismissLoading when the user returns.
                                showLoading();
                                startActivity(intent);
                                dismissLoading();
                            }


                    } else {
                        showDialog(getResources().getString(R.string.app_name), "Please proceed to the counter for assistance.");
                    }


                } else {
                    showDialog(getResources().getString(R.string.app_name), "You do not have an appointment today.");
                }




            } else {
                GenericDialogFragment dialogFragment = GenericDialogFragment.newInstance("Sample Portal", "Please proceed to the counter for assistance.");
                dialogFragment.currentActivity = RegisterActivity.this;
                dialogFragment.show(getSupportFragmentManager(), "show_dialog");

            }

        }

        /**
         * Reads the stream line by line. readLine strips line breaks, so the lines are joined with
         * no separator, which leaves XML markup intact for parsing.
         */
        private String getStringFromInputStream(InputStream is) {

            BufferedReader br = null;
            StringBuilder sb = new StringBuilder();
            String line;
            try {

                br = new BufferedReader(new InputStreamReader(is));
                while ((line = br.readLine()) != null) {
                    sb.append(line);
                }

            } catch (IOException e) {
                LogUtils.error(getClass().getSimpleName(), "Exception : ", e);
            }catch (Exception e) {
                LogUtils.error(getClass().getSimpleName(), "Exception : ", e);
            }
            finally {
                if (br != null) {
                    try {
                        br.close();
                    } catch (IOException e) {
                        LogUtils.error(getClass().getSimpleName(), "Exception : ", e);
                    }
                }
            }

            return sb.toString();

        }
    }


    /**
     * Removes any dialog already shown under "show_dialog" and shows the new one under that tag.
     * executePendingTransactions makes the new fragment findable at once, so an immediate second
     * call replaces it.
     */
    private void showDialog(String appName, String result) {
        // DialogFragment.show() will take care of adding the fragment
        // in a transaction.  We also want to remove any currently showing
        // dialog, so make our own transaction and take care of that here.
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        Fragment prev = getSupportFragmentManager().findFragmentByTag("show_dialog");
        if (prev != null) {
            ft.remove(prev);
        }

        // Create and show the dialog.
        GenericDialogFragment newFragment = GenericDialogFragment.newInstance(appName, result);
        newFragment.show(getSupportFragmentManager(), "show_dialog");
        ft.commit();
        getSupportFragmentManager().executePendingTransactions();
    }



        /**
         * Remembers the text of the most recent TEXT event and copies it into queueNumber at each
         * closing queue_number tag. parser.getName() is null for TEXT events, but the name is
         * compared only on END_TAG, where it is set.
         */
        public static String parseQueueNumber(InputStream in) {
        try {
            XmlPullParser parser = NewFunctionXML.parse(in);
            int eventType = parser.getEventType();
            String text = "";
            String name = "";
            while (eventType != XmlPullParser.END_DOCUMENT) {
                name = parser.getName();
                switch (eventType) {
                    case XmlPullParser.TEXT:
                        text = parser.getText();
                        break;

                    case XmlPullParser.END_TAG:
                        if (name.equalsIgnoreCase("queue_number")) {
                            // The text is never reset, so an empty queue_number element takes the
                            // last text seen before it. With several such elements, the last one
                            // wins.
                            queueNumber = text;
                        }
                        break;
                    default:
                        break;
                }
                eventType = parser.next();
            }
        }catch (IOException io) {
            LogUtils.error(TAG.getClass().getSimpleName(), "Exception : ", io);

        }
        catch (XmlPullParserException e) {
            LogUtils.error(TAG.getClass().getSimpleName(), "Exception : ", e);

        }
        catch (Exception e) {
            LogUtils.error(TAG.getClass().getSimpleName(), "Exception : ", e);

        }
        // Returns the static field, which still holds the value from an earlier call if this reply
        // had no queue_number element.
        return queueNumber;
    }





    /**
     * Shows a cancelable, indeterminate loading dialog and stores it in the static progress.
     */
    public void showLoading() {
        SpannableString s = new SpannableString("Loading. Please wait...");
        s.setSpan(new TypeFace(getApplicationContext(), "fonts/Cabin-Regular.ttf"), 0, s.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        progress = ProgressDialog.show(new ContextThemeWrapper(this, R.style.Theme_AppCompat_Light_Dialog), "", s, true, true, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                try {
                    if (loadLocationThread != null) {
                        // Clears the field before interrupting, so a second cancel finds null and
                        // does nothing.
                        Thread dlThread = loadLocationThread;
                        loadLocationThread = null;
                        dlThread.interrupt();
                    }
                } catch (Exception ex) {
                    LogUtils.error(getClass().getSimpleName(), "Exception : ", ex);
                }
            }
        });

    }


    public void dismissLoading() {
        // dismiss progress here
        if (progress != null) progress.dismiss();
    }

    /**
     * Registers a fresh location listener on the best enabled provider. On Android M and later it
     * first needs the runtime fine-location permission; without it, it only requests that
     * permission and registers nothing.
     */
    public void initGPSQuery() {

        // Get location Manager Instance
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            // Both branches do the same registration. Below M the permission is granted at install
            // time, so no runtime check is made.
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                // Assign lm instance to LocationManager.
                locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                // create criteria instance to use for best location provider method
                Criteria criteria = new Criteria();
                // With no power or accuracy requirement, getBestProvider(criteria, true) picks
                // among enabled providers only, and returns null when none is enabled.
                criteria.setPowerRequirement(Criteria.NO_REQUIREMENT);
                criteria.setAccuracy(Criteria.NO_REQUIREMENT);

                // call getBestProvider method
                String provider = locationManager.getBestProvider(criteria, true);

                if (locationListener != null) {
                    // Unregisters the previous listener so that at most one listener set up by
                    // this method is active.
                    locationManager.removeUpdates(locationListener);
                }
                locationListener = new MyLocationListener();
                // When no provider is enabled, no updates are requested and the location stays
                // unchanged until a later call.
                if (provider != null) {
                    locationManager.requestLocationUpdates(provider, 0, 0, locationListener);
                }

            } else {

                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_PERMISSIONS_REQUEST_CODE);

            }

        } else {
            // Assign lm instance to LocationManager.
            locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            // create criteria instance to use for best location provider method
            Criteria criteria = new Criteria();
            // Same setup as the M-and-later branch: no requirements, enabled providers only.
            criteria.setPowerRequirement(Criteria.NO_REQUIREMENT);
            criteria.setAccuracy(Criteria.NO_REQUIREMENT);
            // call getBestProvider method
            String provider = locationManager.getBestProvider(criteria, true);
            // Initialize the Event
            if (locationListener != null) {
                locationManager.removeUpdates(locationListener);
            }
            locationListener = new MyLocationListener();
            if (provider != null) {
                // minTime 0 and minDistance 0 ask for every fix, but the listener removes itself
                // after the first non-null one.
                locationManager.requestLocationUpdates(provider, 0, 0, locationListener);
            }
        }
    }


    /**
     * Stores a non-null fix in both static fields and stops updates, so it acts once per
     * registration.
     */
    @Override
    public void onLocationChanged(Location location) {
        if (location != null) {

            userSelectedLocation = location;
            MainActivity.userSelectedLocation=userSelectedLocation;
            locationManager.removeUpdates(locationListener);
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onProviderDisabled(String provider) {

    }

    /**
     * One-shot listener: the first non-null fix is stored in both static fields, and the listener
     * is unregistered through the static locationListener.
     */
    private class MyLocationListener implements LocationListener {

        @Override
        public void onLocationChanged(Location location) {
            if (location != null) {

                userSelectedLocation = location;
                MainActivity.userSelectedLocation = userSelectedLocation;
                locationManager.removeUpdates(locationListener);
            }
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {

        }

        @Override
        public void onProviderEnabled(String provider) {

        }

        @Override
        public void onProviderDisabled(String provider) {

        }
    }

    /**
     * Deliberately empty and does not call super, so saved view state is not restored. The screen
     * is rebuilt in onResume instead.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
    }


    /**
     * Stops location updates while the screen is not in the foreground.
     */
    @Override
    protected void onPause() {
        if (locationManager != null && locationListener != null) {
            locationManager.removeUpdates(locationListener);
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Dismisses the dialog before clearing the static references, so no dialog is left showing
        // for a destroyed activity.
        dismissLoading();
        progress = null;
        apptNoLabel = null;
        apptNoText = null;
        super.onDestroy();
    }

    /**
     * Reloads the appointment data on every return to the screen, but only while a location
     * provider is on; otherwise it only prompts to enable one.
     */
    @Override
    protected void onResume() {
        if (!isLocationServiceOn()) {
            showEnableLocationDialog();
        }else {

            getDetails();
        }
        dismissLoading();
        super.onResume();
    }

    @Override
    public boolean onOptionsItemSelected (MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            // The action-bar home button closes this screen without going through any other
            // handling.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed(){
        finish();
        super.onBackPressed();
    }

    /**
     * Fetches the server's RSA public key. The anonymous subclass handles the reply on the UI
     * thread. An empty reply shows the counter dialog, a reply without "message" does nothing, and
     * malformed JSON is logged.
     */
    private void getPublicKey() {
        String getPubKeyURL = getString(R.string.get_public_key);
        HttpGetRequest getRequest = new HttpGetRequest() {
            @Override
            protected void onPostExecute(String getResponse) {
                super.onPostExecute(getResponse);
                try {
                    if (getResponse == null || getResponse.equals("") || getResponse.equals("null")) {
                        showDialog(getResources().getString(R.string.app_name), "Please proceed to the counter for assistance.");
                    } else {
                        JSONObject jsonObj = new JSONObject(getResponse);
                        if (jsonObj.has("message")) {
                            publicKey = jsonObj.getString("message");
                            // The identifier to encrypt is read from NricInputActivity.username.
                            NRIC_Encryption_method(NricInputActivity.username);
                        }
                    }
                } catch (JSONException e) {
                    LogUtils.error(TAG, "Exception : ", e);
                }
            }
        };
        getRequest.execute(getPubKeyURL);
    }

    /**
     * Generates a new 256-bit AES key on each press and encodes it in Base64. The cipher key comes
     * from this Base64 text through AESClassMethod, and rsa wraps the same text for the server.
     */
    private void NRIC_Encryption_method(String ic) {
        try {

            KeyGenerator keyGen = KeyGenerator.getInstance("AES");
            keyGen.init(256);
            SecretKey secretKey = keyGen.generateKey();
            String secretKeyStg = Base64.getEncoder().encodeToString(secretKey.getEncoded());
            AESClassMethod(secretKeyStg);
            String encryptedBase64Value = AESencrypt(ic);

            rsa(secretKeyStg, encryptedBase64Value, publicKey);

        }catch (Exception e){
            LogUtils.error(getClass().getSimpleName(), "Exception : ", e);
        }
    }

    /**
     * The AES key is the SHA-256 digest of the key text's UTF-8 bytes. The digest is 32 bytes, so
     * the copy fills keyBytes exactly for AES-256.
     */
    public void AESClassMethod(String keyStg){
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            digest.update(keyStg.getBytes("UTF-8"));
            byte[] keyBytes = new byte[32]; // for AES-256
            System.arraycopy(digest.digest(), 0, keyBytes, 0, keyBytes.length);
            cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            key = new SecretKeySpec(keyBytes, "AES");

            spec = getIV();
        } catch (IOException a) {
            LogUtils.error(getClass().getSimpleName(), "Exception : ", a);
        }catch (Exception cipherException) {
            LogUtils.error(getClass().getSimpleName(), "Exception : ", cipherException);
        }
    }

    /**
     * Returns a 16-byte IV, the AES block size that CBC mode needs.
     */
    private AlgorithmParameterSpec getIV() {
        SecureRandom random = new SecureRandom();
        byte[] iv = new byte[16];
        return new IvParameterSpec(iv);
    }

    /**
     * Re-initialises the cipher on every call and returns Base64 ciphertext. Any failure,
     * including a cipher left null by a failed AESClassMethod, is logged and returns "".
     */
    public String AESencrypt(String plainText){
        String encryptedText="";
        try {
            cipher.init(Cipher.ENCRYPT_MODE, key, spec);
            byte[] cipherText = cipher.doFinal(plainText.getBytes("UTF-8"));
            encryptedText = new String(Base64.getEncoder().encode(cipherText), "UTF-8");
        }catch(Exception e){
            LogUtils.error(getClass().getSimpleName(), "Exception : ", e);
        }
        return encryptedText;
    }
    /**
     * RSA-encrypts the AES key text and, on success, starts getQueueNumber with the identifier
     * ciphertext as its second argument. If the key text cannot be parsed, getPublicKey returns
     * null and cipher.init throws InvalidKeyException, which is logged and starts no request.
     */
    private void rsa(String secretKeyStg, String encryptedBase64Value, String publicKeyBase64Value)  {
        try {
            try {
                encryptedSecretValue = Base64.getEncoder().encodeToString(encrypt(secretKeyStg, publicKeyBase64Value));
                // The request starts only when the encoded value differs from the field's initial
                // text.
                if (!encryptedSecretValue.equalsIgnoreCase("SAMPLE_KEY")) {
                new getQueueNumber().execute("", encryptedBase64Value);}
            }  catch (BadPaddingException e) {
                LogUtils.error(getClass().getSimpleName(), "Exception : ", e);
            } catch (IllegalBlockSizeException e) {
                LogUtils.error(getClass().getSimpleName(), "Exception : ", e);
            }   catch (InvalidKeyException e) {
                LogUtils.error(getClass().getSimpleName(), "Exception : ", e);
            }   catch (NoSuchPaddingException e) {
                LogUtils.error(getClass().getSimpleName(), "Exception : ", e);
            }
        } catch (NoSuchAlgorithmException e) {
            LogUtils.error(getClass().getSimpleName(), "Exception : ", e);
        }
    }

    /**
     * Encrypts with RSA and OAEP padding under the given key. The plain text here is Base64, so it
     * is ASCII and encodes the same under any default charset.
     */
    public static byte[] encrypt(String plainText, String publicKeyBase64Value) throws BadPaddingException, IllegalBlockSizeException,
            InvalidKeyException, NoSuchPaddingException, NoSuchAlgorithmException {
        Cipher cipher=Cipher.getInstance("RSA/ECB/OAEPPADDING");
        cipher.init(Cipher.ENCRYPT_MODE, getPublicKey(publicKeyBase64Value));
        return cipher.doFinal(plainText.getBytes());
    }

    /**
     * Decodes Base64 text as an X.509 key. It returns null on an unknown algorithm or a bad key
     * spec. Invalid Base64 throws IllegalArgumentException, which is not caught here or in rsa and
     * ends logged in NRIC_Encryption_method.
     */
    public static PublicKey getPublicKey(String stringKey) {
        PublicKey key = null;
        try {
            X509EncodedKeySpec keySpec = new X509EncodedKeySpec(Base64.getDecoder().decode(stringKey.getBytes()));
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            key = keyFactory.generatePublic(keySpec);
        } catch (NoSuchAlgorithmException e) {
            LogUtils.error(TAG.getClass().getSimpleName(), "Exception : ", e);
        } catch (InvalidKeySpecException e) {
            LogUtils.error(TAG.getClass().getSimpleName(), "Exception : ", e);
        }

        return key;
    }

    /**
     * Reads a GET response body as text in the background with 15-second connect and read
     * timeouts. It returns null on any IOException, including error statuses whose input stream
     * cannot be opened.
     */
    public class HttpGetRequest extends AsyncTask<String, Void, String> {

        public static final String REQUEST_METHOD = "GET";
        public static final int READ_TIMEOUT = 15000;
        public static final int CONNECTION_TIMEOUT = 15000;
        final int EXPECTED_BUFFER_DATA = 1024;
        InputStreamReader streamReader = null;

        @Override
        protected String doInBackground(String... params) {
            String stringUrl = params[0];
            String result = null;
            int inputLine;
            try {
                //Create a URL object holding our url
                URL myUrl = new URL(stringUrl);
                //Create a connection
                HttpURLConnection connection = (HttpURLConnection)
                        myUrl.openConnection();
                //Set methods and timeouts
                connection.setRequestMethod(REQUEST_METHOD);
                // Both timeouts are in milliseconds, so each allows 15 seconds.
                connection.setReadTimeout(READ_TIMEOUT);
                connection.setConnectTimeout(CONNECTION_TIMEOUT);

                //Connect to our url
                connection.connect();
                //Create a new InputStreamReader
                streamReader = new InputStreamReader(connection.getInputStream());
                //Create a new buffered reader and String Builder
                BufferedReader reader = new BufferedReader(streamReader);
                StringBuilder stringBuilder = new StringBuilder();
                //Read characters until the end of the stream
                while ((inputLine = reader.read()) != -1) {
                    // Reads one char at a time through the buffer, so line breaks in the body are
                    // kept, unlike getStringFromInputStream.
                    stringBuilder.append((char) inputLine);
                }
                //Close our InputStream and Buffered reader
                reader.close();
                streamReader.close();
                //Set our result equal to our stringBuilder
                result = stringBuilder.toString();
            } catch (IOException e) {
                LogUtils.error(getClass().getSimpleName(), "Exception : ", e);
                result = null;
            } finally {
                try {
                    if (streamReader != null) {
                        streamReader.close();
                    }
                } catch (Exception e) {
                    e.getMessage();
                }
            }
            //Return the result
            return result;
        }

        /**
         * Does nothing beyond super. Callers such as getPublicKey override it to use the response.
         */
        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

        }
    }
}
