/*
 * Places a single 3D model in an ARCore scene through Sceneform, then lets the user alter, resize,
 * photograph and remove it. onCreate copies the intent extras into static fields and picks one of
 * two loading paths. When the precinct is "EASE", a standalone GLB fixture is loaded. Otherwise a
 * portal room model is loaded, and its submeshes get materials from PortalMaterial. Only after a
 * model finishes loading is the plane-tap listener registered, and currentAnchorNode allows just
 * one placed object until its node deactivates. The door buttons, texture picker, resize,
 * screenshot, gesture tutorial and spotlight tour all act on that shared renderable and node
 * state.
 */
package sg.gov.lanmerel.hdbar;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.PixelCopy;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SnapHelper;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;
import com.google.ar.core.Anchor;
import com.google.ar.core.HitResult;
import com.google.ar.core.Plane;
import com.google.ar.sceneform.AnchorNode;
import com.google.ar.sceneform.ArSceneView;
import com.google.ar.sceneform.FrameTime;
import com.google.ar.sceneform.Node;
import com.google.ar.sceneform.assets.RenderableSource;
import com.google.ar.sceneform.math.Quaternion;
import com.google.ar.sceneform.math.Vector3;
import com.google.ar.sceneform.rendering.Material;
import com.google.ar.sceneform.rendering.ModelRenderable;
import com.google.ar.sceneform.ux.TransformableNode;
import com.takusemba.spotlight.OnSpotlightListener;
import com.takusemba.spotlight.OnTargetListener;
import com.takusemba.spotlight.Spotlight;
import com.takusemba.spotlight.Target;
import com.takusemba.spotlight.shape.RoundedRectangle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.CompletableFuture;

import sg.gov.lanmerel.hdbar.adapters.ARTextureAdapterNew;
import sg.gov.lanmerel.hdbar.adapters.GestureTutorialsPagerAdapter;
import sg.gov.lanmerel.hdbar.adapters.PickerLayoutManager;
import sg.gov.lanmerel.hdbar.helpers.KimkeatAMaterial;
import sg.gov.lanmerel.hdbar.helpers.KimkeatBMaterial;
import sg.gov.lanmerel.hdbar.helpers.KimkeatCMaterial;
import sg.gov.lanmerel.hdbar.helpers.KimkeatEaseMaterial;
import sg.gov.lanmerel.hdbar.helpers.PortalMaterial;
import sg.gov.lanmerel.hdbar.model.DynamicTextureModel;
import sg.gov.lanmerel.hdbar.model.PortalModel;

public class AugmentedRealityMainActivity extends AppCompatActivity {

    /**
     * Concatenates without a separator, so log lines carry the tag
     * "AugmentedRealityMainActivityar_activity".
     */
    private static final String TAG =
            AugmentedRealityMainActivity.class.getSimpleName() + "ar_activity";

    /**
     * These statics are overwritten from the intent on each onCreate that has extras. Because they
     * are static, a launch without extras keeps the values left by an earlier instance.
     */
    public static ArrayList<String> materialList = new ArrayList<>();
    public static ArrayList<String> textureFilenames = new ArrayList<>();
    public static HashMap<String, ArrayList<String>> textureHashmap = new HashMap<>();
    public static ArrayList<PortalModel> modelTextures = new ArrayList<>();
    public static ArrayList<DynamicTextureModel> optionMaterialTexture = new ArrayList<>();
    /**
     * Index into modelTextures that selects the PortalModel whose textures the portal room is
     * built with.
     */
    public static int toiletIndex = 0;
    /**
     * Parsed as a Uri and used as the source of the portal room renderable in
     * constructPortalMaterial.
     */
    public static String toiletModelFilePath = "";
    public static String toiletDoorModelFilePath = "";
    public static String precinctName = "";
    public static String layoutName = "";
    public static String baseUrl = "";
    public static String textureBaseUrl = "";
    public static String languageSelected = "en";


    public RecyclerView rvObjects;
    public RecyclerView rvTexture;
    public RecyclerView grilleRecycler;
    public RecyclerView doorRecycler;

    /* Tutorials */
    ViewPager tutorialsPager;
    Button bNext;
    Button bPrevious;
    View constraintLayoutGesture;
    TabLayout tabLayout;

    CustomARFragment fragment;
    View instaObjectSelector;
    View recyclerViews;
    View doorGrilleViews;


    TextView tvPlaceObjectGuide;
    SharedPreferences userSharedPreferences;


    View bResizeButton;
    View bResizeToOriginal;

    ImageView ivArrow;
    ImageView backButton;
    ImageView closeDoor;
    ImageView openDoor;

    /**
     * Set to the layout name for EASE objects and to "Portal" for the room. addModelToScene
     * matches on it to choose the initial rotation.
     */
    String currentModelName = "";
    /**
     * Non-null while an object is placed. The tap listener refuses to place another until
     * removeAnchorNode clears it.
     */
    AnchorNode currentAnchorNode;
    boolean isObjectInSceneView = false;
    /**
     * The node most recently placed or rebuilt. clickedResizeObject copies its local position and
     * rotation.
     */
    private TransformableNode transformableNode = null;
    private Vector3 initialVector = null;
    /**
     * Guard for the resize rebuild. It is raised before the old anchor node leaves the scene, so
     * that node's onDeactivated skips the cleanup, and it is lowered again inside that callback.
     */
    private boolean resizeClicked = false;
    private boolean hideMaterial = false;

    /**
     * Replaced by the "optionImages" extra when extras exist. Without extras it stays cleared and
     * the texture picker has no items.
     */
    public ArrayList<String> textureList = new ArrayList<>();
    public String modelFilepath = "";

    private int currentObjectsListPosition = 0;
    /**
     * Last snapped picker position, written on every scroll stop, including positions past the
     * three that change textures.
     */
    private int currentTextureListPosition = 0;
    //Door variables
    private int currentDoorPosition = 0;
    private int currentGrillePosition = 0;

    private KimkeatAMaterial customKimkeatAMaterial;
    private KimkeatBMaterial customKimkeatBMaterial;
    private KimkeatCMaterial customKimkeatCMaterial;
    private KimkeatEaseMaterial customKimkeatEaseMaterial;
    /**
     * Null until both the portal model and its materials have loaded. The picker checks for null
     * so that early snaps change nothing.
     */
    private PortalMaterial customPortalMaterial;

    /**
     * The one renderable that plane taps place. The door buttons return early while it is null.
     */
    private ModelRenderable renderableModel;
    ArrayList<Target> targets = new ArrayList<>();


    /**
     * Saved door materials. A door submesh can be swapped to a hide material and later get its
     * visible material back.
     */
    private Material materialUnHideDoorClose;
    private Material materialUnhideDoorOpen;

    Node gate;
    CompletableFuture<ModelRenderable> gateRenderable;
    ModelRenderable gateModel;
    ModelRenderable gateModel1;
    ModelRenderable gateModel2;
    ModelRenderable gateModel3;
    CompletableFuture<ModelRenderable> gateRenderable1;
    CompletableFuture<ModelRenderable> gateRenderable2;
    CompletableFuture<ModelRenderable> gateRenderable3;
    String experience = "";

    //Door
    Node door;
    TransformableNode base;
    CompletableFuture<ModelRenderable> doorRenderable;
    CompletableFuture<ModelRenderable> doorRenderable1;
    CompletableFuture<ModelRenderable> doorRenderable2;
    CompletableFuture<ModelRenderable> doorRenderable3;
    ModelRenderable doorModel;
    ModelRenderable doorModel1;
    ModelRenderable doorModel2;
    ModelRenderable doorModel3;
    String doorObjectName;
    String grilleObjectName;


    ImageView hideDoor;

    /**
     * Replaced in onCreate by getIntent().getExtras(), which is null when the launching intent
     * carried no extras.
     */
    Bundle extras = new Bundle();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout has to be inflated before any findViewById or fragment lookup below, or those
        // lookups return null.
        setContentView(R.layout.activity_augmented_reality);

        // Cast to the app's own fragment type, because its experience and tvPlaceObjectGuide
        // fields are assigned further down.
        fragment = (CustomARFragment) getSupportFragmentManager().findFragmentById(R.id.sceneform_fragment);
        bResizeButton = findViewById(R.id.button9);
        instaObjectSelector = findViewById(R.id.llRecyclverViewLayout);
        tvPlaceObjectGuide = (TextView) findViewById(R.id.tvPlaceObjectGuide);
        bResizeToOriginal = findViewById(R.id.button10);
        ivArrow = (ImageView) findViewById(R.id.imageView);
        backButton = (ImageView) findViewById(R.id.backButton);
        closeDoor = (ImageView) findViewById(R.id.door_button_open);
        openDoor = (ImageView) findViewById(R.id.door_button_close);

        // closeDoor is bound to door_button_open and is the button shown first. Tapping it swaps
        // the two buttons and shows the closed-door submesh instead of the open one. Before the
        // portal model has loaded, a tap on either button does nothing.
        closeDoor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (renderableModel == null) {
                    return;
                }
                closeDoor.setVisibility(View.INVISIBLE);
                openDoor.setVisibility(View.VISIBLE);
                clickedPortalDoorOpen(closedDoorIndex, openDoorIndex);
            }
        });

        openDoor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (renderableModel == null) {
                    return;
                }
                openDoor.setVisibility(View.INVISIBLE);
                closeDoor.setVisibility(View.VISIBLE);
                // Reverse of the other button: it saves the closed door's current material, hides
                // that submesh and restores the saved open-door material.
                clickedPortalDoorClose(closedDoorIndex, openDoorIndex);
            }
        });
        rvObjects = (RecyclerView) findViewById(R.id.rvObject);
        rvTexture = (RecyclerView) findViewById(R.id.rvTexture);

        //recyclerviews and grilleViews
        recyclerViews = findViewById(R.id.llRecyclverViewLayout);
        doorGrilleViews = findViewById(R.id.doorGrilleRecyclerLayout);
        doorRecycler = (RecyclerView) findViewById(R.id.doorTexture);
        grilleRecycler = (RecyclerView) findViewById(R.id.grilleTexture);

        //get Bundle Values
        extras = getIntent().getExtras();

        //preset the variables from AR Main Activity
        if (textureList != null) {
            // Clearing affects only the list this instance created. With extras, the reference is
            // then replaced by the extra's list.
            textureList.clear();
        }
        if (extras != null) {

            precinctName = extras.getString("precinctName");
            layoutName = extras.getString("layoutName");

            textureList = extras.getStringArrayList("optionImages");
            materialList = extras.getStringArrayList("materials");
            // Unchecked cast of a serializable extra. If the stored map has other element types, a
            // ClassCastException appears only when those elements are read.
            textureHashmap = (HashMap<String, ArrayList<String>>) extras.get("textureHashmap");
            modelTextures = extras.getParcelableArrayList("modelTexture");
            optionMaterialTexture = extras.getParcelableArrayList("optionMaterialTexture");

            baseUrl = extras.getString("serverBaseUrl");
            textureBaseUrl = extras.getString("textureServerBaseUrl");
            // Bundle.getInt falls back to 0 for a missing key, so the first PortalModel is used by
            // default.
            toiletIndex = extras.getInt("toiletIndex");

            doorObjectName = extras.getString("doorObjectName");
            grilleObjectName = extras.getString("grilleObjectName");
            currentDoorPosition = extras.getInt("doorSelectedPosition");
            currentGrillePosition = extras.getInt("grilleSelectedPosition");

            modelFilepath = extras.getString("filepath");
            toiletModelFilePath = extras.getString("toiletModel");
            toiletDoorModelFilePath = extras.getString("toiletDoorModel");

            // The result is set immediately, so every way of leaving this screen returns RESULT_OK
            // with the caller's own toiletModelIndex echoed back.
            Intent returnIntent = new Intent();
            returnIntent.putExtra("toiletModelIndex", extras.getInt("toiletModelIndex"));
            setResult(RESULT_OK, returnIntent);
        }

        // EASE fixtures are single objects, so the door buttons and both pickers are hidden. Grab
        // bars and U-bars are wall-mounted, so the fragment is switched to VERTICAL_OBJECT. "ramp"
        // keeps the default floor mode, and any other layout name loads nothing, so taps never
        // place an object.
        if (precinctName.equalsIgnoreCase("EASE")) {

            closeDoor.setVisibility(View.GONE);
            openDoor.setVisibility(View.GONE);
            recyclerViews.setVisibility(View.GONE);
            doorGrilleViews.setVisibility(View.GONE);

            if (layoutName.equalsIgnoreCase("white_grab_bar")) {
                experience = "vertical_object";
                fragment.experience = ARExperience.VERTICAL_OBJECT;
                this.constructEaseObject(modelFilepath, layoutName, "glb");
            } else if (layoutName.equalsIgnoreCase("white_u_bar")) {
                experience = "vertical_object";
                fragment.experience = ARExperience.VERTICAL_OBJECT;
                this.constructEaseObject(modelFilepath, layoutName, "glb");
            } else if (layoutName.equalsIgnoreCase("ramp")) {
                this.constructEaseObject(modelFilepath, layoutName, "glb");
            } else if (layoutName.contains("grab_bar") || layoutName.contains("u_bar")) {
                experience = "vertical_object";
                fragment.experience = ARExperience.VERTICAL_OBJECT;
                this.constructEaseObject(modelFilepath, layoutName, "glb");
            }
        } else {

            closeDoor.setVisibility(View.VISIBLE);
            recyclerViews.setVisibility(View.VISIBLE);
            doorGrilleViews.setVisibility(View.GONE);
            // Starts an asynchronous load. The picker built right after it can be scrolled before
            // customPortalMaterial exists.
            this.constructPortalMaterial(modelTextures.get(toiletIndex), optionMaterialTexture);

            setupRecyclerView();

        }

        fragment.tvPlaceObjectGuide = tvPlaceObjectGuide;
        // Only the EASE wall-object branch sets experience, so the portal room and the ramp get
        // the floor instructions.
        if (!experience.equals("vertical_object")) {
            fragment.tvPlaceObjectGuide.setText("Point the device towards the floor. Tap to place the virtual object when the white dots appear.");
        } else {
            fragment.tvPlaceObjectGuide.setText("Point the device towards the wall. Tap to place the virtual object when the white dots appear.");
        }
        tvPlaceObjectGuide.setVisibility(View.VISIBLE);

        // Must be assigned before setupGestureTutorials, which reads the "gesture_displayed" flag
        // from it.
        userSharedPreferences = getSharedPreferences("user_prefs", Context.MODE_PRIVATE);
        // First run: the gesture tutorial shows until it is finished or skipped once.
        setupGestureTutorials();

        backButton.setOnClickListener(v -> {
            onBackPressed();
            overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_right);

        });
    }



    /**
     * Called from the load callbacks, so plane taps do nothing until a renderable exists. A tap
     * creates an ARCore anchor at the hit point and hands it to addModelToScene. While an object
     * is placed, further taps return at once. Any exception during placement is swallowed, which
     * leaves nothing placed.
     */
    private void initTapListener() {
        fragment.setOnTapArPlaneListener(
                (HitResult hitResult, Plane plane, MotionEvent motionEvent) -> {
                    try {
                        //Make sure we are not double placing the same anchor
                        if (currentAnchorNode != null) {
                            return;
                        }

                        Anchor anchor = hitResult.createAnchor();
                        addModelToScene(anchor, renderableModel, currentModelName);
                    } catch (Exception ignored) {
                    }
                });
    }

    /**
     * Builds the horizontal texture-package picker for the portal room. The first three snapped
     * positions map to setTexture1 to setTexture3 on the portal material.
     */
    private void setupRecyclerView() {

        rvObjects.setVisibility(View.GONE);

        // The picker fades items and shrinks those away from the centre, by a factor of 0.3 over
        // half the width, so the centred item reads as selected.
        PickerLayoutManager pickerLayoutManager = new PickerLayoutManager(this, RecyclerView.HORIZONTAL, false);

        pickerLayoutManager.setChangeAlpha(true);
        pickerLayoutManager.setScaleDownBy(0.3f);
        pickerLayoutManager.setScaleDownDistance(0.5f);

        ARTextureAdapterNew textureAdapter = new ARTextureAdapterNew(AugmentedRealityMainActivity.this, textureList, pickerLayoutManager);

        rvTexture.setLayoutManager(pickerLayoutManager);
        rvTexture.setAdapter(textureAdapter);
        rvTexture.smoothScrollToPosition(0);

        SnapHelper helper = new LinearSnapHelper();
        // LinearSnapHelper.attachToRecyclerView throws IllegalStateException if the RecyclerView
        // already has a fling listener, so any existing one is cleared first.
        rvTexture.setOnFlingListener(null);
        helper.attachToRecyclerView(rvTexture);

        pickerLayoutManager.setOnScrollStopListener((snappedView, position) -> {

            currentTextureListPosition = position;
            // Adding 65 turns a zero-based position into an uppercase letter: 0 gives 'A', 1 gives
            // 'B' and 2 gives 'C'. That letter forms the accessibility label "Package A" and so
            // on.
            char packageLetter = (char) (position + 1 + 64);

            // Positions 3 and above have no case, so snapping there only records the position and
            // leaves the textures unchanged.
            switch (position) {

                case 0:
                    // Returns null when the item at that position is not currently laid out, in
                    // which case the label is not set.
                    RecyclerView.ViewHolder viewHolder1 = rvTexture.findViewHolderForAdapterPosition(position);

                    if (viewHolder1 != null) {
                        viewHolder1.itemView.setContentDescription("Package " + packageLetter);
                    }

                    if (customPortalMaterial != null) {
                        customPortalMaterial.setTexture1();
                    }

                    break;

                case 1:

                    RecyclerView.ViewHolder viewHolder2 = rvTexture.findViewHolderForAdapterPosition(position);
                    if (viewHolder2 != null) {
                        viewHolder2.itemView.setContentDescription("Package " + packageLetter);
                    }

                    if (customPortalMaterial != null) {
                        customPortalMaterial.setTexture2();
                    }

                    break;

                case 2:

                    RecyclerView.ViewHolder viewHolder3 = rvTexture.findViewHolderForAdapterPosition(position);
                    if (viewHolder3 != null) {
                        viewHolder3.itemView.setContentDescription("Package " + packageLetter);
                    }

                    if (customPortalMaterial != null) {
                        customPortalMaterial.setTexture3();
                    }

                    break;

            }

        });

    }


    /**
     * Can run again from clickedShowTutorial. Each run sets a fresh adapter and adds one more
     * page-change listener. Every listener calls only changeText, whose result depends only on the
     * current page.
     */
    private void setupGestureTutorials() {
        tutorialsPager = (ViewPager) findViewById(R.id.pager);
        bNext = (Button) findViewById(R.id.bNext);
        bPrevious = (Button) findViewById(R.id.bPrevious);

        constraintLayoutGesture = findViewById(R.id.constraintGestureTutorial);

        tutorialsPager.setAdapter(new GestureTutorialsPagerAdapter(this.getApplicationContext()));
        bPrevious.setText(getResources().getString(R.string.skip));
        bNext.setText(getResources().getString(R.string.next));
        tabLayout = findViewById(R.id.tab_layout);
        tabLayout.setupWithViewPager(tutorialsPager, true);

        // Defaults to false, so the tutorial shows on first launch and stays hidden after
        // finishGestureTutorials has stored true.
        boolean isDisplayed = userSharedPreferences.getBoolean("gesture_displayed", false);

        if (isDisplayed) {
            constraintLayoutGesture.setVisibility(View.GONE);
            bNext.setVisibility(View.GONE);
            bPrevious.setVisibility(View.GONE);
            tutorialsPager.setVisibility(View.GONE);
            tabLayout.setVisibility(View.GONE);
        } else {
            constraintLayoutGesture.setVisibility(View.VISIBLE);
            bNext.setVisibility(View.VISIBLE);
            bPrevious.setVisibility(View.VISIBLE);
            tutorialsPager.setVisibility(View.VISIBLE);
            tabLayout.setVisibility(View.VISIBLE);
        }

        tutorialsPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int i) {
                changeText();
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });

        bNext.setOnClickListener(v -> {

            // On the last page, Next finishes the tutorial. For non-EASE layouts it then starts
            // the spotlight tour of the door button and the texture picker, both of which EASE
            // hides.
            if (tutorialsPager.getCurrentItem() == tutorialsPager.getAdapter().getCount() - 1) {
                finishGestureTutorials();

                if (!precinctName.equalsIgnoreCase("EASE")) {
                    //Call the spotlight effect to show arrow and textures
                    spotlightEffect();
                }
            } else {
                tutorialsPager.setCurrentItem(tutorialsPager.getCurrentItem() + 1);
            }

            // Runs after the page index changes, so the button labels match the page just shown.
            changeText();

        });

        // Labelled Skip. It ends the tutorial without the spotlight tour but still records that
        // the tutorial was shown.
        bPrevious.setOnClickListener(v -> {
            changeText();
            finishGestureTutorials();
        });

    }

    /**
     * Labels follow the current page: Skip and Next on every page but the last, where Skip is
     * hidden and Next reads Done. For example, with three pages, index 2 shows only Done.
     */
    private void changeText() {

        bPrevious.setVisibility(View.VISIBLE);

        if (tutorialsPager.getCurrentItem() == 0) {
            bPrevious.setText(getResources().getString(R.string.skip));
            bNext.setText(getResources().getString(R.string.next));
        } else if (tutorialsPager.getCurrentItem() == tutorialsPager.getAdapter().getCount() - 1) {
            bPrevious.setVisibility(View.GONE);
            bNext.setText(getResources().getString(R.string.done));
        } else {
            bPrevious.setText(getResources().getString(R.string.skip));
            bNext.setText(getResources().getString(R.string.next));
        }
    }

    /**
     * Stores the shown flag before hiding the views, so the next onCreate skips the tutorial even
     * if the user never finished it.
     */
    private void finishGestureTutorials() {


        userSharedPreferences.edit().putBoolean("gesture_displayed", true).apply();

        bNext.setVisibility(View.GONE);
        bPrevious.setVisibility(View.GONE);
        tutorialsPager.setVisibility(View.GONE);
        tabLayout.setVisibility(View.GONE);
        constraintLayoutGesture.setVisibility(View.GONE);


    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();

    }


    /**
     * Runs a two-step spotlight tour: first the door button, then the texture picker's circle
     * view. Tapping the overlay text of a step advances the tour or ends it.
     */
    private void spotlightEffect() {
        targets = new ArrayList<>();
        boolean[] isSecondSpot = new boolean[1];
        isSecondSpot[0] = false;

        LayoutInflater inflater = LayoutInflater.from(this);
        // Spotlight sizes are given in dp and converted to pixels. For example, at density 2.75
        // the 60 dp door highlight is 165 px and the 110 dp picker highlight is 302.5 px.
        float density = getResources().getDisplayMetrics().density;

        ConstraintLayout firstLayout = new ConstraintLayout(this);
        // Inflating with a non-null root attaches the layout to that root and returns the root.
        // findViewById on the returned view therefore finds the overlay's own children.
        final View first = inflater.inflate(R.layout.spotlight_text, firstLayout);
        // Each target's listener makes its own overlay view visible only while that target is
        // highlighted, so one shared layout can serve both steps.
        Target firstTarget = new Target.Builder()
                .setAnchor(findViewById(R.id.door_button_open))
                .setOverlay(first)
                .setShape(new RoundedRectangle(60 * density, 60 * density, 5))
                .setOnTargetListener(new OnTargetListener() {
                    @Override
                    public void onStarted() {
                        View arrow = first.findViewById(R.id.spotlightDoor);
                        arrow.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onEnded() {
                        View arrow = first.findViewById(R.id.spotlightDoor);
                        arrow.setVisibility(View.GONE);
                    }
                })
                .build();

        targets.add(firstTarget);

        ConstraintLayout secondLayout = new ConstraintLayout(this);
        final View second = inflater.inflate(R.layout.spotlight_text, secondLayout);
        Target secondTarget = new Target.Builder()
                .setAnchor(findViewById(R.id.circle_view))
                .setOverlay(second)
                .setShape(new RoundedRectangle(110 * density, 110 * density, 5))
                .setOnTargetListener(new OnTargetListener() {
                    @Override
                    public void onStarted() {
                        View arrow = second.findViewById(R.id.spotlightTexture);
                        arrow.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onEnded() {
                        View arrow = second.findViewById(R.id.spotlightTexture);
                        arrow.setVisibility(View.GONE);
                    }
                })
                .build();

        targets.add(secondTarget);

        //creating the spotlight
        Spotlight spotlight = new Spotlight.Builder(this)
                .setTargets(targets)
                .setBackgroundColorRes(R.color.spotlightBackground)
                .setDuration(1000L)
                .setAnimation(new DecelerateInterpolator(2f))
                .setOnSpotlightListener(new OnSpotlightListener() {
                    @Override
                    public void onStarted() {

                    }

                    @Override
                    public void onEnded() {

                    }
                })
                .build();
        // The tour must be started before the overlay taps below can call next() or finish() on
        // it.
        spotlight.start();

        first.findViewById(R.id.spotlightDoor).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //set the click on dialog instructions
                isSecondSpot[0] = true;
                spotlight.next();
            }
        });

        second.findViewById(R.id.spotlightTexture).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                spotlight.finish();
            }
        });
    }

    /**
     * Loads a standalone GLB or glTF model from a Uri at 0.8 scale, recentred on its root. When
     * loading completes, it becomes the renderable for taps, under its layout name.
     */
    private void constructEaseObject(String modelPath, String modelName, String modelExtension) {

        Uri uri = Uri.parse(modelPath);
        // Starts as GLB, so an extension that matches neither branch is still loaded as binary
        // glTF.
        RenderableSource.SourceType sourceType = RenderableSource.SourceType.GLB;

        if (modelExtension.equalsIgnoreCase("glb")) {
            sourceType = RenderableSource.SourceType.GLB;
        } else if (modelExtension.equalsIgnoreCase("gltf")) {
            sourceType = RenderableSource.SourceType.GLTF2;
        }

        ModelRenderable.Builder builder =
                ModelRenderable.builder()
                        .setSource(
                                this,
                                RenderableSource.builder()
                                        .setSource(this, uri, sourceType)
                                        .setScale(0.8f)
                                        .setRecenterMode(RenderableSource.RecenterMode.ROOT)
                                        .build());

        builder.build()
                .thenAccept(
                        (result) -> {
                            // The layout name stored here decides the rotation in addModelToScene.
                            // "white_u_bar" gets an explicit 0° turn, and other EASE names get no
                            // rotation call.
                            renderableModel = result;
                            currentModelName = modelName;
                            initTapListener();
                        });
    }

    /**
     * Submesh indices of the closed and open door, found while the portal model loads. They stay 0
     * for EASE models, whose door buttons are hidden.
     */
    int closedDoorIndex = 0;
    int openDoorIndex = 0;

    /**
     * Waits for both the portal room renderable and PortalMaterial.build, then runs the callback
     * on the UI thread through runOnUiThread used as the executor. The callback assigns a material
     * to each submesh by name and registers the tap listener. Because it runs on the UI thread, a
     * door button click cannot run between renderableModel being set and the door indices being
     * recorded.
     */
    private void constructPortalMaterial(PortalModel model, ArrayList<DynamicTextureModel> optionMaterialModel) {
        try {

            CompletableFuture<PortalMaterial> futurePortalMaterial =
                    PortalMaterial.build(this, model, optionMaterialModel);

            // If either future fails, the callback never runs, and no tap listener is registered.
            // The surrounding catch only covers exceptions thrown while the futures are being
            // created.
            ModelRenderable.builder().setSource(this, Uri.parse(toiletModelFilePath)).build().thenAcceptBothAsync(futurePortalMaterial, (result, portalMaterial) -> {

                Log.i(TAG, "augmented init material and renderable");
                customPortalMaterial = portalMaterial;

                renderableModel = result;

                currentModelName = "Portal";

                customPortalMaterial.setBasicTexture();

                // Names are compared case-insensitively. "drain" matches anywhere in the name, and
                // the other names must match exactly. Submeshes that match nothing keep the
                // materials from the model file.
                for (int i = 0; i < renderableModel.getSubmeshCount(); i++) {

                    if (renderableModel.getSubmeshName(i).toLowerCase().contains("drain")) {
                        //put the windowsMaterial
                        renderableModel.setMaterial(i, PortalMaterial.drainFramePipeWindowMaterial);
                    } else if (renderableModel.getSubmeshName(i).equalsIgnoreCase("basin_pedestal_safety_tex")) {
                        renderableModel.setMaterial(i, PortalMaterial.basinPedestalSafetyMaterial);
                    } else if (renderableModel.getSubmeshName(i).equalsIgnoreCase("door_tex")) {
                        // The visible closed-door material is saved, then replaced with the hide
                        // material. The room therefore starts with the closed door hidden and the
                        // open door shown, which matches closeDoor being the button displayed
                        // first.
                        renderableModel.setMaterial(i, PortalMaterial.doorCloseMaterial);
                        materialUnHideDoorClose = renderableModel.getMaterial(i);
                        renderableModel.setMaterial(i, PortalMaterial.hideMaterialDoorClose);
                        closedDoorIndex = i;
                    } else if (renderableModel.getSubmeshName(i).equalsIgnoreCase("door_tex1")) {
                        renderableModel.setMaterial(i, PortalMaterial.doorOpenMaterial);
                        materialUnhideDoorOpen = renderableModel.getMaterial(i);
                        openDoorIndex = i;
                    } else if (renderableModel.getSubmeshName(i).equalsIgnoreCase("floor_tex")) {
                        renderableModel.setMaterial(i, PortalMaterial.floorMaterial);
                    } else if (renderableModel.getSubmeshName(i).equalsIgnoreCase("ramp_tex")) {
                        renderableModel.setMaterial(i, PortalMaterial.rampMaterial);
                    } else if (renderableModel.getSubmeshName(i).equalsIgnoreCase("wall_tex")) {
                        renderableModel.setMaterial(i, PortalMaterial.wallsMaterial);
                    } else if (renderableModel.getSubmeshName(i).equalsIgnoreCase("ceiling_exterior_tex")) {
                        renderableModel.setMaterial(i, PortalMaterial.ceilingExteriorMaterial);
                    } else if (renderableModel.getSubmeshName(i).equalsIgnoreCase("ubar_tex")) {
                        renderableModel.setMaterial(i, PortalMaterial.ubarMaterial);
                    }
                }
                hideMaterial = !hideMaterial;
                initTapListener();
            }, this::runOnUiThread);
        } catch (Exception ignored) {
        }
    }

    /**
     * Attaches the renderable under a new anchor node and a selectable TransformableNode, applies
     * a rotation chosen by name, and records the placement in the shared fields. It then hides
     * plane discovery and the plane dots so no second placement is invited. Any exception is
     * swallowed after partial setup.
     */
    private void addModelToScene(Anchor anchor, ModelRenderable model, String modelName) {
        try {
            AnchorNode anchorNode = new AnchorNode(anchor);
            anchorNode.setName(modelName);
            anchorNode.setParent(fragment.getArSceneView().getScene());

            TransformableNode node = new TransformableNode(fragment.getTransformationSystem());
            node.setRenderable(model);

            //Disable the Scale Controller
            node.getScaleController().setEnabled(false);
            // The scale controller is disabled here, so pinching does nothing at first. These
            // bounds are set anyway, and the pinch range is 0.2 to 2.0 only on a node rebuilt by
            // clickedResizeObject.
            node.getScaleController().setMinScale(0.5f);
            node.getScaleController().setMaxScale(2.0f);

            node.setParent(anchorNode);
            node.select();

            if (modelName.contains("Kimkeat") || (modelName.contains("Portal"))) {

                // Names containing "Kimkeat" or "Portal" are turned 180° about the vertical Y
                // axis. Checking the full name "white_u_bar" below applies a zero-degree turn,
                // which is the identity rotation.
                node.setLocalRotation(
                        Quaternion.axisAngle(new Vector3(0f, 1f, 0f), 180f));

            } else if (modelName.contains("white_u_bar")) {

                node.setLocalRotation(
                        Quaternion.axisAngle(new Vector3(0f, 1f, 0f), 0f));
            }

            node.addLifecycleListener(new Node.LifecycleListener() {
                @Override
                public void onActivated(Node node) {
                    Log.d(TAG, "onActivated: ");

                }

                @Override
                public void onUpdated(Node node, FrameTime frameTime) {
                    Log.d(TAG, "onUpdated: ");
                }

                // When the placed node deactivates outside a resize, the current anchor is
                // removed, which allows the next tap to place again. The flag is always lowered
                // afterwards, so a resize suppresses cleanup only once.
                @Override
                public void onDeactivated(Node node) {
                    Log.d(TAG, "onDeactivated: ");

                    if (!resizeClicked) {
                        Log.d(TAG, "onDeactivated: 2" + resizeClicked);
                        removeAnchorNode(currentAnchorNode);
                    }

                    resizeClicked = false;
                }
            });


            transformableNode = node;

            // Copied field by field from the node's starting local scale at placement time.
            initialVector = new Vector3();

            initialVector.x = node.getLocalScale().x;
            initialVector.y = node.getLocalScale().y;
            initialVector.z = node.getLocalScale().z;

            Log.d(TAG, "material addModelToScene: " + initialVector);

            currentModelName = modelName;
            currentAnchorNode = anchorNode;
            isObjectInSceneView = true;

            // With the object placed, the plane visuals and the placement hint go away until
            // removeAnchorNode brings the plane visuals back.
            fragment.getPlaneDiscoveryController().hide();
            fragment.getArSceneView().getPlaneRenderer().setEnabled(false);

            tvPlaceObjectGuide.setVisibility(View.GONE);
        } catch (Exception ignored) {
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

    }


    //Cleanup logic

    private void removeAnchorNode(AnchorNode nodeToRemove) {
        if (nodeToRemove != null) {
            fragment.getArSceneView().getScene().removeChild(nodeToRemove);
            nodeToRemove.getAnchor().detach();
            nodeToRemove.setParent(null);
            //Show the back plane position icon after removing
            fragment.getPlaneDiscoveryController().show();
            //enable the plane taps
            fragment.getArSceneView().getPlaneRenderer().setEnabled(true);
            currentAnchorNode = null;
        }
    }

    /**
     * Rebuilds the placed object on the same ARCore anchor with a new TransformableNode whose
     * scale controller is left as constructed, with a 0.2 to 2.0 range, while keeping the node's
     * position and rotation. The anchor itself is not detached, so the object stays put in the
     * world.
     */
    public void clickedResizeObject(View view) {

        if (transformableNode != null) {
            // Raised before the old anchor node is removed, because that removal deactivates the
            // old node. Its listener then sees the flag and skips removeAnchorNode instead of
            // tearing down the shared anchor.
            resizeClicked = true;

            Vector3 position = new Vector3(transformableNode.getLocalPosition());
            Quaternion quaternion = new Quaternion(transformableNode.getLocalRotation());
            Anchor anchor = currentAnchorNode.getAnchor();

            //Remove the old one
            String modelName = currentModelName;
            fragment.getArSceneView().getScene().removeChild(currentAnchorNode);

            AnchorNode newAnchorNode = new AnchorNode(anchor);
            newAnchorNode.setName(modelName);
            newAnchorNode.setParent(fragment.getArSceneView().getScene());

            TransformableNode node = new TransformableNode(fragment.getTransformationSystem());
            node.setRenderable(renderableModel);

            node.getScaleController().setMinScale(0.2f);
            node.getScaleController().setMaxScale(2.0f);

            node.setLocalPosition(position);
            node.setLocalRotation(quaternion);

            node.setParent(newAnchorNode);
            node.select();


            //listen for deactivated events
            node.addLifecycleListener(new Node.LifecycleListener() {
                @Override
                public void onActivated(Node node) {

                    Log.d(TAG, "onActivated: ");

                }

                @Override
                public void onUpdated(Node node, FrameTime frameTime) {
                    Log.d(TAG, "onUpdated: ");
                }

                @Override
                public void onDeactivated(Node node) {

                    // Same rule as the placement listener: a later deactivation that is not part
                    // of a resize removes the anchor and allows a new placement.
                    if (!resizeClicked) {
                        //Do the Cleanup logic and discount the node
                        removeAnchorNode(currentAnchorNode);
                    }
                    resizeClicked = false;
                }
            });

            // The shared fields now point at the rebuilt nodes, so a later resize or removal acts
            // on this node rather than the one just discarded.
            currentModelName = modelName;
            currentAnchorNode = newAnchorNode;
            transformableNode = node;
            isObjectInSceneView = true;
        }
    }

    /**
     * Copies the rendered AR view into a bitmap of the same size with PixelCopy, on a dedicated
     * HandlerThread. On success it saves a JPEG and offers a Snackbar action that opens the photo.
     * On failure it shows the copy result code.
     */
    private void takePhoto() {

        final String filename = generateFilename();
        ArSceneView view = fragment.getArSceneView();

        // Create a bitmap the size of the scene view.
        final Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(),
                Bitmap.Config.ARGB_8888);

        // Create a handler thread to offload the processing of the image.
        final HandlerThread handlerThread = new HandlerThread("PixelCopier");
        handlerThread.start();
        // Make the request to copy.
        PixelCopy.request(view, bitmap, (copyResult) -> {
            if (copyResult == PixelCopy.SUCCESS) {
                try {
                    saveBitmapToDisk(bitmap, filename);
                } catch (IOException e) {
                    Toast toast = Toast.makeText(this, e.toString(),
                            Toast.LENGTH_LONG);
                    toast.show();
                    return;
                }
                Snackbar snackbar = Snackbar.make(findViewById(android.R.id.content),
                        "Photo saved", Snackbar.LENGTH_LONG);
                snackbar.setAction("Open in Photos", v -> {
                    // The photo was saved into the HDB-AR folder on external storage
                    File photoFile = new File(Environment.getExternalStorageDirectory().toString() + "/HDB-AR", filename);

                    // FileProvider resolves only an authority that a provider declared in the
                    // manifest, so this string has to match that declaration exactly.
                    Uri photoURI = FileProvider.getUriForFile(this,
                            this.getPackageName() + ".ar.codelab.name.provider",
                            photoFile);
                    Intent intent = new Intent(Intent.ACTION_VIEW, photoURI);
                    intent.setDataAndType(photoURI, "image/*");
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    startActivity(intent);
                });
                snackbar.show();
            } else {
                Toast toast = Toast.makeText(this,
                        "Failed to copyPixels: " + copyResult, Toast.LENGTH_LONG);
                toast.show();
            }
            handlerThread.quitSafely();
        }, new Handler(handlerThread.getLooper()));

    }

    /**
     * Writes the bitmap as a quality-90 JPEG into the HDB-AR folder on external storage. It
     * creates the folder if needed and first deletes any file with the same name. It then asks the
     * media scanner to index the file so photo apps can list it.
     */
    private void saveBitmapToDisk(Bitmap bitmap, String filename) throws IOException {


        String mPath = Environment.getExternalStorageDirectory().toString() + "/HDB-AR";

        Log.d(TAG, "saveBitmapToDisk: " + mPath);

        File dir = new File(mPath);
        dir.mkdirs();

        File outFile = new File(dir, filename);
        if (outFile.exists()) {
            outFile.delete();
        }

        try (FileOutputStream outputStream = new FileOutputStream(outFile)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, outputStream);
            outputStream.flush();
            outputStream.close();

        } catch (IOException e) {
            e.printStackTrace();
            // The IOException is rethrown so takePhoto can show the error and skip the "Photo
            // saved" Snackbar.
            throw new IOException("Failed to save bitmap to disk", e);
        }

        MediaScannerConnection.scanFile(this,
                new String[]{outFile.toString()},
                null,
                (path, uri) -> {
                    Log.i("ExternalStorage", "Scanned " + path + ":");
                    Log.i("ExternalStorage", "-> uri=" + uri);
                });
    }

    /**
     * The timestamp has one-second resolution, so two captures within the same second get the same
     * name, and the second overwrites the first.
     */
    private String generateFilename() {
        String date =
                new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault()).format(new Date());
        return date + "_hdb_ar_app.jpg";
    }

    public void clickedCaptureScreenshot(View view) {
        takePhoto();
    }

    /**
     * Clearing the stored flag before setupGestureTutorials runs makes it take its first-run
     * branch and show every tutorial view again.
     */
    public void clickedShowTutorial(View view) {

        //reset the state of the gesture first
        userSharedPreferences.edit().putBoolean("gesture_displayed", false).apply();
        this.setupGestureTutorials();

    }

    /**
     * Saves the open-door submesh's current visible material, hides that submesh, and restores the
     * saved closed-door material. Alternating this with clickedPortalDoorClose, as the toggling
     * buttons do, always saves a visible material before hiding it, so each swap can be reversed.
     */
    public void clickedPortalDoorOpen(int indexCloseDoor, int indexOpenDoor) {
        materialUnhideDoorOpen = renderableModel.getMaterial(indexOpenDoor);
        renderableModel.setMaterial(indexOpenDoor, PortalMaterial.hideMaterialDoorOpen);
        renderableModel.setMaterial(indexCloseDoor, materialUnHideDoorClose);
    }

    /**
     * Mirror of clickedPortalDoorOpen: it saves the closed door's current material, hides that
     * submesh, and shows the open door again with the material saved last time.
     */
    public void clickedPortalDoorClose(int indexCloseDoor, int indexOpenDoor) {
        materialUnHideDoorClose = renderableModel.getMaterial(indexCloseDoor);
        renderableModel.setMaterial(indexCloseDoor, PortalMaterial.hideMaterialDoorClose);
        renderableModel.setMaterial(indexOpenDoor, materialUnhideDoorOpen);
    }

    @Override
    public void onBackPressed() {
        finish();
        super.onBackPressed();
        overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_right);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }
}
