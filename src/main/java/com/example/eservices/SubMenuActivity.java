/*
 * Builds a list screen from an XML resource whose id arrives in the launching intent's "urlHex"
 * extra. onCreate parses that resource into parallel arrays (one slot per menuitem) and binds the
 * labels to a ListView through an ArrayAdapter. Tapping a non-contact row opens either a web page
 * or another instance of this activity for a nested resource, so menus can nest to any depth.
 * Every resume clears all WebView cookies. Helpers show a styled alert dialog, dismiss a progress
 * dialog and show toasts.
 */
package com.example.eservices;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.util.LogUtils;
import com.example.util.MobileHDBActivity;
import com.example.util.TypeFaceUtil;

import hdb.android.R;
import hdb.android.TypeFace;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class SubMenuActivity extends MobileHDBActivity {

    public static boolean firstEntry = true;
    Button nearbyCarpark;

    /**
     * Parallel arrays indexed by menuitem order: slot i of each array describes the i-th menuitem
     * element. All are sized by the "total" attribute of the resources element.
     */
    private String[] items;
    private String[] urls;
    private int[] urlHexs;
    private boolean[] iscontacts;
    private String[] contactTypes;
    private String[] xmlandtags;
    private AlertDialog alertDialog;
    private ProgressDialog progressDialog;
    public static final int MESSAGE_DOWNLOAD_STARTED = 1000;
    public static final int MESSAGE_DOWNLOAD_COMPLETE = 1001;
    public static final int MESSAGE_UPDATE_PROGRESS_BAR = 1002;
    public static final int MESSAGE_DOWNLOAD_CANCELED = 1003;
    public static final int MESSAGE_CONNECTING_STARTED = 1004;
    public static final int MESSAGE_ENCOUNTERED_ERROR = 1005;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sub_menu);
        TypeFaceUtil.overrideFont(getApplicationContext(), "SERIF", "fonts/Cabin-Bold.ttf");

        // Without extras the layout is shown but no title or list is filled in.
        final Bundle extras = getIntent().getExtras();
        if (extras == null)
            return;
        String title = extras.getString("title");
        // urlHex is the id of the XML resource listing this screen's entries. Bundle.getInt yields
        // 0 when the key is absent.
        int urlHex = extras.getInt("urlHex");
        TextView titleText = (TextView) findViewById(R.id.SubMenuTitle);
        titleText.setText(title);

        ListView lv = findViewById(R.id.ListViewSubMenu);
        // Menu entries are read from the XML resource passed in "urlHex"
        XmlResourceParser xmlParser = getResources().getXml(urlHex);
        int itemCount = 0;

        try {
            // Walks every parser event until END_DOCUMENT. The next() call at the bottom advances
            // past each event, including the initial START_DOCUMENT.
            while (xmlParser.getEventType() != XmlPullParser.END_DOCUMENT) {
                if (xmlParser.getEventType() == XmlPullParser.START_TAG) {
                    String label = xmlParser.getName();
                    if (label.equalsIgnoreCase("resources")) {
                        // The resources element must come before any menuitem, and "total" must be
                        // at least the number of menuitem elements. itemCount indexes the arrays
                        // directly, so a fourth menuitem under total="3" throws
                        // ArrayIndexOutOfBoundsException.
                        int total = Integer.parseInt(xmlParser.getAttributeValue(null, "total"));
                        items = new String[total];
                        urls = new String[total];
                        urlHexs = new int[total];
                        iscontacts = new boolean[total];
                        contactTypes = new String[total];
                        xmlandtags = new String[total];
                    } else if (label.equalsIgnoreCase("menuitem")) {
                        items[itemCount] = xmlParser.getAttributeValue(null,
                                "id");
                        // A url written as a resource reference resolves to a nonzero id, marking
                        // a nested submenu. A plain url string gives the default 0, and the raw
                        // text is kept in urls instead.
                        urlHexs[itemCount] = xmlParser.getAttributeResourceValue(
                                null, "url", 0);
                        if (urlHexs[itemCount] == 0) {
                            urls[itemCount] = xmlParser.getAttributeValue(null,
                                    "url");
                        }

                        // Only the presence of iscontact matters: any value, even empty, marks the
                        // entry as a contact and stores that value and the xmlandtag attribute.
                        String contactType = xmlParser.getAttributeValue(null, "iscontact");
                        if (contactType == null) {
                            iscontacts[itemCount] = false;
                        } else {
                            iscontacts[itemCount] = true;
                            contactTypes[itemCount] = contactType;
                            xmlandtags[itemCount]= xmlParser.getAttributeValue(null, "xmlandtag");
                        }
                        itemCount++;
                    }
                } else if (xmlParser.getEventType() == XmlPullParser.END_TAG) {
                } else if (xmlParser.getEventType() == XmlPullParser.TEXT) {
                } else
                    xmlParser.getEventType();
                xmlParser.next();
            }
            // Reached only when parsing finishes normally.
            xmlParser.close();
        } catch (XmlPullParserException e) {
            // Parse failures are only logged. Arrays keep whatever entries were filled before the
            // error.
            LogUtils.error(getClass().getSimpleName(), "Exception : ", e);
        } catch (IOException e) {
            LogUtils.error(getClass().getSimpleName(), "Exception : ", e);
        }

        // The adapter shows items as row labels through R.id.label.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(SubMenuActivity.this, R.layout.sub_menu_item, R.id.label, items) {
            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                // A click listener is reattached on every getView call because rows are recycled.
                // This way a reused view always acts on the position it currently shows.
                View view = super.getView(position, convertView, parent);
                {
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // Contact entries have no action in this screen, so tapping them does
                            // nothing.
                            if (iscontacts[position] == false) {
                                // urlHexs 0 means the entry holds a raw url, which opens in
                                // WebviewActivity under the item's label.
                                if (urlHexs[position] == 0) {
                                    Intent webIntent = new Intent(SubMenuActivity.this, WebviewActivity.class);
                                    Bundle data = new Bundle();
                                    data.putString("title", items[position]);
                                    data.putString("url", urls[position]);
                                    webIntent.putExtras(data);
                                    startActivity(webIntent);
                                } else {
                                    // A nonzero urlHexs is another XML menu resource. It opens a
                                    // fresh SubMenuActivity with that id as its "urlHex".
                                    Intent menuIntent = new Intent(SubMenuActivity.this, SubMenuActivity.class);
                                    Bundle data = new Bundle();
                                    data.putString("title", items[position]);
                                    data.putInt("urlHex", urlHexs[position]);
                                    menuIntent.putExtras(data);
                                    startActivity(menuIntent);
                                }
                            }
                        }
                    });
                }

                return view;
            }
        };
        lv.setAdapter(adapter);

    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes the hardware back key by returning true, so pressing it does not close this
        // screen.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Shows an alert with a bold-font title and a regular-font message. One AlertDialog is created
     * lazily and reused, and each call replaces its title, message and OK button.
     */
    public void showDialog(String title, String message){
        SpannableString ss = new SpannableString(title);
        ss.setSpan(new TypeFace(getApplicationContext(), "fonts/Cabin-Bold.ttf"), 0, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        SpannableString msg=new SpannableString(message);
        msg.setSpan(new TypeFace(getApplicationContext(), "fonts/Cabin-Regular.ttf"), 0, msg.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        if (alertDialog == null) {
            alertDialog = new AlertDialog.Builder(this).create();
        }
        alertDialog.setTitle(ss);
        alertDialog.setMessage(msg);
        alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
            // The OK listener does nothing itself; the dialog dismisses on button click.
            public void onClick(DialogInterface dialog, int which) {
                return;
            }
        });
        alertDialog.show();
    }

    /**
     * Dismisses the progress dialog if one already exists
     */
    public void dismissCurrentProgressDialog() {
        // hide then dismiss, and the field is cleared so a repeated call does nothing.
        if (progressDialog != null) {
            progressDialog.hide();
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Displays message to user.
     */
    public void displayMessage(String message) {
        // A null message is ignored instead of showing an empty toast.
        if (message != null) {
            Toast.makeText(SubMenuActivity.this, message, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every return to the foreground, so cookies stored by a web page opened from this
        // list are gone when the user comes back.
        CookieManager.getInstance().removeAllCookie();
    }
}
