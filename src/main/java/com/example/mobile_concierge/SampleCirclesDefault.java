/*
 * Shows a user's sale and resale appointments in a swipeable pager and copies them into the device
 * calendar. On create it fetches an RSA public key over HTTP, encrypts the user id with a fresh
 * AES key, wraps that key with RSA, and starts AsyncLocalSearch, which posts two requests and
 * parses the XML replies into the shared appointment_events list. When that task finishes, the
 * list is sorted, bound to the pager, and checked against dates saved in SharedPreferences, so
 * that moved appointments are announced and their calendar entries rewritten. Calendar writes go
 * through CalendarContract after a write-then-read permission chain, and DataSource keeps the
 * mapping from appointment number to calendar event id that updateEvent relies on.
 */
package com.example.mobile_concierge;

import android.Manifest;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.provider.Settings;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.core.app.ActivityCompat;
import androidx.viewpager.widget.ViewPager;

import com.example.gcm.ServerUtilities;
import com.example.mobile_concierge.adapter.TestFragmentAdapter;
import com.example.mobile_concierge.datalayer.DataSource;
import com.example.mobile_concierge.dialogs.AddCalendarDialogFragment;
import com.example.mobile_concierge.dialogs.ExitDialogFragment;
import com.example.mobile_concierge.dialogs.GenericDialogFragment;
import com.example.mobile_concierge.model.CalendarEvent;
import com.example.mobile_concierge.model.DocumentList;
import com.example.swipefragmentslibrary.CirclePageIndicator;
import com.example.swipefragmentslibrary.PageIndicator;
import com.example.util.NewFunctionXML;
import com.example.util.TypeFaceUtil;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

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
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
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
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Most state lives in fields that several methods share, many of them static, so values survive
 * from one search or instance to the next unless a method overwrites them.
 */
public class SampleCirclesDefault extends AppCompatActivity {
	/**
	 * Filled by the sale and resale parsers and read by the pager adapter, the calendar methods
	 * and the getting-there screen. doInBackground assigns a new list before each search, so code
	 * holding the old reference keeps the old results.
	 */
	public static ArrayList<CalendarEvent> appointment_events = new ArrayList<CalendarEvent>();
	/**
	 * Events whose date or time differ from what REFERENCE_DATE held before; compareEvents clears
	 * it first and keeps it index-aligned with its list of changed reference numbers.
	 */
	public static ArrayList<CalendarEvent> resched_appointment_events = new ArrayList<CalendarEvent>();
	/**
	 * The event a parser is currently filling. A new one is created at each opening CaseDetails or
	 * appointment tag, so values that arrive before the first such tag are written into whatever
	 * event this field held before.
	 */
	static CalendarEvent calEvent = new CalendarEvent();
	/**
	 * Set in onCreate; updateEvent reaches the ContentResolver through it.
	 */
	static Context ctx;
    /**
     * Address text for the pager, the getting-there screen and every calendar entry. Each parsed
     * case or Location element overwrites it, so all appointments share the address parsed last.
     */
    static String locName = "";
	/**
	 * Its current page index picks the appointment in addToCalendarButton, addEntryToCalendar and
	 * the getting-there intent, so page order must match the order of appointment_events.
	 */
	public static ViewPager mPager;

	TestFragmentAdapter mAdapter;
	PageIndicator mIndicator;

	Thread loadLocationThread;
	/**
	 * parseXML adds one unchecked entry here for each document element.
	 */
	ArrayList<DocumentList> docuLists = new ArrayList<DocumentList>();
	DocumentList docuList = new DocumentList();

	/**
	 * Keys in the preferences file from getGcmPreferences: storeRegistrationId writes both,
	 * getRegistrationId reads only the version.
	 */
	private final static String PROPERTY_REG_ID = "registration_id";
	private final static String PROPERTY_APP_VERSION = "appVersion";
	/**
	 * Request code handed to the Play services error dialog in checkPlayServices.
	 */
	private final static int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
	static SampleCirclesDefault sampleCirclesDefault;
	static DataSource dataSource;
    private static final int REQUEST_PERMISSIONS_REQUEST_CALENDAR_READ = 37;
    private static final int REQUEST_PERMISSIONS_REQUEST_CALENDAR = 37;

	ContentResolver contentResolver;
	/**
	 * Cursor used by addEntryToCalendar; it is assigned only when READ_CALENDAR is granted and is
	 * closed in that method's finally block.
	 */
	Cursor cursor = null;
	/**
	 * Start and end, in UTC milliseconds, of the entry that addEntryToCalendar writes.
	 */
	long startMillis = 0;
	long endMillis = 0;
	String titleText = "";
	String appointNo = "";
	Bundle extras;
	/**
	 * 1000 × 60 × 60 = 3,600,000 ms; added to each start time so that every calendar entry lasts
	 * one hour.
	 */
	private static final int HOUR_IN_MILLIS = (1000 * 60) * 60;
	/**
	 * Holds the number of DataSource records found for the appointment the calendar code checked
	 * last.
	 */
	public static int eventCount = 0;

	/**
	 * The uin extra must be read before loadPointsThread, because the encryption step encrypts
	 * username. loadPointsThread waits for the public-key request and then starts the search in
	 * the background, so the preference reading after it runs before the search results arrive.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.simple_circles);
        TypeFaceUtil.overrideFont(this, "SERIF", "fonts/Cabin-Bold.ttf");

        /**
         * ActionBar - Title, Back button
         */
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayUseLogoEnabled(false);
        getSupportActionBar().setIcon(android.R.color.transparent);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.action_bar_color)));
        getSupportActionBar().setHomeActionContentDescription(getResources().getString(R.string.back_button));
        // The title is a SpannableString so that the TypeFace span can apply the bundled font
        // across the whole text, from index 0 to its length.
        SpannableString s = new SpannableString("Mobile Concierge");
        s.setSpan(new TypeFace(getApplicationContext(), "fonts/Cabin-Bold.ttf"), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        getSupportActionBar().setTitle(s);

		ctx = this;
		sampleCirclesDefault = new SampleCirclesDefault();
		// The DataSource returned here is kept in a static field; every calendar method uses it to
		// look up and store event ids.
		dataSource = DataSource.getInstance(this);

		// Intent Extras
		extras = getIntent().getExtras();
		// Without extras, username keeps its static value, which is the empty string until some
		// intent sets it.
		if (extras != null)
        {
			username = extras.getString("uin");
        }
        loadPointsThread();

        // NRIC_REFERENCE maps appointment numbers to the user id that first saw them;
        // compareEvents writes new numbers into it.
        nricRefNum                  = getSharedPreferences("NRIC_REFERENCE", Context.MODE_PRIVATE);
		if (nricRefNum != null) {
			nricRefEntries = nricRefNum.getAll();
		}
		sortrecentlySearch();

		if (nricRefEntries != null) {
			for (int x = 0; x < nricRef.size(); x++) {
				String a = nricRef.get(x);
				String b = (String) nricRefEntries.get(nricRef.get(x));
			}
		}
		// REFERENCE_DATE maps appointment numbers to the "date time" text seen last; compareEvents
		// reads it to detect moved appointments and then overwrites it.
		refNumDate = getSharedPreferences("REFERENCE_DATE", Context.MODE_PRIVATE);

		if (refNumDate != null) {
			refDateEntries = refNumDate.getAll();
		}
		sortReferenceDate();

		if (refDateEntries != null) {
			for (int x = 0; x < refDate.size(); x++) {
				String a = refDate.get(x);
				String b = (String) refDateEntries.get(refDate.get(x));
			}
		}

		String[] refArray = new String[appointment_events.size()];
		for (int x = 0; x < appointment_events.size(); x++) {
			refArray[x] = appointment_events.get(x).getAppointNumber();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

    /**
     * No thread is created here: getPublicKey runs on the calling thread. Any exception that
     * escapes it, such as the NullPointerException from a null key response, ends in the
     * counter-assistance dialog, whose OK is given this activity.
     */
    public void loadPointsThread() {
		try {
            getPublicKey();

		} catch (Exception e) {
            Log.e(getClass().getSimpleName(), "Exception : ", e);
			showDialog(getResources().getString(R.string.app_name), "Please proceed to the counter for assistance.", true);
		}
	}

    /**
     * Must run after the parsers have filled appointment_events. It first compares each
     * appointment's current "date time" text with the saved text and only then overwrites the
     * saved values; reversing that order would make every comparison match and hide every move.
     */
    private void compareEvents() {
        resched_appointment_events.clear();
        ArrayList<String> changed_appointment_ref_no = new ArrayList<String>();
        ArrayList<String> changed_appointment_dates = new ArrayList<String>();
        ArrayList<String> changed_appointment_times = new ArrayList<String>();

		// The preferences are reloaded on each pass so that refDateEntries stays current. An
		// appointment with no saved entry, meaning one seen for the first time, is never treated
		// as moved.
		for (int x = 0; x < appointment_events.size(); x++) {
			refNumDate = SampleCirclesDefault.this.getSharedPreferences("REFERENCE_DATE", Context.MODE_PRIVATE);
			refDateEntries = refNumDate.getAll();
			sortReferenceDate();
			// Built in the same "date time" form that is saved below, for example the date, a
			// space, then "14:30PM"; the comparison ignores case.
			String date = appointment_events.get(x).getAppointmentDate() + " " + appointment_events.get(x).getAppointmentTime();
			if (refDateEntries != null) {
				String reschedule = (String) refDateEntries.get(appointment_events.get(x).getAppointNumber());
				if (reschedule != null) {
					if (!date.equalsIgnoreCase(reschedule)) {
						changed_appointment_ref_no.add(appointment_events.get(x).getAppointNumber());
						changed_appointment_dates.add(appointment_events.get(x).getAppointmentDate());
						changed_appointment_times.add(appointment_events.get(x).getAppointmentTime());
						// The three lists and resched_appointment_events grow together, so an
						// index means the same appointment in each, which the final loop depends
						// on.
						resched_appointment_events.add(appointment_events.get(x));
					}
				}
			}
		}

		String refNumString = "";
		String dateString = "";

		// Joins the changes for the message: for numbers R1 and R2, refNumString becomes "R1, R2"
		// and dateString becomes "<date1> at <time1> and <date2> at <time2>".
		for (int x = 0; x < changed_appointment_ref_no.size(); x++) {
			if (x == 0) {
				refNumString = changed_appointment_ref_no.get(x);
				dateString = changed_appointment_dates.get(x) + " at " + changed_appointment_times.get(x);
			}
			else if (x > 0 && x < changed_appointment_ref_no.size()) {
				refNumString = refNumString + ", " + changed_appointment_ref_no.get(x);
				dateString = dateString + " and " + changed_appointment_dates.get(x) + " at " + changed_appointment_times.get(x);
			}
		}

		if (refDateEntries != null) {
			// More than one change gets the plural wording ending in "respectively", exactly one
			// gets the singular wording, and none shows no dialog.
			if (changed_appointment_ref_no.size() > 1) {
				String message = "Your resale appointments (Ref No: " + refNumString + ") have been postponed to " + dateString + " respectively.";
				showDialog(getResources().getString(R.string.app_name), message, false);
			}
			else if (changed_appointment_ref_no.size() == 1) {
				String message = "Your resale appointment (Ref No: " + refNumString + ") has been postponed to " + dateString;
				showDialog(getResources().getString(R.string.app_name), message, false);
			}
		}

		// Saving after the comparison makes this run's values the baseline for the next run. The
		// user id is written only for numbers not yet in NRIC_REFERENCE, while the date text is
		// always overwritten.
		for (int z = 0; z < appointment_events.size(); z++) {
			nricRefNum      = SampleCirclesDefault.this.getSharedPreferences("NRIC_REFERENCE", Context.MODE_PRIVATE);
			refNumDate      = SampleCirclesDefault.this.getSharedPreferences("REFERENCE_DATE", Context.MODE_PRIVATE);

			Map<String, ?> nricRefMap = nricRefNum.getAll();

            if (nricRefMap != null && !nricRefMap.containsKey(appointment_events.get(z).getAppointNumber())) {
                SharedPreferences.Editor saveNricRef        = nricRefNum.edit();
                saveNricRef.putString(appointment_events.get(z).getAppointNumber(), username);
                saveNricRef.commit();
            }

            if (refNumDate.getAll() != null) {
                SharedPreferences.Editor saveRefDate        = refNumDate.edit();
                saveRefDate.putString(appointment_events.get(z).getAppointNumber(), appointment_events.get(z).getAppointmentDate() + " " + appointment_events.get(z).getAppointmentTime());
                saveRefDate.commit();
            }
		}

		// Only moved appointments that already have a DataSource record get their calendar entry
		// rewritten; the others are left until the user adds them.
		for (int z = 0; z < changed_appointment_ref_no.size(); z++) {
			int eventExistsCount = dataSource.countCalendarEvent(changed_appointment_ref_no.get(z));
			if (eventExistsCount != 0) {
				CalendarEvent calendarEvent = dataSource.getCalendarEvent(changed_appointment_ref_no.get(z));
                updateEvent(resched_appointment_events.get(z), calendarEvent);
			}
		}
    }

	/**
	 * Posts with destination "1" and feeds the reply to parseSaleAppointment. An empty reply sets
	 * networkError, which onPostExecute checks, and the empty text is still handed to the parser.
	 */
	private void saleRequest(String uin) {
		String result_string = networkRequest(uin, "1", encryptedSecretValue);

		if (result_string.equals("")) {
            networkError = true;
        }

		ByteArrayInputStream result_input = new ByteArrayInputStream(result_string.getBytes(StandardCharsets.UTF_8));
		parseSaleAppointment(result_input);
	}

	/**
	 * Works like saleRequest, with destination "2" and the resale parser. Both append to
	 * appointment_events, so sale cases precede resale cases until onPostExecute sorts the list.
	 */
	private void resaleRequest(String uin) {
		String result_string = networkRequest(uin, "2", encryptedSecretValue);

        if (result_string.equals("")) {
            networkError = true;
        }

        ByteArrayInputStream result_input = new ByteArrayInputStream(result_string.getBytes(StandardCharsets.UTF_8));
        parseResaleAppointment(result_input);
	}

	/**
	 * Sends a JSON body as application/json to CommonData.TAKE_APPOINTMENT_URL and asks for an XML
	 * reply. Returns the whole body as text, "Did not work!" when the entity has no stream, and
	 * the empty string when encoding, IO or JSON fails, which the request methods treat as a
	 * network error.
	 */
	private String networkRequest(String uin, String destId, String encryptedSecretValue) {
		String result = "";
		try {
			HttpClient httpClient = new DefaultHttpClient();

			HttpPost httpPost = new HttpPost(CommonData.TAKE_APPOINTMENT_URL);
			JSONObject jsonObject = new JSONObject();

			// The uin argument is already the AES-encrypted Base64 id produced by AESencrypt, not
			// the raw id, and secretKey is the RSA-wrapped AES key text.
			jsonObject.put("nric", uin);
			jsonObject.put("destId", destId);
			jsonObject.put("secretKey", encryptedSecretValue);
			jsonObject.put("contentType", "XML");
			jsonObject.put("devtype", "ANDROID");
			// The remaining fields are sent as empty strings.
			jsonObject.put("updtoken", "");
			jsonObject.put("acttype", "");
			jsonObject.put("subItem", "");
			jsonObject.put("token", "");

			String json = jsonObject.toString();
			StringEntity se = new StringEntity(json);

			httpPost.setEntity(se);
			httpPost.setHeader("Content-type", "application/json");

			HttpResponse responsePost = httpClient.execute(httpPost);
			InputStream in = responsePost.getEntity().getContent();
			if (in != null) {
				result = getStringFromInputStream(in);
			}
			else {
				result = "Did not work!";
			}
		} catch (UnsupportedEncodingException e) {
            Log.e(getClass().getSimpleName(), "Exception : ", e);
		} catch (IOException e) {
            Log.e(getClass().getSimpleName(), "Exception : ", e);
        } catch (JSONException e) {
            Log.e(getClass().getSimpleName(), "Exception : ", e);
        }
		return result;
	}

	/**
	 * Reads one character at a time through a BufferedReader in the default charset until read
	 * returns -1. It returns the empty string if an IOException occurs.
	 */
	private String getStringFromInputStream(InputStream in) {
		InputStreamReader is = null;
		BufferedReader br = null;
		try {
			is = new InputStreamReader(in);
			br = new BufferedReader(is);

			// 1024 is only the builder's starting capacity; longer replies grow it.
			StringBuilder buf = new StringBuilder(1024);

			int read;
			while ((read = br.read()) != -1) {
				buf.append((char) read);
			}
			return buf.toString();
		} catch (IOException e) {
            Log.e(getClass().getSimpleName(), "Exception : ", e);
		} finally {
			if (is != null) { try { is.close(); } catch (Exception e) { e.getMessage(); } }
			if (br != null) { try { br.close(); } catch (Exception e) { e.getMessage(); } }
		}
		return "";
	}

	/**
	 * Loads the sale XML from a URL made of a string resource plus username, then applies the same
	 * tag handling as parseSaleAppointment(InputStream).
	 */
	public void parseSaleAppointment() {
        String apptUrl = getString(R.string.concierge_sale_appt_details) + username;
		int eventType;

		String appointmentType;
		String text = "";

        String nmeLocation = "";
        String cdeLevel = "";
        String nmeBuildings = "";
        String numBlk = "";
        String nmeStreet = "";
        String numPostal = "";

        // timeSimpleFormat and timeDisplayFormat start as date formats; they are replaced by time
        // formats when a time tag closes.
        SimpleDateFormat dateSimple = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
        String pattern = "dd MMM yyyy";
        SimpleDateFormat timeSimpleFormat = new SimpleDateFormat(pattern, Locale.getDefault());
        SimpleDateFormat timeDisplayFormat = new SimpleDateFormat(pattern, Locale.getDefault());

        String errorCode = "";
        try {
            InputStream inputStream = NewFunctionXML.loadXmlFromNetwork(apptUrl);

            XmlPullParser xmlPullParser = NewFunctionXML.parse(inputStream);
            eventType =xmlPullParser.getEventType();
            // TEXT events keep the latest text, and END_TAG events store it in the field named by
            // the tag, so each value is taken when its element closes. An element with no text
            // produces no TEXT event and therefore receives whatever text came before it.
            while (eventType != XmlPullParser.END_DOCUMENT) {
                // getName returns null for TEXT and document events, so name is dereferenced only
                // inside the tag cases.
                String name = xmlPullParser.getName();
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        if (name.equalsIgnoreCase("CaseDetails")) {
                            calEvent = new CalendarEvent();
                        }
                        break;
                    case XmlPullParser.TEXT:
                        text = xmlPullParser.getText();
                        break;
                    case XmlPullParser.END_TAG:
                        if (name.equalsIgnoreCase("errorCode")) {
                            // "0000" is recorded as "N", the success flag that onPostExecute looks
                            // for; any other code is kept as is, and "E003" in particular leads to
                            // the no-appointments dialog.
                            if (text.equalsIgnoreCase("0000")) {
                                saleErrorMsg = "N";
                            }
                            else {
                                saleErrorMsg = text;
                            }
                            errorCode = text;
                        }
                        else if (name.equalsIgnoreCase("commRegNo")) {
                            calEvent.setAppointNumber(text);
                        }
                        else if (name.equalsIgnoreCase("commDateAppointment")) {
                            Date date = dateSimple.parse(text);
                            String apptDate = timeSimpleFormat.format(date);
                            calEvent.setAppointmentDate(apptDate);
                        }
                        else if (name.equalsIgnoreCase("commTimeAppointment")) {
                            // With these formats, input "1430" becomes "14:30PM" for
                            // appointmentTime and "02:30PM" for the display text in an English
                            // locale; the calendar code later keeps only the first five
                            // characters, "14:30".
                            dateSimple = new SimpleDateFormat("HHmm", Locale.getDefault());
                            timeSimpleFormat = new SimpleDateFormat("HH:mma", Locale.getDefault());
                            timeDisplayFormat = new SimpleDateFormat("hh:mma", Locale.getDefault());

                            Date date = dateSimple.parse(text);

                            String apptTime = timeSimpleFormat.format(date);
                            calEvent.setAppointmentTime(apptTime);
                            calEvent.setAppintmentTimeFormatted(timeDisplayFormat.format(date));
                        }
                        else if (name.equalsIgnoreCase("commCdeAppointmentType")) {
                            appointmentType = text;
                            calEvent.setTypeOfAppt(appointmentType);
                        }
                        else if (name.equalsIgnoreCase("commRoleBuyer")) {
                            calEvent.setRole(text);
                        }
                        else if (name.equalsIgnoreCase("CaseDetails")) {
                            // The address parts keep their trailing space or newline, so joining
                            // them gives lines like "location level", "building", "block street",
                            // then the postal line. The parts are not reset between cases, so a
                            // case that lacks a tag reuses the previous case's text.
                            locName = nmeLocation+cdeLevel+nmeBuildings+numBlk+nmeStreet+numPostal;
                            calEvent.setApptCode("Sale");

                            // errorCode must close before this CaseDetails end. If it has not,
                            // errorCode is still empty, the case is dropped, and saleErrorMsg
                            // becomes empty.
                            if (errorCode.equalsIgnoreCase("0000")) {
                            	appointment_events.add(calEvent);
                                saleErrorMsg = "N";
                            }
                            else {
                                saleErrorMsg = errorCode;
                            }
                        }
                        else if (name.equalsIgnoreCase("commNameLocation")) {
                            nmeLocation = text.trim() + " ";
                        }
                        else if (name.equalsIgnoreCase("commCdeLevel")) {
                            cdeLevel = text.trim() + "\n";
                            calEvent.setLocOfAppt(text);

                            locationLevel = cdeLevel;
                        }
                        else if (name.equalsIgnoreCase("commNameBuilding")) {
                            nmeBuildings = text.trim() + "\n";
                        }
                        else if (name.equalsIgnoreCase("commNumBlock")) {
                            numBlk = text.trim() + " ";
                        }
                        else if (name.equalsIgnoreCase("commNameStreet")) {
                            nmeStreet = text.trim() + "\nSingapore ";
                        }
                        else if (name.equalsIgnoreCase("commNumPostal")) {
                            numPostal = text.trim();
                        }
                        break;
                }
                eventType = xmlPullParser.next();
            }

        } catch (IOException e) {
            Log.e(getClass().getSimpleName(), "Exception : ", e);
        } catch (XmlPullParserException e) {
            Log.e(getClass().getSimpleName(), "Exception : ", e);
		} catch (Exception e) {
            Log.e(getClass().getSimpleName(), "Exception : ", e);
		}
    }

    /**
     * The user can cancel it, and cancelling interrupts loadLocationThread and cancels the search
     * task.
     */
    public void showLoading() {
        // The ContextThemeWrapper gives the ProgressDialog a light AppCompat dialog theme. The two
        // true flags make it indeterminate and cancelable, and the result is kept in progress for
        // dismissLoading.
        ContextThemeWrapper cw = new ContextThemeWrapper(SampleCirclesDefault.this, R.style.Theme_AppCompat_Light_Dialog);
        SpannableString s = new SpannableString("Loading. Please wait...");
        s.setSpan(new TypeFace(getApplicationContext(), "fonts/Cabin-Regular.ttf"), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        progress = ProgressDialog.show(cw, "", s, true, true,
                new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        try {
                            if (loadLocationThread != null) {
                                // The field is copied and cleared before the interrupt, so a
                                // second cancel finds null and interrupts nothing.
                                Thread zThread = loadLocationThread;
                                loadLocationThread = null;

                                zThread.interrupt();
                            }
                            if (localSearchTask != null) {
                                localSearchTask.cancel(true);
                            }

                        } catch (Exception e) {
                            Log.e(getClass().getSimpleName(), "Exception : ", e);
                        }
                    }
                });
    }

    /**
     * Does nothing until showLoading has created the dialog.
     */
    public void dismissLoading() {
        if (progress != null) {
            progress.dismiss();
        }
    }

	/**
	 * Parses a layout in which each appointment element has child elements read with nextText.
	 * appointment_events is replaced at the start, so results from an earlier parse are no longer
	 * in it.
	 */
	public void parseXML(XmlPullParser parser)
			throws XmlPullParserException, IOException {
		int eventType = parser.getEventType();
		String text = "";
		String name = "";

		appointment_events = new ArrayList<CalendarEvent>();

		while (eventType != XmlPullParser.END_DOCUMENT) {
			name = parser.getName();

			switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					appointment_events = new ArrayList<>();
					break;
				case XmlPullParser.START_TAG:
					name = parser.getName();
					if (name.equalsIgnoreCase("appointment")) {
						calEvent = new CalendarEvent();
						// Resetting text ties document entries to this appointment: a document
						// that appears before apptNumber is tagged with an empty number.
						text = "";
					}
					else if (calEvent != null) {
						if (name.equalsIgnoreCase("apptNumber")) {
							text = parser.nextText();
							calEvent.setAppointNumber(text);
						}
						// Each document element becomes an unchecked DocumentList tagged with the
						// last apptNumber text. docuLists is never cleared here, so repeated
						// parses keep adding to it.
						if (name.equalsIgnoreCase("document")) {
							docuList = new DocumentList();
							docuList.setAppointNumber(text);
							docuList.setDocument(parser.nextText());
							docuList.setChecked("N");
							docuLists.add(docuList);
						}
						if (name.equalsIgnoreCase("date")) {
							calEvent.setAppointmentDate(parser.nextText());
						}
						if (name.equalsIgnoreCase("typeOfAppt")) {
							calEvent.setTypeOfAppt(parser.nextText());
						}
						if (name.equalsIgnoreCase("role")) {
							calEvent.setRole(parser.nextText());
						}
						if (name.equalsIgnoreCase("locOfAppt")) {
							calEvent.setLocOfAppt(parser.nextText());
						}
						if (name.equalsIgnoreCase("time")) {
							calEvent.setAppointmentTime(parser.nextText());
						}
					}
					break;

				case XmlPullParser.END_TAG:
					name = parser.getName();
					// An event is added only when its appointment element closes, and child values
					// read outside any appointment go into the previous event.
					if (name.equalsIgnoreCase("appointment") && calEvent != null) {
						appointment_events.add(calEvent);
					}
					break;
			}
			eventType = parser.next();
		}
	}

	/**
	 * eventCount is set from the current page's record count first. With more than one appointment
	 * the choice goes to AddCalendarDialogFragment with the whole list; with exactly one,
	 * addEntryToCalendar writes it. The add button is disabled when nothing was found, so the
	 * index lookup has an element to read.
	 */
	private void addToCalendarButton(Context context) {
		int index = mPager.getCurrentItem();
		String appointRefNo = appointment_events.get(index).getAppointNumber();
		int eventExistsCount = dataSource.countCalendarEvent(appointRefNo);
		eventCount = eventExistsCount;

		if (appointment_events.size() > 1) {
			AddCalendarDialogFragment.newInstance("", "Add Calendar Event", appointment_events, context).show(getSupportFragmentManager(), "add_calendar");
		}
		else {
			addEntryToCalendar(context, appointment_events);
		}
	}

	/**
	 * Removes any fragment tagged "show_dialog" and shows the new dialog under that tag;
	 * executePendingTransactions applies both at once. Only when backOnOk is true is this activity
	 * handed to the dialog as currentActivity.
	 */
	private void showDialog(String title, String msg, boolean backOnOk) {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

		Fragment fragment = getSupportFragmentManager().findFragmentByTag("show_dialog");
		if (fragment != null) {
			ft.remove(fragment);
		}

		GenericDialogFragment generic = GenericDialogFragment.newInstance(title, msg);
		if (backOnOk == true) {
			generic.currentActivity = this;
		}

		generic.show(getSupportFragmentManager(), "show_dialog");

		ft.commit();
		getSupportFragmentManager().executePendingTransactions();
	}

	/**
	 * Handles each event in calEvents in order. One with a DataSource record is rewritten through
	 * updateEvent; any other is inserted into the first calendar the provider lists, given a
	 * 15-minute alert reminder, and recorded in DataSource with its new event id. The confirmation
	 * dialog appears once, after the last event, and an exception stops the loop with only a log
	 * entry.
	 */
	public void addToCalendar(Context context, ArrayList<CalendarEvent> calEvents) {
		ContentResolver contentResolver = context.getContentResolver();
		
		SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM yyyy HH:mm", Locale.getDefault());
		try {
			Cursor cursor = null;
			for (int x = 0; x < calEvents.size(); x++) {
				Calendar cal = Calendar.getInstance();
				// Times are stored like "14:30PM"; substring(0, 5) keeps "14:30" so the text fits
				// "dd MMM yyyy HH:mm". The date is parsed in the device time zone.
				Date dateFirst = dateFormat.parse(calEvents.get(x).getAppointmentDate() + " " + calEvents.get(x).getAppointmentTime().substring(0, 5));
				cal.setTime(dateFirst);
				long startTime = cal.getTimeInMillis();

				Calendar cal2 = Calendar.getInstance();
				Date date = dateFormat.parse(calEvents.get(x).getAppointmentDate() + " " + calEvents.get(x).getAppointmentTime().substring(0, 5));
				cal2.setTime(date);

				// End is one hour after the start, as in addEntryToCalendar and updateEvent.
				long endTime = cal2.getTimeInMillis() + HOUR_IN_MILLIS;

				String appointLocation = locName;
				String appointNo = calEvents.get(x).getAppointNumber();

				String getApptNo = calEvents.get(x).getAppointNumber();
				String title = calEvents.get(x).getApptCode() + " Appointment Reference No: " + calEvents.get(x).getAppointNumber();

				String reminderMinutes = "15";

				int eventExistsCount = dataSource.countCalendarEvent(getApptNo);
				eventCount = eventExistsCount;

				if (eventExistsCount != 0) {
					CalendarEvent calendarEvent = dataSource.getCalendarEvent(getApptNo);
					updateEvent(calEvents.get(x), calendarEvent);

					if (x == calEvents.size()-1) {
						showDialog(getResources().getString(R.string.app_name), "The appointment(s) has been added to your calendar. On the day of your appointment, please turn on Mobile@Northwind App and location service.", false);
					}
				}
				else {
					// Without READ_CALENDAR the query is skipped, and cursor keeps its earlier
					// value, which is null for the first event.
					if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_CALENDAR) == PackageManager.PERMISSION_GRANTED) {
						cursor = contentResolver.query(CalendarContract.Calendars.CONTENT_URI,
								new String[]{
										CalendarContract.Calendars._ID, CalendarContract.Calendars.CALENDAR_DISPLAY_NAME},
								null,
								null,
								null);
					}
					if (cursor != null) {
						if (cursor.moveToFirst()) {
							String calName;
							int calId;
							// Every calendar id and name is collected, and the entry goes to
							// calIds[0], the first calendar in the provider's result order.
							int[] calIds = new int[cursor.getCount()];
							String[] calNames = new String[cursor.getCount()];
							for (int i = 0; i < calNames.length; i++) {
								calId = cursor.getInt(0);
								calName = cursor.getString(1);
								calNames[i] = calName;
								calIds[i] = calId;

								cursor.moveToNext();
							}

							ContentValues contentValues = new ContentValues();
							contentValues.put(CalendarContract.Events.CALENDAR_ID, calIds[0]);
							contentValues.put(CalendarContract.Events.TITLE, title);
							contentValues.put(CalendarContract.Events.DTSTART, startTime);
							contentValues.put(CalendarContract.Events.HAS_ALARM, 1);
							contentValues.put(CalendarContract.Events.DTEND, endTime);
							contentValues.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
							contentValues.put(CalendarContract.Events.EVENT_LOCATION ,appointLocation);

							Uri eventInsertUri = contentResolver.insert(CalendarContract.Events.CONTENT_URI, contentValues);
							if (eventInsertUri != null) {
								// The last path segment of the returned URI is the new event id,
								// which both the reminder row and the DataSource record need.
								long eventID = Long.parseLong(eventInsertUri.getLastPathSegment());

								ContentValues remValues = new ContentValues();
								remValues.put(CalendarContract.Reminders.EVENT_ID, eventID);
								remValues.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT);
								// A reminder row refers to its event by id, so it can only be
								// inserted after the event.
								remValues.put(CalendarContract.Reminders.MINUTES, Integer.parseInt(reminderMinutes));
								contentResolver.insert(CalendarContract.Reminders.CONTENT_URI, remValues);

								CalendarEvent calendarEvent = new CalendarEvent();
								calendarEvent.setAppointNumber(appointNo);
								calendarEvent.setEventId(eventID);
								calendarEvent.setCalendarid(calIds[0]);
								dataSource.addCalendarEvent(calendarEvent);
							}
						}
						cursor.close();
					}
					
					if (x == calEvents.size()-1) {
						showDialog(getResources().getString(R.string.app_name), "The appointment(s) has been added to your calendar. On the day of your appointment, please turn on Mobile@Northwind App and location service.", false);
					}
				}
			}

		} catch (Exception e) {
            Log.e(getClass().getSimpleName(), "Exception : ", e);
	  	}
	}
	
	/**
	 * Writes the entry only for the page shown in mPager, keeping the values in the fields
	 * startMillis, endMillis, appointNo, titleText and cursor. calEvents must therefore be in
	 * pager order.
	 */
	public void addEntryToCalendar(Context context, ArrayList<CalendarEvent> calEvents) {
		contentResolver = context.getContentResolver();

		// Dates are read as GMT+8 wall-clock time, so "14:30" becomes 06:30 UTC. EVENT_TIMEZONE
		// still names the device zone, so the instant stays fixed and the calendar shows it in
		// local time.
		SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM yyyy HH:mm");
		dateFormat.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        SimpleDateFormat checkFormat = new SimpleDateFormat("dd MMM yyyy HH:mm", Locale.getDefault());

		try {
			Calendar cal = Calendar.getInstance();
			// The current page is the index, so calEvents must be in the same order as the pager's
			// list.
			Date dateFirst = dateFormat.parse(calEvents.get(mPager.getCurrentItem()).getAppointmentDate() + " " + calEvents.get(mPager.getCurrentItem()).getAppointmentTime().substring(0, 5));
			cal.setTime(dateFirst);
			startMillis = cal.getTimeInMillis();

			Calendar cal2 = Calendar.getInstance();
			Date date = dateFormat.parse(calEvents.get(mPager.getCurrentItem()).getAppointmentDate() + " " + calEvents.get(mPager.getCurrentItem()).getAppointmentTime().substring(0, 5));
			cal2.setTime(date);

			endMillis = cal2.getTimeInMillis() + HOUR_IN_MILLIS;

			appointNo = calEvents.get(mPager.getCurrentItem()).getAppointNumber();
			titleText = calEvents.get(mPager.getCurrentItem()).getApptCode() + " Appointment Reference No: " + calEvents.get(mPager.getCurrentItem()).getAppointNumber();
			String reminderMinutes = "15";

			int eventExistsCount = dataSource.countCalendarEvent(appointNo);
			eventCount = eventExistsCount;

			// A DataSource record means the entry was added before, so updateEvent rewrites it
			// instead of adding a second one, and the same confirmation is shown.
			if (eventExistsCount != 0) {
				CalendarEvent calendarEvent = dataSource.getCalendarEvent(appointNo);
				updateEvent(calEvents.get(mPager.getCurrentItem()), calendarEvent);
				showDialog(getResources().getString(R.string.app_name), "The appointment(s) has been added to your calendar. On the day of your appointment, please turn on Mobile@Northwind App and location service.", false);
			}
			else {
				if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_CALENDAR) == PackageManager.PERMISSION_GRANTED) {
					cursor = contentResolver.query(CalendarContract.Calendars.CONTENT_URI,
							new String[]{
									CalendarContract.Calendars._ID, CalendarContract.Calendars.CALENDAR_DISPLAY_NAME},
							null,
							null,
							null);
				}
				// This try exists so that the finally block closes the cursor. If the query was
				// skipped, cursor may be null or already closed; the resulting exception reaches
				// the outer catch and is only logged.
				try {
				if (cursor.moveToFirst()) {
					String calName;
					int calId;
					int[] calIds = new int[cursor.getCount()];
					String[] calNames = new String[cursor.getCount()];
					for (int i = 0; i < calNames.length; i++) {
						calId = cursor.getInt(0);
						calName = cursor.getString(1);
						calNames[i] = calName;
						calIds[i] = calId;

						cursor.moveToNext();
					}

					ContentValues contentValues = new ContentValues();
					contentValues.put(CalendarContract.Events.CALENDAR_ID, calIds[0]);
					contentValues.put(CalendarContract.Events.TITLE, titleText);
					contentValues.put(CalendarContract.Events.DTSTART, startMillis);
					contentValues.put(CalendarContract.Events.HAS_ALARM, 1);
					contentValues.put(CalendarContract.Events.DTEND, endMillis);
					contentValues.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
                    contentValues.put(CalendarContract.Events.EVENT_LOCATION, locName);

					Uri eventInsertUri = contentResolver.insert(CalendarContract.Events.CONTENT_URI, contentValues);
					if (eventInsertUri != null) {
						// new Long(text) parses the segment the same way Long.parseLong does.
						long eventID = new Long(eventInsertUri.getLastPathSegment());

						ContentValues remValues = new ContentValues();
						remValues.put(CalendarContract.Reminders.EVENT_ID, eventID);
						remValues.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT);
						remValues.put(CalendarContract.Reminders.MINUTES, Integer.parseInt(reminderMinutes));
						contentResolver.insert(CalendarContract.Reminders.CONTENT_URI, remValues);

						CalendarEvent calendarEvent = new CalendarEvent();
						calendarEvent.setAppointNumber(appointNo);
						calendarEvent.setEventId(eventID);
						calendarEvent.setCalendarid(calIds[0]);
						dataSource.addCalendarEvent(calendarEvent);
						// Here the confirmation appears only when the insert returned a URI.
						showDialog(getResources().getString(R.string.app_name), "The appointment(s) has been added to your calendar. On the day of your appointment, please turn on Mobile@Northwind App and location service.", false);
					}
				}
				} finally {
					if (cursor != null) {
						cursor.close();
					}
				}
			}
		} catch (Exception e) {
            Log.e(getClass().getSimpleName(), "Exception : ", e);
	  	}
	}

	/**
	 * An empty grantResults array means the request was interrupted, so nothing happens.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		if (grantResults.length == 0) {
			return;
		}

		// On a grant, the read check runs again and leads to addToCalendarButton. On a denial,
		// Android before M or a pending rationale gives a toast; when the system will no longer
		// show the prompt, the app's settings page opens so the user can grant it there.
		if (requestCode == REQUEST_PERMISSIONS_REQUEST_CALENDAR_READ) {
			if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				checkReadCalendarPermission();
			}
			else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || shouldShowRequestPermissionRationale(permissions[0])) {
				Toast.makeText(getApplicationContext(), "Please enable permission to use this feature.", Toast.LENGTH_LONG).show();
			}
			else {
				Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
						Uri.fromParts("package", getPackageName(), null));
				startActivity(intent);
			}
		}
		else if (requestCode == REQUEST_PERMISSIONS_REQUEST_CALENDAR) {
			if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				addToCalendarButton(SampleCirclesDefault.this);
			}
			else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || shouldShowRequestPermissionRationale(permissions[0])) {
				Toast.makeText(getApplicationContext(), "Please enable permission to use this feature.", Toast.LENGTH_LONG).show();
			}
			else {
				Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
						Uri.fromParts("package", getPackageName(), null));
				startActivity(intent);
			}
		}
	}

    /**
     * First step of the chain that the add button starts on Android M and later: write permission,
     * then read permission, then addToCalendarButton. A missing permission triggers a request
     * whose answer resumes the chain in onRequestPermissionsResult.
     */
    private void checkWriteCalendarPermission() {
        if (ActivityCompat.checkSelfPermission(SampleCirclesDefault.this, Manifest.permission.WRITE_CALENDAR) == PackageManager.PERMISSION_GRANTED) {
        	checkReadCalendarPermission();
        }
        else {
            ActivityCompat.requestPermissions(SampleCirclesDefault.this, new String[]{Manifest.permission.WRITE_CALENDAR}, REQUEST_PERMISSIONS_REQUEST_CALENDAR);
        }
    }

	/**
	 * When READ_CALENDAR is already held, the chain ends by calling addToCalendarButton directly.
	 */
	private void checkReadCalendarPermission() {
		if (ActivityCompat.checkSelfPermission(SampleCirclesDefault.this, Manifest.permission.READ_CALENDAR) == PackageManager.PERMISSION_GRANTED) {
				addToCalendarButton(SampleCirclesDefault.this);
		}
		else {
			ActivityCompat.requestPermissions(SampleCirclesDefault.this, new String[]{Manifest.permission.READ_CALENDAR}, REQUEST_PERMISSIONS_REQUEST_CALENDAR_READ);
		}
	}

	/**
	 * Rewrites the entry whose id DataSource stored in calendarEvent, using calEvent's title,
	 * start, one-hour end and locName. If the update touches no row, the entry is inserted again
	 * when WRITE_CALENDAR is held, given a 15-minute reminder, and the DataSource record is
	 * updated with the new id so later updates find it.
	 */
	public void updateEvent(CalendarEvent calEvent, CalendarEvent calendarEvent) {
		ContentResolver contentResolver = ctx.getContentResolver();
		ContentValues values = new ContentValues();

		SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM yyyy HH:mm", Locale.getDefault());
		try {
			Calendar cal = Calendar.getInstance();
			Date dateFirst = dateFormat.parse(calEvent.getAppointmentDate() + " " + calEvent.getAppointmentTime().substring(0, 5));
			cal.setTime(dateFirst);
			long startTime = cal.getTimeInMillis();

			Calendar cal2 = Calendar.getInstance();
			Date date = dateFormat.parse(calEvent.getAppointmentDate() + " " + calEvent.getAppointmentTime().substring(0, 5));
			cal2.setTime(date);

			String title = calEvent.getApptCode() + " Appointment Reference No: " + calEvent.getAppointNumber();
			long endTime = cal2.getTimeInMillis() + HOUR_IN_MILLIS;

			values.put(CalendarContract.Events.CALENDAR_ID, calendarEvent.getCalendarid());
			values.put(CalendarContract.Events.TITLE, title);
			values.put(CalendarContract.Events.DTSTART, startTime);
			values.put(CalendarContract.Events.HAS_ALARM, 1);
			values.put(CalendarContract.Events.DTEND, endTime);
			values.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
			values.put(CalendarContract.Events.EVENT_LOCATION ,locName);

			Uri eventInsertUri;
            // withAppendedId targets the single event by its id, so no selection arguments are
            // needed.
            Uri updateUri = ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, calendarEvent.getEventId());
			int rows = contentResolver.update(updateUri, values, null, null);
			// A zero count means the provider has no event with the stored id.
			if (rows == 0) {
				values.put(CalendarContract.Events.CALENDAR_ID, calendarEvent.getCalendarid());
				values.put(CalendarContract.Events.TITLE, title);
				values.put(CalendarContract.Events.DTSTART, startTime);
				values.put(CalendarContract.Events.HAS_ALARM, 1);
				values.put(CalendarContract.Events.DTEND, endTime);
				values.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
				values.put(CalendarContract.Events.EVENT_LOCATION ,locName);

				if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_CALENDAR) == PackageManager.PERMISSION_GRANTED) {
					eventInsertUri = contentResolver.insert(CalendarContract.Events.CONTENT_URI, values);
				}
				else {
					eventInsertUri = null;
				}
				if (eventInsertUri != null) {
					long eventID = Long.parseLong(eventInsertUri.getLastPathSegment());

					ContentValues remValues1 = new ContentValues();
					remValues1.put(CalendarContract.Reminders.EVENT_ID, eventID);
					remValues1.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT);
					remValues1.put(CalendarContract.Reminders.MINUTES, 15);
					contentResolver.insert(CalendarContract.Reminders.CONTENT_URI, remValues1);

					CalendarEvent calendarEvent1 = new CalendarEvent();
					calendarEvent1.setAppointNumber(calendarEvent.getAppointNumber());
					calendarEvent1.setEventId(eventID);
					calendarEvent1.setCalendarid(calendarEvent.getCalendarid());
					dataSource.updateCalendarEvent(calendarEvent1);
				}
			}

		} catch (Exception e){
            Log.e(getClass().getSimpleName(), "Exception : ", e);
	  	}
	}

	/**
	 * The up button leaves this screen. When the ackDone extra is true, it also starts
	 * CameraTestActivity in a new, cleared task with ackDone set. Any other item is handled as
	 * back before the default handling runs.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				if (extras != null) {
					if (extras.getBoolean("ackDone")) {
						finish();
						Intent intent = new Intent(getApplicationContext(), CameraTestActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
						intent.putExtra("ackDone", true);
						startActivity(intent);
						finish();
					} else {
						finish();
					}
				} else {
					finish();
				}
				break;
			default:
				super.onBackPressed();
				return super.onOptionsItemSelected(item);
		}
		return true;
	}

	/**
	 * Behaves like the up button, except that the restarted CameraTestActivity uses CLEAR_TOP with
	 * CLEAR_TASK and takes its uin from NricInputActivity.username. super.onBackPressed runs after
	 * finish in every branch.
	 */
	@Override
	public void onBackPressed() {
		if (extras != null) {
			if (extras.getBoolean("ackDone")) {
				finish();
				Intent intent = new Intent(getApplicationContext(), CameraTestActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				intent.putExtra("uin", NricInputActivity.username);
				intent.putExtra("ackDone", true);
				startActivity(intent);
				finish();
			} else {
				finish();
			}
		} else {
			finish();
		}
		super.onBackPressed();
	}

	/**
	 * Nothing is sorted: the keys of NRIC_REFERENCE are copied into nricRef in whatever order the
	 * map's key set iterates, and nricRefAll keeps the full map.
	 */
	private void sortrecentlySearch() {
		nricRef = new ArrayList<>();
		nricRefNum = getSharedPreferences("NRIC_REFERENCE", Context.MODE_PRIVATE);
		nricRefAll = nricRefNum.getAll();

		List<?> keys = new ArrayList<Object>(nricRefAll.keySet());
		for (int x = 0; x < nricRefAll.size(); x++) {
			nricRef.add(((String) keys.get(x)));
		}

	}

	/**
	 * Copies the keys of REFERENCE_DATE into refDate in key-set order, refreshing refNumDate and
	 * refDateMap on the way.
	 */
	private void sortReferenceDate() {
		refDate = new ArrayList<>();
		refNumDate = getSharedPreferences("REFERENCE_DATE", Context.MODE_PRIVATE);
		refDateMap = refNumDate.getAll();

		List<?> keys = new ArrayList<Object>(refDateMap.keySet());
		for (int x = 0; x < refDateMap.size(); x++) {
			refDate.add(((String) keys.get(x)));
		}
	}

	/**
	 * Returns true only when Play services report SUCCESS. A user-recoverable problem shows the
	 * Play services error dialog with request code 9000, and any other problem finishes the
	 * activity; both cases return false, so push registration is skipped.
	 */
	private boolean checkPlayServices() {
		int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
		if (resultCode != ConnectionResult.SUCCESS) {
			if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
				GooglePlayServicesUtil.getErrorDialog(resultCode, this, PLAY_SERVICES_RESOLUTION_REQUEST).show();
			}
			else {
				finish();
			}
			return false;
		}
		return true;
	}

	/**
	 * Saves the id together with the current versionCode, so getRegistrationId can tell when the
	 * app has changed since then.
	 */
	private void storeRegistrationId(Context context, String regId) {
		final SharedPreferences prefs = getGcmPreferences(context);
		int appVersion = getAppVersion(context);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(PROPERTY_REG_ID, regId);
		editor.putInt(PROPERTY_APP_VERSION, appVersion);
		editor.commit();
	}

	/**
	 * The id itself comes from the "one_signal" preferences under "regId"; the GCM preferences
	 * supply only the version saved alongside it. The method returns an empty string when no id is
	 * stored or when that version differs from versionCode. The version default is
	 * Integer.MIN_VALUE, so if no version was ever saved the result is also empty.
	 */
	private String getRegistrationId(Context context) {
		final SharedPreferences prefs = getGcmPreferences(context);
		SharedPreferences pref              = getApplicationContext().getSharedPreferences("one_signal", MODE_PRIVATE);
		String registrationId               = pref.getString("regId", null);
		if (registrationId == null || registrationId.isEmpty()) {
			return "";
		}
		
		int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE);
		int currentVersion = getAppVersion(context);
		
		if (registeredVersion != currentVersion) {
			return "";
		}
		return registrationId;
	}

	/**
	 * Passes the push id and username to ServerUtilities.registerConcierge.
	 */
	private void sendRegistrationToServer(String pushId) {
		ServerUtilities.registerConcierge(getApplicationContext(), pushId, username);
	}

	/**
	 * The versionCode of the installed package. A missing package is rethrown as an unchecked
	 * RuntimeException, so callers need no handling.
	 */
	private int getAppVersion(Context context) {
		try {
			PackageInfo packInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			return packInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
            Log.e(getClass().getSimpleName(), "Exception : ", e);
			throw new RuntimeException("Could not get package name: " + e);
		}
	}

	/**
	 * The file is named after MainActivityConcierge's simple class name and is opened on this
	 * activity, whatever context is passed.
	 */
	private SharedPreferences getGcmPreferences(Context context) {
		return SampleCirclesDefault.this.getSharedPreferences(MainActivityConcierge.class.getSimpleName(), Context.MODE_PRIVATE);
	}

	String regid = "";
	private final BroadcastReceiver mHandleMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
		}
	};

	SharedPreferences nricRefNum;
	SharedPreferences refNumDate;

	/**
	 * Snapshots taken with getAll; compareEvents refreshes refDateEntries on each pass of its
	 * loop.
	 */
	private static Map<String, ?> nricRefEntries;
	private static Map<String, ?> refDateEntries;
	private static Map<String, ?> nricRefAll;
	private static Map<String, ?> refDateMap;

	/**
	 * Set from the intent extra in onCreate; it is encrypted for the search and stored as the
	 * owner of new appointment numbers.
	 */
	static String username = "";
	/**
	 * Parser result flags: "N" means success, anything else is the server's code. They change only
	 * when a parser reaches an errorCode or CaseDetails end.
	 */
	static String resaleErrorMsg = "";
	static String saleErrorMsg = "";
	/**
	 * Level text of the last parsed case; the sale parser keeps a trailing newline, the resale
	 * parser does not.
	 */
	public static String locationLevel = "";

	/**
	 * Kept so that cancelling the loading dialog can cancel the running search.
	 */
	static AsyncLocalSearch localSearchTask;

	/**
	 * Runs both appointment requests off the main thread; onPreExecute shows the loading dialog,
	 * and onPostExecute builds the screen from the result. rsa passes params as an empty string,
	 * the encrypted id and the wrapped key, and only the last two are read.
	 */
	public class AsyncLocalSearch extends AsyncTask<String, Void, ArrayList<CalendarEvent>> {
		@Override
		protected ArrayList<CalendarEvent> doInBackground(String... params) {
			// A fresh list is assigned before the requests so that an earlier search's results do
			// not mix in; the list returned is this same object, after both parsers have appended
			// to it.
			appointment_events = new ArrayList<CalendarEvent>();

			//encrypted nric no
			encryptedNric = params[1];

			//secret key value
            encryptedSecretValue = params[2];

            saleRequest(encryptedNric);
            resaleRequest(encryptedNric);

			return appointment_events;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showLoading();
		}

		@Override
		protected void onPostExecute(ArrayList<CalendarEvent> result) {
			dismissLoading();

			// networkError is reset before the dialog so that the next search starts clear; the
			// dialog is given this activity as currentActivity.
			if (networkError == true) {
				networkError = false;
				GenericDialogFragment g = GenericDialogFragment.newInstance("Mobile@Northwind", "Please proceed to the counter for assistance.");
				g.currentActivity = SampleCirclesDefault.this;
				g.show(getSupportFragmentManager(), "show_dialog");
			}
			else {
				final Button getThere = (Button) findViewById(R.id.next);
				final Button addCalendar = (Button) findViewById(R.id.addCalendar);

				// Success from either source is enough to show appointments. If neither succeeded,
				// E001 from resale or E003 from sale means no appointments, and any other result
				// sends the user to the counter.
				if (resaleErrorMsg.equalsIgnoreCase("N") || saleErrorMsg.equalsIgnoreCase("N")) {
					try {
						// Sorting happens before the adapter is built, so page order equals list
						// order, which the calendar and getting-there code rely on.
						if (result.size() != 0) {
							Collections.sort(appointment_events, ARRANGE_APPOINTMENT);
						}
					} catch (Exception e) {
                        Log.e(getClass().getSimpleName(), "Exception : ", e);
					}

					mAdapter = new TestFragmentAdapter(getSupportFragmentManager(), appointment_events, username, locName);
					mPager = (ViewPager) findViewById(R.id.pager);
					mPager.setAdapter(mAdapter);
					mPager.clearAnimation();

					// compareEvents is wrapped so that a failure there does not stop the buttons
					// from being set up below.
					try {
                        compareEvents();
					} catch (Exception e) {
                        Log.e(getClass().getSimpleName(), "Exception : ", e);
					}

					// A successful reply with no cases shows the exit dialog and disables both
					// buttons.
					if (result.size() == 0) {
						ExitDialogFragment.newInstance(getResources().getString(R.string.app_name),
								"You do not have appointments with Northwind for the purchase or sale of your new or resale flat.").show(getSupportFragmentManager(), "appt");

						getThere.setEnabled(false);
						addCalendar.setEnabled(false);
					}
					else {
						// The circle indicator is attached only when there is more than one page.
						if (result.size() != 1) {
							mIndicator = (CirclePageIndicator)findViewById(R.id.indicator);
							mIndicator.setViewPager(mPager);
						}

						// Push registration is attempted only when the "Push Notification" setting
						// is on (default true) and Play services are available.
						SharedPreferences pref = getSharedPreferences(getResources().getString(R.string.settings), MODE_PRIVATE);
						if (pref.getBoolean("Push Notification", true)) {
							if (checkPlayServices() == true) {
                                regid = getRegistrationId(getApplicationContext());

								AsyncChallengeExistOnlineActivity request = new AsyncChallengeExistOnlineActivity();
								request.currentActivity = SampleCirclesDefault.this;
								// The encrypted id and wrapped key from this search are reused for
								// the request, together with the stored registration id.
								request.execute(encryptedNric, encryptedSecretValue, "6", regid, "FI1001,FI1002,FI1003,FI10B1,FI10B2,FI10B3,FI10B4", "C", "", "", "");
							}
						}

						getThere.setEnabled(true);
						addCalendar.setEnabled(true);
					}

					addCalendar.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
                            // Runtime permissions exist from Android M on. Earlier versions grant
                            // them at install, so the click goes straight to addToCalendarButton.
                            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M) {
                                checkWriteCalendarPermission();
                            }
                            else {
                                addToCalendarButton(SampleCirclesDefault.this);
                            }
						}
					});

					getThere.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							Intent intent = new Intent(getApplicationContext(), GettingThereActivity.class);
							// The page index is sent as text, for example "2" for the third page,
							// along with the whole list in the same order.
							intent.putExtra("page", "" + mPager.getCurrentItem());
							intent.putExtra("location", locName);
							intent.putExtra("uin", username);
							intent.putParcelableArrayListExtra("calEvents", appointment_events);
							startActivity(intent);

						}
					});
				}
				else if (resaleErrorMsg.equalsIgnoreCase("E001") || saleErrorMsg.equalsIgnoreCase("E003")) {
					ExitDialogFragment.newInstance(getResources().getString(R.string.app_name), "You do not have appointments with Northwind for the purchase or sale of your new or resale flat.").show(getSupportFragmentManager(), "appt");

					getThere.setEnabled(false);
					addCalendar.setEnabled(false);
				}
				else {
					showDialog(getResources().getString(R.string.app_name), "Please proceed to the counter for assistance.", true);
				}
			}
		}
	}

	/**
	 * Created by showLoading and closed by dismissLoading.
	 */
	private ProgressDialog progress;
	/**
	 * cipher, key and spec are set together by AESClassMethod and read by AESencrypt; called
	 * before them, AESencrypt fails and returns an empty string.
	 */
	private SecretKeySpec key;
	private Cipher cipher;
	private AlgorithmParameterSpec spec;
	/**
	 * Replaced by the "message" value from the key service; NRIC_Encryption_method passes it on to
	 * rsa.
	 */
	String publicKey = "SAMPLE_KEY";
	/**
	 * Base64 text of the RSA-wrapped AES key. rsa sets it and starts the search only when it no
	 * longer equals this initial value.
	 */
	String encryptedSecretValue = "SAMPLE_KEY";
	String encryptedNric = "";
	/**
	 * Set by the request methods on an empty reply, then read and reset by onPostExecute.
	 */
	private boolean networkError = false;

	/**
	 * A GET with 15-second connect and read timeouts that returns the whole body as text, or null
	 * on an IOException. getPublicKey waits on it with get().
	 */
	public class HttpGetRequest extends AsyncTask<String, Void, String> {
		public static final String REQUEST_METHOD = "GET";
		public static final int READ_TIMEOUT = 15000;
		public static final int CONNECTION_TIMEOUT = 15000;
		private final int EXPECTED_BUFFER_DATA = 1024;

		@Override
		protected String doInBackground(String... params) {
			String stringUrl = params[0];
			String result;
			InputStreamReader inputStreamReader = null;

			try {
				URL myUrl = new URL(stringUrl);
				HttpURLConnection connection = (HttpURLConnection)myUrl.openConnection();

				connection.setRequestMethod(REQUEST_METHOD);
				connection.setReadTimeout(READ_TIMEOUT);
				connection.setConnectTimeout(CONNECTION_TIMEOUT);

				connection.connect();

				inputStreamReader = new InputStreamReader(connection.getInputStream());

				//Create a new buffered reader and String Builder
				BufferedReader reader = new BufferedReader(inputStreamReader);
				// 1024 is only the builder's starting capacity, not a limit.
				StringBuilder stringBuilder = new StringBuilder(EXPECTED_BUFFER_DATA);

				// Read the response one character at a time
				int charRead;
				while ((charRead = reader.read()) != -1) {
					stringBuilder.append((char) charRead);
				}
				reader.close();
				inputStreamReader.close();

				result = stringBuilder.toString();
			} catch (IOException e) {
                Log.e(getClass().getSimpleName(), "Exception : ", e);
				result = null;

			} finally {
				if(inputStreamReader != null) {
					try {
						inputStreamReader.close();
					} catch (Exception ex) {
						ex.getMessage();
					}
				}
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
		}
	}

	/**
	 * Blocks on get() until the GET finishes, and onCreate calls it on the main thread. An empty
	 * or "null" body shows the counter dialog, a JSON object with "message" supplies the key and
	 * starts encryption, and JSON without "message" leads nowhere. A null body makes equals throw,
	 * and loadPointsThread catches that.
	 */
	private void getPublicKey() {
        String public_key_url = getString(R.string.get_public_key);
        HttpGetRequest getRequest = new HttpGetRequest();

		try {
            String jsonString = getRequest.execute(public_key_url).get();
			if (jsonString.equals("") || jsonString.equals("null")) {
				showDialog(getResources().getString(R.string.app_name), "Please proceed to the counter for assistance.", true);
            }
			else {
				JSONObject jsonParts = new JSONObject(jsonString);
				if (jsonParts.has("message")) {
					publicKey = jsonParts.getString("message");
					NRIC_Encryption_method(username);
				}
			}
		} catch (ExecutionException e) {
            Log.e(getClass().getSimpleName(), "Exception : ", e);
		} catch (InterruptedException e) {
            Log.e(getClass().getSimpleName(), "Exception : ", e);
		} catch (JSONException e) {
            Log.e(getClass().getSimpleName(), "Exception : ", e);
        }

	}

	/**
	 * Order matters here: AESClassMethod must set cipher, key and spec before AESencrypt runs, and
	 * rsa needs both the encrypted id and the key text. A 256-bit key is 32 bytes, so encodedKey
	 * is 44 Base64 characters, and that text, not the raw bytes, is both hashed into the AES key
	 * and wrapped with RSA.
	 */
	private void NRIC_Encryption_method(String nric) {
		try {
			final KeyGenerator keyGen = KeyGenerator.getInstance("AES");

			keyGen.init(256);

			SecretKey secretKey = keyGen.generateKey();

			String encodedKey = Base64.getEncoder().encodeToString(secretKey.getEncoded());

			//NRIC encryption with AES (256)
			AESClassMethod(encodedKey);
            String encryptedText = AESencrypt(nric);

			//encrypt secret key with RSA public key
            rsa(encodedKey, encryptedText, publicKey);

		} catch (Exception e) {
            Log.e(getClass().getSimpleName(), "Exception : ", e);
		}
		
	}

    /**
     * Decodes the Base64 text into X.509 SubjectPublicKeyInfo bytes and builds an RSA key from
     * them. Returns null if RSA is unavailable or the bytes are not a valid key spec. The basic
     * decoder rejects line breaks with an IllegalArgumentException, which this method does not
     * catch.
     */
    public PublicKey getPublicKey(String key)
    {
        PublicKey pub = null;
        try
        {
            byte[] publicBytes = Base64.getDecoder().decode(key.getBytes());
            X509EncodedKeySpec keySpec = new X509EncodedKeySpec(publicBytes);
            KeyFactory keyFactory = null;

                keyFactory = KeyFactory.getInstance("RSA");

            pub = keyFactory.generatePublic(keySpec);

        }

        catch (NoSuchAlgorithmException e)
        {
            Log.e(getClass().getSimpleName(), "Exception : ", e);
        }

        catch (InvalidKeySpecException e)
        {
            Log.e(getClass().getSimpleName(), "Exception : ", e);
        }

        return pub;
    }

	/**
	 * OAEP with SHA-512 limits the input: with a 2048-bit key it is 256 − 2 × 64 − 2 = 126 bytes,
	 * so the 44-byte key text fits. getBytes uses the default charset, which leaves ASCII Base64
	 * text unchanged.
	 */
	public byte[] encrypt(String text, String key) throws BadPaddingException, IllegalBlockSizeException,
			InvalidKeyException, NoSuchPaddingException, NoSuchAlgorithmException
	{
		byte[] cipherText = null;

        Cipher cipher = null;
        cipher = Cipher.getInstance("RSA/ECB/OAEPWithSHA-512AndMGF1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, getPublicKey(key));
        cipherText = cipher.doFinal(text.getBytes());

		return cipherText;
	}

    /**
     * The first argument is the Base64 AES key text, which is wrapped and stored Base64-encoded in
     * encryptedSecretValue. The second is the AES-encrypted id, which AsyncLocalSearch receives as
     * params[1]. A crypto failure is only logged, so no search starts and no loading dialog
     * appears.
     */
    private void rsa(String nricText, String encryptedText, String publicKey) {
    	try {
            byte[] cipherText = encrypt(nricText, publicKey);

            encryptedSecretValue = Base64.getEncoder().encodeToString(cipherText);

            if (!encryptedSecretValue.equalsIgnoreCase("SAMPLE_KEY")) {
				try {
					localSearchTask = new AsyncLocalSearch();
					localSearchTask.execute("", encryptedText, encryptedSecretValue);
				} catch (Exception e) {
                    Log.e(getClass().getSimpleName(), "Exception : ", e);
				}
            }
        } catch (NoSuchAlgorithmException e) {
            Log.e(getClass().getSimpleName(), "Exception : ", e);
        } catch (BadPaddingException e) {
            Log.e(getClass().getSimpleName(), "Exception : ", e);
        } catch (IllegalBlockSizeException e) {
            Log.e(getClass().getSimpleName(), "Exception : ", e);
        } catch (InvalidKeyException e) {
            Log.e(getClass().getSimpleName(), "Exception : ", e);
        } catch (NoSuchPaddingException e) {
            Log.e(getClass().getSimpleName(), "Exception : ", e);
        }
	}

    /**
     * Derives the AES key as SHA-256 of the given text and sets the zero IV.
     */
    public void AESClassMethod(String iKey) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");

            byte[] bytes = iKey.getBytes("UTF-8");
            digest.update(bytes);
            byte[] key = new byte[32];
            System.arraycopy(digest.digest(), 0, key, 0, key.length);
            cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");

            this.key = new SecretKeySpec(key, "AES");
            spec = getIV();

        }  catch (Exception e) {
            Log.e(getClass().getSimpleName(), "Exception : ", e);
        }
    }

    public AlgorithmParameterSpec getIV() {
        // 16 bytes is the AES block size, which CBC needs for its IV. The request carries no IV,
        // so it is the all-zero one that the server and the other concierge screens use.
        byte[] iv = new byte[16];
        return new IvParameterSpec(iv);
    }

	/**
	 * PKCS5 padding rounds the UTF-8 input up to whole 16-byte blocks, so a 9-character id becomes
	 * 16 bytes and 24 Base64 characters. Android's DEFAULT flags add a newline after every 76
	 * characters and at the end, so the result ends in a newline, unlike the java.util encoder
	 * used for the key. Any failure returns an empty string.
	 */
	public String AESencrypt(String plainText) {
        String encryptedBytes = "";
		try {
			cipher.init(Cipher.ENCRYPT_MODE, key, spec);
			byte[] encrypted = cipher.doFinal(plainText.getBytes(StandardCharsets.UTF_8));
            encryptedBytes = new String(android.util.Base64.encode(encrypted, android.util.Base64.DEFAULT), StandardCharsets.UTF_8);

		} catch (Exception e) {
            Log.e(getClass().getSimpleName(), "Exception : ", e);
		}
		return encryptedBytes;
	}

	/**
	 * Uses the same pull loop as the sale parser, but with resale tag names; it sets
	 * resaleErrorMsg and tags each case "Resale". The address is built when Location closes, so
	 * its parts must close before it.
	 */
	public void parseResaleAppointment(InputStream inputStream) {
        try {
			XmlPullParser xmlPullParser = NewFunctionXML.parse(inputStream);
            String nmeLocation = "";
            String cdeLevel = "";
            String nmeBuildings = "";
            String numBlk = "";
            String nmeStreet = "";
            String numPostal = "";
            SimpleDateFormat dateSimple = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());

            String pattern = "dd MMM yyyy";
            SimpleDateFormat timeSimpleFormat = new SimpleDateFormat(pattern, Locale.getDefault());
            SimpleDateFormat timeDisplayFormat = new SimpleDateFormat(pattern, Locale.getDefault());

            String errorCode = "";
            int eventType = xmlPullParser.getEventType();
            String text = "";
            String name = "";
			while (eventType != XmlPullParser.END_DOCUMENT) {
                name = xmlPullParser.getName();
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        if (name.equalsIgnoreCase("CaseDetails")) {
                            calEvent = new CalendarEvent();
                        }
                        break;
                    case XmlPullParser.TEXT:
                        text = xmlPullParser.getText();
                        break;
                    case XmlPullParser.END_TAG:
                        if (name.equalsIgnoreCase("nmeLocation")) {
                            nmeLocation = text.trim();
                        }
                        else if (name.equalsIgnoreCase("cdeLevel")) {
                            cdeLevel = text.trim();
                            calEvent.setLocOfAppt(text);

                            locationLevel = cdeLevel;
                        }
                        else if (name.equalsIgnoreCase("nmeBuilding")) {
                            nmeBuildings = text.trim();
                        }
                        else if (name.equalsIgnoreCase("numBlk")) {
                            numBlk = text.trim();
                        }
                        else if (name.equalsIgnoreCase("nmeStreet")) {
                            nmeStreet = text.trim();
                        }
                        else if (name.equalsIgnoreCase("numPostal")) {
                            numPostal = text.trim();
                        }
                        else if (name.equalsIgnoreCase("Location")) {
                            // Trimmed parts get explicit separators: parts L, C, B, N, S and P
                            // give four lines, "L C", "B", "N S" and the postal line ending in P.
                            locName = nmeLocation +" "+cdeLevel+"\n"+nmeBuildings+"\n"+numBlk+" "+nmeStreet+"\nSingapore "+numPostal;
                        }
                        else if (name.equalsIgnoreCase("errorCode")) {
                            if (text.equalsIgnoreCase("0000")) {
                                resaleErrorMsg = "N";
                            }
                            else {
                                resaleErrorMsg = text;
                            }

                            errorCode = text;
                        }
                        else if (name.equalsIgnoreCase("numCase")) {
                            calEvent.setAppointNumber(text);
                        }
                        else if (name.equalsIgnoreCase("dateApptm")) {
                            dateSimple = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
                            timeSimpleFormat = new SimpleDateFormat("dd MMM yyyy", Locale.getDefault());

                            Date date = dateSimple.parse(text);
                            String apptDate = timeSimpleFormat.format(date);
                            calEvent.setAppointmentDate(apptDate);
                        }
                        else if (name.equalsIgnoreCase("timeApptm")) {
                            dateSimple = new SimpleDateFormat("HHmm", Locale.getDefault());
                            timeSimpleFormat = new SimpleDateFormat("HH:mma", Locale.getDefault());
                            timeDisplayFormat = new SimpleDateFormat("hh:mma", Locale.getDefault());

                            Date date = dateSimple.parse(text);
                            String apptTime = timeSimpleFormat.format(date);

                            calEvent.setAppointmentTime(apptTime);
                            calEvent.setAppintmentTimeFormatted(timeDisplayFormat.format(date));
                        }
                        else if (name.equalsIgnoreCase("codeApptm")) {
                            calEvent.setTypeOfAppt(text);
                        }
                        else if (name.equalsIgnoreCase("custType")) {
                            calEvent.setRole(text);
                        }
                        else if (name.equalsIgnoreCase("cdeLevel")) {
                            calEvent.setLocOfAppt(text);
                        }
                        else if (name.equalsIgnoreCase("CaseDetails")) {
                            calEvent.setApptCode("Resale");

                            // As in the sale parser, a case is kept only if an errorCode of "0000"
                            // has closed before this CaseDetails end.
                            if (errorCode.equalsIgnoreCase("0000")) {
                                appointment_events.add(calEvent);
                                resaleErrorMsg = "N";
                            }
                            else {
                                resaleErrorMsg = errorCode;
                            }
                        }
                        break;
                }
                eventType = xmlPullParser.next();
            }
        } catch (IOException e) {
            Log.e(getClass().getSimpleName(), "Exception : ", e);
        } catch (XmlPullParserException e) {
            Log.e(getClass().getSimpleName(), "Exception : ", e);
		} catch (Exception e) {
            Log.e(getClass().getSimpleName(), "Exception : ", e);
		}
	}

	/**
	 * Parses the sale reply that saleRequest holds in memory; its tag handling matches the
	 * network-loading overload, and an empty reply ends in a logged parser exception with no
	 * events added.
	 */
	public void parseSaleAppointment(InputStream inputStream) {
        String appointmentType = "";

        String nmeLocation = "";
        String cdeLevel = "";
        String nmeBuildings = "";
        String numBlk = "";
        String nmeStreet = "";
        String numPostal = "";

        SimpleDateFormat dateSimple = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
        String pattern = "dd MMM yyyy";
        SimpleDateFormat timeSimpleFormat = new SimpleDateFormat(pattern, Locale.getDefault());
        SimpleDateFormat timeDisplayFormat = new SimpleDateFormat(pattern, Locale.getDefault());

        String errorCode = "";
        try {
            XmlPullParser xmlPullParser = NewFunctionXML.parse(inputStream);

            int eventType = xmlPullParser.getEventType();
            String text = "";
            String name = "";
            while (eventType != XmlPullParser.END_DOCUMENT) {
                name = xmlPullParser.getName();
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        if (name.equalsIgnoreCase("CaseDetails")) {
                            calEvent = new CalendarEvent();
                        }
                        break;
                    case XmlPullParser.TEXT:
                        text = xmlPullParser.getText();
                        break;
                    case XmlPullParser.END_TAG:
                        if (name.equalsIgnoreCase("errorCode")) {
                            if (text.equalsIgnoreCase("0000")) {
                                saleErrorMsg = "N";
                            } else {
                                saleErrorMsg = text;
                            }
                            errorCode = text;
                        } else if (name.equalsIgnoreCase("commRegNo")) {
                            calEvent.setAppointNumber(text);
                        } else if (name.equalsIgnoreCase("commDateAppointment")) {
                            Date date = dateSimple.parse(text);
                            String apptDate = timeSimpleFormat.format(date);
                            calEvent.setAppointmentDate(apptDate);
                        } else if (name.equalsIgnoreCase("commTimeAppointment")) {
                            dateSimple = new SimpleDateFormat("HHmm", Locale.getDefault());
                            timeSimpleFormat = new SimpleDateFormat("HH:mma", Locale.getDefault());
                            timeDisplayFormat = new SimpleDateFormat("hh:mma", Locale.getDefault());

                            Date date = dateSimple.parse(text);

                            String apptTime = timeSimpleFormat.format(date);
                            calEvent.setAppointmentTime(apptTime);
                            calEvent.setAppintmentTimeFormatted(timeDisplayFormat.format(date));
                        } else if (name.equalsIgnoreCase("commCdeAppointmentType")) {
                            appointmentType = text;
                            calEvent.setTypeOfAppt(appointmentType);
                        } else if (name.equalsIgnoreCase("commRoleBuyer")) {
                            calEvent.setRole(text);
                        } else if (name.equalsIgnoreCase("CaseDetails")) {
                            // locName takes the parts accumulated so far, so address tags must
                            // close before CaseDetails does.
                            locName = nmeLocation + cdeLevel + nmeBuildings + numBlk + nmeStreet + numPostal;
                            calEvent.setApptCode("Sale");

                            if (errorCode.equalsIgnoreCase("0000")) {
                                appointment_events.add(calEvent);
                                saleErrorMsg = "N";
                            } else {
                                saleErrorMsg = errorCode;
                            }
                        } else if (name.equalsIgnoreCase("commNameLocation")) {
                            nmeLocation = text.trim() + " ";
                        } else if (name.equalsIgnoreCase("commCdeLevel")) {
                            cdeLevel = text.trim() + "\n";
                            calEvent.setLocOfAppt(text);

                            locationLevel = cdeLevel;
                        } else if (name.equalsIgnoreCase("commNameBuilding")) {
                            nmeBuildings = text.trim() + "\n";
                        } else if (name.equalsIgnoreCase("commNumBlock")) {
                            numBlk = text.trim() + " ";
                        } else if (name.equalsIgnoreCase("commNameStreet")) {
                            nmeStreet = text.trim() + "\nSingapore ";
                        } else if (name.equalsIgnoreCase("commNumPostal")) {
                            numPostal = text.trim();
                        }
                        break;
                }
                eventType = xmlPullParser.next();
            }
        } catch (IOException e) {
            Log.e(getClass().getSimpleName(), "Exception : ", e);
        } catch (XmlPullParserException e) {
            Log.e(getClass().getSimpleName(), "Exception : ", e);
        } catch (Exception e) {
            Log.e(getClass().getSimpleName(), "Exception : ", e);
        }
    }

	/**
	 * Orders events by the instant of "date HH:mm", earliest first, cutting times to five
	 * characters as the calendar code does. If either side fails to parse, the comparator returns
	 * 0 for that pair.
	 */
	static final Comparator<CalendarEvent> ARRANGE_APPOINTMENT = new Comparator<CalendarEvent>() {
		@Override
		public int compare(CalendarEvent lhs, CalendarEvent rhs) {
			SimpleDateFormat dateformat = new SimpleDateFormat("dd MMM yyyy HH:mm", Locale.getDefault());
			try {
				Date lhsDate 	= dateformat.parse(lhs.getAppointmentDate() + " " + lhs.getAppointmentTime().substring(0, 5));
				Date rhsDate 	= dateformat.parse(rhs.getAppointmentDate() + " " + rhs.getAppointmentTime().substring(0, 5));

				if (lhsDate != null && rhsDate != null)
					return lhsDate.compareTo(rhsDate);
			} catch (Exception e) {
				e.getMessage();
			}
			return 0;
		}
	};

	/**
	 * Key lists rebuilt by sortrecentlySearch and sortReferenceDate.
	 */
	static List<String> nricRef = new ArrayList<>();
	static List<String> refDate = new ArrayList<>();
}
