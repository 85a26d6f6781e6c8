/*
 * Holds app-wide state in static fields (appointment, document and history details, endpoint
 * strings and pin strings) and bundles network and crypto helpers around it. An instance wraps a
 * Context: getPublicKey runs the inner HttpGetRequest task, blocks on its result and reads the
 * "message" field of the JSON reply. AESClassMethod must run before AESencrypt, because it builds
 * the cipher, key and IV that AESencrypt reuses. PushRegisterAsyncTask passes a token to
 * ServerUtilities.register and stores it in preferences when that succeeds. The static URL helpers
 * strip disallowed characters, and validateURLASKJAMIE also opens an HTTPS connection and, for one
 * host, returns the URL only when the server key's SHA-256 pin is in its set.
 */
package hdb.android;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.MailTo;
import android.net.http.X509TrustManagerExtensions;
import android.os.AsyncTask;

import com.example.ApplicationClass;
import com.example.gcm.ServerUtilities;
import com.example.util.LogUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.text.Normalizer;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.json.JSONException;
import org.json.JSONObject;

public class CommonData {

    public static String site_environment = "LIVE";
    /**
     * Written by PushRegisterAsyncTask.doInBackground on the worker thread and read back in
     * onPostExecute, where it is saved under "regId".
     */
    static String registeredToken = "";

    public static String counterNumber = "";
    public static String mobileNo = "";

    /**
     * Keeps the last getPublicKey result, including the "server unavailable" fallback; a reply
     * without a "message" field leaves the previous value in place.
     */
    String publicKey = "";
    Context mContext;

    public static String appointmentCodeNumber = "";

    public static String GTM_ID = "GTM-XXXXXXX";                                    //GTM ID
    public static String TAKE_APPOINTMENT_URL = "https://services2.housing.example/webapp/FI10WSMOBILECONC/FI10RestAPI/FI10WS/takeAppointment";

    public static String ASK_JAMIE_certificateHashKey = "ECDSA\n" +
            "3046022100c72ecd3a961462ca69fd021809d9d99d963237cf65ec2b31244788ec0282dd3d022100b2bdebe83ae5b3d180bccc6f54987550d3202ed5ad467e7c2c6654d32a0a2386";
    public static String ASK_JAMIE_URL = "https://va.housing.example/mobile_app/?utm_source=android&utm_medium=mobileapp&utm_campaign=askjamie";

    public static boolean waitingScreenDialogShowed = false;
    public static boolean salesLaunch = true;
    public static boolean mobileConcierge = true;
    public static String certificateHashKey = "vVBqUQWZsm6jGt3jOqMgryZHnK0xW8VDy8gRHqIwElg=";
    public static String carpark_terms_and_conditions = "http://www.housing.example/cs/infoweb/terms-of-use";
    public static String eFeedbackFormLink = "https://housing.example/efeedback";

    public static String serverDate = "";
    public static String AppointmentDataTime = "";
    public static String AppointmentTime = "";
    public static String AppointmentDate = "";
    public static String QueueNumber = "";
    public static String DocTopic1 = "";

    public static String DocPersonName = "";
    public static String DocListType = "";
    public static String DocCustomerTypeApptm = "";
    public static String DocCaseApptm = "";
    public static String DocCodeApptm = "";
    public static String DocNumCase = "";
    public static String AppointmentRefNo = "";
    public static String AppointmentCustype = "";
    public static String AppointmentListtype = "";
    public static String Appointmentcodeapptm = "";
    public static String Appointmentcaseapptm = "";
    public static String AppointmentPersonName = "";
    public static String AppointmentLocation = "";
    public static String AppointmentAddress = "";
    public static String AppointmentTopic1 = "";
    public static String AppointmentOfficeNo = "";
    public static String selectedAddress = "";
    public static String level = "";
    public static String currentListType = "";

    public static String HistoryOfficeName = "";
    public static String HistoryNricNumber = "";
    public static String HistoryTopic2 = "";
    public static String HistoryTopic3 = "";
    public static String HistoryDate = "";
    public static String HistoryTopic1 = "";
    public static String HistoryListType = "";
    public static String HistoryAddressOne = "";

    // Upper-cases the first letter of each word and lower-cases the rest
    public static String capitalize(String line) {
        StringBuffer stringBuffer = new StringBuffer();
        // Group 1 is the first letter of a run of letters and group 2 is the rest of that run;
        // anything that is not a letter is copied unchanged by appendReplacement and appendTail.
        Pattern pattern = Pattern.compile("([a-z])([a-z]*)", Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(line);
        // Digits and punctuation split runs, so "hELLO wORLD-x" becomes "Hello World-X" and
        // "abc1def" becomes "Abc1Def".
        while (matcher.find()) {
            matcher.appendReplacement(stringBuffer, matcher.group(1).toUpperCase() + matcher.group(2).toLowerCase());
        }
        return matcher.appendTail(stringBuffer).toString();
    }

    /**
     * The cipher, key and spec fields stay null until AESClassMethod sets them, so AESencrypt
     * depends on that call having been made first.
     */
    private Cipher cipher;
    private SecretKeySpec key;
    private AlgorithmParameterSpec spec;

    public CommonData(Context context) {
        this.mContext = context;
    }


    public String getPublicKey() {
        String url = mContext.getResources().getString(R.string.get_public_key);
        try {
            // get() blocks the calling thread until doInBackground finishes. The task's failure
            // strings "server unavailable" and "server timeout" are not JSON, so the JSONObject
            // constructor throws and publicKey is set to "server unavailable".
            String response = new HttpGetRequest().execute(url).get();
            JSONObject jsonObject = new JSONObject(response);
            if (jsonObject.has("message")) {
                publicKey = jsonObject.getString("message");
            }
        } catch (ExecutionException | InterruptedException | JSONException e) {
            e.getMessage();
            publicKey = "server unavailable";
        } catch (Exception e) {
            publicKey = "server unavailable";
        }
        return publicKey;
    }

    /**
     * A SHA-256 digest is exactly 32 bytes, so the copy takes the whole hash and the key is
     * AES-256. Each call replaces the cipher, key and spec, so the most recent password wins.
     */
    public void AESClassMethod(String pwd) throws NoSuchAlgorithmException, NoSuchPaddingException {
        MessageDigest message_digest;
        message_digest = MessageDigest.getInstance("SHA-256");
        message_digest.update(pwd.getBytes(StandardCharsets.UTF_8));
        byte[] b = new byte[32];
        System.arraycopy(message_digest.digest(), 0, b, 0, b.length);
        cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        key = new SecretKeySpec(b, "AES");
        spec = getIV();
    }

    private AlgorithmParameterSpec getIV() {
        return new IvParameterSpec(new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0});
    }

    public String AESencrypt(String accessPin)
            throws InvalidAlgorithmParameterException, InvalidKeyException,
            BadPaddingException, IllegalBlockSizeException {

        // Calling init on every call resets the cipher, so one encryption leaves no state behind
        // for the next.
        cipher.init(Cipher.ENCRYPT_MODE, key, spec);
        byte[] encrypted = cipher.doFinal(accessPin.getBytes(StandardCharsets.UTF_8));
        byte[] encoded = Base64.getEncoder().encode(encrypted);
        // The Base64 text encodes whole 16-byte blocks after PKCS5 padding; for example, a 4-byte
        // pin pads to 16 bytes and becomes 24 Base64 characters.
        return new String(encoded, StandardCharsets.UTF_8);
    }

    /**
     * Takes the push token as params[0] and reports whether server registration succeeded.
     */
    public static class PushRegisterAsyncTask extends AsyncTask<String, Void, Boolean> {

        Context context;

        public PushRegisterAsyncTask(Context context) {
            this.context = context;
        }

        @Override
        protected Boolean doInBackground(String... params) {
            registeredToken = params[0];
            // Register on our server
            return ServerUtilities.register(registeredToken);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Only a successful registration overwrites "regId", so a failed attempt keeps the
            // previously saved value.
            if (result) {
                // Save state
                SharedPreferences.Editor editor = ApplicationClass.pref.edit();
                editor.putString("regId", registeredToken);
                editor.apply();
            }
        }
    }

    /**
     * Returns the response body for HTTP 200, "server timeout" for 504 or 408, and "server
     * unavailable" for any other status code or any exception.
     */
    public class HttpGetRequest extends AsyncTask<String, Void, String> {

        public static final String REQUEST_METHOD = "GET";
        public static final int READ_TIMEOUT = 45000; //45 Seconds
        public static final int CONNECTION_TIMEOUT = 45000; //45 Seconds

        /**
         * Kept as a field so that the finally block can close the reader even when reading fails
         * partway through.
         */
        InputStreamReader streamReader = null;

        @Override
        protected String doInBackground(String... param) {
            String result = "server unavailable";
            String inputLine;
            String stringUrl = param[0];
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

                // Any status code not listed here leaves result at its "server unavailable"
                // default.
                switch (connection.getResponseCode()) {
                    case HttpURLConnection.HTTP_OK:
                        //Create a new InputStreamReader
                        streamReader = new InputStreamReader(connection.getInputStream());
                        //Create a new buffered reader and String Builder
                        BufferedReader reader = new BufferedReader(streamReader);
                        StringBuilder stringBuilder = new StringBuilder();
                        //Check if the line we are reading is not null

                        while ((inputLine = reader.readLine()) != null) {
                            // readLine drops line terminators, so a multi-line body comes back
                            // joined with no separators.
                            stringBuilder.append(inputLine);
                        }
                        //Close our InputStream and Buffered reader
                        reader.close();
                        streamReader.close();
                        //Set our result equal to our stringBuilder
                        result = stringBuilder.toString();
                        break;
                    case HttpURLConnection.HTTP_GATEWAY_TIMEOUT:
                    case HttpURLConnection.HTTP_CLIENT_TIMEOUT:
                        result = "server timeout";
                        break;
                }
            } catch (IOException e) {
                e.getMessage();
            } catch (Exception e) {
                e.getMessage();
            } finally {
                try {
                    if (streamReader != null) {
                        streamReader.close();
                    }
                } catch (Exception ex) {
                    ex.getMessage();
                }
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
        }

    }

    public static String validateURL(String urlString) {
        Pattern pattern;
        Matcher matcher;
        pattern = Pattern.compile("[^a-zA-z0-9\"'$*(){}_?.@#!,:;=/+&\\[\\]-]");
        matcher = pattern.matcher(Normalizer.normalize(urlString, Normalizer.Form.NFC));
        return matcher.replaceAll("");
    }

    /**
     * The send-mail intent for a page's mailto link, which may follow other text in the URL: its
     * address, subject and body as MailTo reads them.
     */
    public static Intent mailIntent(String url) {
        // indexOf returns -1 when the text has no "mailto:", and substring(-1) then throws
        // StringIndexOutOfBoundsException.
        MailTo mailTo = MailTo.parse(url.substring(url.indexOf("mailto:")));
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("message/rfc822");
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{mailTo.getTo()});
        intent.putExtra(Intent.EXTRA_SUBJECT, mailTo.getSubject());
        intent.putExtra(Intent.EXTRA_TEXT, mailTo.getBody());
        return intent;
    }

    /**
     * Returns the filtered URL as a string, or "" when any step throws or the pin check fails. A
     * non-HTTPS URL fails the HttpsURLConnection cast and also yields "".
     */
    public static String validateURLASKJAMIE(String urlString) {
        Pattern pattern;
        Matcher matcher;
        pattern = Pattern.compile("[^a-zA-z0-9\"'$*(){}_?.@#!,:;=/+&\\[\\]-]");
        matcher = pattern.matcher(Normalizer.normalize(urlString, Normalizer.Form.NFC));
        String urlToSet = matcher.replaceAll("");

        String result = "";
        try {
            // Initialising with a null KeyStore makes the factory use the platform's default trust
            // anchors.
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init((KeyStore) null);

            X509TrustManager x509TrustManager = null;
            // Uses the first X509TrustManager the factory offers; its extensions wrapper is what
            // checks the chain later.
            for (TrustManager trustManager : tmf.getTrustManagers()) {
                if (trustManager instanceof X509TrustManager) {
                    x509TrustManager = (X509TrustManager) trustManager;
                    break;
                }
            }

            X509TrustManagerExtensions x509TrustManagerExtensions = new X509TrustManagerExtensions(x509TrustManager);

            if (urlToSet != null) {
                URL url = new URL(validateURL(urlToSet));
                Set<String> validPins = Collections.singleton(ASK_JAMIE_certificateHashKey);
                HttpsURLConnection connection = (HttpsURLConnection) url.openConnection();
                connection.setRequestMethod("GET");
                connection.setDoInput(true);
                connection.setUseCaches(false);
                connection.connect();
                try {
                    // Pinning applies only to URLs that contain the assistant host; any other
                    // HTTPS URL is returned once the connection succeeds.
                    if (urlToSet.contains("https://va.housing.example")) {
                        if (validatePinning(x509TrustManagerExtensions, connection, validPins)) {
                            result = url.toString();
                        }
                    } else {
                        result = url.toString();
                    }
                } finally {
                    // Disconnects even when validatePinning throws, and that SSLException then
                    // reaches the outer catch, leaving result as "".
                    connection.disconnect();
                }
            }
        } catch (Exception e) {
            LogUtils.error("DEBUG_TAG","Exception : ", e);

        }
        return result;
    }

    /**
     * Hashes the encoded public key of the first certificate in the trusted chain with SHA-256 and
     * checks the Base64 form against validPins. An empty chain throws SSLPeerUnverifiedException,
     * and a null chain makes the iterator call throw; validateURLASKJAMIE's catch turns either
     * into an empty result.
     */
    private static boolean validatePinning(X509TrustManagerExtensions x509TrustManagerExtensions, HttpsURLConnection httpsURLConnection, Set<String> validPins) throws SSLException {

        try {
            MessageDigest messageDigest = MessageDigest.getInstance("SHA-256");

            Iterator<X509Certificate> certs = trustedChain(x509TrustManagerExtensions, httpsURLConnection).iterator();

            // Only the first certificate of the trusted chain is compared against the pins
            if (certs.hasNext()) {
                byte[] publicKey = certs.next().getPublicKey().getEncoded();
                messageDigest.update(publicKey, 0, publicKey.length);
                // NO_WRAP keeps the text on one line so it compares exactly; a 32-byte digest
                // encodes to 44 characters ending in "=".
                String pin = android.util.Base64.encodeToString(messageDigest.digest(), android.util.Base64.NO_WRAP);
                return validPins.contains(pin);
            }
        } catch (NoSuchAlgorithmException e) {
            throw new SSLException(e);
        }

        throw new SSLPeerUnverifiedException("Certificate pinning failure\n"
                + "  Peer certificate chain:\n" + "");
    }

    /**
     * Fetches the server's certificates and asks the platform to validate them for this host with
     * the "RSA" auth type, returning the chain it built up to a trust anchor. A
     * CertificateException returns null.
     */
    private static List<X509Certificate> trustedChain(X509TrustManagerExtensions x509TrustManagerExtensions, HttpsURLConnection httpsURLConnection) {
        Certificate[] serverCerts = {};
        try {
            // If the peer is unverified, serverCerts stays an empty array and the trust check
            // receives no certificates.
            serverCerts = httpsURLConnection.getServerCertificates();
        } catch (SSLPeerUnverifiedException e) {
            e.getMessage();
        }

        // Copies the Certificate[] into an X509Certificate[], which checkServerTrusted needs; a
        // non-X.509 entry would throw ArrayStoreException here.
        X509Certificate[] x509ServerCerts = Arrays.copyOf(serverCerts, serverCerts.length, X509Certificate[].class);
        String host = httpsURLConnection.getURL().getHost();

        try {
            return x509TrustManagerExtensions.checkServerTrusted(x509ServerCerts, "RSA", host);
        } catch (CertificateException e) {
            return null;
        }
    }

}
