/*
 * Shows the queue number and a waiting message for the calendar event picked by the "page" extra,
 * then polls until a counter is assigned and opens RevisedQueueReadyActivity. onCreate starts
 * getQueueNumber, whose background step runs retrieveQueueInfo. That method first calls
 * getPublicKey, which fetches a key over HTTP and, when one arrives, runs the AES-then-RSA chain
 * ending in AsyncChallengeExistOnlineActivity; it then reconciles the stored counter label and
 * flag for RegisterActivity.appointmentNumber. The post step writes the message and starts a
 * 5-second timer that runs refreshQueueInfo, and the refresh button runs getQueueInfo. Both tasks
 * read the static counter field, and a non-empty value triggers the hand-off.
 */
package com.example.mobile_concierge;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ContextThemeWrapper;

import com.example.mobile_concierge.dialogs.GenericDialogFragment;
import com.example.mobile_concierge.model.CalendarEvent;
import com.example.util.LogUtils;
import com.example.util.NewFunctionXML;
import com.example.util.TypeFaceUtil;

import hdb.android.R;
import hdb.android.TypeFace;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutionException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class RevisedQueueActivity extends AppCompatActivity {
    /**
     * Static so parseCounter can fill it without an instance; it is forwarded as the "level" extra
     * when the ready screen opens.
     */
    static String level = "";
    /**
     * Static and shared by every task here; an empty value means no counter yet, and any non-empty
     * value makes the post steps store it and open the ready screen.
     */
    static String counter = "";
    /**
     * Set from the "queueNumber" extra in getQueueNumber's background step and shown in the queue
     * view.
     */
    public static String queueNumber = "";
    static String TAG = "RevisedQueueActivity";
    /**
     * Replaced in onCreate by the "calEvents" extra; the element at index page fills the case
     * number and role, and the whole list is passed on.
     */
    ArrayList<CalendarEvent> calEvents = new ArrayList<>();
    /**
     * Comes from the "late" extra, default false, and chooses the missed-appointment wording.
     */
    boolean late = false;
    /**
     * Parsed from the string "page" extra and sent on as a string again (""+page), so the next
     * screen can read it the same way.
     */
    int page = 0;
    TextView queue;
    TextView message;
    private ProgressDialog progress;
    /**
     * Maps an appointment number to the last counter label stored for it.
     */
    SharedPreferences counterLabelPref;
    /**
     * Maps an appointment number to a boolean: true when its first counter label is stored, false
     * once a different label replaces it; read into firstEnterQueue.
     */
    SharedPreferences vodFlag;
    static String queue_name = "";
    static String queue_email = "";
    /**
     * Public static, starts true, and is overwritten from vodFlag by getQueueNumber and
     * getQueueInfo; with no entry for the appointment it keeps its previous value.
     */
    public static boolean firstEnterQueue = true;
    public static boolean nextQueue = true;
    /**
     * Only touched by the loading dialog's cancel listener, which interrupts it.
     */
    Thread loadLocationThread;
    /**
     * Counts timer ticks, one per 5 seconds, so after 30 seconds it is 6.
     */
    int timerCnt = 0;
    /**
     * Both are replaced in callAsyncTask; onDestroy and refreshQueueInfo cancel whichever timer
     * this field holds at that moment.
     */
    Handler handler = new Handler();
    Timer timer = new Timer();
    /**
     * cipher, key and spec are set together by AESClassMethod and used by AESencrypt, so
     * AESClassMethod must run first; otherwise cipher is null and AESencrypt returns "".
     */
    private Cipher cipher;
    private SecretKeySpec key;
    private AlgorithmParameterSpec spec;

    /**
     * Overwritten in rsa with the Base64 text of the RSA-encrypted AES key.
     */
    String encryptedSecretValue = "SAMPLE_KEY";
    /**
     * Overwritten with the "message" value from the key endpoint and then read as a Base64 X.509
     * key by encrypt.
     */
    String publicKey = "SAMPLE_KEY";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before any findViewById call below, or those calls return null.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.queue);
        TypeFaceUtil.overrideFont(this, "SERIF", "fonts/Cabin-Bold.ttf");
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayUseLogoEnabled(false);
        getSupportActionBar().setIcon(android.R.color.transparent);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.action_bar_color)));
        getSupportActionBar().setHomeActionContentDescription(getResources().getString(R.string.back_button));
        // The title is a span so the Cabin-Bold face applies through the TypeFace span rather than
        // the action bar's own font.
        SpannableString s = new SpannableString("Mobile Concierge");
        s.setSpan(new TypeFace(getApplicationContext(), "fonts/Cabin-Bold.ttf"), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        getSupportActionBar().setTitle(s);
        // Both preference files are private and outlive the screen, keyed by appointment number.
        counterLabelPref = getSharedPreferences("COUNTER_LABEL", Context.MODE_PRIVATE);
        vodFlag = getSharedPreferences("VOD_FLAG", Context.MODE_PRIVATE);

        calEvents = getIntent().getParcelableArrayListExtra("calEvents");
        late = getIntent().getBooleanExtra("late",false);
        // Integer.valueOf throws NumberFormatException when the extra is missing or not numeric,
        // and page must be a valid index into calEvents or the get calls below throw.
        page = Integer.valueOf(getIntent().getStringExtra("page"));

        TextView step4Tv = findViewById(R.id.step4);
        step4Tv.setPaintFlags(step4Tv.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        TextView caseNumberTv = findViewById(R.id.caseNumberText);
        caseNumberTv.setText(calEvents.get(page).getAppointNumber());

        TextView roleTextTv = findViewById(R.id.roleText);
        roleTextTv.setText(calEvents.get(page).getRole());

        queue = findViewById(R.id.queueNumberText);
        message = findViewById(R.id.message);
        Button refreshBtn = findViewById(R.id.refresh);
        refreshBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new getQueueInfo().execute("");
            }
        });
        // Started last so queue and message are already assigned when its post step writes to
        // them.
        new getQueueNumber().execute("");
    }

    public void callAsyncTask() {
        // The new Handler binds to the calling thread's looper; callAsyncTask is called from
        // getQueueNumber's onPostExecute on the main thread, so posted runnables run there, where
        // AsyncTask.execute has to be called.
        handler = new Handler();
        timer = new Timer();
        final TimerTask doAsynchronousTask = new TimerTask() {
            @Override
            public void run() {
                // TimerTask.run executes on the Timer's own background thread, so the work is
                // posted to the handler instead of starting the task here.
                handler.post(new Runnable() {
                    public void run() {
                        try {
                            timerCnt++;
                            // A tick does not wait for the previous refresh to finish; each one
                            // starts its own task.
                            new refreshQueueInfo().execute("");
                        } catch (Exception e) {
                            LogUtils.error(getClass().getSimpleName(), "Exception : ", e);
                        }
                    }
                });
            }
        };
        timer.schedule(doAsynchronousTask, 5000, 5000); //execute every 5000 ms, the first after 5000 ms
    }

    public void showLoading() {
        // The themed wrapper gives the dialog the AppCompat light dialog style independent of the
        // activity's theme.
        final int THEME = R.style.Theme_AppCompat_Light_Dialog;
        ContextThemeWrapper ctw = new ContextThemeWrapper(RevisedQueueActivity.this, THEME);
        SpannableString s = new SpannableString("Loading. Please wait...");
        s.setSpan(new TypeFace(getApplicationContext(), "fonts/Cabin-Regular.ttf"), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Indeterminate and cancelable, so back or an outside touch cancels it and runs the
        // listener below.
        progress = ProgressDialog.show(ctw, "", s, true, true, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                try {
                    if (loadLocationThread != null) {
                        // Copying to a local and clearing the field first means the field no
                        // longer points at the interrupted thread, and a second cancel does not
                        // interrupt it again.
                        Thread tmpThread = loadLocationThread;
                        loadLocationThread = null;
                        tmpThread.interrupt();
                    }
                } catch (Exception e) {
                    LogUtils.error(getClass().getSimpleName(), "Exception : ", e);
                }
            }
        });
    }

    public void dismissLoading() {
        // The null check covers calls made before showLoading has created a dialog, such as an
        // early back press.
        if (progress != null) {
            progress.dismiss();
        }
        // Also closes RegisterActivity's static progress dialog if it is still showing.
        if (RegisterActivity.progress != null) {
            RegisterActivity.progress.dismiss();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The up arrow enabled in onCreate ends the screen without calling dismissLoading.
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    public void onBackPressed() {
        // The dialog is dismissed before finishing so it is not left attached to a closing window.
        dismissLoading();
        finish();
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // The refresh stops with the screen, so it no longer polls or opens the next screen.
        timer.cancel();
        super.onDestroy();
    }

    /**
     * Walks the XML event stream and assigns the text seen just before a closing level or
     * counter_number tag; for example <level>3</level><counter_number>A5</counter_number> sets
     * level to "3" and counter to "A5".
     */
    public static void parseCounter(InputStream in) {
        try {
            XmlPullParser parser = NewFunctionXML.parse(in);
            int event = parser.getEventType();
            // Holds the most recent text node, including whitespace between tags, so an empty
            // element such as <level/> assigns whatever text came before it.
            String text = "";
            while (event != XmlPullParser.END_DOCUMENT) {
                // getName is null for text events; it is only read under END_TAG.
                String name = parser.getName();
                switch (event) {
                    case XmlPullParser.START_TAG:
                        break;
                    case XmlPullParser.TEXT:
                        text = parser.getText();
                        break;
                    case XmlPullParser.END_TAG:
                        // Tag names match ignoring case, and all other tags are skipped.
                        if (name.equalsIgnoreCase("level")) {
                            level = text;
                        } else if (name.equalsIgnoreCase("counter_number")) {
                            counter = text;
                        }
                        break;
                }
                event = parser.next();
            }
        } catch (IOException e) {
            LogUtils.error(TAG.getClass().getSimpleName(), "Exception : ", e);
        } catch (XmlPullParserException e) {
            LogUtils.error(TAG.getClass().getSimpleName(), "Exception : ", e);
        } catch (Exception e) {
            LogUtils.error(TAG.getClass().getSimpleName(), "Exception : ", e);
        }
    }

    /**
     * Runs on getQueueNumber's background thread: the blocking getPublicKey call comes first, then
     * the static counter is compared with the label stored for the appointment, and both
     * preference files are updated.
     */
    public void retrieveQueueInfo() {
        try {
            getPublicKey();

            Map<String, String> counterMap = (Map<String, String>) counterLabelPref.getAll();
            if (counterMap != null) {
                try {
                    String trackCounterNo = "";
                    // If the stored value is not a String, the cast throws ClassCastException and
                    // control jumps to the outer catch, which resets the entry.
                    trackCounterNo = counterMap.get(RegisterActivity.appointmentNumber);
                    if (counterMap.get(RegisterActivity.appointmentNumber) != null) {
                        try {
                            // Trimmed and case-insensitive, so stored "a5 " against counter "A5"
                            // leaves the flag alone, while stored "A5" against "B2" sets it false.
                            if (trackCounterNo.trim().equalsIgnoreCase(counter.trim())) {
                                // do nothing
                            } else {
                                SharedPreferences.Editor editor = vodFlag.edit();
                                editor.putBoolean(RegisterActivity.appointmentNumber, false);
                                editor.commit();
                            }
                        } catch (Exception e) {
                            LogUtils.error(getClass().getSimpleName(), "Exception : ", e);
                        }
                        // The label is rewritten in both outcomes so the next comparison is
                        // against the latest counter.
                        SharedPreferences.Editor editor = counterLabelPref.edit();
                        editor.putString(RegisterActivity.appointmentNumber, counter);
                        editor.commit();
                    } else {
                        // No earlier label for this appointment counts as the first visit, so the
                        // flag is set true.
                        SharedPreferences.Editor editor2 = counterLabelPref.edit();
                        editor2.putString(RegisterActivity.appointmentNumber, counter);
                        editor2.commit();
                        SharedPreferences.Editor editor3 = vodFlag.edit();
                        editor3.putBoolean(RegisterActivity.appointmentNumber, true);
                        editor3.commit();
                    }
                } catch (Exception e) {
                    LogUtils.error(getClass().getSimpleName(), "Exception : ", e);
                    // The fallback writes the same values as the first-visit branch, so after a
                    // failure the flag reads true.
                    SharedPreferences.Editor editor4 = counterLabelPref.edit();
                    editor4.putString(RegisterActivity.appointmentNumber, counter);
                    editor4.commit();
                    SharedPreferences.Editor editor5 = vodFlag.edit();
                    editor5.putBoolean(RegisterActivity.appointmentNumber, true);
                    editor5.commit();
                }
            }

        } catch (Exception e) {
            LogUtils.error(getClass().getSimpleName(), "Exception : ", e);
        }
    }

    /**
     * Removes any dialog already shown under the "show_dialog" tag and shows a new
     * GenericDialogFragment under the same tag, so a repeat call replaces the earlier one rather
     * than stacking them.
     */
    public void showDialog(String title, String message) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        Fragment prev = getSupportFragmentManager().findFragmentByTag("show_dialog");
        if (prev != null) {
            ft.remove(prev);
        }
        GenericDialogFragment.newInstance(title, message).show(getSupportFragmentManager(), "show_dialog");

        ft.commit();
        // Applies the pending transactions now, so a quick second call finds the new dialog by its
        // tag.
        getSupportFragmentManager().executePendingTransactions();
    }

    /**
     * Fetches the key URL from resources with HttpGetRequest, waits for the reply, stores the JSON
     * "message" value as publicKey and starts the encryption chain with
     * NricInputActivity.username.
     */
    private void getPublicKey() {
        String url = this.getString(R.string.get_public_key);
        HttpGetRequest httpGetRequest = new HttpGetRequest();

        try {
            // The thread-pool executor matters because callers run inside another AsyncTask's
            // doInBackground; on the default serial executor this request would queue behind its
            // caller and get() would wait forever.
            String response = httpGetRequest.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url).get(); // blocks until the request completes
            // HttpGetRequest returns null on any IOException, which includes HTTP error statuses;
            // the literal text "null" is handled the same way.
            if (response == null || response.equals("") || response.equals("null")) {
                // Callers run this in the background; the dialog is shown on the main thread.
                runOnUiThread(() -> showDialog(this.getResources().getString(R.string.app_name), "Please proceed to the counter for assistance."));
                return;
            } else {
                JSONObject jObj = new JSONObject(response);
                // Without a "message" key nothing else happens: publicKey keeps its earlier value
                // and no encryption runs.
                if (jObj.has("message")) {
                    publicKey = jObj.getString("message");
                    NRIC_Encryption_method(NricInputActivity.username);
                }
            }
        } catch (ExecutionException e) {
            LogUtils.error(getClass().getSimpleName(), "Exception : ", e);
        } catch (InterruptedException e) {
            LogUtils.error(getClass().getSimpleName(), "Exception : ", e);
        } catch (JSONException e) {
            LogUtils.error(getClass().getSimpleName(), "Exception : ", e);
        }
    }

    /**
     * Creates a fresh AES-256 key on each call, encrypts the string with a key derived from it,
     * then hands the key text and ciphertext to rsa; the 32 random bytes become 44 Base64
     * characters.
     */
    private void NRIC_Encryption_method(String strNRIC) {
        try {
            KeyGenerator keyGen = KeyGenerator.getInstance("AES");
            keyGen.init(256);
            SecretKey secretKey = keyGen.generateKey();
            String aesKey = Base64.getEncoder().encodeToString(secretKey.getEncoded());

            //Secret Key Generation
            AESClassMethod(aesKey);
            // Relies on cipher, key and spec having just been set by AESClassMethod.
            String encrypted = AESencrypt(strNRIC);
            // The Base64 key text is what gets RSA-encrypted, not the digest derived from it.
            rsa(aesKey, encrypted, publicKey);

        } catch (Exception e) {
            LogUtils.error(getClass().getSimpleName(), "Exception : ", e);
        }

    }

    /**
     * The cipher key is the SHA-256 digest of the UTF-8 bytes of the Base64 text, so anyone
     * holding that text can rebuild the same 32 bytes; the digest is exactly 32 bytes and is
     * copied whole.
     */
    public void AESClassMethod(String secretKey) {
        try {
            MessageDigest sha = null;
            sha = MessageDigest.getInstance("SHA-256");
            sha.update(secretKey.getBytes("UTF-8"));
            byte[] key = new byte[32];
            System.arraycopy(sha.digest(), 0, key, 0, key.length);
            // CBC with PKCS5 padding makes n plaintext bytes into (n/16+1)*16 bytes, so 9 bytes
            // become 16 and 16 bytes become 32.
            cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            this.key = new SecretKeySpec(key, "AES");
            // The same spec is reused by every AESencrypt call until AESClassMethod runs again.
            spec = getIV();
        } catch (Exception e) {
            LogUtils.error(getClass().getSimpleName(), "Exception : ", e);
        }
    }

    /**
     * Returns a new IvParameterSpec over a 16-byte array, the IV length AES in CBC mode requires.
     */
    private AlgorithmParameterSpec getIV() {
        SecureRandom randomSecureRandom = new SecureRandom();
        byte[] ivvector = {0x00, 0x00,
                0x00, 0x00,
                0x00, 0x00,
                0x00, 0x00,
                0x00, 0x00,
                0x00, 0x00,
                0x00, 0x00,
                0x00, 0x00};
        AlgorithmParameterSpec ivSpec;
        ivSpec = new IvParameterSpec(ivvector);
        return ivSpec;
    }

    // Encrypts the string with AES and returns it Base64-encoded
    public String AESencrypt(String strToEncrypt) {
        String s = "";
        try {
            // Re-initialising on every call resets the cipher, so one call's state does not carry
            // into the next.
            cipher.init(Cipher.ENCRYPT_MODE, key, spec);
            byte[] encode = cipher.doFinal(strToEncrypt.getBytes("UTF-8"));
            // A 16-byte ciphertext becomes 24 Base64 characters; any exception leaves the ""
            // default as the result.
            s = new String(Base64.getEncoder().encode(encode), "UTF-8");
        } catch (Exception e) {
            LogUtils.error(getClass().getSimpleName(), "Exception : ", e);
        }
        return s;
    }

    /**
     * RSA-encrypts the AES key text with the fetched public key, stores the Base64 result and, if
     * the check on it passes, starts AsyncChallengeExistOnlineActivity.
     */
    private void rsa(String secretKey, String NRIC, String publicKey) {
        try {
            try {
                byte[] encrypted = encrypt(secretKey, publicKey);
                encryptedSecretValue = Base64.getEncoder().encodeToString(encrypted);
                // The task starts only when the encoded value equals this text, ignoring case.
                if (encryptedSecretValue.equalsIgnoreCase("SAMPLE_KEY")) {
                    AsyncChallengeExistOnlineActivity myTask = new AsyncChallengeExistOnlineActivity();
                    myTask.currentActivity = this;
                    // The task receives this activity through currentActivity, then the AES
                    // ciphertext, the wrapped key, "4" and the appointment number.
                    myTask.execute(NRIC, encryptedSecretValue, "4", RegisterActivity.appointmentNumber);
                }
            } catch (BadPaddingException | IllegalBlockSizeException | InvalidKeyException | NoSuchPaddingException e) {
                Log.e(this.getClass().getSimpleName(), "Exception : ", e);
            }
        } catch (NoSuchAlgorithmException e) {
            Log.e(this.getClass().getSimpleName(), "Exception : ", e);
        }
    }


    /**
     * Encrypts the string's platform-default-charset bytes with RSA OAEP; the output is as long as
     * the key's modulus, so a 2048-bit key gives 256 bytes and 344 Base64 characters, and the
     * 44-character key text fits well within the input limit.
     */
    public static byte[] encrypt(String str, String publicKey) throws BadPaddingException, IllegalBlockSizeException,
            InvalidKeyException, NoSuchPaddingException, NoSuchAlgorithmException {

        Cipher cipher = Cipher.getInstance("RSA/ECB/OAEPPADDING");
        // When getPublicKey returns null, this call fails and the exception reaches a caller's
        // catch, where it is logged.
        cipher.init(Cipher.ENCRYPT_MODE, getPublicKey(publicKey));

        return cipher.doFinal(str.getBytes());
    }

    /**
     * Decodes Base64 into an X.509 SubjectPublicKeyInfo and builds an RSA key, returning null on a
     * bad key spec; text the basic decoder rejects, such as PEM with line breaks, throws
     * IllegalArgumentException that is not caught here.
     */
    public static PublicKey getPublicKey(String base64PublicKey) {
        PublicKey publicKey = null;
        try {
            X509EncodedKeySpec keySpec = new X509EncodedKeySpec(Base64.getDecoder().decode(base64PublicKey.getBytes()));
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            publicKey = keyFactory.generatePublic(keySpec);
            return publicKey;
        } catch (NoSuchAlgorithmException e) {
            LogUtils.error(TAG.getClass().getSimpleName(), "Exception : ", e);
        } catch (InvalidKeySpecException e) {
            LogUtils.error(TAG.getClass().getSimpleName(), "Exception : ", e);
        }
        return null;
    }

    /**
     * Runs from the refresh button: shows the loading dialog, calls getPublicKey in the
     * background, then either hands off to the ready screen or tells the user to keep waiting.
     */
    private class getQueueInfo extends AsyncTask<String, Void, Void> {
        @Override
        protected void onPreExecute() {
            showLoading();
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(String... arg0) {
            getPublicKey();
            return null;
        }

        @Override
        protected void onPostExecute(Void param) {
            super.onPostExecute(param);
            dismissLoading();
            Map<String, Boolean> vodFlagMap = (Map<String, Boolean>) vodFlag.getAll();
            if (vodFlagMap != null) {
                try {
                    // With no entry for the appointment, unboxing the null throws
                    // NullPointerException, which is caught, and firstEnterQueue keeps its prior
                    // value.
                    firstEnterQueue = vodFlagMap.get(RegisterActivity.appointmentNumber);
                } catch (Exception e) {
                    LogUtils.error(getClass().getSimpleName(), "Exception : ", e);
                }
            }
            // A non-empty counter is stored under the appointment number before the ready screen
            // opens, so the next retrieveQueueInfo compares against it.
            if (!counter.equals("")) {
                SharedPreferences.Editor editor = counterLabelPref.edit();
                editor.putString(RegisterActivity.appointmentNumber, counter);
                editor.commit();
                Intent intent = new Intent(getApplicationContext(),
                        RevisedQueueReadyActivity.class);
                intent.putExtra("level", level);
                intent.putExtra("counter", counter);
                intent.putParcelableArrayListExtra("calEvents", calEvents);
                intent.putExtra("page", ""+page);
                intent.putExtra("queue_name",queue_name);
                startActivity(intent);
            } else {
                // With no counter the screen stays open and the timer keeps polling.
                showDialog(getResources().getString(R.string.app_name), "Thank you for waiting. We will notify you once we are ready to serve you.");
            }
        }
    }

    /**
     * The timer's task: no loading dialog because it runs every 5 seconds; it hands off only once
     * a counter exists.
     */
    private class refreshQueueInfo extends AsyncTask<String, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(String... arg0) {
            getPublicKey();
            return null;
        }

        @Override
        protected void onPostExecute(Void param) {
            super.onPostExecute(param);

            if (!counter.equals("")) {
                // Cancelling first stops further ticks before the hand-off; ticks already posted
                // to the handler can still run.
                if (timer != null) {
                    timer.cancel();
                }
                SharedPreferences.Editor editor = counterLabelPref.edit();
                editor.putString(RegisterActivity.appointmentNumber, counter);
                editor.commit();
                Intent intent = new Intent(getApplicationContext(),
                        RevisedQueueReadyActivity.class);
                intent.putExtra("level", level);
                intent.putParcelableArrayListExtra("calEvents", calEvents);
                intent.putExtra("page", ""+page);
                intent.putExtra("counter", counter);
                intent.putExtra("queue_name",queue_name);
                startActivity(intent);
            }
        }
    }

    /**
     * Performs one GET and returns the whole body as a string, or null on an I/O failure;
     * getPublicKey reads the result through get().
     */
    public class HttpGetRequest extends AsyncTask<String, Void, String> {
        public static final String REQUEST_METHOD = "GET";
        /**
         * The connect wait and each read wait are limited to 15000 ms apiece, not the request as a
         * whole.
         */
        public static final int READ_TIMEOUT = 15000;
        public static final int CONNECTION_TIMEOUT = 15000;

        @Override
        protected String doInBackground(String... params) {
            String stringUrl = params[0];
            String result;
            InputStreamReader streamReader = null;
            try {
                //Create a URL object holding our url
                URL myUrl = new URL(stringUrl);
                //Create a connection
                HttpURLConnection connection = (HttpURLConnection) myUrl.openConnection();
                //Set methods and timeouts
                connection.setRequestMethod(REQUEST_METHOD);
                connection.setReadTimeout(READ_TIMEOUT);
                connection.setConnectTimeout(CONNECTION_TIMEOUT);

                //Connect to our url
                connection.connect();
                //Create a new InputStreamReader
                streamReader = new InputStreamReader(connection.getInputStream());
                //Create a new buffered reader and String Builder
                BufferedReader reader = new BufferedReader(streamReader);
                StringBuilder stringBuilder = new StringBuilder();
                //Read the response character by character
                int ch;
                // No charset is given to the reader, so the body is decoded with the platform
                // default.
                while ((ch = reader.read()) != -1) {
                    stringBuilder.append((char) ch);
                }
                //Set our result equal to our stringBuilder
                result = stringBuilder.toString();

            } catch (IOException e) {
                result = null;
                LogUtils.error(this.getClass().getSimpleName(), "Exception : ", e);
            } finally {
                // The reader is closed whether or not the read succeeded.
                if (streamReader != null) {
                    try {
                        streamReader.close();
                    } catch (Exception e) {
                        e.getMessage();
                    }
                }
            }
            return result;
        }

        /**
         * Adds nothing; the result is only consumed through get().
         */
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
        }
    }

    /**
     * Loads the queue number, runs retrieveQueueInfo, then picks the waiting message and starts
     * the periodic refresh.
     */
    private class getQueueNumber extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            showLoading();
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            // A missing extra gives null, which the TextView shows as empty text.
            queueNumber = getIntent().getStringExtra("queueNumber");
            // Runs before onPostExecute, so the flag in vodFlag is already updated when it is read
            // below.
            retrieveQueueInfo();
            return queueNumber;
        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);
            queue.setText(queueNumber);

            String locationLevelTmp = "";
            // A null SampleCirclesDefault.locationLevel becomes "", so the message then reads
            // "Please proceed to ."
            if(SampleCirclesDefault.locationLevel != null) {
                locationLevelTmp = SampleCirclesDefault.locationLevel;
            }

            final String locationLevel = locationLevelTmp;
            Map<String, Boolean> vodFlagMap = (Map<String, Boolean>) vodFlag.getAll();
            if (vodFlagMap != null) {
                try {
                    firstEnterQueue = vodFlagMap.get(RegisterActivity.appointmentNumber);
                } catch (Exception e) {
                    LogUtils.error(getClass().getSimpleName(), "Exception : ", e);
                }
            }

            // Wording depends on late, the appointment code and the flag: any code other than "F"
            // always gets the proceed-to-location text; with "F" and firstEnterQueue false, for
            // example after the counter changed, it says "We will be serving you soon".
            if(late) {
                if(!RegisterActivity.appointmentCode.equalsIgnoreCase("F")) {
                    message.setText("You have missed your appointment at " + RegisterActivity.appointmentTime + ".\n\n" + "Please proceed to " + locationLevel + ". We will notify you again once we are ready to serve you. Please turn on your phone's notification setting to receive alerts.");
                } else {
                    if(firstEnterQueue) { // first time queue
                        message.setText("You have missed your appointment at " + RegisterActivity.appointmentTime + ".\n\n" + "Please proceed to " + locationLevel + ". We will notify you again once we are ready to serve you. Please turn on your phone's notification setting to receive alerts.");
                    } else { // second or more time queue
                        message.setText("We will be serving you soon.\n\nWe will notify you again once we are ready to serve you. Please turn on your phone's notification setting to receive alerts.");
                    }
                }
            } else {
                if(!RegisterActivity.appointmentCode.equalsIgnoreCase("F")) {
                    message.setText("Please proceed to " + locationLevel + ". We will serve you at your appointed time.\n\nWe will notify you again once we are ready to serve you. Please turn on your phone's notification setting to receive alerts.");
                } else {
                    if(firstEnterQueue) { // first time queue
                        message.setText("Please proceed to " + locationLevel + ". We will serve you at your appointed time.\n\nWe will notify you again once we are ready to serve you. Please turn on your phone's notification setting to receive alerts.");
                    } else { // second or more time queue
                        message.setText("We will be serving you soon.\n\nWe will notify you again once we are ready to serve you. Please turn on your phone's notification setting to receive alerts.");
                    }
                }
            }

            // The dialog is closed only after the message is set, and the timer starts last.
            dismissLoading();
            callAsyncTask(); // the periodic refresh starts 5 seconds from now
        }
    }
}
