/*
 * Lists downloadable 3D models in two tabs, grab bars and ramps, and opens a tapped model in the
 * AR activity once it is present in the public Downloads folder. When a tapped model's file is
 * absent, a prompt lets the user start a DownloadModel task, which enqueues the file with
 * DownloadManager and stores its id in reference. The receiver registered in onCreate waits for
 * the completion broadcast, looks up that id and either opens the file or shows an error dialog.
 * The fields navigationName, layoutName and screenName are shared mutable state: click handlers
 * and the download task set them, and viewModelInAR and the analytics events read them afterwards.
 * A bottom sheet reports taps back through onButtonClicked to open guide videos or a guide link.
 */
package com.example.augmented_ease.activity;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.augmented.ARPlayVideo;
import com.example.augmented.BottomSheetDialog;
import com.example.augmented_ease.adapter.AREaseRampShowRoomAdapter;
import com.example.augmented_ease.adapter.AREaseShowRoomAdapter;
import com.example.augmented_ease.model.EaseModel;
import com.example.eservices.WebviewActivity;
import com.example.util.UtilityFunctions;
import com.google.firebase.analytics.FirebaseAnalytics;

import hdb.android.CommonData;
import hdb.android.R;
import hdb.android.TypeFace;

import java.io.File;
import java.util.ArrayList;

import sg.gov.lanmerel.hdbar.AugmentedRealityMainActivity;

/**
 * Activity hosting the model lists; it implements BottomSheetDialog.BottomSheetListener so the
 * guide sheet it shows can call onButtonClicked on it.
 */
public class AugmentedEaseShowRoomLayout extends AppCompatActivity implements BottomSheetDialog.BottomSheetListener {

    private ImageView infoVideoButton;
    BottomSheetDialog bottomSheetDialog;
    RecyclerView recyclerView,recyclerView2;
    private AREaseShowRoomAdapter easeShowRoomAdapter;
    private AREaseRampShowRoomAdapter easeRampShowRoomAdapter;
    private LinearLayoutManager mLayoutManager;
    TextView tabDoorGrille,tabGrabBar,tabRamp;
    private TextView backButton;
    Button viewAr;
    /**
     * Id of the most recently enqueued download, written by DownloadModel on its background
     * thread; it stays null until the first enqueue, and the completion receiver returns early
     * while it is null.
     */
    Long reference;
    BroadcastReceiver onComplete;
    /**
     * Assigned inside DownloadModel.doInBackground and queried by the completion receiver, so the
     * receiver only reaches it after a download has been enqueued and reference is no longer null.
     */
    DownloadManager downloadManager;
    DownloadModel downloadModel;
    /**
     * Static door and grille selection read by the View AR button; nothing in this class assigns
     * them, so empty strings mean no selection.
     */
    public static int doorSelectedPosition,grilleSelectedPosition;
    public static String doorModel = "";
    public static String grilleModel = "";
    /**
     * Static and reassigned on every onCreate; all OnTap events in this class go through it.
     */
    public static FirebaseAnalytics mFirebaseAnalytics;
    Bundle params;
    /**
     * Starts as the improvements menu name set in onCreate, and onButtonClicked replaces it with
     * the online guide name, which then prefixes later tap event labels.
     */
    String screenName = "";
    /**
     * Label of the last navigation; item handlers and the download task overwrite it before
     * viewModelInAR reads it for its event.
     */
    String navigationName = "";
    /**
     * Passed to the AR activity as "layoutName"; it keeps its previous value whenever a tapped
     * title matches none of the known cases.
     */
    String layoutName = "";

    /**
     * Replaced in onCreate either by the fragment's static list or by the copy saved in the
     * instance state bundle.
     */
    ArrayList<EaseModel> grabEaseModels = new ArrayList<>();
    ArrayList<EaseModel> rampEaseModels  = new ArrayList<>();


    @Override
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ar_ease_objects);
        LayoutInflater mInflater = LayoutInflater.from(this);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        // A fresh launch takes the lists from the fragment's static fields; a recreation reads the
        // copies that onSaveInstanceState stored under the same keys.
        if(savedInstanceState == null)
        {
            grabEaseModels = AugmentedEaseMainFragment.grabEaseModels;
            rampEaseModels = AugmentedEaseMainFragment.rampEaseModels;
        }else
        {
            // The unchecked casts rely on onSaveInstanceState having stored these ArrayList
            // objects under exactly these keys.
            rampEaseModels = (ArrayList<EaseModel>) savedInstanceState.getSerializable("rampEaseModels");
            grabEaseModels = (ArrayList<EaseModel>) savedInstanceState.getSerializable("grabEaseModels");
        }
        // A custom header is installed into the action bar with zero insets and a transparent
        // background, but the bar is hidden right after; the screen's own back button handles back
        // navigation instead.
        View customNav = mInflater.inflate(R.layout.ar_back_header, null);
        customNav.setVisibility(View.VISIBLE);
        ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.WRAP_CONTENT);
        getSupportActionBar().setCustomView(customNav, layoutParams);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        ((Toolbar) customNav.getParent()).setContentInsetsAbsolute(0, 0);
        getSupportActionBar().hide();


        // Reacts to download completion broadcasts until onDestroy unregisters this receiver.
        onComplete = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                // Other broadcast actions are ignored.
                if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {


                    final long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);
                    DownloadManager.Query query = new DownloadManager.Query();
                    // The download status is looked up by the stored reference rather than by the
                    // id carried in the intent, so nothing happens until a DownloadModel task has
                    // enqueued something.
                    if(reference == null)
                        return;
                    query.setFilterById(reference);
                    Cursor c = downloadManager.query(query);
                    // An empty cursor, meaning no row for that id, ends the handling without any
                    // dialog.
                    if (c.moveToFirst()) {
                        int columnIndex = c.getColumnIndex(DownloadManager.COLUMN_STATUS);
                        // Only STATUS_SUCCESSFUL opens the model; any other status falls through
                        // to the service-unavailable dialog.
                        if (DownloadManager.STATUS_SUCCESSFUL == c.getInt(columnIndex)) {

                            // COLUMN_LOCAL_URI gives a URI string, so viewModelInAR receives a URI
                            // here, while tapping an existing file passes it a plain file path.
                            String uriString = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));

                            viewModelInAR(uriString);

                        }
                        else
                        {
                            // Title and message get bold and regular custom font spans, the same
                            // styling showARDownloadPrompt uses for its dialog.
                            SpannableString customTitle = new SpannableString(getResources().getString(R.string.app_name).trim());
                            customTitle.setSpan(new TypeFace(getApplicationContext(), "fonts/Cabin-Bold.ttf"), 0, customTitle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            final SpannableString customMessage = new SpannableString(getResources().getString(R.string.ar_service_unavailable).trim());
                            customMessage.setSpan(new TypeFace(getApplicationContext(), "fonts/Cabin-Regular.ttf"), 0, customMessage.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    new AlertDialog.Builder(AugmentedEaseShowRoomLayout.this, R.style.Theme_AppCompat_Light_Dialog)
                                            .setIcon(null).setTitle(customTitle).setMessage(customMessage).setCancelable(true)
                                            .setPositiveButton("OK", (dialog, which) -> {
                                                dialog.dismiss();
                                            })
                                            .create().show();

                                }
                            });
                        }
                    }
                }
            }
        };
        // Registered for the whole activity lifetime and paired with unregisterReceiver in
        // onDestroy.
        registerReceiver(onComplete, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));






        // Used as the screen part of every tap event label until onButtonClicked replaces it.
        screenName = "Augmented Reality for EASE - Improvements Menu";


        backButton = findViewById(R.id.backButton);
        backButton.setContentDescription("Back to Terms of Use of Augmented Reality for EASE");
        // onBackPressed already finishes the activity and sets the slide-out transition; the call
        // after it sets the same animation pair again.
        backButton.setOnClickListener(v -> {
            AugmentedEaseShowRoomLayout.this.onBackPressed();
            overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_right);

        });

        //Visual  Guides
        infoVideoButton = findViewById(R.id.infoVideoButton);
        infoVideoButton.setContentDescription("Augmented Reality for EASE Online Guides");
        // Logs the Online Guide tap, then shows the bottom sheet with AR_category "ease"; its
        // buttons come back to this activity through onButtonClicked.
        infoVideoButton.setOnClickListener(v -> {
            params = new Bundle();
            navigationName = "Online Guide";
            params.putString("navigation", "Online Guide");
            params.putString("environment", CommonData.site_environment);
            params.putString("gtm_container_id_version", CommonData.GTM_ID);
            params.putString("event_category", "Mobile@HDB");
            params.putString("event_action", "Tap");
            params.putString("event_label", screenName + " - " + navigationName);
            params.putString("screen_name", screenName);
            mFirebaseAnalytics.logEvent("OnTap", params);
            // Kept in a field so the "cancel" case of onButtonClicked can dismiss this same sheet.
            bottomSheetDialog = new BottomSheetDialog();
            Bundle bundle = new Bundle();
            bundle.putString("AR_category", "ease");
            bottomSheetDialog.setArguments(bundle);
            bottomSheetDialog.show(getSupportFragmentManager(), "bottomActionSheet");
        });


        viewAr = findViewById(R.id.viewAR);
        // Hidden at start and hidden again by both tab handlers, so the door and grille AR launch
        // stays out of view on this screen.
        viewAr.setVisibility(View.GONE);
        viewAr.setOnClickListener(   new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {


                // Sends both static door and grille selections, with their positions, to the AR
                // activity in its doorGrille layout.
                Intent arIntent = new Intent(getApplicationContext(), AugmentedRealityMainActivity.class);
                arIntent.putExtra("precinctName", "EASE");
                arIntent.putExtra("layoutName", "doorGrille");
                arIntent.putExtra("doorObjectName",doorModel);
                arIntent.putExtra("grilleObjectName",grilleModel);
                arIntent.putExtra("doorSelectedPosition",doorSelectedPosition);
                arIntent.putExtra("grilleSelectedPosition",grilleSelectedPosition);
                arIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // Launches only when at least one of doorModel or grilleModel is non-empty; with
                // both empty an error prompt is shown instead.
                if(doorModel.isEmpty() && grilleModel.isEmpty())
                {
                    new UtilityFunctions().showTCErrorPrompt(AugmentedEaseShowRoomLayout.this,getResources().getString(R.string.empty_door_grille));
                }else
                    startActivity(arIntent);
            }
        });


        // Both lists use vertical linear layouts; the tab handlers swap the adapter on the first
        // list and hide the second.
        recyclerView = findViewById(R.id.ease_object_recyclerview);
        recyclerView2 = findViewById(R.id.ease_object2_recyclerview);
        mLayoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false));
        recyclerView2.setLayoutManager(new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false));

        // The first adapter shows grab bar models and picks layoutName from each tapped title,
        // unlike the tab handler, which always uses "grab_bar".
        easeShowRoomAdapter = new AREaseShowRoomAdapter(getApplicationContext(), grabEaseModels, new AREaseShowRoomAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(EaseModel easeModel) {
                // The model is expected in the public Downloads folder under its object filename,
                // the same destination DownloadModel gives DownloadManager.
                File modelFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), easeModel.getObjectFilename());
                // Titles are compared in lower case, so "LINEAR GRAB BAR 600" matches the first
                // case and sets layoutName to "white_grab_bar"; the ramp case needs the whole
                // title to equal "Ramp (single-step)", ignoring case.
                if(easeModel.getObjectTitle().toLowerCase().contains("Linear grab bar".toLowerCase())){
                    navigationName = "Grab Bar" + " - " + easeModel.getObjectTitle();
                    layoutName = "white_grab_bar";
                }else if(easeModel.getObjectTitle().toLowerCase().contains("U-profiled grab bar".toLowerCase())){
                    navigationName = "Grab Bar" + " - " + easeModel.getObjectTitle();
                    layoutName = "white_u_bar";
                }else if(easeModel.getObjectTitle().equalsIgnoreCase("Ramp (single-step)")){
                    navigationName = "Ramp" + " - " + easeModel.getObjectTitle();
                    layoutName = "ramp";
                }
                    // A missing file leads to the download prompt; an existing file is opened in
                    // AR at once without another download.
                    if (!modelFile.isFile())
                        showARDownloadPrompt(getString(R.string.download_models), easeModel);
                    else
                        viewModelInAR(modelFile.getPath());
            }
        });
        recyclerView.setAdapter(easeShowRoomAdapter);
        // The feedback link comes from a static field on the main fragment and becomes the href of
        // a single anchor.
        String feedbackUrl = AugmentedEaseMainFragment.feedbackLink;
        TextView feedBack = findViewById(R.id.easeFeedback);

        // For a url U this builds <a href="U">label</a> followed by a space; setTextViewHTML turns
        // the anchor into a logged, clickable span.
        String feedbackHtml = "<a href=\"" + feedbackUrl
                + "\">"
                + getResources().getString(R.string.ar_feedback) + "</a> ";

        setTextViewHTML(feedBack, feedbackHtml);

        // Each tab container gets the same weight of 1.5, so the tabs that stay visible share the
        // row equally.
        LinearLayout.LayoutParams tabLayoutParams = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.5f );

        LinearLayout ll =findViewById(R.id.ease_tab_doorgrille_layout);
        ll.setLayoutParams( tabLayoutParams );
        // The door and grille tab is hidden; only the grab bar and ramp tabs can be chosen.
        ll.setVisibility(View.GONE);
        ll = findViewById(R.id.ease_tab_grab_bar_layout);
        ll.setLayoutParams( tabLayoutParams );
        ll = findViewById(R.id.ease_tab_ramp_layout);
        ll.setLayoutParams( tabLayoutParams );

        tabGrabBar = findViewById(R.id.ease_tab_grab_bar);
        tabRamp = findViewById(R.id.ease_tab_ramp);
        tabDoorGrille = findViewById(R.id.ease_tab_doorgrille);

        // The grab bar tab starts selected: green text, and the only underline left visible.
        tabGrabBar.setTextColor(getResources().getColor(R.color.dark_green));
        tabRamp.setTextColor(getResources().getColor(R.color.grey_color));
        tabDoorGrille.setTextColor(getResources().getColor(R.color.grey_color));

        View rampUnderLine = findViewById(R.id.ramp_underline);
        rampUnderLine.setVisibility(View.INVISIBLE);
        View grabUnderLine = findViewById(R.id.grab_underline);
        View doorUnderLine = findViewById(R.id.doorgrille_underline);
        doorUnderLine.setVisibility(View.INVISIBLE);
        // Logs the tab tap, installs a fresh grab bar adapter and moves the green text and
        // underline to this tab.
        tabGrabBar.setOnClickListener(   new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                params = new Bundle();
                navigationName = "Grab Bar";
                params.putString("navigation", navigationName);
                params.putString("environment", CommonData.site_environment);
                params.putString("gtm_container_id_version", CommonData.GTM_ID);
                params.putString("event_category", "Mobile@HDB");
                params.putString("event_action", "Tap");
                params.putString("event_label", screenName + " - " + navigationName);
                params.putString("screen_name", screenName);
                mFirebaseAnalytics.logEvent("OnTap", params);
                // The adapter is rebuilt on every tab tap over the same grabEaseModels list.
                easeShowRoomAdapter = new AREaseShowRoomAdapter(getApplicationContext(), grabEaseModels, new AREaseShowRoomAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(EaseModel item) {
                        File modelFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), item.getObjectFilename());
                            // Appends the item title to the current navigationName, so right after
                            // a tab tap an item titled T yields "Grab Bar - T".
                            navigationName = navigationName + " - "  + item.getObjectTitle();
                            layoutName = "grab_bar";
                            // The tab handler fixes layoutName to "grab_bar"; if the file must be
                            // downloaded first, DownloadModel may replace it by title before the
                            // file is opened.
                            if(!modelFile.isFile())
                                showARDownloadPrompt(getString(R.string.download_models), item);
                            else
                                viewModelInAR(modelFile.getPath());
                    }
                });
                recyclerView.setAdapter(easeShowRoomAdapter);
                // The second list is hidden on either tab, leaving one list that shows the
                // selected category.
                recyclerView2.setVisibility(View.GONE);
                tabGrabBar.setTextColor(getResources().getColor(R.color.dark_green));
                tabRamp.setTextColor(getResources().getColor(R.color.grey_color));
                tabDoorGrille.setTextColor(getResources().getColor(R.color.grey_color));
                grabUnderLine.setVisibility(View.VISIBLE);
                rampUnderLine.setVisibility(View.INVISIBLE);
                doorUnderLine.setVisibility(View.INVISIBLE);
                viewAr.setVisibility(View.GONE);
            }
        });

        // Mirrors the grab bar handler but installs the ramp adapter over rampEaseModels and
        // highlights the ramp tab.
        tabRamp.setOnClickListener(   new View.OnClickListener()
        {
            @Override
            public void onClick(View view) {
                params = new Bundle();
                navigationName = "Ramp";
                params.putString("navigation", navigationName);
                params.putString("environment", CommonData.site_environment);
                params.putString("gtm_container_id_version", CommonData.GTM_ID);
                params.putString("event_category", "Mobile@HDB");
                params.putString("event_action", "Tap");
                params.putString("event_label", screenName + " - " + navigationName);
                params.putString("screen_name", screenName);
                mFirebaseAnalytics.logEvent("OnTap", params);
                easeRampShowRoomAdapter = new AREaseRampShowRoomAdapter(getApplicationContext(), rampEaseModels, new AREaseRampShowRoomAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(EaseModel item) {
                        File modelFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), item.getObjectFilename());

                            // For a ramp item titled T right after the tab tap, navigationName
                            // becomes "Ramp - T" and layoutName "ramp".
                            navigationName = navigationName + " - "  + item.getObjectTitle();
                            layoutName = "ramp";
                            if(!modelFile.isFile())
                                showARDownloadPrompt(getString(R.string.download_models), item);
                            else
                                viewModelInAR(modelFile.getPath());
                    }
                });
                recyclerView.setAdapter(easeRampShowRoomAdapter);
                recyclerView2.setVisibility(View.GONE);
                tabRamp.setTextColor(getResources().getColor(R.color.dark_green));
                tabGrabBar.setTextColor(getResources().getColor(R.color.grey_color));
                tabDoorGrille.setTextColor(getResources().getColor(R.color.grey_color));
                rampUnderLine.setVisibility(View.VISIBLE);
                grabUnderLine.setVisibility(View.INVISIBLE);
                doorUnderLine.setVisibility(View.INVISIBLE);
                viewAr.setVisibility(View.GONE);
            }
        });
    }
    /**
     * finish() runs before the default back handling, then the slide-out-right animation pair is
     * applied.
     */
    @Override
    public void onBackPressed(){
        finish();
        super.onBackPressed();
        overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_right);
    }
    /**
     * Called by the guide bottom sheet. It overwrites screenName with the guide screen name, so
     * later tap events built from screenName carry it. viewModelInAR and DownloadModel use their
     * own fixed screen name. The action key picks the case; an unknown key only logs the event.
     */
    @Override
    public void onButtonClicked(String action,String label) {
        params = new Bundle();
        screenName = "Augmented Reality for EASE - Online Guide";
        navigationName = label;
        params.putString("navigation", navigationName);
        params.putString("environment", CommonData.site_environment);
        params.putString("gtm_container_id_version", CommonData.GTM_ID);
        params.putString("event_category", "Mobile@HDB");
        params.putString("event_action", "Tap");
        params.putString("event_label", screenName + " - " + navigationName);
        params.putString("screen_name", screenName);
        mFirebaseAnalytics.logEvent("OnTap", params);
        // Every action, including "cancel" and unknown keys, is logged first; only the switch
        // decides what opens.
        switch (action) {
            // Relies on bottomSheetDialog having been created by the guide button before the sheet
            // could report this action.
            case "cancel":
                bottomSheetDialog.dismiss();
                break;
            // Each video case uses the ID from the main fragment's static field when it is
            // non-empty, otherwise a fixed ID, and slides the player in from the left.
            case "video1":
                Intent intent = new Intent(this, ARPlayVideo.class);
                if(!AugmentedEaseMainFragment.youtubeVideoID1.isEmpty())
                    intent.putExtra("videoId", AugmentedEaseMainFragment.youtubeVideoID1);
                else
                    intent.putExtra("videoId", "ewmYkZt3gew");
                startActivity(intent);
                overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left);
                break;
            case "video2":
                intent = new Intent(this, ARPlayVideo.class);
                if(!AugmentedEaseMainFragment.youtubeVideoID2.isEmpty())
                    intent.putExtra("videoId", AugmentedEaseMainFragment.youtubeVideoID2);
                else
                    intent.putExtra("videoId", "ewmYkZt3gew");
                startActivity(intent);
                overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left);
                break;
            // Prepares a WebviewActivity intent with a title and url, but what is started is an
            // ACTION_VIEW intent for the guide URL.
            case "guide":
                String visualGuideURL = "";
                intent = new Intent(this, WebviewActivity.class);
                intent.putExtra("title", "Visual Guide");
                if (!AugmentedEaseMainFragment.visualGuide.isEmpty()) {
                    visualGuideURL = AugmentedEaseMainFragment.visualGuide;
                    intent.putExtra("url", AugmentedEaseMainFragment.visualGuide);
                }
                // With an empty visualGuide nothing is started, and the tap is only logged.
                if (!visualGuideURL.isEmpty()) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(visualGuideURL)));
                    overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left);


                }
                break;
            // "guide1" through "guide9" each open ARPlayVideo with a per-language video ID from
            // the fragment, or a fixed ID when that field is empty.
            case "guide1":
                intent = new Intent(this, ARPlayVideo.class);
                if(!AugmentedEaseMainFragment.visualGuideVideoIdEnglish.isEmpty())
                    intent.putExtra("videoId", AugmentedEaseMainFragment.visualGuideVideoIdEnglish);
                else
                    intent.putExtra("videoId", "RAjwurPz820");
                startActivity(intent);
                overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left);
                break;
            case "guide2":
                intent = new Intent(this, ARPlayVideo.class);
                intent.putExtra("title", "Visual Guide");
                if(!AugmentedEaseMainFragment.visualGuideVideoIdMandarin.isEmpty())
                    intent.putExtra("videoId", AugmentedEaseMainFragment.visualGuideVideoIdMandarin);
                else
                    intent.putExtra("videoId", "yRVeQrQTeP8");
                startActivity(intent);
                overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left);
                break;
            case "guide3":
                intent = new Intent(this, ARPlayVideo.class);
                intent.putExtra("title", "Visual Guide");
                if(!AugmentedEaseMainFragment.visualGuideVideoIdMalay.isEmpty())
                    intent.putExtra("videoId", AugmentedEaseMainFragment.visualGuideVideoIdMalay);
                else
                    intent.putExtra("videoId", "zVnI9mzvh3c");
                startActivity(intent);
                overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left);
                break;
            case "guide4":
                intent = new Intent(this, ARPlayVideo.class);
                intent.putExtra("title", "Visual Guide");
                if(!AugmentedEaseMainFragment.visualGuideVideoIdTamil.isEmpty())
                    intent.putExtra("videoId", AugmentedEaseMainFragment.visualGuideVideoIdTamil);
                else
                    intent.putExtra("videoId", "reqjhRWewK4");
                startActivity(intent);
                overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left);
                break;
            case "guide5":
                intent = new Intent(this, ARPlayVideo.class);
                intent.putExtra("title", "Visual Guide");
                if(!AugmentedEaseMainFragment.visualGuideVideoIdCantonese.isEmpty())
                    intent.putExtra("videoId", AugmentedEaseMainFragment.visualGuideVideoIdCantonese);
                else
                    intent.putExtra("videoId", "4Vj0JEybYOg");
                startActivity(intent);
                overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left);
                break;
            case "guide6":
                intent = new Intent(this, ARPlayVideo.class);
                intent.putExtra("title", "Visual Guide");
                if(!AugmentedEaseMainFragment.visualGuideVideoIdHainan.isEmpty())
                    intent.putExtra("videoId", AugmentedEaseMainFragment.visualGuideVideoIdHainan);
                else
                    intent.putExtra("videoId", "FQX8rCm0L90");
                startActivity(intent);
                overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left);
                break;
            case "guide7":
                intent = new Intent(this, ARPlayVideo.class);
                intent.putExtra("title", "Visual Guide");
                if(!AugmentedEaseMainFragment.visualGuideVideoIdHakka.isEmpty())
                    intent.putExtra("videoId", AugmentedEaseMainFragment.visualGuideVideoIdHakka);
                else
                    intent.putExtra("videoId", "hOJzYp9Mdvc");
                startActivity(intent);
                overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left);
                break;
            case "guide8":
                intent = new Intent(this, ARPlayVideo.class);
                intent.putExtra("title", "Visual Guide");
                if(!AugmentedEaseMainFragment.visualGuideVideoIdHokkien.isEmpty())
                    intent.putExtra("videoId", AugmentedEaseMainFragment.visualGuideVideoIdHokkien);
                else
                    intent.putExtra("videoId", "HIp31roHGJQ");
                startActivity(intent);
                overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left);
                break;
            case "guide9":
                intent = new Intent(this, ARPlayVideo.class);
                intent.putExtra("title", "Visual Guide");
                if(!AugmentedEaseMainFragment.visualGuideVideoIdTeochew.isEmpty())
                    intent.putExtra("videoId", AugmentedEaseMainFragment.visualGuideVideoIdTeochew);
                else
                    intent.putExtra("videoId", "BC3x5DrDw4c");
                startActivity(intent);
                overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left);
                break;

        }
    }


    /**
     * Parses the HTML, replaces every URLSpan with a logged ClickableSpan through
     * makeLinkClickable and sets the result on the view.
     */
    protected void setTextViewHTML(TextView text, String html)
    {
        CharSequence sequence = Html.fromHtml(html);
        SpannableStringBuilder strBuilder = new SpannableStringBuilder(sequence);
        // For the feedback anchor this finds a single span covering the link text; text with no
        // anchor yields an empty array and is set unchanged.
        URLSpan[] urls = strBuilder.getSpans(0, sequence.length(), URLSpan.class);
        for(URLSpan span : urls)
        {
            makeLinkClickable(strBuilder, span);
        }
        text.setText(strBuilder);
        // LinkMovementMethod is needed for the TextView to pass touches on to the ClickableSpan;
        // without it the link would not react.
        text.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Swaps one URLSpan for a ClickableSpan over the same range and flags, so a tap logs a
     * Feedback event before opening the URL.
     */
    protected void makeLinkClickable(SpannableStringBuilder strBuilder, final URLSpan span)
    {
        // Start, end and flags are read while the span is still attached; after removeSpan the
        // builder no longer reports a range for it.
        int start = strBuilder.getSpanStart(span);
        int end = strBuilder.getSpanEnd(span);
        int flags = strBuilder.getSpanFlags(span);
        ClickableSpan clickable = new ClickableSpan()
        {
            public void onClick(View view)
            {
                params = new Bundle();
                navigationName = "Feedback";
                params.putString("navigation", navigationName);
                params.putString("environment", CommonData.site_environment);
                params.putString("gtm_container_id_version", CommonData.GTM_ID);
                params.putString("event_category", "Mobile@HDB");
                params.putString("event_action", "Tap");
                params.putString("event_label", screenName + " - " + navigationName);
                params.putString("screen_name", screenName);
                mFirebaseAnalytics.logEvent("OnTap", params);
                // The link is opened with an ACTION_VIEW intent for the span's URL instead of
                // through the default URLSpan handling.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(span.getURL()));
                startActivity(intent);
                overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left);
            }
        };
        // The new span is added before the old one is removed, reusing the positions read above.
        strBuilder.setSpan(clickable, start, end, flags);
        strBuilder.removeSpan(span);
    }

    /**
     * Logs the current navigationName under the fixed improvements menu screen name, then starts
     * the AR activity with the "EASE" precinct, the current layoutName and the given file path or
     * URI.
     */
    private void viewModelInAR(String filePath) {


        Bundle params = new Bundle();
        params.putString("navigation", navigationName);
        params.putString("environment", CommonData.site_environment);
        params.putString("gtm_container_id_version", CommonData.GTM_ID);
        params.putString("event_category", "Mobile@HDB");
        params.putString("event_action", "Tap");
        // Uses a fixed screen name, so the label stays the same even after onButtonClicked has
        // changed screenName.
        params.putString("event_label", "Augmented Reality for EASE" + " - " + "Improvements Menu"  + " - " + navigationName);
        params.putString("screen_name", "Augmented Reality for EASE" + " - " + "Improvements Menu");
        mFirebaseAnalytics.logEvent("OnTap", params);
        // The result of the shared layoutName depends on which handler or download set it last.
        Intent intent = new Intent(AugmentedEaseShowRoomLayout.this, AugmentedRealityMainActivity.class);

        intent.putExtra("precinctName", "EASE");
        intent.putExtra("layoutName", layoutName);
        intent.putExtra("filepath", filePath);



        startActivity(intent);

    }
    /**
     * Shows a two-button dialog on the UI thread; only the positive button starts a new
     * DownloadModel task for the given model, and "later" just dismisses it.
     */
    public void showARDownloadPrompt(String message,EaseModel easeModel) {

        SpannableString customTitle = new SpannableString(getResources().getString(R.string.app_name).trim());
        customTitle.setSpan(new TypeFace(getApplicationContext(), "fonts/Cabin-Bold.ttf"), 0, customTitle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        final SpannableString customMessage = new SpannableString(message.trim());
        customMessage.setSpan(new TypeFace(getApplicationContext(), "fonts/Cabin-Regular.ttf"), 0, customMessage.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                new AlertDialog.Builder(AugmentedEaseShowRoomLayout.this, R.style.Theme_AppCompat_Light_Dialog)
                        .setIcon(null).setTitle(customTitle).setMessage(customMessage).setCancelable(true)
                        .setPositiveButton(getResources().getString(R.string.ok_ar), (dialog, which) -> {
                            // A new task is created per confirmation, since one AsyncTask instance
                            // can be executed only once; the field keeps the latest one.
                            downloadModel = new DownloadModel();
                            downloadModel.execute(easeModel);
                        })
                        .setNegativeButton(getResources().getString(R.string.later), (dialog, which) -> {
                            dialog.dismiss();
                        })
                        .create().show();
            }
        });
    }


    /**
     * Enqueues a model download, records its id in reference, sets navigationName and layoutName
     * from the title, and logs the confirmation tap.
     */
    private class DownloadModel extends AsyncTask<EaseModel, Void, String> {

        @Override
        protected String doInBackground(EaseModel... easeModel) {
            // Stores the service in the field that the completion receiver queries; the local
            // variable declared below is the one used to enqueue.
            downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);


            // The URL is the plain concatenation baseUrl + folder + filename, so base and folder
            // must carry their own separators.
            String url = AugmentedEaseMainFragment.baseUrl + easeModel[0].getObjectFolderName() + easeModel[0].getObjectFilename();
            Uri Download_Uri = Uri.parse(url);
            DownloadManager downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
            DownloadManager.Request request = new DownloadManager.Request(Download_Uri);
            //Restrict the types of networks over which this download may proceed.

            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);

            //Set the local destination for the downloaded file to the public Downloads directory
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            // Using the same filename as the isFile checks means a later tap on this model opens
            // the saved file directly.
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, easeModel[0].getObjectFilename());

            //Enqueue a new download and save the reference id
            reference = downloadManager.enqueue(request);

            // This is the expected location of the file once the download finishes; the file need
            // not exist yet when this runs.
            File modelFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), easeModel[0].getObjectFilename());
            // Same title-based choice as the first adapter's listener; a non-matching title keeps
            // whatever navigationName and layoutName the click handler set.
            if(easeModel[0].getObjectTitle().toLowerCase().contains("Linear grab bar".toLowerCase())){
                navigationName = "Grab Bar" + " - " + easeModel[0].getObjectTitle();
                layoutName = "white_grab_bar";
            }else if(easeModel[0].getObjectTitle().toLowerCase().contains("U-profiled grab bar".toLowerCase())){
                navigationName = "Grab Bar" + " - " + easeModel[0].getObjectTitle();
                layoutName = "white_u_bar";
            }else if(easeModel[0].getObjectTitle().equalsIgnoreCase("Ramp (single-step)")){
                navigationName = "Ramp" + " - " + easeModel[0].getObjectTitle();
                layoutName = "ramp";
            }
            Bundle params = new Bundle();
            params.putString("navigation", navigationName);
            params.putString("environment", CommonData.site_environment);
            params.putString("gtm_container_id_version", CommonData.GTM_ID);
            params.putString("event_category", "Mobile@HDB");
            params.putString("event_action", "Tap");
            // Adds an "OK" suffix to the label, which separates confirming a download from opening
            // a model in the event data.
            params.putString("event_label", "Augmented Reality for EASE" + " - " + "Improvements Menu"  + " - " + navigationName + " - " + "OK");
            params.putString("screen_name", "Augmented Reality for EASE" + " - " + "Improvements Menu");
            mFirebaseAnalytics.logEvent("OnTap", params);
            // Returns the expected path right after enqueueing, before the download has finished;
            // opening the model is left to the completion receiver.
            return modelFile.getPath();
        }
    }

    /**
     * Saves the lists both into the bundle, which onCreate reads on recreation, and back into the
     * fragment's static fields.
     */
    @Override
    public void onSaveInstanceState(Bundle outState){
        super.onSaveInstanceState(outState);
        AugmentedEaseMainFragment.grabEaseModels = grabEaseModels;
        AugmentedEaseMainFragment.rampEaseModels = rampEaseModels;
        // putSerializable needs the list contents to serialize for the state to survive
        // recreation.
        outState.putSerializable("rampEaseModels", rampEaseModels);
        outState.putSerializable("grabEaseModels", grabEaseModels);
    }

    @Override
    protected void onDestroy() {
        // Unregisters the receiver registered in onCreate before the activity is destroyed, so it
        // gets no further download broadcasts.
        unregisterReceiver(onComplete);
        super.onDestroy();
    }
}
