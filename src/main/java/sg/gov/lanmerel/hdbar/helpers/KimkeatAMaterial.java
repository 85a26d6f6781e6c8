/*
 * Loads a Sceneform model's materials and a large set of PBR textures asynchronously, then swaps
 * texture maps on those materials on demand. The static build method runs on the UI thread and
 * starts three kinds of load: the main model, a second door model that supplies the two static
 * hide materials, and one texture per URI. Each URI is a base string plus a file name taken from
 * the portal model, from a three-entry texture list, or fixed in the code. Once the loads settle,
 * build assembles one instance that keeps every material and texture in fields. setBasicTexture
 * applies option 1 to floor and walls and applies every part map, while setTexture1, setTexture2
 * and setTexture3 switch only the floor and wall maps between the three options. A failed texture
 * load becomes a null texture, and each map assignment skips null, so a missing map leaves
 * whatever texture the material already had.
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

public class KimkeatAMaterial {
    /**
     * Log tag, for example KimkeatAMaterial_ar; every failure message logged in this class uses
     * it, so filtering on it shows all load errors from build and its helpers.
     */
    private static String TAG = KimkeatAMaterial.class.getSimpleName() + "_ar";

    public Material rampMaterial ;
    /**
     * floorMaterial, wallsMaterial and the part materials further down are taken from the main
     * model by slot index in build; the texture methods mutate these Material objects in place
     * rather than replacing them.
     */
    public Material floorMaterial;
    public Material wallsMaterial;
    /**
     * Static, so shared by all instances: each constructor run through build overwrites both, and
     * their values come from the second (door) model's slots, not from the main model.
     */
    public static Material hideMaterialDoorClose;
    public static Material hideMaterialDoorOpen;

    public Material ceilingExteriorMaterial;
    public Material doorOpenMaterial;
    public Material doorCloseMaterial;
    public Material drainFramePipeWindowMaterial;
    public Material basinPedestalSafetyMaterial;

    private Texture ramp_baseColor,ramp_roughnessColor,ramp_occlusionColor,ramp_normalColor,ramp_metallicColor;
    /**
     * Floor maps per option; the digit 1, 2 or 3 selects which of setTexture1, setTexture2 or
     * setTexture3 applies the texture and matches list index 0, 1 or 2 in build. Any of them may
     * be null after a failed load.
     */
    private Texture baseColor1_floor,normalColor1_floor,roughnessColor1_floor,occlusionColor1_floor,metallicColor1_floor;
    private Texture baseColor2_floor,normalColor2_floor,roughnessColor2_floor,occlusionColor2_floor,metallicColor2_floor;
    private Texture baseColor3_floor,normalColor3_floor,roughnessColor3_floor,occlusionColor3_floor,metallicColor3_floor;

    /**
     * Wall maps per option, indexed like the floor maps; unlike the floor, every wall map kind
     * including roughness is read from the texture list entries.
     */
    private Texture baseColor1_walls,normalColor1_walls,roughnessColor1_walls,occlusionColor1_walls,metallicColor1_walls;
    private Texture baseColor2_walls,normalColor2_walls,roughnessColor2_walls,occlusionColor2_walls,metallicColor2_walls;
    private Texture baseColor3_walls,normalColor3_walls,roughnessColor3_walls,occlusionColor3_walls,metallicColor3_walls;

    /**
     * Part textures come as one set each, with no options; only setBasicTexture applies them, so
     * switching options never touches the ceiling, door, drain-frame or basin materials.
     */
    private Texture ceiling_exterior_baseColor, ceiling_exterior_normalColor, ceiling_exterior_roughnessColor;
    private Texture ceiling_exterior_occlusionColor, ceiling_exterior_metallicColor;

    private Texture door_open_baseColor, door_open_normalColor, door_open_roughnessColor;
    private Texture door_open_occlusionColor, door_open_metallicColor;

    private Texture door_close_baseColor, door_close_normalColor, door_close_roughnessColor;
    private Texture door_close_occlusionColor, door_close_metallicColor;

    private Texture drain_frame_pipe_window_baseColor, drain_frame_pipe_window_normalColor, drain_frame_pipe_window_roughnessColor;
    private Texture drain_frame_pipe_window_occlusionColor, drain_frame_pipe_window_metallicColor;

    private Texture basin_pedestal_safety_baseColor, basin_pedestal_safety_normalColor, basin_pedestal_safety_roughnessColor;
    private Texture basin_pedestal_safety_occlusionColor, basin_pedestal_safety_metallicColor;


    /**
     * Sets only the floor material and its three base-colour textures. Every wall and part texture
     * field stays null, so the null-guarded assignments in setBasicTexture and setTexture1 to
     * setTexture3 never reach the wall or part materials, which are also null on such an instance.
     */
    private KimkeatAMaterial(Material floorMaterial, Texture baseColor1_floor, Texture baseColor2_floor,Texture baseColor3_floor ) {
        this.floorMaterial = floorMaterial;
        this.baseColor1_floor = baseColor1_floor;
        this.baseColor2_floor = baseColor2_floor;
        this.baseColor3_floor = baseColor3_floor;
    }

    /**
     * Stores the materials and base-colour textures that build already holds. The metallic,
     * normal, roughness and occlusion maps are assigned field by field afterwards in build, so
     * right after this constructor they are still null.
     */
    private KimkeatAMaterial(Material floorMaterial, Texture baseColor1_floor, Texture baseColor2_floor, Texture baseColor3_floor,
                             Material wallsMaterial, Texture baseColor1_walls, Texture baseColor2_walls, Texture baseColor3_walls,
                             Material ceilingExteriorMaterial, Texture ceiling_exterior_baseColor,
                             Material doorOpenMaterial, Texture door_open_baseColor,
                             Material doorCloseMaterial, Texture door_close_baseColor,
                             Material drainFramePipeWindowMaterial, Texture drain_frame_pipe_window_baseColor,
                             Material basinPedestalSafetyMaterial, Texture basin_pedestal_safety_baseColor,
                             Material hideMaterialDoorClose,Material hideMaterialDoorOpen) {

        this.floorMaterial = floorMaterial;
        this.baseColor1_floor = baseColor1_floor;
        this.baseColor2_floor = baseColor2_floor;
        this.baseColor3_floor = baseColor3_floor;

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

        this.drainFramePipeWindowMaterial = drainFramePipeWindowMaterial;
        this.drain_frame_pipe_window_baseColor = drain_frame_pipe_window_baseColor;

        this.basinPedestalSafetyMaterial = basinPedestalSafetyMaterial;
        this.basin_pedestal_safety_baseColor = basin_pedestal_safety_baseColor;

        // Writes the shared statics, so constructing any instance replaces the hide materials that
        // earlier instances see as well.
        KimkeatAMaterial.hideMaterialDoorClose = hideMaterialDoorClose;
        KimkeatAMaterial.hideMaterialDoorOpen = hideMaterialDoorOpen;
    }

    /**
     * Each wall setter assigns one named parameter of wallsMaterial. A null texture leaves that
     * parameter's current texture unchanged, which is how a failed load keeps the previously
     * applied option's map instead of clearing it.
     */
    private void setBaseColorMapWalls(Texture texture) {
        if (texture != null)
            wallsMaterial.setTexture("baseColorMap", texture);
    }
    private void setMetallicMapWalls(Texture texture) {
        if (texture != null)
            wallsMaterial.setTexture("metallicMap", texture);
    }


    private void setRoughnessMapWalls(Texture texture) {
        if (texture != null)
            wallsMaterial.setTexture("roughnessMap", texture);
    }

    private void setOcclusionMapWalls(Texture texture) {
        if (texture != null)
            wallsMaterial.setTexture("occlusionMap", texture);
    }

    private void setNormalMapWalls(Texture texture) {
        if (texture != null)
            wallsMaterial.setTexture("normalMap", texture);
    }





    /**
     * Floor counterparts of the wall setters, with the same null rule. Example: after setTexture1,
     * if metallicColor2_floor is null, setTexture2 replaces base colour, normal, roughness and
     * occlusion, but the floor keeps option 1's metallic map.
     */
    private void setBaseColorMapFloor(Texture texture) {
        if (texture != null)
            floorMaterial.setTexture("baseColorMap", texture);
    }
    private void setMetallicMapFloor(Texture texture) {
        if (texture != null)
            floorMaterial.setTexture("metallicMap", texture);
    }


    private void setRoughnessMapFloor(Texture texture) {
        if (texture != null)
            floorMaterial.setTexture("roughnessMap", texture);
    }

    private void setNormalMapFloor(Texture texture) {
        if (texture != null)
            floorMaterial.setTexture("normalMap", texture);
    }


    private void setOcclusionMapFloor(Texture texture) {
        if (texture != null)
            floorMaterial.setTexture("occlusionMap", texture);
    }

    /**
     * Applies option 1 to the floor and walls and the full map set to the ceiling, door,
     * drain-frame and basin materials. As for the floor and walls, a null texture is skipped.
     */
    public void setBasicTexture() {

        // Floor and wall steps are identical to setTexture1, so option 1 is the state reached
        // after this call.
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

        // Part maps are applied only here; a later setTexture1, setTexture2 or setTexture3 leaves
        // them as set by this method. Each check is on the texture, not on the material.
        if (ceiling_exterior_baseColor != null) ceilingExteriorMaterial.setTexture("baseColorMap", ceiling_exterior_baseColor);
        if (ceiling_exterior_metallicColor != null) ceilingExteriorMaterial.setTexture("metallicMap", ceiling_exterior_metallicColor);
        if (ceiling_exterior_roughnessColor != null) ceilingExteriorMaterial.setTexture("roughnessMap", ceiling_exterior_roughnessColor);
        if (ceiling_exterior_normalColor != null) ceilingExteriorMaterial.setTexture("normalMap", ceiling_exterior_normalColor);
        if (ceiling_exterior_occlusionColor != null) ceilingExteriorMaterial.setTexture("occlusionMap", ceiling_exterior_occlusionColor);

        // Both door materials receive their maps here, each from its own texture set; the two
        // roughness maps were loaded from the same file name in build.
        if (door_open_baseColor != null) doorOpenMaterial.setTexture("baseColorMap", door_open_baseColor);
        if (door_open_metallicColor != null) doorOpenMaterial.setTexture("metallicMap", door_open_metallicColor);
        if (door_open_roughnessColor != null) doorOpenMaterial.setTexture("roughnessMap", door_open_roughnessColor);
        if (door_open_normalColor != null) doorOpenMaterial.setTexture("normalMap", door_open_normalColor);
        if (door_open_occlusionColor != null) doorOpenMaterial.setTexture("occlusionMap", door_open_occlusionColor);

        if (door_close_baseColor != null) doorCloseMaterial.setTexture("baseColorMap", door_close_baseColor);
        if (door_close_metallicColor != null) doorCloseMaterial.setTexture("metallicMap", door_close_metallicColor);
        if (door_close_roughnessColor != null) doorCloseMaterial.setTexture("roughnessMap", door_close_roughnessColor);
        if (door_close_normalColor != null) doorCloseMaterial.setTexture("normalMap", door_close_normalColor);
        if (door_close_occlusionColor != null) doorCloseMaterial.setTexture("occlusionMap", door_close_occlusionColor);

        if (drain_frame_pipe_window_baseColor != null) drainFramePipeWindowMaterial.setTexture("baseColorMap", drain_frame_pipe_window_baseColor);
        if (drain_frame_pipe_window_metallicColor != null) drainFramePipeWindowMaterial.setTexture("metallicMap", drain_frame_pipe_window_metallicColor);
        if (drain_frame_pipe_window_roughnessColor != null) drainFramePipeWindowMaterial.setTexture("roughnessMap", drain_frame_pipe_window_roughnessColor);
        if (drain_frame_pipe_window_normalColor != null) drainFramePipeWindowMaterial.setTexture("normalMap", drain_frame_pipe_window_normalColor);
        if (drain_frame_pipe_window_occlusionColor != null) drainFramePipeWindowMaterial.setTexture("occlusionMap", drain_frame_pipe_window_occlusionColor);

        if (basin_pedestal_safety_baseColor != null) basinPedestalSafetyMaterial.setTexture("baseColorMap", basin_pedestal_safety_baseColor);
        if (basin_pedestal_safety_metallicColor != null) basinPedestalSafetyMaterial.setTexture("metallicMap", basin_pedestal_safety_metallicColor);
        if (basin_pedestal_safety_roughnessColor != null) basinPedestalSafetyMaterial.setTexture("roughnessMap", basin_pedestal_safety_roughnessColor);
        if (basin_pedestal_safety_normalColor != null) basinPedestalSafetyMaterial.setTexture("normalMap", basin_pedestal_safety_normalColor);
        if (basin_pedestal_safety_occlusionColor != null) basinPedestalSafetyMaterial.setTexture("occlusionMap", basin_pedestal_safety_occlusionColor);
    }

    /**
     * Applies option 1 (list index 0) to floor and walls only; part materials are not touched, so
     * setBasicTexture must have run once for them to carry textures.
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
     * Applies option 2 (list index 1) with the same order and null rule as setTexture1.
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
     * Applies option 3 (list index 2); the three option methods differ only in which fields they
     * read.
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
     * Starts every load at once and returns a future that completes with a ready instance, or with
     * null when a model cannot be used or a wait fails. Callers must check for null and then call
     * setBasicTexture or an option method, since build itself applies no textures.
     * dynamicTextureModelList needs at least three entries; with fewer, get throws
     * IndexOutOfBoundsException here on the calling thread before any future is returned.
     */
    public static CompletableFuture<KimkeatAMaterial> build(Context context, PortalModel portalModel, ArrayList<DynamicTextureModel> dynamicTextureModelList) {
        // The check rejects calls from any thread other than the UI thread, so build must be
        // entered there.
        AndroidPreconditions.checkUiThread();

        // Main model; its material slots become the floor, wall and part materials.
        CompletableFuture<ModelRenderable> materialRenderable = createMaterialRenderable(context);

        // Door model; only its slots 3 and 4 are read, for the two static hide materials.
        CompletableFuture<ModelRenderable> hideMaterialRenderable = createHideMaterialRenderable(context);

        // Each texture URI is this base string followed directly by a file name, with no separator
        // inserted, so the base must end with its own separator; for example a base ending in a
        // slash plus a name gives base + name.
        String baseUrl = AugmentedRealityMainActivity.textureBaseUrl;

        // Floor maps, three options per kind: list entry i supplies option i+1. COLOR marks
        // base-colour maps, NORMAL the normal maps and DATA the metallic, roughness and occlusion
        // maps, so Sceneform treats each as colour, normal or plain data.
        CompletableFuture<Texture> base1 = createTexture(Uri.parse(baseUrl + dynamicTextureModelList.get(0).getFloor_tex_basic()), Texture.Usage.COLOR, context);
        CompletableFuture<Texture> base2 = createTexture(Uri.parse(baseUrl + dynamicTextureModelList.get(1).getFloor_tex_basic()), Texture.Usage.COLOR, context);
        CompletableFuture<Texture> base3 = createTexture(Uri.parse(baseUrl + dynamicTextureModelList.get(2).getFloor_tex_basic()), Texture.Usage.COLOR, context);
        CompletableFuture<Texture> metal1 = createTexture(Uri.parse(baseUrl + dynamicTextureModelList.get(0).getFloor_tex_metallic()), Texture.Usage.DATA, context);
        CompletableFuture<Texture> metal2 = createTexture(Uri.parse(baseUrl + dynamicTextureModelList.get(1).getFloor_tex_metallic()), Texture.Usage.DATA, context);
        CompletableFuture<Texture> metal3 = createTexture(Uri.parse(baseUrl + dynamicTextureModelList.get(2).getFloor_tex_metallic()), Texture.Usage.DATA, context);
        CompletableFuture<Texture> normal1 = createTexture(Uri.parse(baseUrl + dynamicTextureModelList.get(0).getFloor_tex_normal()), Texture.Usage.NORMAL, context);
        CompletableFuture<Texture> normal2 = createTexture(Uri.parse(baseUrl + dynamicTextureModelList.get(1).getFloor_tex_normal()), Texture.Usage.NORMAL, context);
        CompletableFuture<Texture> normal3 = createTexture(Uri.parse(baseUrl + dynamicTextureModelList.get(2).getFloor_tex_normal()), Texture.Usage.NORMAL, context);
        // Floor roughness maps come from fixed file names, one per option, rather than from the
        // list entries.
        CompletableFuture<Texture> roughness1 = createTexture(Uri.parse(baseUrl + "kimkeat_a_tex-option_01-floor_tex_R.png"), Texture.Usage.DATA, context);
        CompletableFuture<Texture> roughness2 = createTexture(Uri.parse(baseUrl + "kimkeat_a_tex-option_02-floor_tex_R.png"), Texture.Usage.DATA, context);
        CompletableFuture<Texture> roughness3 = createTexture(Uri.parse(baseUrl + "kimkeat_a_tex-option_03-floor_tex_R.png"), Texture.Usage.DATA, context);
        CompletableFuture<Texture> occlusion1 = createTexture(Uri.parse(baseUrl + dynamicTextureModelList.get(0).getFloor_tex_occlusion()), Texture.Usage.DATA, context);
        CompletableFuture<Texture> occlusion2 = createTexture(Uri.parse(baseUrl + dynamicTextureModelList.get(1).getFloor_tex_occlusion()), Texture.Usage.DATA, context);
        CompletableFuture<Texture> occlusion3 = createTexture(Uri.parse(baseUrl + dynamicTextureModelList.get(2).getFloor_tex_occlusion()), Texture.Usage.DATA, context);



        // Wall maps follow the same three-option pattern, with all five kinds, roughness included,
        // read from the list entries.
        CompletableFuture<Texture> baseColor1_walls = createTexture(Uri.parse(baseUrl + dynamicTextureModelList.get(0).getWall_tex_basic()), Texture.Usage.COLOR, context);
        CompletableFuture<Texture> baseColor2_walls = createTexture(Uri.parse(baseUrl + dynamicTextureModelList.get(1).getWall_tex_basic()), Texture.Usage.COLOR, context);
        CompletableFuture<Texture> baseColor3_walls = createTexture(Uri.parse(baseUrl + dynamicTextureModelList.get(2).getWall_tex_basic()), Texture.Usage.COLOR, context);
        CompletableFuture<Texture> metallicColor1_walls = createTexture(Uri.parse(baseUrl + dynamicTextureModelList.get(0).getWall_tex_metallic()), Texture.Usage.DATA, context);
        CompletableFuture<Texture> metallicColor2_walls = createTexture(Uri.parse(baseUrl + dynamicTextureModelList.get(1).getWall_tex_metallic()), Texture.Usage.DATA, context);
        CompletableFuture<Texture> metallicColor3_walls = createTexture(Uri.parse(baseUrl + dynamicTextureModelList.get(2).getWall_tex_metallic()), Texture.Usage.DATA, context);
        CompletableFuture<Texture> normalColor1_walls = createTexture(Uri.parse(baseUrl + dynamicTextureModelList.get(0).getWall_tex_normal()), Texture.Usage.NORMAL, context);
        CompletableFuture<Texture> normalColor2_walls = createTexture(Uri.parse(baseUrl + dynamicTextureModelList.get(1).getWall_tex_normal()), Texture.Usage.NORMAL, context);
        CompletableFuture<Texture> normalColor3_walls = createTexture(Uri.parse(baseUrl + dynamicTextureModelList.get(2).getWall_tex_normal()), Texture.Usage.NORMAL, context);
        CompletableFuture<Texture> roughnessColor1_walls = createTexture(Uri.parse(baseUrl + dynamicTextureModelList.get(0).getWall_tex_roughness()), Texture.Usage.DATA, context);
        CompletableFuture<Texture> roughnessColor2_walls = createTexture(Uri.parse(baseUrl + dynamicTextureModelList.get(1).getWall_tex_roughness()), Texture.Usage.DATA, context);
        CompletableFuture<Texture> roughnessColor3_walls = createTexture(Uri.parse(baseUrl + dynamicTextureModelList.get(2).getWall_tex_roughness()), Texture.Usage.DATA, context);
        CompletableFuture<Texture> occlusionColor1_walls = createTexture(Uri.parse(baseUrl + dynamicTextureModelList.get(0).getWall_tex_occlusion()), Texture.Usage.DATA, context);
        CompletableFuture<Texture> occlusionColor2_walls = createTexture(Uri.parse(baseUrl + dynamicTextureModelList.get(1).getWall_tex_occlusion()), Texture.Usage.DATA, context);
        CompletableFuture<Texture> occlusionColor3_walls = createTexture(Uri.parse(baseUrl + dynamicTextureModelList.get(2).getWall_tex_occlusion()), Texture.Usage.DATA, context);


        // Part maps have a single set each, read from portalModel; every part's roughness map
        // again uses a fixed file name.
        CompletableFuture<Texture> ceiling_exterior_baseColor = createTexture(Uri.parse(baseUrl + portalModel.getCeiling_exterior_tex_basic()), Texture.Usage.COLOR, context);
        CompletableFuture<Texture> ceiling_exterior_normalColor = createTexture(Uri.parse(baseUrl + portalModel.getCeiling_exterior_tex_normal()), Texture.Usage.NORMAL, context);
        CompletableFuture<Texture> ceiling_exterior_metallicColor = createTexture(Uri.parse(baseUrl + portalModel.getCeiling_exterior_tex_metallic()), Texture.Usage.DATA, context);
        CompletableFuture<Texture> ceiling_exterior_roughnessColor = createTexture(Uri.parse(baseUrl + "kimkeat_a_tex-ceiling_exterior_tex_R.png"), Texture.Usage.DATA, context);
        CompletableFuture<Texture> ceiling_exterior_occlusionColor = createTexture(Uri.parse(baseUrl + portalModel.getCeiling_exterior_tex_occlusion()), Texture.Usage.DATA, context);

        CompletableFuture<Texture> door_open_baseColor = createTexture(Uri.parse(baseUrl + portalModel.getDoor_tex_open_basic()), Texture.Usage.COLOR, context);
        CompletableFuture<Texture> door_open_normalColor = createTexture(Uri.parse(baseUrl + portalModel.getDoor_tex_open_normal()), Texture.Usage.NORMAL, context);
        CompletableFuture<Texture> door_open_metallicColor = createTexture(Uri.parse(baseUrl + portalModel.getDoor_tex_open_metallic()), Texture.Usage.DATA, context);
        // Open and closed door both load roughness from the same file name.
        CompletableFuture<Texture> door_open_roughnessColor = createTexture(Uri.parse(baseUrl + "kimkeat_a_tex-door_tex_R.png"), Texture.Usage.DATA, context);
        CompletableFuture<Texture> door_open_occlusionColor = createTexture(Uri.parse(baseUrl + portalModel.getDoor_tex_open_occlusion()), Texture.Usage.DATA, context);

        CompletableFuture<Texture> door_close_baseColor = createTexture(Uri.parse(baseUrl + portalModel.getDoor_tex_close_basic()), Texture.Usage.COLOR, context);
        CompletableFuture<Texture> door_close_normalColor = createTexture(Uri.parse(baseUrl + portalModel.getDoor_tex_close_normal()), Texture.Usage.NORMAL, context);
        CompletableFuture<Texture> door_close_metallicColor = createTexture(Uri.parse(baseUrl + portalModel.getDoor_tex_close_metallic()), Texture.Usage.DATA, context);
        CompletableFuture<Texture> door_close_roughnessColor = createTexture(Uri.parse(baseUrl + "kimkeat_a_tex-door_tex_R.png"), Texture.Usage.DATA, context);
        CompletableFuture<Texture> door_close_occlusionColor = createTexture(Uri.parse(baseUrl + portalModel.getDoor_tex_close_occlusion()), Texture.Usage.DATA, context);


        CompletableFuture<Texture> drain_frame_pipe_window_baseColor = createTexture(Uri.parse(baseUrl + portalModel.getDrain_frame_pipe_window_tex_basic()), Texture.Usage.COLOR, context);
        CompletableFuture<Texture> drain_frame_pipe_window_normalColor = createTexture(Uri.parse(baseUrl + portalModel.getDrain_frame_pipe_window_tex_normal()), Texture.Usage.NORMAL, context);
        CompletableFuture<Texture> drain_frame_pipe_window_metallicColor = createTexture(Uri.parse(baseUrl + portalModel.getDrain_frame_pipe_window_tex_metallic()), Texture.Usage.DATA, context);
        CompletableFuture<Texture> drain_frame_pipe_window_roughnessColor = createTexture(Uri.parse(baseUrl + "kimkeat_a_tex-drain_frame_pipe_window_tex_R.png"), Texture.Usage.DATA, context);
        CompletableFuture<Texture> drain_frame_pipe_window_occlusionColor = createTexture(Uri.parse(baseUrl + portalModel.getDrain_frame_pipe_window_tex_occlusion()), Texture.Usage.DATA, context);

        CompletableFuture<Texture> basin_pedestal_safety_baseColor = createTexture(Uri.parse(baseUrl + portalModel.getBasin_pedestal_safety_tex_basic()), Texture.Usage.COLOR, context);
        CompletableFuture<Texture> basin_pedestal_safety_normalColor = createTexture(Uri.parse(baseUrl + portalModel.getBasin_pedestal_safety_tex_normal()), Texture.Usage.NORMAL, context);
        CompletableFuture<Texture> basin_pedestal_safety_metallicColor = createTexture(Uri.parse(baseUrl + portalModel.getBasin_pedestal_safety_tex_metallic()), Texture.Usage.DATA, context);
        CompletableFuture<Texture> basin_pedestal_safety_roughnessColor = createTexture(Uri.parse(baseUrl + "kimkeat_a_tex-basin_pedestal_safety_tex_R.png"), Texture.Usage.DATA, context);
        CompletableFuture<Texture> basin_pedestal_safety_occlusionColor = createTexture(Uri.parse(baseUrl + portalModel.getBasin_pedestal_safety_tex_occlusion()), Texture.Usage.DATA, context);

        // Only the main model and the three floor base colours gate the next stage; every other
        // future is awaited by blocking get calls inside it. thenApplyAsync without an executor
        // runs on the common ForkJoinPool, so those waits hold a pool thread, not the UI thread.
        return CompletableFuture.allOf(
                        materialRenderable,
                        base1,
                        base2,
                        base3)
                .thenApplyAsync(
                        (Void v) -> {
                            KimkeatAMaterial material = null;
                            try {
                                // Material slots are read by fixed index: 0 to floor, 1 to walls,
                                // 6 to ceiling, 4 to door open, 3 to door close, 5 to drain frame,
                                // 2 to basin. Reordering the model's materials changes which field
                                // gets which material. If a model load failed, its future holds
                                // null and getMaterial throws NullPointerException, which this
                                // catch does not handle; the outer exceptionally then logs it and
                                // yields null.
                                material = new KimkeatAMaterial(materialRenderable.get().getMaterial(0), base1.get(), base2.get(), base3.get(),
                                        materialRenderable.get().getMaterial(1), baseColor1_walls.get(), baseColor2_walls.get(), baseColor3_walls.get(),
                                        materialRenderable.get().getMaterial(6), ceiling_exterior_baseColor.get(),
                                        materialRenderable.get().getMaterial(4),door_open_baseColor.get(),
                                        materialRenderable.get().getMaterial(3),door_close_baseColor.get(),
                                        materialRenderable.get().getMaterial(5),drain_frame_pipe_window_baseColor.get(),
                                        materialRenderable.get().getMaterial(2),basin_pedestal_safety_baseColor.get(),
                                        hideMaterialRenderable.get().getMaterial(3), hideMaterialRenderable.get().getMaterial(4));

                            }
                            catch(ExecutionException | InterruptedException exception){
                                // Returning null here skips all remaining assignments, so the
                                // caller receives null rather than a half-built instance.
                                exception.printStackTrace();
                                return null;
                            }
                            // createTexture turns each load failure into null, so get normally
                            // returns null for a missing map rather than throwing; such fields
                            // stay null and the guarded assignments skip them.
                            try {
                                material.metallicColor1_floor = metal1.get();
                                material.metallicColor2_floor = metal2.get();
                                material.metallicColor3_floor = metal3.get();
                                material.normalColor1_floor = normal1.get();
                                material.normalColor2_floor = normal2.get();
                                material.normalColor3_floor = normal3.get();
                                material.roughnessColor1_floor = roughness1.get();
                                material.roughnessColor2_floor = roughness2.get();
                                material.roughnessColor3_floor = roughness3.get();
                                material.occlusionColor1_floor = occlusion1.get();
                                material.occlusionColor2_floor = occlusion2.get();
                                material.occlusionColor3_floor = occlusion3.get();

                                material.metallicColor1_walls = metallicColor1_walls.get();
                                material.metallicColor2_walls = metallicColor2_walls.get();
                                material.metallicColor3_walls = metallicColor3_walls.get();
                                material.normalColor1_walls = normalColor1_walls.get();
                                material.normalColor2_walls = normalColor2_walls.get();
                                material.normalColor3_walls = normalColor3_walls.get();
                                material.roughnessColor1_walls = roughnessColor1_walls.get();
                                material.roughnessColor2_walls = roughnessColor2_walls.get();
                                material.roughnessColor3_walls = roughnessColor3_walls.get();
                                material.occlusionColor1_walls = occlusionColor1_walls.get();
                                material.occlusionColor2_walls = occlusionColor2_walls.get();
                                material.occlusionColor3_walls = occlusionColor3_walls.get();

                                // The part base colours were already passed to the constructor;
                                // assigning them again stores the same completed result.
                                material.ceiling_exterior_baseColor = ceiling_exterior_baseColor.get();
                                material.ceiling_exterior_metallicColor = ceiling_exterior_metallicColor.get();
                                material.ceiling_exterior_normalColor = ceiling_exterior_normalColor.get();
                                material.ceiling_exterior_roughnessColor = ceiling_exterior_roughnessColor.get();
                                material.ceiling_exterior_occlusionColor = ceiling_exterior_occlusionColor.get();

                                material.door_close_baseColor = door_close_baseColor.get();
                                material.door_close_metallicColor = door_close_metallicColor.get();
                                material.door_close_normalColor = door_close_normalColor.get();
                                material.door_close_roughnessColor = door_close_roughnessColor.get();
                                material.door_close_occlusionColor = door_close_occlusionColor.get();

                                material.door_open_baseColor = door_open_baseColor.get();
                                material.door_open_metallicColor = door_open_metallicColor.get();
                                material.door_open_normalColor = door_open_normalColor.get();
                                material.door_open_roughnessColor = door_open_roughnessColor.get();
                                material.door_open_occlusionColor = door_open_occlusionColor.get();

                                material.drain_frame_pipe_window_baseColor = drain_frame_pipe_window_baseColor.get();
                                material.drain_frame_pipe_window_metallicColor = drain_frame_pipe_window_metallicColor.get();
                                material.drain_frame_pipe_window_normalColor = drain_frame_pipe_window_normalColor.get();
                                material.drain_frame_pipe_window_roughnessColor = drain_frame_pipe_window_roughnessColor.get();
                                material.drain_frame_pipe_window_occlusionColor = drain_frame_pipe_window_occlusionColor.get();

                                material.basin_pedestal_safety_baseColor = basin_pedestal_safety_baseColor.get();
                                material.basin_pedestal_safety_metallicColor = basin_pedestal_safety_metallicColor.get();
                                material.basin_pedestal_safety_normalColor = basin_pedestal_safety_normalColor.get();
                                material.basin_pedestal_safety_roughnessColor = basin_pedestal_safety_roughnessColor.get();
                                material.basin_pedestal_safety_occlusionColor = basin_pedestal_safety_occlusionColor.get();
                            } catch (ExecutionException | InterruptedException e) {
                                // If a wait throws here, fields from that point on stay null while
                                // earlier ones keep their textures, and the instance is still
                                // returned.
                                e.printStackTrace();
                            }
                            return material;
                        })
                .exceptionally(throwable -> {
                    // Any exception escaping the stage, such as the NullPointerException from a
                    // missing model, ends here. The returned future then completes normally with
                    // null, so callers see only the null and never the exception.
                    Log.d(TAG, "augmented build: "+throwable.getLocalizedMessage());
                    return null;
                });
    }

    private static CompletableFuture<ModelRenderable> createMaterialRenderable(Context context) {
        // Loads the main model from the path held by AugmentedRealityMainActivity. A failure is
        // logged and turned into a null result, so build never sees an exceptional future from
        // this call.
        return ModelRenderable.builder().setSource(context, Uri.parse(AugmentedRealityMainActivity.toiletModelFilePath)).build().exceptionally(throwable -> {
            Log.d(TAG, "augmented createMaterialRenderable: "+throwable.getLocalizedMessage());
            return null;
        });
    }

    private static CompletableFuture<ModelRenderable> createHideMaterialRenderable(Context context) {
        // Loads the door model the same way; on failure its null result makes the getMaterial
        // calls in build throw, and that build then yields null.
        return ModelRenderable.builder().setSource(context, Uri.parse(AugmentedRealityMainActivity.toiletDoorModelFilePath)).build().exceptionally(throwable -> {
            Log.d(TAG, "augmented createMaterialRenderable: "+throwable.getLocalizedMessage());
            return null;
        });
    }

    private static CompletableFuture<Texture> createTexture(Uri uri, Texture.Usage textureType, Context context) {
        // Builds one texture with linear magnification and mipmapped linear minification. Any
        // failure, such as a missing file at the URI, is logged and becomes null, which is why
        // each texture field may be null and each map assignment checks for it.
        return Texture.builder()
                .setSource(context, uri)
                .setUsage(textureType)
                .setSampler(
                        Texture.Sampler.builder()
                                .setMagFilter(Texture.Sampler.MagFilter.LINEAR)
                                .setMinFilter(Texture.Sampler.MinFilter.LINEAR_MIPMAP_LINEAR)
                                .build())
                .build().exceptionally(throwable -> {
                    Log.d(TAG, "augmented createTexture: "+throwable.getLocalizedMessage());
                    return null;
                });
    }


}
