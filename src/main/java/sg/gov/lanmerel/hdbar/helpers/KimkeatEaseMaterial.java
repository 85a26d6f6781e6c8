/*
 * Loads a toilet model's materials and a set of physically based texture maps asynchronously, then
 * lets callers switch the floor and wall maps between three texture options. build must be called
 * on the UI thread. It starts one load for the main model, one for the door model and one load per
 * texture. Each texture URL is the activity's base URL plus a file name taken from one of three
 * DynamicTextureModel entries, from the PortalModel, or fixed in the code. Once the main model and
 * the three floor base colours have finished, a background step takes material slots out of both
 * models and fills one instance with every texture. Callers then run setBasicTexture, and later
 * setTexture1, 2 or 3 to swap options; every setter skips textures whose load failed and left
 * null.
 */
package sg.gov.lanmerel.hdbar.helpers;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.google.ar.sceneform.rendering.Material;
import com.google.ar.sceneform.rendering.ModelRenderable;
import com.google.ar.sceneform.rendering.Texture;
import com.google.ar.sceneform.utilities.AndroidPreconditions;

import java.util.ArrayList;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;

import sg.gov.lanmerel.hdbar.AugmentedRealityMainActivity;
import sg.gov.lanmerel.hdbar.model.DynamicTextureModel;
import sg.gov.lanmerel.hdbar.model.PortalModel;

/**
 * Holds material slots of the two loaded models plus the textures fetched for them; both
 * constructors are private, so instances come only from build.
 */
public class KimkeatEaseMaterial {

    // Texture variable order:
    // BaseColor, Metallic, Normal, Roughness, Occlusion

    //floor materials texture
    private Texture baseColor1_floor, baseColor2_floor, baseColor3_floor;
    /**
     * Metallic maps for floor options 1 to 3; no constructor sets them, build assigns them after
     * construction, and each stays null if its load failed.
     */
    private Texture metallicColor1_floor, metallicColor2_floor, metallicColor3_floor;
    /**
     * Floor normal maps per option, loaded with NORMAL usage and assigned by build after
     * construction.
     */
    private Texture normalColor1_floor, normalColor2_floor, normalColor3_floor;
    /**
     * Floor roughness maps per option; unlike the other floor maps, their file names are fixed in
     * build rather than read from the texture models.
     */
    private Texture roughnessColor1_floor, roughnessColor2_floor, roughnessColor3_floor;
    /**
     * Floor occlusion maps per option, assigned after construction and left null for any load that
     * failed.
     */
    private Texture occlusionColor1_floor, occlusionColor2_floor, occlusionColor3_floor;


    //wall materials texture
    private Texture baseColor1_walls, baseColor2_walls, baseColor3_walls;
    /**
     * Wall metallic maps for options 1 to 3, filled by build after construction in the same way as
     * the floor maps.
     */
    private Texture metallicColor1_walls, metallicColor2_walls, metallicColor3_walls;
    /**
     * Wall normal maps per option; a null entry makes the matching setter leave the wall's current
     * normal map in place.
     */
    private Texture normalColor1_walls, normalColor2_walls, normalColor3_walls;
    /**
     * Wall roughness maps per option, loaded from fixed file names that carry the option number.
     */
    private Texture roughnessColor1_walls, roughnessColor2_walls, roughnessColor3_walls;
    /**
     * Wall occlusion maps per option, assigned in build's second step.
     */
    private Texture occlusionColor1_walls, occlusionColor2_walls, occlusionColor3_walls;

    //ceiling exterior materials texture
    private Texture ceiling_exterior_baseColor, ceiling_exterior_metallicColor, ceiling_exterior_normalColor, ceiling_exterior_roughnessColor, ceiling_exterior_occlusionColor;

    //Door close materials texture
    private Texture door_close_baseColor, door_close_metallicColor, door_close_normalColor,door_close_roughnessColor,door_close_occlusionColor;

    //Door open materials texture
    private Texture door_open_baseColor, door_open_metallicColor, door_open_normalColor,door_open_roughnessColor,door_open_occlusionColor;

    //ramp  materials texture
    private Texture ramp_baseColor, ramp_metallicColor, ramp_normalColor,ramp_roughnessColor,ramp_occlusionColor;

    //drain frame pipe window materials texture
    private Texture drain_frame_pipe_window_baseColor, drain_frame_pipe_window_metallicColor, drain_frame_pipe_window_normalColor,drain_frame_pipe_window_roughnessColor,drain_frame_pipe_window_occlusionColor;

    //basin_pedestal_safety  materials texture
    private Texture basin_pedestal_safety_baseColor, basin_pedestal_safety_metallicColor, basin_pedestal_safety_normalColor,basin_pedestal_safety_roughnessColor,basin_pedestal_safety_occlusionColor;


    //floor materials
    public Material floorMaterial;

    //wall materials

    public Material wallsMaterial;

    //ceiling exterior material
    public Material ceilingExteriorMaterial;

    //door hide materials
    public static Material hideMaterialDoorOpen;
    /**
     * Static, so all instances share both door-hide materials, and each construction overwrites
     * what an earlier one stored; hideMaterialDoorClose comes from slot 2 and hideMaterialDoorOpen
     * from slot 3 of the door model.
     */
    public static Material hideMaterialDoorClose;

    //door open  material
    public Material doorOpenMaterial;

    //Door close material
    public Material doorCloseMaterial;

    //ramp material
    public Material rampMaterial;

    //drain frame pipe window material
    public Material drainFramePipeWindowMaterial;

    //basin pedestal safety material
    public Material basinPedestalSafetyMaterial;


    /**
     * Log tag: the simple class name plus "_ar", used by every debug log in this class.
     */
    private static String TAG = KimkeatEaseMaterial.class.getSimpleName() + "_ar";

    /**
     * Fills only the floor material and its three base-colour options; every other material and
     * texture field keeps its default null.
     */
    private KimkeatEaseMaterial(Material floorMaterial,
                                Texture baseColor1_floor, Texture baseColor2_floor, Texture baseColor3_floor ) {

        this.floorMaterial = floorMaterial;
        this.baseColor1_floor = baseColor1_floor;
        this.baseColor2_floor = baseColor2_floor;
        this.baseColor3_floor = baseColor3_floor;

    }


    /**
     * Takes one material per surface but only base-colour textures; the metallic, normal,
     * roughness and occlusion maps are assigned straight to the fields afterwards by build. The
     * last two arguments go into static fields, so constructing also replaces them for every
     * existing instance.
     */
    private KimkeatEaseMaterial(Material floorMaterial,
                                Texture baseColor1_floor, Texture baseColor2_floor, Texture baseColor3_floor,
                                Material wallsMaterial,
                                Texture baseColor1_walls, Texture baseColor2_walls, Texture baseColor3_walls,
                                Material ceilingExteriorMaterial, Texture ceiling_exterior_baseColor,
                                Material doorOpenMaterial, Texture door_open_baseColor,
                                Material doorCloseMaterial, Texture door_close_baseColor,
                                Material rampMaterial, Texture ramp_baseColor,
                                Material drainFramePipeWindowMaterial, Texture drain_frame_pipe_window_baseColor,
                                Material basinPedestalSafetyMaterial, Texture basin_pedestal_safety_baseColor,
            Material hideMaterialDoorClose,  Material hideMaterialDoorOpen) {
        // The floor keeps all three base-colour options, so setTexture1 to setTexture3 can swap
        // them without loading anything again.
        this.floorMaterial = floorMaterial;
        this.baseColor1_floor = baseColor1_floor;
        this.baseColor2_floor = baseColor2_floor;
        this.baseColor3_floor = baseColor3_floor;

        // Walls likewise keep three base-colour options; the six remaining materials get one base
        // colour each.
        this.wallsMaterial = wallsMaterial;
        this.baseColor1_walls = baseColor1_walls;
        this.baseColor2_walls = baseColor2_walls;
        this.baseColor3_walls = baseColor3_walls;

        this.ceilingExteriorMaterial = ceilingExteriorMaterial;
        this.ceiling_exterior_baseColor = ceiling_exterior_baseColor;

        this.doorOpenMaterial = doorOpenMaterial;
        this.door_open_baseColor = door_open_baseColor;

        this.doorCloseMaterial = doorCloseMaterial;
        this.door_close_baseColor = door_close_baseColor;

        this.rampMaterial = rampMaterial;
        this.ramp_baseColor = ramp_baseColor;

        this.drainFramePipeWindowMaterial = drainFramePipeWindowMaterial;
        this.drain_frame_pipe_window_baseColor = drain_frame_pipe_window_baseColor;

        this.basinPedestalSafetyMaterial = basinPedestalSafetyMaterial;
        this.basin_pedestal_safety_baseColor = basin_pedestal_safety_baseColor;

        // Assigned through the class name because the fields are static: the most recent
        // construction wins for all instances.
        KimkeatEaseMaterial.hideMaterialDoorClose = hideMaterialDoorClose;
        KimkeatEaseMaterial.hideMaterialDoorOpen = hideMaterialDoorOpen;
    }

    //sets base colorMap for walls
    private void setBaseColorMapWalls(Texture texture) {
        // A null texture means its load failed, since createTexture turns failures into null;
        // skipping it leaves whatever base colour map the walls already had.
        if (texture != null) {
            // wallsMaterial is read at call time, so this only has effect once the full
            // constructor has stored the model's slot 0.
            wallsMaterial.setTexture("baseColorMap", texture);
        }
    }

    //sets metallic colorMap for walls
    private void setMetallicMapWalls(Texture texture) {
        // Metallic maps are loaded with DATA usage; a null one leaves the walls' previous metallic
        // map.
        if (texture != null) {
            wallsMaterial.setTexture("metallicMap", texture);
        }
    }

    //sets Roughness colorMap for walls
    private void setRoughnessMapWalls(Texture texture) {
        // Same null rule; the texture comes from one of the fixed option roughness files.
        if (texture != null) {
            wallsMaterial.setTexture("roughnessMap", texture);
        }
    }

    //sets Occulusion colorMap for walls
    private void setOcclusionMapWalls(Texture texture) {
        // The map name must match an occlusion parameter declared by the model's material.
        if (texture != null) {
            wallsMaterial.setTexture("occlusionMap", texture);
        }
    }

    //sets Normal colorMap for walls
    private void setNormalMapWalls(Texture texture) {
        // Normal maps arrive loaded with NORMAL usage, which is why they get their own setter call
        // rather than a base colour one.
        if (texture != null) {
            wallsMaterial.setTexture("normalMap", texture);
        }
    }

    //sets base colorMap for floor
    private void setBaseColorMapFloor(Texture texture) {
        // floorMaterial is slot 7 of the main model; a null texture leaves the floor's current
        // base colour map unchanged.
        if (texture != null) {
            floorMaterial.setTexture("baseColorMap", texture);
        }
    }

    //sets metallic colorMap for floor
    private void setMetallicMapFloor(Texture texture) {
        // Skips a null map, so an option whose metallic file failed keeps the metallic map of the
        // option shown before.
        if (texture != null) {
            floorMaterial.setTexture("metallicMap", texture);
        }
    }

    //sets Roughness  colorMap for floor
    private void setRoughnessMapFloor(Texture texture) {
        // Roughness maps here come from the fixed option file names built in build.
        if (texture != null) {
            floorMaterial.setTexture("roughnessMap", texture);
        }
    }

    //sets Normal colorMap for floor
    private void setNormalMapFloor(Texture texture) {
        // Normal map setter for the floor; same null rule as the others.
        if (texture != null) {
            floorMaterial.setTexture("normalMap", texture);
        }
    }

    //sets a map on the given material, skipping a null texture
    private static void setTextureIfPresent(Material material, String name, Texture texture) {
        // Generic form of the per-surface setters, used for the six materials that have only one
        // map set; name must be one of the map parameters the material declares, such as
        // baseColorMap or normalMap.
        if (texture != null) {
            material.setTexture(name, texture);
        }
    }

    //sets Occulusion  colorMap for floor
    private void setOcclusionMapFloor(Texture texture) {
        // Occlusion map setter for the floor; a null texture is ignored.
        if (texture != null) {
            floorMaterial.setTexture("occlusionMap", texture);
        }
    }

    /**
     * Applies option 1 to floor and walls and the single map set to the other six materials. Those
     * six get their maps only here, because setTexture1 to setTexture3 touch floor and walls
     * alone. It reads fields that build fills inside its future, so it belongs after that future
     * has delivered a non-null instance.
     */
    public void setBasicTexture() {
        // The floor and wall part matches setTexture1 exactly.
        setBaseColorMapFloor(baseColor1_floor);
        setMetallicMapFloor(metallicColor1_floor);
        setNormalMapFloor(normalColor1_floor);
        setRoughnessMapFloor(roughnessColor1_floor);
        setOcclusionMapFloor(occlusionColor1_floor);

        setBaseColorMapWalls(baseColor1_walls);
        setMetallicMapWalls(metallicColor1_walls);
        setNormalMapWalls(normalColor1_walls);
        setRoughnessMapWalls(roughnessColor1_walls);
        setOcclusionMapWalls(occlusionColor1_walls);

        // The ceiling exterior is slot 6 of the main model; its roughness map comes from a fixed
        // file name rather than from the PortalModel.
        setTextureIfPresent(ceilingExteriorMaterial, "baseColorMap", ceiling_exterior_baseColor);
        setTextureIfPresent(ceilingExteriorMaterial, "metallicMap", ceiling_exterior_metallicColor);
        setTextureIfPresent(ceilingExteriorMaterial, "roughnessMap", ceiling_exterior_roughnessColor);
        setTextureIfPresent(ceilingExteriorMaterial, "normalMap", ceiling_exterior_normalColor);
        setTextureIfPresent(ceilingExteriorMaterial, "occlusionMap",ceiling_exterior_occlusionColor);

        // Door open is slot 3 of the main model; all five of its maps come from the PortalModel.
        setTextureIfPresent(doorOpenMaterial, "baseColorMap", door_open_baseColor);
        setTextureIfPresent(doorOpenMaterial, "metallicMap", door_open_metallicColor);
        setTextureIfPresent(doorOpenMaterial, "roughnessMap", door_open_roughnessColor);
        setTextureIfPresent(doorOpenMaterial, "normalMap", door_open_normalColor);
        setTextureIfPresent(doorOpenMaterial, "occlusionMap", door_open_occlusionColor);

        // Door close is slot 2 of the main model, and its roughness is also named by the
        // PortalModel.
        setTextureIfPresent(doorCloseMaterial, "baseColorMap", door_close_baseColor);
        setTextureIfPresent(doorCloseMaterial, "metallicMap", door_close_metallicColor);
        setTextureIfPresent(doorCloseMaterial, "roughnessMap", door_close_roughnessColor);
        setTextureIfPresent(doorCloseMaterial, "normalMap", door_close_normalColor);
        setTextureIfPresent(doorCloseMaterial, "occlusionMap", door_close_occlusionColor);

        // Ramp is slot 1 of the main model; its roughness comes from a fixed file name.
        setTextureIfPresent(rampMaterial, "baseColorMap", ramp_baseColor);
        setTextureIfPresent(rampMaterial, "metallicMap", ramp_metallicColor);
        setTextureIfPresent(rampMaterial, "roughnessMap", ramp_roughnessColor);
        setTextureIfPresent(rampMaterial, "normalMap", ramp_normalColor);
        setTextureIfPresent(rampMaterial, "occlusionMap", ramp_occlusionColor);

        // Slot 4 of the main model, with a fixed roughness file.
        setTextureIfPresent(drainFramePipeWindowMaterial, "baseColorMap", drain_frame_pipe_window_baseColor);
        setTextureIfPresent(drainFramePipeWindowMaterial, "metallicMap", drain_frame_pipe_window_metallicColor);
        setTextureIfPresent(drainFramePipeWindowMaterial, "roughnessMap", drain_frame_pipe_window_roughnessColor);
        setTextureIfPresent(drainFramePipeWindowMaterial, "normalMap", drain_frame_pipe_window_normalColor);
        setTextureIfPresent(drainFramePipeWindowMaterial, "occlusionMap", drain_frame_pipe_window_occlusionColor);

        // Slot 5 of the main model, with a fixed roughness file.
        setTextureIfPresent(basinPedestalSafetyMaterial, "baseColorMap", basin_pedestal_safety_baseColor);
        setTextureIfPresent(basinPedestalSafetyMaterial, "metallicMap", basin_pedestal_safety_metallicColor);
        setTextureIfPresent(basinPedestalSafetyMaterial, "roughnessMap", basin_pedestal_safety_roughnessColor);
        setTextureIfPresent(basinPedestalSafetyMaterial, "normalMap", basin_pedestal_safety_normalColor);
        setTextureIfPresent(basinPedestalSafetyMaterial, "occlusionMap", basin_pedestal_safety_occlusionColor);


    }

    /**
     * Switches floor and walls to option 1: entry 0 of the texture list plus the option_01
     * roughness files. If, for example, option 1's floor normal failed to load, the floor keeps
     * the normal map of whichever option was shown before.
     */
    public void setTexture1() {
        setBaseColorMapFloor(baseColor1_floor);
        setMetallicMapFloor(metallicColor1_floor);
        setNormalMapFloor(normalColor1_floor);
        setRoughnessMapFloor(roughnessColor1_floor);
        setOcclusionMapFloor(occlusionColor1_floor);

        setBaseColorMapWalls(baseColor1_walls);
        setMetallicMapWalls(metallicColor1_walls);
        setNormalMapWalls(normalColor1_walls);
        setRoughnessMapWalls(roughnessColor1_walls);
        setOcclusionMapWalls(occlusionColor1_walls);
    }

    /**
     * Switches floor and walls to option 2: entry 1 of the texture list plus the option_02
     * roughness files; null maps are skipped as in setTexture1.
     */
    public void setTexture2() {
        setBaseColorMapFloor(baseColor2_floor);
        setMetallicMapFloor(metallicColor2_floor);
        setNormalMapFloor(normalColor2_floor);
        setRoughnessMapFloor(roughnessColor2_floor);
        setOcclusionMapFloor(occlusionColor2_floor);

        setBaseColorMapWalls(baseColor2_walls);
        setMetallicMapWalls(metallicColor2_walls);
        setNormalMapWalls(normalColor2_walls);
        setRoughnessMapWalls(roughnessColor2_walls);
        setOcclusionMapWalls(occlusionColor2_walls);
    }

    /**
     * Switches floor and walls to option 3: entry 2 of the texture list plus the option_03
     * roughness files.
     */
    public void setTexture3() {
        setBaseColorMapFloor(baseColor3_floor);
        setMetallicMapFloor(metallicColor3_floor);
        setNormalMapFloor(normalColor3_floor);
        setRoughnessMapFloor(roughnessColor3_floor);
        setOcclusionMapFloor(occlusionColor3_floor);

        setBaseColorMapWalls(baseColor3_walls);
        setMetallicMapWalls(metallicColor3_walls);
        setNormalMapWalls(normalColor3_walls);
        setRoughnessMapWalls(roughnessColor3_walls);
        setOcclusionMapWalls(occlusionColor3_walls);
    }

    /**
     * arrayList needs at least three entries, because indices 0, 1 and 2 are read synchronously
     * here; a shorter list throws IndexOutOfBoundsException before any future is returned. When
     * the model slots cannot be read, the returned future completes with null rather than
     * exceptionally, so callers must check for null.
     */
    public static CompletableFuture<KimkeatEaseMaterial> build(Context context, PortalModel portalModel, ArrayList<DynamicTextureModel> arrayList) {

        // Throws unless called on the Android main thread, where all the Sceneform loads below are
        // started.
        AndroidPreconditions.checkUiThread();

        // Main model; its material slots 0 to 7 become the eight surface materials, and a failed
        // load resolves to null.
        CompletableFuture<ModelRenderable> materialRenderable = createMaterialRenderable(context);
        // Door model; only its slots 2 and 3 are used, for the two static hide materials.
        CompletableFuture<ModelRenderable> hidematerialRenderable = createHideMaterialRenderable(context);

//floor_tex_basic
        CompletableFuture<Texture> baseColor1_floor_future =
                createTexture(Uri.parse(AugmentedRealityMainActivity.textureBaseUrl + arrayList.get(0).getFloor_tex_basic()), Texture.Usage.COLOR, context);
        // URL is plain string concatenation: textureBaseUrl followed by entry 1's floor base name,
        // with no separator added, so the base URL must already end with one if the names need it.
        CompletableFuture<Texture> baseColor2_floor_future =
                createTexture(Uri.parse(AugmentedRealityMainActivity.textureBaseUrl + arrayList.get(1).getFloor_tex_basic()), Texture.Usage.COLOR, context);
        CompletableFuture<Texture> baseColor3_floor_future =
                createTexture(Uri.parse(AugmentedRealityMainActivity.textureBaseUrl + arrayList.get(2).getFloor_tex_basic()), Texture.Usage.COLOR, context);

//floor_tex_metallic
        CompletableFuture<Texture> metallicColor1_floor_future =
                createTexture(Uri.parse(AugmentedRealityMainActivity.textureBaseUrl + arrayList.get(0).getFloor_tex_metallic()), Texture.Usage.DATA, context);
        // Metallic, roughness and occlusion maps load with DATA usage; base colours use COLOR and
        // normals use NORMAL.
        CompletableFuture<Texture> metallicColor2_floor_future =
                createTexture(Uri.parse(AugmentedRealityMainActivity.textureBaseUrl + arrayList.get(1).getFloor_tex_metallic()), Texture.Usage.DATA, context);
        CompletableFuture<Texture> metallicColor3_floor_future =
                createTexture(Uri.parse(AugmentedRealityMainActivity.textureBaseUrl + arrayList.get(2).getFloor_tex_metallic()), Texture.Usage.DATA, context);

//floor_tex_normal
        CompletableFuture<Texture> normalColor1_floor_future =
                createTexture(Uri.parse(AugmentedRealityMainActivity.textureBaseUrl + arrayList.get(0).getFloor_tex_normal()), Texture.Usage.NORMAL, context);
        // Normal maps for options 2 and 3, taken from entries 1 and 2.
        CompletableFuture<Texture> normalColor2_floor_future =
                createTexture(Uri.parse(AugmentedRealityMainActivity.textureBaseUrl + arrayList.get(1).getFloor_tex_normal()), Texture.Usage.NORMAL, context);
        CompletableFuture<Texture> normalColor3_floor_future =
                createTexture(Uri.parse(AugmentedRealityMainActivity.textureBaseUrl + arrayList.get(2).getFloor_tex_normal()), Texture.Usage.NORMAL, context);

//floor_tex_roughness
        CompletableFuture<Texture> roughnessColor1_floor_future =
                createTexture(Uri.parse(AugmentedRealityMainActivity.textureBaseUrl + "kimkeat_ease_tex-option_01-floor_tex_R.png" ), Texture.Usage.DATA, context);
        // Roughness file names are fixed and carry the option number, rather than being read from
        // the texture list.
        CompletableFuture<Texture> roughnessColor2_floor_future =
                createTexture(Uri.parse(AugmentedRealityMainActivity.textureBaseUrl + "kimkeat_ease_tex-option_02-floor_tex_R.png"), Texture.Usage.DATA, context);
        CompletableFuture<Texture> roughnessColor3_floor_future =
                createTexture(Uri.parse(AugmentedRealityMainActivity.textureBaseUrl + "kimkeat_ease_tex-option_03-floor_tex_R.png"), Texture.Usage.DATA, context);

//floor_tex_occlusion
        CompletableFuture<Texture> occlusionColor1_floor_future =
                createTexture(Uri.parse(AugmentedRealityMainActivity.textureBaseUrl + arrayList.get(0).getFloor_tex_occlusion()), Texture.Usage.DATA, context);
        // Occlusion maps for options 2 and 3, from entries 1 and 2.
        CompletableFuture<Texture> occlusionColor2_floor_future =
                createTexture(Uri.parse(AugmentedRealityMainActivity.textureBaseUrl + arrayList.get(1).getFloor_tex_occlusion()), Texture.Usage.DATA, context);
        CompletableFuture<Texture> occlusionColor3_floor_future =
                createTexture(Uri.parse(AugmentedRealityMainActivity.textureBaseUrl + arrayList.get(2).getFloor_tex_occlusion()), Texture.Usage.DATA, context);


// wall_tex_basic
        CompletableFuture<Texture> baseColor1_walls_future =
                createTexture(Uri.parse(AugmentedRealityMainActivity.textureBaseUrl + arrayList.get(0).getWall_tex_basic()), Texture.Usage.COLOR, context);
        // Wall base colours follow the floor pattern: entry n of the list gives option n+1.
        CompletableFuture<Texture> baseColor2_walls_future =
                createTexture(Uri.parse(AugmentedRealityMainActivity.textureBaseUrl + arrayList.get(1).getWall_tex_basic()), Texture.Usage.COLOR, context);
        CompletableFuture<Texture> baseColor3_walls_future =
                createTexture(Uri.parse(AugmentedRealityMainActivity.textureBaseUrl + arrayList.get(2).getWall_tex_basic()), Texture.Usage.COLOR, context);

// wall_tex_metallic
        CompletableFuture<Texture> metallicColor1_walls_future =
                createTexture(Uri.parse(AugmentedRealityMainActivity.textureBaseUrl + arrayList.get(0).getWall_tex_metallic()), Texture.Usage.DATA, context);
        // Wall metallic maps, DATA usage.
        CompletableFuture<Texture> metallicColor2_walls_future =
                createTexture(Uri.parse(AugmentedRealityMainActivity.textureBaseUrl + arrayList.get(1).getWall_tex_metallic()), Texture.Usage.DATA, context);
        CompletableFuture<Texture> metallicColor3_walls_future =
                createTexture(Uri.parse(AugmentedRealityMainActivity.textureBaseUrl + arrayList.get(2).getWall_tex_metallic()), Texture.Usage.DATA, context);

// wall_tex_normal
        CompletableFuture<Texture> normalColor1_walls_future =
                createTexture(Uri.parse(AugmentedRealityMainActivity.textureBaseUrl + arrayList.get(0).getWall_tex_normal()), Texture.Usage.NORMAL, context);
        // Wall normal maps, NORMAL usage.
        CompletableFuture<Texture> normalColor2_walls_future =
                createTexture(Uri.parse(AugmentedRealityMainActivity.textureBaseUrl + arrayList.get(1).getWall_tex_normal()), Texture.Usage.NORMAL, context);
        CompletableFuture<Texture> normalColor3_walls_future =
                createTexture(Uri.parse(AugmentedRealityMainActivity.textureBaseUrl + arrayList.get(2).getWall_tex_normal()), Texture.Usage.NORMAL, context);

// wall_tex_roughness
        CompletableFuture<Texture> roughnessColor1_walls_future =
                createTexture(Uri.parse(AugmentedRealityMainActivity.textureBaseUrl + "kimkeat_ease_tex-option_01-wall_tex_R.png" ), Texture.Usage.DATA, context);
        // Fixed wall roughness files per option, as for the floor.
        CompletableFuture<Texture> roughnessColor2_walls_future =
                createTexture(Uri.parse(AugmentedRealityMainActivity.textureBaseUrl + "kimkeat_ease_tex-option_02-wall_tex_R.png" ), Texture.Usage.DATA, context);
        CompletableFuture<Texture> roughnessColor3_walls_future =
                createTexture(Uri.parse(AugmentedRealityMainActivity.textureBaseUrl + "kimkeat_ease_tex-option_03-wall_tex_R.png" ), Texture.Usage.DATA, context);

// wall_tex_occlusion
        CompletableFuture<Texture> occlusionColor1_walls_future =
                createTexture(Uri.parse(AugmentedRealityMainActivity.textureBaseUrl + arrayList.get(0).getWall_tex_occlusion()), Texture.Usage.DATA, context);
        // Wall occlusion maps for options 2 and 3.
        CompletableFuture<Texture> occlusionColor2_walls_future =
                createTexture(Uri.parse(AugmentedRealityMainActivity.textureBaseUrl + arrayList.get(1).getWall_tex_occlusion()), Texture.Usage.DATA, context);
        CompletableFuture<Texture> occlusionColor3_walls_future =
                createTexture(Uri.parse(AugmentedRealityMainActivity.textureBaseUrl + arrayList.get(2).getWall_tex_occlusion()), Texture.Usage.DATA, context);

        // ceiling material -   ceiling_tex_1_exterior,
        //ceiling_tex_1_exterior_basic
        CompletableFuture<Texture> ceiling_exterior_baseColor_future =
                createTexture(Uri.parse(AugmentedRealityMainActivity.textureBaseUrl + portalModel.getCeiling_exterior_tex_basic()), Texture.Usage.COLOR, context);
        //ceiling_tex_1_exterior_normal
        CompletableFuture<Texture> ceiling_exterior_normalColor_future =
                createTexture(Uri.parse(AugmentedRealityMainActivity.textureBaseUrl + portalModel.getCeiling_exterior_tex_normal()), Texture.Usage.NORMAL, context);
        //ceiling_tex_1_exterior_metallic
        CompletableFuture<Texture> ceiling_exterior_metallicColor_future =
                createTexture(Uri.parse(AugmentedRealityMainActivity.textureBaseUrl + portalModel.getCeiling_exterior_tex_metallic()), Texture.Usage.DATA, context);
        //ceiling_tex_1_exterior_roughness
        CompletableFuture<Texture> ceiling_exterior_roughnessColor_future =
                createTexture(Uri.parse(AugmentedRealityMainActivity.textureBaseUrl +  "kimkeat_ease_tex-ceiling_exterior_tex_R.png" ), Texture.Usage.DATA, context);
        //ceiling_tex_1_exterior_occlusion
        CompletableFuture<Texture> ceiling_exterior_occlusionColor_future =
                createTexture(Uri.parse(AugmentedRealityMainActivity.textureBaseUrl +portalModel.getCeiling_exterior_tex_occlusion()), Texture.Usage.DATA, context);

        // door open
        //door_tex_1_open_basic
        CompletableFuture<Texture> door_open_baseColor_future =
                createTexture(Uri.parse(AugmentedRealityMainActivity.textureBaseUrl + portalModel.getDoor_tex_open_basic()), Texture.Usage.COLOR, context);
        //door_tex_1_open_normal
        CompletableFuture<Texture> door_open_normalColor_future =
                createTexture(Uri.parse(AugmentedRealityMainActivity.textureBaseUrl + portalModel.getDoor_tex_open_normal()), Texture.Usage.NORMAL, context);
        //door_tex_1_open_metallic
        CompletableFuture<Texture> door_open_metallicColor_future =
                createTexture(Uri.parse(AugmentedRealityMainActivity.textureBaseUrl + portalModel.getDoor_tex_open_metallic()), Texture.Usage.DATA, context);
        //door_tex_1_open_roughness
        CompletableFuture<Texture> door_open_roughnessColor_future =
                createTexture(Uri.parse(AugmentedRealityMainActivity.textureBaseUrl + portalModel.getDoor_tex_open_roughness()), Texture.Usage.DATA, context);
        //door_tex_1_open_occlusion
        CompletableFuture<Texture> door_open_occlusionColor_future =
                createTexture(Uri.parse(AugmentedRealityMainActivity.textureBaseUrl +portalModel.getDoor_tex_open_occlusion() ), Texture.Usage.DATA, context);

        // door close
        //door_tex_1_close_basic
        CompletableFuture<Texture> door_close_baseColor_future =
                createTexture(Uri.parse(AugmentedRealityMainActivity.textureBaseUrl + portalModel.getDoor_tex_close_basic() ), Texture.Usage.COLOR, context);
        //door_tex_1_close_normal
        CompletableFuture<Texture> door_close_normalColor_future =
                createTexture(Uri.parse(AugmentedRealityMainActivity.textureBaseUrl + portalModel.getDoor_tex_close_normal()), Texture.Usage.NORMAL, context);
        //door_tex_1_close_metallic
        CompletableFuture<Texture> door_close_metallicColor_future =
                createTexture(Uri.parse(AugmentedRealityMainActivity.textureBaseUrl + portalModel.getDoor_tex_close_metallic()), Texture.Usage.DATA, context);
        //door_tex_1_close_roughness
        CompletableFuture<Texture> door_close_roughnessColor_future =
                createTexture(Uri.parse(AugmentedRealityMainActivity.textureBaseUrl +  portalModel.getDoor_tex_close_roughness()), Texture.Usage.DATA, context);
        //door_tex_1_close_occlusion
        CompletableFuture<Texture> door_close_occlusionColor_future =
                createTexture(Uri.parse(AugmentedRealityMainActivity.textureBaseUrl + portalModel.getDoor_tex_close_occlusion() ), Texture.Usage.DATA, context);


        //ramp

        //ramp_tex_1_basic
        CompletableFuture<Texture> ramp_baseColor_future =
                createTexture(Uri.parse(AugmentedRealityMainActivity.textureBaseUrl + portalModel.getRamp_tex_basic() ), Texture.Usage.COLOR, context);
        //ramp_tex_1_normal
        CompletableFuture<Texture> ramp_normalColor_future =
                createTexture(Uri.parse(AugmentedRealityMainActivity.textureBaseUrl + portalModel.getRamp_tex_normal()), Texture.Usage.NORMAL, context);
        //ramp_tex_1_metallic
        CompletableFuture<Texture> ramp_metallicColor_future =
                createTexture(Uri.parse(AugmentedRealityMainActivity.textureBaseUrl + portalModel.getRamp_tex_metallic()), Texture.Usage.DATA, context);
        //ramp_tex_1_roughness
        CompletableFuture<Texture> ramp_roughnessColor_future =
                createTexture(Uri.parse(AugmentedRealityMainActivity.textureBaseUrl + "kimkeat_ease_tex-ramp_tex_R.png" ), Texture.Usage.DATA, context);
        //ramp_tex_1_occlusion
        CompletableFuture<Texture> ramp_occlusionColor_future =
                createTexture(Uri.parse(AugmentedRealityMainActivity.textureBaseUrl + portalModel.getRamp_tex_occlusion() ), Texture.Usage.DATA, context);

        //drain_frame_pipe_window
        //drain_frame_pipe_window_tex_1_basic
        CompletableFuture<Texture> drain_frame_pipe_window_baseColor_future =
                createTexture(Uri.parse(AugmentedRealityMainActivity.textureBaseUrl + portalModel.getDrain_frame_pipe_window_tex_basic() ), Texture.Usage.COLOR, context);
        //drain_frame_pipe_window_tex_1_normal
        CompletableFuture<Texture> drain_frame_pipe_window_normalColor_future =
                createTexture(Uri.parse(AugmentedRealityMainActivity.textureBaseUrl + portalModel.getDrain_frame_pipe_window_tex_normal()), Texture.Usage.NORMAL, context);
        //drain_frame_pipe_window_tex_1_metallic
        CompletableFuture<Texture> drain_frame_pipe_window_metallicColor_future =
                createTexture(Uri.parse(AugmentedRealityMainActivity.textureBaseUrl + portalModel.getDrain_frame_pipe_window_tex_metallic()), Texture.Usage.DATA, context);
        //drain_frame_pipe_window_tex_1_roughness
        CompletableFuture<Texture> drain_frame_pipe_window_roughnessColor_future =
                createTexture(Uri.parse(AugmentedRealityMainActivity.textureBaseUrl +  "kimkeat_ease_tex-drain_frame_pipe_window_tex_R.png"), Texture.Usage.DATA, context);
        //drain_frame_pipe_window_tex_1_occlusion
        CompletableFuture<Texture> drain_frame_pipe_window_occlusionColor_future =
                createTexture(Uri.parse(AugmentedRealityMainActivity.textureBaseUrl + portalModel.getDrain_frame_pipe_window_tex_occlusion() ), Texture.Usage.DATA, context);

        // basin_pedestal_safety
        //basin_pedestal_safety_tex_1_basic
        CompletableFuture<Texture> basin_pedestal_safety_baseColor_future =
                createTexture(Uri.parse(AugmentedRealityMainActivity.textureBaseUrl + portalModel.getBasin_pedestal_safety_tex_basic() ), Texture.Usage.COLOR, context);
        //basin_pedestal_safety_tex_1_normal
        CompletableFuture<Texture> basin_pedestal_safety_normalColor_future =
                createTexture(Uri.parse(AugmentedRealityMainActivity.textureBaseUrl + portalModel.getBasin_pedestal_safety_tex_normal() ), Texture.Usage.NORMAL, context);
        //basin_pedestal_safety_tex_1_metallic
        CompletableFuture<Texture> basin_pedestal_safety_metallicColor_future =
                createTexture(Uri.parse(AugmentedRealityMainActivity.textureBaseUrl + portalModel.getBasin_pedestal_safety_tex_metallic()), Texture.Usage.DATA, context);
        //basin_pedestal_safety_tex_1_roughness
        CompletableFuture<Texture> basin_pedestal_safety_roughnessColor_future =
                createTexture(Uri.parse(AugmentedRealityMainActivity.textureBaseUrl +  "kimkeat_ease_tex-basin_pedestal_safety_tex_R.png" ), Texture.Usage.DATA, context);
        //basin_pedestal_safety_tex_1_occlusion
        CompletableFuture<Texture> basin_pedestal_safety_occlusionColor_future =
                createTexture(Uri.parse(AugmentedRealityMainActivity.textureBaseUrl + portalModel.getBasin_pedestal_safety_tex_occlusion() ), Texture.Usage.DATA, context);



        // allOf waits only for the main model and the three floor base colours; every other future
        // is read with get() inside the lambda, which blocks until that load is done.
        // thenApplyAsync runs the lambda on the default async executor, so those waits do not
        // block the UI thread. allOf cannot fail here, because every input already turns its
        // failure into null.
        return CompletableFuture.allOf(materialRenderable, baseColor1_floor_future, baseColor2_floor_future, baseColor3_floor_future)
                .thenApplyAsync((Void v) -> {
                    // Starts null so that the first catch can return without an instance.
                    KimkeatEaseMaterial material = null;
                    try {
                        // Main model slots: 7 floor, 0 walls, 6 ceiling exterior, 3 door open, 2
                        // door close, 1 ramp, 4 drain frame pipe window, 5 basin pedestal safety.
                        // If a model failed, get() returns null and getMaterial throws
                        // NullPointerException, which this catch does not handle and which reaches
                        // the exceptionally handler below.
                        material = new KimkeatEaseMaterial(materialRenderable.get().getMaterial(7),
                                baseColor1_floor_future.get(), baseColor2_floor_future.get(), baseColor3_floor_future.get(),
                                materialRenderable.get().getMaterial(0),
                                baseColor1_walls_future.get(), baseColor2_walls_future.get(), baseColor3_walls_future.get(),
                                materialRenderable.get().getMaterial(6),
                                ceiling_exterior_baseColor_future.get(),materialRenderable.get().getMaterial(3),
                                door_open_baseColor_future.get(),materialRenderable.get().getMaterial(2),
                                door_close_baseColor_future.get(), materialRenderable.get().getMaterial(1),
                                ramp_baseColor_future.get(), materialRenderable.get().getMaterial(4),
                                drain_frame_pipe_window_baseColor_future.get(),materialRenderable.get().getMaterial(5),
                                basin_pedestal_safety_baseColor_future.get(),
                                hidematerialRenderable.get().getMaterial(2), hidematerialRenderable.get().getMaterial(3)
                        );
                    } catch (ExecutionException | InterruptedException e) {
                        // Reached on interruption or a failed get; the future then completes with
                        // null without going through the exceptionally handler.
                        e.printStackTrace();
                        // Returning null here, rather than rethrowing, makes the caller see the
                        // same null result as for a model failure.
                        return null;
                    }

                    // The remaining maps go straight into the private fields, which this lambda
                    // can reach because it sits inside the class. A failed texture arrives here as
                    // null and is stored as null.
                    try {
                        // The floor maps are read first, options 1 to 3 for each kind, then the
                        // walls, then the single-set materials.
                        material.metallicColor1_floor = metallicColor1_floor_future.get();
                        material.metallicColor2_floor = metallicColor2_floor_future.get();
                        material.metallicColor3_floor = metallicColor3_floor_future.get();

                        material.normalColor1_floor = normalColor1_floor_future.get();
                        material.normalColor2_floor = normalColor2_floor_future.get();
                        material.normalColor3_floor = normalColor3_floor_future.get();

                        material.roughnessColor1_floor = roughnessColor1_floor_future.get();
                        material.roughnessColor2_floor = roughnessColor2_floor_future.get();
                        material.roughnessColor3_floor = roughnessColor3_floor_future.get();

                        material.occlusionColor1_floor = occlusionColor1_floor_future.get();
                        material.occlusionColor2_floor = occlusionColor2_floor_future.get();
                        material.occlusionColor3_floor = occlusionColor3_floor_future.get();

                        // Wall maps, same order as the floor: metallic, normal, roughness,
                        // occlusion.
                        material.metallicColor1_walls = metallicColor1_walls_future.get();
                        material.metallicColor2_walls = metallicColor2_walls_future.get();
                        material.metallicColor3_walls = metallicColor3_walls_future.get();

                        material.normalColor1_walls = normalColor1_walls_future.get();
                        material.normalColor2_walls = normalColor2_walls_future.get();
                        material.normalColor3_walls = normalColor3_walls_future.get();

                        material.roughnessColor1_walls = roughnessColor1_walls_future.get();
                        material.roughnessColor2_walls = roughnessColor2_walls_future.get();
                        material.roughnessColor3_walls = roughnessColor3_walls_future.get();

                        material.occlusionColor1_walls = occlusionColor1_walls_future.get();
                        material.occlusionColor2_walls = occlusionColor2_walls_future.get();
                        material.occlusionColor3_walls = occlusionColor3_walls_future.get();

                        //ceiling material -   ceiling_tex_1_exterior,
                        //ceiling_tex_1_exterior_basic
                        material.ceiling_exterior_baseColor = ceiling_exterior_baseColor_future.get();
                        //ceiling_tex_1_exterior_metallic
                        material.ceiling_exterior_metallicColor = ceiling_exterior_metallicColor_future.get();
                        //ceiling_tex_1_exterior_normal
                        material.ceiling_exterior_normalColor = ceiling_exterior_normalColor_future.get();
                        //ceiling_tex_1_exterior_roughness
                        material.ceiling_exterior_roughnessColor = ceiling_exterior_roughnessColor_future.get();
                        //ceiling_tex_1_exterior_occlusion
                        material.ceiling_exterior_occlusionColor = ceiling_exterior_occlusionColor_future.get();

                        // doorClose
                        // door_tex_1_close_basic
                        material.door_close_baseColor = door_close_baseColor_future.get();
                        //door_tex_1_close_metallic
                        material.door_close_metallicColor = door_close_metallicColor_future.get();
                        //door_tex_1_close_normal
                        material.door_close_normalColor = door_close_normalColor_future.get();
                        //door_tex_1_close_roughness
                        material.door_close_roughnessColor = door_close_roughnessColor_future.get();
                        //door_tex_1_close_occlusion
                        material.door_close_occlusionColor = door_close_occlusionColor_future.get();

                        // door open
                        // door_tex_1_open_basic
                        material.door_open_baseColor = door_open_baseColor_future.get();
                        //door_tex_1_open_metallic
                        material.door_open_metallicColor = door_open_metallicColor_future.get();
                        //door_tex_1_open_normal
                        material.door_open_normalColor = door_open_normalColor_future.get();
                        //door_tex_1_open_roughness
                        material.door_open_roughnessColor = door_open_roughnessColor_future.get();
                        //door_tex_1_open_occlusion
                        material.door_open_occlusionColor = door_open_occlusionColor_future.get();



                        //ramp
                        //ramp_tex_1_basic
                        material.ramp_baseColor = ramp_baseColor_future.get();
                        //ramp_tex_1_metallic
                        material.ramp_metallicColor = ramp_metallicColor_future.get();
                        //ramp_tex_1_normal
                        material.ramp_normalColor = ramp_normalColor_future.get();
                        //ramp_tex_1_roughness
                        material.ramp_roughnessColor = ramp_roughnessColor_future.get();
                        //ramp_tex_1_occlusion
                        material.ramp_occlusionColor = ramp_occlusionColor_future.get();

                        //drain_frame_pipe_window
                        //drain_frame_pipe_window_tex_1_basic
                        material.drain_frame_pipe_window_baseColor = drain_frame_pipe_window_baseColor_future.get();
                        //drain_frame_pipe_window_tex_1_metallic
                        material.drain_frame_pipe_window_metallicColor = drain_frame_pipe_window_metallicColor_future.get();
                        //drain_frame_pipe_window_tex_1_normal
                        material.drain_frame_pipe_window_normalColor = drain_frame_pipe_window_normalColor_future.get();
                        //drain_frame_pipe_window_tex_1_roughness
                        material.drain_frame_pipe_window_roughnessColor = drain_frame_pipe_window_roughnessColor_future.get();
                        //drain_frame_pipe_window_tex_1_occlusion
                        material.drain_frame_pipe_window_occlusionColor = drain_frame_pipe_window_occlusionColor_future.get();

                        // basin_pedestal_safety
                        //basin_pedestal_safety_tex_1_basic
                        material.basin_pedestal_safety_baseColor = basin_pedestal_safety_baseColor_future.get();
                        //basin_pedestal_safety_tex_1_metallic
                        material.basin_pedestal_safety_metallicColor = basin_pedestal_safety_metallicColor_future.get();
                        //basin_pedestal_safety_tex_1_normal
                        material.basin_pedestal_safety_normalColor = basin_pedestal_safety_normalColor_future.get();
                        //basin_pedestal_safety_tex_1_roughness
                        material.basin_pedestal_safety_roughnessColor = basin_pedestal_safety_roughnessColor_future.get();
                        //basin_pedestal_safety_tex_1_occlusion
                        material.basin_pedestal_safety_occlusionColor = basin_pedestal_safety_occlusionColor_future.get();

                    } catch (ExecutionException | InterruptedException e) {
                        // An interruption part way through leaves this field and all later ones
                        // null; the partly filled instance is still returned, and the setters skip
                        // its null maps.
                        e.printStackTrace();
                    }

                    // material is non-null here, because the only path that leaves it null returns
                    // from the first catch.
                    return material;
                }).exceptionally(throwable -> {
                    // Handles exceptions thrown in the lambda, such as the NullPointerException
                    // from a null model; logs the message and completes with null.
                    Log.d(TAG, "build: " + throwable.getLocalizedMessage());
                    return null;
                });
    }

    /**
     * Loads the main model from toiletModelFilePath; its material slots are what build hands to
     * the constructor.
     */
    private static CompletableFuture<ModelRenderable> createMaterialRenderable(Context context) {

        // Future for the whole model, whose materials are read later by index.
        CompletableFuture<ModelRenderable> floorMaterial =
                ModelRenderable.builder().setSource(context, Uri.parse(AugmentedRealityMainActivity.toiletModelFilePath)).build();

        // A load failure is logged and turned into a null result, so allOf in build still
        // completes and the failure shows up later as a null model.
        return floorMaterial.exceptionally(throwable -> {
            Log.d(TAG, "augmentedcreateMaterialRenderable: " + throwable.getLocalizedMessage());
            return null;
        });
    }

    /**
     * Loads the door model from toiletDoorModelFilePath; build reads only its slots 2 and 3.
     */
    private static CompletableFuture<ModelRenderable> createHideMaterialRenderable(Context context) {

        // Future for the whole door model.
        CompletableFuture<ModelRenderable> floorMaterial =
                ModelRenderable.builder().setSource(context, Uri.parse(AugmentedRealityMainActivity.toiletDoorModelFilePath)).build();

        // A failure becomes null, which makes getMaterial throw inside build's lambda and ends in
        // a null result from build.
        return floorMaterial.exceptionally(throwable -> {
            Log.d(TAG, "augmented createMaterialRenderable: " + throwable.getLocalizedMessage());
            return null;
        });
    }

    /**
     * Starts one texture load with linear magnification and LINEAR_MIPMAP_LINEAR minification, so
     * surfaces seen from far away or at a steep angle sample from mipmaps.
     */
    private static CompletableFuture<Texture> createTexture(Uri uri, Texture.Usage usage, Context context) {

        // usage selects how the image data is read: COLOR for base colours, NORMAL for normal
        // maps, DATA for the others.
        return Texture.builder()
                .setSource(context, uri)
                .setUsage(usage)
                .setSampler(Texture.Sampler.builder()
                        .setMagFilter(Texture.Sampler.MagFilter.LINEAR)
                        .setMinFilter(Texture.Sampler.MinFilter.LINEAR_MIPMAP_LINEAR)
                        .build()).build().exceptionally(throwable -> {
                    // The failure becomes null, so build stores null and the setters skip it; the
                    // cause is only logged at debug level.
                    Log.d(TAG, "augmented createTexture: " + throwable.getLocalizedMessage());
                    return null;
                });
    }
}
