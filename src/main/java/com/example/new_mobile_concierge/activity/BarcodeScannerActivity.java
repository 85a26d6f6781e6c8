/*
 * Scans an NRIC barcode, checks its text and requests the holder's appointments. A valid number is
 * AES-encrypted under a fresh key, and that key's Base64 text is RSA-wrapped with a public key
 * fetched from the server. The requests run as a chain: the sale parser starts the resale request,
 * the resale parser posts the branch request, and the branch result opens AppointmentsClass or
 * shows an alert. The prompt flags, ciphertexts, progress dialog and scanner view are static so
 * that the static parsers and the async task can reach them. Each resume clears the flags before
 * the next scan.
 */
package com.example.new_mobile_concierge.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ContextThemeWrapper;

import com.example.ApplicationClass;
import com.example.mobile_concierge.NricInputActivity;
import com.example.new_mobile_concierge.adapter.DataComparableClass;
import com.example.new_mobile_concierge.model.BranchAppointment;
import com.example.new_mobile_concierge.model.ResaleAppointment;
import com.example.new_mobile_concierge.model.SaleAppointment;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.zxing.Result;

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
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sg.gov.lanmerel.UinFin;

/**
 * Receives decoded barcodes through ZXingScannerView.ResultHandler, so handleResult is the entry
 * point for every scan. After a rejected or failed scan, the alert buttons hand control back to
 * the scanner by registering this activity as the handler again.
 */
public class BarcodeScannerActivity extends AppCompatActivity implements ZXingScannerView.ResultHandler
{
    Bundle extras;
    Context mContext;
    /**
     * Static so that the static showErrorAlert can register the handler again and restart the
     * camera. It is replaced on every onCreate, so the instance created last is the one held here.
     */
    static ZXingScannerView scannerView;
    /**
     * Shared progress dialog, assigned in handleResult before any request starts. rsa and the
     * key-error paths dismiss it, the Try Again button dismisses it, and onStop cancels it.
     */
    static ProgressDialog progress;
    /**
     * Each flag is set true when the sale, resale or branch request fails to return usable data.
     * The branch result handler shows the partial-data alert if any flag is true. onResume and Try
     * Again reset all three flags.
     */
    static boolean salesPrompt = false;
    static boolean resalePrompt = false;
    static boolean branchPrompt = false;
    /**
     * Cipher state filled by AESClassMethod and read by AESencrypt, so AESClassMethod must run
     * first. cipher stays null until it does.
     */
    private SecretKeySpec key;
    private AlgorithmParameterSpec spec;
    private Cipher cipher;
    /**
     * Holds the public key text from CommonData.getPublicKey, or one of the sentinels 'server
     * timeout' and 'server unavailable'. handleResult checks for the sentinels before any
     * encryption.
     */
    String publicKey = "";
    /**
     * The Base64 RSA ciphertext of the AES key text and the Base64 AES ciphertext of the number.
     * They are static because the static parsers, dynamicBranchDetails and every intent to
     * AppointmentsClass read them after rsa sets them.
     */
    static String encryptedSecretValue = "", encryptedNRICValue = "";
    Bundle params;
    /**
     * The plain nine-character number from the last valid scan, passed on as the uin extra.
     */
    static String NRIC_original_value = "";

    //Firebase Analytics....
    FirebaseAnalytics mFirebaseAnalytics;

    @Override
    public void onCreate(Bundle state)
    {
        super.onCreate(state);
        setContentView(R.layout.activity_scanner);
        mContext = this;
        // The scanner view is built in code and placed into content_frame. onResume relies on it
        // existing before it starts the camera.
        ViewGroup contentFrame = findViewById(R.id.content_frame);
        scannerView = new ZXingScannerView(this);
        contentFrame.addView(scannerView);

        // Obtain the FirebaseAnalytics instance.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        // Logs one screenView analytics event per creation, tagged with the site environment and
        // container id from CommonData.
        params = new Bundle();
        params.putString("screenName","Mobile Concierge - Scanning");
        params.putString("environment", CommonData.site_environment);
        params.putString("gtm_container_id_version", CommonData.GTM_ID);
        mFirebaseAnalytics.logEvent("screenView", params);

        DisplayMetrics dm = getResources().getDisplayMetrics();
        int height = dm.heightPixels;
        float dens = dm.density;
        final float density =this.getResources().getDisplayMetrics().density;

        LayoutInflater.from(this);
        // Null when the activity is started without extras; in that case both back handlers just
        // finish.
        extras = getIntent().getExtras();

        getSupportActionBar().hide();

        TextView back_btn = findViewById(R.id.backButton);

        // Back button routing: ackDone takes priority over home_screen. If extras are present but
        // ackDone is not true and home_screen is not main_concierge, the click does nothing.
        back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                if (extras != null)
                {
                    // Restarts MainActivity on a cleared task with ackDone set, so the earlier
                    // screens are dropped rather than resumed.
                    if (extras.getBoolean("ackDone"))
                    {
                        finish();
                        Intent i = new Intent(getApplicationContext(),
                                MainActivity.class);
                        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        i.putExtra("ackDone", true);
                        startActivity(i);
                        overridePendingTransition(R.anim.anim_slide_in_right,
                                R.anim.anim_slide_out_right);
                        finish();
                    }
                    else if(extras.getString("home_screen").equalsIgnoreCase("main_concierge"))
                    {
                        Intent intent = new Intent(BarcodeScannerActivity.this, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        intent.putExtra("home_screen", "main_concierge");
                        startActivity(intent);
                        overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_right);
                        finish();
                    }
                }
                else
                {
                    finish();
                }
            }
        });

        TextView header = findViewById(R.id.title);
        header.setVisibility(View.GONE);
        TextView titleView = findViewById(R.id.name);
        titleView.setText("Scanning NRIC");
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Clearing the flags here stops a failure from an earlier scan from triggering the
        // partial-data alert for the next one.
        salesPrompt = false;
        resalePrompt = false;
        branchPrompt = false;
        // The handler and camera are set up on every resume and the camera is stopped in onPause,
        // so the camera is held only while the screen is in the foreground.
        scannerView.setResultHandler(this);
        scannerView.startCamera();
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // Stopping the camera here releases it whenever the screen leaves the foreground; onResume
        // starts it again.
        scannerView.stopCamera();
    }

    @Override
    public void handleResult(final Result result)
    {
        String[] UIN_Array;
        // Validation runs on the raw scan text before the prefix test. Its result is read only
        // when the prefix passes.
        UIN_Array = new UinFin().checkUINFIN(result.getText());
        String firstString = "";
        if (result.getText() != null && !result.getText().equals(""))
        {
            firstString = String.valueOf(result.getText().charAt(0));
        }

        boolean hasValidNricPrefix = false;
        // Case does not matter here. Null or empty text leaves firstString empty, which matches no
        // prefix.
        if(firstString.equalsIgnoreCase("s") || firstString.equalsIgnoreCase("t") || firstString.equalsIgnoreCase("g") || firstString.equalsIgnoreCase("m")) {
            hasValidNricPrefix = true;
        }


        if(hasValidNricPrefix)
        {
            // The scan counts as valid only when checkUINFIN returned an array whose first element
            // is exactly Y. A null array falls through to the invalid message.
            if(UIN_Array != null && UIN_Array[0].equals("Y"))
            {
                // Only the first nine characters are kept, so any trailing text in the barcode is
                // dropped; substring needs at least nine characters. The value goes into
                // NricInputActivity.username, which that screen shares.
                NricInputActivity.username = result.getText().substring(0,9);
                // The queue list is matched on ApplicationClass.takeLast of the number with 6, not
                // on the full number.
                String nricSuffix = ApplicationClass.takeLast(NricInputActivity.username, 6);
                // Indeterminate and cancelable by touch. It stays up until rsa or a key-error path
                // dismisses it, or onStop cancels it.
                progress = ProgressDialog.show(new ContextThemeWrapper(BarcodeScannerActivity.this,
                                R.style.Theme_AppCompat_Light_Dialog),
                        "", "Please Wait...", true, true);

                ApplicationClass applicationClass = ((ApplicationClass)getApplicationContext());
                // The first matching entry sets the selected queue number and the loop stops. With
                // no match, ApplicationClass.selectedQueueNumber keeps whatever value it already
                // held.
                for (int i = 0; i < applicationClass.queueList.size(); i ++)
                {
                    if (applicationClass.queueList.get(i).getNricNumber().equals(nricSuffix))
                    {
                        ApplicationClass.selectedQueueNumber = applicationClass.queueList.get(i).getQueueNumber();
                        break;
                    }
                }

                NRIC_original_value = NricInputActivity.username;
                try
                {
                    // The key is fetched synchronously at this point. The sentinels 'server
                    // timeout' and 'server unavailable' are checked before the value is treated as
                    // a key.
                    publicKey = new CommonData(BarcodeScannerActivity.this).getPublicKey();
                    if(publicKey == null || publicKey.equalsIgnoreCase(""))
                    {
                        if (progress != null)
                            progress.dismiss();
                        // For an empty key the timeout test cannot match, so the
                        // server-unavailable text is shown.
                        String message = publicKey.equalsIgnoreCase("server timeout") ? getResources().getString(R.string.time_out) : getResources().getString(R.string.server_unavailable);
                        showServerErrorAlert(getResources().getString(R.string.app_name), message);
                    }
                    else if(publicKey.equalsIgnoreCase("server timeout") || publicKey.equalsIgnoreCase("server unavailable"))
                    {
                        if (progress != null)
                            progress.dismiss();
                        String message = publicKey.equalsIgnoreCase("server timeout") ? getResources().getString(R.string.time_out) : getResources().getString(R.string.server_unavailable);
                        showServerErrorAlert(getResources().getString(R.string.app_name), message);
                    }
                    else
                    {
                        // Only a real key reaches encryption, and the request chain starts from
                        // here.
                        NRIC_Encryption_method(NricInputActivity.username);
                    }
                }
                catch(Exception e)
                {
                    // Any exception during the key lookup or the start of encryption ends with the
                    // server-unavailable alert, whose OK button re-arms the scanner.
                    String message = e.getMessage();
                    showServerErrorAlert(getResources().getString(R.string.app_name), getResources().getString(R.string.server_unavailable));
                }
            }
            else
            {
                // A valid prefix that fails checkUINFIN gets the same message as a wrong prefix.
                String errorMessage = "This NRIC may be invalid. Please scan a valid NRIC.";
                showServerErrorAlert(getResources().getString(R.string.app_name), errorMessage);
            }
        }
        else
        {
            // only NRICs starting with S, T, G or M are accepted
            String errorMessage = "This NRIC may be invalid. Please scan a valid NRIC.";
            showServerErrorAlert(getResources().getString(R.string.app_name), errorMessage);
        }
    }

    /**
     * Shows a non-cancelable alert whose title and body are spans covering the whole text, bold
     * for the title and regular for the body. OK is the only way back to scanning after a rejected
     * or failed scan.
     */
    private void showServerErrorAlert(String app_name, String serverMsg)
    {
        SpannableString s = new SpannableString(app_name);
        TypeFace tfc = new TypeFace(getApplicationContext(),"fonts/Cabin-Bold.ttf");
        s.setSpan(tfc, 0, s.length(),   Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        SpannableString serverMsgSpan = new SpannableString(serverMsg);
        TypeFace tf = new TypeFace(getApplicationContext(),"fonts/Cabin-Regular.ttf");
        serverMsgSpan.setSpan(tf, 0, serverMsgSpan.length(),   Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // runOnUiThread runs the builder immediately when already on the main thread and posts it
        // otherwise, so this method can be called from either thread.
        runOnUiThread(new Runnable() {
            public void run() {

                new AlertDialog.Builder(BarcodeScannerActivity.this, R.style.Theme_AppCompat_Light_Dialog)
                        .setIcon(null)
                        .setTitle(s)
                        .setMessage(serverMsgSpan)
                        .setCancelable(false)
                        .setPositiveButton("OK", (dialog, which) -> {
                    // resume scanning
                    scannerView.setResultHandler(BarcodeScannerActivity.this);
                    // Registering the handler again before startCamera lets the next decoded
                    // barcode reach handleResult.
                    scannerView.startCamera();
                })
                        .create()
                        .show();
            }
        });
    }

    /**
     * Builds the two values the requests need: the number encrypted with AES under a fresh key,
     * and that key's Base64 text encrypted with RSA. Any failure shows the server-unavailable
     * alert and no request is sent.
     */
    private void NRIC_Encryption_method(String nricData)
    {
        try{
            // AES encrypt the NRIC data

            KeyGenerator keyGen = KeyGenerator.getInstance("AES");
            // 256 bits gives a 32-byte key, whose padded Base64 text without line breaks is 44
            // characters.
            keyGen.init(256);
            SecretKey secretKey = keyGen.generateKey();
            byte[] encodedKey = secretKey.getEncoded();
            String aesKeyData = Base64.encodeToString(encodedKey, Base64.NO_WRAP);
            // AESClassMethod must run before AESencrypt, since it creates the cipher along with
            // its key and IV.
            AESClassMethod(aesKeyData);
            // The AES ciphertext and the key text then go to rsa, which wraps the key text with
            // publicKey and starts the sale request.
            String encryptedSToken = AESencrypt(nricData);

            // RSA encrypt the AES key

            rsa(aesKeyData, encryptedSToken, publicKey);
        }
        catch (NoSuchAlgorithmException | NoSuchPaddingException | InvalidAlgorithmParameterException | InvalidKeyException | BadPaddingException | IllegalBlockSizeException e)
        {
            showServerErrorAlert(getResources().getString(R.string.app_name), getResources().getString(R.string.server_unavailable));
        }
        catch (Exception e)
        {
            String message = e.getMessage();
            showServerErrorAlert(getResources().getString(R.string.app_name), getResources().getString(R.string.server_unavailable));
        }
    }

    /**
     * The AES key actually used is the SHA-256 digest of the UTF-8 bytes of the Base64 key text,
     * not the generated key bytes. Whoever decrypts must unwrap the RSA value and hash that text
     * the same way to get this key.
     */
    public void AESClassMethod(String secretKey) throws NoSuchAlgorithmException, NoSuchPaddingException
    {
        MessageDigest sha = MessageDigest.getInstance("SHA-256");
        sha.update(secretKey.getBytes(StandardCharsets.UTF_8));
        byte[] key = new byte[32];
        // SHA-256 yields exactly 32 bytes, so the copy takes the whole digest and the key is
        // AES-256.
        System.arraycopy(sha.digest(), 0, key, 0, key.length);
        // CBC with PKCS5 padding, so plaintext of any length is padded up to a multiple of 16
        // bytes.
        cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        this.key = new SecretKeySpec(key, "AES");
        spec = getIV();
    }

    /**
     * Supplies the IV for CBC as a 16-byte array, which is the block length AES requires.
     */
    private AlgorithmParameterSpec getIV()
    {
        SecureRandom random = new SecureRandom();
        return new IvParameterSpec(new byte[]{ 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0});
    }

    /**
     * Encrypts the UTF-8 bytes and returns Base64 without line breaks. A nine-character number is
     * 9 bytes, padded to 16 bytes, which Base64 renders as 24 characters.
     */
    public String AESencrypt(String plaintext) throws InvalidAlgorithmParameterException, InvalidKeyException, BadPaddingException, IllegalBlockSizeException
    {
        // Initialising on each call resets the cipher state before doFinal.
        cipher.init(Cipher.ENCRYPT_MODE, key, spec);
        byte[] cryptoText = cipher.doFinal(plaintext.getBytes(StandardCharsets.UTF_8));
        return new String(android.util.Base64.encode(cryptoText, android.util.Base64.NO_WRAP), StandardCharsets.UTF_8);
    }

    /**
     * Encrypts the text's bytes with RSA OAEP under the public key parsed from Base64 X.509 text.
     * Here it is used for the 44-character AES key text.
     */
    public static byte[] encrypt(String text, String str_public_key) throws BadPaddingException, IllegalBlockSizeException, InvalidKeyException, NoSuchPaddingException, NoSuchAlgorithmException
    {
        Cipher cipher;
        cipher = Cipher.getInstance("RSA/ECB/OAEPPADDING");
        cipher.init(Cipher.ENCRYPT_MODE, getPublicKey(str_public_key));
        // getBytes uses the platform charset. The Base64 key text is ASCII, so its bytes are the
        // same in any common charset.
        return cipher.doFinal(text.getBytes());
    }

    /**
     * Parses Base64 text of an X.509 SubjectPublicKeyInfo into an RSA public key. Every failure,
     * including bad Base64 or a key spec that is not RSA, is swallowed and null is returned.
     */
    public static PublicKey getPublicKey(String key)
    {
        PublicKey publicKey = null;
        try
        {
            X509EncodedKeySpec keySpec = new X509EncodedKeySpec(android.util.Base64.decode(key.getBytes(), android.util.Base64.NO_WRAP));
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            publicKey = keyFactory.generatePublic(keySpec);
            return publicKey;
        }
        catch (NoSuchAlgorithmException e)
        {
            e.getMessage();
        }
        catch (InvalidKeySpecException e)
        {
            e.getMessage();
        }
        catch (Exception e)
        {
            e.getMessage();
        }
        return null;
    }

    /**
     * Stores both ciphertexts in the static fields, clears the progress dialog and starts the sale
     * request. Encryption failures show the server-unavailable alert instead.
     */
    private void rsa(String aesData, String nricData, String publicKey)
    {
        try
        {
            byte[] encryptedBytes = null;

            encryptedBytes = encrypt(aesData, publicKey);
            encryptedSecretValue = android.util.Base64.encodeToString(encryptedBytes, Base64.NO_WRAP);

            // The nricData parameter is already the AES ciphertext from AESencrypt and is stored
            // as is.
            encryptedNRICValue = nricData;

            // The dialog is dismissed before the sale request starts, so the chain of requests
            // runs without it.
            if (progress != null)
                if (progress.isShowing())
                    progress.dismiss();

            // call the sale service
            saleMethod(encryptedNRICValue);
        }
        catch (BadPaddingException | IllegalBlockSizeException | InvalidKeyException | NoSuchPaddingException e)
        {
            String message = e.getMessage();
            showServerErrorAlert(getResources().getString(R.string.app_name), getResources().getString(R.string.server_unavailable));
        }
        catch (NoSuchAlgorithmException e)
        {
            showServerErrorAlert(getResources().getString(R.string.app_name), getResources().getString(R.string.server_unavailable));
        }
        catch (Exception e)
        {
            showServerErrorAlert(getResources().getString(R.string.app_name), getResources().getString(R.string.server_unavailable));
        }
    }

    // METHOD FOR SALE APPOINTMENTS CALLING....

    private void saleMethod(String encryptedNRICValue)
    {
        // Starts the sale request with the two ciphertexts, the fixed argument 14 and six empty
        // arguments.
        new AsyncChallengeExistOnlineActivity(BarcodeScannerActivity.this).execute(encryptedNRICValue, encryptedSecretValue, "14", "", "", "", "", "", "");
    }

    // METHOD FOR RESALE APPOINTMENTS CALLING....

    private static void resaleMethod(String encryptedNRICValue, Context mContext)
    {
        // Runs the same task with 2 as the third argument. It is static so the sale parser can
        // call it, and it reads encryptedSecretValue from the static field.
        new AsyncChallengeExistOnlineActivity(mContext).execute(encryptedNRICValue, encryptedSecretValue, "2", "", "", "", "", "", "");
    }

    // METHOD FOR BRANCH APPOINTMENTS CALLING....

    private static void branchAppointmentMethod(String encryptedNRICValue, Context mContext)
    {
        // Entry point for the last request in the chain. JSONResaleAppointment calls it whether or
        // not the resale data arrived.
        dynamicBranchDetails(encryptedNRICValue, mContext);
    }

    // Builds the branch appointment request and posts it

    private static void dynamicBranchDetails(String encryptedNRICValue, Context mContext)
    {
        // Builds the branch request body for a window from the server date to two months later,
        // then posts it with BranchAsyncClass. Any exception while building shows an alert at
        // once.
        try
        {
            JSONObject jsonObject;

            java.util.Date today = new java.util.Date();
            // Both dates are formatted in Singapore time, so the window does not depend on the
            // device's default time zone.
            TimeZone tz = TimeZone.getTimeZone("Asia/Singapore");
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
            df.setTimeZone(tz);
            DateFormat months = new SimpleDateFormat("MM");

            DateFormat days = new SimpleDateFormat("dd");

            DateFormat years = new SimpleDateFormat("yyyy");

            // fromDate is MainActivity.serverDate as yyyy-MM-dd. A null serverDate makes format
            // throw, which lands in the catch below.
            String fromDate = df.format(MainActivity.serverDate);

            // yearValue
            String yearValue = years.format(MainActivity.serverDate);

            // monthValue
            String monthValue = months.format(MainActivity.serverDate);
            String checkMonth = "";

            int monthInt = Integer.parseInt(monthValue);
            String twoMonth = monthValue;
            if (monthInt < 11)
            {
                int twoMonth_int = monthInt + 2;
                twoMonth = String.valueOf(twoMonth_int);
            } else if (monthInt == 11)
            {
                int twoMonth_int = monthInt + 1;
                twoMonth = String.valueOf(twoMonth_int);
            }
            checkMonth = twoMonth;

            if (checkMonth.length() < 2)
                checkMonth = "0" + checkMonth;

            // dayValue

            String dayValue = days.format(MainActivity.serverDate);

            // Two months on from the server date, rolling over the year end and the month's last day.
            java.util.Calendar toCalendar = java.util.Calendar.getInstance(tz);
            // For example, day 31 of month 12 plus two months gives the last day of month 2 in the
            // next year, the 28th or the 29th depending on leap year.
            toCalendar.setTime(MainActivity.serverDate);
            toCalendar.add(java.util.Calendar.MONTH, 2);
            String toDate = df.format(toCalendar.getTime());

            // regId is read from a private preferences file and is null when never stored. The
            // org.json put removes the key for a null value, so token and updtoken are then left
            // out of the body.
            SharedPreferences oneSignalPref = mContext.getSharedPreferences("one_signal", Context.MODE_PRIVATE);
            String regId = oneSignalPref.getString("regId", null);
            jsonObject = new JSONObject();
            // The two ciphertexts from rsa identify the person; the remaining fields are fixed
            // values or empty strings.
            jsonObject.put("nric", encryptedNRICValue);
            jsonObject.put("secretKey", encryptedSecretValue);
            jsonObject.put("destId", "7");
            jsonObject.put("referenceNo", "0008");
            jsonObject.put("token", regId);
            jsonObject.put("updtoken", regId);
            jsonObject.put("devtype", "ANDROID");
            jsonObject.put("acttype", "C");
            jsonObject.put("subItem", "FI1001,FI1002,FI1003");
            jsonObject.put("idType", "UIN");
            jsonObject.put("fromDate", fromDate);
            jsonObject.put("toDate", toDate);
            jsonObject.put("oic", "");
            jsonObject.put("email", "");
            jsonObject.put("mobileNo", "");
            jsonObject.put("bsnsRefNo", "");
            jsonObject.put("bsnsRefType", "");
            jsonObject.put("locationRefNo", "");
            jsonObject.put("officeNo", "");
            jsonObject.put("estate", "");
            jsonObject.put("neighborhood", "");
            jsonObject.put("contract", "");
            jsonObject.put("contentType", "JSON");
            jsonObject.put("devtype", "ANDROID");

            String jsonValueText = jsonObject.toString();
            // The body is serialised once and handed to the task, whose onPostExecute finishes the
            // chain.
            new BranchAsyncClass(mContext).execute(jsonValueText);
        }
        catch (Exception e)
        {
            String message = e.getMessage();

            // If sale or resale data was already collected, the user may proceed to the
            // appointments screen or retry. Otherwise a plain server-unavailable alert appears
            // whose OK only closes it.
            if (BranchAppointment.saleArrayList.size() > 0 || ResaleAppointment.caseAppointmentsList.size() > 0)
            {
                showErrorAlert("Mobile@HDB", "Not all appointments were retrieved.", mContext);
            }
            else
            {
                SpannableString s = new SpannableString(mContext.getResources().getString(R.string.app_name));
                TypeFace tfc = new TypeFace(mContext, "fonts/Cabin-Bold.ttf");
                s.setSpan(tfc, 0, s.length(),   Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                SpannableString serverMsgSpan = new SpannableString(mContext.getResources().getString(R.string.server_unavailable));
                TypeFace tf = new TypeFace(mContext, "fonts/Cabin-Regular.ttf");
                serverMsgSpan.setSpan(tf, 0, serverMsgSpan.length(),   Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                new AlertDialog.Builder(mContext, R.style.Theme_AppCompat_Light_Dialog)
                        .setIcon(null)
                        .setTitle(s)
                        .setMessage(serverMsgSpan)
                        .setCancelable(false)
                        .setPositiveButton("OK", (dialog, which) -> {
                    dialog.dismiss();
                })
                        .create()
                        .show();
            }
        }
    }


    /**
     * Offers the partial results. Proceed opens AppointmentsClass with whatever lists are filled,
     * and Try Again re-arms the scanner. mContext must be this activity, since it is cast to both
     * Activity and ResultHandler.
     */
    private static void showErrorAlert(String errorTitle, String errorMessage, final Context mContext)
    {
        new AlertDialog.Builder(mContext, R.style.Theme_AppCompat_Light_Dialog)
                .setIcon(null)
                .setTitle(errorTitle)
                .setCancelable(false)
                .setMessage(errorMessage)
                .setPositiveButton("Proceed", (dialog, which) -> {
            dialog.dismiss();
            // ApplicationClass.isFromScanningClass is set true before the launch. The intent
            // carries the plain number and both ciphertexts.
            ApplicationClass.isFromScanningClass = true;
            Intent intent = new Intent(mContext.getApplicationContext(), AppointmentsClass.class);
            // NEW_TASK is added, and the activity is finished after the transition, so back does
            // not return to the scanner.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("uin", NRIC_original_value);
            intent.putExtra("encryptedSecretValue", encryptedSecretValue);
            intent.putExtra("encryptedNRICValue", encryptedNRICValue);
            mContext.startActivity(intent);
            ((Activity) mContext).overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left);
            ((Activity) mContext).finish();

        })
                .setNegativeButton("Try Again", (dialog, which) -> {
            dialog.dismiss();
            // Try Again clears all three flags so the next scan starts clean.
            salesPrompt = false;
            resalePrompt = false;
            branchPrompt = false;
            // progress is non-null here because handleResult assigns it before any path that can
            // reach this alert.
            if (progress.isShowing())
            {
                progress.dismiss();
            }

            // Registers the activity as the handler again and restarts the camera for a new scan.
            scannerView.setResultHandler((ZXingScannerView.ResultHandler) mContext);
            scannerView.startCamera();
        })
                .create()
                .show();
    }


    // SALE APPOINTMENT LOADED FROM A BUNDLED ASSET
    private void staticSale()
    {
        try
        {
            // Reads the bundled sale.json asset whole, builds one SaleAppointment from its
            // top-level fields and opens AppointmentsClass. I/O and JSON errors are swallowed, and
            // then nothing opens.
            AssetManager assetManager = getApplicationContext().getAssets();

            InputStream is = assetManager.open("sale.json");

            // available() gives the asset's size here. The loop reads until the buffer is full,
            // since one read may return fewer bytes; reaching the end of the stream first throws.
            int size = is.available();

            byte[] buffer = new byte[size];

            int totalRead = 0;
            while (totalRead < buffer.length)
            {
                int numRead = is.read(buffer, totalRead, buffer.length - totalRead);
                if (numRead == -1) {
                    throw new IOException("file is unusually small");
                }


                totalRead += numRead;
            }

            is.close();
            String jsonResponse = new String(buffer, StandardCharsets.UTF_8);

            JSONObject jsonObject;

            // An empty asset skips parsing but still opens the appointments screen below.
            if (!jsonResponse.equalsIgnoreCase(""))
            {
                // initialize the json object.
                jsonObject = new JSONObject(jsonResponse);

                // The sale list is replaced, not appended to, so it holds only the one appointment
                // from the asset.
                BranchAppointment.saleArrayList = new ArrayList<>();

                SaleAppointment appointment = new SaleAppointment();
                appointment.setCdeIndex(jsonObject.getString("cdeIndex"));
                appointment.setCommErrorCode(jsonObject.getString("commErrorCode"));
                appointment.setCommErrorMessage(jsonObject.getString("commErrorMessage"));
                appointment.setCommNRIC(jsonObject.getString("commNRIC"));
                appointment.setCommRegNo(jsonObject.getString("commRegNo"));
                appointment.setCommDateAppointment(jsonObject.getString("commDateAppointment"));
                appointment.setCommTimeAppointment(jsonObject.getString("commTimeAppointment"));
                appointment.setCommCdeAppointmentType(jsonObject.getString("commCdeAppointmentType"));
                appointment.setCommRoleBuyer(jsonObject.getString("commRoleBuyer"));
                appointment.setCommNumQueue(jsonObject.getString("commNumQueue"));
                appointment.setCommNameLocation(jsonObject.getString("commNameLocation"));
                appointment.setCommNameBuilding(jsonObject.getString("commNameBuilding"));
                appointment.setCommNumBlock(jsonObject.getString("commNumBlock"));
                appointment.setCommCdeLevel(jsonObject.getString("commCdeLevel"));
                appointment.setCommNameStreet(jsonObject.getString("commNameStreet"));
                appointment.setCommNumPostal(jsonObject.getString("commNumPostal"));

                // Combines date and time as dd MMM yyyy hh:mma in English. A parse failure leaves
                // the combined date unset, while the text fields stay filled.
                SimpleDateFormat format = new SimpleDateFormat("dd MMM yyyy hh:mma", Locale.ENGLISH);
                String date_time = jsonObject.getString("commDateAppointment") + " " + jsonObject.getString("commTimeAppointment");
                try
                {
                    appointment.setDate_time(format.parse(date_time));
                }
                catch (ParseException e)
                {
                    e.getMessage();
                }

                BranchAppointment.saleArrayList.add(appointment);
            }

            ApplicationClass.isFromScanningClass = true;
            Intent intent = new Intent(getApplicationContext(), AppointmentsClass.class);
            intent.putExtra("uin", NRIC_original_value);
            intent.putExtra("encryptedSecretValue", encryptedSecretValue);
            intent.putExtra("encryptedNRICValue", encryptedNRICValue);
            startActivity(intent);
            overridePendingTransition(R.anim.slide_left, R.anim.slide_right);
            finish();

        }
        catch (IOException e)
        {
            e.getMessage();
        }
        catch (JSONException e)
        {
            e.getMessage();
        }
    }


    // BRANCH APPOINTMENTS LOADED FROM A BUNDLED ASSET
    private void staticBranch()
    {
        try
        {
            // Loads branch_new.json, rebuilds the branch lists from its result array and opens
            // AppointmentsClass. Errors are swallowed, as in staticSale.
            AssetManager assetManager = getApplicationContext().getAssets();

            InputStream is = assetManager.open("branch_new.json");

            int size = is.available();

            byte[] buffer = new byte[size];

            int totalRead = 0;
            while (totalRead < buffer.length)
            {
                int numRead = is.read(buffer, totalRead, buffer.length - totalRead);
                if (numRead == -1) {
                    throw new IOException("file is unusually small");
                }
                totalRead += numRead;
            }

            is.close();
            String jsonResponse = new String(buffer, StandardCharsets.UTF_8);

            JSONObject jsonObject;

            if (!jsonResponse.equalsIgnoreCase(""))
            {
                jsonObject = new JSONObject(jsonResponse);
                BranchAppointment branchAppointment = new BranchAppointment();
                branchAppointment.setType(jsonObject.getString("type"));

                JSONArray jsonArray = jsonObject.getJSONArray("result");

                // All branch lists are recreated first, so data from an earlier scan never mixes
                // with the asset's data.
                BranchAppointment.resultArrayList = new ArrayList<>();
                BranchAppointment.topicsArrayList = new ArrayList<>();
                BranchAppointment.personsArrayList = new ArrayList<>();
                BranchAppointment.historyResultArrayList = new ArrayList<>();
                BranchAppointment.upcomingResultArrayList = new ArrayList<>();
                BranchAppointment.commonArrayList = new ArrayList<>();


                // Each entry in the result array becomes one appointment, and its topics and
                // persons copy their fields onto that same object.
                for (int j = 0; j < jsonArray.length(); j++)
                {
                    BranchAppointment appointment = new BranchAppointment();

                    JSONObject jsonObject1 = jsonArray.getJSONObject(j);
                    appointment.setAppointmentRefNo(jsonObject1.getString("appointmentRefNo"));
                    appointment.setServiceRefNo(jsonObject1.getString("serviceRefNo"));
                    appointment.setServiceName(jsonObject1.getString("serviceName"));
                    appointment.setLocationRefNo(jsonObject1.getString("locationRefNo"));
                    appointment.setLocationName(jsonObject1.getString("locationName"));
                    appointment.setLocationType(jsonObject1.getString("locationType"));
                    appointment.setOfficeNo(jsonObject1.getString("officeNo"));
                    appointment.setInitParty(jsonObject1.getString("initParty"));
                    appointment.setAppointmentDate(jsonObject1.getString("appointmentDate"));
                    appointment.setStartTime(jsonObject1.getString("startTime"));
                    appointment.setSlotRefNo(jsonObject1.getString("slotRefNo"));
                    appointment.setAssignedSlotRefNo(jsonObject1.getString("assignedSlotRefNo"));
                    appointment.setAssignment(jsonObject1.getString("assignment"));
                    appointment.setStatus(jsonObject1.getString("status"));
                    appointment.setStatusCode(jsonObject1.getString("statusCode"));
                    appointment.setSpecialSlot(jsonObject1.getString("specialSlot"));
                    appointment.setLastUpdatedOn(jsonObject1.getString("lastUpdatedOn"));
                    appointment.setLastUpdatedBy(jsonObject1.getString("lastUpdatedBy"));
                    appointment.setEntrySystemId(jsonObject1.getString("entrySystemId"));

                    // Uses the same combined format as the sale asset, so appointmentDate and
                    // startTime must be dd MMM yyyy and hh:mma text to give a date.
                    SimpleDateFormat format = new SimpleDateFormat("dd MMM yyyy hh:mma", Locale.ENGLISH);
                    String date_time = jsonObject1.getString("appointmentDate") + " " + jsonObject1.getString("startTime");
                    try
                    {
                        appointment.setDate_time(format.parse(date_time));
                    } catch (ParseException e)
                    {
                        e.getMessage();
                    }

                    JSONArray topicsArray = jsonObject1.getJSONArray("topics");

                    for (int i = 0; i < topicsArray.length(); i++)
                    {
                        appointment.setTopicRefNo(jsonObject1.getJSONArray("topics").getJSONObject(i).getString("topicRefNo"));
                        appointment.setTopic1(jsonObject1.getJSONArray("topics").getJSONObject(i).getString("topic1"));

                        if (jsonObject1.getJSONArray("topics").getJSONObject(i).getString("topic2").equalsIgnoreCase(null))
                        {
                            appointment.setTopic2("");
                        } else
                        {
                            appointment.setTopic2(jsonObject1.getJSONArray("topics").getJSONObject(i).getString("topic2"));
                        }

                        if (jsonObject1.getJSONArray("topics").getJSONObject(i).getString("topic3").equalsIgnoreCase(null))
                        {
                            appointment.setTopic3("");
                        } else
                        {
                            appointment.setTopic3(jsonObject1.getJSONArray("topics").getJSONObject(i).getString("topic3"));
                        }
                        appointment.setTopic3(jsonObject1.getJSONArray("topics").getJSONObject(i).getString("topic3"));
                        appointment.setSerialNo(jsonObject1.getJSONArray("topics").getJSONObject(i).getString("serialNo"));
                        BranchAppointment.topicsArrayList.add(appointment);
                    }

                    JSONArray personArray = jsonObject1.getJSONArray("persons");

                    for (int i = 0; i < personArray.length(); i++)
                    {
                        appointment.setIdType(personArray.getJSONObject(i).getString("idType"));
                        appointment.setIdNo(personArray.getJSONObject(i).getString("idNo"));
                        appointment.setMobileNo(personArray.getJSONObject(i).getString("mobileNo"));
                        appointment.setHomeNo(personArray.getJSONObject(i).getString("homeNo"));
                        appointment.setBirthDate(personArray.getJSONObject(i).getString("birthDate"));
                        appointment.setMaritalStatus(personArray.getJSONObject(i).getString("maritalStatus"));
                        appointment.setMaritalStatusCode(personArray.getJSONObject(i).getString("maritalStatusCode"));
                        appointment.setPersonName(personArray.getJSONObject(i).getString("personName"));
                        appointment.setPersonEmail(personArray.getJSONObject(i).getString("personEmail"));
                        appointment.setAppointmentRefNo(personArray.getJSONObject(i).getString("appointmentRefNo"));
                        appointment.setSerialNo(personArray.getJSONObject(i).getString("serialNo"));
                        appointment.setSource(personArray.getJSONObject(i).getString("source"));
                        appointment.setBldngNo(personArray.getJSONObject(i).getString("bldngNo"));
                        appointment.setAddress1(personArray.getJSONObject(i).getString("address1"));
                        appointment.setAddress2(personArray.getJSONObject(i).getString("address2"));
                        appointment.setLevelNo(personArray.getJSONObject(i).getString("levelNo"));
                        appointment.setUnitNo(personArray.getJSONObject(i).getString("unitNo"));
                        appointment.setPostCode(personArray.getJSONObject(i).getString("postCode"));
                        appointment.setUpdateContact(personArray.getJSONObject(i).getString("updateContact"));
                        BranchAppointment.personsArrayList.add(appointment);
                    }

                    BranchAppointment.resultArrayList.add(appointment);
                    // The result list is sorted again after each add with DataComparableClass on
                    // getDate_time and true, so it stays ordered as it grows.
                    Collections.sort(BranchAppointment.resultArrayList, new DataComparableClass("getDate_time", true));
                }
            }

            // Navigation runs even when the asset was empty.
            ApplicationClass.isFromScanningClass = true;
            Intent intent = new Intent(getApplicationContext(), AppointmentsClass.class);
            intent.putExtra("uin", NRIC_original_value);
            intent.putExtra("encryptedSecretValue", encryptedSecretValue);
            intent.putExtra("encryptedNRICValue", encryptedNRICValue);
            startActivity(intent);
            overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left);
            finish();

        }
        catch (IOException e)
        {
            e.getMessage();
        }
        catch (JSONException e)
        {
            e.getMessage();
        }
    }


    /**
     * Posts the branch request body off the main thread. Back on the main thread, it rebuilds the
     * branch lists from the reply and ends the scan flow by opening AppointmentsClass or showing
     * an alert.
     */
    public static class BranchAsyncClass extends AsyncTask<String, Void, String>
    {
        /**
         * cctx must be an Activity that implements ResultHandler, because onPostExecute and
         * showErrorAlert cast it to both.
         */
        Context cctx;
        String jsonValue = "";

        /**
         * Private, so only this class can create the task, which dynamicBranchDetails does.
         */
        private BranchAsyncClass(Context ctx)
        {
            this.cctx = ctx;
        }

        @Override
        protected String doInBackground(String... params)
        {
            InputStream inputStream = null;
            // Stays empty when any exception is thrown or when a 200 reply has an empty body.
            // onPostExecute treats both cases as a missing branch reply.
            String result = "";
            try
            {
                jsonValue = params[0];
                HttpClient httpclient = new DefaultHttpClient();

                // The endpoint comes from the take_appointment_url string resource.
                String url1 = cctx.getResources().getString(R.string.take_appointment_url);

                HttpPost httpPost = new HttpPost(url1);
                // The JSON text becomes the request body.
                StringEntity se = new StringEntity(jsonValue);
                httpPost.setEntity(se);

                // set some headers to inform server about the type of the content

                httpPost.setHeader("Content-type", "application/json");

                // Execute POST request to the given URL
                HttpResponse httpResponse = httpclient.execute(httpPost);
                HttpEntity httpEntity = httpResponse.getEntity();

                // The stream is taken before the status check so that the finally block can close
                // it whatever the outcome. A 200 reply gives the body, 408 or 504 gives 'server
                // timeout', and any other status gives 'server unavailable'.
                inputStream = httpEntity.getContent();

                // read the response body or map the status code
                if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
                {
                    // A 200 reply without content yields text that is not JSON, so onPostExecute
                    // fails to parse it and shows the server-unavailable alert.
                    if (inputStream != null)
                    {
                        result = getStringFromInputStream(inputStream);
                    } else
                    {
                        result = "Did not work!";
                    }
                }
                else if(httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_REQUEST_TIMEOUT || httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_GATEWAY_TIMEOUT)
                {
                    result = "server timeout";
                }
                else
                {
                    result = "server unavailable";
                }
            }
            catch (UnsupportedEncodingException e)
            {
                e.getMessage();
            }
            catch (IOException e)
            {
                e.getMessage();
            }
            catch (Exception e)
            {
                e.getMessage();
            }
            finally
            {
                // The stream is closed whatever happened, and errors from close are ignored.
                try{if(inputStream != null)inputStream.close();}
                catch(Exception e)
                {
                    e.getMessage();
                }
            }

            return result;
        }

        // convert inputstream to String
        private String getStringFromInputStream(InputStream is)
        {

            // Reads the stream line by line and joins the lines without separators. Dropping line
            // breaks keeps JSON valid, because JSON strings cannot hold raw newlines. Reader
            // errors return whatever was read so far.
            BufferedReader br = null;
            StringBuilder sb = new StringBuilder();

            String line;
            try
            {

                br = new BufferedReader(new InputStreamReader(is));
                while ((line = br.readLine()) != null)
                {
                    sb.append(line);
                }

            }
            catch (IOException e)
            {
                e.getMessage();

            }
            catch (Exception e)
            {
                e.getMessage();
            }

            finally
            {
                if (br != null)
                {
                    try
                    {
                        br.close();
                    }
                    catch (IOException e)
                    {
                        e.getMessage();
                    }
                }
            }

            return sb.toString();
        }

        @Override
        protected void onPostExecute(String result)
        {
            try
            {
                // Every branch list is replaced before the reply is examined, so a failed reply
                // leaves them empty rather than holding an earlier scan's data.
                BranchAppointment.resultArrayList = new ArrayList<>();
                BranchAppointment.topicsArrayList = new ArrayList<>();
                BranchAppointment.personsArrayList = new ArrayList<>();
                BranchAppointment.historyResultArrayList = new ArrayList<>();
                BranchAppointment.upcomingResultArrayList = new ArrayList<>();
                BranchAppointment.commonArrayList = new ArrayList<>();

                BranchAppointment branchAppointment;
                JSONArray jsonArrayBranch;

                if (result.equalsIgnoreCase(""))
                {
                    // no branch data: mark the branch call as not retrieved
                    branchPrompt = true;

                    // branchPrompt was just set, so this condition always holds and the
                    // partial-data alert always appears for an empty reply.
                    if (salesPrompt || resalePrompt || branchPrompt)
                    {
                        showErrorAlert("Mobile@HDB", "Not all appointments were retrieved.", cctx);
                    }
                }
                else
                {
                    // A timeout or unavailable status shows an alert whose OK only closes it. The
                    // flow stops here with no navigation and no rescanning.
                    if (result.equalsIgnoreCase("server timeout") || result.equalsIgnoreCase("server unavailable"))
                    {
                        String message = result.equalsIgnoreCase("server timeout") ? cctx.getResources().getString(R.string.time_out) : cctx.getResources().getString(R.string.server_unavailable);
                        SpannableString s = new SpannableString(cctx.getResources().getString(R.string.app_name));
                        TypeFace tfc = new TypeFace(cctx.getApplicationContext(),"fonts/Cabin-Bold.ttf");
                        s.setSpan(tfc, 0, s.length(),   Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                        SpannableString serverMsgSpan = new SpannableString(message);
                        TypeFace tf = new TypeFace(cctx.getApplicationContext(),"fonts/Cabin-Regular.ttf");
                        serverMsgSpan.setSpan(tf, 0, serverMsgSpan.length(),   Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                        new AlertDialog.Builder(cctx, R.style.Theme_AppCompat_Light_Dialog)
                                .setIcon(null)
                                .setTitle(s)
                                .setMessage(serverMsgSpan)
                                .setCancelable(false)
                                .setPositiveButton("OK", (dialog, which) -> {
                            dialog.dismiss();
                        })
                                .create()
                                .show();
                    }
                    else
                    {
                        if (result.equals(""))
                        {
                            if (BranchAppointment.resultArrayList.size() > 0)
                                BranchAppointment.resultArrayList.clear();

                            return;
                        }

                        // The reply body must be a JSON array of appointments; anything else
                        // throws into the catch below.
                        jsonArrayBranch = new JSONArray(result);

                        for (int i = 0; i < jsonArrayBranch.length(); i++)
                        {
                            branchAppointment = new BranchAppointment();

                            JSONObject jsonObject = jsonArrayBranch.getJSONObject(i);

                            branchAppointment.setAppointmentRefNo(jsonObject.getString("appointmentRefNo"));
                            branchAppointment.setServiceRefNo(jsonObject.getString("serviceRefNo"));
                            branchAppointment.setServiceName(jsonObject.getString("serviceName"));
                            branchAppointment.setLocationRefNo(jsonObject.getString("locationRefNo"));
                            branchAppointment.setLocationName(jsonObject.getString("locationName"));
                            branchAppointment.setLocationType(jsonObject.getString("locationType"));
                            // officeNo is trimmed of surrounding spaces; the other fields are
                            // stored as sent.
                            branchAppointment.setOfficeNo(jsonObject.getString("officeNo").trim());
                            branchAppointment.setInitParty(jsonObject.getString("initParty"));

                            branchAppointment.setSlotRefNo(jsonObject.getString("slotRefNo"));
                            branchAppointment.setAssignedSlotRefNo(jsonObject.getString("assignedSlotRefNo"));
                            branchAppointment.setAssignment(jsonObject.getString("assignment"));
                            branchAppointment.setStatus(jsonObject.getString("status"));
                            branchAppointment.setStatusCode(jsonObject.getString("statusCode"));
                            branchAppointment.setSpecialSlot(jsonObject.getString("specialSlot"));
                            branchAppointment.setLastUpdatedOn(jsonObject.getString("lastUpdatedOn"));
                            branchAppointment.setLastUpdatedBy(jsonObject.getString("lastUpdatedBy"));
                            branchAppointment.setEntrySystemId(jsonObject.getString("entrySystemId"));

                            SimpleDateFormat yyyyMMdd = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
                            SimpleDateFormat format_ddMMyyyy = new SimpleDateFormat("dd MMM yyyy", Locale.getDefault());

                            // appointmentDate is sent as epoch milliseconds
                            Long appointmentDateMillis = Long.parseLong(jsonObject.getString("appointmentDate"));
                            SimpleDateFormat sdf2 = new SimpleDateFormat("HH:mm:ss");
                            SimpleDateFormat format = new SimpleDateFormat("h:mma");
                            // The date is formatted as dd MMM yyyy in the device locale and time
                            // zone. A non-numeric appointmentDate makes parseLong throw into the
                            // catch below.
                            String newDate = format_ddMMyyyy.format(appointmentDateMillis);
                            // time arrives as HH:mm:ss and becomes h:mma, so in an English locale
                            // 14:30:00 gives 2:30PM and 09:05:00 gives 9:05AM.
                            String formattedTime = format.format(sdf2.parse(jsonObject.getString("time")));

                            branchAppointment.setAppointmentDate(newDate);
                            // The display time is lowercased, so 2:30PM becomes 2:30pm.
                            branchAppointment.setStartTime(formattedTime.replace("AM", "am").replace("PM", "pm"));

                            String date_time = newDate + " " + formattedTime;
                            SimpleDateFormat sdf;

                            sdf = new SimpleDateFormat("dd MMM yyyy hh:mma");
                            try
                            {
                                java.util.Date d;
                                // The combined text is parsed as dd MMM yyyy hh:mma, and lowercase
                                // am or pm still parses. A failure leaves the date unset without
                                // dropping the appointment.
                                d = sdf.parse(date_time.replace("AM", "am").replace("PM", "pm"));
                                branchAppointment.setDate_time(d);
                            } catch (Exception e)
                            {
                                e.getMessage();
                            }

                            JSONArray topicsArray = jsonObject.getJSONArray("topics");

                            for (int j = 0; j < topicsArray.length(); j++)
                            {
                                branchAppointment.setTopicRefNo(jsonObject.getJSONArray("topics").getJSONObject(j).getString("topicRefNo"));
                                branchAppointment.setTopic1(jsonObject.getJSONArray("topics").getJSONObject(j).getString("topic1"));

                                // isNull is true for a JSON null or a missing key, and both become
                                // an empty string.
                                if (jsonObject.getJSONArray("topics").getJSONObject(j).isNull("topic2"))
                                {
                                    branchAppointment.setTopic2("");
                                } else
                                {
                                    branchAppointment.setTopic2(jsonObject.getJSONArray("topics").getJSONObject(j).getString("topic2"));
                                }

                                if (jsonObject.getJSONArray("topics").getJSONObject(j).isNull("topic3"))
                                {
                                    branchAppointment.setTopic3("");
                                } else
                                {
                                    branchAppointment.setTopic3(jsonObject.getJSONArray("topics").getJSONObject(j).getString("topic3"));
                                }
                                branchAppointment.setSerialNo(jsonObject.getJSONArray("topics").getJSONObject(j).getString("serialNo"));
                                BranchAppointment.topicsArrayList.add(branchAppointment);
                            }

                            JSONArray personArray = jsonObject.getJSONArray("persons");

                            for (int k = 0; k < personArray.length(); k++)
                            {
                                branchAppointment.setIdType(personArray.getJSONObject(k).getString("idType"));
                                branchAppointment.setIdNo(personArray.getJSONObject(k).getString("idNo"));
                                branchAppointment.setMobileNo(personArray.getJSONObject(k).getString("mobileNo"));
                                branchAppointment.setHomeNo(personArray.getJSONObject(k).getString("homeNo"));
                                branchAppointment.setBirthDate(personArray.getJSONObject(k).getString("birthDate"));
                                branchAppointment.setMaritalStatus(personArray.getJSONObject(k).getString("maritalStatus"));
                                branchAppointment.setMaritalStatusCode(personArray.getJSONObject(k).getString("maritalStatusCode"));
                                // The reply uses the keys name and email, where the bundled asset
                                // uses personName and personEmail.
                                branchAppointment.setPersonName(personArray.getJSONObject(k).getString("name"));
                                branchAppointment.setPersonEmail(personArray.getJSONObject(k).getString("email"));
                                branchAppointment.setAppointmentRefNo(personArray.getJSONObject(k).getString("appointmentRefNo"));
                                branchAppointment.setSerialNo(personArray.getJSONObject(k).getString("serialNo"));
                                branchAppointment.setSource(personArray.getJSONObject(k).getString("source"));
                                branchAppointment.setBldngNo(personArray.getJSONObject(k).getString("bldngNo"));
                                branchAppointment.setAddress1(personArray.getJSONObject(k).getString("address1"));
                                branchAppointment.setAddress2(personArray.getJSONObject(k).getString("address2"));
                                branchAppointment.setLevelNo(personArray.getJSONObject(k).getString("levelNo"));
                                branchAppointment.setUnitNo(personArray.getJSONObject(k).getString("unitNo"));
                                branchAppointment.setPostCode(personArray.getJSONObject(k).getString("postCode"));
                                branchAppointment.setUpdateContact(personArray.getJSONObject(k).getString("updateContact"));
                                BranchAppointment.personsArrayList.add(branchAppointment);
                            }
                            BranchAppointment.resultArrayList.add(branchAppointment);
                            // Sorted again after every add, as in staticBranch.
                            Collections.sort(BranchAppointment.resultArrayList, new DataComparableClass("getDate_time", true));

                        }

                        // Branch data arrived, so only a sale or resale failure can now trigger
                        // the partial-data alert.
                        branchPrompt = false;

                        if (salesPrompt || resalePrompt || branchPrompt)
                        {
                            showErrorAlert("Mobile@HDB", "Not all appointments were retrieved.", cctx);
                        }
                        else
                        {
                            // Full success: opens AppointmentsClass with the number and
                            // ciphertexts, then finishes the scanner.
                            ApplicationClass.isFromScanningClass = true;
                            Intent intent = new Intent(cctx.getApplicationContext(), AppointmentsClass.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.putExtra("uin", NRIC_original_value);
                            intent.putExtra("encryptedSecretValue", encryptedSecretValue);
                            intent.putExtra("encryptedNRICValue", encryptedNRICValue);
                            cctx.startActivity(intent);
                            ((Activity) cctx).overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left);
                            ((Activity) cctx).finish();
                        }
                    }

                }
            }
            catch (Exception e)
            {
                e.getMessage();

                // Any failure while parsing or showing the result ends here. The message is the
                // timeout text only if result is the timeout sentinel and otherwise server
                // unavailable, and OK only closes the alert.
                String message1 = result.equalsIgnoreCase("server timeout") ? cctx.getResources().getString(R.string.time_out) : cctx.getResources().getString(R.string.server_unavailable);
                SpannableString s = new SpannableString(cctx.getResources().getString(R.string.app_name));
                TypeFace tfc = new TypeFace(cctx.getApplicationContext(),"fonts/Cabin-Bold.ttf");
                s.setSpan(tfc, 0, s.length(),   Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                SpannableString serverMsgSpan = new SpannableString(message1);
                TypeFace tf = new TypeFace(cctx.getApplicationContext(),"fonts/Cabin-Regular.ttf");
                serverMsgSpan.setSpan(tf, 0, serverMsgSpan.length(),   Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                new AlertDialog.Builder(cctx, R.style.Theme_AppCompat_Light_Dialog)
                        .setIcon(null)
                        .setTitle(s)
                        .setMessage(serverMsgSpan)
                        .setCancelable(false)
                        .setPositiveButton("OK", (dialog, which) -> {
                    dialog.dismiss();
                })
                        .create()
                        .show();
            }
        }
    }


    // JSON FOR RESALE APPOINTMENT
    public static void JSONResaleAppointment(String result, Context mContext)
    {
        // Parses the resale reply into the static resale data, then builds the branch request
        // whatever the outcome. Missing data sets resalePrompt.
        try
        {
            JSONObject resaleObject;
            // The reply is parsed before the empty check, so an empty reply throws and reaches the
            // catch, which also sets resalePrompt and moves on.
            resaleObject = new JSONObject(result);
            ResaleAppointment.caseAppointmentsList = new ArrayList<>();

            if (!result.equalsIgnoreCase(""))
            {
                if (resaleObject.has("errorCode"))
                {
                    // Only errorCode 0000 fills the data. Any other code leaves the list empty and
                    // resalePrompt unchanged.
                    if(resaleObject.getString("errorCode").equals("0000"))
                    {
                        // Header fields go into the shared ResaleAppointment.sale_app_obj, while
                        // each case entry becomes its own object.
                        ResaleAppointment.sale_app_obj.setErrorCode(resaleObject.getString("errorCode"));
                        ResaleAppointment.sale_app_obj.setErrorMsg(resaleObject.getString("errorMsg"));
                        ResaleAppointment.sale_app_obj.setLocationApptm(resaleObject.getString("locationApptm"));
                        ResaleAppointment.sale_app_obj.setLevelApptm(resaleObject.getString("levelApptm"));
                        ResaleAppointment.sale_app_obj.setAddressApptm(resaleObject.getString("addressApptm"));

                        JSONArray jsonArray = resaleObject.getJSONArray("caseAppointments");
                        ResaleAppointment.caseAppointmentsList = new ArrayList<>();

                        SimpleDateFormat yyyyMMdd = new SimpleDateFormat("yyyyMMdd", Locale.ENGLISH);
                        SimpleDateFormat format_ddMMyyyy = new SimpleDateFormat("dd MMM yyyy", Locale.getDefault());
                        SimpleDateFormat sdf2 = new SimpleDateFormat("HHmm", Locale.ENGLISH);
                        SimpleDateFormat format = new SimpleDateFormat("h:mma", Locale.ENGLISH);

                        for (int i = 0; i < jsonArray.length(); i++)
                        {
                            ResaleAppointment data = new ResaleAppointment();
                            JSONObject jsonObject = jsonArray.getJSONObject(i);

                            // dateApptm is yyyyMMdd and timeApptm is HHmm. A value that does not
                            // parse throws to the outer catch; entries already added stay, and the
                            // rest are skipped.
                            Date appointmentDate = yyyyMMdd.parse(jsonObject.getString("dateApptm"));
                            Date appointmentTime = sdf2.parse(jsonObject.getString("timeApptm"));

                            String date = format_ddMMyyyy.format(appointmentDate);
                            String time = format.format(appointmentTime);

                            // For example, a timeApptm of 1430 becomes 2:30PM and then 2:30pm.
                            time = time.replace("AM", "am").replace("PM", "pm");

                            SimpleDateFormat format2 = new SimpleDateFormat("dd MMM yyyy h:mma", Locale.ENGLISH);
                            // The sortable date is rebuilt from a date with an English month plus
                            // the display time, so it parses even when the device locale writes
                            // months differently. A parse failure stores null.
                            String date_time = new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH).format(appointmentDate) + " " + time;
                            java.util.Date convertedDate = null;

                            try
                            {
                                convertedDate = format2.parse(date_time);
                            }
                            catch (ParseException e)
                            {
                                e.getMessage();
                            }


                            data.setCaseApptm(jsonObject.getString("caseApptm"));
                            data.setCustomerTypeApptm(jsonObject.getString("customerTypeApptm"));
                            data.setCodeApptm(jsonObject.getString("codeApptm"));
                            data.setDateApptm(date);
                            data.setTimeApptm(time);
                            data.setDate_time(convertedDate);
                            ResaleAppointment.caseAppointmentsList.add(data);
                        }
                    }
                }
                else
                {
                    // A reply without errorCode counts as resale data not retrieved.
                    resalePrompt = true;
                }
            }
            else
            {
                resalePrompt = true;
            }

            // call the branch method
            branchAppointmentMethod(encryptedNRICValue, mContext);
        }
        catch (Exception e)
        {
            e.getMessage();
            // Failures still continue the chain, so the branch request is sent in every case.
            resalePrompt = true;

            // call the branch method
            branchAppointmentMethod(encryptedNRICValue, mContext);
        }
    }

    // JSON FOR SALE APPOINTMENT

    public static void JSONSaleAppointmentDetails(String result, Context mContext)
    {
        // Parses the sale reply into BranchAppointment.saleArrayList and sets salesPrompt when the
        // reply shows a failure. It always ends by starting the resale request.
        try
        {
            JSONObject jsonObject;
            // The list is recreated first so it never holds a previous scan's sale appointment.
            BranchAppointment.saleArrayList = new ArrayList<>();

            if (!result.equalsIgnoreCase(""))
            {
                jsonObject = new JSONObject(result);
                if(jsonObject.has("errorCode"))
                {
                    if(jsonObject.getString("errorCode").equals("0000"))
                    {
                        SimpleDateFormat yyyyMMdd = new SimpleDateFormat("yyyyMMdd", Locale.ENGLISH);
                        SimpleDateFormat format_ddMMyyyy = new SimpleDateFormat("dd MMM yyyy", Locale.getDefault());
                        SimpleDateFormat sdf2 = new SimpleDateFormat("HHmm", Locale.ENGLISH);
                        SimpleDateFormat format = new SimpleDateFormat("h:mma", Locale.ENGLISH);

                        JSONObject dataObject = jsonObject.getJSONObject("data");

                        // An empty appointment date or time means there is no sale appointment.
                        // salesPrompt is left as it is and the chain moves on.
                        if(dataObject.getString("dateApptm").equals("") || dataObject.getString("timeApptm").equals(""))
                        {
                            // call resale appointment method
                            resaleMethod(encryptedNRICValue, mContext);
                        }
                        else
                        {
                            SaleAppointment saleAppointment = new SaleAppointment();
                            saleAppointment.setCommErrorCode(jsonObject.getString("errorCode"));
                            saleAppointment.setCommErrorMessage(jsonObject.getString("errorMsg"));
                            saleAppointment.setCommDateAppointment(dataObject.getString("dateApptm"));
                            saleAppointment.setCommTimeAppointment(dataObject.getString("timeApptm"));
                            saleAppointment.setCommRegNo(dataObject.getString("caseApptm"));
                            saleAppointment.setContraAppointment(dataObject.getString("contraApptm"));
                            saleAppointment.setCommCdeAppointmentType(dataObject.getString("appointmenttypeApptm"));
                            saleAppointment.setCustomerTypeAppointment(dataObject.getString("customertypeApptm"));
                            saleAppointment.setCommNameLocation(dataObject.getString("locationApptm"));
                            saleAppointment.setCommCdeLevel(dataObject.getString("levelApptm"));
                            saleAppointment.setAddress(dataObject.getString("addressApptm"));

                            // Display forms: dateApptm becomes dd MMM yyyy in the device locale,
                            // and timeApptm goes from HHmm to lowercased h:mma, so 0930 gives
                            // 9:30am.
                            String newDate = format_ddMMyyyy.format(yyyyMMdd.parse(dataObject.getString("dateApptm")));
                            String time = format.format(sdf2.parse(dataObject.getString("timeApptm")));
                            time = time.replace("AM", "am").replace("PM", "pm");

                            SimpleDateFormat format2 = new SimpleDateFormat("dd MMM yyyy hh:mma", Locale.ENGLISH);

                            String date_time = new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH).format(yyyyMMdd.parse(dataObject.getString("dateApptm"))) + " " + time;

                            // newDate starts with 0 for days 01 to 09, and in that case the
                            // pattern with a single h is used for parsing. The date part is always
                            // English dd MMM yyyy.
                            if (newDate.toUpperCase().charAt(0) == '0')
                                format2 = new SimpleDateFormat("dd MMM yyyy h:mma", Locale.ENGLISH);

                            try
                            {
                                // The raw yyyyMMdd and HHmm text is replaced by the display forms
                                // only when the combined parse succeeds; on failure the raw text
                                // stays.
                                saleAppointment.setDate_time(format2.parse(date_time));
                                saleAppointment.setCommDateAppointment(newDate);
                                saleAppointment.setCommTimeAppointment(time);
                            }
                            catch (ParseException e)
                            {
                                e.getMessage();
                            }

                            BranchAppointment.saleArrayList.add(saleAppointment);

                            // call resale appointment method
                            resaleMethod(encryptedNRICValue, mContext);
                        }
                    }
                    else
                    {
                        // A non-0000 errorCode means there is no sale appointment; salesPrompt is
                        // not changed.
                        if (BranchAppointment.saleArrayList.size() > 0)
                        {
                            BranchAppointment.saleArrayList.clear();
                        }
                        // call resale appointment method
                        resaleMethod(encryptedNRICValue, mContext);
                    }
                }
                else
                {
                    if (BranchAppointment.saleArrayList.size() > 0)
                    {
                        BranchAppointment.saleArrayList.clear();
                    }

                    // With no errorCode, httpCode decides. 404 counts as no failure, and 500
                    // counts as a failure unless moreInformation contains E009 or E011. Any other
                    // code, or no code at all, counts as a failure.
                    if (jsonObject.has("httpCode"))
                    {
                        if(jsonObject.getString("httpCode").equals("404"))
                        {
                            salesPrompt = false;
                        }
                        else if (jsonObject.getString("httpCode").equals("500"))
                        {
                            if (jsonObject.has("moreInformation"))
                            {

                                if (jsonObject.getString("moreInformation").contains("E009") || jsonObject.getString("moreInformation").contains("E011"))
                                {
                                    salesPrompt = false;
                                } else
                                {
                                    salesPrompt = true;
                                }
                            }
                            else
                            {
                                salesPrompt = true;
                            }
                        }
                        else
                        {
                            salesPrompt = true;
                        }
                    }
                    else
                    {
                        salesPrompt = true;
                    }

                    // call resale appointment method
                    resaleMethod(encryptedNRICValue, mContext);
                }
            }
            else
            {
                // An empty reply counts as a sale failure.
                salesPrompt = true;
                if (BranchAppointment.saleArrayList.size() > 0)
                {
                    BranchAppointment.saleArrayList.clear();
                }
                // call resale appointment method
                resaleMethod(encryptedNRICValue, mContext);
            }
        }
        catch (Exception e)
        {
            e.getMessage();
            // Any parse error counts as a sale failure but still continues to the resale request.
            salesPrompt = true;
            // call resale appointment method
            resaleMethod(encryptedNRICValue, mContext);
        }
    }


    /**
     * A variant without Context. It parses the sale reply the same way into
     * BranchAppointment.saleArrayList, but it neither touches the prompt flags nor starts another
     * request, and it swallows all errors.
     */
    public static void JSONSaleAppointmentDetails(String result)
    {
        try
        {
            JSONObject jsonObject;
            BranchAppointment.saleArrayList = new ArrayList<>();

            if (!result.equalsIgnoreCase(""))
            {
                jsonObject = new JSONObject(result);
                if (jsonObject.has("errorCode"))
                {
                    if(jsonObject.getString("errorCode").equals("0000"))
                    {
                        SimpleDateFormat yyyyMMdd = new SimpleDateFormat("yyyyMMdd", Locale.ENGLISH);
                        SimpleDateFormat format_ddMMyyyy = new SimpleDateFormat("dd MMM yyyy", Locale.getDefault());
                        SimpleDateFormat sdf2 = new SimpleDateFormat("HHmm", Locale.ENGLISH);
                        // This variant keeps two-digit hours and the uppercase marker: 0930 gives
                        // 09:30AM, which the hh:mma pattern below parses back.
                        SimpleDateFormat format = new SimpleDateFormat("hh:mma", Locale.ENGLISH);

                        JSONObject dataObject = jsonObject.getJSONObject("data");

                        // Only a reply with both a date and a time adds an appointment; otherwise
                        // the list stays empty.
                        if(!dataObject.getString("dateApptm").equals("") && !dataObject.getString("timeApptm").equals(""))
                        {
                            SaleAppointment saleAppointment = new SaleAppointment();
                            saleAppointment.setCommErrorCode(jsonObject.getString("errorCode"));
                            saleAppointment.setCommErrorMessage(jsonObject.getString("errorMsg"));
                            saleAppointment.setCommDateAppointment(dataObject.getString("dateApptm"));
                            saleAppointment.setCommTimeAppointment(dataObject.getString("timeApptm"));
                            saleAppointment.setCommRegNo(dataObject.getString("caseApptm"));
                            saleAppointment.setContraAppointment(dataObject.getString("contraApptm"));
                            saleAppointment.setCommCdeAppointmentType(dataObject.getString("appointmenttypeApptm"));
                            saleAppointment.setCustomerTypeAppointment(dataObject.getString("customertypeApptm"));
                            saleAppointment.setCommNameLocation(dataObject.getString("locationApptm"));
                            saleAppointment.setCommCdeLevel(dataObject.getString("levelApptm"));
                            saleAppointment.setAddress(dataObject.getString("addressApptm"));

                            String newDate = format_ddMMyyyy.format(yyyyMMdd.parse(dataObject.getString("dateApptm")));
                            String time = format.format(sdf2.parse(dataObject.getString("timeApptm")));

                            SimpleDateFormat format2 = new SimpleDateFormat("dd MMM yyyy hh:mma", Locale.ENGLISH);

                            String date_time = new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH).format(yyyyMMdd.parse(dataObject.getString("dateApptm"))) + " " + time;

                            try
                            {
                                saleAppointment.setDate_time(format2.parse(date_time));
                                saleAppointment.setCommDateAppointment(newDate);
                                saleAppointment.setCommTimeAppointment(time);
                            }
                            catch (ParseException e)
                            {
                                e.getMessage();
                            }

                            BranchAppointment.saleArrayList.add(saleAppointment);
                        }
                    }
                    else
                    {
                        if (BranchAppointment.saleArrayList.size() > 0)
                        {
                            BranchAppointment.saleArrayList.clear();
                        }
                    }
                }
                else
                {
                    if (BranchAppointment.saleArrayList.size() > 0)
                    {
                        BranchAppointment.saleArrayList.clear();
                    }
                }
            }
        }
        catch (Exception e)
        {
            e.getMessage();
        }
    }

    /**
     * Home follows the back button's ackDone routing but has no home_screen case.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case android.R.id.home:
                if (extras != null)
                {
                    if (extras.getBoolean("ackDone"))
                    {
                        finish();
                        Intent i = new Intent(getApplicationContext(),
                                MainActivity.class);
                        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        i.putExtra("ackDone", true);
                        startActivity(i);
                        finish();
                    }
                    else
                    {
                        finish();
                    }
                }
                else
                {
                    finish();
                }
        }

        // After the switch, super.onBackPressed runs for any selected item, and then the default
        // handling returns its result.
        super.onBackPressed();
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        // progress is static, so the null check covers the case where no scan has started. A
        // dialog still showing is cancelled when the screen stops.
        if (progress != null)
            if (progress.isShowing())
                progress.cancel();
    }

    @Override
    public void onBackPressed()
    {
        // Same routing as the on-screen back button. Extras without ackDone must carry
        // home_screen, and the final super.onBackPressed runs on every path.
        if (extras != null)
        {
            if (extras.getBoolean("ackDone"))
            {
                finish();
                Intent i = new Intent(getApplicationContext(),
                        MainActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                i.putExtra("ackDone", true);
                startActivity(i);
                finish();
                overridePendingTransition(R.anim.anim_slide_in_right,
                        R.anim.anim_slide_out_right);
                finish();
            }
            else if(extras.getString("home_screen").equalsIgnoreCase("main_concierge"))
            {
                // Returns to MainActivity on a cleared task and passes home_screen on.
                Intent intent = new Intent(BarcodeScannerActivity.this, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.putExtra("home_screen", "main_concierge");
                startActivity(intent);
                overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_right);
                finish();
            }
        }
        else
        {
            finish();
        }

        super.onBackPressed();
    }
}
