/*
 * Shows an acknowledgement screen after an appointment and fills its message through a chain of
 * background requests started in onCreate. A GET request fetches an RSA public key, and its result
 * calls NRIC_Encryption_method. That method makes a fresh AES key, encrypts the current username
 * with it, wraps the key with RSA and starts getStaffInfo. getStaffInfo posts both values, parses
 * the XML reply into the static name and email fields, and picks the text for the calEvents entry
 * at index page. AESClassMethod must set the shared cipher, key and spec before AESencrypt runs,
 * and every exit from the screen returns to SampleCirclesDefault with the username and an ackDone
 * flag.
 */
package com.example.mobile_concierge;

import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.example.mobile_concierge.dialogs.GenericDialogFragment;
import com.example.mobile_concierge.model.CalendarEvent;
import com.example.util.LogUtils;
import com.example.util.NewFunctionXML;
import com.example.util.TypeFaceUtil;

import hdb.android.CommonData;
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
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.MGF1ParameterSpec;
import java.security.spec.PSSParameterSpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Base64;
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

@SuppressWarnings("ALL")
public class AcknowledgementActivity extends AppCompatActivity {

    /**
     * Static, so values are shared by all instances and outlive this screen; only parseStaffInfo
     * writes them, and a parse failure sets both to null.
     */
    static String name;
    static String email;
    static String TAG = AcknowledgementActivity.class.getSimpleName();
    /**
     * cipher, key and spec are written together by AESClassMethod and read by AESencrypt, so
     * AESencrypt depends on AESClassMethod having run first.
     */
    private Cipher cipher;
    private SecretKeySpec key;
    private AlgorithmParameterSpec spec;
    /**
     * Replaced in onCreate by the parcelable list from the launching intent; onPostExecute of
     * getStaffInfo reads the entry at index page.
     */
    ArrayList<CalendarEvent> calEvents = new ArrayList<>();
    /**
     * Parsed from a string extra; it must be a valid index into calEvents when the staff reply
     * arrives.
     */
    int page = 0;
    /**
     * rsa overwrites this with the Base64 RSA output, and getStaffInfo is started only when the
     * new value differs from this initial one; getStaffInfo then sends it as secretKey.
     */
    String encryptedSecretValue = "SAMPLE_KEY";
    /**
     * Overwritten with the "message" field of the key response before the encryption chain runs.
     */
    String publicKey = "SAMPLE_KEY";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.acknowledgement);
        TypeFaceUtil.overrideFont(this, "SERIF", "fonts/Cabin-Bold.ttf");
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayUseLogoEnabled(false);
        getSupportActionBar().setIcon(android.R.color.transparent);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.action_bar_color)));
        getSupportActionBar().setHomeActionContentDescription(getResources().getString(R.string.back_button));
        SpannableString s = new SpannableString("Mobile Concierge");
        s.setSpan(new TypeFace(getApplicationContext(), "fonts/Cabin-Bold.ttf"), 0, s.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        getSupportActionBar().setTitle(s);

        TextView text = (TextView) findViewById(R.id.ack);
        text.setPaintFlags(text.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        Intent intent = getIntent();
        calEvents = intent.getParcelableArrayListExtra("calEvents");
        // Integer.valueOf throws NumberFormatException if the "page" extra is missing or not
        // numeric, so callers must always supply it as a string.
        page = Integer.valueOf(intent.getStringExtra("page"));

        // Starts the asynchronous chain; the ack_text view keeps its layout text until
        // getStaffInfo finishes.
        getPublicKey();

        Button reviewAppt = (Button) findViewById(R.id.reviewAppt);

        reviewAppt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                finish();
                // Button, home and back all leave the same way: SampleCirclesDefault receives the
                // username as "uin" and ackDone set to true.
                Intent calIntent = new Intent(getApplicationContext(), SampleCirclesDefault.class);
                calIntent.putExtra("uin", NricInputActivity.username);
                calIntent.putExtra("ackDone", true);

                startActivity(calIntent);
                finish();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent myIntent;

        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                myIntent = new Intent(getApplicationContext(), SampleCirclesDefault.class);
                myIntent.putExtra("uin", NricInputActivity.username);
                myIntent.putExtra("ackDone", true);

                startActivity(myIntent);
                finish();
                return true;

            default:
                return super.onOptionsItemSelected(item);

        }

    }

    @Override
    public void onBackPressed() {
        Intent myIntent;
        finish();
        finish();
        myIntent = new Intent(getApplicationContext(), SampleCirclesDefault.class);
        myIntent.putExtra("uin", NricInputActivity.username);
        myIntent.putExtra("ackDone", true);

        startActivity(myIntent);
        finish();
    }

    /**
     * Reads the stream one char at a time with the platform default charset; an IOException is
     * logged and the text read so far is returned, so a failed read can yield a partial or empty
     * string.
     */
    private String getStringFromInputStream(InputStream is) {

        BufferedReader br = null;
        StringBuilder sb = new StringBuilder();

        int c;
        try {
            br = new BufferedReader(new InputStreamReader(is));
            while ((c = br.read()) != -1) {
                sb.append((char) c);
            }

        } catch (IOException e) {
            LogUtils.error(this.getClass().getSimpleName(), "Exception : ", e);
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    LogUtils.error(this.getClass().getSimpleName(), "Exception : ", e);
                }
            }
        }

        return sb.toString();

    }

    /**
     * Walks the pull-parser events, keeping the last TEXT in tmp and assigning it when a cso_name
     * or cso_email end tag closes. Tags that are absent leave name and email at whatever an
     * earlier parse stored.
     */
    public static void parseStaffInfo(InputStream inputStream) {
        try {
            XmlPullParser xmlPullParser = NewFunctionXML.parse(inputStream);
            int eventType = xmlPullParser.getEventType();
            String tmp = "";
            while (eventType != XmlPullParser.END_DOCUMENT) {
                String tagName = xmlPullParser.getName();

                switch (eventType) {

                    // Whitespace between elements is also a TEXT event, so tmp always holds the
                    // most recent text of any kind.
                    case XmlPullParser.TEXT:
                        tmp = xmlPullParser.getText();
                        break;

                    case XmlPullParser.END_TAG:

                        // tagName is read only here because END_TAG events carry a name; for an
                        // empty element with no TEXT event, tmp still holds the previous text.
                        if (tagName.equalsIgnoreCase("cso_name"))
                            name = tmp;
                        else if (tagName.equalsIgnoreCase("cso_email"))
                            email = tmp;

                        break;
                }
                eventType = xmlPullParser.next();
            }

        } catch (XmlPullParserException | IOException e) {
            // Clearing both makes onPostExecute show the counter dialog for the listed appointment
            // types instead of a half-filled message.
            name = null;
            email = null;
            LogUtils.error(TAG, "Exception : ", e);
        }

    }

    /**
     * Posts the encrypted username and wrapped AES key as JSON, stores the raw reply in result and
     * parses it in the background, leaving only the choice of text for the UI thread.
     */
    private class getStaffInfo extends AsyncTask<String, Void, Void> {
        InputStream inputStream = null;
        String result = "";
        public String NRICc = "";
        boolean networkError = false;
        AppCompatActivity currentActivity;

        protected Void doInBackground(String... params) {

            // params[1] is the Base64 AES ciphertext of the username passed by rsa; params[0] is
            // not read.
            NRICc = params[1];

            try {
                HttpClient httpClient = new DefaultHttpClient();
                HttpPost httpPost = new HttpPost(CommonData.TAKE_APPOINTMENT_URL);

                String nric = NRICc;
                String secretKey = encryptedSecretValue;
                // destId, contentType and devtype are fixed, and the token-style fields are sent
                // as empty strings; the reply is expected as XML because contentType is "XML".
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("nric", nric);
                jsonObject.put("destId", "5");
                jsonObject.put("secretKey", secretKey);
                jsonObject.put("contentType", "XML");
                jsonObject.put("devtype", "ANDROID");
                jsonObject.put("updtoken", "");
                jsonObject.put("acttype", "");
                jsonObject.put("subItem", "");
                jsonObject.put("token", "");

                String json = jsonObject.toString();

                StringEntity se = new StringEntity(json);

                httpPost.setEntity(se);
                httpPost.setHeader("Content-type", "application/json");

                HttpResponse httpResponse = httpClient.execute(httpPost);
                HttpEntity httpEntity = httpResponse.getEntity();
                inputStream = httpEntity.getContent();


                // On a JSON or IO exception result keeps its initial "", which the check below
                // treats as a network error.
                if (inputStream != null)
                    result = getStringFromInputStream(inputStream);
                else
                    result = "";




            } catch (JSONException | IOException e) {
                LogUtils.error(this.getClass().getSimpleName(), "Exception : ", e);
            } finally {
                try {
                    if (inputStream != null) {
                        inputStream.close();
                    }
                } catch (IOException e) {
                    e.getMessage();
                }
            }


            // Even when the flag is set, parsing still runs on the empty text; onPostExecute then
            // ignores name and email and shows the dialog.
            if (result.equals("") || result.equals("null")) {
                networkError = true;
            }

            parseStaffInfo(new ByteArrayInputStream(result.getBytes(StandardCharsets.UTF_8)));
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {

            super.onPostExecute(aVoid);

            if (networkError) {
                // Resets the flag so a later run of the same task object starts clean.
                networkError = false;
                GenericDialogFragment dFragment = GenericDialogFragment.newInstance("Mobile@HDB", "Please proceed to the counter for assistance.");

                dFragment.currentActivity = AcknowledgementActivity.this;
                dFragment.show(getSupportFragmentManager(), "show_dialog");
            } else {

                TextView text = (TextView) findViewById(R.id.ack_text);

                String showText = "";


                // Appointment types are matched case-insensitively, so "soca" and "SOCA" both
                // select the Customer Relations Manager message, which needs both name and email.
                if (calEvents.get(page).getTypeOfAppt().equalsIgnoreCase("BK") || calEvents.get(page).getTypeOfAppt().equalsIgnoreCase("SOCA")
                        || calEvents.get(page).getTypeOfAppt().equalsIgnoreCase("SOCN") || calEvents.get(page).getTypeOfAppt().equalsIgnoreCase("SOCT")
                        || calEvents.get(page).getTypeOfAppt().equalsIgnoreCase("LA") || calEvents.get(page).getTypeOfAppt().equalsIgnoreCase("TP")
                        || calEvents.get(page).getTypeOfAppt().equalsIgnoreCase("SATP") || calEvents.get(page).getTypeOfAppt().equalsIgnoreCase("F")) {
                    // Returns before setText, so ack_text keeps its previous content while the
                    // dialog is shown.
                    if (name == null || email == null) {
                        GenericDialogFragment dFragment = GenericDialogFragment.newInstance("Mobile@HDB", "Please proceed to the counter for assistance.");
                        dFragment.currentActivity = AcknowledgementActivity.this;
                        dFragment.show(getSupportFragmentManager(), "show_dialog");
                        return;
                    }
                    showText = "It has been" + " our pleasure to serve you. " +
                            "If you require any clarification, please email our Customer Relations Manager, "
                            + name + " at " + email + ".\n\nYou can monitor the status of your resale transaction on our progress tracker via My HDBPage.";

                } else if (calEvents.get(page).getTypeOfAppt().equalsIgnoreCase("C")) {
                    // Type "C" needs no staff details, so it ignores name and email even if the
                    // parse failed.
                    showText = "It has been our pleasure to meet you. \n\nYou may turn off your phone's location service now.";
                }
                // Any other type leaves showText as "", which clears the view.
                text.setText(showText);
            }
        }
    }

    /**
     * Sends a GET to the URL in the get_public_key string resource; the anonymous subclass
     * continues the chain on the UI thread once the response text arrives.
     */
    private void getPublicKey() {

        String[] params = new String[1];
        params[0] = getString(R.string.get_public_key);

        HttpGetRequest get = new HttpGetRequest() {
            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
            // HttpGetRequest returns null after an IOException, and the literal "null" is treated
            // the same way as an empty body.
            if (result == null || result.equals("") || result.equals("null")) {
                GenericDialogFragment dFragment = GenericDialogFragment.newInstance(getResources().getString(R.string.app_name), "Please proceed to the counter for assistance.");

                dFragment.currentActivity = AcknowledgementActivity.this;
                dFragment.show(getSupportFragmentManager(), "show_dialog");
            } else {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String publicKeyString = null;
                    // Without a "message" field nothing else happens: no dialog appears and
                    // getStaffInfo is never started.
                    if (jsonObject.has("message")) {
                        publicKeyString = jsonObject.getString("message");
                        publicKey = publicKeyString;
                        NRIC_Encryption_method(NricInputActivity.username);

                    }

                } catch (JSONException e) {
                    LogUtils.error(TAG, "Exception : ", e);
                }

            }
            }
        };
        get.execute(params);

    }

    /**
     * Key is the plaintext username; the generated AES key is passed on as Base64 text, not as raw
     * bytes.
     */
    private void NRIC_Encryption_method(String Key) {
        KeyGenerator keyGenerator;
        try {
            keyGenerator = KeyGenerator.getInstance("AES");
            keyGenerator.init(256);
            SecretKey secretKey = keyGenerator.generateKey();
            //creating a string for sending to other party
            String secretKeyString = Base64.getEncoder().encodeToString(secretKey.getEncoded());
            // Must run before AESencrypt, which uses the cipher, key and spec set here.
            AESClassMethod(secretKeyString);
            String encryptedNRIC = AESencrypt(Key);

            //now calling rsa method
            rsa(secretKeyString, encryptedNRIC, publicKey);
        } catch (NoSuchAlgorithmException e) {
            LogUtils.error(this.getClass().getSimpleName(), "Exception : ", e);
        }

    }

    /**
     * The actual AES key is the SHA-256 of the UTF-8 bytes of the given string, not the string
     * decoded, so a 44-character Base64 string becomes a 32-byte key.
     */
    public void AESClassMethod(String secretKey) {
        MessageDigest sha = null;
        try {
            sha = MessageDigest.getInstance("SHA-256");
            // Creating 256 bit Key
            sha.update(secretKey.getBytes("UTF-8"));
            byte[] key_prepare = new byte[32];
            // A SHA-256 digest is exactly 32 bytes, so this copies the whole digest.
            System.arraycopy(sha.digest(), 0, key_prepare, 0, 32);

            // On any caught exception the fields keep their earlier values, which are null on
            // first use.
            cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            key = new SecretKeySpec(key_prepare, "AES");
            spec = getIV();

        } catch (NoSuchAlgorithmException | NoSuchPaddingException | UnsupportedEncodingException e) {
            LogUtils.error(this.getClass().getSimpleName(), "Exception : ", e);
        }

    }

    /**
     * Gives a 16-byte IvParameterSpec to match the AES block size; the same spec is reused by
     * every AESencrypt call until AESClassMethod runs again.
     */
    private AlgorithmParameterSpec getIV() {
        byte[] iv = new byte[16];
        SecureRandom random = new SecureRandom();
        AlgorithmParameterSpec ivParameterSpec = new IvParameterSpec(iv);
        return ivParameterSpec;
    }

    //AESencrypt
    public String AESencrypt(String strToEncrypt) {
        // Encrypts the UTF-8 bytes with the shared cipher, re-initialised on each call, and
        // returns Base64 text. PKCS5 padding rounds up to the next 16-byte block, so a 9-byte
        // input gives 16 bytes and then 24 characters.
        String encryptedString = "";
        try {

            cipher.init(Cipher.ENCRYPT_MODE, key, spec);
            byte[] encrypted = cipher.doFinal(strToEncrypt.getBytes("UTF-8"));
            Base64.Encoder b64 = Base64.getEncoder();
            encryptedString = new String(b64.encode(encrypted), "UTF-8");

        } catch (InvalidAlgorithmParameterException | InvalidKeyException | UnsupportedEncodingException | IllegalBlockSizeException | BadPaddingException e) {
            LogUtils.error(this.getClass().getSimpleName(), "Exception : ", e);
        }


        // Returns "" on failure, and that empty string is still sent on as the encrypted username.
        return encryptedString;
    }

    //RSA Method
    private void rsa(String secretKey, String encryptedNRIC, String publicKeyString) {

        // Wraps the Base64 AES key with the server's RSA key and, when that gives a new value,
        // starts getStaffInfo with the AES-encrypted username.
        try {

            byte[] encrypted = encrypt(secretKey, publicKeyString);

            // RSA output length equals the modulus size; for a 2048-bit key that is 256 bytes, or
            // 344 Base64 characters.
            encryptedSecretValue = Base64.getEncoder().encodeToString(encrypted);

            // Compares with the field's initial value, so getStaffInfo is started only after a
            // real encryption result replaces it.
            if (!encryptedSecretValue.equalsIgnoreCase("SAMPLE_KEY")) {

                try {
                    getStaffInfo task = new getStaffInfo();
                    task.currentActivity = this;
                    // The first argument is ignored by doInBackground; the second becomes NRICc.
                    task.execute("", encryptedNRIC);

                } catch (Exception e) {
                    LogUtils.error(this.getClass().getSimpleName(), "Exception : ", e);
                }

            }


        } catch (IllegalBlockSizeException | BadPaddingException | NoSuchAlgorithmException e) {
            LogUtils.error(this.getClass().getSimpleName(), "Exception : ", e);
        } catch (InvalidKeyException e) {
            LogUtils.error(this.getClass().getSimpleName(), "Exception : ", e);
        } catch (NoSuchPaddingException e) {
            LogUtils.error(this.getClass().getSimpleName(), "Exception : ", e);
        }

    }

    /**
     * Encrypts the platform-default-charset bytes of data with RSA using OAEP padding and the
     * provider's default OAEP parameters.
     */
    public static byte[] encrypt(String data, String publicKey) throws BadPaddingException, IllegalBlockSizeException, InvalidKeyException, NoSuchPaddingException, NoSuchAlgorithmException {

        PSSParameterSpec pssParameterSpec = new PSSParameterSpec(MGF1ParameterSpec.SHA256.getDigestAlgorithm(), "MGF1", MGF1ParameterSpec.SHA256, 32, 1);

        Cipher cipher = Cipher.getInstance("RSA/ECB/OAEPPADDING");

        // Calls the static getPublicKey(String) overload below, not the instance method that
        // fetches the key over the network.
        cipher.init(Cipher.ENCRYPT_MODE, getPublicKey(publicKey));

        return cipher.doFinal(data.getBytes());

    }


    /**
     * Decodes Base64 text into an X.509 SubjectPublicKeyInfo RSA key; any exception is logged and
     * null is returned.
     */
    public static PublicKey getPublicKey(String base64PublicKey) {

        PublicKey publicKey = null;
        try {
            X509EncodedKeySpec keySpec = new X509EncodedKeySpec(Base64.getDecoder().decode(base64PublicKey.getBytes()));
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            publicKey = keyFactory.generatePublic(keySpec);
            return publicKey;
        } catch (NoSuchAlgorithmException e) {
            Log.e(TAG, "Exception : ", e);
        } catch (Exception e) {
            LogUtils.error(TAG, "Exception : ", e);
        }
        return publicKey;
    }

    /**
     * Runs a plain GET on a background thread and returns the whole body as text, or null after an
     * IOException.
     */
    public class HttpGetRequest extends AsyncTask<String, Void, String> {
        private static final String REQUEST_METHOD = "GET";
        /**
         * Both timeouts are 15000 ms, so a stalled connect or read gives up after 15 seconds and
         * returns null.
         */
        private static final int READ_TIMEOUT = 15000;
        private static final int CONNECTION_TIMEOUT = 15000;
        private final int EXPECTED_BUFFER_DATA = 1024;

        @Override
        protected String doInBackground(String... params) {
            String stringUrl = params[0];
            String result;

            InputStreamReader streamReader = null;
            try {
                //Create a URL object holding our url
                URL myUrl = new URL(stringUrl);
                HttpURLConnection connection = (HttpURLConnection) myUrl.openConnection();

                //Make a GET request
                connection.setRequestMethod(REQUEST_METHOD);
                connection.setReadTimeout(READ_TIMEOUT);
                connection.setConnectTimeout(CONNECTION_TIMEOUT);
                connection.connect();

                streamReader = new InputStreamReader(connection.getInputStream());
                BufferedReader bufferedReader = new BufferedReader(streamReader);
                StringBuilder stringBuilder = new StringBuilder();
                int c;
                // Reads one char at a time with the platform default charset until end of stream.
                while ((c = bufferedReader.read()) != -1) {
                    stringBuilder.append((char) c);
                }
                bufferedReader.close();
                result = stringBuilder.toString();

            } catch (IOException e) {
                LogUtils.error(this.getClass().getSimpleName(), "Exception : ", e);
                // Returning null inside the catch skips result; the finally block still closes the
                // reader.
                return null;
            } finally {
                if (streamReader != null) {
                    try {
                        streamReader.close();
                    } catch (IOException ie) {
                        ie.getMessage();
                    }
                }
            }

            return result;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
        }
    }

}
