/*
 * Drives the AR for EASE flow under Robolectric. landing() opens the home tile in MainActivity and
 * waits for its card list; the welcome and showroom screens are only built after it, and the tests
 * read the model lists it fills through static fields of AugmentedEaseMainFragment. The showroom's
 * tabs filter those lists. A card tap and a confirmed dialog queue a download,
 * ArTestSupport.completeDownloads finishes it, and the viewer intent that follows is opened and
 * tapped. next() drains the main looper before it reads the next started activity, so that starts
 * posted by click handlers are seen.
 */
package com.example.augmented_ease;

import static com.example.augmented.ArTestSupport.arDevice;
import static com.example.augmented.ArTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.example.augmented.ARPlayVideo;
import com.example.augmented.ArTestSupport;
import com.example.augmented.BottomSheetDialog;
import com.example.augmented_ease.activity.AugmentedEaseMainFragment;
import com.example.augmented_ease.activity.AugmentedEaseShowRoomLayout;
import com.example.augmented_ease.activity.AugmentedEaseWelcomeActivity;
import com.google.ar.sceneform.ux.ArFragment;

import hdb.android.MainActivity;
import hdb.android.R;
import hdb.android.stub.StubServer;
import hdb.android.stub.StubTestBase;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import sg.gov.lanmerel.hdbar.AugmentedRealityMainActivity;

/** AR for EASE: the home screen's landing, terms, grab bar and ramp tabs, download, viewer, guides. */
public class ARForEaseTest extends StubTestBase {
    /**
     * Base of every configuration and model path the tests expect; each expected entry in
     * StubServer.requests() is "GET " followed by a URL under it.
     */
    static final String EASE = "https://services.example/web/fi10/mobile/AR/EASE/";

    @Before
    public void device() {
        // 0x30000 is reqGlEsVersion's encoding of OpenGL ES 3.0, with the major version in the
        // high 16 bits.
        arDevice(0x30000);
        // Granted for every test here, so the flows run as for a user who has already allowed the
        // camera.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
    }

    /**
     * Idles first so that starts a click handler posted to the main thread have happened.
     * getNextStartedActivity consumes the intent, so a second call returns the following start, or
     * null if there is none.
     */
    static Intent next(AppCompatActivity a) {
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(a).getNextStartedActivity();
    }

    /** The home screen's AR for EASE tile: the fragment in MainActivity's main content. */
    static MainActivity landing() throws InterruptedException {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Taps the home screen's AR for EASE tile.
        main.findViewById(R.id.home6_image).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView cards = main.findViewById(R.id.ar_home_screen_recycler);
        // The configuration arrives off the main thread, so this polls with real time; await idles
        // the looper on each pass so the posted result can set the adapter.
        await(() -> cards.getAdapter() != null);
        return main;
    }

    static AugmentedEaseShowRoomLayout showroom() throws InterruptedException {
        landing();
        // The MainActivity from landing() is dropped; only the static model lists it filled carry
        // over to this new showroom.
        return Robolectric.buildActivity(AugmentedEaseShowRoomLayout.class).setup().get();
    }

    static RecyclerView.Adapter<?> list(AugmentedEaseShowRoomLayout s) {
        // Item count follows the selected tab: grab bars or ramps.
        return ((RecyclerView) s.findViewById(R.id.ease_object_recyclerview)).getAdapter();
    }

    @Test
    public void landingLoadsTheConfigurationAndContinuesToTheTerms() throws Exception {
        MainActivity main = landing();
        assertTrue(StubServer.requests().contains("GET " + EASE + "AR_EASE.json"));
        // One card on the landing list.
        assertEquals(1, ((RecyclerView) main.findViewById(R.id.ar_home_screen_recycler)).getAdapter().getItemCount());
        assertEquals(2, AugmentedEaseMainFragment.grabEaseModels.size());   // the asset has one
        // the cards and Continue are on screen (the dots under the cards take one row)
        assertTrue(main.findViewById(R.id.ar_home_screen_recycler).getGlobalVisibleRect(new Rect())
                && main.findViewById(R.id.continueBtn).getGlobalVisibleRect(new Rect()));

        // Continue leads to the terms screen.
        main.findViewById(R.id.continueBtn).performClick();
        assertEquals(AugmentedEaseWelcomeActivity.class.getName(), next(main).getComponent().getClassName());
    }

    @Test
    public void aLandingTurnedBeforeItsLoadIsShownComesBackWithItsCards() throws Exception {
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        c.get().findViewById(R.id.home6_image).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // the load finishes, and its result waits for the main thread while the screen turns
        for (long end = System.currentTimeMillis() + 15000; AugmentedEaseMainFragment.rampEaseModels.isEmpty() && System.currentTimeMillis() < end; ) Thread.sleep(20);
        Thread.sleep(200);
        // The activity is recreated with that result still pending; the idle after it delivers the
        // result, which must reach the new activity's list.
        c.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ((RecyclerView) c.get().findViewById(R.id.ar_home_screen_recycler)).getAdapter().getItemCount());
    }

    @Test
    public void theTermsGateTheShowroom() throws Exception {
        landing();
        AugmentedEaseWelcomeActivity w = Robolectric.buildActivity(AugmentedEaseWelcomeActivity.class).setup().get();
        w.findViewById(R.id.viewPrecinct).performClick();
        // Without the terms box ticked, the button starts nothing.
        assertNull(next(w));
        w.findViewById(R.id.terms_of_use_checkbox).performClick();
        w.findViewById(R.id.viewPrecinct).performClick();
        assertEquals(AugmentedEaseShowRoomLayout.class.getName(), next(w).getComponent().getClassName());
    }

    @Test
    public void tabsListGrabBarsAndRampsAndAModelIsDownloadedAndShownOnAWall() throws Exception {
        AugmentedEaseShowRoomLayout s = showroom();
        // The grab bar tab is selected at first and lists two models; the ramp tab lists one and
        // shows its underline.
        assertEquals(2, list(s).getItemCount());
        s.findViewById(R.id.ease_tab_ramp).performClick();
        assertEquals(1, list(s).getItemCount());
        assertEquals(View.VISIBLE, s.findViewById(R.id.ramp_underline).getVisibility());
        s.findViewById(R.id.ease_tab_grab_bar).performClick();
        assertEquals(2, list(s).getItemCount());

        // A fresh showroom, so the list is in its starting order again after the tab switches
        // above.
        s = showroom();   // the first card as listed at the start: the linear grab bar
        RecyclerView items = s.findViewById(R.id.ease_object_recyclerview);
        // Waits until both rows are laid out, so getChildAt(0) is a real row.
        await(() -> items.getChildCount() == 2);
        items.getChildAt(0).findViewById(R.id.card_view).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Confirms the download prompt the card tap opened.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Exactly one request must reach DownloadManager.
        await(() -> ArTestSupport.queued().size() == 1);
        // Fetches the model's URL into its destination and broadcasts completion; the showroom
        // reacts by starting the viewer read on the next line.
        ArTestSupport.completeDownloads();
        assertTrue(StubServer.requests().contains("GET " + EASE + "models/white_grab_bar.glb"));

        Intent viewer = next(s);
        assertEquals(AugmentedRealityMainActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals("EASE", viewer.getStringExtra("precinctName"));
        assertEquals("white_grab_bar", viewer.getStringExtra("layoutName"));

        AugmentedRealityMainActivity ar = Robolectric.buildActivity(AugmentedRealityMainActivity.class, viewer).setup().get();
        // This model hides the door button, and the placement guide asks for a wall.
        assertEquals(View.GONE, ar.findViewById(R.id.door_button_open).getVisibility());
        assertTrue(((TextView) ar.findViewById(R.id.tvPlaceObjectGuide)).getText().toString().contains("wall"));
        ArFragment fragment = (ArFragment) ar.getSupportFragmentManager().findFragmentById(R.id.sceneform_fragment);
        // tapPlane is retried until it returns true; after that, the scene must hold exactly one
        // child.
        await(() -> fragment.tapPlane(100, 200));
        assertEquals(1, fragment.getArSceneView().getScene().getChildren().size());
    }

    @Test
    public void aClosedShowroomNoLongerTakesDownloads() throws Exception {
        landing();
        // Runs the full lifecycle down to destroy; no receiver for download completion may be left
        // registered afterwards.
        Robolectric.buildActivity(AugmentedEaseShowRoomLayout.class).setup().pause().stop().destroy();
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)).isEmpty());
    }

    @Test
    public void theGuidesSheetPlaysAGuideInTheChosenLanguage() throws Exception {
        AugmentedEaseShowRoomLayout s = showroom();
        s.findViewById(R.id.infoVideoButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The sheet is found by the tag "bottomActionSheet" it was shown under.
        BottomSheetDialog sheet = (BottomSheetDialog) s.getSupportFragmentManager().findFragmentByTag("bottomActionSheet");
        assertEquals(View.VISIBLE, sheet.getView().findViewById(R.id.ar_guide_9_layout).getVisibility());
        sheet.getView().findViewById(R.id.ar_guide_3_layout).performClick();   // Malay
        Intent video = next(s);
        assertEquals(ARPlayVideo.class.getName(), video.getComponent().getClassName());
        assertEquals("easeGuide03", video.getStringExtra("videoId"));
        // Opens the video screen, brings up the network and the player, and checks that the page
        // is asked to load this id.
        ArTestSupport.assertPlays(video, "easeGuide03");
    }
}
