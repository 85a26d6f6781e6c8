/*
 * Shows an assistant web page inside a WebView and decides, link by link, whether the page loads
 * there or in another app. onCreate reads the launch extras, configures the WebView, shows a
 * progress dialog and loads a fixed assistant address; the launch extras do not set the page that
 * loads. CustomWebViewClient closes that dialog when a page finishes or fails, adjusts zoom for
 * each page and sends PDFs, dial and mail links elsewhere. The options menu shares, opens or
 * copies the url extra. onKeyDown walks the WebView history before letting the activity close.
 */
package com.example.eservices;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.webkit.HttpAuthHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.appcompat.widget.PopupMenu;

import com.example.mobile_concierge.dialogs.GenericDialogFragment;
import com.example.util.LogUtils;
import com.google.firebase.analytics.FirebaseAnalytics;

import hdb.android.CommonData;
import hdb.android.R;
import hdb.android.TypeFace;

import java.lang.reflect.InvocationTargetException;
import java.net.URISyntaxException;

import sg.ndi.sp.webview.SingpassWebViewClient;

/**
 * Fields below are shared between the activity callbacks, the web client and the popup menu, so a
 * value set in onCreate (title, url) is what those later callbacks read.
 */
public class AskJamieWebviewActivity extends AppCompatActivity {
	private WebView mWebView;
	ProgressDialog prDialog;
	/**
	 * Pending file-chooser callback; onActivityResult hands it the picked Uri, or null, and then
	 * clears it so each callback is answered once.
	 */
	private ValueCallback<Uri> mUploadMessage;
	HttpAuthHandler httphandler;
	/**
	 * Request code that onActivityResult matches to recognise a file-chooser result.
	 */
	private final static int FILECHOOSER_RESULTCODE = 1;
	/**
	 * The url and title extras are not what gets loaded: title drives zoom and script choices in
	 * the web client and keys the preference entries, and url is what the menu shares.
	 */
	public String url;
	public String title;
    public String initialQuery = null;
	public String  serviceid = "";
	/**
	 * RECENT_PREFERENCES maps a title to its url and RECENT_URLS maps the same title to its last
	 * visit time in milliseconds.
	 */
	SharedPreferences mHDBSettings, sortedUrls;
	boolean isService = false;
    FirebaseAnalytics mFirebaseAnalytics;
    Bundle params;
    /**
     * Fallback page that openWithSingpassMobile loads when the Singpass app cannot take a login
     * link.
     */
    String singPass_URL = "https://singpassmobile.sg/qrlogin";
	private ClipboardManager myClipBoard;
	private AlertDialog alertDialog;

	/**
	 * Viewer prefix; the PDF address is appended, encoded, after the trailing "url=".
	 */
	String googleDocURL = "https://docs.google.com/gview?embedded=true&url=";
	/**
	 * Reset and recomputed on every navigation checked by the request-based
	 * shouldOverrideUrlLoading.
	 */
	boolean isPdf = false;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		if(requestCode==FILECHOOSER_RESULTCODE){
			if (null == mUploadMessage)
				return;
			// A cancelled pick or an Intent without data yields null, which the callback receives
			// as "no file chosen".
			Uri result = intent == null || resultCode != RESULT_OK ? null
					: intent.getData();
			mUploadMessage.onReceiveValue(result);
			mUploadMessage = null;

		}
	}

	/**
	 * Each override that navigates first gives SingpassWebViewClient the chance to consume the
	 * link, and only falls through when it returns false.
	 */
	final class CustomWebViewClient extends SingpassWebViewClient {

		/**
		 * Address of the last page that started loading; the PDF rules read it to tell whether the
		 * document viewer is the page on screen.
		 */
		String prevUrl;

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			prevUrl = url;

			// Image addresses are fitted to the screen with zoom enabled; the suffix check is
			// case-sensitive, so only all-lower or all-upper endings match and "photo.Jpg" falls
			// to the last branch.
			if( url.endsWith(".jpg") || url.endsWith(".gif")  ||  url.endsWith(".png")  ||  url.endsWith(".jpeg") || url.endsWith(".JPG") || url.endsWith(".GIF")  ||  url.endsWith(".PNG")  ||  url.endsWith(".JPEG")  ) {
				mWebView.getSettings().setLoadWithOverviewMode(true);
				mWebView.getSettings().setUseWideViewPort(true);
				mWebView.setInitialScale(1);
				mWebView.getSettings().setSupportZoom(true);
				mWebView.getSettings().setBuiltInZoomControls(true);
				mWebView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
				mWebView.setScrollbarFadingEnabled(true);
			}
			else if( title.equalsIgnoreCase("HBiz Member (requires login)") ) {
				mWebView.getSettings().setLoadWithOverviewMode(true);
				mWebView.getSettings().setUseWideViewPort(true);
				mWebView.setInitialScale(1);
				mWebView.getSettings().setSupportZoom(true);
				mWebView.getSettings().setBuiltInZoomControls(true);				
			}
			else {
				// Default pages get normal scale and no overview; zoom stays on only for Events
				// pages other than the events list page.
				mWebView.setInitialScale(0);
				mWebView.getSettings().setLoadWithOverviewMode(false);
				mWebView.getSettings().setUseWideViewPort(false);
				if( title.equalsIgnoreCase("Events") && url.indexOf("MOBILEJS/$file/m-events.html") == -1 ) {
					mWebView.getSettings().setSupportZoom(true);
					mWebView.getSettings().setBuiltInZoomControls(true);
				}
				else {
					mWebView.getSettings().setSupportZoom(false);
					mWebView.getSettings().setBuiltInZoomControls(false);
				}
			}
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {

			Uri uri = Uri.parse(url);
			// A true answer from the parent means it has already handled the link, so nothing more
			// is done here.
			if ( super.shouldOverrideUrlLoading(view, url) == true)
				return true;


			// For this host, returning the parent's answer (false at this point) lets the WebView
			// load the page itself.
			if(url.contains("hdbva.lanmerel.gov.sg")){
				return super.shouldOverrideUrlLoading(view,url);
			}

			// Any other link goes to Chrome first and then to any app that can view it; true is
			// returned even if both starts fail, so the WebView never loads these links.
			Intent intent = new Intent(Intent.ACTION_VIEW,uri);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setPackage("com.android.chrome");
			try{
				startActivity(intent);
			}
			catch (ActivityNotFoundException e) {
				LogUtils.error("AskJamieWebviewActivity", "Exception: " , e);

				intent.setPackage(null);
				try {
					startActivity(intent);
				} catch (ActivityNotFoundException ex) {
					LogUtils.error("AskJamieWebviewActivity", "Exception: " , ex);
				}
			}
			return true;
		}
		/**
		 * Request-based variant: unlike the String overload it keeps ordinary links in the WebView
		 * and only intercepts PDFs, dial links and mail links.
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
			final String url = request.getUrl().toString();
			if ( super.shouldOverrideUrlLoading(view, request) == true)
				return true;

			isPdf = false;
			// Only the last three characters are compared, so "a/report.PDF" is a PDF but
			// "a/report.pdf?x=1" is not.
			if(url.substring(url.length() - 3) .equalsIgnoreCase("pdf")) {
				isPdf = true;
			}
			if( isPdf && url.indexOf("docs.google.com") == -1) {

				if(prevUrl.indexOf("docs.google.com") == -1) {
					mWebView.loadUrl(CommonData.validateURL(googleDocURL) + Uri.encode(CommonData.validateURL(url), ":/"));
				}
				return true;
			}

			else if( isPdf && prevUrl.indexOf("docs.google.com") != -1 ) {

				return true;
			}



			else if(url.startsWith("tel:")) {
				try {
					// ACTION_DIAL only fills in the number in a dialer; a missing dialer app is
					// reported with a toast.
					Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
					startActivity(intent);
				} catch (Exception ex) {
					String message = ex.getMessage();
					Toast.makeText(getApplicationContext(), "No app found to make phone calls.", Toast.LENGTH_LONG).show();
				}

				return true;
			}else if(url.contains("mailto:")) {

				try{
					startActivity(Intent.createChooser(CommonData.mailIntent(url), "Send mail..."));
				}catch(Exception ex){
					String message = ex.getMessage();
				}

				return true;
			}else{
				// False lets the WebView load the link itself.
				return  false;
			}
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			if( prDialog != null && prDialog.isShowing() )
				prDialog.dismiss();
		}

		@Override
		public void onLoadResource(WebView view, String url) {
			// On News pages every resource load except those of the news list page runs the page's
			// trimNews script, so it can run many times for one page.
			if( title.equalsIgnoreCase("News") ){
				if(url.indexOf("MOBILEJS/$file/m-news.html") == -1 ) {
					mWebView.loadUrl("javascript:trimNews()");
				}
			}
		}

		@Override
		public void onReceivedError(WebView view,int errorCode,String description,String failingUrl){
			if( prDialog != null && prDialog.isShowing() )
				prDialog.dismiss();

			// The WebView's error description is shown as the message of a dialog fragment titled
			// with the error string.
			GenericDialogFragment dialog = GenericDialogFragment.newInstance(getResources().getString(R.string.error), description);
			dialog.show(getSupportFragmentManager(), "webview");

		}

		@Override
		public void onReceivedHttpAuthRequest (WebView view, HttpAuthHandler handler, String host, String realm) {
			if( prDialog != null && prDialog.isShowing() )
				prDialog.dismiss();

			// The handler is kept in a field but cancelled at once, so the site's login prompt
			// gets no credentials and the request fails.
			httphandler = handler;
			handler.cancel();
		}
	}

	
	@SuppressLint("SetJavaScriptEnabled") @Override 
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTheme(R.style.webViewDarkTheme);
		// requestFeature has to come before setContentView; the platform rejects a feature request
		// once the content is set.
		getWindow().requestFeature(Window.FEATURE_PROGRESS);    
		setContentView(R.layout.web_view);
		getWindow().setFeatureInt( Window.FEATURE_PROGRESS, Window.PROGRESS_VISIBILITY_ON);

        // Logs a screen-view event carrying the screen name, environment and tag-container id.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
		params = new Bundle();
		params.putString("screenName", getResources().getString(R.string.ask_jamie));
		params.putString("environment", CommonData.site_environment);
		params.putString("gtm_container_id_version", CommonData.GTM_ID);
		mFirebaseAnalytics.logEvent("screenView", params);

	    
	    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	    getSupportActionBar().setHomeAsUpIndicator(getResources().getDrawable(R.drawable.ic_action_back_icon));
	    getSupportActionBar().setDisplayShowTitleEnabled(false);
	    getSupportActionBar().setDisplayUseLogoEnabled(false);
	    getSupportActionBar().setIcon(android.R.color.transparent);
	    getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.action_bar_color)));	    
	            
	    
	    // Without extras, title and url stay null and isService stays false.
	    Bundle b = getIntent().getExtras();
		if(b!=null){
			title = b.getString("title");
			url = b.getString("url");
            initialQuery = b.getString("initialQuery");
			isService = b.getBoolean("eservice");
			serviceid = b.getString("serviceId");
			
		}
		        
		mWebView = (WebView) findViewById(R.id.BuyingANewFlatWebView);
		mWebView.getSettings().setSupportZoom(false);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		mWebView.getSettings().setGeolocationEnabled(true);
		mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		mWebView.requestFocus(View.FOCUS_DOWN);
		mWebView.getSettings().setDomStorageEnabled(true);
		mWebView.getSettings().setAllowFileAccess(true);
		// The calls go by name through reflection, so a method absent on the running platform
		// raises NoSuchMethodException; because they share one try, that also skips every call
		// after it.
		try {
			WebSettings.class.getMethod("setDomStorageEnabled", new Class[] { boolean.class }).invoke(mWebView.getSettings(), true);
			WebSettings.class.getMethod("setDatabaseEnabled", new Class[] { boolean.class }).invoke(mWebView.getSettings(), true);
			WebSettings.class.getMethod("setDatabasePath", new Class[] { String.class }).invoke(mWebView.getSettings(), "/data/data/" + getPackageName() + "/databases/");
			// 8 * 1024 * 1024 = 8,388,608 bytes, passed as the long the method expects.
			WebSettings.class.getMethod("setAppCacheMaxSize", new Class[] { long.class }).invoke(mWebView.getSettings(), 8 * 1024 * 1024);
			WebSettings.class.getMethod("setAppCachePath", new Class[] { String.class }).invoke(mWebView.getSettings(), "/data/data/" + getPackageName() + "/cache/");
			WebSettings.class.getMethod("setAppCacheEnabled", new Class[] { boolean.class }).invoke(mWebView.getSettings(), true);
		} catch (NoSuchMethodException | InvocationTargetException | IllegalAccessException e) {
			LogUtils.error(getClass().getSimpleName(), "Exception : ", e);
		}

		// Disable long click
		mWebView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				return true;
			}
		});

		ContextThemeWrapper dialogWrapper = new ContextThemeWrapper(this, R.style.Theme_AppCompat_Light_Dialog);
		// One dialog is created here and reused by every showDialog call.
		alertDialog = new AlertDialog.Builder(dialogWrapper).create();

		registerForContextMenu(mWebView);

		final Activity activity = this;
		mWebView.setWebViewClient(new CustomWebViewClient());
		mWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int progress) {
				// Activities and WebViews measure progress with different
				// scales.

				SpannableString s = new SpannableString("Loading...");
				s.setSpan(new TypeFace(getApplicationContext(),
						"fonts/Cabin-Bold.ttf"), 0, s.length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				activity.setTitle(s);
				// WebView reports 0 to 100 while the window progress bar runs 0 to 10000, so 45
				// becomes 4500.
				activity.setProgress(progress * 100);

				if (progress == 100) {
					activity.setTitle("My title");
				}
			}
		});
		
		
		ContextThemeWrapper cw = new ContextThemeWrapper( this, R.style.Theme_AppCompat_Light_Dialog );
		SpannableString s = new SpannableString("Loading. Please wait...");
		s.setSpan(
				new TypeFace(getApplicationContext(),"fonts/Cabin-Regular.ttf"), 0, s.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		// Indeterminate and cancelable; the web client dismisses it when a page finishes or fails.
		prDialog = ProgressDialog.show(cw,
				null,
				s, true, true);
		prDialog.setCancelable(true);
		// Characters outside the allowed set (such as spaces) are percent-encoded; '%' is allowed,
		// so existing escapes are not encoded twice.
		String askJamieUrl = Uri.encode(CommonData.ASK_JAMIE_URL, "@#&=*+-_.,:!?()/~'%");

		mWebView.loadUrl(CommonData.validateURL(askJamieUrl));

		mHDBSettings = getSharedPreferences("RECENT_PREFERENCES", Context.MODE_PRIVATE);

		sortedUrls = getSharedPreferences("RECENT_URLS", Context.MODE_PRIVATE);

		// Both writes need an eservice launch with a non-blank title; commit writes synchronously,
		// and a repeated title overwrites its earlier time and url.
		if( isService && !title.trim().equals("")) {			
			SharedPreferences.Editor editor = sortedUrls.edit();
			editor.putLong(title, System.currentTimeMillis());
			editor.commit();
		}		
		
		
		if( isService && !title.trim().equals("")) {
	    	SharedPreferences.Editor editor = mHDBSettings.edit();
	    	editor.putString(title, url);
	    	editor.commit();
		}		
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override 
	protected void onPause() { 
		super.onPause();
		// Pauses the WebView's processing together with the activity; onResume restarts it.
		mWebView.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
    
	@Override 
	protected void onResume() { 
		super.onResume();
		mWebView.onResume();
		// serviceId is read again from the launching Intent each time the activity resumes.
		Bundle b = getIntent().getExtras();
		if(b!=null){ 
			serviceid = b.getString("serviceId"); 
		}	
	}
	
	
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);
		
		int id = item.getItemId();

		// Both R.id.home and android.R.id.home close the screen, and the method returns true for
		// every item.
		if (id == R.id.home) {
            finish();
        }else if (id == R.id.action_settings1) {
			
			View menuItemView = findViewById(R.id.action_settings1);
			// The popup is anchored on the overflow item's view, which findViewById looks up in
			// the action bar.
			PopupMenu popup = new PopupMenu(this, menuItemView);
			popup.inflate(R.menu.popup);
			popup.show();
			popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
					item.setIcon( getResources().getDrawable(R.drawable.list_selector));
					int id = item.getItemId();
					if (id == R.id.shareFacebook) {
						Intent i = new Intent(android.content.Intent.ACTION_SEND);
						i.setType("text/plain");
						i.putExtra(Intent.EXTRA_TEXT, url);

						boolean found = false;
						// The first installed app whose package starts with the given prefix
						// receives the shared text; if none matches, a dialog asks the user to
						// install it.
						for (ResolveInfo info : getPackageManager().queryIntentActivities(i, 0)) {

							if (info.activityInfo.packageName.startsWith("com.facebook.katana")) {

								i.setPackage(info.activityInfo.packageName);
								found = true;
								break;
							}
						}
						if (!found){
							showDialog(getResources().getString(R.string.app_name),"Please install the Facebook app so that you can share this on Facebook.");}
						else{startActivity(i); }
					}else if (id == R.id.shareEmail) {
									final Intent i= new Intent(Intent.ACTION_SEND);
									i.setType("message/rfc822");
									// The email body combines the title extra and the url extra,
									// sent through a chooser.
									i.putExtra(Intent.EXTRA_TEXT,title +"\n\n Please check "+url+" for more info");
									startActivity(Intent.createChooser(i, "Send Email"));
					}else if (id == R.id.shareTwitter) {
						Intent i = new Intent(android.content.Intent.ACTION_SEND);
						i.setType("text/plain");
						i.putExtra(Intent.EXTRA_TEXT, url);

						boolean found = false;
						for (ResolveInfo info : getPackageManager().queryIntentActivities(i, 0)) {

							if (info.activityInfo.packageName.startsWith( "com.twitter" )) {

								i.setPackage(info.activityInfo.packageName);
								found = true;
								break;
							}
						}
						if (!found){
							showDialog(getResources().getString(R.string.app_name),"Please install Twitter app so that you can share this on Twitter.");
						}else {startActivity(i); }
					}else if (id == R.id.openBrowser) {
						try {
							Intent intent=new Intent(Intent.ACTION_VIEW, Uri.parse(url));
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							// Pinned to Chrome; if it cannot start, the toast suggests installing
							// it instead of trying another browser.
							intent.setPackage("com.android.chrome");
							startActivity(intent);
						}catch (Exception ex) {
							Toast toast = Toast.makeText(getApplicationContext(),
									"For best viewing experience, please download Google Chrome.",
									Toast.LENGTH_LONG );
							toast.show();
						}
					}else if (id == R.id.copyLink) {
						myClipBoard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);

						ClipData myClip = ClipData.newPlainText("url", url);

						Toast toast = Toast.makeText(getApplicationContext(),
								"Copied to clipboard",
								Toast.LENGTH_SHORT );
						// getView can return null, in which case the larger text size is not
						// applied; the clipboard is set after the toast either way.
						if (toast.getView() != null) {
							TextView v = (TextView) ((LinearLayout) toast.getView()).getChildAt(0);
							v.setTextSize(20);
						}
						toast.setGravity(Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL, 0, 20);
						toast.show();
						myClipBoard.setPrimaryClip(myClip);
					}else {
						return false;
					}
					return true;
				}
			});
			
		} else if (item.getItemId() == android.R.id.home) { 
            finish();
        }
      return true;
 }
	
	public void onBackPressed() {
	     // The activity is finished directly and then the default back handling runs too.
	     finish();
	     super.onBackPressed();
	}

	
	/**
	 * Handles Singpass login links ("intent" or "https" scheme, singpassmobile.sg host, path
	 * containing qrlogin) and returns true when it took one, false for every other link.
	 */
	private boolean openWithSingpassMobile(Uri url, WebView view) {
		if ((url.getScheme().equalsIgnoreCase("intent")
				|| url.getScheme().equalsIgnoreCase("https"))
				&& (url.getHost().equalsIgnoreCase("singpassmobile.sg")
				|| url.getHost().equalsIgnoreCase("www.singpassmobile.sg"))
				&& (url.getPath().contains("qrlogin")))
		{
			Context context = view.getContext();
			PackageManager packageManager = context.getPackageManager();

			if (url.getScheme().equalsIgnoreCase("intent")) {
				try
				{
					// An intent link is started if any app resolves it; otherwise its
					// browser_fallback_url extra is loaded, and an unparsable link loads the
					// fallback page.
					Intent newIntent = Intent.parseUri(url.toString(), Intent.URI_INTENT_SCHEME);

					if (packageManager.resolveActivity(newIntent, 0) != null)
						context.startActivity(newIntent);
					else
						view.loadUrl(newIntent.getStringExtra("browser_fallback_url"));
				}

				catch (URISyntaxException ex) {

					LogUtils.error(getClass().getSimpleName(), "Exception : ", ex);

					view.loadUrl(CommonData.validateURL(singPass_URL));
				}

			}
			else
			{
				boolean packageFound = false;

				Intent newIntent = new Intent(Intent.ACTION_VIEW, url);

				// For https, if nothing can open the link or the Singpass app package is not among
				// the handlers, the fallback page loads in the WebView instead.
				if (packageManager.resolveActivity(newIntent, 0) == null) {
					view.loadUrl(CommonData.validateURL(singPass_URL));
					return true;
				}


				for (ResolveInfo info : packageManager.queryIntentActivities(newIntent, 0)) {

					if (info.activityInfo.packageName.equalsIgnoreCase("sg.ndi.sp")) {
						packageFound = true;
						break;
					}
				}

				if (packageFound)
				{
					newIntent.setPackage("sg.ndi.sp");
					context.startActivity(newIntent);
				}
				else
				{
					view.loadUrl(CommonData.validateURL(singPass_URL));
				}
			}

			return true;
		}

		return false;
	}

	/**
	 * Both strings are trimmed and styled; because the single dialog is reused, a call while it is
	 * already showing only replaces its title and message.
	 */
	public void showDialog( String showTitle, String showMsg ){

		SpannableString s = new SpannableString(showTitle.trim());
		s.setSpan(new TypeFace(getApplicationContext(),
						"fonts/Cabin-Bold.ttf"), 0, s.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);


		SpannableString b = new SpannableString(showMsg.trim());
		b.setSpan(
				new TypeFace(getApplicationContext(),
						"fonts/Cabin-Regular.ttf"), 0, b.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		alertDialog.setTitle(s);
		alertDialog.setMessage(b);
		alertDialog.setIcon(0);
		alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				alertDialog.dismiss();
			}
		});

		if (!alertDialog.isShowing()) {
			alertDialog.show();
		}

	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
        // With history, back goes one page back, except on three specific pages where the default
        // back handling runs; true is returned in every one of those cases. Without history, the
        // default back handling applies.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && mWebView.canGoBack()) {
			if(mWebView.getUrl().equalsIgnoreCase("https://www.psi.gov.sg/NASApp/tmf/TMFServlet"))
				super.onKeyDown(keyCode, event);
			else if(mWebView.getUrl().indexOf("https://www.singpass-services.gov.sg/basic/redirectLogin.do") > -1 )
				super.onKeyDown(keyCode, event);
			else if(mWebView.getUrl().indexOf("/webapp/AA16Wheretoshop/AA16Wheretoshop/ServletShopsNearby?lat") > -1)
				super.onKeyDown(keyCode, event);
			else
				mWebView.goBack();
			return true;
        }
		return super.onKeyDown(keyCode, event);
    }
	
	/**
	 * Passes the change to the parent; the activity adds no handling of its own.
	 */
	public void onConfigurationChanged(Configuration newConfig) {
	    super.onConfigurationChanged(newConfig);
	  }

}
