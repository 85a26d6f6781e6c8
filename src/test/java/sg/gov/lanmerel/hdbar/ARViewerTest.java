/*
 * Drives AugmentedRealityMainActivity under Robolectric from launch intent to placed model.
 * openLayoutA builds the showroom's intent, with model files copied into public Downloads and
 * texture names resolved against TEXTURES. place taps a plane once loading allows it. material and
 * baseColor then read back which texture or material each named submesh of the placed model ended
 * up with. Loading and saving finish later on other threads and the main looper, so waits go
 * through await, which polls while idling the looper.
 */
package sg.gov.lanmerel.hdbar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.ar.sceneform.AnchorNode;
import com.google.ar.sceneform.Node;
import com.google.ar.sceneform.rendering.Material;
import com.google.ar.sceneform.rendering.ModelRenderable;
import com.google.ar.sceneform.ux.ArFragment;
import com.squareup.picasso.PicassoProvider;

import hdb.android.stub.StubTestBase;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import sg.gov.lanmerel.hdbar.helpers.PortalMaterial;
import sg.gov.lanmerel.hdbar.model.DynamicTextureModel;
import sg.gov.lanmerel.hdbar.model.PortalModel;

/** The AR viewer in HIP mode, opened with the extras the showroom sends for layout A of Greenfield. */
public class ARViewerTest extends StubTestBase {
    /**
     * Expected texture sources are this base plus a file name from the extras, e.g. TEXTURES +
     * "opt1-floor_tex_BC.png".
     */
    static final String TEXTURES = "https://services.example/web/fi10/mobile/AR/HIP/textures/";

    @Before
    public void picasso() {
        Robolectric.setupContentProvider(PicassoProvider.class);   // the app's merged manifest starts it
    }

    /**
     * Polls done every 20 ms for up to 15 seconds and fails with "timed out" once the deadline
     * passes. Between polls it idles the main looper so posted callbacks can run and make the
     * condition true.
     */
    static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** A downloaded model file, as DownloadManager leaves it in public Downloads. */
    static String download(String dir, String name) throws Exception {
        File d = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        d.mkdirs();
        File f = new File(d, name);
        // Copies the fixture from stubs/server/data/ar/<dir>/models, replacing any copy an earlier
        // test left, and returns the path that is passed as an extra.
        Files.copy(Paths.get("stubs/server/data/ar", dir, "models", name), f.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        return f.getPath();
    }

    static AugmentedRealityMainActivity openLayoutA() throws Exception {
        return openLayoutA(download("HIP", "layout_a_toilet.glb"));
    }

    static AugmentedRealityMainActivity openLayoutA(String toiletModel) throws Exception {
        return openLayoutA(toiletModel, "package_a.png", "package_b.png", "package_c.png");
    }

    /**
     * Exactly three option texture sets, opt1 to opt3, are built whatever the number of option
     * images, so a fourth image has no texture set of its own.
     */
    static AugmentedRealityMainActivity openLayoutA(String toiletModel, String... optionImages) throws Exception {
        PortalModel portal = new PortalModel();
        portal.setDoor_tex_close_basic("door_tex_BC.png");
        portal.setDoor_tex_open_basic("door_tex_BC.png");
        portal.setCeiling_exterior_tex_basic("ceiling_exterior_tex_BC.png");
        ArrayList<DynamicTextureModel> options = new ArrayList<>();
        for (int i = 1; i <= 3; i++) {
            DynamicTextureModel o = new DynamicTextureModel();
            o.setFloor_tex_basic("opt" + i + "-floor_tex_BC.png");
            o.setWall_tex_basic("opt" + i + "-wall_tex_BC.png");
            options.add(o);
        }
        // Both indexes are 0 and the door model is always the downloaded layout_a_door.glb; only
        // the toilet model path and option images vary by caller.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AugmentedRealityMainActivity.class)
                .putExtra("precinctName", "Greenfield").putExtra("layoutName", "gf_layout_a")
                .putExtra("textureServerBaseUrl", TEXTURES).putExtra("toiletIndex", 0).putExtra("toiletModelIndex", 0)
                .putExtra("toiletModel", toiletModel)
                .putExtra("toiletDoorModel", download("HIP", "layout_a_door.glb"))
                .putStringArrayListExtra("optionImages", new ArrayList<>(Arrays.asList(optionImages)))
                .putParcelableArrayListExtra("modelTexture", new ArrayList<>(Arrays.asList(portal)))
                .putParcelableArrayListExtra("optionMaterialTexture", options);
        // setup() takes the activity through create, start and resume, so the returned activity is
        // already on screen.
        return Robolectric.buildActivity(AugmentedRealityMainActivity.class, intent).setup().get();
    }

    static ArFragment fragment(AugmentedRealityMainActivity a) {
        return (ArFragment) a.getSupportFragmentManager().findFragmentById(R.id.sceneform_fragment);
    }

    static List<Node> placed(AugmentedRealityMainActivity a) {
        return fragment(a).getArSceneView().getScene().getChildren();
    }

    /** Places the model on the first plane tapped once the model and its textures have loaded. */
    static void place(AugmentedRealityMainActivity a) throws InterruptedException {
        // await retries the tap at (200, 300) until tapPlane returns true; the size check then
        // makes sure the retries placed no more than one node.
        await(() -> fragment(a).tapPlane(200, 300));
        assertEquals(1, placed(a).size());
    }

    static Material material(AugmentedRealityMainActivity a, String submesh) {
        // The placed anchor node's first child holds the model. Submeshes are matched by name, and
        // an unknown name fails the test with that name as the message.
        ModelRenderable model = (ModelRenderable) placed(a).get(0).getChildren().get(0).getRenderable();
        for (int i = 0; i < model.getSubmeshCount(); i++) {
            if (model.getSubmeshName(i).equals(submesh)) return model.getMaterial(i);
        }
        throw new AssertionError(submesh);
    }

    static String baseColor(AugmentedRealityMainActivity a, String submesh) {
        return material(a, submesh).getTexture("baseColorMap").getSource().toString();
    }

    @Test
    public void placesTheToiletOnATappedPlaneSwitchesPackagesAndOpensTheDoor() throws Exception {
        AugmentedRealityMainActivity a = openLayoutA();
        place(a);
        assertEquals(View.GONE, a.findViewById(R.id.tvPlaceObjectGuide).getVisibility());
        // Before any pick, option 1's floor texture is applied, while the ceiling comes from the
        // portal texture set.
        assertEquals(TEXTURES + "opt1-floor_tex_BC.png", baseColor(a, "floor_tex"));
        assertEquals(TEXTURES + "ceiling_exterior_tex_BC.png", baseColor(a, "ceiling_exterior_tex"));

        // package C: swipe the picker until it stops on C
        RecyclerView picker = a.findViewById(R.id.rvTexture);
        await(() -> picker.getChildCount() == 3);
        View c = picker.getChildAt(2);
        // Scrolls by the gap between C's centre and the picker's centre. For example, a child
        // spanning 600 to 900 px in a 1080 px picker gives 750 - 540 = 210 px, which leaves C
        // centred.
        picker.smoothScrollBy((c.getLeft() + c.getRight()) / 2 - picker.getWidth() / 2, 0);
        // Runs the smooth scroll, and whatever it triggers, for three simulated seconds before
        // checking the result.
        shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
        assertEquals("Package C", ((android.widget.TextView) c.findViewById(R.id.texture_label)).getText().toString());
        assertEquals(TEXTURES + "opt3-floor_tex_BC.png", baseColor(a, "floor_tex"));
        assertEquals(TEXTURES + "opt3-wall_tex_BC.png", baseColor(a, "wall_tex"));

        // the closed door is hidden at first; the door button shows it and hides the open one
        assertSame(PortalMaterial.hideMaterialDoorClose, material(a, "door_tex"));
        a.findViewById(R.id.door_button_open).performClick();
        assertSame(PortalMaterial.doorCloseMaterial, material(a, "door_tex"));
        assertSame(PortalMaterial.hideMaterialDoorOpen, material(a, "door_tex1"));
        assertEquals(View.VISIBLE, a.findViewById(R.id.door_button_close).getVisibility());
        a.findViewById(R.id.door_button_close).performClick();
        assertSame(PortalMaterial.hideMaterialDoorClose, material(a, "door_tex"));
        assertSame(PortalMaterial.doorOpenMaterial, material(a, "door_tex1"));
    }

    @Test
    public void aPackagePickedPastTheFirstOnesOnScreenIsNamedByItsOwnPlace() throws Exception {
        // Four option images against the helper's three texture sets.
        AugmentedRealityMainActivity a = openLayoutA(download("HIP", "layout_a_toilet.glb"), "package_a.png", "package_b.png", "package_c.png", "package_d.png");
        place(a);
        RecyclerView picker = a.findViewById(R.id.rvTexture);
        await(() -> picker.getChildCount() > 0);
        picker.smoothScrollBy(3 * picker.getChildAt(0).getWidth(), 0);   // a swipe three packages on, to D
        shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
        // package A has left the picker's children; D has no texture set of its own
        assertEquals("Package D", picker.findViewHolderForAdapterPosition(3).itemView.getContentDescription());
        // With no texture set for D, the floor keeps option 1's texture from placement.
        assertEquals(TEXTURES + "opt1-floor_tex_BC.png", baseColor(a, "floor_tex"));
    }

    @Test
    public void theDoorButtonsDoNothingWhileNoModelHasLoaded() throws Exception {
        // The toilet path names a file that does not exist (the door file's path plus ".missing"),
        // so no model loads, and clicking open must leave its button showing.
        AugmentedRealityMainActivity a = openLayoutA(new File(download("HIP", "layout_a_door.glb") + ".missing").getPath());
        a.findViewById(R.id.door_button_open).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.door_button_open).getVisibility());
    }

    /**
     * The qualifiers give a 411 by 891 dp xxhdpi screen, which is 1233 by 2673 px at 3 px per dp.
     */
    @Test
    @Config(qualifiers = "w411dp-h891dp-xxhdpi")
    public void onAPhonesWidthTheLastPackageCanBePicked() throws Exception {
        AugmentedRealityMainActivity a = openLayoutA();
        place(a);
        RecyclerView picker = a.findViewById(R.id.rvTexture);
        await(() -> picker.getChildCount() == 3);
        // A scroll by the picker's full width is more than the remaining distance, so the list
        // stops at its end and the last package must be the one applied.
        picker.smoothScrollBy(picker.getWidth(), 0);   // a swipe to the end of the picker
        shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
        assertEquals(TEXTURES + "opt3-floor_tex_BC.png", baseColor(a, "floor_tex"));
    }

    @Test
    public void showsTheTutorialOnceThenResizesAndSavesAScreenshot() throws Exception {
        AugmentedRealityMainActivity a = openLayoutA();
        View tutorial = a.findViewById(R.id.constraintGestureTutorial);
        assertEquals(View.VISIBLE, tutorial.getVisibility());
        a.findViewById(R.id.bPrevious).performClick();   // Skip
        assertEquals(View.GONE, tutorial.getVisibility());
        // The flag in user_prefs is what makes a second activity, opened next, start with the
        // tutorial hidden.
        assertTrue(a.getSharedPreferences("user_prefs", Context.MODE_PRIVATE).getBoolean("gesture_displayed", false));
        assertEquals(View.GONE, openLayoutA().findViewById(R.id.constraintGestureTutorial).getVisibility());

        place(a);
        AnchorNode before = (AnchorNode) placed(a).get(0);
        a.findViewById(R.id.button9).performClick();     // resize: the model comes back on a scalable node
        assertEquals(1, placed(a).size());
        AnchorNode after = (AnchorNode) placed(a).get(0);
        assertNotSame(before, after);
        // The new anchor node reuses the old anchor, so the model stays in place, and its child
        // becomes the transformation system's selected node.
        assertSame(before.getAnchor(), after.getAnchor());
        assertSame(after.getChildren().get(0), fragment(a).getTransformationSystem().getSelectedNode());

        a.findViewById(R.id.screenshotButton).performClick();
        File dir = new File(Environment.getExternalStorageDirectory(), "HDB-AR");
        // Waits until exactly one file exists, since the save can finish after the click returns.
        await(() -> dir.list() != null && dir.list().length == 1);
        assertTrue(dir.list()[0].endsWith("_hdb_ar_app.jpg"));
    }
}
