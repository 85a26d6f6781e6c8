/*
 * Runs one JSON POST to the URL in the take_appointment_url resource and passes the reply to a
 * handler chosen by destination id. onPreExecute posts a non-cancelable "Please Wait..." dialog to
 * the main thread. doInBackground reads the parameters by position, sends the request and returns
 * the body or a status marker string. onPostExecute, on the main thread, closes this task's dialog
 * and routes the result by destID to static parsers in other activities. A destID "6" call with
 * acttype "Y" starts a second task of this class.
 */
package com.example.new_mobile_concierge.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableString;
import android.text.Spanned;

import androidx.appcompat.view.ContextThemeWrapper;

import com.example.mobile_concierge.AcknowledgementActivity;
import com.example.mobile_concierge.RevisedQueueActivity;

import hdb.android.R;
import hdb.android.TypeFace;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class AsyncChallengeExistOnlineActivity extends AsyncTask<String, Void, String> {
    /**
     * Used for resources, dialogs and SharedPreferences, and passed on to the result parsers, so
     * it must be able to show dialogs.
     */
    private final Context  mContext;
    /**
     * Set from params in doInBackground and read again in onPostExecute, which AsyncTask runs only
     * after doInBackground returns. Fields not set for the current destID stay empty strings and
     * are still sent in the request.
     */
    String nricNumber="";
    String encryptedSecretValue="";
    String destID="";
    String tokenStr="";
    String acttypeStr="";
    String subItemStr="";
    /**
     * Static, so it is shared by every instance. Each onPreExecute replaces it with the newest
     * dialog; each task dismisses its own dialog through ownProgress.
     */
    public static ProgressDialog progress;
    private ProgressDialog ownProgress;
    /**
     * Set to true only by showErrorAlert; while true, a successful destID "2" reply is not
     * forwarded to JSONResaleAppointment.
     */
    boolean isShowErrorAlert=false;

    public AsyncChallengeExistOnlineActivity(Context mContext) {
        this.mContext = mContext;
    }
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Posting to the main looper runs the show after onPreExecute returns, not during it.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            public void run() {
                //use mContext for context
                ownProgress = ProgressDialog.show(new ContextThemeWrapper(mContext, R.style.Theme_AppCompat_Light_Dialog), "", "Please Wait...", true, false);
                progress = ownProgress;
            }
        });
    }

    @Override
    protected String doInBackground(String... params) {

        String responseSnippet = "";
        InputStream in = null;
        DefaultHttpClient httpclient = null;

        try {
            // The parameters go by position: nric, encrypted secret, destID, then branch values.
            // params[3] is always read, so fewer than four values throws; the catch below swallows
            // this and the task returns "".
            nricNumber=params[0];
            encryptedSecretValue=params[1];
            destID = params[2];
            // For destIDs other than "11", caseApt is params[3]. For example, the chained call
            // execute(nric, secret, "6", playerId, list, "C") sets tokenStr=playerId,
            // subItemStr=list and acttypeStr="C", and caseApt also becomes playerId, which is sent
            // as caseApptm and referenceNo.
            String customerTypeAppointment = "",caseApt = params[3],codeApt = "";
            if(destID.equalsIgnoreCase("11"))
            {
                // destID "11" needs six values: customer type, case and code of the appointment.
                customerTypeAppointment = params[3];
                caseApt = params[4];
                codeApt = params[5];
            }
            else if(destID.equalsIgnoreCase("6"))
            {
                tokenStr = params[3];
                subItemStr = params[4];
                acttypeStr = params[5];
            }
            httpclient = new DefaultHttpClient();
            String url = mContext.getResources().getString(R.string.take_appointment_url);
            HttpPost post = new HttpPost(url);
            String nric = nricNumber;
            String secretKey = encryptedSecretValue;
            // Every key is sent on every call, with empty strings where the destID branch set
            // nothing. referenceNo repeats caseApt, and updtoken and token both carry tokenStr.
            JSONObject requestJson = new JSONObject();
            requestJson.put("nric", nric);
            requestJson.put("destId", destID);
            requestJson.put("secretKey", secretKey);
            requestJson.put("contentType", "JSON");
            requestJson.put("devtype", "ANDROID");
            requestJson.put("customerTypeApptm", customerTypeAppointment);
            requestJson.put("caseApptm", caseApt);
            requestJson.put("codeApptm", codeApt);
            requestJson.put("referenceNo", caseApt);
            requestJson.put("updtoken",tokenStr);
            requestJson.put("acttype",acttypeStr);
            requestJson.put("subItem",subItemStr);
            requestJson.put("token",tokenStr);
            String jsonString = requestJson.toString();
            StringEntity se = new StringEntity(jsonString);
            post.setEntity(se);
            post.setHeader("Content-type", "application/json");
            HttpResponse response = httpclient.execute(post);

            in = response.getEntity().getContent();
            // Status mapping: 200 returns the body text; 408 and 504 return "server timeout"; any
            // other status returns "server unavailable". onPostExecute matches these exact
            // strings.
            int status = response.getStatusLine().getStatusCode();
            if (status == HttpStatus.SC_OK) {
                if(in!=null)
                    responseSnippet = getStringFromInputStream(in);
                else
                    responseSnippet = "Did not work!";
            }
            else if(status == HttpStatus.SC_REQUEST_TIMEOUT || status == HttpStatus.SC_GATEWAY_TIMEOUT )
            {
                responseSnippet = "server timeout";
            }
            else
            {
                responseSnippet = "server unavailable";
            }
        }
        catch(IOException | JSONException ex)
        {
            ex.getMessage();
        }
        catch (Exception ex)
        {
            ex.getMessage();
        }
        finally
        {
            // Runs on success and failure. It closes the body stream, then shuts down the client's
            // connection manager, because each task makes its own client.
            try
            {
                if(in!=null)
                    in.close();

            }catch (Exception ex)
            {
                ex.getMessage();
            }
            if (httpclient != null)
                httpclient.getConnectionManager().shutdown();
        }
        return responseSnippet;
    }

    @Override
    protected void onPostExecute(String result)
    {
        try
        {
            // ownProgress stays null until this task's posted show has run.
            if (ownProgress != null)
            {
                ownProgress.dismiss();
            }
            // An empty result means a transport failure or an exception. For destIDs "14" and "2"
            // it is still passed to their parsers; other destIDs do nothing.
            if (result == null || result.equalsIgnoreCase(""))
            {
                if(destID.equalsIgnoreCase("14"))
                {
                    BarcodeScannerActivity.JSONSaleAppointmentDetails(result, mContext);
                }
                else if(destID.equalsIgnoreCase("2"))
                {
                    BarcodeScannerActivity.JSONResaleAppointment(result,mContext);
                }
            }
            else if(result.equalsIgnoreCase("server timeout") || result.equalsIgnoreCase("server unavailable"))
            {
                SpannableString name = new SpannableString(mContext.getResources().getString(R.string.app_name));
                name.setSpan(new TypeFace(mContext, "fonts/Cabin-Bold.ttf"), 0, name.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                SpannableString msg = new SpannableString(mContext.getResources().getString(R.string.server_unavailable));
                msg.setSpan(new TypeFace(mContext, "fonts/Cabin-Regular.ttf"), 0, msg.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                new AlertDialog.Builder(mContext, R.style.Theme_AppCompat_Light_Dialog)
                        .setIcon(null)
                        .setTitle(name)
                        .setMessage(msg)
                        .setCancelable(false)
                        .setPositiveButton("OK", (dialog, which) -> dialog.dismiss())
                        .create().show();
            }
            else
            {
                // This UTF-8 byte stream of the body is used only by the stream-based parsers for
                // destIDs "4" and "5"; the other branches take the string.
                InputStream in =new ByteArrayInputStream(result.getBytes(StandardCharsets.UTF_8));
                if (destID.equalsIgnoreCase("2"))
                {
                    if(!isShowErrorAlert)
                        BarcodeScannerActivity.JSONResaleAppointment(result, mContext);
                }
                else if (destID.equalsIgnoreCase("4"))
                {
                    RevisedQueueActivity.parseCounter(in);
                }
                else if(destID.equalsIgnoreCase("5"))
                {
                    AcknowledgementActivity.parseStaffInfo(in);
                }
                else if(destID.equalsIgnoreCase("6"))
                {
                    // acttype "Y" chains a second request with destID "6" and acttype "C". Its
                    // token is the "regId" value from the "one_signal" preferences, which may be
                    // null if never stored.
                    if(acttypeStr.equalsIgnoreCase("Y"))
                    {
                        SharedPreferences pReferences = mContext.getSharedPreferences("one_signal",
                                Context.MODE_PRIVATE);
                        String playerId = pReferences.getString("regId",null);
                        new AsyncChallengeExistOnlineActivity(mContext).execute(
                                nricNumber,
                                encryptedSecretValue,
                                "6",
                                playerId,
                                "FI1001,FI1002,FI1003,FI10B1,FI10B2,FI10B3,FI10B4",
                                "C"
                        );
                        SharedPreferences.Editor editor = mContext.getSharedPreferences(mContext.getResources().getString(R.string.settings), Context.MODE_PRIVATE).edit();
                        editor.apply();
                    }
                }
                else if(destID.equalsIgnoreCase("11")){
                    GetQueueNumberScreenActivity.JSONDocumentDetails(result);
                }
                else if(destID.equalsIgnoreCase("13")){
                    GetQueueNumberScreenActivity.JSONSaleDocumentDetails(result);
                }
                else if(destID.equalsIgnoreCase("14"))
                {
                    // Parsing here means a body that is not JSON throws into the catch below,
                    // which still forwards the result to the same parser.
                    JSONObject jsonObject = new JSONObject(result);
                    BarcodeScannerActivity.JSONSaleAppointmentDetails(result, mContext);
                }
            }
        } catch (Exception ex)
        {
            ex.getMessage();
            if(destID.equalsIgnoreCase("14"))
            {
                BarcodeScannerActivity.JSONSaleAppointmentDetails(result, mContext);
            }
            else if(destID.equalsIgnoreCase("2"))
            {
                BarcodeScannerActivity.JSONResaleAppointment(result,mContext);
            }
        }
    }

    /**
     * Sets isShowErrorAlert and shows a non-cancelable two-button dialog. Proceed forwards the
     * result to the destId "14" or "2" parser; Try Again only closes the dialog.
     */
    private void showErrorAlert(String title, String details, Context context, String destId,
                                String customerTypeAppointment, String caseApt, String result) {
        isShowErrorAlert=true;
        AlertDialog.Builder builder;
        builder = new AlertDialog.Builder(context, R.style.Theme_AppCompat_Light_Dialog);
        builder.setIcon(null)
                .setTitle(title)
                .setCancelable(false)
                .setMessage(details)
                .setPositiveButton("Proceed", (dialog, which) -> {
                    if(destId.equals("14")){
                        BarcodeScannerActivity.JSONSaleAppointmentDetails(result, context);
                    }
                    else if(destId.equals("2")){
                        BarcodeScannerActivity.JSONResaleAppointment(result, context);
                    }
                    dialog.dismiss();
                })
                .setNegativeButton("Try Again", (dialog, which) -> dialog.dismiss())
                .create()
                .show();
    }
    /**
     * Reads the stream line by line with the platform default charset and joins the lines with no
     * separator, so "a\nb" becomes "ab". On a read error it returns the text gathered so far.
     */
    private static String getStringFromInputStream(InputStream stream) {

        BufferedReader br = null;
        StringBuilder sb = new StringBuilder();

        String line;
        try {
            br = new BufferedReader(new InputStreamReader(stream));
            while ((line = br.readLine()) != null) {
                sb.append(line);
            }
        } catch (IOException e) {
            e.getMessage();
        } catch (Exception e) {
            e.getMessage();
        } finally {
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
     * A cancelable one-button dialog; OK cancels it.
     */
    private void showAlertDialog(String title, String details)
    {
        AlertDialog.Builder builder
                = new AlertDialog.Builder(mContext, R.style.Theme_AppCompat_Light_Dialog);

        builder.setIcon(null)
                .setTitle(title)
                .setCancelable(true)
                .setMessage(details)
                .setPositiveButton(
                        "OK",
                        (dialog, which) ->
                        {
                            dialog.cancel();
                        }
                );

        AlertDialog alertDialog = builder.create();

        alertDialog.show();
    }
}
