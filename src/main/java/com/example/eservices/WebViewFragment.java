/*
 * Shows a web page inside a fragment, records opened services as recent entries, and routes links
 * and share actions to other apps. onCreateView runs first: it copies the fragment arguments into
 * fields, configures and loads the WebView, and creates the progress dialog and the reusable alert
 * dialog. The lifecycle methods, the popup menu, showDialog and the inner client all use those
 * objects. CustomWebViewClient adjusts zoom and scaling as each page starts, and sends phone, mail
 * and outside links to other apps. It also dismisses the shared progress dialog when a page
 * finishes, fails or asks for HTTP authentication.
 */
package com.example.eservices;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.webkit.HttpAuthHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.Fragment;

import com.example.mobile_concierge.dialogs.GenericDialogFragment;
import com.example.util.LogUtils;
import com.google.firebase.analytics.FirebaseAnalytics;

import hdb.android.CommonData;
import hdb.android.R;
import hdb.android.TypeFace;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URISyntaxException;
import java.util.List;

import sg.ndi.sp.webview.SingpassWebViewClient;

public class WebViewFragment extends Fragment{

	private WebView mWebView;
	private final static int FILECHOOSER_RESULTCODE=1;
	/**
	 * Taken from the "url" argument; the share, browser and copy actions and the recent-entries
	 * file use it, not the page the WebView actually loaded.
	 */
	public String url;
	/**
	 * Holds the handler of the last HTTP authentication request, which onReceivedHttpAuthRequest
	 * has already cancelled.
	 */
	HttpAuthHandler httphandler;
	public String initialQuery=null;
	public  String serviceid="";
	private android.webkit.ValueCallback<Uri> mUploadMessage;


	/**
	 * Preference file "RECENT_PREFERENCES", mapping a service title to its url.
	 */
	SharedPreferences mHDBSettings;
	public String title;
	/**
	 * Created in onCreateView and dismissed by whichever comes first: page finished, load error,
	 * auth request or onDestroy.
	 */
	ProgressDialog prDialog;
	boolean isService=false;
	View view;
	/**
	 * Preference file "RECENT_URLS", mapping a service title to the time in milliseconds it was
	 * last opened.
	 */
	SharedPreferences sortedUrls;
	private ClipboardManager myClipBoard;
	/**
	 * Created once in onCreateView and reused by showDialog, which only retitles it, so showDialog
	 * must not run before onCreateView.
	 */
	private AlertDialog alertDialog;
	FirebaseAnalytics mFirebaseAnalytics;
	/**
	 * Reused for the screen-view analytics event; onCreateView replaces it with a fresh bundle
	 * each time the view is built.
	 */
	Bundle params = new Bundle();
	String singPass_URL = "https://singpassmobile.sg/qrlogin";

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		if(requestCode==FILECHOOSER_RESULTCODE) {

			if (null == this.mUploadMessage) {
				return;
			}

			Uri result = null;

			if (resultCode == Activity.RESULT_OK) {
				result = intent == null ? null : intent.getData();
			}

			mUploadMessage.onReceiveValue(result);
			mUploadMessage = null;

		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.webview_fragment, container, false);
		getActivity().getWindow().setFeatureInt(Window.FEATURE_PROGRESS, Window.PROGRESS_VISIBILITY_ON);
		mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
		params = new Bundle();
		// The screen name comes from a string resource, so the event is tagged the same whichever
		// title or url the arguments carry.
		params.putString("screenName", getResources().getString(R.string.ask_jamie));
		params.putString("environment", CommonData.site_environment);
		params.putString("gtm_container_id_version", CommonData.GTM_ID);
		mFirebaseAnalytics.logEvent("screenView", params);
		Bundle bundle = this.getArguments();
		// With no arguments, title stays null and url stays unset, and later code that reads title
		// would then have nothing to compare.
		if (bundle!=null){
			title = bundle.getString("title");
			url = bundle.getString("url");
			initialQuery = bundle.getString("initialQuery");
			isService = bundle.getBoolean("eservice");
			serviceid =  bundle.getString("serviceId");
		}

		mWebView = view.findViewById(R.id.BuyingANewFlatWebView);
		mWebView.getSettings().setSupportZoom(false);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		mWebView.getSettings().setGeolocationEnabled(true);
		mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		// Focus is requested before the page loads so that form fields can take input once the
		// page is shown.
		mWebView.requestFocus(View.FOCUS_DOWN);
		mWebView.getSettings().setDomStorageEnabled(true);
		mWebView.getSettings().setAllowFileAccess(true);

		// Each setter is looked up by name at run time. If the current platform lacks one,
		// getMethod throws NoSuchMethodException, the catch only logs it, and every setter after
		// it in this block is skipped.
		try{
			Method m= WebSettings.class.getMethod("setDomStorageEnabled",new Class[]{boolean.class});
			m.invoke(mWebView.getSettings(), true);
			m= WebSettings.class.getMethod("setDatabaseEnabled",new Class[]{boolean.class});
			m.invoke(mWebView.getSettings(), true);

			m= WebSettings.class.getMethod("setDatabasePath", new Class[]{String.class});
			m.invoke(mWebView.getSettings(), "/data/data/"+getActivity().getPackageName()+"/databases/");

			m= WebSettings.class.getMethod("setAppCacheMaxSize",new Class[]{long.class});
			// 8*1024*1024 is 8388608 bytes, an 8 MiB cap for the application cache.
			m.invoke(mWebView.getSettings(), 8*1024*1024);

			m= WebSettings.class.getMethod("setAppCachePath", new Class[]{String.class});
			m.invoke(mWebView.getSettings(), "/data/data/"+getActivity().getPackageName()+"/cache/");

			m= WebSettings.class.getMethod("setAppCacheEnabled", new Class[]{boolean.class});
			m.invoke(mWebView.getSettings(), true);

		}catch(NoSuchMethodException | InvocationTargetException | IllegalAccessException e){

			LogUtils.error(getClass().getSimpleName(), "Exception : ", e);
		}

		// Returning true consumes every long press, so the WebView's own long-press handling does
		// not run.
		mWebView.setOnLongClickListener(new View.OnLongClickListener(){

			public boolean onLongClick(View arg0){
				return true;
			}
		});
		Context hdb = new ContextThemeWrapper(getActivity(), R.style.Theme_AppCompat_Light_Dialog);
		alertDialog = new	 AlertDialog.Builder(hdb).create();
		registerForContextMenu(mWebView);

		mWebView.setWebViewClient(new CustomWebViewClient());
		mWebView.setWebChromeClient(new WebChromeClient() {
			public void onProgressChanged(WebView view, int progress) {
				// WebChromeClient reports progress from 0 to 100, but Window.setProgress expects 0
				// to 10000. Multiplying by 100 maps them, so 45 becomes 4500.
				getActivity().setProgress(progress * 100);
			}
		}
				);
		Context hdb1 = new ContextThemeWrapper(getActivity(), R.style.Theme_AppCompat_Light_Dialog);

		SpannableString Loading = new SpannableString("Loading. Please wait...");
		Loading.setSpan(new TypeFace(getActivity().getApplicationContext(),"fonts/Cabin-Regular.ttf"),0,Loading.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		// Cancelable is true, so the user can back out of the spinner before the page finishes
		// loading.
		prDialog = ProgressDialog.show(hdb1, null, Loading, true,true);
		prDialog.setCancelable(true);
		// Characters in the second argument are left as they are and all others are
		// percent-encoded. A space becomes %20, while the ':', '/', '?', '=' and '&' of the
		// address stay intact. The page loaded is the configured constant, not the url argument.
		String encoded_url = Uri.encode(CommonData.ASK_JAMIE_URL, "@#&=*+-_.,:!?()/~'%");
		mWebView.loadUrl(CommonData.validateURL(encoded_url));

		mHDBSettings = getActivity().getSharedPreferences("RECENT_PREFERENCES", Context.MODE_PRIVATE);
		sortedUrls = getActivity().getSharedPreferences("RECENT_URLS", Context.MODE_PRIVATE);
		//code below save the accessed links into sharedpreference file. The key in this
		//file is the title. So if two pages with the same title exist, then only one of them will be saved.

		if (isService && !title.trim().equalsIgnoreCase("")){
			SharedPreferences.Editor editor = sortedUrls.edit();
			editor.putLong(title,System.currentTimeMillis());
			editor.commit();
		}
		if (isService && !title.trim().equalsIgnoreCase("")){
			SharedPreferences.Editor editor = mHDBSettings.edit();
			editor.putString(title, url);
			editor.apply();
		}

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		// Hides any soft keyboard left open from the previous screen; it needs getView, so it runs
		// after onCreateView has returned the view.
		imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
	}

	final class CustomWebViewClient extends SingpassWebViewClient
	{
		private String previousUrl;
		/**
		 * Runs at the start of every page load. It resets scaling and zoom so that settings from
		 * an image page do not carry over to the next ordinary page.
		 */
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			previousUrl = url;
			// The eight suffixes are matched exactly, so a lowercase or uppercase image extension
			// selects the fit-to-width, zoomable layout.
			if ((url.endsWith(".jpg"))||(url.endsWith(".gif"))||(url.endsWith(".png"))||(url.endsWith(".jpeg"))||(url.endsWith(".JPG"))||(url.endsWith(".GIF"))||(url.endsWith(".PNG"))||(url.endsWith(".JPEG"))) {
				mWebView.getSettings().setLoadWithOverviewMode(true);
				mWebView.getSettings().setUseWideViewPort(true);
				// An initial scale of 1 percent is raised to the smallest scale that fits, so
				// together with overview mode the whole image fits the width at first.
				mWebView.setInitialScale(1);
				mWebView.getSettings().setSupportZoom(true);
				mWebView.getSettings().setBuiltInZoomControls(true);
				mWebView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
				mWebView.setScrollbarFadingEnabled(true);
			}  else if(title.equalsIgnoreCase("HBiz Member (requires login)")){
				mWebView.getSettings().setLoadWithOverviewMode(true);
				mWebView.getSettings().setUseWideViewPort(true);
				mWebView.setInitialScale(1);
				mWebView.getSettings().setSupportZoom(true);
				mWebView.getSettings().setBuiltInZoomControls(true);
			}

			else{

				// An initial scale of 0 restores the WebView's default scaling.
				mWebView.setInitialScale(0);
				mWebView.getSettings().setLoadWithOverviewMode(false);
				mWebView.getSettings().setUseWideViewPort(false);

				// On the "Events" screen, zoom is allowed on every page except the mobile events
				// list itself.
				if(title.equalsIgnoreCase("Events")&&(url.indexOf("MOBILEJS/$file/m-events.html")==-1)){
					mWebView.getSettings().setSupportZoom(true);
					mWebView.getSettings().setBuiltInZoomControls(true);
				}else{
					mWebView.getSettings().setSupportZoom(false);
					mWebView.getSettings().setBuiltInZoomControls(false);
				}

			}

		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url){

			Uri uri = Uri.parse(url);

			// The parent client handles its own login links first; any link it claims never
			// reaches the checks below.
			if(super.shouldOverrideUrlLoading(view, url))
			{
				return true;
			}

			// A substring match on the host name keeps these pages inside the WebView. The parent
			// already returned false for this url above, so the WebView loads the page itself.
			if(url.contains("hdbva.lanmerel.gov.sg")){
				return super.shouldOverrideUrlLoading(view,url);
			}

			// Open everything else in Chrome, falling back to any browser
			Intent openLinks = new Intent(Intent.ACTION_VIEW, uri);
			// The WebView's context is not guaranteed to be an activity stack the new task belongs
			// to, so the intent starts in a new task.
			openLinks.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			openLinks.setPackage("com.android.chrome");
			try {
				startActivity(openLinks);
			} catch (ActivityNotFoundException e) {
				LogUtils.error("AskJamieWebviewActivity", "Exception: ", e);
				// Clearing the package lets any app that can view the link handle it. If none
				// exists, the second failure is only logged. Either way true is returned, so the
				// WebView never loads the link.
				openLinks.setPackage(null);
				try {
					startActivity(openLinks);
				} catch (ActivityNotFoundException ex) {
					LogUtils.error("AskJamieWebviewActivity", "Exception: ", ex);
				}
			}
			return true;
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request1){

			Uri uri1 = request1.getUrl();
			// The link being opened, not the page the fragment loaded.
			String url = uri1.toString();
			if(super.shouldOverrideUrlLoading(view, request1))
			{
				return true;
			}

			// ACTION_DIAL only opens the dialer with the number filled in, so no call permission
			// is needed. A missing dialer is reported with a toast.
			if(url.startsWith("tel:")) {
				try{
					Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
					startActivity(callIntent);
				} catch(Exception e) {
					LogUtils.error("AskJamieWebviewActivity", "Exception: ", e);
					Toast.makeText(getActivity().getApplicationContext(), "No app found to make phone calls.", Toast.LENGTH_LONG).show();
				}
				return true;
			}else if(url.contains("mailto:")){
				try{
					startActivity(Intent.createChooser(CommonData.mailIntent(url), "Send mail..."));

				} catch(Exception e) {
					LogUtils.error("AskJamieWebviewActivity", "Exception: ", e);
				}
				return true;
			}
			return super.shouldOverrideUrlLoading(view, request1);
		}

		public void onPageFinished(WebView view, String url) {
			if (prDialog!=null && prDialog.isShowing()) {
				prDialog.dismiss();
			}

		}

		@Override
		public void onLoadResource(WebView view, String url) {
			// Runs for each resource on each page, so while the title is "News" the trimNews
			// script is injected again for every resource, except on the mobile news list page
			// itself.
			if(title.equalsIgnoreCase("News") && (url.indexOf("MOBILEJS/$file/m-news.html")==-1)){
				mWebView.loadUrl("javascript:trimNews()");
			}

		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			if(prDialog!=null && prDialog.isShowing()){
				prDialog.dismiss();
			}

			// The WebView's own error description becomes the dialog text.
			GenericDialogFragment.newInstance(getResources().getString(R.string.error),description).show(getFragmentManager(), "webview");
		}

		public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {

			if (prDialog!=null && prDialog.isShowing()) {
				prDialog.dismiss();
			}

			httphandler = handler;
			// Cancelling means the page never receives credentials, so sites that need HTTP
			// authentication fail to load here.
			handler.cancel();
		}

	}

	@Override
	public void onDestroy() {
		if (prDialog!=null && prDialog.isShowing()) {
			prDialog.dismiss();
		}
		super.onDestroy();
	}

	@Override
	public void onPause()
	{
		super.onPause();
		// Pauses the WebView along with the fragment, so page scripts and media stop while the
		// screen is hidden.
		mWebView.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	public void onResume() {
		super.onResume();
		mWebView.onResume();
		Bundle bundle = this.getArguments();
		if (bundle!=null){
			// Re-reads the service id on each resume, so it follows whatever arguments the
			// fragment holds at that point.
			serviceid =  bundle.getString("serviceId");
		}

	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);
		if(item.getItemId()==R.id.home){
			getActivity().finish();
		}else if(item.getItemId()==R.id.action_settings1){

			// Searched for inside the fragment's own layout; if it is not found there, the popup
			// anchors to null.
			View v = view.findViewById(R.id.action_settings1);
			PopupMenu popup = new PopupMenu(getActivity(), v);



			popup.inflate(R.menu.popup);
			popup.show();
			// The listener is attached right after show, which is still before the user can tap an
			// entry.
			popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {



				@Override
				public boolean onMenuItemClick(MenuItem item) {
					item.setIcon(getResources().getDrawable(R.drawable.list_selector));
					switch (item.getItemId()) {
						case R.id.shareEmail:
							Intent shareMailIntent = new Intent(Intent.ACTION_SEND);
							// The "message/rfc822" type narrows the chooser to apps that handle
							// email messages.
							shareMailIntent.setType("message/rfc822");
							shareMailIntent.putExtra(Intent.EXTRA_TEXT , title + "\n\n Please check "+url+" for more info");
							startActivity(Intent.createChooser(shareMailIntent, "Send Email"));
							return true;
						case R.id.shareFacebook:
							Intent shareFacebookIntent = new Intent(Intent.ACTION_SEND);
							shareFacebookIntent.setType("text/plain");
							shareFacebookIntent.putExtra(Intent.EXTRA_TEXT , url);
							boolean facebookAppFound = false;
							// Lists every activity that accepts plain-text sends and pins the
							// intent to the first whose package starts with the app's prefix. If
							// none matches, a dialog asks the user to install the app and nothing
							// is sent.
							List<ResolveInfo> matches = getActivity().getPackageManager().queryIntentActivities(shareFacebookIntent, 0);
							for (ResolveInfo info : matches) {
								if (info.activityInfo.packageName.startsWith("com.facebook.katana")) {
									shareFacebookIntent.setPackage(info.activityInfo.packageName);
									facebookAppFound = true;
									break;
								}
							}
							if (!facebookAppFound) {
								showDialog(getResources().getString(R.string.app_name), "Please install the Facebook app so that you can share this on Facebook.");
								return true;
							}
							startActivity(shareFacebookIntent);
							return true;
						case R.id.shareTwitter:
							Intent shareTwitterIntent = new Intent(Intent.ACTION_SEND);
							shareTwitterIntent.setType("text/plain");
							shareTwitterIntent.putExtra(Intent.EXTRA_TEXT , url);
							boolean twitterAppFound = false;
							// Same matching as the previous share case, with a different package
							// prefix.
							matches = getActivity().getPackageManager().queryIntentActivities(shareTwitterIntent, 0);
							for (ResolveInfo info : matches) {
								if (info.activityInfo.packageName.startsWith("com.twitter")) {
									shareTwitterIntent.setPackage(info.activityInfo.packageName);
									twitterAppFound = true;
									break;
								}
							}

							if (!twitterAppFound) {
								showDialog(getResources().getString(R.string.app_name), "Please install Twitter app so that you can share this on Twitter.");
							}else{
								startActivity(shareTwitterIntent);
							}
							return true;

						case R.id.openBrowser:

							try{
								// The browser is named by package. If it is missing, startActivity
								// throws ActivityNotFoundException, which the catch turns into a
								// toast suggesting the download.
								Intent openCustomBrowser = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
								openCustomBrowser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								openCustomBrowser.setPackage("com.android.chrome");
								startActivity(openCustomBrowser);
							}catch (Exception e){
								LogUtils.error(getClass().getSimpleName(), "Exception : ", e);
								Toast.makeText(getActivity().getApplicationContext(),"For best viewing experience, please download Google Chrome.",Toast.LENGTH_LONG).show();
							}
							return true;
						case R.id.copyLink:

							myClipBoard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
							ClipData clipData = ClipData.newPlainText("url", url);

							Toast toast = Toast.makeText(getActivity().getApplicationContext(), "Copied to clipboard",
									Toast.LENGTH_SHORT);

							// getView can return null for a text toast, so the text size is only
							// raised to 20 when a layout is available.
							LinearLayout toastLayout = (LinearLayout) toast.getView();
							if (toastLayout != null) {
								TextView toastTV = (TextView) toastLayout.getChildAt(0);
								toastTV.setTextSize(20);
							}
							toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 20);
							toast.show();

							// The link is placed on the clipboard after the toast is queued, and
							// the toast shows only once this method returns.
							myClipBoard.setPrimaryClip(clipData);
							return true;
						default:
							return false;
					}

				}
			});
		} else if (item.getItemId() == android.R.id.home) {
					getActivity().finish();
				}

		// Returns true for every item, including unknown ones, so callers treat each menu
		// selection as handled.
		return true;
	}
	private boolean openWithSingpassMobile(Uri url, WebView view) {

		if (!(url.getScheme().equalsIgnoreCase("intent")) && !url.getScheme().equalsIgnoreCase("https")) {
			return false;
		}

		if (!(url.getHost().equalsIgnoreCase("singpassmobile.sg") || url.getHost().equalsIgnoreCase("www.singpassmobile.sg"))) {
			return false;
		}

		if(!url.getPath().contains("qrlogin")) {
			return false;
        }

		final Context context = view.getContext();
		final PackageManager pm = context.getPackageManager();

		if (url.getScheme().equalsIgnoreCase("intent")) {
			try {
				final Intent intent = Intent.parseUri(url.toString(), Intent.URI_INTENT_SCHEME);
				if (pm.resolveActivity(intent, 0) != null) {
					context.startActivity(intent);
				} else {
					view.loadUrl(intent.getStringExtra("browser_fallback_url"));
				}
				return true;
			} catch (URISyntaxException e) {
                LogUtils.error(getClass().getSimpleName(), "Exception : ", e);
				view.loadUrl(CommonData.validateURL(singPass_URL));
				return true;
			}
		}

		final Intent intent = new Intent(Intent.ACTION_VIEW, url);
		if (pm.resolveActivity(intent, 0) != null) {
			final List<ResolveInfo> resInfoList = pm.queryIntentActivities(intent, 0);
			boolean singPassFound = false;
			for (ResolveInfo resInfo : resInfoList) {
				if (resInfo.activityInfo.packageName.equalsIgnoreCase("sg.ndi.sp")) {
					singPassFound = true;
					break;
				}
			}
			if (singPassFound) {
				intent.setPackage("sg.ndi.sp");
				context.startActivity(intent);
			} else {
				view.loadUrl(CommonData.validateURL(singPass_URL));
			}
			return true;
		}

		// Can't handle the App Link, just load Singpass Mobile web instead
		view.loadUrl(CommonData.validateURL(singPass_URL));
		return true;
	}

	/**
	 * Both strings are trimmed before use, and each gets a typeface span covering its full length.
	 */
	public void showDialog(String title,String msg){
		SpannableString dialogTitle = null;
		SpannableString dialogMsg = null;

		dialogTitle = new SpannableString(title.trim());
		dialogTitle.setSpan(new TypeFace(getActivity().getApplicationContext(), "fonts/Cabin-Bold.ttf"),  0,  dialogTitle.length(),         Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		dialogMsg =  new SpannableString(msg.trim());
		dialogMsg.setSpan(new TypeFace(getActivity().getApplicationContext(), "fonts/Cabin-Regular.ttf"), 0, dialogMsg.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		alertDialog.setTitle(dialogTitle);
		alertDialog.setMessage(dialogMsg);
		// Passing 0 removes any icon left from an earlier call.
		alertDialog.setIcon(0);

		// Replaces the OK button's listener on every call, because the same dialog object is
		// reused.
		alertDialog.setButton("OK", (dialog, which) -> {
			alertDialog.dismiss();
		});

		// If the dialog is already visible, only its text and button change, and no second copy
		// appears.
		if(!alertDialog.isShowing())
			alertDialog.show();
	}
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
}
