/*
 * Background task that posts nricNumber, a secret value and a destination code as JSON to
 * CommonData.TAKE_APPOINTMENT_URL and routes the text reply. doInBackground builds the body from
 * its params, sends it, and returns the body text, or an empty string on a non-2xx status or any
 * caught exception. onPostExecute runs on the UI thread and shows an assistance dialog in
 * currentActivity for empty, "null" or "ERROR_CODE:500" replies. Otherwise it passes the reply as
 * a UTF-8 stream to a parser chosen by destination code.
 */
package com.example.mobile_concierge;

import android.os.AsyncTask;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import com.example.mobile_concierge.dialogs.GenericDialogFragment;
import com.example.util.LogUtils;

import hdb.android.CommonData;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class AsyncChallengeExistOnlineActivity extends AsyncTask<String, Void, String>{

	static String TAG = "AsyncChallengeExistOnlineActivity";
	/**
	 * Must be assigned before execute, since onPostExecute takes the fragment manager from it;
	 * when it is null the failure is caught and only logged.
	 */
	public AppCompatActivity currentActivity;
	
	String nricNumber = "";
	String encryptedSecretValue = "";
	/**
	 * Read again in onPostExecute to choose which parser receives the reply.
	 */
	String destID = "";
	
	/**
	 * Filled only for destination 6; for any other destination they stay empty and are still sent
	 * as empty JSON strings.
	 */
	String tokenStr = "";
	String acttypeStr = "";
	String subItemStr = "";
	
	@Override
	protected String doInBackground(String... params) {
		InputStream content = null;
		try{
			
			 nricNumber = params[0];
			 encryptedSecretValue = params[1];
			 destID = params[2];
			 
			 // Destination "6" needs at least six params: token at 3, sub item at 4 and act type
			 // at 5.
			 if (destID.equalsIgnoreCase("6")) {
				 tokenStr = params[3];
				 subItemStr = params[4];
				 acttypeStr = params[5];
			 }
			
			HttpClient httpclient = new DefaultHttpClient();
			
			
			HttpPost httppost = new HttpPost(CommonData.TAKE_APPOINTMENT_URL); 
			StringEntity se = null;
			
			String nricIDValue = nricNumber;
			String destIDValue = destID;
			String secretKeyValue = encryptedSecretValue;
			String tokenValue = tokenStr;
			String subitemValue = subItemStr;
			String acttypeValue = acttypeStr;
			
			String json = "";
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("nric", nricIDValue);
			jsonObject.put("destId", destIDValue);
			jsonObject.put("secretKey", secretKeyValue);
			jsonObject.put("contentType", "XML");
			jsonObject.put("devtype", "ANDROID");
			jsonObject.put("updtoken", tokenValue);
			jsonObject.put("acttype", acttypeValue);
			jsonObject.put("subItem", subitemValue);
			// The same token value goes into both updtoken and token.
			jsonObject.put("token", tokenValue);

			
			json = jsonObject.toString();
			se = new StringEntity(json);
			
			httppost.setEntity(se);

			httppost.setHeader("Content-type", "application/json");
 
			HttpResponse httpResponse = httpclient.execute(httppost);
			// Integer division keeps the hundreds digit: 200 or 204 gives 2 and continues, while
			// 404 gives 4 and returns the empty string.
			if (httpResponse.getStatusLine().getStatusCode() / 100 != 2) {
				return "";
			}
	
			HttpEntity entity = httpResponse.getEntity();
			InputStream inputStream = entity.getContent();
			
			if(inputStream != null){
				content = inputStream;
				
				return getStringFromInputStream(content);
			}
			else{
				// the InputStream created above is null, so the code execution reaches this point
				return "Did not work!";
			}
		}
		catch (UnsupportedEncodingException e) {
			LogUtils.error(this.getClass().getSimpleName(), "Exception : ", e);
		}
		catch (IOException e) {
			LogUtils.error(this.getClass().getSimpleName(), "Exception : ", e);
		}
		catch (JSONException e) {
			LogUtils.error(this.getClass().getSimpleName(), "Exception : ", e);
		}
		finally {
			try{
				if(content != null){
					content.close(); 
				}
			}
			catch (Exception exception) {
				exception.getMessage();
			}
		}		
		// Reached after any caught exception; onPostExecute treats the empty string as a failure
		// and shows the dialog.
		return "";
    }
	
	
	@Override
	protected void onPostExecute(String result){
		try {
			
			// A literal "null" body, compared ignoring case, also counts as no data.
			if (result.equalsIgnoreCase("") || result.equalsIgnoreCase("null")) {
				GenericDialogFragment gp = GenericDialogFragment.newInstance("Mobile@HDB","Please proceed to the counter for assistance.");
				FragmentManager fragmentManager=currentActivity.getSupportFragmentManager();
				gp.show(fragmentManager, "show_dialog");			
			}
			else {
				 // wrap the response for the XML parsers
		    InputStream is = new ByteArrayInputStream(result.getBytes(StandardCharsets.UTF_8));
		    
		    if (result.equalsIgnoreCase("ERROR_CODE:500")) {
		    	// show error message, unable to retrieve
		  		GenericDialogFragment gp = GenericDialogFragment.newInstance("Mobile@HDB","Please proceed to the counter for assistance.");
					FragmentManager fragmentManager=currentActivity.getSupportFragmentManager();
					gp.show(fragmentManager, "show_dialog");
		  		
		  	}
		  	else {
            // Destinations 1 to 3 and 6 need no parsing; 4 and 5 pass the stream to static parsers
            // on other activities.
            if (destID.equalsIgnoreCase("1") || destID.equalsIgnoreCase("2") || destID.equalsIgnoreCase("3")) {
            	// nothing to parse for these destinations
            }
            
            else if (destID.equalsIgnoreCase("4")) {
            	// Queue number
            	RevisedQueueActivity.parseCounter(is);
            }
            
            else if (destID.equalsIgnoreCase("5")) {
            	// staff information
            	AcknowledgementActivity.parseStaffInfo(is); 
            }
            
            else if (destID.equalsIgnoreCase("6")) {
              // nothing to parse for this destination
            }
		  	}
			}
			
		} catch (Exception e) {
			// Any exception from the parsers or the dialog is logged and swallowed.
			LogUtils.error(this.getClass().getSimpleName(), "Exception : ", e);
		}
		
	}
	
	// convert InputStream to String
	private static String getStringFromInputStream(InputStream is) {
		
		BufferedReader br = null;
		InputStreamReader inputStreamReader = null;
		StringBuilder sb = new StringBuilder();

		try {

			// br wraps the same stream but is only ever closed; all reading goes through
			// bufferedReader.
			br = new BufferedReader(new InputStreamReader(is));
			inputStreamReader = new InputStreamReader(is);
			BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
			int t;
			// Reads one char at a time until -1, decoding bytes with the platform default charset.
			while (( t = bufferedReader.read()) != -1)
	      sb.append((char) t);

			bufferedReader.close();
			inputStreamReader.close();

		} catch (IOException e) {
			LogUtils.error(TAG.getClass().getSimpleName(), "Exception : ", e);
			// A read failure drops any partial text and returns empty, which doInBackground passes
			// on as a failure.
			return "";
		} finally {
			try {
				if (inputStreamReader != null) {
					inputStreamReader.close();
				}
				if (br != null) {
					br.close();
				}
			} catch (Exception exception) {
				exception.getMessage();
			}
		}

		return sb.toString();

	}
}
