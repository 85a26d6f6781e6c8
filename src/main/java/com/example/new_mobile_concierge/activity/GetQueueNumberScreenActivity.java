/*
 * Shows one appointment of type branch ("B"), sales ("S") or resale ("R") and lets the user take a
 * queue number only on the appointment day and only near the office. onCreate reads the intent
 * extras, fills the views and loads the branch office list from assets. It then encrypts the user
 * id: a fresh AES key encrypts it, and the server's RSA public key wraps that AES key. Fused
 * location fixes drive a single travel-time lookup, driving then transit, which also sets the look
 * of the get-queue-number button. A tap on that button checks the date and the distance, then
 * sends JSON through BranchAsyncClass. Branch posts one destination 9 request, while sales and
 * resale chain steps 3, 15 and 4 through destinationId. State is shared through static fields of
 * this class, CommonData and ApplicationClass.
 */
package com.example.new_mobile_concierge.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.provider.Settings;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;

import com.example.ApplicationClass;
import com.example.mobile_concierge.NricInputActivity;
import com.example.mobile_concierge.datalayer.DataSource;
import com.example.mobile_concierge.model.DocumentList;
import com.example.mobile_concierge.utils.DistanceManager;
import com.example.new_mobile_concierge.model.AppointmentListQueue;
import com.example.new_mobile_concierge.model.BranchAddress;
import com.example.new_mobile_concierge.model.BranchDocumentData;
import com.example.new_mobile_concierge.model.DocumentData;
import com.example.new_mobile_concierge.model.SaleDocumentData;
import com.example.util.LogUtils;
import com.example.util.TypeFaceUtil;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.firebase.analytics.FirebaseAnalytics;

import hdb.android.CommonData;
import hdb.android.MainActivity;
import hdb.android.R;
import hdb.android.TypeFace;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.ExecutionException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity takes GoogleApiClient connection callbacks and fused-location updates itself, so
 * onConnected starts updates and onLocationChanged receives them. Its four screen buttons route
 * through the single onClick below. The inner AsyncTask classes read and write the activity's
 * fields directly, so those fields are the shared state between the UI thread and the background
 * requests.
 */
public class GetQueueNumberScreenActivity extends AppCompatActivity implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener, View.OnClickListener {
    /**
     * Both values are in milliseconds and go into the LocationRequest built by
     * startLocationUpdates. With both at 2000, a fix is asked for every two seconds and none is
     * delivered faster than that.
     */
    private final long UPDATE_INTERVAL = 2000;  /* 2 secs */
    private final long FASTEST_INTERVAL = 2000; /* 2 sec */
    /**
     * Static, so BranchAsyncClass and both travel-time tasks see the same dialog. onCreate creates
     * one before any task runs, so their isShowing calls find an object. Each BranchAsyncClass
     * then replaces it with the dialog it shows in onPreExecute.
     */
    private static ProgressDialog progress;
    private Button register_for_appointment, doc_to_bring, show_map;
    private TextView addressText, branch_caseId, dateView, dateInfo, travelTime, publicTransportTime;
    /**
     * Taken from the "numCase" extra. Destination 9 sends it as referenceNo, and the missed-queue
     * path stores it in the queue entry. Being static, it keeps its value after this activity
     * finishes.
     */
    private static String AppointmentRefNo = "";
    private TextView office_name;
    /**
     * Latest device position from onLocationChanged. 0.0 in either one means no fix yet, and every
     * distance and route step skips its work in that case.
     */
    double latValue = 0.0, lngValue = 0.0;
    /**
     * Destination point for the distance check and the route lookups. For "B" it is refilled from
     * the matching branch entry, and for "R" and "S" from one fixed pair, each time a check runs.
     */
    double officeLatValue = 0.0, officeLngValue = 0.0;
    DataSource dataSource;
    FirebaseAnalytics mFirebaseAnalytics;
    Bundle params;
    /**
     * date has the form "dd MMM yyyy" and is parsed by every day-difference check. date_time also
     * carries a time of day and is parsed by addToDeviceCalendar after its comma is removed.
     */
    private String custType = "", date = "", date_time = "";
    private String address = "";
    /**
     * Appointment codes from the extras. They are sent in destination 3 and 15 requests, passed to
     * the document screen and to the resale challenge task.
     */
    private static String codeApptm = "", caseApptm = "";
    /**
     * listtype picks the whole flow: "B" branch, "S" sales, "R" resale. It is compared with
     * equalsIgnoreCase throughout, so a null value would throw in those checks. officeNo matches a
     * branch id in the office list.
     */
    String listtype = "", officeNo = "", personName = "", topic1 = "";
    ImageView mobileNumberEdit;
    RelativeLayout mobileNumberLayout;
    TextView mobileNumberView;
    /**
     * Mobile number sent by destination 9. When it is empty, a branch tap opens the number prompt
     * instead of sending a request.
     */
    String mobileNumberString = "";
    Bundle extras;
    ProgressBar textLoader;
    ProgressBar public_transport_textLoader;
    Dialog dialog;
    /**
     * Filled by rsa after the encryption in onCreate. Every destination request sends both values,
     * so a request made before that step carries their initial empty strings.
     */
    String encryptedSecretValue = "", encryptedNric = "";
    /**
     * Holds the server's RSA public key in base64 once onCreate copies it from CommonData. Until
     * then it keeps the empty string it starts with.
     */
    String publicKey = "", distanceMeters = "";
    ArrayList<DocumentList> docuLists = new ArrayList<>();
    /**
     * Request codes that onRequestPermissionsResult switches on, to tell the calendar answer from
     * the location answer.
     */
    private static final int REQUEST_PERMISSIONS_REQUEST_READ_CALENDAR = 101;
    private static final int REQUEST_PERMISSIONS_REQUEST_WRITE_CALENDAR = 102;
    private static final int REQUEST_PERMISSIONS_REQUEST_LOCATION = 103;
    /**
     * True while the calendar write permission is known to be held. addToDeviceCalendar builds the
     * calendar picker only when it is true.
     */
    boolean permissionWriteCalendar = false;
    /**
     * Set from the same "numCase" extra as AppointmentRefNo. It is matched against queueList
     * entries and sent as referenceNo in destinations 3, 4 and 15.
     */
    public String appointNo = "";
    /**
     * Static, and set to true by the document parsers once a document list has been parsed. For
     * resale, setDoc_to_bring opens the document screen only when it is true.
     */
    static boolean flag;
    /**
     * Result slot shared by both travel-time tasks. The transit task clears it first, so an empty
     * transit answer is not mistaken for the earlier driving time.
     */
    String durationMin = "";
    public static Location currentLocation, userSelectedLocation;
    /**
     * cipher, key and spec are set together by AESClassMethod and read by AESencrypt.
     * AESClassMethod must therefore run before any encryption.
     */
    private Cipher cipher;
    private SecretKeySpec key;
    private AlgorithmParameterSpec spec;
    /**
     * Makes the travel-time lookup start once per resume instead of on every two-second fix.
     * onResume clears it and onLocationChanged sets it.
     */
    boolean directionAPICalled = false;
    /**
     * Holds the one server request in flight. Each destination call cancels it and builds a new
     * task, because an AsyncTask instance can run only once.
     */
    BranchAsyncClass branchAsyncT = new BranchAsyncClass();
    /**
     * Step marker for the sales/resale chain, going "3", then "15", then "4".
     * BranchAsyncClass.onPostExecute reads it to decide how to parse the reply, so it must be set
     * before each request starts.
     */
    String destinationId = "";
    /**
     * True only while a tap on the get-queue-number button is being handled. getQueueNumberClicked
     * clears it before acting, so the same style pass never sends twice.
     */
    boolean getQueueNumberButtonClicked = false;
    /**
     * meter is tested with meter <= distanceToCheck. It starts at 251, one above the limit, so the
     * test fails and registration stays closed until a real distance has been computed.
     */
    double distanceToCheck = 250;
    double meter = distanceToCheck + 1.0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.appoinment_reg_layout);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        params = new Bundle();
        // The views must be bound before anything below writes to them. headerMethod also loads
        // the branch office list that the address lookup further down reads, so this order
        // matters.
        init();
        // The client is only built here. It connects in onStart, and location updates begin in
        // onConnected.
        buildGoogleAPIClient();
        headerMethod();
        ContextThemeWrapper cw = new ContextThemeWrapper(GetQueueNumberScreenActivity.this, R.style.Theme_AppCompat_Light_Dialog);
        // Creating the dialog here makes the static progress field non-null before any task calls
        // isShowing on it.
        progress = new ProgressDialog(cw);
        this.setFinishOnTouchOutside(true);
        dataSource = DataSource.getInstance(GetQueueNumberScreenActivity.this);
        DocumentList doc = new DocumentList();
        ArrayList<DocumentList> docLists1 = new ArrayList<>();
        for (int i = 0; i < docuLists.size(); i++) {
            doc = new DocumentList();
            doc.setAppointNumber(appointNo);
            doc.setAppointNumber(appointNo);
            doc.setChecked("N");
            doc.setDocument("Document " + (i + 1));
            docLists1.add(doc);
        }
        // With no extras, nothing is filled in and no encryption runs. appointmentDateDetails then
        // fails to parse the empty date, its catch leaves the date line unchanged, and only the
        // click listeners are set.
        extras = getIntent().getExtras();
        if (extras != null) {
            AppointmentRefNo = extras.getString("numCase");
            address = extras.getString("address");
            String location = extras.getString("location");
            date_time = extras.getString("date_time");
            date = extras.getString("date");
            custType = extras.getString("custType");
            codeApptm = extras.getString("codeApptm");
            caseApptm = extras.getString("caseapptm");
            listtype = extras.getString("listtype");
            officeNo = extras.getString("officeNo");
            personName = extras.getString("personName");
            topic1 = extras.getString("topic1");
            mobileNumberString = extras.getString("mobileNo");
            // Copied into CommonData so later screens can read the number and list type without
            // the extras.
            CommonData.mobileNo = mobileNumberString;
            CommonData.currentListType = listtype;
            branch_caseId.setText(getResources().getString(R.string.apptNo_label) + " " + AppointmentRefNo);
            // Branch appointments show the office name from the "address" extra and the mobile
            // number row. Sales and resale hide that row and use fixed titles.
            if (listtype.equalsIgnoreCase("B")) {
                office_name.setText(CommonData.capitalize(address));
                mobileNumberLayout.setVisibility(View.VISIBLE);
                // Shows the number as a grey label followed by the number in black, with a space
                // after the fourth digit. An 8-digit abcdefgh becomes "abcd efgh.". The number
                // must have at least 4 characters, or substring throws here, outside any catch.
                if (CommonData.mobileNo != null && !CommonData.mobileNo.equals("")) {
                    SpannableStringBuilder stringBuilder = new SpannableStringBuilder();
                    SpannableString label = new SpannableString(getResources().getString(R.string.mobile_number_is) + " ");
                    label.setSpan(new ForegroundColorSpan(Color.GRAY), 0, label.length(), 0);
                    stringBuilder.append(label);
                    String number = CommonData.mobileNo;
                    number = number.substring(0, 4) + " " + number.substring(4);
                    SpannableString formattedNumber = new SpannableString(number + ".");
                    formattedNumber.setSpan(new ForegroundColorSpan(Color.BLACK), 0, formattedNumber.length(), 0);
                    stringBuilder.append(formattedNumber);
                    mobileNumberView.setText(stringBuilder, TextView.BufferType.SPANNABLE);
                }
            } else if (listtype.equalsIgnoreCase("S")) {
                office_name.setText("Sales Appointment");
                mobileNumberLayout.setVisibility(View.GONE);
            } else if (listtype.equalsIgnoreCase("R")) {
                office_name.setText("Resale Appointment");
                mobileNumberLayout.setVisibility(View.GONE);
            }
            dateView.setText(date_time);
            appointNo = extras.getString("numCase");
            try {
                if (listtype.equalsIgnoreCase("B")) {
                    if (ApplicationClass.branchAddressArrayList.size() > 0) {
                        for (int i = 0; i < ApplicationClass.branchAddressArrayList.size(); i++) {
                            // Each branch whose trimmed id equals officeNo, ignoring case,
                            // overwrites the text, so the last match in the list wins. No match
                            // leaves the address text unchanged.
                            if (officeNo.equalsIgnoreCase(ApplicationClass.branchAddressArrayList.get(i).getBranch_office_id())) {
                                String fullAddress = ApplicationClass.branchAddressArrayList.get(i).getAddress();
                                // The address is split on the word "Singapore" and rebuilt with a
                                // line break before it, so "X Singapore Y" becomes "X \nSingapore
                                // Y". If the word is missing, addressParts[1] throws, and the
                                // catch below leaves the address text unset. Text after a second
                                // occurrence of the word is dropped.
                                String[] addressParts = fullAddress.split("Singapore");
                                String address1 = addressParts[0] + "\nSingapore" + addressParts[1];
                                String office = ApplicationClass.branchAddressArrayList.get(i).getName() + "\n" + address1;
                                addressText.setText(office);
                                // selectedAddress is the destination for mapDirection and the
                                // event location written by addToDeviceCalendar.
                                CommonData.selectedAddress = office;
                            }
                        }
                    }
                } else if (listtype.equalsIgnoreCase("S")) {
                    // Sales and resale read their address from CommonData.AppointmentLocation
                    // instead of the branch list, with the same split and the same rule that the
                    // word must appear.
                    String[] addressParts = CommonData.AppointmentLocation.split("Singapore");
                    addressText.setText(addressParts[0] + "\nSingapore" + addressParts[1]);
                    CommonData.selectedAddress = addressParts[0] + "\nSingapore" + addressParts[1];
                } else if (listtype.equalsIgnoreCase("R")) {
                    String[] addressParts = CommonData.AppointmentLocation.split("Singapore");
                    addressText.setText(addressParts[0] + "\nSingapore" + addressParts[1]);
                    CommonData.selectedAddress = addressParts[0] + "\nSingapore" + addressParts[1];
                }
            } catch (Exception e) {
                e.getMessage();
            }
            CommonData commonData = new CommonData(GetQueueNumberScreenActivity.this);
            // With no stored public key, the user id cannot be encrypted. The screen only shows an
            // error dialog, and the encrypted fields stay empty for any later request.
            if ((commonData.getPublicKey() == null) || (commonData.getPublicKey().equalsIgnoreCase(""))) {
                String message = "";
                // The timeout text is chosen only when publicKey reads "server timeout". Any other
                // value gives the server-unavailable text.
                if (publicKey.equalsIgnoreCase("server timeout")) {
                    message = getResources().getString(R.string.time_out);
                } else {
                    message = getResources().getString(R.string.server_unavailable);
                }
                SpannableString title = new SpannableString(getResources().getString(R.string.app_name));
                // Title and message get the bold and regular custom fonts through spans. The
                // dialog cannot be cancelled and is closed only with OK.
                TypeFace typeFaceSpan = new TypeFace(getApplicationContext(), "fonts/Cabin-Bold.ttf");
                title.setSpan(typeFaceSpan, 0, title.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                SpannableString styledMessage = new SpannableString(message);
                TypeFace typeFaceSpan1 = new TypeFace(getApplicationContext(), "fonts/Cabin-Regular.ttf");
                styledMessage.setSpan(typeFaceSpan1, 0, styledMessage.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                final SpannableString message1 = styledMessage;
                final SpannableString title1 = title;
                // runOnUiThread runs the block at once when called on the UI thread, as it is in
                // onCreate.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        new AlertDialog.Builder(GetQueueNumberScreenActivity.this,
                                R.style.Theme_AppCompat_Light_Dialog)
                                .setIcon(null)
                                .setTitle(title1)
                                .setMessage(message1).setCancelable(false)
                                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                }).create().show();
                    }
                });
            } else {
                // A stored key exists, but the local copy holds one of the two error strings that
                // a failed key fetch produces elsewhere.
                if ((publicKey.equalsIgnoreCase("server timeout")) || (publicKey.equalsIgnoreCase("server unavailable"))) {
                    String message = "";
                    if (publicKey.equalsIgnoreCase("server timeout")) {
                        message = getResources().getString(R.string.time_out);
                    } else {
                        message = getResources().getString(R.string.server_unavailable);
                    }
                    SpannableString title = new SpannableString(getResources().getString(R.string.app_name));
                    TypeFace typeFaceSpan = new TypeFace(getApplicationContext(), "fonts/Cabin-Bold.ttf");
                    title.setSpan(typeFaceSpan, 0, title.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    SpannableString styledMessage = new SpannableString(message);
                    TypeFace typeFaceSpan1 = new TypeFace(getApplicationContext(), "fonts/Cabin-Regular.ttf");
                    styledMessage.setSpan(typeFaceSpan1, 0, styledMessage.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    final SpannableString message1 = styledMessage;
                    final SpannableString title1 = title;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            new AlertDialog.Builder(GetQueueNumberScreenActivity.this,
                                    R.style.Theme_AppCompat_Light_Dialog)
                                    .setIcon(null)
                                    .setTitle(title1)
                                    .setMessage(message1).setCancelable(false)
                                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    }).create().show();
                        }
                    });
                } else {
                    // The key is copied in here, and the user id is encrypted only on this path.
                    // NricInputActivity.username must already hold the id when onCreate runs.
                    publicKey = commonData.getPublicKey();
                    NRIC_Encryption_method(NricInputActivity.username);
                }
            }
        }
        // Runs whether or not extras arrived. With no date, the parse fails and is caught.
        appointmentDateDetails();
        // Listeners are attached last, so every view is filled before a tap can reach onClick.
        register_for_appointment.setOnClickListener(this);
        doc_to_bring.setOnClickListener(this);
        show_map.setOnClickListener(this);
        mobileNumberEdit.setOnClickListener(this);
    }

    /**
     * Writes the "your appointment is ..." line by comparing the appointment date with
     * MainActivity.serverDate, both cut down to whole days.
     */
    private void appointmentDateDetails() {
        Calendar calendar = Calendar.getInstance();
        DateFormat formatter = new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH);
        try {
            calendar.setTime(formatter.parse(date));
            // Formatting the server date and parsing it back with the same day-only pattern drops
            // the time of day. Both calendars then stand at midnight, and diff counts whole days.
            String currentDateandTime = formatter.format(MainActivity.serverDate);
            Calendar todayCal = Calendar.getInstance();
            todayCal.setTime(formatter.parse(currentDateandTime));
            // Example: an appointment two days after the server date gives diff = 172,800,000 ms
            // and days = 172,800,000 / 86,400,000 = 2. month_diff = 2,592,000 / 172,800,000 = 0,
            // so the text reads "Your appointment is in 2 days".
            long diff = calendar.getTimeInMillis() - todayCal.getTimeInMillis();
            long monthlimit = (long) (30 * 24 * 60 * 60);
            long days = 0;
            long month_diff = 0;
            if (diff != 0) {
                // Integer division truncates, and an appointment before the server date gives a
                // negative day count.
                days = diff / (1000 * 60 * 60 * 24);
                month_diff = (monthlimit) / diff;
            }
            if (month_diff == 0) {
                // Only the same calendar day gives days == 0 and the "today" text. The next day
                // gives 1 and the "tomorrow" text.
                if (days == 0) {
                    dateInfo.setText(R.string.your_appointment_is_today);
                } else if (days == 1) {
                    dateInfo.setText(R.string.your_appointment_is_tomorrow);
                } else {
                    dateInfo.setText("Your appointment is in " + days + " days");
                }
            } else {
                dateInfo.setText("Your appointment is in " + month_diff + " month " + days + " days");
            }
        } catch (ParseException e) {
            e.getMessage();
        }
    }

    /**
     * Replaces the action bar with a custom header view holding home, calendar and back controls,
     * then loads the branch office list.
     */
    private void headerMethod() {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        final float scale = metrics.density;
        View viewActionBar = LayoutInflater.from(this).inflate(R.layout.header_second, null);
        viewActionBar.setVisibility(View.VISIBLE);
        ActionBar.LayoutParams params = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
                ActionBar.LayoutParams.MATCH_PARENT);
        // The header height is 120 dp turned into pixels with the screen density. At density 2.0
        // it is 240 px.
        params.height = (int) (120 * scale);
        getSupportActionBar().setCustomView(viewActionBar, params);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        // The custom view's parent is the action bar's Toolbar. Its content insets are zeroed so
        // the header spans the full width.
        Toolbar parent = (Toolbar) viewActionBar.getParent();
        parent.setContentInsetsAbsolute(0, 0);
        // Makes the SERIF typeface resolve to the Cabin regular font. showAlertScreen's
        // Typeface.SERIF text relies on this.
        TypeFaceUtil.overrideFont(GetQueueNumberScreenActivity.this, "SERIF", "fonts/Cabin-Regular.ttf");
        TextView homeButton = viewActionBar.findViewById(R.id.homeButton);
        homeButton.setVisibility(View.VISIBLE);
        homeButton.setOnClickListener(v -> {
            // CLEAR_TOP with REORDER_TO_FRONT brings the existing main screen forward instead of
            // stacking a new one. The extra names this screen as the origin.
            startActivity(new Intent(GetQueueNumberScreenActivity.this, MainActivity.class).
                    addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_CLEAR_TOP).putExtra("home_screen", "Reg_appointment_screen"));
            overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_right);
            finish();
        });
        TextView calendarButton = viewActionBar.findViewById(R.id.calendarButton);
        calendarButton.setVisibility(View.VISIBLE);
        // Uses the same confirmation dialog that onRequestPermissionsResult reopens after the
        // calendar permission is granted.
        calendarButton.setOnClickListener(v -> calendarDialog("Mobile@Concierge", "Add appointment to calendar"));
        TextView backTextView = viewActionBar.findViewById(R.id.backButton);
        backTextView.setOnClickListener(v -> {
            Intent intent = new Intent();
            // When the user came from the main concierge screen, the list is opened with that
            // origin so its own back step returns there.
            if (MainActivity.backNavigation.equalsIgnoreCase("main_concierge")) {
                intent = new Intent(GetQueueNumberScreenActivity.this,
                        MyAppointmentsList.class).putExtra("home_screen", "main_concierge");
            } else {
                intent = new Intent(GetQueueNumberScreenActivity.this, MyAppointmentsList.class);
            }
            intent.putExtra("class_redirect_name", "Register_for_appointment");
            startActivity(intent);
            overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_right);
            finish();
        });
        // Called here so ApplicationClass.branchAddressArrayList is filled before onCreate looks
        // up the office address.
        branchOfficeAddressFromJSONFile();
    }

    /**
     * The button labelled "NO" sits in the positive slot and only cancels. The one labelled "YES"
     * sits in the negative slot and starts addToDeviceCalendar, which may first ask for the
     * calendar permission.
     */
    public void calendarDialog(String title, String message) {
        new AlertDialog.Builder(GetQueueNumberScreenActivity.this, R.style.Theme_AppCompat_Light_Dialog)
                .setIcon(null)
                .setTitle(title).setCancelable(false)
                .setMessage(message)
                .setPositiveButton("NO", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                })
                .setNegativeButton("YES", (dialog, which) -> {
                    addToDeviceCalendar();
                }).create().show();
    }

    /**
     * Decides whether a queue number may be requested: same day as the appointment and a computed
     * distance within the limit. It also restyles the button, green when open and outlined when
     * closed. It acts on a tap only when getQueueNumberButtonClicked is set.
     */
    private void getQueueNumberClicked() {
        if (listtype.equalsIgnoreCase("B")) {
            if (ApplicationClass.branchAddressArrayList.size() > 0) {
                for (int i = 0; i < ApplicationClass.branchAddressArrayList.size(); i++) {
                    if (officeNo.equalsIgnoreCase(ApplicationClass.branchAddressArrayList.get(i).getBranch_office_id())) {
                        // The branch entry's x and y are used as latitude and longitude, matching
                        // the order in which DistanceManager and the route URLs take the office
                        // point.
                        officeLatValue = ApplicationClass.branchAddressArrayList.get(i).getxValue();
                        officeLngValue = ApplicationClass.branchAddressArrayList.get(i).getyValue();
                    }
                }
            }
        } else if (listtype.equalsIgnoreCase("R") || listtype.equalsIgnoreCase("S")) {
            // Sales and resale share one fixed destination point.
            officeLatValue = 1.332948;
            officeLngValue = 103.84942;
        }
        // A new distance is computed only when both points are known. Otherwise meter keeps its
        // last value, which is 251 before any fix, and the limit test fails.
        if (latValue != 0.0 && lngValue != 0.0 && officeLatValue != 0.0 && officeLngValue != 0.0) {
            meter = DistanceManager.getDistance(latValue, lngValue, officeLatValue, officeLngValue, "K");
        }
        try {
            Calendar calendar = Calendar.getInstance();
            DateFormat formatter = new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH);
            calendar.setTime(formatter.parse(date));
            String currentDateandTime = formatter.format(MainActivity.serverDate);
            Calendar todayCal = Calendar.getInstance();
            todayCal.setTime(formatter.parse(currentDateandTime));
            // Same day count as appointmentDateDetails. Only days == 0, the same calendar day as
            // the server date, can open registration.
            long diff = calendar.getTimeInMillis() - todayCal.getTimeInMillis();
            long days = 0;
            if (diff != 0) {
                days = diff / (1000 * 60 * 60 * 24);
            }
            if (days == 0) {
                if (listtype.equalsIgnoreCase("B")) {
                    if (meter <= distanceToCheck) {
                        register_for_appointment.setBackgroundResource(R.drawable.concierge_button_green);
                        register_for_appointment.setTextColor(getResources().getColor(R.color.white_color));
                        // The flag is cleared before the request or prompt, so a later restyling
                        // pass does not send again.
                        if (getQueueNumberButtonClicked) {
                            getQueueNumberButtonClicked = false;
                            if (!mobileNumberString.equals("")) {
                                // A branch request needs a mobile number. Without one, the prompt
                                // opens, and the user must tap again after entering it.
                                callDestinationNine();
                            } else {
                                GetMobileNumberFromUser();
                            }
                        }
                    } else {
                        register_for_appointment.setBackgroundResource(R.drawable.doc_to_bring);
                        register_for_appointment.setTextColor(getResources().getColor(R.color.dark_green));
                        if (getQueueNumberButtonClicked) {
                            getQueueNumberButtonClicked = false;
                            // Case code "000" makes showAlertScreen show the appointment-today
                            // question with the default hint to register at the location.
                            String errorMessage = "You can't register yet.";
                            showAlertScreen(GetQueueNumberScreenActivity.this, errorMessage, "000");
                        }
                    }
                } else if (listtype.equalsIgnoreCase("R") || listtype.equalsIgnoreCase("S")) {
                    if (meter <= distanceToCheck) {
                        register_for_appointment.setBackgroundResource(R.drawable.concierge_button_green);
                        register_for_appointment.setTextColor(getResources().getColor(R.color.white_color));
                        if (getQueueNumberButtonClicked) {
                            getQueueNumberButtonClicked = false;
                            // destinationId must be "3" before the request starts, so the reply is
                            // parsed as step 3 of the chain.
                            destinationId = "3";
                            callDestinationThree();
                        }
                    } else {
                        register_for_appointment.setBackgroundResource(R.drawable.doc_to_bring);
                        register_for_appointment.setTextColor(getResources().getColor(R.color.dark_green));
                        if (getQueueNumberButtonClicked) {
                            getQueueNumberButtonClicked = false;
                            String message = "You can't register yet.";
                            showAlertScreen(GetQueueNumberScreenActivity.this, message, "000");
                        }
                    }
                }
            } else {
                // Any other day, past or future, keeps registration closed whatever the distance.
                register_for_appointment.setBackgroundResource(R.drawable.doc_to_bring);
                register_for_appointment.setTextColor(getResources().getColor(R.color.dark_green));
                if (getQueueNumberButtonClicked) {
                    getQueueNumberButtonClicked = false;
                    String errorMessage = "You can't register yet.";
                    showAlertScreen(GetQueueNumberScreenActivity.this, errorMessage, "000");
                }
            }
        } catch (Exception e) {
            // A date that cannot be parsed is only logged. The button keeps its previous style,
            // and a pending tap flag stays set.
            LogUtils.error(this.getClass().getSimpleName(), "Exception : ", e);
        }
    }

    /**
     * Builds the single branch request with the encrypted id and key, the fixed appointment type
     * and device type, the branch code from CommonData, the reference number and the mobile
     * number. destinationId is not changed, because branch replies are parsed by listtype alone.
     */
    private void callDestinationNine() {
        try {
            JSONObject jo = new JSONObject();
            jo.put("nric", encryptedNric);
            jo.put("secretKey", encryptedSecretValue);
            jo.put("destId", "9");
            jo.put("contentType", "JSON");
            jo.put("apptType", "0008");
            jo.put("branchCode", CommonData.AppointmentOfficeNo);
            jo.put("referenceNo", AppointmentRefNo);
            jo.put("devtype", "ANDROID");
            jo.put("mobileNo", mobileNumberString);
            final String jsonStr = jo.toString();
            // A task cancelled before it finishes gets onCancelled instead of onPostExecute. Only
            // the reply to the newest request is then handled.
            branchAsyncT.cancel(true);
            branchAsyncT = new BranchAsyncClass();
            // THREAD_POOL_EXECUTOR lets the request run alongside the travel-time tasks instead of
            // waiting behind them on the serial executor.
            branchAsyncT.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, jsonStr);
        } catch (Exception e) {
            e.getMessage();
        }
    }

    /**
     * Registers this activity for connection callbacks and asks only for the location API. The
     * connect call is left to onStart.
     */
    private void buildGoogleAPIClient() {
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
    }

    /**
     * The car_textLoader view is the driving-time spinner and the textLoader view is the
     * transit-time spinner. The field names are the other way round, so they must not be swapped.
     */
    private void init() {
        register_for_appointment = findViewById(R.id.reg_for_appointment);
        doc_to_bring = findViewById(R.id.doc_to_bring);
        show_map = findViewById(R.id.show_map);
        addressText = findViewById(R.id.addressText);
        branch_caseId = findViewById(R.id.branch_caseId);
        dateView = findViewById(R.id.dateView);
        office_name = findViewById(R.id.office_name);
        dateInfo = findViewById(R.id.dateInfo);
        travelTime = findViewById(R.id.travelTime);
        publicTransportTime = findViewById(R.id.public_transport_time);
        textLoader = findViewById(R.id.car_textLoader);
        public_transport_textLoader = findViewById(R.id.textLoader);
        mobileNumberLayout = findViewById(R.id.mobileNumberLayout);
        mobileNumberEdit = findViewById(R.id.mobileNumberEdit);
        mobileNumberView = findViewById(R.id.mobileNumberView);
    }

    /**
     * The documents button has three routes. Sales opens the document screen at once. Branch first
     * loads the bundled branch list and shows an info dialog whose OK opens it. Resale opens it
     * only after a parser has set flag.
     */
    private void setDoc_to_bring() {
        try {
            if (listtype != null) {
                if (listtype.equalsIgnoreCase("S")) {
                    openDocumentList();
                } else if (listtype.equalsIgnoreCase("B")) {
                    branchDocumentListFromJSONFile();
                } else if (listtype.equalsIgnoreCase("R")) {
                    if (flag) {
                        openDocumentList();
                    }
                }
            }
        } catch (Exception e) {
            e.getMessage();
        }
    }

    /**
     * Passes the appointment codes the document screen needs and finishes this activity. Leaving
     * that screen therefore does not return here.
     */
    private void openDocumentList() {
        Intent i = new Intent(getApplicationContext(), MobileConciergeDocumentActivity.class);
        i.putExtra("numCase", AppointmentRefNo);
        i.putExtra("custType", custType);
        i.putExtra("codeApptm", codeApptm);
        i.putExtra("caseApptm", caseApptm);
        i.putExtra("listtype", listtype);
        i.putExtra("personName", personName);
        i.putExtra("topic1", topic1);
        startActivity(i);
        overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left);
        finish();
    }

    /**
     * Reuses the shared alert layout as a one-button notice: the input, cancel and error views are
     * hidden, and the positive button reads OK.
     */
    private void branchDocumentAlertInfo() {
        LayoutInflater layoutInflater = LayoutInflater.from(getApplicationContext());
        View promptView = layoutInflater.inflate(R.layout.alert_dialog, null);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(GetQueueNumberScreenActivity.this, R.style.Theme_AppCompat_Dialog_Alert);
        alertDialogBuilder.setView(promptView);
        TextView titleTextView = promptView.findViewById(R.id.titleTextView);
        titleTextView.setVisibility(View.VISIBLE);
        final EditText etUserInput = promptView.findViewById(R.id.etUserInput);
        etUserInput.setVisibility(View.GONE);
        TextView messageTextView = promptView.findViewById(R.id.textView1);
        messageTextView.setText(getResources().getText(R.string.branch_document_info));
        TextView cancelTextView = promptView.findViewById(R.id.negativeButton);
        cancelTextView.setVisibility(View.GONE);
        TextView submitTextView = promptView.findViewById(R.id.positiveButton);
        submitTextView.setText(getResources().getString(R.string.ok));
        final TextView errorTextView = promptView.findViewById(R.id.errorTextView);
        errorTextView.setVisibility(View.GONE);
        final AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
        cancelTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        submitTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                // The branch list is loaded: open it as the sale and resale lists are opened.
                openDocumentList();
            }
        });
    }

    /**
     * Starts the driving-time lookup toward the office. For "B", one task starts per branch entry
     * whose id matches officeNo, and none if no entry matches. Sales and resale always start one
     * toward the fixed point.
     */
    private void callDirectionAPI() {
        try {
            if (listtype.equalsIgnoreCase("B")) {
                if (ApplicationClass.branchAddressArrayList.size() > 0) {
                    for (int i = 0; i < ApplicationClass.branchAddressArrayList.size(); i++) {
                        if (officeNo.equalsIgnoreCase(ApplicationClass.branchAddressArrayList.get(i).getBranch_office_id())) {
                            officeLatValue = ApplicationClass.branchAddressArrayList.get(i).getxValue();
                            officeLngValue = ApplicationClass.branchAddressArrayList.get(i).getyValue();
                            GenerateTravelTime travelTimeTask = new GenerateTravelTime();
                            travelTimeTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        }
                    }
                }
            } else if (listtype.equalsIgnoreCase("R") || listtype.equalsIgnoreCase("S")) {
                officeLatValue = 1.332948;
                officeLngValue = 103.84942;
                GenerateTravelTime travelTimeTask = new GenerateTravelTime();
                travelTimeTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        } catch (Exception e) {
            LogUtils.error(this.getClass().getSimpleName(), "Exception : ", e);
        }
    }

    @Override
    public void onClick(View v) {
        // Routes the four buttons. Only the get-queue-number path checks the list type, the mobile
        // number and earlier completions before getQueueNumberClicked runs.
        switch (v.getId()) {
            case R.id.reg_for_appointment:
                if (listtype.equalsIgnoreCase("B")) {
                    if (mobileNumberString.equals("")) {
                        GetMobileNumberFromUser();
                    } else {
                        // queueList lives in the application object, so entries added by earlier
                        // visits are still there. A matching acknowledged entry blocks the request
                        // and shows the completed notice with case "100".
                        ApplicationClass applicationContext = (ApplicationClass) getApplicationContext();
                        boolean appointmentAlreadyCompleted = false;
                        if (applicationContext.queueList.size() > 0) {
                            for (int i = 0; i < applicationContext.queueList.size(); i++) {
                                if (applicationContext.queueList.get(i).getAppointmentRefNo().equals(appointNo)) {
                                    if (applicationContext.queueList.get(i).isAcknowledged()) {
                                        showAlertScreen(GetQueueNumberScreenActivity.this, "You have recently completed \nthis appointment.", "100");
                                        appointmentAlreadyCompleted = true;
                                        break;
                                    }
                                }
                            }
                            if (!appointmentAlreadyCompleted) {
                                getQueueNumberButtonClicked = true;
                                getQueueNumberClicked();
                            }
                        } else {
                            getQueueNumberButtonClicked = true;
                            getQueueNumberClicked();
                        }
                    }
                } else if (listtype.equalsIgnoreCase("S") || listtype.equalsIgnoreCase("R")) {
                    // Sales and resale need no mobile number or completion check before the date
                    // and distance test.
                    getQueueNumberButtonClicked = true;
                    getQueueNumberClicked();
                }
                break;
            case R.id.doc_to_bring:
                setDoc_to_bring();
                break;
            case R.id.show_map:
                mapDirection();
                break;
            case R.id.mobileNumberEdit:
                GetMobileNumberFromUser();
                break;
        }
    }

    /**
     * Opens a web maps link whose destination is the selected address, for a maps app or browser
     * to handle. If selectedAddress was never set, the text "null" is encoded as the destination.
     */
    private void mapDirection() {
        String geoUri = "http://maps.google.com/maps?daddr=" + Uri.encode(CommonData.selectedAddress);
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(geoUri));
        startActivity(intent);
    }

    /**
     * Step 15 of the sales/resale chain, sent after step 3 returns error code 0000. Its reply
     * carries the queue status and queue number.
     */
    private void callDestinationFifteen() {
        try {
            JSONObject jo = new JSONObject();
            jo.put("nric", encryptedNric);
            jo.put("secretKey", encryptedSecretValue);
            jo.put("destId", "15");
            jo.put("contentType", "JSON");
            jo.put("devtype", "ANDROID");
            jo.put("customerTypeApptm", custType);
            jo.put("caseApptm", caseApptm);
            jo.put("codeApptm", codeApptm);
            jo.put("referenceNo", appointNo);
            final String jsonStr = jo.toString();
            branchAsyncT.cancel(true);
            branchAsyncT = new BranchAsyncClass();
            branchAsyncT.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, jsonStr);
        } catch (Exception e) {
            e.getMessage();
        }
    }

    /**
     * Plain OK dialog, used for the calendar success notice.
     */
    public void showAlertScreen(String title, String message) {
        new AlertDialog.Builder(GetQueueNumberScreenActivity.this, R.style.Theme_AppCompat_Light_Dialog)
                .setIcon(null)
                .setTitle(title).setMessage(message).setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                }).create().show();
    }

    /**
     * Generates a fresh 256-bit AES key, encrypts the id under a key derived from it, then wraps
     * the base64 form of that key with the server's RSA key. Any exception, including bad base64
     * in the public key that surfaces from getPublicKey, ends up in this catch and leaves the
     * encrypted fields unset.
     */
    private void NRIC_Encryption_method(String nric) {
        try {
            KeyGenerator keyGen = KeyGenerator.getInstance("AES");
            keyGen.init(256);
            SecretKey secretKey = keyGen.generateKey();
            byte[] raw = secretKey.getEncoded();
            String secretKeyValue = Base64.encodeToString(raw, Base64.NO_WRAP);
            AESClassMethod(secretKeyValue);
            String inputdata = AESencrypt(nric);
            rsa(secretKeyValue, inputdata, publicKey);
        } catch (Exception e) {
            e.getMessage();
        }
    }

    /**
     * Derives the working AES key by hashing the UTF-8 bytes of the base64 key text with SHA-256.
     * The 32-byte digest fills keyBytes exactly, giving an AES-256 key. The server can rebuild the
     * same key from the unwrapped text the same way.
     */
    public void AESClassMethod(String mykey) throws NoSuchAlgorithmException, NoSuchPaddingException {
        final MessageDigest digest = MessageDigest.getInstance("SHA-256");
        digest.update(mykey.getBytes(StandardCharsets.UTF_8));
        byte[] keyBytes = new byte[32];
        System.arraycopy(digest.digest(), 0, keyBytes, 0, keyBytes.length);
        cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");

        key = new SecretKeySpec(keyBytes, "AES");

        spec = getIV();
    }

    /**
     * CBC needs an IV the length of one AES block, 16 bytes. The same IV is returned on each call.
     */
    private AlgorithmParameterSpec getIV() {
        byte[] iv = new byte[] {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
        IvParameterSpec ivSpec = new IvParameterSpec(iv);
        return  ivSpec;
    }

    /**
     * Re-initialising the cipher on each call resets its state. The result is base64 with no line
     * breaks. For example, a 9-byte input pads to one 16-byte block, and 16 bytes of ciphertext
     * become 24 base64 characters.
     */
    public String AESencrypt(String inputdata) throws InvalidAlgorithmParameterException, InvalidKeyException, BadPaddingException, IllegalBlockSizeException {
        cipher.init(Cipher.ENCRYPT_MODE, key, spec);
        byte[] cipherText = cipher.doFinal(inputdata.getBytes(StandardCharsets.UTF_8));
        byte[] encode = Base64.encode(cipherText, Base64.NO_WRAP);
        String encryptData = new String(encode, StandardCharsets.UTF_8);
        return encryptData;
    }

    /**
     * json_str carries the base64 AES key text, not JSON, and inputData is the encrypted id. The
     * id is stored first, so it is set even when the RSA step fails. Only resale and sales start
     * the challenge task, with their fixed codes and argument lists. Branch starts nothing here.
     */
    private void rsa(String json_str, String inputData, String publicKey) {
        try {
            this.encryptedNric = inputData;
            byte[] encodedBytes = encrypt(json_str, publicKey);
            encryptedSecretValue = Base64.encodeToString(encodedBytes, Base64.NO_WRAP);
            if (listtype.equalsIgnoreCase("R")) {
                try {
                    new AsyncChallengeExistOnlineActivity(GetQueueNumberScreenActivity.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, inputData, encryptedSecretValue, "11", custType, caseApptm, codeApptm);
                } catch (Exception e) {
                    e.getMessage();
                }
            } else if (listtype.equalsIgnoreCase("S")) {
                try {
                    new AsyncChallengeExistOnlineActivity(GetQueueNumberScreenActivity.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, inputData, encryptedSecretValue, "13", "", "", "", "", "", "");
                } catch (Exception e) {
                    e.getMessage();
                }
            }
        } catch (BadPaddingException e) {
            e.getMessage();
        } catch (NoSuchAlgorithmException e) {
            e.getMessage();
        } catch (NoSuchPaddingException e) {
            e.getMessage();
        } catch (InvalidKeyException e) {
            e.getMessage();
        } catch (IllegalBlockSizeException e) {
            e.getMessage();
        }
    }

    /**
     * Reads and parses the bundled resale document file into DocumentData.documentArrayList, one
     * entry per person with that person's document array, then sets flag.
     */
    private void staticResaleDocumentData() {
        try {
            InputStream is = getApplicationContext().getAssets().open("resale_document.json");
            // The buffer size comes from available(). The loop keeps reading until that many bytes
            // are in, because one read may return fewer, and it throws if the stream ends early.
            int size = is.available();
            byte[] buffer = new byte[size];
            int offset = 0;
            while (offset < size) {
                int bytesRead = is.read(buffer, offset, size - offset);
                if (bytesRead == -1) {
                    // file is shorter than reported by available()
                    throw new IOException("file is unusually small");
                }

                offset += bytesRead;
            }
            is.close();
            String jsondata = new String(buffer, StandardCharsets.UTF_8);
            if (!jsondata.equalsIgnoreCase("")) {
                JSONObject json = new JSONObject(jsondata);
                DocumentData documentData = new DocumentData();
                documentData.setErrorCode(json.getString("errorCode"));
                documentData.setErrorMsg(json.getString("errorMsg"));
                documentData.setCaseApptm(json.getString("caseApptm"));
                documentData.setCustomerTypeApptm(json.getString("customerTypeApptm"));
                documentData.setCodeApptm(json.getString("codeApptm"));
                documentData.setAmtCashCmpltn(json.getString("amtCashCmpltn"));
                documentData.setAmtCashStamFee(json.getString("amtCashStampFee"));
                JSONArray documentsAppointmentsArray = json.getJSONArray("caseAppointments");
                DocumentData.documentArrayList = new ArrayList<>();
                if (DocumentData.documentArrayList.size() != 0) {
                    DocumentData.documentArrayList.clear();
                }
                for (int i = 0; i < documentsAppointmentsArray.length(); i++) {
                    DocumentData docData = new DocumentData();
                    JSONObject obj = documentsAppointmentsArray.getJSONObject(i);
                    docData.setNameApptm(obj.getString("nameApptm"));
                    docData.setNricApptm(obj.getString("nricApptm"));
                    JSONArray docApptmArray = obj.getJSONArray("documents");
                    docData.setDocumentArray(docApptmArray);
                    DocumentData.documentArrayList.add(docData);
                }
                flag = true;
            }
        } catch (Exception e) {
            e.getMessage();
        }
    }

    /**
     * Same parse as staticResaleDocumentData, but from a JSON string handed in by a caller. Being
     * static, it can be called without this activity. A missing key throws JSONException, the
     * catch ends the parse, and flag stays unset.
     */
    public static void JSONDocumentDetails(String jsondata) {
        try {
            if (!jsondata.equalsIgnoreCase("")) {
                JSONObject json = new JSONObject(jsondata);
                DocumentData documentData = new DocumentData();
                documentData.setErrorCode(json.getString("errorCode"));
                documentData.setErrorMsg(json.getString("errorMsg"));
                documentData.setCaseApptm(json.getString("caseApptm"));
                documentData.setCustomerTypeApptm(json.getString("customerTypeApptm"));
                documentData.setCodeApptm(json.getString("codeApptm"));
                documentData.setAmtCashCmpltn(json.getString("amtCashCmpltn"));
                documentData.setAmtCashStamFee(json.getString("amtCashStampFee"));
                JSONArray documentsAppointmentsArray = json.getJSONArray("caseAppointments");

                DocumentData.documentArrayList = new ArrayList<>();
                if (DocumentData.documentArrayList.size() != 0) {
                    DocumentData.documentArrayList.clear();
                }
                for (int i = 0; i < documentsAppointmentsArray.length(); i++) {
                    DocumentData docData = new DocumentData();
                    JSONObject obj = documentsAppointmentsArray.getJSONObject(i);
                    docData.setNameApptm(obj.getString("nameApptm"));
                    docData.setNricApptm(obj.getString("nricApptm"));
                    JSONArray docApptmArray = obj.getJSONArray("documents");
                    docData.setDocumentArray(docApptmArray);
                    DocumentData.documentArrayList.add(docData);
                }
                flag = true;
            }
        } catch (Exception e) {
            e.getMessage();
        }
    }

    /**
     * Parses a sales document reply only when it has an "nrics" array. Each entry adds one
     * SaleDocumentData, and each of its documents adds its docApptm name to one flat string list.
     * Two entries with 2 and 3 documents give 2 list entries and 5 names. Duplicate names are
     * kept.
     */
    public static void JSONSaleDocumentDetails(String jsondata) {
        try {
            if (!jsondata.equalsIgnoreCase("")) {
                JSONObject json = new JSONObject(jsondata);
                if (json.has("nrics")) {
                    SaleDocumentData documentData = new SaleDocumentData();
                    documentData.setErrorCode(json.getString("errorCode"));
                    documentData.setErrorMsg(json.getString("errorMsg"));
                    JSONArray documentsAppointmentsArray = json.getJSONArray("nrics");

                    SaleDocumentData.saleDocumentArrayList = new ArrayList<>();
                    SaleDocumentData.saleDocumentArrayListStr = new ArrayList<>();
                    if (SaleDocumentData.saleDocumentArrayList.size() != 0) {
                        SaleDocumentData.saleDocumentArrayList.clear();
                    }
                    if (SaleDocumentData.saleDocumentArrayListStr.size() != 0) {
                        SaleDocumentData.saleDocumentArrayListStr.clear();
                    }
                    for (int i = 0; i < documentsAppointmentsArray.length(); i++) {
                        SaleDocumentData docData = new SaleDocumentData();
                        JSONObject obj = documentsAppointmentsArray.getJSONObject(i);
                        docData.setCaseApptm(obj.getString("caseApptm"));
                        docData.setNameApptm(obj.getString("nameApptm"));
                        JSONArray docApptmArray = obj.getJSONArray("documents");
                        docData.setJsondocApptmArray(docApptmArray);
                        for (int j = 0; j < obj.getJSONArray("documents").length(); j++) {
                            JSONObject newObj = obj.getJSONArray("documents").getJSONObject(j);
                            SaleDocumentData.saleDocumentArrayListStr.add(newObj.getString("docApptm"));
                        }
                        SaleDocumentData.saleDocumentArrayList.add(docData);
                    }
                    flag = true;
                }
            }
        } catch (Exception e) {
            e.getMessage();
        }
    }


    /**
     * RSA with OAEP padding over the bytes of data in the platform's default charset. It is
     * static, so it needs only the base64 key string.
     */
    public static byte[] encrypt(String data, String publicKey) throws BadPaddingException,
            IllegalBlockSizeException, InvalidKeyException, NoSuchPaddingException, NoSuchAlgorithmException {
        Cipher cipher = Cipher.getInstance("RSA/ECB/OAEPPADDING");
        PublicKey publicKey1 = getPublicKey(publicKey);
        cipher.init(Cipher.ENCRYPT_MODE, publicKey1);
        return cipher.doFinal(data.getBytes());
    }

    /**
     * Expects base64 of an X.509 SubjectPublicKeyInfo structure. If the key spec or algorithm is
     * rejected, it returns null. Base64.decode throws IllegalArgumentException on bad base64,
     * which is not caught here.
     */
    public static PublicKey getPublicKey(String base64PublicKey) {
        PublicKey publicKey = null;
        try {
            X509EncodedKeySpec keySpec = new X509EncodedKeySpec(Base64.decode(base64PublicKey.getBytes(),
                    Base64.NO_WRAP));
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
     * Full-screen translucent notice whose body depends on caseCode. "0100" and "hqms1" give the
     * try-closer-to-your-time text. "0900" gives it for branch, keeps the default for sales and
     * resale, and is empty for any other list type. "100" gives the list-update text. The question
     * line appears only for "000".
     */
    public void showAlertScreen(Activity act, String message, String caseCode) {
        // Kept in the dialog field so the OK listener can close it. Each call replaces the field,
        // so only the latest notice is reachable.
        dialog = new Dialog(act, android.R.style.Theme_Translucent_NoTitleBar);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_transparent);
        TextView text = dialog.findViewById(R.id.text_dialog);
        text.setTypeface(Typeface.DEFAULT_BOLD);
        text.setText(message);
        text.setTextSize(20);
        String question = getString(R.string.isAppointmentToday);
        String content = "If yes, try registering when you are within the premises of the appointment location.";
        if (caseCode.equals("0100")) {
            content = "You may get a queue number closer to your appointment time. If you are still unable to do so, kindly approach our staff for assistance.\n\nWe apologise for any inconvenience.";
        } else if (caseCode.equals("0900")) {
            if (listtype.equalsIgnoreCase("B")) {
                content = "You may get a queue number closer to your appointment time. If you are still unable to do so, kindly approach our staff for assistance.\n\nWe apologise for any inconvenience.";
            } else if (!listtype.equalsIgnoreCase("R") && !listtype.equalsIgnoreCase("S")) {
                content = "";
            }
        } else if (caseCode.equals("100")) {
            content = "This list will be updated at the end of the day.";
        } else if (caseCode.equalsIgnoreCase("hqms1")) {
            content = "You may get a queue number closer to your appointment time." +
                    " If you are still unable to do so, kindly approach our staff for assistance.\n\nWe apologise for any inconvenience.";
        }
        TextView questionView = dialog.findViewById(R.id.question);
        questionView.setText(question);
        questionView.setTypeface(Typeface.SERIF, Typeface.NORMAL);
        if (caseCode.equalsIgnoreCase("000")) {
            questionView.setVisibility(View.VISIBLE);
        } else {
            questionView.setVisibility(View.GONE);
        }
        TextView contentView = dialog.findViewById(R.id.content_view);
        contentView.setText(content);
        contentView.setTypeface(Typeface.SERIF, Typeface.NORMAL);
        Button btnOk = dialog.findViewById(R.id.btn2);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
                dialog.dismiss();

            }
        });
        dialog.show();
    }

    @Override
    public void onConnected(Bundle bundle) {
        // When neither location permission is held, updates cannot start. The request's answer
        // returns through onRequestPermissionsResult.
        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            // the queue number is given near the office only: the answer comes back to onConnected
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, REQUEST_PERMISSIONS_REQUEST_LOCATION);
            return;
        }
        // Updates are requested before the last known location is read. A null last location only
        // repeats the request, because position fields are filled by onLocationChanged alone.
        startLocationUpdates();
        mLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
        if (mLocation == null) {
            startLocationUpdates();
        }

    }

    /**
     * mLocation keeps the last known location from onConnected and nothing else reads it.
     * mGoogleApiClient is built in buildGoogleAPIClient, and mLocationRequest is rebuilt on each
     * startLocationUpdates.
     */
    private Location mLocation;
    private GoogleApiClient mGoogleApiClient;
    private LocationRequest mLocationRequest;

    /**
     * Suspension takes no action here. Positions already received stay in latValue and lngValue.
     */
    @Override
    public void onConnectionSuspended(int i) {

    }

    /**
     * A failed connection takes no action, so no fixes arrive and the button stays closed until
     * some other path computes a distance.
     */
    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }


    @Override
    public void onLocationChanged(@NonNull Location location) {
        // Every fix updates the position fields that the next tap's distance check reads.
        latValue = location.getLatitude();
        lngValue = location.getLongitude();

        // Only the first non-zero fix after a resume starts the route lookup. Later fixes only
        // refresh the position.
        if (latValue != 0.0 && lngValue != 0.0 && !directionAPICalled) {
            directionAPICalled = true;
            callDirectionAPI();
        }
    }

    @Override
    protected void onStart() {
        // Connecting here pairs with the disconnect in onStop. onConnected then starts location
        // updates.
        super.onStart();
        if (mGoogleApiClient != null) {
            mGoogleApiClient.connect();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clearing the guard lets the first fix after returning to the screen fetch travel times
        // again.
        directionAPICalled = false;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Disconnecting when the screen is no longer visible ends the client's session. Cancelling
        // the pending request means its reply is never handled after the user leaves.
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
            mGoogleApiClient.disconnect();
        }
        if (branchAsyncT != null && !branchAsyncT.isCancelled()) {
            branchAsyncT.cancel(true);
        }

    }

    /**
     * Asks for high-accuracy fixes at the two-second interval. If neither location permission is
     * held, it returns silently, and onConnected's permission request covers that case.
     */
    protected void startLocationUpdates() {
        mLocationRequest = LocationRequest.create()
                .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
                .setInterval(UPDATE_INTERVAL)
                .setFastestInterval(FASTEST_INTERVAL);
        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
    }

    /**
     * Step 3 of the sales/resale chain, sent after the date and distance check passes. Its reply's
     * error_code decides whether step 15 follows.
     */
    private void callDestinationThree() {
        try {
            JSONObject jo = new JSONObject();
            jo.put("nric", encryptedNric);
            jo.put("secretKey", encryptedSecretValue);
            jo.put("destId", "3");
            jo.put("contentType", "JSON");
            jo.put("devtype", "ANDROID");
            jo.put("customerTypeApptm", custType);
            jo.put("caseApptm", caseApptm);
            jo.put("codeApptm", codeApptm);
            jo.put("referenceNo", appointNo);
            final String jsonStr = jo.toString();
            branchAsyncT.cancel(true);
            branchAsyncT = new BranchAsyncClass();
            branchAsyncT.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, jsonStr);
        } catch (Exception e) {
            e.getMessage();
        }
    }

    @Override
    public void onBackPressed() {
        // Back always returns to the appointments list with this screen's redirect name, not to
        // whatever screen opened this one.
        super.onBackPressed();
        Intent intent = new Intent(GetQueueNumberScreenActivity.this, MyAppointmentsList.class);
        intent.putExtra("class_redirect_name", "Register_for_appointment");
        startActivity(intent);
        finish();
        overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_right);
    }

    /**
     * Loads the bundled branch office file into ApplicationClass.branchAddressArrayList. The
     * address lookup, the distance check and the route lookups all read that list.
     */
    private void branchOfficeAddressFromJSONFile() {
        try {
            InputStream is = getApplicationContext().getAssets().open("branchoffice_address.json");
            // The buffer size comes from available(). The loop reads until the buffer is full and
            // throws if the stream ends early.
            int size = is.available();
            byte[] buffer = new byte[size];
            int offset = 0;
            while (offset < size) {
                int bytesRead = is.read(buffer, offset, size - offset);
                if (bytesRead == -1) {
                    // file is shorter than reported by available()
                    throw new IOException("file is unusually small");
                }

                offset += bytesRead;
            }
            is.close();
            String jsondata = new String(buffer, StandardCharsets.UTF_8);
            if (!jsondata.equalsIgnoreCase("")) {
                JSONObject jsonObject = new JSONObject(jsondata);
                JSONObject branchObject = jsonObject.getJSONObject("branchoffice");
                JSONArray branchArray = branchObject.getJSONArray("branch");
                // A new list replaces the shared one on each load. A missing key stops the loop at
                // that entry, leaving the branches parsed before it.
                ApplicationClass.branchAddressArrayList = new ArrayList<>();
                for (int i = 0; i < branchArray.length(); i++) {
                    BranchAddress branchAddress = new BranchAddress();
                    JSONObject obj = branchArray.getJSONObject(i);
                    branchAddress.setAddress(obj.getString("address"));
                    branchAddress.setMail(obj.getString("mail"));
                    branchAddress.setName(obj.getString("name"));
                    branchAddress.setxValue(obj.getDouble("x"));
                    branchAddress.setyValue(obj.getDouble("y"));
                    branchAddress.setTelNumber(obj.getString("tel"));
                    // Ids are trimmed so the equalsIgnoreCase comparisons with officeNo still
                    // match when the file pads them with spaces.
                    branchAddress.setBranch_office_id(obj.getString("id").trim());
                    branchAddress.setFaxNumber(obj.getString("fax"));
                    ApplicationClass.branchAddressArrayList.add(branchAddress);
                }
            }
        } catch (IOException e) {
            e.getMessage();
        } catch (JSONException e) {
            e.getMessage();
        }
    }

    /**
     * Loads the bundled branch document file into BranchDocumentData.branchDocumentDataList, one
     * entry per topic pair with its document array.
     */
    private void branchDocumentListFromJSONFile() {
        try {
            InputStream is = getApplicationContext().getAssets().open("branch_doc_list.json");
            int size = is.available();
            byte[] buffer = new byte[size];
            int offset = 0;
            while (offset < size) {
                int bytesRead = is.read(buffer, offset, size - offset);
                if (bytesRead == -1) {
                    // file is shorter than reported by available()
                    throw new IOException("file is unusually small");
                }

                offset += bytesRead;
            }
            is.close();
            String jsondata = new String(buffer, StandardCharsets.UTF_8);
            if (!jsondata.equalsIgnoreCase("")) {
                JSONObject jsonObject = new JSONObject(jsondata);
                JSONArray branchArray = jsonObject.getJSONArray("branchCounterAppointments");
                BranchDocumentData.branchDocumentDataList = new ArrayList<>();
                if (BranchDocumentData.branchDocumentDataList.size() > 0) {
                    BranchDocumentData.branchDocumentDataList.clear();
                }
                for (int i = 0; i < branchArray.length(); i++) {
                    BranchDocumentData branchDocumentData = new BranchDocumentData();
                    JSONObject obj = branchArray.getJSONObject(i);
                    branchDocumentData.setTopic1(obj.getString("topic1"));
                    branchDocumentData.setTopic2(obj.getString("topic2"));
                    JSONArray docArray = obj.getJSONArray("documents");
                    for (int j = 0; j < docArray.length(); j++) {
                        branchDocumentData.setJsondocumentArray(obj.getJSONArray("documents"));
                    }
                    BranchDocumentData.branchDocumentDataList.add(branchDocumentData);
                }
            }
            // The info dialog opens only after the file parsed. An IO or JSON error skips it, so
            // the documents button then does nothing visible.
            branchDocumentAlertInfo();
        } catch (IOException e) {
            e.getMessage();
        } catch (JSONException e) {
            e.getMessage();
        }
    }

    /**
     * Lets the user pick a device calendar and adds the appointment there as an event with a
     * 15-minute alert. On Android 6.0 and later, the write permission is asked for first, and a
     * grant reopens calendarDialog.
     */
    private void addToDeviceCalendar() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_CALENDAR)
                        != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_CALENDAR}, REQUEST_PERMISSIONS_REQUEST_WRITE_CALENDAR);
                } else {
                    permissionWriteCalendar = true;
                    ContentResolver cr = getContentResolver();
                    // Each calendar row gives its id and display name. The two arrays are filled
                    // in the same order, so the picker's index "which" selects the matching id.
                    Cursor cursor = cr.query(Uri.parse("content://com.android.calendar/calendars"), (new String[]{"_id", "calendar_displayName"}), null, null, null);
                    if (cursor != null && cursor.moveToFirst()) {
                        String[] calNames = new String[cursor.getCount()];
                        final int[] calIds = new int[cursor.getCount()];
                        for (int i = 0; i < calNames.length; i++) {
                            calIds[i] = cursor.getInt(0);
                            calNames[i] = cursor.getString(1);
                            cursor.moveToNext();
                        }
                        cursor.close();
                        if (permissionWriteCalendar) {
                            // date_time arrives with a comma after the year. Removing it lets "dd
                            // MMM yyyy hh:mma" parse it, so "dd MMM yyyy, hh:mmAM" becomes "dd MMM
                            // yyyy hh:mmAM". A parse failure is logged by the outer catch, and no
                            // picker appears.
                            date_time = date_time.replace(",", "");
                            SimpleDateFormat format = new SimpleDateFormat("dd MMM yyyy hh:mma", Locale.ENGLISH);
                            final Date dateObj = format.parse(date_time);
                            ContextThemeWrapper cw = new ContextThemeWrapper(GetQueueNumberScreenActivity.this, R.style.Theme_AppCompat_Light_Dialog);
                            AlertDialog.Builder builder = new AlertDialog.Builder(cw);
                            builder.setCancelable(true);
                            // Picking a calendar writes the event at once. The office address text
                            // is the title, selectedAddress is the location, and start and end are
                            // both the appointment time, in the device time zone.
                            builder.setSingleChoiceItems(calNames, -1, (dialog, which) -> {
                                ContentValues cv = new ContentValues();
                                cv.put(CalendarContract.Events.CALENDAR_ID, calIds[which]);
                                cv.put(CalendarContract.Events.TITLE, address);
                                cv.put(CalendarContract.Events.DTSTART, dateObj.getTime()); // event starts at
                                cv.put(CalendarContract.Events.HAS_ALARM, 1); // 0 for false, 1 for true
                                cv.put(CalendarContract.Events.DTEND, dateObj.getTime());
                                cv.put(CalendarContract.Events.EVENT_LOCATION, CommonData.selectedAddress);
                                cv.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
                                Uri newEvent = cr.insert(Uri.parse("content://com.android.calendar/events"), cv);
                                if (newEvent != null) {
                                    // The provider returns the new event's URI, and its last path
                                    // segment is the event id that the reminder row must
                                    // reference.
                                    long id = Long.parseLong(newEvent.getLastPathSegment());

                                    ContentValues values = new ContentValues();
                                    values.put(CalendarContract.Reminders.EVENT_ID, id);
                                    values.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT);
                                    // The reminder is an alert 15 minutes before the event start.
                                    values.put(CalendarContract.Reminders.MINUTES, 15);
                                    cr.insert(Uri.parse("content://com.android.calendar/reminders"), values);
                                    String message1 = "Appointments added into your calendar. Please follow your calendar.";
                                    showAlertScreen("Mobile@Concierge", message1);
                                    dialog.dismiss();
                                }
                            });
                            AlertDialog alert = builder.create();
                            alert.show();
                        } else {
                            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_CALENDAR}, REQUEST_PERMISSIONS_REQUEST_WRITE_CALENDAR);
                        }
                    }
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            } else {
                // Below Android 6.0 the permission is granted at install time, so the same
                // calendar steps run without a runtime check.
                permissionWriteCalendar = true;
                ContentResolver cr = getContentResolver();
                Cursor cursor = cr.query(Uri.parse("content://com.android.calendar/calendars"), (new String[]{"_id", "calendar_displayName"}), null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    String[] calNames = new String[cursor.getCount()];
                    final int[] calIds = new int[cursor.getCount()];
                    for (int i = 0; i < calNames.length; i++) {
                        calIds[i] = cursor.getInt(0);
                        calNames[i] = cursor.getString(1);
                        cursor.moveToNext();
                    }
                    cursor.close();
                    if (permissionWriteCalendar) {
                        date_time = date_time.replace(",", "");
                        SimpleDateFormat format = new SimpleDateFormat("dd MMM yyyy hh:mma", Locale.ENGLISH);
                        final Date dateObj = format.parse(date_time);
                        ContextThemeWrapper cw = new ContextThemeWrapper(GetQueueNumberScreenActivity.this, R.style.Theme_AppCompat_Light_Dialog);
                        AlertDialog.Builder builder = new AlertDialog.Builder(cw);
                        builder.setCancelable(true);
                        builder.setSingleChoiceItems(calNames, -1, (dialog, which) -> {
                            ContentValues cv = new ContentValues();
                            cv.put(CalendarContract.Events.CALENDAR_ID, calIds[which]);
                            cv.put(CalendarContract.Events.TITLE, address);
                            cv.put(CalendarContract.Events.DTSTART, dateObj.getTime()); // event starts at
                            cv.put(CalendarContract.Events.HAS_ALARM, 1); // 0 for false, 1 for true
                            cv.put(CalendarContract.Events.DTEND, dateObj.getTime());
                            cv.put(CalendarContract.Events.EVENT_LOCATION, CommonData.selectedAddress);
                            cv.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
                            Uri newEvent = cr.insert(Uri.parse("content://com.android.calendar/events"), cv);
                            if (newEvent != null) {
                                long id = Long.parseLong(newEvent.getLastPathSegment());

                                ContentValues values = new ContentValues();
                                values.put(CalendarContract.Reminders.EVENT_ID, id);
                                values.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT);
                                values.put(CalendarContract.Reminders.MINUTES, 15);
                                cr.insert(Uri.parse("content://com.android.calendar/reminders"), values);
                                String message1 = "Appointments added into your calendar. Please follow your calendar.";
                                showAlertScreen("Mobile@Concierge", message1);
                                dialog.dismiss();
                            }
                        });
                        AlertDialog alert = builder.create();
                        alert.show();
                    } else {
                        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_CALENDAR}, REQUEST_PERMISSIONS_REQUEST_WRITE_CALENDAR);
                    }
                }
                if (cursor != null) {
                    cursor.close();
                }
            }
        } catch (Exception e) {
            LogUtils.error(this.getClass().getSimpleName(), "Exception : ", e);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            case REQUEST_PERMISSIONS_REQUEST_LOCATION:
                // A granted location permission re-runs onConnected, which now passes its check
                // and starts updates. A denial leaves the button closed.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) onConnected(null);
                break;
            case REQUEST_PERMISSIONS_REQUEST_WRITE_CALENDAR:
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length == 0) {
                    permissionWriteCalendar = false;
                } else if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // permission was granted, write the calendar event
                    permissionWriteCalendar = true;
                    // The user is asked again, so the calendar is written only after a fresh YES.
                    calendarDialog("Mobile@Concierge", "Add appointment to calendar");
                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        // When the system will not show a rationale, the app's settings page opens
                        // so the permission can be turned on there.
                        if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[0])) {
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", getPackageName(), null));
                            startActivity(intent);
                            permissionWriteCalendar = false;
                        } else {
                            permissionWriteCalendar = false;
                        }
                    } else {
                        permissionWriteCalendar = false;
                    }
                }
                break;
        }
    }

    /**
     * get() waits for the background task to finish, so the calling thread is held until the
     * request ends or its 45-second timeouts expire. The result is "" when the wait is interrupted
     * or fails, and null when the request itself failed.
     */
    public String getBranchDocumentsFromUrl() {
        String jsonStr = "";
        try {
            HttpGetRequest getRequest = new HttpGetRequest();
            jsonStr = getRequest.execute("https://docs.appointments.example/fi10/fi10295p.nsf/ImageView/MOBILEJS/$file/BranchDocuments.json").get();
        } catch (ExecutionException e) {
            e.getMessage();
        } catch (InterruptedException e) {
            e.getMessage();
        }
        return jsonStr;
    }

    /**
     * One-shot GET that returns the response body as text. The timeouts are in milliseconds.
     */
    public class HttpGetRequest extends AsyncTask<String, Void, String> {
        public static final String REQUEST_METHOD = "GET";
        public static final int READ_TIMEOUT = 45000;
        public static final int CONNECTION_TIMEOUT = 45000;

        @Override
        protected String doInBackground(String... params) {
            String stringUrl = params[0];
            String result = null;
            String inputLine;
            InputStreamReader streamReader = null;
            try {
                //Create a URL object holding our url
                URL myUrl = new URL(stringUrl);
                //Create a connection
                HttpURLConnection connection = (HttpURLConnection)
                        myUrl.openConnection();
                //Set methods and timeouts
                connection.setRequestMethod(REQUEST_METHOD);
                connection.setReadTimeout(READ_TIMEOUT);
                connection.setConnectTimeout(CONNECTION_TIMEOUT);

                //Connect to our url
                connection.connect();
                //Create a new InputStreamReader
                streamReader = new
                        InputStreamReader(connection.getInputStream());
                //Create a new buffered reader and String Builder
                BufferedReader reader = new BufferedReader(streamReader);
                StringBuilder stringBuilder = new StringBuilder();
                //Check if the line we are reading is not null
                while ((inputLine = reader.readLine()) != null) {
                    stringBuilder.append(inputLine);
                }
                //Close our Buffered reader
                reader.close();
                //Set our result equal to our stringBuilder
                result = stringBuilder.toString();
            } catch (IOException e) {
                e.getMessage();
            } catch (Exception e) {
                e.getMessage();
            } finally {
                try {
                    if (streamReader != null)
                        streamReader.close();
                } catch (Exception e) {
                    e.getMessage();
                }
            }
            // null when any step failed. Callers must check for it before parsing.
            return result;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
        }
    }

    /**
     * Prompt for the mobile number, prefilled with the current one. The keyboard's action key and
     * the submit button apply the same rule.
     */
    private void GetMobileNumberFromUser() {
        LayoutInflater layoutInflater = LayoutInflater.from(getApplicationContext());
        View promptView = layoutInflater.inflate(R.layout.alert_dialog, null);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(GetQueueNumberScreenActivity.this, R.style.Theme_AppCompat_Dialog_Alert);
        alertDialogBuilder.setView(promptView);
        final EditText etUserInput = promptView.findViewById(R.id.etUserInput);
        TextView messageTextView = promptView.findViewById(R.id.textView1);
        TextView cancelTextView = promptView.findViewById(R.id.negativeButton);
        TextView submitTextView = promptView.findViewById(R.id.positiveButton);

        final TextView errorTextView = promptView.findViewById(R.id.errorTextView);
        errorTextView.setVisibility(View.GONE);

        messageTextView.setText(getResources().getText(R.string.mobile_concierge_register_screen_mobile_number_message));
        if (!mobileNumberString.equals("")) {
            etUserInput.setText(mobileNumberString);
        }
        final AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();

        etUserInput.setOnEditorActionListener((textView, i, keyEvent) -> {
            String inputMobileNumber = etUserInput.getText().toString();
            if (!inputMobileNumber.equals("")) {
                // A number is accepted only when it is non-empty, starts with 8 or 9 and has
                // exactly 8 characters. Otherwise the validation message stays shown and the
                // dialog stays open.
                if (inputMobileNumber.startsWith("9") || inputMobileNumber.startsWith("8")) {
                    if (inputMobileNumber.length() == 8) {
                        errorTextView.setVisibility(View.GONE);
                        // Only mobileNumberString changes, and that is what destination 9 sends.
                        // The copy in CommonData keeps the number from the extras.
                        mobileNumberString = inputMobileNumber;
                        SpannableStringBuilder stringBuilder = new SpannableStringBuilder();
                        SpannableString label = new SpannableString(getResources().getString(R.string.mobile_number_is) + " ");
                        label.setSpan(new ForegroundColorSpan(Color.GRAY), 0, label.length(), 0);
                        stringBuilder.append(label);
                        String number = inputMobileNumber;
                        // The display splits after the fourth digit, so abcdefgh shows as "abcd
                        // efgh.".
                        number = number.substring(0, 4) + " " + number.substring(4);
                        SpannableString formattedNumber = new SpannableString(number + ".");
                        formattedNumber.setSpan(new ForegroundColorSpan(Color.BLACK), 0, formattedNumber.length(), 0);
                        stringBuilder.append(formattedNumber);
                        mobileNumberView.setTextSize(15);
                        mobileNumberView.setText(stringBuilder, TextView.BufferType.SPANNABLE);
                        alertDialog.dismiss();
                    } else {
                        errorTextView.setVisibility(View.VISIBLE);
                        errorTextView.setText(getResources().getText(R.string.mobile_number_validation));
                    }
                } else {
                    errorTextView.setVisibility(View.VISIBLE);
                    errorTextView.setText(getResources().getText(R.string.mobile_number_validation));
                }
            } else {
                errorTextView.setVisibility(View.VISIBLE);
                errorTextView.setText(getResources().getText(R.string.mobile_number_validation));
            }
            // Returning true consumes the action, so the keyboard does not also run its default
            // action.
            return true;
        });
        cancelTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        // Same rule and display as the action-key path. The only difference is that this path
        // leaves the text size alone.
        submitTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String inputMobileNumber = etUserInput.getText().toString();
                if (!inputMobileNumber.equals("")) {
                    if (inputMobileNumber.startsWith("9") || inputMobileNumber.startsWith("8")) {
                        if (inputMobileNumber.length() == 8) {
                            errorTextView.setVisibility(View.GONE);
                            mobileNumberString = inputMobileNumber;
                            SpannableStringBuilder stringBuilder = new SpannableStringBuilder();
                            SpannableString label = new SpannableString(getResources().getString(R.string.mobile_number_is) + " ");
                            label.setSpan(new ForegroundColorSpan(Color.GRAY), 0, label.length(), 0);
                            stringBuilder.append(label);
                            String number = inputMobileNumber;
                            number = number.substring(0, 4) + " " + number.substring(4);
                            SpannableString formattedNumber = new SpannableString(number + ".");
                            formattedNumber.setSpan(new ForegroundColorSpan(Color.BLACK), 0, formattedNumber.length(), 0);
                            stringBuilder.append(formattedNumber);
                            mobileNumberView.setText(stringBuilder, TextView.BufferType.SPANNABLE);
                            alertDialog.dismiss();
                        } else {
                            errorTextView.setVisibility(View.VISIBLE);
                            errorTextView.setText(getResources().getText(R.string.mobile_number_validation));
                        }
                    } else {
                        errorTextView.setVisibility(View.VISIBLE);
                        errorTextView.setText(getResources().getText(R.string.mobile_number_validation));
                    }
                } else {
                    errorTextView.setVisibility(View.VISIBLE);
                    errorTextView.setText(getResources().getText(R.string.mobile_number_validation));
                }
            }
        });

    }

    /**
     * Step 4 of the sales/resale chain, sent when step 15 reports a queue status of 2, 5 or 7.
     * destinationId must already be "4" so the reply opens the counter screen.
     */
    private void DestinationFour(String queueNumber) {
        try {
            JSONObject jo = new JSONObject();
            jo.put("nric", encryptedNric);
            jo.put("secretKey", encryptedSecretValue);
            jo.put("destId", destinationId);
            jo.put("contentType", "JSON");
            jo.put("apptType", "0008");
            jo.put("referenceNo", appointNo);
            jo.put("devtype", "ANDROID");
            jo.put("queueNumber", queueNumber);
            final String jsonStr = jo.toString();
            branchAsyncT.cancel(true);
            branchAsyncT = new BranchAsyncClass();
            branchAsyncT.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, jsonStr);
        } catch (Exception e) {
            e.getMessage();
        }
    }

    /**
     * Posts one JSON request to the appointment service and reacts to its reply on the UI thread.
     * Branch replies are read by listtype. Sales and resale replies are read by destinationId, and
     * their handler can start the next step of the chain itself.
     */
    public class BranchAsyncClass extends AsyncTask<String, Void, String> {
        String jsonValue = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shows a cancelable, indeterminate wait dialog and stores it in the static progress
            // field, replacing any earlier one.
            progress = ProgressDialog.show(new ContextThemeWrapper(GetQueueNumberScreenActivity.this, R.style.Theme_AppCompat_Light_Dialog), "", "Please Wait...", true, true);
            if (progress != null) {
                progress.show();
            }
        }

        @Override
        protected String doInBackground(String... params) {
            String returnString = "";
            InputStream inputStream = null;
            try {
                jsonValue = params[0];
                HttpClient httpclient = new DefaultHttpClient();
                // The endpoint comes from a string resource. The body is the JSON text sent with a
                // JSON content type.
                String url = getResources().getString(R.string.take_appointment_url);
                HttpPost httpPost = new HttpPost(url);
                StringEntity se = new StringEntity(jsonValue);
                httpPost.setEntity(se);
                httpPost.setHeader("Content-type", "application/json");
                HttpResponse response = httpclient.execute(httpPost);
                inputStream = response.getEntity().getContent();
                // Only HTTP 200 returns the body. 408 and 504 become "server timeout", and any
                // other status becomes "server unavailable".
                if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                    if (inputStream != null) {
                        returnString = getStringFromInputStream(inputStream);
                    } else {
                        returnString = "Did not work!";
                    }
                } else if (response.getStatusLine().getStatusCode() == HttpStatus.SC_REQUEST_TIMEOUT ||
                        response.getStatusLine().getStatusCode() == HttpStatus.SC_GATEWAY_TIMEOUT) {
                    returnString = "server timeout";
                } else {
                    returnString = "server unavailable";
                }
            } catch (IOException e) {
                // A network failure leaves returnString empty. onPostExecute then fails to parse
                // "" as JSON and shows the server-unavailable dialog from its catch.
                e.getMessage();
            } finally {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (Exception e) {
                        e.getMessage();
                    }
                }
            }
            return returnString;
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                if (progress != null) {
                    progress.dismiss();
                }
                // The two marker strings from doInBackground are handled at the bottom. Anything
                // else is treated as a JSON body.
                if (!result.equalsIgnoreCase("server timeout") &&
                        !result.equalsIgnoreCase("server unavailable")) {
                    String statusCode = "", errorcode = "";
                    if (listtype.equalsIgnoreCase("B")) {
                        JSONObject jsonObject = new JSONObject(result);
                        // A branch reply nests StatusCode and QueueNumber in the "d" object. A
                        // missing key throws and leads to the server-unavailable dialog.
                        statusCode = jsonObject.getJSONObject("d").getString("StatusCode");
                        String queue_Number = jsonObject.getJSONObject("d").getString("QueueNumber");
                        if (statusCode.equalsIgnoreCase("0100")) {
                            showAlertScreen(GetQueueNumberScreenActivity.this, "", "0100");
                        } else if (statusCode.equalsIgnoreCase("0900")) {
                            showAlertScreen(GetQueueNumberScreenActivity.this, "", "0900");
                        } else if (statusCode.equalsIgnoreCase("0000") || statusCode.equalsIgnoreCase("0300") || statusCode.equalsIgnoreCase("0800")) {
                            // The same Bundle is reused for each event, so these puts overwrite
                            // the values from any earlier event.
                            params.putString("navigation", "Get Queue Number");
                            params.putString("environment", CommonData.site_environment);
                            params.putString("gtm_container_id_version", CommonData.GTM_ID);
                            params.putString("event_category", "Mobile@Concierge");
                            params.putString("event_action", "Tap");
                            params.putString("event_label", "Mobile Concierge - Appointment - Get Queue Number - Branch");
                            params.putString("screen_name", "Mobile Concierge - Appointment");
                            mFirebaseAnalytics.logEvent("OnTap", params);
                            // The queue number is stored in ApplicationClass before the waiting
                            // screen opens. This activity then finishes, so back does not return
                            // here.
                            ApplicationClass.isFromUpComingClass = true;
                            ApplicationClass.selectedQueueNumber = queue_Number;
                            Intent intent = new Intent(getApplicationContext(),
                                    WaitingScreenActivity.class);
                            intent.putExtra("page", "1");
                            intent.putExtra("queue_no", ApplicationClass.selectedQueueNumber);
                            intent.putExtra("AppointmentRefNo", CommonData.AppointmentRefNo);
                            intent.putExtra("date_time", date_time);
                            intent.putExtra("officeNo", officeNo);
                            intent.putExtra("listtype", listtype);
                            startActivity(intent);
                            overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left);
                            finish();
                        }
                    } else if (listtype.equalsIgnoreCase("S") || listtype.equalsIgnoreCase("R")) {
                        JSONObject jsonObject = new JSONObject(result);
                        // Step 3 reply: error_code 0000 logs the tap for the list type and moves
                        // on to step 15. Every other code shows the "hqms1" notice.
                        if (destinationId.equals("3")) {
                            errorcode = jsonObject.getString("error_code");
                            if (errorcode.equals("0000")) {
                                if (listtype.equalsIgnoreCase("S")) {
                                    params.putString("navigation", "Get Queue Number");
                                    params.putString("environment", CommonData.site_environment);
                                    params.putString("gtm_container_id_version", CommonData.GTM_ID);
                                    params.putString("event_category", "Mobile@Concierge");
                                    params.putString("event_action", "Tap");
                                    params.putString("event_label", "Mobile Concierge - Appointment - Get Queue Number - Sales");
                                    params.putString("screen_name", "Mobile Concierge - Appointment");
                                    mFirebaseAnalytics.logEvent("OnTap", params);
                                } else if (listtype.equalsIgnoreCase("R")) {
                                    params.putString("navigation", "Get Queue Number");
                                    params.putString("environment", CommonData.site_environment);
                                    params.putString("gtm_container_id_version", CommonData.GTM_ID);
                                    params.putString("event_category", "Mobile@Concierge");
                                    params.putString("event_action", "Tap");
                                    params.putString("event_label", "Mobile Concierge - Appointment - Get Queue Number - Resale");
                                    params.putString("screen_name", "Mobile Concierge - Appointment");
                                    mFirebaseAnalytics.logEvent("OnTap", params);
                                }
                                // destinationId is advanced before the next request, so its reply
                                // is parsed as step 15.
                                destinationId = "15";
                                callDestinationFifteen();
                            } else if (errorcode.equals("0001") || errorcode.equals("0100") || errorcode.equals("0900")) {
                                showAlertScreen(GetQueueNumberScreenActivity.this, "", "hqms1");
                            } else {
                                showAlertScreen(GetQueueNumberScreenActivity.this, "", "hqms1");
                            }
                        } else if (destinationId.equals("4")) {
                            // The counter number and level from step 4 go to the counter screen.
                            // The level is kept in CommonData.
                            String counterNumber = jsonObject.getString("counter_number");
                            CommonData.level = jsonObject.getString("level");
                            Intent intent = new Intent(getApplicationContext(), NotificationOnActivity.class);
                            intent.putExtra("AppointmentRefNo", CommonData.AppointmentRefNo);
                            intent.putExtra("screen_name", "to_counter_screen");
                            intent.putExtra("queueNo", CommonData.QueueNumber);
                            intent.putExtra("officeNo", officeNo);
                            intent.putExtra("date_time", CommonData.AppointmentDataTime);
                            intent.putExtra("counterNo", counterNumber);
                            startActivity(intent);
                            overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left);
                            finish();
                        } else if (destinationId.equals("15")) {
                            String queueStatusId = jsonObject.getString("queueStatusId");
                            String queue_Number = jsonObject.getString("queue_number");
                            // The queue number is stored in CommonData, and later screens and the
                            // step 4 request read it.
                            CommonData.QueueNumber = queue_Number;
                            // Statuses 2, 5 and 7 go on to step 4. The other statuses end the
                            // chain here, so the wait dialog is closed first.
                            if (queueStatusId.equals("2") || queueStatusId.equals("5") || queueStatusId.equals("7")) {
                                destinationId = "4";
                                DestinationFour(queue_Number);
                            } else {
                                if (progress != null) {
                                    if (progress.isShowing()) progress.dismiss();
                                }
                                // These statuses all open the waiting screen with the queue
                                // number.
                                if (queueStatusId.equals("1") || queueStatusId.equals("8") || queueStatusId.equals("9") ||
                                        queueStatusId.equals("13") || queueStatusId.equals("14") || queueStatusId.equals("15") ||
                                        queueStatusId.equals("16") || queueStatusId.equals("17") || queueStatusId.equals("18") ||
                                        queueStatusId.equals("19") || queueStatusId.equals("20") || queueStatusId.equals("63")) {
                                    ApplicationClass.isFromUpComingClass = true;
                                    ApplicationClass.selectedQueueNumber = queue_Number;
                                    Intent intent = new Intent(getApplicationContext(),
                                            WaitingScreenActivity.class);
                                    intent.putExtra("page", "1");
                                    intent.putExtra("queue_no", ApplicationClass.selectedQueueNumber);
                                    intent.putExtra("AppointmentRefNo", CommonData.AppointmentRefNo);
                                    intent.putExtra("date_time", date_time);
                                    intent.putExtra("officeNo", officeNo);
                                    intent.putExtra("listtype", listtype);
                                    startActivity(intent);
                                    overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left);
                                    finish();
                                } else if (queueStatusId.equals("3")) {
                                    // Status 3 shows the completed notice with case "100" and
                                    // stays on this screen.
                                    showAlertScreen(GetQueueNumberScreenActivity.this, "You have recently completed \nthis appointment.", "100");
                                } else if (queueStatusId.equals("4")) {
                                    // Status 4 records the appointment in the shared queueList as
                                    // queued and not acknowledged, then opens the missed-queue
                                    // screen. The NRIC field is filled with what
                                    // ApplicationClass.takeLast returns for the username and 6.
                                    String qNo = jsonObject.getString("queue_number");
                                    String nricSuffix = ApplicationClass.takeLast(NricInputActivity.username, 6);
                                    ApplicationClass applicationContext = (ApplicationClass) getApplicationContext();
                                    AppointmentListQueue queueObject = new AppointmentListQueue();
                                    queueObject.setAppointmentRefNo(AppointmentRefNo);
                                    queueObject.setQueueNumber(String.valueOf(qNo));
                                    queueObject.setOfficeNumber(officeNo);
                                    queueObject.setNricNumber(nricSuffix);
                                    queueObject.setAppointmentDate(CommonData.AppointmentDate);
                                    queueObject.setQueued(true);
                                    queueObject.setAcknowledged(false);
                                    applicationContext.queueList.add(queueObject);

                                    Intent intent = new Intent(getApplicationContext(),
                                            NotificationOnActivity.class);
                                    intent.putExtra("screen_name", "to_missed_queue");
                                    intent.putExtra("AppointmentRefNo", CommonData.AppointmentRefNo);
                                    intent.putExtra("date_time", CommonData.AppointmentDataTime);
                                    intent.putExtra("queueNo", CommonData.QueueNumber);
                                    intent.putExtra("officeNo", officeNo);
                                    intent.putExtra("counterNo", "");
                                    startActivity(intent);
                                    overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left);
                                    finish();
                                } else {
                                    showAlertScreen(GetQueueNumberScreenActivity.this, "", "hqms1");
                                }
                            }
                        }
                    }
                } else {
                    String message = "";
                    // Reached for the two marker strings only. A timeout shows the time-out text,
                    // and anything else shows the server-unavailable text.
                    if (result.equalsIgnoreCase("server timeout")) {
                        message = getResources().getString(R.string.time_out);
                    } else {
                        message = getResources().getString(R.string.server_unavailable);
                    }
                    SpannableString title = new SpannableString(getResources().getString(R.string.app_name));
                    TypeFace typeFaceSpan = new TypeFace(getApplicationContext(), "fonts/Cabin-Bold.ttf");
                    title.setSpan(typeFaceSpan, 0, title.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    SpannableString styledMessage = new SpannableString(message);
                    TypeFace typeFaceSpan1 = new TypeFace(getApplicationContext(), "fonts/Cabin-Regular.ttf");
                    styledMessage.setSpan(typeFaceSpan1, 0, styledMessage.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    final SpannableString message1 = styledMessage;
                    final SpannableString title1 = title;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            new AlertDialog.Builder(GetQueueNumberScreenActivity.this,
                                    R.style.Theme_AppCompat_Light_Dialog)
                                    .setIcon(null)
                                    .setTitle(title1)
                                    .setMessage(message1).setCancelable(false)
                                    .setPositiveButton("OK", (dialog, which) -> dialog.dismiss()).create().show();
                        }
                    });
                }
            } catch (Exception e) {
                // Any exception while handling a reply, including bad JSON and missing keys, shows
                // the server-unavailable dialog.
                e.getMessage();
                String message = "";
                message = getResources().getString(R.string.server_unavailable);
                SpannableString title = new SpannableString(getResources().getString(R.string.app_name));
                TypeFace typeFaceSpan = new TypeFace(getApplicationContext(), "fonts/Cabin-Bold.ttf");
                title.setSpan(typeFaceSpan, 0, title.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                SpannableString styledMessage = new SpannableString(message);
                TypeFace typeFaceSpan1 = new TypeFace(getApplicationContext(), "fonts/Cabin-Regular.ttf");
                styledMessage.setSpan(typeFaceSpan1, 0, styledMessage.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                final SpannableString message1 = styledMessage;
                final SpannableString title1 = title;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        new AlertDialog.Builder(GetQueueNumberScreenActivity.this,
                                R.style.Theme_AppCompat_Light_Dialog)
                                .setIcon(null)
                                .setTitle(title1)
                                .setMessage(message1).setCancelable(false)
                                .setPositiveButton("OK", (dialog, which) -> dialog.dismiss()).create().show();
                    }
                });
            }
        }

        /**
         * Reads the response stream line by line and joins the lines with no separator. Read
         * errors return whatever was read so far.
         */
        private String getStringFromInputStream(InputStream stream) {
            BufferedReader r = null;
            StringBuilder total = new StringBuilder();
            String line = "";
            try {
                r = new BufferedReader(new InputStreamReader(stream));
                while ((line = r.readLine()) != null) {
                    total.append(line);
                }
            } catch (IOException e) {
                e.getMessage();
            } catch (Exception e) {
                e.getMessage();
            } finally {
                if (r != null) {
                    try {
                        r.close();
                    } catch (IOException e) {
                        e.getMessage();
                    }
                }
            }
            return total.toString();
        }

    }

    /**
     * Single OK dialog that only dismisses.
     */
    public void showNoGPSAlert(String title, String message) {
        new AlertDialog.Builder(GetQueueNumberScreenActivity.this, R.style.Theme_AppCompat_Light_Dialog)
                .setIcon(null)
                .setTitle(title).setCancelable(false)
                .setMessage(message)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create().show();
    }

    //This Async class is used to get travel time from current location by private transport
    private class GenerateTravelTime extends AsyncTask<String, Void, String> {
        String dest = "";

        /**
         * Asks the Google Directions service for a driving route from the last fix to the office
         * point. It returns the duration text of the last leg of the last route, or the earlier
         * contents of durationMin when there is no route.
         */
        @Override
        protected String doInBackground(String... strings) {
            try {
                if (latValue != 0.0 && lngValue != 0.0) {
                    String geoUri = "https://maps.googleapis.com/maps/api/directions/json?" +
                            "origin=" + latValue + "," + lngValue + "&destination=" + officeLatValue + "," + officeLngValue + "&mode=driving&key=" + getResources().getString(R.string.google_api_key);
                    HttpClient client = new DefaultHttpClient();
                    HttpGet request = new HttpGet(geoUri);
                    HttpResponse response = client.execute(request);
                    String result = "";
                    // A non-200 response leaves result empty. The JSON parse then fails and is
                    // caught, so durationMin keeps whatever it held before.
                    if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                        result = EntityUtils.toString(response.getEntity());
                    }
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        String routesJson = jsonObject.getString("routes");
                        JSONArray jsonArray = new JSONArray(routesJson);
                        // Each leg overwrites durationMin, so with several routes or legs the last
                        // one parsed is what the screen shows.
                        for (int j = 0; j < jsonArray.length(); j++) {
                            String legs = jsonArray.getJSONObject(j).getString("legs");

                            JSONArray jsonLegsArray = new JSONArray(legs);
                            for (int k = 0; k < jsonLegsArray.length(); k++) {
                                String dur = jsonLegsArray.getJSONObject(k).getString("duration");
                                JSONObject jsonDurObject = new JSONObject(dur);
                                durationMin = jsonDurObject.getString("text");
                            }
                        }
                    } catch (Exception e) {
                        e.getMessage();
                    }
                }
            } catch (Exception e) {
                e.getMessage();
            }
            return durationMin;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if (!s.equalsIgnoreCase("")) {
                textLoader.setVisibility(View.GONE);
                travelTime.setVisibility(View.VISIBLE);
                if (s.contains("mins")) {
                    s = s.replace("mins", "min");
                    travelTime.setText(s);
                }
                travelTime.setText(s);
                // The transit task reuses the office point this task used, so that point must stay
                // set until the task runs.
                new GenerateTravelTimePublicTransport().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                // Restyling only, with the same distance and day tests as getQueueNumberClicked.
                // No tap flag is read here, so nothing is sent.
                if (listtype.equalsIgnoreCase("B")) {
                    if (ApplicationClass.branchAddressArrayList.size() > 0) {
                        for (int i = 0; i < ApplicationClass.branchAddressArrayList.size(); i++) {
                            if (officeNo.equalsIgnoreCase(ApplicationClass.branchAddressArrayList.get(i).getBranch_office_id())) {
                                officeLatValue = ApplicationClass.branchAddressArrayList.get(i).getxValue();
                                officeLngValue = ApplicationClass.branchAddressArrayList.get(i).getyValue();
                            }
                        }
                    }
                } else if (listtype.equalsIgnoreCase("R") || listtype.equalsIgnoreCase("S")) {
                    officeLatValue = 1.332948;
                    officeLngValue = 103.84942;
                }
                if (latValue != 0.0 && lngValue != 0.0 && officeLatValue != 0.0 && officeLngValue != 0.0) {
                    meter = DistanceManager.getDistance(latValue, lngValue, officeLatValue, officeLngValue, "K");
                }
                try {
                    Calendar calendar = Calendar.getInstance();
                    DateFormat formatter = new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH);
                    calendar.setTime(formatter.parse(date));
                    String currentDateandTime = formatter.format(MainActivity.serverDate);
                    Calendar todayCal = Calendar.getInstance();
                    todayCal.setTime(formatter.parse(currentDateandTime));
                    long diff = calendar.getTimeInMillis() - todayCal.getTimeInMillis();
                    long days = 0;
                    if (diff != 0) {
                        days = diff / (1000 * 60 * 60 * 24);
                    }
                    if (days == 0) {
                        if (listtype.equalsIgnoreCase("B")) {
                            if (meter <= distanceToCheck) {
                                register_for_appointment.setBackgroundResource(R.drawable.concierge_button_green);
                                register_for_appointment.setTextColor(getResources().getColor(R.color.white_color));
                            } else {
                                register_for_appointment.setBackgroundResource(R.drawable.doc_to_bring);
                                register_for_appointment.setTextColor(getResources().getColor(R.color.dark_green));
                            }
                        } else if (listtype.equalsIgnoreCase("R") || listtype.equalsIgnoreCase("S")) {
                            if (meter <= distanceToCheck) {
                                register_for_appointment.setBackgroundResource(R.drawable.concierge_button_green);
                                register_for_appointment.setTextColor(getResources().getColor(R.color.white_color));
                            } else {
                                register_for_appointment.setBackgroundResource(R.drawable.doc_to_bring);
                                register_for_appointment.setTextColor(getResources().getColor(R.color.dark_green));
                            }
                        }
                    } else {
                        // On a day other than the appointment day, any showing wait dialog is
                        // closed and the button shows as closed.
                        if (progress.isShowing()) progress.dismiss();
                        register_for_appointment.setBackgroundResource(R.drawable.doc_to_bring);
                        register_for_appointment.setTextColor(getResources().getColor(R.color.dark_green));
                    }
                } catch (Exception e) {
                    LogUtils.error(this.getClass().getSimpleName(), "Exception : ", e);
                }
            }
        }
    }

    //This Async class is used to get travel time from current location by public transport
    private class GenerateTravelTimePublicTransport extends AsyncTask<String, Void, String> {
        /**
         * Same lookup as the driving task, but in transit mode. Its result fills the transit line.
         */
        @Override
        protected String doInBackground(String... strings) {
            // Cleared first, so a missing transit route returns "" instead of the driving time
            // left in the shared field.
            durationMin = "";
            try {
                if (latValue != 0.0 && lngValue != 0.0) {
                    String geoUri = "https://maps.googleapis.com/maps/api/directions/json?" +
                            "origin=" + latValue + "," + lngValue + "&destination=" + officeLatValue + "," + officeLngValue + "&mode=transit&key=" + getResources().getString(R.string.google_api_key);
                    HttpClient client = new DefaultHttpClient();
                    HttpGet request = new HttpGet(geoUri);
                    HttpResponse response = client.execute(request);
                    String result = "";
                    if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                        result = EntityUtils.toString(response.getEntity());
                    }
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        String routesJson = jsonObject.getString("routes");
                        JSONArray jsonArray = new JSONArray(routesJson);
                        for (int j = 0; j < jsonArray.length(); j++) {
                            String legs = jsonArray.getJSONObject(j).getString("legs");
                            JSONArray jsonLegsArray = new JSONArray(legs);
                            for (int k = 0; k < jsonLegsArray.length(); k++) {
                                String dur = jsonLegsArray.getJSONObject(k).getString("duration");
                                JSONObject jsonDurObject = new JSONObject(dur);
                                durationMin = jsonDurObject.getString("text");
                            }
                        }
                    } catch (Exception e) {
                        e.getMessage();
                    }
                }
            } catch (Exception e) {
                e.getMessage();
            }
            return durationMin;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if (!s.equalsIgnoreCase("")) {
                public_transport_textLoader.setVisibility(View.GONE);
                publicTransportTime.setVisibility(View.VISIBLE);
                // Same shortening as the driving line, for example "40 mins" to "40 min".
                if (s.contains("mins")) {
                    s = s.replace("mins", "min");
                    publicTransportTime.setText(s);
                }
                publicTransportTime.setText(s);
                if (listtype.equalsIgnoreCase("B")) {
                    if (ApplicationClass.branchAddressArrayList.size() > 0) {
                        for (int i = 0; i < ApplicationClass.branchAddressArrayList.size(); i++) {
                            if (officeNo.equalsIgnoreCase(ApplicationClass.branchAddressArrayList.get(i).getBranch_office_id())) {
                                officeLatValue = ApplicationClass.branchAddressArrayList.get(i).getxValue();
                                officeLngValue = ApplicationClass.branchAddressArrayList.get(i).getyValue();
                            }
                        }
                    }
                } else if (listtype.equalsIgnoreCase("R") || listtype.equalsIgnoreCase("S")) {
                    officeLatValue = 1.332948;
                    officeLngValue = 103.84942;
                }
                if (latValue != 0.0 && lngValue != 0.0 && officeLatValue != 0.0 && officeLngValue != 0.0) {
                    meter = DistanceManager.getDistance(latValue, lngValue, officeLatValue, officeLngValue, "K");
                }
                try {
                    Calendar calendar = Calendar.getInstance();
                    DateFormat formatter = new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH);
                    calendar.setTime(formatter.parse(date));
                    String currentDateandTime = formatter.format(MainActivity.serverDate);
                    Calendar todayCal = Calendar.getInstance();
                    todayCal.setTime(formatter.parse(currentDateandTime));
                    long diff = calendar.getTimeInMillis() - todayCal.getTimeInMillis();
                    long days = 0;
                    if (diff != 0) {
                        days = diff / (1000 * 60 * 60 * 24);
                    }
                    if (days == 0) {
                        if (listtype.equalsIgnoreCase("B")) {
                            if (meter <= distanceToCheck) {
                                register_for_appointment.setBackgroundResource(R.drawable.concierge_button_green);
                                register_for_appointment.setTextColor(getResources().getColor(R.color.white_color));
                            } else {
                                register_for_appointment.setBackgroundResource(R.drawable.doc_to_bring);
                                register_for_appointment.setTextColor(getResources().getColor(R.color.dark_green));
                            }
                        } else if (listtype.equalsIgnoreCase("R") || listtype.equalsIgnoreCase("S")) {
                            if (meter <= distanceToCheck) {
                                register_for_appointment.setBackgroundResource(R.drawable.concierge_button_green);
                                register_for_appointment.setTextColor(getResources().getColor(R.color.white_color));
                            } else {
                                register_for_appointment.setBackgroundResource(R.drawable.doc_to_bring);
                                register_for_appointment.setTextColor(getResources().getColor(R.color.dark_green));
                            }
                        }
                    } else {
                        if (progress.isShowing()) progress.dismiss();
                        register_for_appointment.setBackgroundResource(R.drawable.doc_to_bring);
                        register_for_appointment.setTextColor(getResources().getColor(R.color.dark_green));
                    }
                } catch (Exception e) {
                    LogUtils.error(this.getClass().getSimpleName(), "Exception : ", e);
                }
            } else {
                // With no transit time, the spinner stays visible and only the button's look is
                // updated.
                if (listtype.equalsIgnoreCase("B")) {
                    if (ApplicationClass.branchAddressArrayList.size() > 0) {
                        for (int i = 0; i < ApplicationClass.branchAddressArrayList.size(); i++) {
                            if (officeNo.equalsIgnoreCase(ApplicationClass.branchAddressArrayList.get(i).getBranch_office_id())) {
                                officeLatValue = ApplicationClass.branchAddressArrayList.get(i).getxValue();
                                officeLngValue = ApplicationClass.branchAddressArrayList.get(i).getyValue();
                            }
                        }
                    }
                } else if (listtype.equalsIgnoreCase("R") || listtype.equalsIgnoreCase("S")) {
                    officeLatValue = 1.332948;
                    officeLngValue = 103.84942;
                }
                if (latValue != 0.0 && lngValue != 0.0 && officeLatValue != 0.0 && officeLngValue != 0.0) {
                    meter = DistanceManager.getDistance(latValue, lngValue, officeLatValue, officeLngValue, "K");
                }
                try {
                    Calendar calendar = Calendar.getInstance();
                    DateFormat formatter = new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH);
                    calendar.setTime(formatter.parse(date));
                    String currentDateandTime = formatter.format(MainActivity.serverDate);
                    Calendar todayCal = Calendar.getInstance();
                    todayCal.setTime(formatter.parse(currentDateandTime));
                    long diff = calendar.getTimeInMillis() - todayCal.getTimeInMillis();
                    long days = 0;
                    if (diff != 0) {
                        days = diff / (1000 * 60 * 60 * 24);
                    }
                    if (days == 0) {
                        if (listtype.equalsIgnoreCase("B")) {
                            if (meter <= distanceToCheck) {
                                register_for_appointment.setBackgroundResource(R.drawable.concierge_button_green);
                                register_for_appointment.setTextColor(getResources().getColor(R.color.white_color));
                            } else {
                                register_for_appointment.setBackgroundResource(R.drawable.doc_to_bring);
                                register_for_appointment.setTextColor(getResources().getColor(R.color.dark_green));
                            }
                        } else if (listtype.equalsIgnoreCase("R") || listtype.equalsIgnoreCase("S")) {
                            if (meter <= distanceToCheck) {
                                register_for_appointment.setBackgroundResource(R.drawable.concierge_button_green);
                                register_for_appointment.setTextColor(getResources().getColor(R.color.white_color));
                            } else {
                                register_for_appointment.setBackgroundResource(R.drawable.doc_to_bring);
                                register_for_appointment.setTextColor(getResources().getColor(R.color.dark_green));
                            }
                        }
                    } else {
                        if (progress.isShowing()) progress.dismiss();
                        register_for_appointment.setBackgroundResource(R.drawable.doc_to_bring);
                        register_for_appointment.setTextColor(getResources().getColor(R.color.dark_green));
                    }
                } catch (Exception e) {
                    LogUtils.error(this.getClass().getSimpleName(), "Exception : ", e);
                }
            }
        }
    }
}
