/*
 * Drives the AR for HIP screens under Robolectric, against a stub server that serves the
 * configuration, models and textures. The path runs from the landing (which loads the
 * configuration and gates Continue on camera, AR support and screen size), to the postal code
 * lookup, to the welcome screen with its terms checkbox, to the showroom. The showroom confirms
 * and queues two model downloads, then opens the AR viewer. Helpers build each screen, wait for
 * its list to fill, and read the next started Intent or the latest dialog. Tests that change the
 * stub's replies reset it in finally, so later tests see the default replies.
 */
package com.example.augmented;

import static com.example.augmented.ArTestSupport.arDevice;
import static com.example.augmented.ArTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.ar.sceneform.ux.ArFragment;

import hdb.android.MainActivity;
import hdb.android.R;
import hdb.android.stub.Reply;
import hdb.android.stub.StubServer;
import hdb.android.stub.StubTestBase;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import sg.gov.lanmerel.hdbar.AugmentedRealityMainActivity;

/** AR for HIP: landing, postal code, terms, showroom with its downloads, online guides. */
public class ARForHipTest extends StubTestBase {
    /**
     * Base folder under which the tests expect the models and textures to be requested.
     */
    static final String HIP = "https://services.example/web/fi10/mobile/AR/HIP/";

    /**
     * Every test starts on a device that passes the AR check. One test later lowers it to 0x20000
     * to make AR unsupported.
     */
    @Before
    public void device() {
        arDevice(0x30000);
    }

    /**
     * Builds the landing through its full lifecycle and waits until its cards list has an adapter,
     * so callers see the configuration already loaded.
     */
    static ARLandingActivity landing(Intent intent) throws InterruptedException {
        ARLandingActivity a = Robolectric.buildActivity(ARLandingActivity.class, intent).setup().get();
        RecyclerView cards = a.findViewById(R.id.ar_home_screen_recycler);
        await(() -> cards.getAdapter() != null);
        return a;
    }

    /**
     * Idles the main looper first, so work posted by a click (dialogs, startActivity) has run.
     * Then it takes, and so consumes, the next Intent the activity started. It returns null when
     * nothing was started.
     */
    static Intent next(AppCompatActivity a) {
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(a).getNextStartedActivity();
    }

    /**
     * Returns null when no alert dialog has been shown yet. Otherwise it returns the latest
     * dialog's message.
     */
    static String dialogMessage() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        return d == null ? null : shadowOf(d).getMessage().toString();
    }

    /** The landing's Continue, with the camera allowed: the postal code screen. */
    static ARPostalActivity postal() throws InterruptedException {
        // The camera is granted before Continue, because without it Continue only asks for the
        // permission and opens no screen.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ARLandingActivity a = landing(new Intent());
        a.findViewById(R.id.continueBtn).performClick();
        return Robolectric.buildActivity(ARPostalActivity.class, next(a)).setup().get();
    }

    /**
     * Types the code and presses the check button. It returns the started Intent, or null when the
     * code is refused.
     */
    static Intent enterPostalCode(ARPostalActivity p, String code) {
        ((EditText) p.findViewById(R.id.postal_code)).setText(code);
        p.findViewById(R.id.checkPostal).performClick();
        return next(p);
    }

    /**
     * Waits for both an adapter and at least one laid-out page, so tests can read child 0 right
     * away.
     */
    static ARShowroomLayoutActivityTest showroom(String precinct) throws InterruptedException {
        ARShowroomLayoutActivityTest s = Robolectric.buildActivity(ARShowroomLayoutActivityTest.class,
                new Intent().putExtra("precinct", precinct)).setup().get();
        RecyclerView pages = s.findViewById(R.id.ar_showroom_screen_recycler);
        await(() -> pages.getAdapter() != null && pages.getChildCount() > 0);
        return s;
    }

    @Test
    public void landingLoadsTheServerConfigurationAndContinuesToThePostalCode() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ARLandingActivity a = landing(new Intent());
        assertTrue(StubServer.requests().contains("GET https://services.example/web/fi10/mobile/AR/HIP/AR_HIP.json"));
        assertEquals(2, ((RecyclerView) a.findViewById(R.id.ar_home_screen_recycler)).getAdapter().getItemCount());
        // 650321 exists only in the server's data; the next test shows the bundled asset lacks it.
        // So this value proves the server copy was used.
        assertEquals("Riverside", ARLandingActivity.postalCodeHashmap.get(650321));   // only the server has it
        // the cards and Continue are on screen (the dots under the cards take one row)
        assertTrue(a.findViewById(R.id.ar_home_screen_recycler).getGlobalVisibleRect(new Rect())
                && a.findViewById(R.id.continueBtn).getGlobalVisibleRect(new Rect()));

        a.findViewById(R.id.continueBtn).performClick();
        assertEquals(ARPostalActivity.class.getName(), next(a).getComponent().getClassName());
    }

    @Test
    public void withoutTheServerTheAssetIsLoadedAndContinueIsRefused() throws Exception {
        // A 503 with an empty body makes the configuration fetch fail, so the landing falls back
        // to its bundled asset.
        StubServer.handle("services.example/web/fi10/mobile/AR/HIP/AR_HIP.json", r -> Reply.of(503, "text/plain", new byte[0]));
        try {
            ARLandingActivity a = landing(new Intent());
            assertEquals("Greenfield", ARLandingActivity.postalCodeHashmap.get(560123));
            // Present only in the server data, so its absence proves the asset was used.
            assertNull(ARLandingActivity.postalCodeHashmap.get(650321));
            a.findViewById(R.id.continueBtn).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(a.getString(R.string.ar_service_unavailable), dialogMessage());
            assertNull(next(a));
        } finally {
            // Drops the 503 handler, so later tests get the normal configuration.
            StubServer.reset();
        }
    }

    @Test
    public void continueAsksForTheCameraAndRefusesDevicesWithoutAR() throws Exception {
        // The camera is not granted here, so the first Continue must ask for it.
        ARLandingActivity a = landing(new Intent());
        a.findViewById(R.id.continueBtn).performClick();
        assertEquals(Manifest.permission.CAMERA, shadowOf(a).getLastRequestedPermission().requestedPermissions[0]);
        assertNull(next(a).getComponent());   // only the system's permission prompt

        arDevice(0x20000);   // OpenGL ES 2.0: no AR
        // The permission is still not granted, yet this click must show the not-supported dialog.
        a.findViewById(R.id.continueBtn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(a.getString(R.string.device_not_supported_hip), dialogMessage());
    }

    @Test
    @Config(qualifiers = "sw600dp")
    public void tabletsAreRefused() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ARLandingActivity a = landing(new Intent());
        a.findViewById(R.id.continueBtn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(a.getString(R.string.device_not_supported_hip), dialogMessage());
        assertNull(next(a));
    }

    @Test
    public void theLinkBackButtonReturnsHome() throws Exception {
        // Opened from a link rather than from inside the app. Back must then start the main screen
        // and finish itself.
        ARLandingActivity a = landing(new Intent(Intent.ACTION_VIEW, Uri.parse("https://arforhip")));
        a.findViewById(R.id.backButton).performClick();
        assertEquals(MainActivity.class.getName(), next(a).getComponent().getClassName());
        assertTrue(a.isFinishing());
    }

    @Test
    public void aPostalCodeFindsItsPrecinctAndAWrongOneIsRefused() throws Exception {
        ARPostalActivity p = postal();
        // the header's white Back on the screen's white bar: a solid dark box behind it
        int behindBack = ((ColorDrawable) p.findViewById(R.id.backButton).getBackground()).getColor();
        // Fully opaque and not white, so the white Back arrow stays visible on the white bar.
        assertTrue(Color.alpha(behindBack) == 255 && behindBack != Color.WHITE);
        TextView error = p.findViewById(R.id.postal_error_message);

        // An unknown code starts nothing and shows the error text instead.
        assertNull(enterPostalCode(p, "123456"));
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals(p.getString(R.string.ar_error_message), error.getText().toString());

        // A known code opens the welcome screen and passes the precinct name found for it.
        Intent welcome = enterPostalCode(p, "650321");
        assertEquals(ARShowroomWelcomeActivity.class.getName(), welcome.getComponent().getClassName());
        assertEquals("Riverside", welcome.getStringExtra("precinct"));
    }

    @Test
    public void afterARotationTheNewPostalCodeIsLookedUp() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ARLandingActivity a = landing(new Intent());
        a.findViewById(R.id.continueBtn).performClick();
        ActivityController<ARPostalActivity> controller = Robolectric.buildActivity(ARPostalActivity.class, next(a)).setup();
        assertEquals("Riverside", enterPostalCode(controller.get(), "650321").getStringExtra("precinct"));

        // The recreated postal screen must still look up codes. Here it finds Greenfield for
        // 560123, which depends on the postal data surviving the activity being rebuilt.
        controller.recreate();
        assertEquals("Greenfield", enterPostalCode(controller.get(), "560123").getStringExtra("precinct"));
    }

    @Test
    public void theShowroomOpensOnlyOnceTheTermsAreAccepted() throws Exception {
        // Built only for what its load leaves behind; the returned activity is not used.
        landing(new Intent());
        ARShowroomWelcomeActivity w = Robolectric.buildActivity(ARShowroomWelcomeActivity.class,
                new Intent().putExtra("precinct", "Greenfield")).setup().get();
        // Compares only the last word of the shown title, after dropping everything up to the last
        // whitespace.
        assertEquals("Greenfield", ((TextView) w.findViewById(R.id.precinct_name)).getText().toString().trim().replaceAll(".*\\s", ""));
        // With the terms unchecked, viewing starts nothing.
        w.findViewById(R.id.viewPrecinct).performClick();
        assertNull(next(w));

        w.findViewById(R.id.terms_of_use_checkbox).performClick();
        w.findViewById(R.id.viewPrecinct).performClick();
        Intent showroom = next(w);
        assertEquals(ARShowroomLayoutActivityTest.class.getName(), showroom.getComponent().getClassName());
        assertEquals("Greenfield", showroom.getStringExtra("precinct"));
    }

    @Test
    public void theShowroomListsTheLayoutsDownloadsBothModelsAndOpensTheViewer() throws Exception {
        ARShowroomLayoutActivityTest s = showroom("Greenfield");
        RecyclerView pages = s.findViewById(R.id.ar_showroom_screen_recycler);
        // Greenfield has two layouts. The first page shows Layout A with three package thumbnails.
        assertEquals(2, pages.getAdapter().getItemCount());
        View page = pages.getChildAt(0);
        assertEquals("Layout A", ((TextView) page.findViewById(R.id.arShowroomTitleTest)).getText().toString());
        assertEquals(3, ((LinearLayout) page.findViewById(R.id.arPackageImageLayout)).getChildCount());

        s.findViewById(R.id.viewAR).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Viewing first asks to confirm the download. Only the positive button queues the two
        // model files.
        assertEquals(s.getString(R.string.download_models_hip), dialogMessage());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await(() -> ArTestSupport.queued().size() == 2);
        ArTestSupport.completeDownloads();
        assertTrue(StubServer.requests().contains("GET " + HIP + "models/layout_a_toilet.glb"));
        assertTrue(StubServer.requests().contains("GET " + HIP + "models/layout_a_door.glb"));

        Intent viewer = next(s);
        assertEquals(AugmentedRealityMainActivity.class.getName(), viewer.getComponent().getClassName());
        assertTrue(viewer.getStringExtra("toiletModel").endsWith("layout_a_toilet.glb"));
        assertTrue(viewer.getStringExtra("toiletDoorModel").endsWith("layout_a_door.glb"));
        assertEquals(HIP + "textures/", viewer.getStringExtra("textureServerBaseUrl"));
        // One texture option per package thumbnail, three here.
        assertEquals(3, viewer.getParcelableArrayListExtra("optionMaterialTexture").size());

        AugmentedRealityMainActivity ar = Robolectric.buildActivity(AugmentedRealityMainActivity.class, viewer).setup().get();
        ArFragment fragment = (ArFragment) ar.getSupportFragmentManager().findFragmentById(R.id.sceneform_fragment);
        // Retries the tap until it places something, because the models and their textures load
        // asynchronously. Exactly one node must then be in the scene.
        await(() -> fragment.tapPlane(200, 300));   // the downloaded models and their textures load, then place
        assertEquals(1, fragment.getArSceneView().getScene().getChildren().size());
    }

    @Test
    public void aClosedShowroomNoLongerTakesDownloads() throws Exception {
        ActivityController<ARShowroomLayoutActivityTest> c = Robolectric.buildActivity(ARShowroomLayoutActivityTest.class,
                new Intent().putExtra("precinct", "Greenfield")).setup();
        RecyclerView pages = c.get().findViewById(R.id.ar_showroom_screen_recycler);
        await(() -> pages.getAdapter() != null);
        // Runs the showroom through to destroy. After that no receiver for finished downloads may
        // stay registered with the application.
        c.pause().stop().destroy();
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)).isEmpty());
    }

    @Test
    public void aFailedConfigurationFetchIsNotRepeatedUntilTheNextResume() throws Exception {
        StubServer.reset();
        // Resets the request log first, so the single fetch counted below is this test's own.
        StubServer.handle("services.example/web/fi10/mobile/AR/HIP/AR_HIP.json", r -> Reply.of(503, "text/plain", new byte[0]));
        try {
            Robolectric.buildActivity(ARShowroomLayoutActivityTest.class, new Intent().putExtra("precinct", "Greenfield")).setup();
            await(() -> StubServer.requests().contains("GET " + HIP + "AR_HIP.json"));
            // About 500 ms of polling (25 passes of 20 ms, each idling the looper), during which a
            // retry loop would show up as a second request.
            for (int i = 0; i < 25; i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertEquals(1, StubServer.requests().stream().filter(r -> r.endsWith("AR_HIP.json")).count());
        } finally {
            StubServer.reset();
        }
    }

    @Test
    public void aSecondTryAfterFailedDownloadsOpensTheViewerWithTheNewOnes() throws Exception {
        ARShowroomLayoutActivityTest s = showroom("Greenfield");
        DownloadManager downloads = (DownloadManager) s.getSystemService(Context.DOWNLOAD_SERVICE);
        // Round 1 fails and must show the unavailable dialog. Round 2 queues fresh downloads, and
        // the loop breaks before failing them, so they can complete.
        for (int round = 1; round <= 2; round++) {
            s.findViewById(R.id.viewAR).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            await(() -> ArTestSupport.queued().size() == 2);
            if (round == 2) break;
            // the first round fails: the system drops both downloads and reports them done
            for (long id : ArTestSupport.queued().keySet()) {
                downloads.remove(id);
                s.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertEquals(s.getString(R.string.ar_service_unavailable), dialogMessage());
        }
        // Completing round 2's downloads must open the viewer, even though round 1 failed.
        ArTestSupport.completeDownloads();
        assertEquals(AugmentedRealityMainActivity.class.getName(), next(s).getComponent().getClassName());
    }

    @Test
    public void optionThumbnailsAreThoseOfThePrecinctsOwnLayout() throws Exception {
        // Riverside's layout is not first in the configuration's texture list; it has two packages
        ARShowroomLayoutActivityTest s = showroom("Riverside");
        View page = ((RecyclerView) s.findViewById(R.id.ar_showroom_screen_recycler)).getChildAt(0);
        assertEquals(2, ((LinearLayout) page.findViewById(R.id.arPackageImageLayout)).getChildCount());
    }

    /**
     * A phone-sized screen. The first thumbnail's visible height must equal its full height, so it
     * is not clipped.
     */
    @Test
    @Config(qualifiers = "w411dp-h891dp-xxhdpi")
    public void onAPhoneThePageShowsItsWholeThumbnails() throws Exception {
        ARShowroomLayoutActivityTest s = showroom("Greenfield");
        View page = ((RecyclerView) s.findViewById(R.id.ar_showroom_screen_recycler)).getChildAt(0);
        View thumbnail = ((LinearLayout) page.findViewById(R.id.arPackageImageLayout)).getChildAt(0);
        Rect shown = new Rect();
        assertTrue(thumbnail.getGlobalVisibleRect(shown) && shown.height() == thumbnail.getHeight());
    }

    @Test
    public void theGuidesSheetPlaysTheConfiguredVideo() throws Exception {
        ARShowroomLayoutActivityTest s = showroom("Greenfield");
        s.findViewById(R.id.infoVideoButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The info button opens a bottom sheet registered under the tag "bottomActionSheet".
        BottomSheetDialog sheet = (BottomSheetDialog) s.getSupportFragmentManager().findFragmentByTag("bottomActionSheet");
        assertNotNull(sheet);
        sheet.getView().findViewById(R.id.ar_video2).performClick();
        Intent video = next(s);
        assertEquals(ARPlayVideo.class.getName(), video.getComponent().getClassName());
        assertEquals("hipArVid002", video.getStringExtra("videoId"));
        // Choosing a video also closes the sheet.
        assertFalse(sheet.isAdded() && sheet.isVisible());

        // Checks that the started player actually plays the configured video id.
        ArTestSupport.assertPlays(video, "hipArVid002");
    }
}
