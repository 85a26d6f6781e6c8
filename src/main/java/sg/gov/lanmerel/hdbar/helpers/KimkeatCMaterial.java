/*
 * Loads the materials of one Sceneform model together with sets of PBR texture maps (base color,
 * metallic, normal, roughness and occlusion), and lets callers swap those maps on the materials at
 * run time. build starts every model and texture load at once on the UI thread, then on a pool
 * thread waits for them and packs the materials and textures into one instance. The floor and wall
 * materials get three alternative map sets, built mostly from the first three DynamicTextureModel
 * entries and picked later with setTexture1, setTexture2 or setTexture3. The ceiling, door and
 * fixture materials get one set each from the PortalModel, which only setBasicTexture writes.
 * Every load turns failure into a logged null, so a missing map becomes a null field rather than
 * an error.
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
 * Both constructors are private, so instances come only from build. Texture fields are filled
 * partly by the constructor and partly by build right after it, so an instance is complete only
 * once the future that carries it has completed.
 */
public class KimkeatCMaterial {

    /**
     * Log tag for the debug messages written when a load or the build step fails; it is the
     * class's simple name plus a fixed suffix.
     */
    private static String TAG = (KimkeatCMaterial.class.getSimpleName() + "_ar");

    /**
     * Material at index 6 of the model loaded by createMaterialRenderable. setTexture1 to 3 and
     * setBasicTexture write the floor maps into it.
     */
    public Material floorMaterial;
    /**
     * Material at index 0 of the same model, which receives the wall maps from the same methods
     * that write the floor.
     */
    public Material wallsMaterial;

    /**
     * Materials at indices 4, 2 and 1 of the main model, in the order declared. Only
     * setBasicTexture writes maps into them, and each gets one fixed set.
     */
    public Material ceilingExteriorMaterial;
    public Material doorOpenMaterial;
    public Material doorCloseMaterial;
    /**
     * Materials at indices 1 and 2 of the model loaded by createHideMaterialRenderable. No method
     * here sets textures on them.
     */
    public static Material hideMaterialDoorClose;
    public static Material hideMaterialDoorOpen;

    /**
     * Materials at indices 3 and 5 of the main model, textured only by setBasicTexture.
     */
    public Material drainFramePipeWindowMaterial;
    public Material basinPedestalSafetyMaterial;

    public Material rampMaterial;

    /**
     * Base color maps for the three floor options. The constructor stores them from models.get(0),
     * get(1) and get(2) in build, so suffix 1 matches index 0.
     */
    private Texture baseColor1_floor;
    private Texture baseColor2_floor;
    private Texture baseColor3_floor;

    /**
     * The metallic, normal, roughness and occlusion maps for the floor options are assigned by
     * build after the constructor returns. They are null until then, and they stay null for any
     * map whose load failed.
     */
    private Texture metallicColor1_floor;
    private Texture metallicColor2_floor;
    private Texture metallicColor3_floor;

    private Texture normalColor1_floor;
    private Texture normalColor2_floor;
    private Texture normalColor3_floor;

    /**
     * Unlike the other floor maps, the roughness maps come from one fixed file name per option
     * instead of from the models list.
     */
    private Texture roughnessColor1_floor;
    private Texture roughnessColor2_floor;
    private Texture roughnessColor3_floor;

    private Texture occlusionColor1_floor;
    private Texture occlusionColor2_floor;
    private Texture occlusionColor3_floor;

    /**
     * Wall maps follow the floor layout: suffix 1, 2 or 3 picks the option, the constructor sets
     * the base color, build sets the other four later, and roughness uses fixed file names.
     */
    private Texture baseColor1_walls;
    private Texture baseColor2_walls;
    private Texture baseColor3_walls;

    private Texture metallicColor1_walls;
    private Texture metallicColor2_walls;
    private Texture metallicColor3_walls;

    private Texture normalColor1_walls;
    private Texture normalColor2_walls;
    private Texture normalColor3_walls;

    private Texture roughnessColor1_walls;
    private Texture roughnessColor2_walls;
    private Texture roughnessColor3_walls;

    private Texture occlusionColor1_walls;
    private Texture occlusionColor2_walls;
    private Texture occlusionColor3_walls;

    /**
     * One map set each for the ceiling exterior, both door states and the two fixture groups, all
     * named by the PortalModel. The constructor stores the base color maps, and build assigns all
     * five maps of each set again afterwards from the same futures.
     */
    private Texture ceiling_exterior_baseColor;
    private Texture ceiling_exterior_metallicColor;
    private Texture ceiling_exterior_roughnessColor;
    private Texture ceiling_exterior_normalColor;
    private Texture ceiling_exterior_occlusionColor;

    private Texture door_open_baseColor;
    private Texture door_open_metallicColor;
    private Texture door_open_roughnessColor;
    private Texture door_open_normalColor;
    private Texture door_open_occlusionColor;

    private Texture door_close_baseColor;
    private Texture door_close_metallicColor;
    private Texture door_close_roughnessColor;
    private Texture door_close_normalColor;
    private Texture door_close_occlusionColor;

    private Texture drain_frame_pipe_window_baseColor;
    private Texture drain_frame_pipe_window_metallicColor;
    private Texture drain_frame_pipe_window_roughnessColor;
    private Texture drain_frame_pipe_window_normalColor;
    private Texture drain_frame_pipe_window_occlusionColor;

    private Texture basin_pedestal_safety_baseColor;
    private Texture basin_pedestal_safety_metallicColor;
    private Texture basin_pedestal_safety_roughnessColor;
    private Texture basin_pedestal_safety_normalColor;
    private Texture basin_pedestal_safety_occlusionColor;

    /**
     * Parameter order fixes which material is which: material_1 is the floor, material_2 the
     * walls, then the ceiling exterior, door open, door close, drain group and basin group, each
     * followed by its base color map. The last two materials come from the door model.
     */
    private KimkeatCMaterial(Material material_1, Texture baseColor1_floor, Texture baseColor2_floor, Texture baseColor3_floor,
                             Material material_2, Texture baseColor1_walls, Texture baseColor2_walls, Texture baseColor3_walls,
                             Material material_3, Texture ceiling_exterior_baseColor,
                             Material material_4, Texture door_open_baseColor,
                             Material material_5, Texture door_close_baseColor,
                             Material material_6, Texture drain_frame_pipe_window_baseColor,
                             Material material_7, Texture basin_pedestal_safety_baseColor,
                             Material hideMaterial1, Material hideMaterial2) {
        this.floorMaterial = material_1;
        this.baseColor1_floor = baseColor1_floor;
        this.baseColor2_floor = baseColor2_floor;
        this.baseColor3_floor = baseColor3_floor;

        this.wallsMaterial = material_2;
        this.baseColor1_walls = baseColor1_walls;
        this.baseColor2_walls = baseColor2_walls;
        this.baseColor3_walls = baseColor3_walls;

        this.ceilingExteriorMaterial = material_3;
        this.ceiling_exterior_baseColor = ceiling_exterior_baseColor;

        this.doorOpenMaterial = material_4;
        this.door_open_baseColor = door_open_baseColor;

        this.doorCloseMaterial = material_5;
        this.door_close_baseColor = door_close_baseColor;

        this.drainFramePipeWindowMaterial = material_6;
        this.drain_frame_pipe_window_baseColor = drain_frame_pipe_window_baseColor;

        this.basinPedestalSafetyMaterial = material_7;
        this.basin_pedestal_safety_baseColor = basin_pedestal_safety_baseColor;

        // These are static fields reached through this, so each build replaces the pair seen by
        // every instance, not only by the new one.
        this.hideMaterialDoorClose = hideMaterial1;
        this.hideMaterialDoorOpen = hideMaterial2;
    }

    /**
     * Fills only the floor material and its three base color maps, leaving every other field null.
     * On such an instance every wall and fixture map is null, so those setters and the inline
     * checks in setBasicTexture skip without touching the null materials.
     */
    private KimkeatCMaterial(Material material, Texture baseColor1, Texture baseColor2, Texture baseColor3) {
        this.floorMaterial = material;
        this.baseColor1_floor = baseColor1;
        this.baseColor2_floor = baseColor2;
        this.baseColor3_floor = baseColor3;
    }

    /**
     * Each map setter skips a null texture, so a map that failed to load leaves the material's
     * previous map in place. Switching options can then show maps from one option mixed with maps
     * from another. setBasicTexture applies the same null check to the ceiling, door and fixture maps.
     */
    private void setBaseColorMapWalls(Texture textures) {
        if (textures != null) {
            // The string names a texture parameter of the material. These setters use the same
            // five names on every material: baseColorMap, metallicMap, roughnessMap, occlusionMap
            // and normalMap.
            this.wallsMaterial.setTexture("baseColorMap", textures);
        }
    }

    private void setMetallicMapWalls(Texture textures) {
        if (textures != null) {
            this.wallsMaterial.setTexture("metallicMap", textures);
        }
    }

    private void setRoughnessMapWalls(Texture textures) {
        if (textures != null) {
            this.wallsMaterial.setTexture("roughnessMap", textures);
        }
    }

    private void setOcclusionMapWalls(Texture textures) {
        if (textures != null) {
            this.wallsMaterial.setTexture("occlusionMap", textures);
        }
    }

    private void setNormalMapWalls(Texture textures) {
        if (textures != null) {
            this.wallsMaterial.setTexture("normalMap", textures);
        }
    }

    /**
     * Floor counterparts of the wall setters above; they write the same five parameter names into
     * floorMaterial instead.
     */
    private void setBaseColorMapFloor(Texture textures) {
        if (textures != null) {
            this.floorMaterial.setTexture("baseColorMap", textures);
        }
    }

    private void setMetallicMapFloor(Texture textures) {
        if (textures != null) {
            this.floorMaterial.setTexture("metallicMap", textures);
        }
    }

    private void setRoughnessMapFloor(Texture textures) {
        if (textures != null) {
            this.floorMaterial.setTexture("roughnessMap", textures);
        }
    }

    private void setNormalMapFloor(Texture textures) {
        if (textures != null) {
            this.floorMaterial.setTexture("normalMap", textures);
        }
    }

    private void setOcclusionMapFloor(Texture textures) {
        if (textures != null) {
            this.floorMaterial.setTexture("occlusionMap", textures);
        }
    }

    /**
     * setTexture1 to 3 touch only the floor and walls, so this is the only method that writes maps
     * into the ceiling exterior, door and fixture materials. It also puts the floor and walls on
     * the first option.
     */
    public void setBasicTexture()
    {
        // These first ten calls are the same as setTexture1.
        setBaseColorMapFloor(this.baseColor1_floor);
        setMetallicMapFloor(this.metallicColor1_floor);
        setNormalMapFloor(this.normalColor1_floor);
        setRoughnessMapFloor(this.roughnessColor1_floor);
        setOcclusionMapFloor(this.occlusionColor1_floor);
        setBaseColorMapWalls(this.baseColor1_walls);
        setMetallicMapWalls(this.metallicColor1_walls);
        setNormalMapWalls(this.normalColor1_walls);
        setRoughnessMapWalls(this.roughnessColor1_walls);
        setOcclusionMapWalls(this.occlusionColor1_walls);

        if (this.ceiling_exterior_baseColor != null) this.ceilingExteriorMaterial.setTexture("baseColorMap", this.ceiling_exterior_baseColor);
        if (this.ceiling_exterior_metallicColor != null) this.ceilingExteriorMaterial.setTexture("metallicMap", this.ceiling_exterior_metallicColor);
        if (this.ceiling_exterior_roughnessColor != null) this.ceilingExteriorMaterial.setTexture("roughnessMap", this.ceiling_exterior_roughnessColor);
        if (this.ceiling_exterior_normalColor != null) this.ceilingExteriorMaterial.setTexture("normalMap", this.ceiling_exterior_normalColor);
        if (this.ceiling_exterior_occlusionColor != null) this.ceilingExteriorMaterial.setTexture("occlusionMap", this.ceiling_exterior_occlusionColor);

        // The open and closed door map sets go to two separate materials, indices 2 and 1 of the
        // main model, so both are written in the same call.
        if (this.door_open_baseColor != null) this.doorOpenMaterial.setTexture("baseColorMap", this.door_open_baseColor);
        if (this.door_open_metallicColor != null) this.doorOpenMaterial.setTexture("metallicMap", this.door_open_metallicColor);
        if (this.door_open_roughnessColor != null) this.doorOpenMaterial.setTexture("roughnessMap", this.door_open_roughnessColor);
        if (this.door_open_normalColor != null) this.doorOpenMaterial.setTexture("normalMap", this.door_open_normalColor);
        if (this.door_open_occlusionColor != null) this.doorOpenMaterial.setTexture("occlusionMap", this.door_open_occlusionColor);

        if (this.door_close_baseColor != null) this.doorCloseMaterial.setTexture("baseColorMap", this.door_close_baseColor);
        if (this.door_close_metallicColor != null) this.doorCloseMaterial.setTexture("metallicMap", this.door_close_metallicColor);
        if (this.door_close_roughnessColor != null) this.doorCloseMaterial.setTexture("roughnessMap", this.door_close_roughnessColor);
        if (this.door_close_normalColor != null) this.doorCloseMaterial.setTexture("normalMap", this.door_close_normalColor);
        if (this.door_close_occlusionColor != null) this.doorCloseMaterial.setTexture("occlusionMap", this.door_close_occlusionColor);

        if (this.drain_frame_pipe_window_baseColor != null) this.drainFramePipeWindowMaterial.setTexture("baseColorMap", this.drain_frame_pipe_window_baseColor);
        if (this.drain_frame_pipe_window_metallicColor != null) this.drainFramePipeWindowMaterial.setTexture("metallicMap", this.drain_frame_pipe_window_metallicColor);
        if (this.drain_frame_pipe_window_roughnessColor != null) this.drainFramePipeWindowMaterial.setTexture("roughnessMap", this.drain_frame_pipe_window_roughnessColor);
        if (this.drain_frame_pipe_window_normalColor != null) this.drainFramePipeWindowMaterial.setTexture("normalMap", this.drain_frame_pipe_window_normalColor);
        if (this.drain_frame_pipe_window_occlusionColor != null) this.drainFramePipeWindowMaterial.setTexture("occlusionMap", this.drain_frame_pipe_window_occlusionColor);

        if (this.basin_pedestal_safety_baseColor != null) this.basinPedestalSafetyMaterial.setTexture("baseColorMap", this.basin_pedestal_safety_baseColor);
        if (this.basin_pedestal_safety_metallicColor != null) this.basinPedestalSafetyMaterial.setTexture("metallicMap", this.basin_pedestal_safety_metallicColor);
        if (this.basin_pedestal_safety_roughnessColor != null) this.basinPedestalSafetyMaterial.setTexture("roughnessMap", this.basin_pedestal_safety_roughnessColor);
        if (this.basin_pedestal_safety_normalColor != null) this.basinPedestalSafetyMaterial.setTexture("normalMap", this.basin_pedestal_safety_normalColor);
        if (this.basin_pedestal_safety_occlusionColor != null) this.basinPedestalSafetyMaterial.setTexture("occlusionMap", this.basin_pedestal_safety_occlusionColor);
    }

    /**
     * Selects the first option: maps loaded from models.get(0) plus the fixed option 01 roughness
     * files. Each setter writes a different parameter, so the order of the ten calls does not
     * change the outcome.
     */
    public void setTexture1()
    {
        setBaseColorMapFloor(this.baseColor1_floor);
        setMetallicMapFloor(this.metallicColor1_floor);
        setNormalMapFloor(this.normalColor1_floor);
        setRoughnessMapFloor(this.roughnessColor1_floor);
        setOcclusionMapFloor(this.occlusionColor1_floor);
        setBaseColorMapWalls(this.baseColor1_walls);
        setMetallicMapWalls(this.metallicColor1_walls);
        setNormalMapWalls(this.normalColor1_walls);
        setRoughnessMapWalls(this.roughnessColor1_walls);
        setOcclusionMapWalls(this.occlusionColor1_walls);
    }

    /**
     * Second option: maps from models.get(1) and the option 02 roughness files, applied the same
     * way as setTexture1.
     */
    public void setTexture2()
    {
        setBaseColorMapFloor(this.baseColor2_floor);
        setMetallicMapFloor(this.metallicColor2_floor);
        setNormalMapFloor(this.normalColor2_floor);
        setRoughnessMapFloor(this.roughnessColor2_floor);
        setOcclusionMapFloor(this.occlusionColor2_floor);
        setBaseColorMapWalls(this.baseColor2_walls);
        setMetallicMapWalls(this.metallicColor2_walls);
        setNormalMapWalls(this.normalColor2_walls);
        setRoughnessMapWalls(this.roughnessColor2_walls);
        setOcclusionMapWalls(this.occlusionColor2_walls);
    }

    /**
     * Third option: maps from models.get(2) and the option 03 roughness files.
     */
    public void setTexture3()
    {
        setBaseColorMapFloor(this.baseColor3_floor);
        setMetallicMapFloor(this.metallicColor3_floor);
        setNormalMapFloor(this.normalColor3_floor);
        setRoughnessMapFloor(this.roughnessColor3_floor);
        setOcclusionMapFloor(this.occlusionColor3_floor);
        setBaseColorMapWalls(this.baseColor3_walls);
        setMetallicMapWalls(this.metallicColor3_walls);
        setNormalMapWalls(this.normalColor3_walls);
        setRoughnessMapWalls(this.roughnessColor3_walls);
        setOcclusionMapWalls(this.occlusionColor3_walls);
    }

    /**
     * Returns a future that completes with the packed instance, or with null when the main model's
     * materials cannot be read. models must hold at least three entries, or models.get throws here
     * on the caller's thread before any future is returned. The continuation blocks on every load
     * with get, so the result still waits for every texture, on a pool thread rather than the
     * caller's.
     */
    public static CompletableFuture<KimkeatCMaterial> build(Context mContext, PortalModel portalModel, ArrayList<DynamicTextureModel> models) {
        // Stops with an exception when called off the main thread, before any load starts.
        AndroidPreconditions.checkUiThread();

        // Both model loads start here. Their helpers turn a failure into a null result, so these
        // futures complete normally even when a model is missing.
        CompletableFuture<ModelRenderable> materialRenderable = createMaterialRenderable(mContext);
        // The door model is loaded only for two of its materials; the renderable itself is not
        // kept.
        CompletableFuture<ModelRenderable> hideMaterialRenderable = createHideMaterialRenderable(mContext);

        //Floor Materials
        CompletableFuture<Texture> material_baseColor_floor1 =
                createTexture(Uri.parse(AugmentedRealityMainActivity.textureBaseUrl + models.get(0).getFloor_tex_basic()), Texture.Usage.COLOR, mContext);

        // Every texture URI is textureBaseUrl with a file name appended, so names from the models
        // must be relative to that base. A null name would be appended as the text null by Java
        // string concatenation.
        CompletableFuture<Texture> material_baseColor_floor2 =
                createTexture(Uri.parse(AugmentedRealityMainActivity.textureBaseUrl + models.get(1).getFloor_tex_basic()), Texture.Usage.COLOR, mContext);

        CompletableFuture<Texture> material_baseColor_floor3 =
                createTexture(Uri.parse(AugmentedRealityMainActivity.textureBaseUrl + models.get(2).getFloor_tex_basic()), Texture.Usage.COLOR, mContext);

        // Usage depends on the kind of map: COLOR for base color, NORMAL for normal maps, and DATA
        // for metallic, roughness and occlusion. createTexture passes it to the texture builder
        // unchanged.
        CompletableFuture<Texture> material_metalnessColor_floor1 =
                createTexture(Uri.parse(AugmentedRealityMainActivity.textureBaseUrl + models.get(0).getFloor_tex_metallic()), Texture.Usage.DATA, mContext);

        CompletableFuture<Texture> material_metalnessColor_floor2 =
                createTexture(Uri.parse(AugmentedRealityMainActivity.textureBaseUrl + models.get(1).getFloor_tex_metallic()), Texture.Usage.DATA, mContext);

        CompletableFuture<Texture> material_metalnessColor_floor3 =
                createTexture(Uri.parse(AugmentedRealityMainActivity.textureBaseUrl + models.get(2).getFloor_tex_metallic()), Texture.Usage.DATA, mContext);

        CompletableFuture<Texture> material_normalColor_floor1 =
                createTexture(Uri.parse(AugmentedRealityMainActivity.textureBaseUrl + models.get(0).getFloor_tex_normal()), Texture.Usage.NORMAL, mContext);

        CompletableFuture<Texture> material_normalColor_floor2 =
                createTexture(Uri.parse(AugmentedRealityMainActivity.textureBaseUrl + models.get(1).getFloor_tex_normal()), Texture.Usage.NORMAL, mContext);

        CompletableFuture<Texture> material_normalColor_floor3 =
                createTexture(Uri.parse(AugmentedRealityMainActivity.textureBaseUrl + models.get(2).getFloor_tex_normal()), Texture.Usage.NORMAL, mContext);

        // Roughness ignores the models list and uses a fixed name per option, 01 to 03, so these
        // three maps stay the same whatever the models carry.
        CompletableFuture<Texture> material_roughnessColor_floor1 =
                createTexture(Uri.parse(AugmentedRealityMainActivity.textureBaseUrl + "kimkeat_c_tex-option_01-floor_tex_R.png"), Texture.Usage.DATA, mContext);

        CompletableFuture<Texture> material_roughnessColor_floor2 =
                createTexture(Uri.parse(AugmentedRealityMainActivity.textureBaseUrl + "kimkeat_c_tex-option_02-floor_tex_R.png"), Texture.Usage.DATA, mContext);

        CompletableFuture<Texture> material_roughnessColor_floor3 =
                createTexture(Uri.parse(AugmentedRealityMainActivity.textureBaseUrl + "kimkeat_c_tex-option_03-floor_tex_R.png"), Texture.Usage.DATA, mContext);

        CompletableFuture<Texture> material_occlusionColor_floor1 =
                createTexture(Uri.parse(AugmentedRealityMainActivity.textureBaseUrl + models.get(0).getFloor_tex_occlusion()), Texture.Usage.DATA, mContext);

        CompletableFuture<Texture> material_occlusionColor_floor2 =
                createTexture(Uri.parse(AugmentedRealityMainActivity.textureBaseUrl + models.get(1).getFloor_tex_occlusion()), Texture.Usage.DATA, mContext);

        CompletableFuture<Texture> material_occlusionColor_floor3 =
                createTexture(Uri.parse(AugmentedRealityMainActivity.textureBaseUrl + models.get(2).getFloor_tex_occlusion()), Texture.Usage.DATA, mContext);

        //Walls Materials
        CompletableFuture<Texture> material_baseColor_walls1 =
                createTexture(Uri.parse(AugmentedRealityMainActivity.textureBaseUrl + models.get(0).getWall_tex_basic()), Texture.Usage.COLOR, mContext);

        CompletableFuture<Texture> material_baseColor_walls2 =
                createTexture(Uri.parse(AugmentedRealityMainActivity.textureBaseUrl + models.get(1).getWall_tex_basic()), Texture.Usage.COLOR, mContext);

        CompletableFuture<Texture> material_baseColor_walls3 =
                createTexture(Uri.parse(AugmentedRealityMainActivity.textureBaseUrl + models.get(2).getWall_tex_basic()), Texture.Usage.COLOR, mContext);

        CompletableFuture<Texture> material_metallicColor_walls1 =
                createTexture(Uri.parse(AugmentedRealityMainActivity.textureBaseUrl + models.get(0).getWall_tex_metallic()), Texture.Usage.DATA, mContext);

        CompletableFuture<Texture> material_metallicColor_walls2 =
                createTexture(Uri.parse(AugmentedRealityMainActivity.textureBaseUrl + models.get(1).getWall_tex_metallic()), Texture.Usage.DATA, mContext);

        CompletableFuture<Texture> material_metallicColor_walls3 =
                createTexture(Uri.parse(AugmentedRealityMainActivity.textureBaseUrl + models.get(2).getWall_tex_metallic()), Texture.Usage.DATA, mContext);

        CompletableFuture<Texture> material_normalColor_walls1 =
                createTexture(Uri.parse(AugmentedRealityMainActivity.textureBaseUrl + models.get(0).getWall_tex_normal()), Texture.Usage.NORMAL, mContext);

        CompletableFuture<Texture> material_normalColor_walls2 =
                createTexture(Uri.parse(AugmentedRealityMainActivity.textureBaseUrl + models.get(1).getWall_tex_normal()), Texture.Usage.NORMAL, mContext);

        CompletableFuture<Texture> material_normalColor_walls3 =
                createTexture(Uri.parse(AugmentedRealityMainActivity.textureBaseUrl + models.get(2).getWall_tex_normal()), Texture.Usage.NORMAL, mContext);

        // Wall roughness uses the same fixed per-option naming as the floor.
        CompletableFuture<Texture> material_roughnessColor_walls1 =
                createTexture(Uri.parse(AugmentedRealityMainActivity.textureBaseUrl + "kimkeat_c_tex-option_01-wall_tex_R.png"), Texture.Usage.DATA, mContext);

        CompletableFuture<Texture> material_roughnessColor_walls2 =
                createTexture(Uri.parse(AugmentedRealityMainActivity.textureBaseUrl + "kimkeat_c_tex-option_02-wall_tex_R.png"), Texture.Usage.DATA, mContext);

        CompletableFuture<Texture> material_roughnessColor_walls3 =
                createTexture(Uri.parse(AugmentedRealityMainActivity.textureBaseUrl + "kimkeat_c_tex-option_03-wall_tex_R.png"), Texture.Usage.DATA, mContext);

        CompletableFuture<Texture> material_occlusionColor_walls1 =
                createTexture(Uri.parse(AugmentedRealityMainActivity.textureBaseUrl + models.get(0).getWall_tex_occlusion()), Texture.Usage.DATA, mContext);

        CompletableFuture<Texture> material_occlusionColor_walls2 =
                createTexture(Uri.parse(AugmentedRealityMainActivity.textureBaseUrl + models.get(1).getWall_tex_occlusion()), Texture.Usage.DATA, mContext);

        CompletableFuture<Texture> material_occlusionColor_walls3 =
                createTexture(Uri.parse(AugmentedRealityMainActivity.textureBaseUrl + models.get(2).getWall_tex_occlusion()), Texture.Usage.DATA, mContext);

        //Ceiling Exterior
        CompletableFuture<Texture> material_baseColor_ceiling_exterior =
                createTexture(Uri.parse(AugmentedRealityMainActivity.textureBaseUrl + portalModel.getCeiling_exterior_tex_basic()), Texture.Usage.COLOR, mContext);

        // The single-set materials take all five map names from portalModel, roughness included,
        // unlike the floor and walls.
        CompletableFuture<Texture> material_normalColor_ceiling_exterior =
                createTexture(Uri.parse(AugmentedRealityMainActivity.textureBaseUrl + portalModel.getCeiling_exterior_tex_normal()), Texture.Usage.NORMAL, mContext);

        CompletableFuture<Texture> material_metallicColor_ceiling_exterior =
                createTexture(Uri.parse(AugmentedRealityMainActivity.textureBaseUrl + portalModel.getCeiling_exterior_tex_metallic()), Texture.Usage.DATA, mContext);

        CompletableFuture<Texture> material_roughnessColor_ceiling_exterior =
                createTexture(Uri.parse(AugmentedRealityMainActivity.textureBaseUrl + portalModel.getCeiling_exterior_tex_roughness()), Texture.Usage.DATA, mContext);

        CompletableFuture<Texture> material_occlusionColor_ceiling_exterior =
                createTexture(Uri.parse(AugmentedRealityMainActivity.textureBaseUrl + portalModel.getCeiling_exterior_tex_occlusion()), Texture.Usage.DATA, mContext);

        //Door Open
        CompletableFuture<Texture> material_baseColor_door_open =
                createTexture(Uri.parse(AugmentedRealityMainActivity.textureBaseUrl + portalModel.getDoor_tex_open_basic()), Texture.Usage.COLOR, mContext);

        // Like every load here, these start at once and run concurrently; nothing waits on them
        // until the continuation calls get.
        CompletableFuture<Texture> material_normalColor_door_open =
                createTexture(Uri.parse(AugmentedRealityMainActivity.textureBaseUrl + portalModel.getDoor_tex_open_normal()), Texture.Usage.NORMAL, mContext);

        CompletableFuture<Texture> material_metallicColor_door_open =
                createTexture(Uri.parse(AugmentedRealityMainActivity.textureBaseUrl + portalModel.getDoor_tex_open_metallic()), Texture.Usage.DATA, mContext);

        CompletableFuture<Texture> material_roughnessColor_door_open =
                createTexture(Uri.parse(AugmentedRealityMainActivity.textureBaseUrl + portalModel.getDoor_tex_open_roughness()), Texture.Usage.DATA, mContext);

        CompletableFuture<Texture> material_occlusionColor_door_open =
                createTexture(Uri.parse(AugmentedRealityMainActivity.textureBaseUrl + portalModel.getDoor_tex_open_occlusion()), Texture.Usage.DATA, mContext);

        //Door Close
        CompletableFuture<Texture> material_baseColor_door_close =
                createTexture(Uri.parse(AugmentedRealityMainActivity.textureBaseUrl + portalModel.getDoor_tex_close_basic()), Texture.Usage.COLOR, mContext);

        CompletableFuture<Texture> material_normalColor_door_close =
                createTexture(Uri.parse(AugmentedRealityMainActivity.textureBaseUrl + portalModel.getDoor_tex_close_normal()), Texture.Usage.NORMAL, mContext);

        CompletableFuture<Texture> material_metallicColor_door_close =
                createTexture(Uri.parse(AugmentedRealityMainActivity.textureBaseUrl + portalModel.getDoor_tex_close_metallic()), Texture.Usage.DATA, mContext);

        CompletableFuture<Texture> material_roughnessColor_door_close =
                createTexture(Uri.parse(AugmentedRealityMainActivity.textureBaseUrl + portalModel.getDoor_tex_close_roughness()), Texture.Usage.DATA, mContext);

        CompletableFuture<Texture> material_occlusionColor_door_close =
                createTexture(Uri.parse(AugmentedRealityMainActivity.textureBaseUrl + portalModel.getDoor_tex_close_occlusion()), Texture.Usage.DATA, mContext);

        //Drain, Pipe, Window
        CompletableFuture<Texture> material_baseColor_drain_frame_pipe_window =
                createTexture(Uri.parse(AugmentedRealityMainActivity.textureBaseUrl + portalModel.getDrain_frame_pipe_window_tex_basic()), Texture.Usage.COLOR, mContext);

        CompletableFuture<Texture> material_normalColor_drain_frame_pipe_window =
                createTexture(Uri.parse(AugmentedRealityMainActivity.textureBaseUrl + portalModel.getDrain_frame_pipe_window_tex_normal()), Texture.Usage.NORMAL, mContext);

        CompletableFuture<Texture> material_metallicColor_drain_frame_pipe_window =
                createTexture(Uri.parse(AugmentedRealityMainActivity.textureBaseUrl + portalModel.getDrain_frame_pipe_window_tex_metallic()), Texture.Usage.DATA, mContext);

        CompletableFuture<Texture> material_roughnessColor_drain_frame_pipe_window =
                createTexture(Uri.parse(AugmentedRealityMainActivity.textureBaseUrl + portalModel.getDrain_frame_pipe_window_tex_roughness()), Texture.Usage.DATA, mContext);

        CompletableFuture<Texture> material_occlusionColor_drain_frame_pipe_window =
                createTexture(Uri.parse(AugmentedRealityMainActivity.textureBaseUrl + portalModel.getDrain_frame_pipe_window_tex_occlusion()), Texture.Usage.DATA, mContext);

        //Basin, Pedestal, Safety
        CompletableFuture<Texture> material_baseColor_basin_pedestal_safety =
                createTexture(Uri.parse(AugmentedRealityMainActivity.textureBaseUrl + portalModel.getBasin_pedestal_safety_tex_basic()), Texture.Usage.COLOR, mContext);

        CompletableFuture<Texture> material_normalColor_basin_pedestal_safety =
                createTexture(Uri.parse(AugmentedRealityMainActivity.textureBaseUrl + portalModel.getBasin_pedestal_safety_tex_normal()), Texture.Usage.NORMAL, mContext);

        CompletableFuture<Texture> material_metallicColor_basin_pedestal_safety =
                createTexture(Uri.parse(AugmentedRealityMainActivity.textureBaseUrl + portalModel.getBasin_pedestal_safety_tex_metallic()), Texture.Usage.DATA, mContext);

        CompletableFuture<Texture> material_roughnessColor_basin_pedestal_safety =
                createTexture(Uri.parse(AugmentedRealityMainActivity.textureBaseUrl + portalModel.getBasin_pedestal_safety_tex_roughness()), Texture.Usage.DATA, mContext);

        CompletableFuture<Texture> material_occlusionColor_basin_pedestal_safety =
                createTexture(Uri.parse(AugmentedRealityMainActivity.textureBaseUrl + portalModel.getBasin_pedestal_safety_tex_occlusion()), Texture.Usage.DATA, mContext);

        // allOf lists only the main model and the three floor base color maps, so the continuation
        // may start while the other loads are still running. Its get calls then wait for each
        // remaining one in turn. Because every helper maps failure to null, a failed load does not
        // make allOf fail. thenApplyAsync with no executor runs on the common ForkJoinPool.
        return CompletableFuture.allOf(
                materialRenderable,
                material_baseColor_floor1,
                material_baseColor_floor2,
                material_baseColor_floor3)
                .thenApplyAsync(
                        ignored -> {
                            KimkeatCMaterial material;
                            try {
                                // Indices follow the main model's material order: 6 floor, 0
                                // walls, 4 ceiling exterior, 2 door open, 1 door close, 3 drain
                                // group, 5 basin group; the door model supplies its materials 1
                                // and 2. If either model failed, get returns null and getMaterial
                                // throws a NullPointerException. The catch below does not take it,
                                // so it leaves the lambda and reaches the exceptionally at the
                                // end.
                                material = new KimkeatCMaterial(materialRenderable.get().getMaterial(6), material_baseColor_floor1.get(), material_baseColor_floor2.get(), material_baseColor_floor3.get(),
                                        materialRenderable.get().getMaterial(0), material_baseColor_walls1.get(), material_baseColor_walls2.get(), material_baseColor_walls3.get(),
                                        materialRenderable.get().getMaterial(4), material_baseColor_ceiling_exterior.get(),
                                        materialRenderable.get().getMaterial(2), material_baseColor_door_open.get(),
                                        materialRenderable.get().getMaterial(1), material_baseColor_door_close.get(),
                                        materialRenderable.get().getMaterial(3), material_baseColor_drain_frame_pipe_window.get(),
                                        materialRenderable.get().getMaterial(5), material_baseColor_basin_pedestal_safety.get(),
                                        hideMaterialRenderable.get().getMaterial(1), hideMaterialRenderable.get().getMaterial(2));

                            } catch (ExecutionException | InterruptedException ex) {
                                // An interrupted or failed wait here makes the whole build yield
                                // null instead of an object without its materials.
                                ex.printStackTrace();
                                return null;
                            }

                            // Second stage: fills the remaining maps, with get giving null for any
                            // load that failed. The five single-set blocks below also reassign
                            // each base color map the constructor already stored from the same
                            // future, so those values do not change.
                            try {
                                //Floor
                                material.metallicColor1_floor = material_metalnessColor_floor1.get();
                                material.metallicColor2_floor = material_metalnessColor_floor2.get();
                                material.metallicColor3_floor = material_metalnessColor_floor3.get();

                                material.normalColor1_floor = material_normalColor_floor1.get();
                                material.normalColor2_floor = material_normalColor_floor2.get();
                                material.normalColor3_floor = material_normalColor_floor3.get();

                                // These fields take the fixed-name roughness loads, not anything
                                // from the models list.
                                material.roughnessColor1_floor = material_roughnessColor_floor1.get();
                                material.roughnessColor2_floor = material_roughnessColor_floor2.get();
                                material.roughnessColor3_floor = material_roughnessColor_floor3.get();

                                material.occlusionColor1_floor = material_occlusionColor_floor1.get();
                                material.occlusionColor2_floor = material_occlusionColor_floor2.get();
                                material.occlusionColor3_floor = material_occlusionColor_floor3.get();

                                //Walls
                                material.metallicColor1_walls = material_metallicColor_walls1.get();
                                material.metallicColor2_walls = material_metallicColor_walls2.get();
                                material.metallicColor3_walls = material_metallicColor_walls3.get();

                                material.normalColor1_walls = material_normalColor_walls1.get();
                                material.normalColor2_walls = material_normalColor_walls2.get();
                                material.normalColor3_walls = material_normalColor_walls3.get();

                                material.roughnessColor1_walls = material_roughnessColor_walls1.get();
                                material.roughnessColor2_walls = material_roughnessColor_walls2.get();
                                material.roughnessColor3_walls = material_roughnessColor_walls3.get();

                                material.occlusionColor1_walls = material_occlusionColor_walls1.get();
                                material.occlusionColor2_walls = material_occlusionColor_walls2.get();
                                material.occlusionColor3_walls = material_occlusionColor_walls3.get();

                                //Ceiling Exterior
                                material.ceiling_exterior_baseColor = material_baseColor_ceiling_exterior.get();
                                material.ceiling_exterior_metallicColor = material_metallicColor_ceiling_exterior.get();
                                material.ceiling_exterior_normalColor = material_normalColor_ceiling_exterior.get();
                                material.ceiling_exterior_roughnessColor = material_roughnessColor_ceiling_exterior.get();
                                material.ceiling_exterior_occlusionColor = material_occlusionColor_ceiling_exterior.get();

                                //Door Close
                                material.door_close_baseColor = material_baseColor_door_close.get();
                                // Door close is read before door open here, the reverse of the
                                // loading order above. Each get only waits for its own future, so
                                // the order affects which wait comes first and nothing else.
                                material.door_close_metallicColor = material_metallicColor_door_close.get();
                                material.door_close_normalColor = material_normalColor_door_close.get();
                                material.door_close_roughnessColor = material_roughnessColor_door_close.get();
                                material.door_close_occlusionColor = material_occlusionColor_door_close.get();

                                //Door Open
                                material.door_open_baseColor = material_baseColor_door_open.get();
                                material.door_open_metallicColor = material_metallicColor_door_open.get();
                                material.door_open_normalColor = material_normalColor_door_open.get();
                                material.door_open_roughnessColor = material_roughnessColor_door_open.get();
                                material.door_open_occlusionColor = material_occlusionColor_door_open.get();

                                //Drain, Pipe, Window
                                material.drain_frame_pipe_window_baseColor = material_baseColor_drain_frame_pipe_window.get();
                                material.drain_frame_pipe_window_metallicColor = material_metallicColor_drain_frame_pipe_window.get();
                                material.drain_frame_pipe_window_normalColor = material_normalColor_drain_frame_pipe_window.get();
                                material.drain_frame_pipe_window_roughnessColor = material_roughnessColor_drain_frame_pipe_window.get();
                                material.drain_frame_pipe_window_occlusionColor = material_occlusionColor_drain_frame_pipe_window.get();

                                //basin_pedestal_safety
                                material.basin_pedestal_safety_baseColor = material_baseColor_basin_pedestal_safety.get();
                                material.basin_pedestal_safety_metallicColor = material_metallicColor_basin_pedestal_safety.get();
                                material.basin_pedestal_safety_normalColor = material_normalColor_basin_pedestal_safety.get();
                                material.basin_pedestal_safety_roughnessColor = material_roughnessColor_basin_pedestal_safety.get();
                                material.basin_pedestal_safety_occlusionColor = material_occlusionColor_basin_pedestal_safety.get();

                            } catch (ExecutionException | InterruptedException ex) {
                                // An interruption here is only printed. The instance is still
                                // returned, holding every map assigned before the interruption and
                                // null for the rest.
                                ex.printStackTrace();
                            }

                            return material;
                        }
                )
                .exceptionally(
                        ex -> {
                            // Catches anything thrown in the continuation, such as the
                            // NullPointerException from a model that failed to load. It logs the
                            // message at debug level and completes the returned future with null,
                            // so callers must check the result for null before calling any setter.
                            Log.d(TAG, "build: " + ex.getLocalizedMessage());
                            return null;
                        });
    }

    /**
     * Returns a future that completes with the model or, on any load error, with null after a
     * debug log. Callers never see an exception from it.
     */
    private static CompletableFuture<ModelRenderable> createMaterialRenderable(Context mContext) {
        // Loads the toilet model whose materials are reused
        return ModelRenderable.builder()
                .setSource(mContext, Uri.parse(AugmentedRealityMainActivity.toiletModelFilePath))
                .build()
                .exceptionally(
                        throwable -> {
                            Log.d(TAG, "createMaterialRenderable: " + throwable.getLocalizedMessage());
                            // Returning null here completes the future normally, so a missing
                            // model reaches build as a null value rather than as a failed future.
                            return null;
                        }
                );
    }

    /**
     * Loads the door model that provides the two static materials. Failure is handled the same
     * way, and the log message uses the same createMaterialRenderable prefix, so the message
     * prefix alone does not show which model failed.
     */
    private static CompletableFuture<ModelRenderable> createHideMaterialRenderable(Context mContext) {
        return ModelRenderable.builder()
                .setSource(
                        mContext,
                        Uri.parse(AugmentedRealityMainActivity.toiletDoorModelFilePath))
                .build()
                .exceptionally(
                        throwable -> {
                            Log.d(TAG, "createMaterialRenderable: " + throwable.getLocalizedMessage());
                            return null;
                        }
                );
    }

    /**
     * Builds one texture from a URI with the given usage. Its sampler filters linearly when the
     * texture is magnified and blends between mipmap levels when it is minified, which reduces
     * aliasing on distant or slanted surfaces.
     */
    private static CompletableFuture<Texture> createTexture(Uri source, Texture.Usage usage, Context mContext) {

        // The sampler is the same for every kind of map; only the source and usage change between
        // calls.
        return Texture.builder()
                .setSource(mContext, source)
                .setUsage(usage)
                .setSampler(
                        Texture.Sampler.builder()
                                .setMagFilter(Texture.Sampler.MagFilter.LINEAR)
                                .setMinFilter(Texture.Sampler.MinFilter.LINEAR_MIPMAP_LINEAR)
                                .build())
                .build()
                .exceptionally(
                        throwable -> {
                            // A failed load, such as a file missing at the URI, is logged and
                            // turned into a null texture. That null is what build stores in the
                            // matching field.
                            Log.d(TAG, "createTexture: " + throwable.getLocalizedMessage());
                            return null;
                        });
    }

}
