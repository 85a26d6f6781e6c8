/*
 * Loads two Sceneform models and a set of texture images, then bundles selected materials from
 * those models with their base colour, metallic, normal, roughness and occlusion textures in one
 * object. build starts every model and texture load at once from the UI thread. It returns a
 * future that completes with the bundle, or with null when loading fails. After it completes,
 * callers apply textures through setBasicTexture, which covers the floor, the walls and the fixed
 * parts, and through setTexture1, setTexture2 and setTexture3, which switch only the floor and
 * walls among three texture options. The two hide materials sit in static fields, so each new
 * bundle replaces them for all instances.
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
 * Holds materials and the textures meant for them. The textures stay detached until one of the
 * public set methods writes them into the materials' named texture parameters.
 */
public class KimkeatBMaterial {

    /**
     * Log tag built from the simple class name with "_ar" appended, used by every Log.d call in
     * this class.
     */
    private static String TAG = KimkeatBMaterial.class.getSimpleName() + "_ar";

    /** Custom material for the floor of the portals */
    public Material floorMaterial;
    /**
     * Three options per map for the floor. Options 1, 2 and 3 come from entries 0, 1 and 2 of the
     * DynamicTextureModel list passed to build, except the roughness maps, which come from fixed
     * file names. Any of these may be null when its load failed, because createTexture maps
     * failures to null.
     */
    private Texture baseColor1_floor,
            baseColor2_floor,
            baseColor3_floor,
            metallicColor1_floor,
            metallicColor2_floor,
            metallicColor3_floor,
            normalColor1_floor,
            normalColor2_floor,
            normalColor3_floor,
            roughnessColor1_floor,
            roughnessColor2_floor,
            roughnessColor3_floor,
            occlusionColor1_floor,
            occlusionColor2_floor,
            occlusionColor3_floor;

    /**
     * Walls material, taken from material slot 1 of the toilet model by build.
     */
    public Material wallsMaterial;
    /**
     * Same three-option layout as the floor textures, filled from the wall getters of the same
     * list entries. Roughness again comes from fixed file names rather than the list.
     */
    private Texture baseColor1_walls,
            baseColor2_walls,
            baseColor3_walls,
            metallicColor1_walls,
            metallicColor2_walls,
            metallicColor3_walls,
            normalColor1_walls,
            normalColor2_walls,
            normalColor3_walls,
            roughnessColor1_walls,
            roughnessColor2_walls,
            roughnessColor3_walls,
            occlusionColor1_walls,
            occlusionColor2_walls,
            occlusionColor3_walls;

    public Material rampMaterial;

    /**
     * Taken from slot 7 of the toilet model. Its five textures have a single option and are
     * applied only by setBasicTexture.
     */
    public Material ceilingExteriorMaterial;
    private Texture ceiling_exterior_baseColor,
            ceiling_exterior_metallicColor,
            ceiling_exterior_normalColor,
            ceiling_exterior_roughnessColor,
            ceiling_exterior_occlusionColor;

    /**
     * Slot 5 of the toilet model, textured from the door-open getters of the PortalModel.
     */
    public Material doorOpenMaterial;
    private Texture door_open_baseColor,
            door_open_metallicColor,
            door_open_normalColor,
            door_open_roughnessColor,
            door_open_occlusionColor;

    /**
     * Slot 4 of the toilet model, textured from the door-close getters of the PortalModel.
     */
    public Material doorCloseMaterial;
    private Texture door_close_baseColor,
            door_close_metallicColor,
            door_close_normalColor,
            door_close_roughnessColor,
            door_close_occlusionColor;

    /**
     * Slot 6 of the toilet model, with one texture set and a fixed-name roughness map.
     */
    public Material drainFramePipeWindowMaterial;
    private Texture drain_frame_pipe_window_baseColor,
            drain_frame_pipe_window_metallicColor,
            drain_frame_pipe_window_normalColor,
            drain_frame_pipe_window_roughnessColor,
            drain_frame_pipe_window_occlusionColor;

    /**
     * Slot 3 of the toilet model, with one texture set whose five maps all come from PortalModel
     * getters.
     */
    public Material basinPedestalSafetyMaterial;
    private Texture basin_pedestal_safety_baseColor,
            basin_pedestal_safety_metallicColor,
            basin_pedestal_safety_normalColor,
            basin_pedestal_safety_roughnessColor,
            basin_pedestal_safety_occlusionColor;

    /**
     * Slot 2 of the toilet model, with one texture set whose five maps all come from PortalModel
     * getters.
     */
    public Material ubarMaterial;
    private Texture ubar_baseColor,
            ubar_metallicColor,
            ubar_normalColor,
            ubar_roughnessColor,
            ubar_occlusionColor;

    /**
     * Static, so it is shared by every instance. The longer constructor sets it from slot 4 of the
     * door model, overwriting whatever an earlier bundle stored.
     */
    public static Material hideMaterialDoorClose;
    /**
     * Slot 5 of the door model, shared statically in the same way as the field above.
     */
    public static Material hideMaterialDoorOpen;

    /**
     * Fills only the floor material and its three base colours, leaving every other field null.
     * Because the set methods skip null textures, they then touch only the floor unless other
     * fields are assigned afterwards.
     */
    private KimkeatBMaterial(
            Material floor,
            Texture basecolor1,
            Texture basecolor2,
            Texture basecolor3
    ) {
        floorMaterial = floor;
        baseColor1_floor = basecolor1;
        baseColor2_floor = basecolor2;
        baseColor3_floor = basecolor3;
    }

    /**
     * Receives each material followed by only its base colour texture or textures, and ends with
     * the two hide materials. build assigns the remaining maps directly into the private fields
     * after this returns.
     */
    private KimkeatBMaterial(
            Material floor,
            Texture basecolor1,
            Texture basecolor2,
            Texture basecolor3,
            Material walls,
            Texture basecolor4,
            Texture basecolor5,
            Texture basecolor6,
            Material ceiling_exterior,
            Texture basecolor7,
            Material door_open,
            Texture basecolor8,
            Material door_close,
            Texture basecolor9,
            Material drain_frame_pipe_window,
            Texture basecolor10,
            Material basin_pedestal_safety,
            Texture basecolor11,
            Material ubar,
            Texture basecolor12,
            Material hide_DoorClose,
            Material hide_DoorOpen
    ) {
        floorMaterial = floor;
        baseColor1_floor = basecolor1;
        baseColor2_floor = basecolor2;
        baseColor3_floor = basecolor3;

        wallsMaterial = walls;
        baseColor1_walls = basecolor4;
        baseColor2_walls = basecolor5;
        baseColor3_walls = basecolor6;

        ceilingExteriorMaterial = ceiling_exterior;
        ceiling_exterior_baseColor = basecolor7;

        doorOpenMaterial = door_open;
        door_open_baseColor = basecolor8;

        doorCloseMaterial = door_close;
        door_close_baseColor = basecolor9;

        drainFramePipeWindowMaterial = drain_frame_pipe_window;
        drain_frame_pipe_window_baseColor = basecolor10;

        basinPedestalSafetyMaterial = basin_pedestal_safety;
        basin_pedestal_safety_baseColor = basecolor11;

        ubarMaterial = ubar;
        ubar_baseColor = basecolor12;

        // These two assignments write static fields, so constructing a second bundle changes the
        // hide materials seen through the first.
        hideMaterialDoorClose = hide_DoorClose;
        hideMaterialDoorOpen = hide_DoorOpen;
    }

    /**
     * Each single-map setter writes one named parameter of the walls or floor material and skips a
     * null texture. A skipped map leaves that parameter as it was, so a failed load keeps the
     * texture the material already had instead of clearing it.
     */
    private void setBaseColorMapWalls(Texture texture) {
        if (texture != null) {
            wallsMaterial.setTexture("baseColorMap", texture);
        }
    }

    /**
     * Metallic maps are loaded with DATA usage, so their pixels are read as values, not colours.
     */
    private void setMetallicMapWalls(Texture texture) {
        if (texture != null) {
            wallsMaterial.setTexture("metallicMap", texture);
        }
    }

    private void setRoughnessMapWalls(Texture texture) {
        if (texture != null) {
            wallsMaterial.setTexture("roughnessMap", texture);
        }
    }
    private void setOcclusionMapWalls(Texture texture) {
        if (texture != null) {
            wallsMaterial.setTexture("occlusionMap", texture);
        }
    }
    /**
     * Normal maps are the only ones loaded with NORMAL usage.
     */
    private void setNormalMapWalls(Texture texture) {
        if (texture != null) {
            wallsMaterial.setTexture("normalMap", texture);
        }
    }

    /**
     * Floor counterparts of the wall setters, with the same null skip. floorMaterial must be
     * non-null whenever the texture is non-null, otherwise setTexture throws a
     * NullPointerException.
     */
    private void setBaseColorMapFloor(Texture texture) {
        if (texture != null) {
            floorMaterial.setTexture("baseColorMap", texture);
        }
    }

    private void setMetallicMapFloor(Texture texture) {
        if (texture != null) {
            floorMaterial.setTexture("metallicMap", texture);
        }
    }

    private void setRoughnessMapFloor(Texture texture) {
        if (texture != null) {
            floorMaterial.setTexture("roughnessMap", texture);
        }
    }

    private void setNormalMapFloor(Texture texture) {
        if (texture != null) {
            floorMaterial.setTexture("normalMap", texture);
        }
    }

    private void setOcclusionMapFloor(Texture texture) {
        if (texture != null) {
            floorMaterial.setTexture("occlusionMap", texture);
        }
    }

    /**
     * Applies option 1 to the floor and walls, then the single texture set of each fixed part. The
     * fixed parts are reached only here, so this must run at least once for them to receive this
     * bundle's textures. Calling it after setTexture2 or setTexture3 returns the floor and walls
     * to option 1.
     */
    public void setBasicTexture() {
         // Same five floor steps as setTexture1, so option 1 is the starting look.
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

        // The inline null checks give the fixed parts the same skip-on-failed-load rule as the
        // private setters. The material field itself is not checked; only the texture is.
        if (ceiling_exterior_baseColor != null) ceilingExteriorMaterial.setTexture("baseColorMap", ceiling_exterior_baseColor);
        if (ceiling_exterior_metallicColor != null) ceilingExteriorMaterial.setTexture("metallicMap", ceiling_exterior_metallicColor);
        if (ceiling_exterior_roughnessColor != null) ceilingExteriorMaterial.setTexture("roughnessMap", ceiling_exterior_roughnessColor);
        if (ceiling_exterior_normalColor != null) ceilingExteriorMaterial.setTexture("normalMap", ceiling_exterior_normalColor);
        if (ceiling_exterior_occlusionColor != null) ceilingExteriorMaterial.setTexture("occlusionMap", ceiling_exterior_occlusionColor);



        // Door open uses slot 5 of the toilet model. The door model's hide materials are stored
        // but receive no textures from any method in this class.
        if (door_open_baseColor != null) doorOpenMaterial.setTexture("baseColorMap", door_open_baseColor);
        if (door_open_metallicColor != null) doorOpenMaterial.setTexture("metallicMap", door_open_metallicColor);
        if (door_open_roughnessColor != null) doorOpenMaterial.setTexture("roughnessMap", door_open_roughnessColor);
        if (door_open_normalColor != null) doorOpenMaterial.setTexture("normalMap", door_open_normalColor);
        if (door_open_occlusionColor != null) doorOpenMaterial.setTexture("occlusionMap", door_open_occlusionColor);


        // Door close textures come from the toiletDoor2 stages in build, and door open textures
        // from the toiletDoor stages.
        if (door_close_baseColor != null) doorCloseMaterial.setTexture("baseColorMap", door_close_baseColor);
        if (door_close_metallicColor != null) doorCloseMaterial.setTexture("metallicMap", door_close_metallicColor);
        if (door_close_roughnessColor != null) doorCloseMaterial.setTexture("roughnessMap", door_close_roughnessColor);
        if (door_close_normalColor != null) doorCloseMaterial.setTexture("normalMap", door_close_normalColor);
        if (door_close_occlusionColor != null) doorCloseMaterial.setTexture("occlusionMap", door_close_occlusionColor);


        // Drain frame roughness here is the fixed-name file, not a PortalModel value.
        if (drain_frame_pipe_window_baseColor != null) drainFramePipeWindowMaterial.setTexture("baseColorMap", drain_frame_pipe_window_baseColor);
        if (drain_frame_pipe_window_metallicColor != null) drainFramePipeWindowMaterial.setTexture("metallicMap", drain_frame_pipe_window_metallicColor);
        if (drain_frame_pipe_window_roughnessColor != null) drainFramePipeWindowMaterial.setTexture("roughnessMap", drain_frame_pipe_window_roughnessColor);
        if (drain_frame_pipe_window_normalColor != null) drainFramePipeWindowMaterial.setTexture("normalMap", drain_frame_pipe_window_normalColor);
        if (drain_frame_pipe_window_occlusionColor != null) drainFramePipeWindowMaterial.setTexture("occlusionMap", drain_frame_pipe_window_occlusionColor);


        // Basin and ubar roughness maps come from PortalModel getters, unlike those of the ceiling
        // and drain frame.
        if (basin_pedestal_safety_baseColor != null) basinPedestalSafetyMaterial.setTexture("baseColorMap", basin_pedestal_safety_baseColor);
        if (basin_pedestal_safety_metallicColor != null) basinPedestalSafetyMaterial.setTexture("metallicMap", basin_pedestal_safety_metallicColor);
        if (basin_pedestal_safety_roughnessColor != null) basinPedestalSafetyMaterial.setTexture("roughnessMap", basin_pedestal_safety_roughnessColor);
        if (basin_pedestal_safety_normalColor != null) basinPedestalSafetyMaterial.setTexture("normalMap", basin_pedestal_safety_normalColor);
        if (basin_pedestal_safety_occlusionColor != null) basinPedestalSafetyMaterial.setTexture("occlusionMap", basin_pedestal_safety_occlusionColor);


        if (ubar_baseColor != null) ubarMaterial.setTexture("baseColorMap", ubar_baseColor);
        if (ubar_metallicColor != null) ubarMaterial.setTexture("metallicMap", ubar_metallicColor);
        if (ubar_roughnessColor != null) ubarMaterial.setTexture("roughnessMap", ubar_roughnessColor);
        if (ubar_normalColor != null) ubarMaterial.setTexture("normalMap", ubar_normalColor);
        if (ubar_occlusionColor != null) ubarMaterial.setTexture("occlusionMap", ubar_occlusionColor);

    }
    /**
     * Repeats the floor and wall steps at the start of setBasicTexture without touching the fixed
     * parts, so it only switches the floor and walls back to option 1.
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
     * Switches the floor and walls to option 2: the textures loaded from list entry 1 plus the
     * option_02 roughness files. Any option-2 map whose load failed keeps the previously applied
     * texture, so a surface can show a mix of options.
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
     * Switches the floor and walls to option 3, loaded from list entry 2 and the option_03
     * roughness files, with the same null skip as the other options.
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
     * Loads the toilet model, the door model and all textures, and bundles the model's materials
     * and the loaded textures into a KimkeatBMaterial object.
     * @param context Context that will be used to load the models and textures
     * @return A future of the KimkeatBMaterial object, or of null if the materials could not be
     * created.
     */

    public static CompletableFuture<KimkeatBMaterial> build(Context context, PortalModel portalModel, ArrayList<DynamicTextureModel> model1s

    ) {
        // build must be called from the UI thread. This check rejects other threads before any
        // load starts.
        AndroidPreconditions.checkUiThread();

        // Toilet model, whose material slots 0 to 7 supply every material in the bundle except the
        // two hide materials. createMaterialRenderable maps failure to null, so this stage
        // completes normally even when the model fails to load.
        final CompletableFuture<ModelRenderable> toiletCeilingStage =
                createMaterialRenderable(
                        context
                );

        // Door model, used only for its material slots 4 and 5.
        final CompletableFuture<ModelRenderable> toiletDoorMaterialStage =
                createHideMaterialRenderable(context);

        // Every texture URI below is this prefix concatenated with a relative name, taken either
        // from a getter or from a fixed file name, then parsed by Uri.parse. A getter returning
        // null would be concatenated as the text "null".
        String BaseUrl = AugmentedRealityMainActivity.textureBaseUrl;

        // model1s must hold at least three entries. Indices 0, 1 and 2 are read here
        // synchronously, so a shorter list throws IndexOutOfBoundsException from build itself
        // before any future is returned. Each entry supplies one option; for example, entry 1
        // feeds floorBC2Stage and later baseColor2_floor.
        final CompletableFuture<Texture> floorBC1Stage =
                createTexture(Uri.parse(BaseUrl + model1s.get(0).getFloor_tex_basic()), Texture.Usage.COLOR, context);

        final CompletableFuture<Texture> floorBC2Stage =
                createTexture(Uri.parse(BaseUrl + model1s.get(1).getFloor_tex_basic()), Texture.Usage.COLOR, context);

        final CompletableFuture<Texture> floorBC3Stage =
                createTexture(Uri.parse(BaseUrl + model1s.get(2).getFloor_tex_basic()), Texture.Usage.COLOR, context);

        // Base colours use COLOR usage, normal maps use NORMAL, and metallic, roughness and
        // occlusion maps use DATA. The usage tells Sceneform how to interpret each texture's
        // pixels.
        final CompletableFuture<Texture> floorMC1Stage =
                createTexture(Uri.parse(BaseUrl + model1s.get(0).getFloor_tex_metallic()), Texture.Usage.DATA, context);

        final CompletableFuture<Texture> floorMC2Stage =
                createTexture(Uri.parse(BaseUrl + model1s.get(1).getFloor_tex_metallic()), Texture.Usage.DATA, context);

        final CompletableFuture<Texture> floorMC3Stage =
                createTexture(Uri.parse(BaseUrl + model1s.get(2).getFloor_tex_metallic()), Texture.Usage.DATA, context);

        final CompletableFuture<Texture> floorNC1Stage =
                createTexture(Uri.parse(BaseUrl + model1s.get(0).getFloor_tex_normal()), Texture.Usage.NORMAL, context);

        final CompletableFuture<Texture> floorNC2Stage =
                createTexture(Uri.parse(BaseUrl + model1s.get(1).getFloor_tex_normal()), Texture.Usage.NORMAL, context);

        final CompletableFuture<Texture> floorNC3Stage =
                createTexture(Uri.parse(BaseUrl + model1s.get(2).getFloor_tex_normal()), Texture.Usage.NORMAL, context);

        // Floor roughness maps are not read from the list. They come from fixed names that differ
        // only in the option number, so they are the same whatever list is passed.
        final CompletableFuture<Texture> floorRC1Stage =
                createTexture(Uri.parse(BaseUrl + "kimkeat_b_tex-option_01-floor_tex_R.png"), Texture.Usage.DATA, context);

        final CompletableFuture<Texture> floorRC2Stage =
                createTexture(Uri.parse(BaseUrl + "kimkeat_b_tex-option_02-floor_tex_R.png"), Texture.Usage.DATA, context);

        final CompletableFuture<Texture> floorRC3Stage =
                createTexture(Uri.parse(BaseUrl + "kimkeat_b_tex-option_03-floor_tex_R.png"), Texture.Usage.DATA, context);

        // Floor occlusion maps come from the list again, one per entry.
        final CompletableFuture<Texture> floorOC1Stage =
                createTexture(Uri.parse(BaseUrl + model1s.get(0).getFloor_tex_occlusion()), Texture.Usage.DATA, context);

        final CompletableFuture<Texture> floorOC2Stage =
                createTexture(Uri.parse(BaseUrl + model1s.get(1).getFloor_tex_occlusion()), Texture.Usage.DATA, context);

        final CompletableFuture<Texture> floorOC3Stage =
                createTexture(Uri.parse(BaseUrl + model1s.get(2).getFloor_tex_occlusion()), Texture.Usage.DATA, context);


//Walls

        final CompletableFuture<Texture> wallsBC1Stage =
                createTexture(Uri.parse(BaseUrl + model1s.get(0).getWall_tex_basic()), Texture.Usage.COLOR, context);

        // The wall options follow the same entry-to-option mapping as the floor: entry 0 gives
        // option 1, entry 1 gives option 2, entry 2 gives option 3.
        final CompletableFuture<Texture> wallsBC2Stage =
                createTexture(Uri.parse(BaseUrl + model1s.get(1).getWall_tex_basic()), Texture.Usage.COLOR, context);

        final CompletableFuture<Texture> wallsBC3Stage =
                createTexture(Uri.parse(BaseUrl + model1s.get(2).getWall_tex_basic()), Texture.Usage.COLOR, context);

        final CompletableFuture<Texture> wallsMC1Stage =
                createTexture(Uri.parse(BaseUrl + model1s.get(0).getWall_tex_metallic()), Texture.Usage.DATA, context);

        final CompletableFuture<Texture> wallsMC2Stage =
                createTexture(Uri.parse(BaseUrl + model1s.get(1).getWall_tex_metallic()), Texture.Usage.DATA, context);

        final CompletableFuture<Texture> wallsMC3Stage =
                createTexture(Uri.parse(BaseUrl + model1s.get(2).getWall_tex_metallic()), Texture.Usage.DATA, context);

        final CompletableFuture<Texture> wallsNC1Stage =
                createTexture(Uri.parse(BaseUrl + model1s.get(0).getWall_tex_normal()), Texture.Usage.NORMAL, context);

        final CompletableFuture<Texture> wallsNC2Stage =
                createTexture(Uri.parse(BaseUrl + model1s.get(1).getWall_tex_normal()), Texture.Usage.NORMAL, context);

        final CompletableFuture<Texture> wallsNC3Stage =
                createTexture(Uri.parse(BaseUrl + model1s.get(2).getWall_tex_normal()), Texture.Usage.NORMAL, context);

        // Wall roughness, like floor roughness, comes from fixed option-numbered file names.
        final CompletableFuture<Texture> wallsRC1Stage =
                createTexture(Uri.parse(BaseUrl + "kimkeat_b_tex-option_01-wall_tex_R.png"), Texture.Usage.DATA, context);

        final CompletableFuture<Texture> wallsRC2Stage =
                createTexture(Uri.parse(BaseUrl + "kimkeat_b_tex-option_02-wall_tex_R.png"), Texture.Usage.DATA, context);

        final CompletableFuture<Texture> wallsRC3Stage =
                createTexture(Uri.parse(BaseUrl + "kimkeat_b_tex-option_03-wall_tex_R.png"), Texture.Usage.DATA, context);

        final CompletableFuture<Texture> wallsOC1Stage =
                createTexture(Uri.parse(BaseUrl + model1s.get(0).getWall_tex_occlusion()), Texture.Usage.DATA, context);

        final CompletableFuture<Texture> wallsOC2Stage =
                createTexture(Uri.parse(BaseUrl + model1s.get(1).getWall_tex_occlusion()), Texture.Usage.DATA, context);

        final CompletableFuture<Texture> wallsOC3Stage =
                createTexture(Uri.parse(BaseUrl + model1s.get(2).getWall_tex_occlusion()), Texture.Usage.DATA, context);

// exterior ceiling

        final CompletableFuture<Texture> toiletCeilingBCStage =
                createTexture(Uri.parse(BaseUrl + portalModel.getCeiling_exterior_tex_basic()), Texture.Usage.COLOR, context);

        // The exterior ceiling has a single texture set from PortalModel getters, except for
        // roughness.
        final CompletableFuture<Texture> toiletCeilingNCStage =
                createTexture(Uri.parse(BaseUrl + portalModel.getCeiling_exterior_tex_normal()), Texture.Usage.NORMAL, context);

        final CompletableFuture<Texture> toiletCeilingMCStage =
                createTexture(Uri.parse(BaseUrl + portalModel.getCeiling_exterior_tex_metallic()), Texture.Usage.DATA, context);

        // Fixed-name roughness map for the exterior ceiling.
        final CompletableFuture<Texture> toiletCeilingRCStage =
                createTexture(Uri.parse(BaseUrl + "kimkeat_b_tex-ceiling_exterior_tex_R.png"), Texture.Usage.DATA, context);

        final CompletableFuture<Texture> toiletCeilingOCStage =
                createTexture(Uri.parse(BaseUrl + portalModel.getCeiling_exterior_tex_occlusion()), Texture.Usage.DATA, context);

// exterior door

        final CompletableFuture<Texture> toiletDoorBCStage =
                createTexture(Uri.parse(BaseUrl + portalModel.getDoor_tex_open_basic()), Texture.Usage.COLOR, context);

        // All door-open and door-close maps, including roughness, come from PortalModel getters.
        final CompletableFuture<Texture> toiletDoorNCStage =
                createTexture(Uri.parse(BaseUrl + portalModel.getDoor_tex_open_normal()), Texture.Usage.NORMAL, context);

        final CompletableFuture<Texture> toiletDoorMCStage =
                createTexture(Uri.parse(BaseUrl + portalModel.getDoor_tex_open_metallic()), Texture.Usage.DATA, context);

        final CompletableFuture<Texture> toiletDoorRCStage =
                createTexture(Uri.parse(BaseUrl + portalModel.getDoor_tex_open_roughness()), Texture.Usage.DATA, context);

        final CompletableFuture<Texture> toiletDoorOCStage =
                createTexture(Uri.parse(BaseUrl + portalModel.getDoor_tex_open_occlusion()), Texture.Usage.DATA, context);

        // The toiletDoor2 stages hold the door-close maps.
        final CompletableFuture<Texture> toiletDoor2BCStage =
                createTexture(Uri.parse(BaseUrl + portalModel.getDoor_tex_close_basic()), Texture.Usage.COLOR, context);

        final CompletableFuture<Texture> toiletDoor2NCStage =
                createTexture(Uri.parse(BaseUrl + portalModel.getDoor_tex_close_normal()), Texture.Usage.NORMAL, context);

        final CompletableFuture<Texture> toiletDoor2MCStage =
                createTexture(Uri.parse(BaseUrl + portalModel.getDoor_tex_close_metallic()), Texture.Usage.DATA, context);

        final CompletableFuture<Texture> toiletDoor2RCStage =
                createTexture(Uri.parse(BaseUrl + portalModel.getDoor_tex_close_roughness()), Texture.Usage.DATA, context);

        final CompletableFuture<Texture> toiletDoor2OCStage =
                createTexture(Uri.parse(BaseUrl + portalModel.getDoor_tex_close_occlusion()), Texture.Usage.DATA, context);

//drain frame

        final CompletableFuture<Texture> toiletDrainBCStage =
                createTexture(Uri.parse(BaseUrl + portalModel.getDrain_frame_pipe_window_tex_basic()), Texture.Usage.COLOR, context);

        // The drain frame takes four maps from getters and its roughness from the fixed name
        // below.
        final CompletableFuture<Texture> toiletDrainNCStage =
                createTexture(Uri.parse(BaseUrl + portalModel.getDrain_frame_pipe_window_tex_normal()), Texture.Usage.NORMAL, context);

        final CompletableFuture<Texture> toiletDrainMCStage =
                createTexture(Uri.parse(BaseUrl + portalModel.getDrain_frame_pipe_window_tex_metallic()), Texture.Usage.DATA, context);

        // Fixed-name roughness map for the drain frame.
        final CompletableFuture<Texture> toiletDrainRCStage =
                createTexture(Uri.parse(BaseUrl + "kimkeat_b_tex-drain_frame_pipe_window_tex_R.png"), Texture.Usage.DATA, context);

        final CompletableFuture<Texture> toiletDrainOCStage =
                createTexture(Uri.parse(BaseUrl + portalModel.getDrain_frame_pipe_window_tex_occlusion()), Texture.Usage.DATA, context);

// basin pedestal

        final CompletableFuture<Texture> toiletBasinBCStage =
                createTexture(Uri.parse(BaseUrl + portalModel.getBasin_pedestal_safety_tex_basic()), Texture.Usage.COLOR, context);

        // The basin set takes all five maps, roughness included, from PortalModel getters.
        final CompletableFuture<Texture> toiletBasinNCStage =
                createTexture(Uri.parse(BaseUrl + portalModel.getBasin_pedestal_safety_tex_normal()), Texture.Usage.NORMAL, context);

        final CompletableFuture<Texture> toiletBasinMCStage =
                createTexture(Uri.parse(BaseUrl + portalModel.getBasin_pedestal_safety_tex_metallic()), Texture.Usage.DATA, context);

        // Basin roughness comes from a getter.
        final CompletableFuture<Texture> toiletBasinRCStage =
                createTexture(Uri.parse(BaseUrl + portalModel.getBasin_pedestal_safety_tex_roughness()), Texture.Usage.DATA, context);

        final CompletableFuture<Texture> toiletBasinOCStage =
                createTexture(Uri.parse(BaseUrl + portalModel.getBasin_pedestal_safety_tex_occlusion()), Texture.Usage.DATA, context);

//ubar

        final CompletableFuture<Texture> toiletUbarBCStage =
                createTexture(Uri.parse(BaseUrl + portalModel.getUbar_tex_basic()), Texture.Usage.COLOR, context);

        // The ubar set also takes all five maps from getters.
        final CompletableFuture<Texture> toiletUbarNCStage =
                createTexture(Uri.parse(BaseUrl + portalModel.getUbar_tex_normal()), Texture.Usage.NORMAL, context);

        final CompletableFuture<Texture> toiletUbarMCStage =
                createTexture(Uri.parse(BaseUrl + portalModel.getUbar_tex_metallic()), Texture.Usage.DATA, context);

        // Ubar roughness comes from a getter.
        final CompletableFuture<Texture> toiletUbarRCStage =
                createTexture(Uri.parse(BaseUrl + portalModel.getUbar_tex_roughness()), Texture.Usage.DATA, context);

        final CompletableFuture<Texture> toiletUbarOCStage =
                createTexture(Uri.parse(BaseUrl + portalModel.getUbar_tex_occlusion()), Texture.Usage.DATA, context);

        // Once the toilet model and the floor base colours are loaded, create a new
        // KimkeatBMaterial object and fill in the remaining textures
        return CompletableFuture.allOf(
                toiletCeilingStage,
                floorBC1Stage,
                floorBC2Stage,
                floorBC3Stage)
                        .thenApplyAsync(
                                aVoid -> {
                                    // Starts as null so that a failure caught before the
                                    // constructor returns leads to returning null.
                                    KimkeatBMaterial materialsBundle = null;
                                    // The lambda runs on the common ForkJoinPool, because
                                    // thenApplyAsync gets no executor. Each get() on a stage
                                    // outside allOf blocks this worker thread until that stage
                                    // finishes. Texture stages never complete exceptionally, since
                                    // createTexture turns failures into null, so their get() calls
                                    // normally return null rather than throw.
                                    try {
                                        // Slot mapping: 0 floor, 1 walls, 7 ceiling exterior, 5
                                        // door open, 4 door close, 6 drain frame, 3 basin, 2 ubar;
                                        // door model slots 4 and 5 give the hide close and open
                                        // materials. If either model stage yielded null,
                                        // getMaterial throws a NullPointerException. That
                                        // exception is not caught here, ends in the exceptionally
                                        // handler below, and the future completes with null.
                                        materialsBundle = new KimkeatBMaterial(
                                                toiletCeilingStage.get().getMaterial(0),
                                                floorBC1Stage.get(),
                                                floorBC2Stage.get(),
                                                floorBC3Stage.get(),
                                                toiletCeilingStage.get().getMaterial(1),
                                                wallsBC1Stage.get(),
                                                wallsBC2Stage.get(),
                                                wallsBC3Stage.get(),
                                                toiletCeilingStage.get().getMaterial(7),
                                                toiletCeilingBCStage.get(),
                                                toiletCeilingStage.get().getMaterial(5),
                                                toiletDoorBCStage.get(),
                                                toiletCeilingStage.get().getMaterial(4),
                                                toiletDoor2BCStage.get(),
                                                toiletCeilingStage.get().getMaterial(6),
                                                toiletDrainBCStage.get(),
                                                toiletCeilingStage.get().getMaterial(3),
                                                toiletBasinBCStage.get(),
                                                toiletCeilingStage.get().getMaterial(2),
                                                toiletUbarBCStage.get(),
                                                toiletDoorMaterialStage.get().getMaterial(4),
                                                toiletDoorMaterialStage.get().getMaterial(5)
                                        );

                                        // The remaining maps go straight into private fields,
                                        // which the lambda can reach because it is inside this
                                        // class. None of them reaches a material until a set
                                        // method is called.
                                        materialsBundle.metallicColor1_floor = floorMC1Stage.get();
                                        materialsBundle.metallicColor2_floor = floorMC2Stage.get();
                                        materialsBundle.metallicColor3_floor = floorMC3Stage.get();

                                        materialsBundle.normalColor1_floor = floorNC1Stage.get();
                                        materialsBundle.normalColor2_floor = floorNC2Stage.get();
                                        materialsBundle.normalColor3_floor = floorNC3Stage.get();

                                        // For example, roughnessColor2_floor holds the fixed
                                        // option_02 floor roughness file, whatever list entry 1
                                        // contains.
                                        materialsBundle.roughnessColor1_floor = floorRC1Stage.get();
                                        materialsBundle.roughnessColor2_floor = floorRC2Stage.get();
                                        materialsBundle.roughnessColor3_floor = floorRC3Stage.get();

                                        materialsBundle.occlusionColor1_floor = floorOC1Stage.get();
                                        materialsBundle.occlusionColor2_floor = floorOC2Stage.get();
                                        materialsBundle.occlusionColor3_floor = floorOC3Stage.get();

                                //walls

                                        materialsBundle.metallicColor1_walls = wallsMC1Stage.get();
                                        // Wall metallic options 1 to 3 come from list entries 0 to
                                        // 2.
                                        materialsBundle.metallicColor2_walls = wallsMC2Stage.get();
                                        materialsBundle.metallicColor3_walls = wallsMC3Stage.get();

                                        materialsBundle.normalColor1_walls = wallsNC1Stage.get();
                                        materialsBundle.normalColor2_walls = wallsNC2Stage.get();
                                        materialsBundle.normalColor3_walls = wallsNC3Stage.get();

                                        // Wall roughness options come from the fixed-name stages.
                                        materialsBundle.roughnessColor1_walls = wallsRC1Stage.get();
                                        materialsBundle.roughnessColor2_walls = wallsRC2Stage.get();
                                        materialsBundle.roughnessColor3_walls = wallsRC3Stage.get();

                                        materialsBundle.occlusionColor1_walls = wallsOC1Stage.get();
                                        materialsBundle.occlusionColor2_walls = wallsOC2Stage.get();
                                        materialsBundle.occlusionColor3_walls = wallsOC3Stage.get();

                                        //ceiling

                                        materialsBundle.ceiling_exterior_baseColor = toiletCeilingBCStage.get();
                                        // The ceiling maps set here reach the material only
                                        // through setBasicTexture.
                                        materialsBundle.ceiling_exterior_metallicColor = toiletCeilingMCStage.get();
                                        materialsBundle.ceiling_exterior_normalColor = toiletCeilingNCStage.get();
                                        materialsBundle.ceiling_exterior_roughnessColor = toiletCeilingRCStage.get();
                                        materialsBundle.ceiling_exterior_occlusionColor = toiletCeilingOCStage.get();

                                        //door close

                                        materialsBundle.door_close_baseColor = toiletDoor2BCStage.get();
                                        // The door-close fields take the toiletDoor2 stages; the
                                        // door-open fields further down take the toiletDoor
                                        // stages.
                                        materialsBundle.door_close_metallicColor = toiletDoor2MCStage.get();
                                        materialsBundle.door_close_normalColor = toiletDoor2NCStage.get();
                                        materialsBundle.door_close_roughnessColor = toiletDoor2RCStage.get();
                                        materialsBundle.door_close_occlusionColor = toiletDoor2OCStage.get();

                                        //door open

                                        materialsBundle.door_open_baseColor = toiletDoorBCStage.get();
                                        // Door-open maps are likewise applied only by
                                        // setBasicTexture.
                                        materialsBundle.door_open_metallicColor = toiletDoorMCStage.get();
                                        materialsBundle.door_open_normalColor = toiletDoorNCStage.get();
                                        materialsBundle.door_open_roughnessColor = toiletDoorRCStage.get();
                                        materialsBundle.door_open_occlusionColor = toiletDoorOCStage.get();

                                        //drain frame

                                        materialsBundle.drain_frame_pipe_window_baseColor = toiletDrainBCStage.get();
                                        // The drain frame roughness field receives the fixed-name
                                        // stage.
                                        materialsBundle.drain_frame_pipe_window_metallicColor = toiletDrainMCStage.get();
                                        materialsBundle.drain_frame_pipe_window_normalColor = toiletDrainNCStage.get();
                                        materialsBundle.drain_frame_pipe_window_roughnessColor = toiletDrainRCStage.get();
                                        materialsBundle.drain_frame_pipe_window_occlusionColor = toiletDrainOCStage.get();

                                        //basin pedestal

                                        materialsBundle.basin_pedestal_safety_baseColor = toiletBasinBCStage.get();
                                        // The basin maps are assigned from their five getter-based
                                        // stages.
                                        materialsBundle.basin_pedestal_safety_metallicColor = toiletBasinMCStage.get();
                                        materialsBundle.basin_pedestal_safety_normalColor = toiletBasinNCStage.get();
                                        materialsBundle.basin_pedestal_safety_roughnessColor = toiletBasinRCStage.get();
                                        materialsBundle.basin_pedestal_safety_occlusionColor = toiletBasinOCStage.get();

                                        //ubar

                                        materialsBundle.ubar_baseColor = toiletUbarBCStage.get();
                                        // The ubar maps are assigned from their five getter-based
                                        // stages.
                                        materialsBundle.ubar_metallicColor = toiletUbarMCStage.get();
                                        materialsBundle.ubar_normalColor = toiletUbarNCStage.get();
                                        materialsBundle.ubar_roughnessColor = toiletUbarRCStage.get();
                                        materialsBundle.ubar_occlusionColor = toiletUbarOCStage.get();

                                    } catch (ExecutionException | InterruptedException e) {
                                        // This catch handles only ExecutionException and
                                        // InterruptedException. Other exceptions, such as a
                                        // NullPointerException from a null model, pass to the
                                        // exceptionally handler instead.
                                        e.printStackTrace();
                                        Log.d(TAG, "augmented build material: " + e.getLocalizedMessage());
                                    }
                                    // A caught failure after the constructor ran still returns the
                                    // bundle, holding only the fields assigned before the failure.
                                    // A failure before construction returns null.
                                    return materialsBundle;
                                })
                .exceptionally(
                        throwable -> {
                            // Unable to load the textures
                            Log.d(TAG, "augmented build: " + throwable.getLocalizedMessage());
                            // Turns any exception escaping the lambda into a null result, so
                            // callers receive a normally completed future holding null, not an
                            // exceptional one.
                            return null;
                        });
    }

    /**
     * Loads the toilet model from the path in the activity's static field. Failures are logged and
     * mapped to null, so the returned future never completes exceptionally.
     */
    private static CompletableFuture<ModelRenderable> createMaterialRenderable(
            Context context
    )
    {

        // ModelRenderable.builder loads the model asynchronously and returns its future at once.
        return ModelRenderable.builder()
                .setSource(
                        context,
                        Uri.parse(AugmentedRealityMainActivity.toiletModelFilePath))
                .build()
                .exceptionally(
                        throwable -> {
                            // The null returned here is what later makes getMaterial throw inside
                            // build's lambda.
                            Log.d(TAG, "augmented createMaterialRenderable: " + throwable.getLocalizedMessage());
                            return null;
                        });
    }

    /**
     * Loads the door model the same way and with the same null-on-failure rule.
     */
    private static CompletableFuture<ModelRenderable> createHideMaterialRenderable(
            Context context
    )
    {

        // Only slots 4 and 5 of this model are read by build.
        return ModelRenderable.builder()
                .setSource(
                        context,
                        Uri.parse(AugmentedRealityMainActivity.toiletDoorModelFilePath))
                .build()
                .exceptionally(
                        throwable -> {
                            // Uses the same log text as createMaterialRenderable, so the message
                            // does not show which of the two models failed.
                            Log.d(TAG, "augmented createMaterialRenderable: " + throwable.getLocalizedMessage());
                            return null;
                        });
    }

    /** Helper function that returns a CompletableFuture used to load a texture from a path. */
    private static CompletableFuture<Texture> createTexture(Uri path, Texture.Usage usage, Context context) {
        // Every texture uses linear magnification and trilinear, mipmapped minification. The usage
        // argument is the only setting that varies between calls.
        return Texture.builder().setSource(context, path).setUsage(usage)
                .setSampler(
                        Texture.Sampler.builder()
                                .setMagFilter(Texture.Sampler.MagFilter.LINEAR)
                                .setMinFilter(Texture.Sampler.MinFilter.LINEAR_MIPMAP_LINEAR)
                                .build())
                .build()
                .exceptionally(
                        throwable -> {
                            // Mapping failure to null is why every consumer of these textures
                            // checks for null before calling setTexture.
                            Log.d(TAG, "augmented createTexture: " + throwable.getLocalizedMessage());
                            return null;
                        });
    }
}
