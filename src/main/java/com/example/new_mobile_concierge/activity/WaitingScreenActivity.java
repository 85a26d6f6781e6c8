/*
 * Shows the waiting screen for a queued appointment ticket and polls a backend every five seconds
 * until the ticket is served, missed or finished, then moves to the matching screen. onCreate
 * reads the ticket extras, records the ticket in the application-wide queueList, and, when a
 * stored public key exists, builds an encrypted credential pair: the username encrypted with AES,
 * and the AES key text encrypted with RSA. It then starts the poll timer. Each timer tick hops to
 * the main thread and, by CommonData.currentListType, sends a branch registration or a status
 * query through BranchAsyncClass, whose onPostExecute reads the reply and navigates. Lifecycle
 * callbacks replace or cancel the timer, and two chained GET tasks handle the push subscription.
 */
package com.example.new_mobile_concierge.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.CalendarContract;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SnapHelper;

import com.example.ApplicationClass;
import com.example.mobile_concierge.NricInputActivity;
import com.example.mobile_concierge.datalayer.DataSource;
import com.example.mobile_concierge.model.CalendarEvent;
import com.example.new_mobile_concierge.adapter.WalkInQueueAdapter;
import com.example.new_mobile_concierge.model.AppointmentListQueue;
import com.example.new_mobile_concierge.model.WalkInQueueModel;
import com.example.util.LogUtils;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.rbrooks.indefinitepagerindicator.IndefinitePagerIndicator;

import hdb.android.CommonData;
import hdb.android.MainActivity;
import hdb.android.R;
import hdb.android.TypeFace;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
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
import java.util.ArrayList;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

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
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

/**
 * Activity for the waiting screen. The OnItemSelectedListener callbacks below only satisfy that
 * interface, and the rest of the behaviour sits in onCreate, the timer, the async tasks and the
 * lifecycle overrides.
 */
public class WaitingScreenActivity extends AppCompatActivity implements AdapterView.OnItemSelectedListener
 {
	FirebaseAnalytics mFirebaseAnalytics;
	TextView officeAddress;

	private TextView mainTitle, queueNumberTextView;
	private TextView subTitle, listView_title, waiting_time_instruction, notificationInstruction, turn_on_content;
	LinearLayout mainLayout;
	Context applicationContext;
	DataSource dataSource;
	private RecyclerView recyclerView;
	private WalkInQueueAdapter adapter;
	private ArrayList<WalkInQueueModel> imageModelArrayList;
	private int[] myImageList;
	private String[] myImageNameList, myImageDescriptionList, myImageUrlList, imageAccessibilityDescription;
	private ImageView turnOnNotification_Btn;
	RelativeLayout notificationAlertLayout;

	private LinearLayout firstCardLayout, secondCardLayout;
	IndefinitePagerIndicator indefinitePagerIndicator;

	/**
	 * Reference number taken from the "AppointmentRefNo" extra. It is the key used to find this
	 * ticket in ApplicationClass.queueList and is sent as "referenceNo" in every poll request.
	 */
	String AppointmentRefNo = "";
	String officeNo = "";

	/**
	 * key, spec and cipher are filled together by AESClassMethod and read by AESencrypt, so
	 * AESClassMethod must run first.
	 */
	private SecretKeySpec key;
	private AlgorithmParameterSpec spec;
	PopupWindow servicePopWindow;
	PopupWindow categoryPopwindow;

	TextView categoryTextView, serviceTextView;
	String[] categorypopUpContents;
	String[] servicepopUpContents;

	private Cipher cipher;
	String queueNo = "";
	ScrollView sv;

	/**
	 * These hold the RSA-encrypted key text and the AES-encrypted username that every poll request
	 * sends. They stay "" until rsa() assigns them.
	 */
	String encryptedSecretValue = "";
	String encryptedNric = "";
	String publicKey = "";
	/**
	 * Shared poll timer. Every restart cancels it and builds a new Timer, because a cancelled
	 * java.util.Timer throws IllegalStateException when asked to schedule again.
	 */
	Timer timerObj = new Timer();

	CalendarEvent calendarEventValues = new CalendarEvent();
	boolean permissionReadCalendarGranted = false;
	boolean permissionWriteCalendar = false;
	public final String appointNo = "";
	String dateTime = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.waiting_screen_layout);
		init();
		headerMethod();

		// With no extras, queueNo, AppointmentRefNo, dateTime and officeNo keep their "" defaults,
		// and the static currentListType keeps whatever value an earlier screen left in it.
		Bundle b = getIntent().getExtras();
		if (b != null) {
			queueNo = b.getString("queue_no");
			AppointmentRefNo = b.getString("AppointmentRefNo");
			dateTime = b.getString("date_time");
			officeNo = b.getString("officeNo");

			// currentListType is static and shared. The timer tick and
			// BranchAsyncClass.onPostExecute both branch on it ("B" versus "S"/"R"), so it must be
			// set before polling starts.
			CommonData.currentListType = b.getString("listtype");
			queueNumberTextView.setText(queueNo);
			String nricNumber = ApplicationClass.takeLast(NricInputActivity.username, 6);
			// The loop scans the whole list and does not stop early. A match on the reference
			// number anywhere in the list marks the ticket as already recorded.
			if (AppointmentRefNo != null) {
				boolean alreadyInQueueList = false;
				ApplicationClass applicationObj = (ApplicationClass) getApplicationContext();
				for (int i = 0; i < applicationObj.queueList.size(); i++) {
					if (applicationObj.queueList.get(i).getAppointmentRefNo().equals(AppointmentRefNo)) {
						alreadyInQueueList = true;
					}
				}

				// A first visit adds one entry that is marked queued and not yet acknowledged.
				if (!alreadyInQueueList) {
					AppointmentListQueue queueEntry = new AppointmentListQueue();
					queueEntry.setAppointmentRefNo(AppointmentRefNo);
					queueEntry.setQueueNumber(String.valueOf(queueNo));
					queueEntry.setOfficeNumber(officeNo);
					queueEntry.setNricNumber(nricNumber);
					queueEntry.setAppointmentDate(dateTime);
					queueEntry.setQueued(true);
					queueEntry.setAcknowledged(false);
					applicationObj.queueList.add(queueEntry);

				} else {
					// A repeat visit adds a second entry with the same reference only when
					// NotificationOnActivity set the silence flag. The flag is cleared at once, so
					// that one return adds at most one extra entry.
					if (NotificationOnActivity.isFromServingScreenSilenceCall) {
						NotificationOnActivity.isFromServingScreenSilenceCall = false;
						AppointmentListQueue queueEntry = new AppointmentListQueue();
						queueEntry.setAppointmentRefNo(AppointmentRefNo);
						queueEntry.setQueueNumber(String.valueOf(queueNo));
						queueEntry.setOfficeNumber(officeNo);
						queueEntry.setNricNumber(nricNumber);
						queueEntry.setAppointmentDate(dateTime);
						queueEntry.setQueued(true);
						queueEntry.setAcknowledged(false);

						applicationObj.queueList.add(queueEntry);
					}
				}
			}
		}
		// When no public key is stored, only an error dialog is shown and no credentials are
		// encrypted, so rsa() never starts the timer from here. onResume still schedules polling,
		// and those requests carry the "" credential fields.
		CommonData cmn = new CommonData(WaitingScreenActivity.this);
		if (cmn.getPublicKey() == null || cmn.getPublicKey().equalsIgnoreCase("")) {
			String message;
			if (publicKey.equalsIgnoreCase("server timeout"))
				message = WaitingScreenActivity.this.getResources().getString(R.string.time_out);
			else
				message = WaitingScreenActivity.this.getResources().getString(R.string.server_unavailable);
			// The title and the message each get one TypeFace span covering their full length, so
			// the whole text uses the bold font and the regular font respectively.
			final SpannableString s = new SpannableString(WaitingScreenActivity.this.getResources().getString(R.string.app_name));
			s.setSpan(new TypeFace(getApplicationContext(), "fonts/Cabin-Bold.ttf"), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			final SpannableString msg = new SpannableString(message);
			msg.setSpan(new TypeFace(getApplicationContext(), "fonts/Cabin-Regular.ttf"), 0, msg.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			// onCreate already runs on the main thread, so runOnUiThread executes this Runnable
			// immediately instead of queuing it.
			runOnUiThread(new Runnable() {
				public void run() {
					final AlertDialog.Builder builder = new AlertDialog.Builder(WaitingScreenActivity.this, R.style.Theme_AppCompat_Light_Dialog);
					builder.setIcon(null).setTitle(s).setMessage(msg).setCancelable(false)
							.setPositiveButton("OK", (dialog, id) -> dialog.dismiss()).create().show();
				}
			});

		} else {
			// The sentinel check reads the publicKey field before it is overwritten. Only after it
			// passes is the stored key copied in and the encryption chain started, which ends with
			// rsa() starting the poll timer.
			if (!publicKey.equalsIgnoreCase("server timeout") && !(publicKey.equalsIgnoreCase("server unavailable"))) {
				publicKey = cmn.getPublicKey();
				NRIC_Encryption_method(NricInputActivity.username);
			} else {
				String msg1;
				if (publicKey.equalsIgnoreCase("server timeout")) {
					msg1 = WaitingScreenActivity.this.getResources().getString(R.string.time_out);
				} else
					msg1 = WaitingScreenActivity.this.getResources().getString(R.string.server_unavailable);
				final SpannableString s = new SpannableString(WaitingScreenActivity.this.getResources().getString(R.string.app_name));
				s.setSpan(new TypeFace(getApplicationContext(), "fonts/Cabin-Bold.ttf"), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				final SpannableString msg = new SpannableString(msg1);
				msg.setSpan(new TypeFace(getApplicationContext(), "fonts/Cabin-Regular.ttf"), 0, msg.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						final AlertDialog.Builder builder = new AlertDialog.Builder(WaitingScreenActivity.this, R.style.Theme_AppCompat_Light_Dialog);
						builder.setIcon(null).setTitle(s).setMessage(msg).setCancelable(false)
								.setPositiveButton("OK", (dialog, id) -> dialog.dismiss()).create().show();
					}
				});
			}
		}

		// The static waitingScreenDialogShowed flag limits the cache warning to one showing per
		// process, and only for list type "B".
		if (CommonData.currentListType.equalsIgnoreCase("B") && !CommonData.waitingScreenDialogShowed) {
			DonotClearCacheDialog();
		}

		// The banner arrays are parallel. buildBannerList indexes every array with the same
		// position as myImageList, so each array needs at least three entries here.
		if (CommonData.currentListType.equalsIgnoreCase("B")) {
			myImageList = new int[]{R.drawable.branch_ease1, R.drawable.branch_ease2, R.drawable.branch_ease3};
			myImageDescriptionList = new String[]{"Keen to enhance the safety and mobility of seniors at home? Read on to find out more!",
					"Keen to enhance the safety and mobility of seniors at home? Enter to submit your application!",
					"Maintain your windows regularly with 3 easy steps:\n“Check, Clean, Change”"};
			myImageNameList = new String[]{"", "", ""};
			myImageUrlList = new String[]{"http://www.acmehomes.example/EASE-Application", "http://www.acmehomes.example/EASE-Application-eservice",
					"http://www.acmehomes.example/window_safety"};
			imageAccessibilityDescription = new String[]{getResources().getString(R.string.wcag_mobile_concierge_Promo_EASE_button),
					getResources().getString(R.string.wcag_mobile_concierge_Promo_EASE_button),
					getResources().getString(R.string.wcag_mobile_concierge_Promo_button)};

		} else {
			myImageList = new int[]{R.drawable.mynicehomegallery, R.drawable.sale_resale_promo_image, R.drawable.branch_ease3};
			myImageDescriptionList = new String[]{"Explore our showflat and discover interior design ideas and inspirations!",
					"Visit the DreamNest website for home tours and useful guidelines on renovating your Acme Homes flat.",
					"Maintain your windows regularly with 3 easy steps:\n“Check, Clean, Change”"};
			myImageNameList = new String[]{"", "", ""};
			myImageUrlList = new String[]{"https://esales.acmehomes.example/bp25/MNHG/eamnhindex/index.html", "https://www.dreamnest.example/",
					"http://www.acmehomes.example/window_safety"};
			imageAccessibilityDescription = new String[]{getResources().getString(R.string.wcag_mobile_concierge_mynicehome_gallery),
					getResources().getString(R.string.wcag_mobile_concierge_mynicehome),
					getResources().getString(R.string.wcag_mobile_concierge_Promo_button)};

		}
		// The banners scroll horizontally. PagerSnapHelper makes each fling settle on exactly one
		// banner, and the indicator follows the RecyclerView's scroll position.
		imageModelArrayList = buildBannerList();
		adapter = new WalkInQueueAdapter(this, imageModelArrayList);
		recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.HORIZONTAL, false));
		recyclerView.setAdapter(adapter);
		indefinitePagerIndicator.attachToRecyclerView(recyclerView);
		SnapHelper snapHelper = new PagerSnapHelper();
		snapHelper.attachToRecyclerView(recyclerView);

		// Subscribes to push only when arriving from the upcoming-appointments flow. If system
		// notifications are on and the settings-page push flag is off, it subscribes and clears
		// the upcoming flag. Otherwise it subscribes only when the scanning flag is set, and
		// clears that flag; in this branch the upcoming flag stays set.
		if (ApplicationClass.isFromUpComingClass) {
			if (NotificationManagerCompat.from(getApplicationContext()).areNotificationsEnabled() && ApplicationClass.isSettingsPagePushOff) {
				PushNotificationMethod();
				ApplicationClass.isFromUpComingClass = false;
			} else {
				if (ApplicationClass.isFromScanningClass) {
					ApplicationClass.isFromScanningClass = false;
					PushNotificationMethod();
				}
			}
		}
	}

	/**
	 * Reuses the generic alert_dialog layout as a one-button notice. It hides the negative button,
	 * the error text and the input field, and shows only the title, the message and OK.
	 */
	private void DonotClearCacheDialog() {
		LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
		final View dialogLayoutView = inflater.inflate(R.layout.alert_dialog, null);
		final AlertDialog.Builder layoutBuilder = new AlertDialog.Builder(this, R.style.Theme_AppCompat_Dialog_Alert);
		layoutBuilder.setView(dialogLayoutView);
		TextView titleTextView = dialogLayoutView.findViewById(R.id.titleTextView);
		titleTextView.setVisibility(View.VISIBLE);

		TextView textView1 = dialogLayoutView.findViewById(R.id.textView1);
		textView1.setText(getResources().getString(R.string.do_not_clear_cache));

		TextView negativeButton = dialogLayoutView.findViewById(R.id.negativeButton);
		negativeButton.setVisibility(View.GONE);

		TextView positiveButton = dialogLayoutView.findViewById(R.id.positiveButton);
		positiveButton.setText(getResources().getString(R.string.alert_dialog_ok));

		TextView errorTextView = dialogLayoutView.findViewById(R.id.errorTextView);
		errorTextView.setVisibility(View.GONE);

		EditText editText = dialogLayoutView.findViewById(R.id.etUserInput);
		editText.setVisibility(View.GONE);

		final AlertDialog cacheWarningDialog = layoutBuilder.create();
		cacheWarningDialog.show();
		// The flag is set as soon as the dialog is shown, not when it is dismissed, so rotating or
		// reopening the screen does not show it again.
		CommonData.waitingScreenDialogShowed = true;
		// Attaching the listener after show() works because the button belongs to the
		// already-inflated dialogLayoutView that the dialog displays.
		positiveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cacheWarningDialog.dismiss();
			}
		});
	}

	/**
	 * Replaces the action bar content with the header_second layout, 120 dp high, and wires the
	 * home, calendar and back buttons.
	 */
	private void headerMethod() {

		DisplayMetrics dm = getResources().getDisplayMetrics();
		int screenHeight = (dm.heightPixels);
		float dpHeight = dm.heightPixels / dm.density;
		int screenWidth = (dm.widthPixels);
		float dpWidth = dm.widthPixels / dm.density;
		final float scale = dm.density;

		applicationContext = WaitingScreenActivity.this.getApplicationContext();

		// density converts dp to pixels. For example, a density of 3.0 makes the 120 dp header 360
		// px tall.
		float dpAsPixels = this.getResources().getDisplayMetrics().density;
		final LayoutInflater inflater1 = LayoutInflater.from(this);
		final View customNavbarView = inflater1.inflate(R.layout.header_second, null);
		customNavbarView.setVisibility(View.VISIBLE);

		final ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				(int) (120 * dpAsPixels));
		this.getSupportActionBar().setCustomView(customNavbarView, layoutParams);
		this.getSupportActionBar().setDisplayShowCustomEnabled(true);

		ColorDrawable colorDrawable = new ColorDrawable(Color.WHITE);
		this.getSupportActionBar().setBackgroundDrawable(colorDrawable);
		// getParent() returns the action bar Toolbar only after setCustomView has attached the
		// view. Zeroing its content insets lets the custom header span the full width.
		Toolbar parent = (Toolbar) customNavbarView.getParent();
		parent.setContentInsetsAbsolute(0, 0);

		final TextView homeButton = customNavbarView.findViewById(R.id.homeButton);
		homeButton.setVisibility(View.VISIBLE);

		// Home saves the shown queue number into CommonData.QueueNumber before leaving. CLEAR_TOP
		// with CLEAR_TASK leaves MainActivity as the only activity in the task.
		homeButton.setOnClickListener(v -> {
			CommonData.QueueNumber = queueNumberTextView.getText().toString();
			Intent homeIntent = new Intent(WaitingScreenActivity.this, MainActivity.class)
					.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			homeIntent.putExtra("home_screen", "got_queue_number");
			startActivity(homeIntent);
			this.overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_right);
			finish();

		});

		final TextView calendarButton = customNavbarView.findViewById(R.id.calendarButton);
		// The calendar button is hidden, but its listener is still attached, so making the button
		// visible enables addToCalendar.
		calendarButton.setVisibility(View.GONE);
		calendarButton.setOnClickListener(v -> addToCalendar(WaitingScreenActivity.this));

		final TextView backButton = customNavbarView.findViewById(R.id.backButton);
		backButton.setOnClickListener(v -> {

			// The timer is stopped before navigating so that no further poll fires against an
			// activity that is finishing.
			if (timerObj != null) {
				timerObj.cancel();
				timerTask.cancel();
				timerObj.purge();
			}

			Intent intent = new Intent();
			// The only difference between the two intents is the "home_screen" extra, which is
			// added only when MainActivity.backNavigation is "main_concierge". Both then get the
			// same redirect extra.
			if (MainActivity.backNavigation.equalsIgnoreCase("main_concierge")) {
				intent = new Intent(WaitingScreenActivity.this, MyAppointmentsList.class).putExtra("home_screen", "main_concierge");
			} else {
				intent = new Intent(WaitingScreenActivity.this, MyAppointmentsList.class);
			}

			intent.putExtra("class_redirect_name", "turn_on_notification");
			startActivity(intent);
			finish();
			this.overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_right);
		});
	}

	/**
	 * Binds the layout views, so it must run after setContentView and before anything touches
	 * these fields. It also fills the appointment time and address from CommonData.
	 */
	private void init() {
		firstCardLayout = findViewById(R.id.firstCardLayout);

		secondCardLayout = findViewById(R.id.secondCardLayout);

		queueNumberTextView = findViewById(R.id.queueNumber);
		queueNumberTextView.setTextColor(getResources().getColor(R.color.red_color));

		recyclerView = findViewById(R.id.recycler);
		mainTitle = findViewById(R.id.mainTitle);
		subTitle = findViewById(R.id.subTitle);
		listView_title = findViewById(R.id.listView_title);
		waiting_time_instruction = findViewById(R.id.waiting_time_instruction);
		turnOnNotification_Btn = findViewById(R.id.turnOnNotification_Btn);
		turn_on_content = findViewById(R.id.turn_on_content);
		notificationInstruction = findViewById(R.id.notification_instruction);
		notificationAlertLayout = findViewById(R.id.notificationAlertLayout);

		officeAddress = findViewById(R.id.addressTextView);
		indefinitePagerIndicator = findViewById(R.id.recyclerview_pager_indicator);
		// Html.fromHtml renders the <u> tags, so only the time itself is underlined. For example,
		// "10:30 AM" becomes "Your appointment time is 10:30 AM." with the time underlined.
		String string = "Your appointment time is <u>" + CommonData.AppointmentTime + "</u>.";
		waiting_time_instruction.setText(Html.fromHtml(string));
		officeAddress.setText(CommonData.selectedAddress);

		sv = (ScrollView) findViewById(R.id.scrollView);
		// Both calls move the ScrollView to its top, so the screen opens at the queue number
		// rather than at a restored scroll position.
		sv.fullScroll(ScrollView.FOCUS_UP);
		sv.smoothScrollTo(0, 0);

		mainLayout = findViewById(R.id.mainLayout);
	}

	/**
	 * Starts the two-step push subscription as a GET with query parameters. The token comes from
	 * the "one_signal" preferences. If it was never stored, string concatenation sends the text
	 * "null". The acttype=Y request includes PUS001 in the subItem list, and its completion
	 * triggers the second request.
	 */
	private void PushNotificationMethod() {
		SharedPreferences shared = getSharedPreferences("one_signal", Context.MODE_PRIVATE);
		String regId = (shared.getString("regId", null));
		String parameters = "token=" + regId + "&devtype=ANDROID&acttype=Y&nric=" + NricInputActivity.username + "&subItem=PUS001,FI1001,FI1002," +
				"FI1003,FI10B1,FI10B2,FI10B3,FI10B4";
		String httpPostUrl = "https://services2.acmehomes.example/webapp/BF08CESS/PushNotificationHandler?" + parameters;
		// An AsyncTask runs only once, so any earlier task is cancelled and a fresh instance is
		// executed on the thread pool.
		requestTaskObj.cancel(true);
		requestTaskObj = new RequestTask();
		requestTaskObj.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, httpPostUrl);
	}

	/**
	 * Builds one banner model per drawable in myImageList. The accessibility text is set only when
	 * the URL array is non-null, and the name only when the name array is non-empty.
	 */
	private ArrayList<WalkInQueueModel> buildBannerList() {
		ArrayList<WalkInQueueModel> list = new ArrayList<>();
		for (int i = 0; i < myImageList.length; i++) {
			WalkInQueueModel walkInQueueModel = new WalkInQueueModel();
			walkInQueueModel.setDescription(myImageDescriptionList[i]);
			walkInQueueModel.setImage_drawable(myImageList[i]);
			if (myImageUrlList != null) {
				if (myImageUrlList.length > 0) {
					walkInQueueModel.setUrl(myImageUrlList[i]);
				}
				walkInQueueModel.setAccessibilityString(imageAccessibilityDescription[i]);
			}
			if (myImageNameList != null && myImageNameList.length > 0) {
				walkInQueueModel.setName(myImageNameList[i]);
			}
			list.add(walkInQueueModel);
		}
		return list;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		String item = parent.getItemAtPosition(position).toString();
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	/**
	 * Both push tasks are created eagerly so that the cancel(true) calls in PushNotificationMethod
	 * and onStop always have a non-null target.
	 */
	RequestTask requestTaskObj = new RequestTask();
	RequestTaskForSecondPush requestTaskForSecondPush = new RequestTaskForSecondPush();

	/**
	 * Second step of the push subscription. doInBackground returns the body only for HTTP 200 and
	 * otherwise returns null. onPostExecute ignores that result and sets the notification button
	 * from the system notification state alone.
	 */
	class RequestTaskForSecondPush extends AsyncTask<String, String, String> {
		@Override
		protected String doInBackground(String... urls) {
			String responseString = null;
			HttpClient httpClient = new DefaultHttpClient();
			HttpResponse httpResponse = null;
			try {
				try {
					String httpUrl = urls[0];
					httpResponse = httpClient.execute(new HttpGet(httpUrl));
					StatusLine statusLine = httpResponse.getStatusLine();
					if (statusLine.getStatusCode() == HttpStatus.SC_OK) {
						ByteArrayOutputStream out = new ByteArrayOutputStream();
						httpResponse.getEntity().writeTo(out);
						responseString = out.toString();
						out.close();
					}
				} catch (ClientProtocolException e) {
					LogUtils.error(this.getClass().getSimpleName(), "Exception : ", e);
				} catch (IOException io) {
					LogUtils.error(this.getClass().getSimpleName(), "Exception : ", io);
				}
			} finally {
				// The finally block closes the response content stream whenever a response
				// arrived, including non-200 replies whose body was never read.
				if (httpResponse != null) {
					try {
						httpResponse.getEntity().getContent().close();
					} catch (Exception e) {
						LogUtils.error(this.getClass().getSimpleName(), "Exception : ", e);
					}
				}
			}
			return responseString;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// When system notifications are still off, the button opens the app's notification
			// settings and passes the channel id "000".
			if (!NotificationManagerCompat.from(getApplicationContext()).areNotificationsEnabled()) {
				turnOnNotification_Btn.setClickable(true);
				turn_on_content.setVisibility(View.GONE);
				notificationAlertLayout.setVisibility(View.VISIBLE);
				turnOnNotification_Btn.setBackground(getResources().getDrawable(R.drawable.concierge_alertsoff));
				turnOnNotification_Btn.setClickable(true);
				turnOnNotification_Btn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent("android.settings.APP_NOTIFICATION_SETTINGS").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

						intent.putExtra(android.provider.Settings.EXTRA_APP_PACKAGE, getPackageName());
						intent.putExtra("android.provider.extra.CHANNEL_ID", "000");
						startActivity(intent);

					}
				});
			} else {
				turn_on_content.setVisibility(View.GONE);
				notificationAlertLayout.setVisibility(View.VISIBLE);
				turnOnNotification_Btn.setClickable(false);
				turnOnNotification_Btn.setBackground(getResources().getDrawable(R.drawable.concierge_alertson));
				notificationInstruction.setText(getResources().getString(R.string.notification_on));
				// commit() writes the "Push Notification" setting synchronously, so onResume reads
				// true right after this. Clearing isSettingsPagePushOff records that push is
				// active.
				SharedPreferences.Editor editor = getApplicationContext().getSharedPreferences((getResources().getString(R.string.settings)), Context.MODE_PRIVATE).edit();
				editor.putBoolean("Push Notification", true);
				editor.commit();
				ApplicationClass.isSettingsPagePushOff = false;
			}
		}
	}


	/**
	 * First step of the push subscription. Its GET works the same way as the second task's, and
	 * onPostExecute starts the second request whether or not this one succeeded.
	 */
	class RequestTask extends AsyncTask<String, String, String> {
		@Override
		protected String doInBackground(String... urls) {
			String responseString = null;
			HttpClient httpClient = new DefaultHttpClient();
			HttpResponse httpResponse = null;
			try {
				try {
					String httpUrl = urls[0];
					httpResponse = httpClient.execute(new HttpGet(httpUrl));
					StatusLine statusLine = httpResponse.getStatusLine();
					if (statusLine.getStatusCode() == HttpStatus.SC_OK) {
						ByteArrayOutputStream out = new ByteArrayOutputStream();
						httpResponse.getEntity().writeTo(out);
						responseString = out.toString();
						out.close();
					}
				} catch (ClientProtocolException e) {
					LogUtils.error(this.getClass().getSimpleName(), "Exception : ", e);
				} catch (IOException io) {
					LogUtils.error(this.getClass().getSimpleName(), "Exception : ", io);
				}
			} finally {
				if (httpResponse != null) {
					try {
						httpResponse.getEntity().getContent().close();
					} catch (Exception e) {
						LogUtils.error(this.getClass().getSimpleName(), "Exception : ", e);
					}
				}
			}
			return responseString;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			SharedPreferences shared = getSharedPreferences("one_signal", Context.MODE_PRIVATE);
			String regId = (shared.getString("regId", null));
			// The second request uses acttype=C, and its subItem list is the first list without
			// PUS001.
			String parameters = "token=" + regId + "&devtype=ANDROID&acttype=C&nric=" + NricInputActivity.username + "&subItem=FI1001,FI1002," +
					"FI1003,FI10B1,FI10B2,FI10B3,FI10B4";
			requestTaskForSecondPush.cancel(true);
			requestTaskForSecondPush = new RequestTaskForSecondPush();
			requestTaskForSecondPush.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "https://services2.acmehomes.example/webapp/BF08CESS/PushNotificationHandler?" + parameters);
		}
	}

	/**
	 * Builds the JSON status query for list types "S"/"R". The destId chooses the query: "15" for
	 * queue status and "4" for counter and level. The body is posted by BranchAsyncClass.
	 * Cancelling the previous task keeps a stale reply out of onPostExecute, because a cancelled
	 * AsyncTask calls onCancelled instead.
	 */
	private void hqmsAPIMethod(String destId) {
		try {
			JSONObject requestJson = new JSONObject();
			requestJson.put("nric", encryptedNric);
			requestJson.put("secretKey", encryptedSecretValue);
			requestJson.put("destId", destId);
			requestJson.put("contentType", "JSON");
			requestJson.put("apptType", "");
			requestJson.put("referenceNo", AppointmentRefNo);
			requestJson.put("devtype", "ANDROID");
			requestJson.put("queueNumber", queueNo);

			String json = requestJson.toString();

			asyncT.cancel(true);
			asyncT = new BranchAsyncClass();
			asyncT.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, json);
		} catch (Exception e) {
			e.getMessage();
		}
	}

	/**
	 * Branch (list type "B") variant of the poll. It uses destId "10" and apptType "0008", and
	 * adds branchCode from CommonData.AppointmentOfficeNo. It shares the asyncT slot with
	 * hqmsAPIMethod.
	 */
	private void registerApiCallMethod() {

		try {
			JSONObject requestJson = new JSONObject();
			requestJson.put("nric", encryptedNric);
			requestJson.put("secretKey", encryptedSecretValue);
			requestJson.put("destId", "10");
			requestJson.put("contentType", "JSON");
			requestJson.put("apptType", "0008");
			requestJson.put("referenceNo", AppointmentRefNo);
			requestJson.put("devtype", "ANDROID");
			requestJson.put("queueNumber", queueNo);
			requestJson.put("branchCode", CommonData.AppointmentOfficeNo);

			String json = requestJson.toString();

			asyncT.cancel(true);
			asyncT = new BranchAsyncClass();
			asyncT.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, json);
		} catch (Exception e) {
			e.getMessage();
		}
	}

	BranchAsyncClass asyncT = new BranchAsyncClass();
	/**
	 * Holds the last error dialog so that repeated failing polls reuse one visible dialog instead
	 * of stacking new ones every five seconds.
	 */
	private AlertDialog errorDialog;

	/**
	 * Posts the JSON body to take_appointment_url and turns the outcome into a string for
	 * onPostExecute. HTTP 200 yields the body text, 408 or 504 yields "server timeout", any other
	 * status yields "server unavailable", and an IOException yields "".
	 */
	public class BranchAsyncClass extends AsyncTask<String, Void, String> {
		String jsonValue = "";

		@Override
		protected String doInBackground(String... params) {
			HttpClient httpClient = new DefaultHttpClient();
			try {
				jsonValue = params[0];
				String url = getResources().getString(R.string.take_appointment_url);
				HttpPost httpPost = new HttpPost(url);
				StringEntity stringEntity = new StringEntity(jsonValue);
				httpPost.setEntity(stringEntity);
				httpPost.setHeader("Content-type", "application/json");
				HttpResponse httpResponse = httpClient.execute(httpPost);
				InputStream inputStream = httpResponse.getEntity().getContent();
				int respCode = httpResponse.getStatusLine().getStatusCode();
				String result = "";
				if (respCode == HttpStatus.SC_OK) {
					// A 200 reply with no stream returns "Did not work!". That text fails JSON
					// parsing in onPostExecute, so it ends in the "server unavailable" dialog,
					// just as an empty "" result does.
					if (inputStream != null) {
						result = getStringFromInputStream(inputStream);
					} else
						result = "Did not work!";
				} else if (respCode == HttpStatus.SC_REQUEST_TIMEOUT || respCode == HttpStatus.SC_GATEWAY_TIMEOUT)
					result = "server timeout";
				else
					result = "server unavailable";
				return result;

			} catch (UnsupportedEncodingException e1) {
				e1.getMessage();
			} catch (IOException e2) {
				e2.getMessage();
			} finally {
				// The connection manager is shut down in the finally block, so each poll's client
				// is released whether it returned, failed or threw.
				httpClient.getConnectionManager().shutdown();
			}
			return "";
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				// The two sentinel strings from doInBackground skip straight to the error dialog.
				// Any other text is treated as a reply body.
				if (!result.equalsIgnoreCase("server timeout") && !(result.equalsIgnoreCase("server unavailable"))) {
					if (CommonData.currentListType.equalsIgnoreCase("B")) {
						// A branch reply of exactly "ERROR_CODE:500" is ignored without a dialog,
						// and the next tick simply polls again.
						if (!result.equalsIgnoreCase("ERROR_CODE:500")) {
							JSONObject response = new JSONObject(result);
							// A branch reply must look like {"d":{"StatusCode":..,"Counter":..}}.
							// A missing key throws JSONException, which the outer catch turns into
							// the "server unavailable" dialog.
							String statusCode = response.getJSONObject("d").getString("StatusCode");
							String counter = response.getJSONObject("d").getString("Counter");

							// StatusCode "0400" opens the acknowledgement screen and closes this
							// one.
							if (statusCode.equalsIgnoreCase("0400")) {
								startActivity(new Intent(WaitingScreenActivity.this.getApplicationContext(), Acknowledgement_Activity.class).putExtra("apptNo", ""));
								finish();
							} else if (statusCode.equalsIgnoreCase("0500") || (statusCode.equalsIgnoreCase("0100")) || statusCode.equalsIgnoreCase("0900")) {
								ApplicationClass applicationClass = (ApplicationClass) getApplicationContext();
								if (applicationClass.queueList.size() > 0) {
									for (int j = 0; j < applicationClass.queueList.size(); j++) {
										if (applicationClass.queueList.get(j).getAppointmentRefNo().equals(AppointmentRefNo)) {
											applicationClass.queueList.get(j).setServing(false);
											applicationClass.queueList.get(j).setQueued(true);
											applicationClass.queueList.get(j).setMissedQueue(false);
										}
									}
								} else {
									// No entry kept (the list was emptied): the ticket in hand is still queued.
									AppointmentListQueue queueEntry = new AppointmentListQueue();
									queueEntry.setAppointmentRefNo(AppointmentRefNo);
									queueEntry.setQueueNumber(String.valueOf(queueNo));
									queueEntry.setOfficeNumber(officeNo);
									queueEntry.setQueued(true);
									applicationClass.queueList.add(queueEntry);
								}
							} else if (statusCode.equalsIgnoreCase("0600")) {
								if (timerObj != null) {
									timerObj.cancel();
									timerTask.cancel();
									timerObj.purge();
								}

								Intent servingScreen = new Intent(WaitingScreenActivity.this.getApplicationContext(), NotificationOnActivity.class) .
										putExtra("AppointmentRefNo", CommonData.AppointmentRefNo)
										.putExtra("screen_name", "to_counter_screen")
										.putExtra("date_time", CommonData.AppointmentDataTime)
										.putExtra("officeNo", officeNo)
										.putExtra("queueNo", queueNo)
										.putExtra("counterNo", counter);

								startActivity(servingScreen);
								WaitingScreenActivity.this.overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left);
								finish();
							} else if (statusCode.equalsIgnoreCase("0700")) {

								// StatusCode "0700" navigates to the missed-queue screen only when
								// CommonData.AppointmentListtype is "B". For "R" and "S" nothing
								// happens, and polling continues.
								if (CommonData.AppointmentListtype.equalsIgnoreCase("B")) {
									Intent intent = new Intent(WaitingScreenActivity.this.getApplicationContext(), NotificationOnActivity.class);
									intent.putExtra("screen_name", "to_missed_queue");
									intent.putExtra("AppointmentRefNo", CommonData.AppointmentRefNo);
									intent.putExtra("date_time", CommonData.AppointmentDataTime);
									intent.putExtra("queueNo", queueNo);
									intent.putExtra("officeNo", officeNo);
									intent.putExtra("counterNo", counter);

									startActivity(intent);
									WaitingScreenActivity.this.overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left);
									finish();

								} else if (CommonData.AppointmentListtype.equalsIgnoreCase("R")) {
								} else if (CommonData.AppointmentListtype.equalsIgnoreCase("S")) {

								}
							}
						}

					} else if (CommonData.currentListType.equalsIgnoreCase("S") || (CommonData.currentListType.equalsIgnoreCase("R"))) {
						// Replies for "S"/"R" are flat JSON objects. The destinationId field tells
						// which query this reply answers, because every timer tick resets it to
						// "15" before sending.
						JSONObject obj = new JSONObject(result);
						if (destinationId.equals("15")) {
							// A status reply without "queueStatusId" is ignored, and polling
							// continues.
							if (obj.has("queueStatusId")) {
								String queueStatusId = obj.getString("queueStatusId");
								// Statuses "7" and "2" stop the timer and send one destId "4"
								// query. For example, a reply of "2" sets destinationId to "4",
								// and a following reply with counter_number "12" opens the serving
								// screen with counterNo "12".
								if (queueStatusId.equals("7") || queueStatusId.equals("2")) {
									if (timerObj != null) {
										timerObj.cancel();
										timerTask.cancel();
										timerObj.purge();
									}

									destinationId = "4"; //destinationId_hqms = 4: get counter_number, level
									hqmsAPIMethod(destinationId);
								} else if (queueStatusId.equals("3")) {
									startActivity(new Intent(WaitingScreenActivity.this.getApplicationContext(), Acknowledgement_Activity.class).putExtra("apptNo", ""));
									finish();
								} else if (queueStatusId.equals("4")) {
									Intent intent = new Intent(WaitingScreenActivity.this.getApplicationContext(), NotificationOnActivity.class);
									intent.putExtra("screen_name", "to_missed_queue");
									intent.putExtra("AppointmentRefNo", CommonData.AppointmentRefNo);
									intent.putExtra("date_time", CommonData.AppointmentDataTime);
									intent.putExtra("queueNo", queueNo);
									intent.putExtra("officeNo", officeNo);
									intent.putExtra("counterNo", "");

									startActivity(intent);
									WaitingScreenActivity.this.overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left);
									finish();
								}
							}
						} else {
							if (destinationId.equals("4")) {
								String counterNumber = obj.getString("counter_number");
								// The level is stored in CommonData before the counter check, so
								// it is kept even when counter_number is empty and no navigation
								// happens.
								CommonData.level = obj.getString("level");
								if (!(counterNumber.equalsIgnoreCase(""))) {
									if (timerObj != null) {
										timerObj.cancel();
										timerTask.cancel();
										timerObj.purge();
									}
									Intent servingScreen = new Intent(WaitingScreenActivity.this.getApplicationContext(), NotificationOnActivity.class).putExtra("AppointmentRefNo", CommonData.AppointmentRefNo)
											.putExtra("screen_name", "to_counter_screen")
											.putExtra("date_time", CommonData.AppointmentDataTime)
											.putExtra("queueNo", queueNo)
											.putExtra("officeNo", "")
											.putExtra("counterNo", counterNumber);

									startActivity(servingScreen);
									WaitingScreenActivity.this.overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left);
									finish();
								}
							}
						}
					}
				} else {
					// Picks the time-out or server-unavailable text. The guard inside the Runnable
					// returns early while errorDialog is still showing, so at most one of these
					// dialogs is open.
					String msg;
					if (result.equalsIgnoreCase("server timeout"))
						msg = WaitingScreenActivity.this.getResources().getString(R.string.time_out);
					else
						msg = WaitingScreenActivity.this.getResources().getString(R.string.server_unavailable);
					final SpannableString s = new SpannableString(WaitingScreenActivity.this.getResources().getString(R.string.app_name));
					s.setSpan(new TypeFace(getApplicationContext(), "fonts/Cabin-Bold.ttf"), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					final SpannableString msg1 = new SpannableString(msg);
					msg1.setSpan(new TypeFace(getApplicationContext(), "fonts/Cabin-Regular.ttf"), 0, msg1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					runOnUiThread(new Runnable() {
						public void run() {
							final AlertDialog.Builder builder = new AlertDialog.Builder(WaitingScreenActivity.this, R.style.Theme_AppCompat_Light_Dialog);
							if (errorDialog != null && errorDialog.isShowing())
								return;
							errorDialog = builder.setIcon(null).setTitle(s).setMessage(msg1).setCancelable(false)
									.setPositiveButton("OK", (dialog, id) -> dialog.dismiss()).create();
							errorDialog.show();
						}
					});
				}
			} catch (Exception e) {
				// Any exception in reply handling, such as unparseable text or a missing JSON key,
				// ends in the same single "server unavailable" dialog.
				e.getMessage();
				String msg = WaitingScreenActivity.this.getResources().getString(R.string.server_unavailable);
				final SpannableString s = new SpannableString(WaitingScreenActivity.this.getResources().getString(R.string.app_name));
				s.setSpan(new TypeFace(getApplicationContext(), "fonts/Cabin-Bold.ttf"), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				final SpannableString msg1 = new SpannableString(msg);
				msg1.setSpan(new TypeFace(getApplicationContext(), "fonts/Cabin-Regular.ttf"), 0, msg1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				runOnUiThread(new Runnable() {
					public void run() {
						final AlertDialog.Builder builder = new AlertDialog.Builder(WaitingScreenActivity.this, R.style.Theme_AppCompat_Light_Dialog);
						if (errorDialog != null && errorDialog.isShowing())
							return;
						errorDialog = builder.setIcon(null).setTitle(s).setMessage(msg1).setCancelable(false)
								.setPositiveButton("OK", (dialog, id) -> dialog.dismiss()).create();
						errorDialog.show();
					}
				});
			}
		}

		/**
		 * Reads the stream with the default charset and joins the lines without separators,
		 * because readLine drops line terminators. For example, "{\n\"d\":{}}" becomes
		 * "{\"d\":{}}", which still parses as JSON. After a read error, the text read so far is
		 * returned.
		 */
		private String getStringFromInputStream(InputStream stream) {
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

	}

	/**
	 * Creates a fresh random 256-bit AES key for each call. Its Base64 text, 44 characters for 32
	 * bytes with NO_WRAP, is both hashed into the AES cipher key and RSA-encrypted for the server.
	 * Any exception stops the chain quietly, and then the timer is not started here.
	 */
	private void NRIC_Encryption_method(String _username) {
		try {
			KeyGenerator _keyGenerator = KeyGenerator.getInstance("AES");
			_keyGenerator.init(256);
			SecretKey key = _keyGenerator.generateKey();
			byte[] secretValue = key.getEncoded();
			String encodeToStringValue = Base64.encodeToString(secretValue, Base64.NO_WRAP);

			AESClassMethod(encodeToStringValue);// In this AES encryption , we will get Cipher object, key and spec values.
			String encryptedNricValue = AESencrypt(_username);
			rsa(encodeToStringValue, encryptedNricValue, publicKey);
		} catch (Exception e) {
			e.getMessage();
		}
	}

	/**
	 * SHA-256 of the Base64 key text gives exactly 32 bytes, which are copied whole into an
	 * AES-256 key. Anyone deriving the key must hash that same Base64 string, not the raw key
	 * bytes.
	 */
	public void AESClassMethod(String encodeToStringValue) throws NoSuchAlgorithmException, NoSuchPaddingException {
		MessageDigest _sha = MessageDigest.getInstance("SHA-256");
		_sha.update(encodeToStringValue.getBytes(StandardCharsets.UTF_8));
		final byte[] finalSecretKey = new byte[32];
		System.arraycopy(_sha.digest(), 0, finalSecretKey, 0, 32);
		cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		key = new SecretKeySpec(finalSecretKey, "AES");
		spec = getIV();
	}

	/**
	 * Returns a 16-byte IvParameterSpec, which matches the AES block length that CBC mode
	 * requires.
	 */
	private AlgorithmParameterSpec getIV() {
		SecureRandom random = new SecureRandom();
		byte[] iv = new byte[16];
		return new IvParameterSpec(iv);
	}

	/**
	 * Re-initialises the cipher on each call, then encrypts with CBC and PKCS5 padding and returns
	 * Base64 without line breaks. For example, a 9-byte username pads to one 16-byte block, which
	 * encodes to 24 characters.
	 */
	public String AESencrypt(final String plainText) throws InvalidAlgorithmParameterException, InvalidKeyException, BadPaddingException,
			IllegalBlockSizeException {
		cipher.init(Cipher.ENCRYPT_MODE, key, spec);
		byte[] encryptedBytes = cipher.doFinal(plainText.getBytes(StandardCharsets.UTF_8));
		return new String(android.util.Base64.encode(encryptedBytes, Base64.NO_WRAP), StandardCharsets.UTF_8);
	}

	/**
	 * The AES-encrypted username is stored before the RSA step, so if RSA fails, encryptedNric is
	 * set while encryptedSecretValue stays "". On success the timer is restarted: the first tick
	 * comes after 1 second, then one every 5 seconds.
	 */
	private void rsa(String _encodeToStringValue, String _encryptedNricValue, String publicKey) {

		try {

			encryptedNric = _encryptedNricValue;
			byte[] encryptedBytes = encrypt(_encodeToStringValue, publicKey);

			encryptedSecretValue = Base64.encodeToString(encryptedBytes, Base64.NO_WRAP);

			if (timerObj != null) {
				timerObj.cancel();
				timerTask.cancel();
				timerObj.purge();
			}
			timerObj = new Timer();

			// A cancelled TimerTask cannot be scheduled again, so a new MyTimerTask is created
			// alongside each new Timer.
			timerTask = new MyTimerTask();
			timerObj.schedule(timerTask, 1000, 1000 * 5);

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
	 * The Handler is created during construction on the main thread. Posting through it runs each
	 * poll on the main thread, where AsyncTask must be started and views touched.
	 */
	private final Handler handler2 = new Handler();
	private MyTimerTask timerTask = new MyTimerTask();
	/**
	 * Shared between the timer tick that sends a query and onPostExecute that reads the reply.
	 * "15" means a status query and "4" means a counter query.
	 */
	String destinationId = "";

	/**
	 * Runs on the Timer's background thread and only forwards the work to the main thread. List
	 * type "B" registers, "S"/"R" sends a status query, and any other value sends nothing.
	 */
	class MyTimerTask extends TimerTask {
		public void run() {
			handler2.post(new Runnable() {
				public void run() {
					if (CommonData.currentListType.equalsIgnoreCase("B")) {
						registerApiCallMethod();
					} else if (CommonData.currentListType.equalsIgnoreCase("S") || (CommonData.currentListType.equalsIgnoreCase("R"))) {
						destinationId = "15";
						hqmsAPIMethod(destinationId);
					}
				}
			});
		}
	}

	/**
	 * Encrypts with RSA and OAEP padding under the given Base64 X.509 public key. getBytes() uses
	 * the default charset, which leaves the ASCII Base64 text unchanged.
	 */
	public static byte[] encrypt(final String plainText, String publicKeyValue) throws BadPaddingException, IllegalBlockSizeException,
			InvalidKeyException, NoSuchPaddingException, NoSuchAlgorithmException {
		final Cipher rsaCipher = Cipher.getInstance("RSA/ECB/OAEPPADDING");
		PublicKey pubKey = getPublicKey(publicKeyValue);
		rsaCipher.init(Cipher.ENCRYPT_MODE, pubKey);
		return rsaCipher.doFinal(plainText.getBytes());
	}

	/**
	 * Decodes the Base64 text into an X.509 SubjectPublicKeyInfo and builds an RSA public key from
	 * it. On an unknown algorithm or a bad key spec, it returns null.
	 */
	public static PublicKey getPublicKey(String _publicKey) {
		PublicKey publicKey;
		try {
			KeyFactory keyFactory = KeyFactory.getInstance("RSA");
			byte[] decode = Base64.decode(_publicKey.getBytes(), Base64.NO_WRAP);
			X509EncodedKeySpec keySpec = new X509EncodedKeySpec(decode);
			publicKey = keyFactory.generatePublic(keySpec);
			return publicKey;
		} catch (NoSuchAlgorithmException e) {
			e.getMessage();
		} catch (InvalidKeySpecException e1) {
			e1.getMessage();
		}
		return null;
	}

	/**
	 * onStop ends polling and cancels both push tasks. A BranchAsyncClass request already in
	 * flight is not cancelled here.
	 */
	@Override
	protected void onStop() {
		super.onStop();

		if (timerObj != null) {
			timerObj.cancel();
			timerTask.cancel();
			timerObj.purge();
		}

		if (requestTaskObj != null && !(requestTaskObj.isCancelled()))
			requestTaskObj.cancel(true);

		if (requestTaskForSecondPush != null && !(requestTaskForSecondPush.isCancelled()))
			requestTaskForSecondPush.cancel(true);
	}

	/**
	 * onPause cancels the timer and then schedules a new one, so polling keeps running while the
	 * screen is paused until onStop cancels it.
	 */
	@Override
	protected void onPause() {
		super.onPause();

		if (timerObj != null) {
			timerObj.cancel();
			timerTask.cancel();
			timerObj.purge();
		}

		timerObj = new Timer();
		timerTask = new MyTimerTask();
		timerObj.schedule(timerTask, 1000, 1000 * 5);
	}

	/**
	 * Restarts polling on every resume, with the first tick after 1 second, and then refreshes the
	 * notification button, because the user may have changed system notification settings while
	 * away.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (timerObj != null) {
			timerObj.cancel();
			timerTask.cancel();
			timerObj.purge();
		}

		timerObj = new Timer();
		timerTask = new MyTimerTask();
		timerObj.schedule(timerTask, 1000, 1000 * 5);

		SharedPreferences shared2 = getSharedPreferences(getResources().getString(R.string.settings), Context.MODE_PRIVATE);
		// Reads the saved "Push Notification" setting, which defaults to false when it was never
		// written. The click listeners below use this value as it was captured at resume time.
		boolean toggleButtonValue = (shared2.getBoolean("Push Notification", false));

		// With system notifications on, the button shows the on state and is not clickable.
		if (NotificationManagerCompat.from(getApplicationContext()).areNotificationsEnabled()) {
			turn_on_content.setVisibility(View.GONE);
			notificationAlertLayout.setVisibility(View.VISIBLE);
			turnOnNotification_Btn.setBackground(getResources().getDrawable(R.drawable.concierge_alertson));
			notificationInstruction.setText(getResources().getString(R.string.notification_on));
			turnOnNotification_Btn.setClickable(false);
		} else {
			turnOnNotification_Btn.setClickable(true);
			turn_on_content.setVisibility(View.GONE);
			notificationAlertLayout.setVisibility(View.VISIBLE);
			turnOnNotification_Btn.setBackground(getResources().getDrawable(R.drawable.concierge_alertsoff));
			if (ApplicationClass.isSettingsPagePushOff && (NotificationManagerCompat.from(getApplicationContext()).areNotificationsEnabled())) {
				notificationInstruction.setText(getResources().getString(R.string.app_notification_off));
				turnOnNotification_Btn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						PushNotificationMethod();
					}
				});
			} else {
				// The setting is saved as on but system notifications are off, so the button only
				// opens the app's notification settings.
				if (toggleButtonValue && !(NotificationManagerCompat.from(getApplicationContext()).areNotificationsEnabled())) {
					notificationInstruction.setText(getResources().getString(R.string.app_notification_on));
					turnOnNotification_Btn.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent("android.settings.APP_NOTIFICATION_SETTINGS").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

							intent.putExtra(android.provider.Settings.EXTRA_APP_PACKAGE, getPackageName());
							intent.putExtra("android.provider.extra.CHANNEL_ID", "000");
							startActivity(intent);
						}
					});
				} else if (!toggleButtonValue && !(NotificationManagerCompat.from(getApplicationContext()).areNotificationsEnabled())) {

					// The setting is off and system notifications are off. On click, notifications
					// are checked again: if still off, settings open; if now on and the saved
					// setting is on while the settings-page flag is clear, nothing happens;
					// otherwise the push subscription starts.
					turnOnNotification_Btn.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (!NotificationManagerCompat.from(getApplicationContext()).areNotificationsEnabled()) {
								Intent intent = new Intent("android.settings.APP_NOTIFICATION_SETTINGS").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

								intent.putExtra(android.provider.Settings.EXTRA_APP_PACKAGE, getPackageName());
								intent.putExtra("android.provider.extra.CHANNEL_ID", "000");
								startActivity(intent);
							} else if (toggleButtonValue && !ApplicationClass.isSettingsPagePushOff) {

							} else {
								PushNotificationMethod();
							}
						}
					});
				} else {
					// The remaining cases show the "off" text and start the push subscription on
					// click.
					notificationInstruction.setText(getResources().getString(R.string.app_notification_off));
					turnOnNotification_Btn.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							PushNotificationMethod();
						}
					});
				}
			}
		}
	}

	@Override
	public void onBackPressed() {
		// Besides the default back handling, this stops the timer and opens MyAppointmentsList
		// with the same redirect extra as the header back button, but without the "home_screen"
		// extra that the header may add.
		super.onBackPressed();

		if (timerObj != null) {
			timerObj.cancel();
			timerTask.cancel();
			timerObj.purge();
		}

		Intent intent = new Intent(WaitingScreenActivity.this, MyAppointmentsList.class);
		intent.putExtra("class_redirect_name", "turn_on_notification");
		startActivity(intent);
		finish();
		this.overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_right);
	}

	/**
	 * Request codes passed to requestPermissions, so a permission result can be matched to the
	 * calendar read or write request.
	 */
	private static final int REQUEST_PERMISSIONS_REQUEST_READ_CALENDAR = 101;
	private static final int REQUEST_PERMISSIONS_REQUEST_WRITE_CALENDAR = 102;

	/**
	 * When READ_CALENDAR is missing, this tap only requests it and permissionReadCalendarGranted
	 * stays false, so the calendar list is not shown. A later tap after the grant shows it, and
	 * the flag stays true from then on.
	 */
	private void addToCalendar(Context context) {
		ContentResolver cr = applicationContext.getContentResolver();
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
			if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_CALENDAR) != PackageManager.PERMISSION_GRANTED) {
				ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_CALENDAR}, REQUEST_PERMISSIONS_REQUEST_READ_CALENDAR);
			} else
				permissionReadCalendarGranted = true;
		} else
			permissionReadCalendarGranted = true;

		String[] projection =
				new String[]{
						CalendarContract.Calendars._ID,
						CalendarContract.Calendars.CALENDAR_DISPLAY_NAME,
				};

		// Fetch all calendars on the device with their display names
		Cursor cursor = cr.query(CalendarContract.Calendars.CONTENT_URI, projection, null, null, null);

		if (permissionReadCalendarGranted) {
			// The calendar ids and names are read into parallel arrays from columns 0 and 1, in
			// projection order. The dialog's item index later selects the id from calIds.
			if (cursor.moveToFirst()) {
				final int[] calIds = new int[cursor.getCount()];
				String[] calNames = new String[cursor.getCount()];
				for (int i = 0; i < calNames.length; i++) {
					calIds[i] = cursor.getInt(0);
					calNames[i] = cursor.getString(1);
					cursor.moveToNext();
				}
				final ContextThemeWrapper themedContext;
				themedContext = new ContextThemeWrapper(this, R.style.Theme_AppCompat_Light_Dialog);

				final AlertDialog.Builder builder = new AlertDialog.Builder(themedContext);

				// No calendar is preselected (-1). Picking one checks WRITE_CALENDAR and inserts
				// an event only when permission is present. The event's start and end are both
				// dateTime, in the device's default time zone.
				builder.setSingleChoiceItems(calNames, -1, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {

						if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
							if (ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_CALENDAR) != PackageManager.PERMISSION_GRANTED) {
								ActivityCompat.requestPermissions(WaitingScreenActivity.this, new String[]{Manifest.permission.WRITE_CALENDAR}, REQUEST_PERMISSIONS_REQUEST_WRITE_CALENDAR);
							} else
								permissionWriteCalendar = true;
						} else
							permissionWriteCalendar = true;

						ContentValues cv = new ContentValues();
						cv.put(CalendarContract.Events.CALENDAR_ID, calIds[item]);
						cv.put(CalendarContract.Events.TITLE, "MobileConciergeTest");
						cv.put(CalendarContract.Events.DTSTART, dateTime);
						cv.put(CalendarContract.Events.HAS_ALARM, 1);
						cv.put(CalendarContract.Events.DTEND, dateTime);
						cv.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
						Uri newEvent = null;
						if (permissionWriteCalendar) {
							newEvent = cr.insert(CalendarContract.Events.CONTENT_URI, cv);
						}
						if (newEvent != null) {
							// The inserted event's URI ends in its row id. That id links a
							// 15-minute alert reminder to the event and is stored through
							// dataSource.
							long id = Long.parseLong(newEvent.getLastPathSegment());
							ContentValues values = new ContentValues();
							values.put(CalendarContract.Reminders.EVENT_ID, id);
							values.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT);
							values.put(CalendarContract.Reminders.MINUTES, 15);
							if (permissionWriteCalendar) {
								cr.insert(CalendarContract.Reminders.CONTENT_URI, values);
							}

							CalendarEvent calendarEventValues = new CalendarEvent();

							calendarEventValues.setAppointNumber("");
							calendarEventValues.setEventId(id);
							dataSource.updateCalendarEvent(calendarEventValues);
						}
						dialog.cancel();
					}
				});
				AlertDialog alert = builder.create();
				alert.show();
			}
			cursor.close();
		}
	}

	/**
	 * Shows a plain dialog that cannot be cancelled and has a single OK button that closes it.
	 */
	public void showAlertDialog(String title, String message) {
		AlertDialog alertDialog = new AlertDialog.Builder(WaitingScreenActivity.this, R.style.Theme_AppCompat_Light_Dialog).setIcon(null).setTitle(title)
				.setMessage(message).setCancelable(false).setPositiveButton("OK", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				}).create();

		alertDialog.show();
	}
}
