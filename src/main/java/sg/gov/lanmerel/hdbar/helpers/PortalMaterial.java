package sg.gov.lanmerel.hdbar.helpers;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.ar.sceneform.rendering.Material;
import com.google.ar.sceneform.rendering.ModelRenderable;
import com.google.ar.sceneform.rendering.Texture;
import com.google.ar.sceneform.utilities.AndroidPreconditions;

import java.util.ArrayList;
import java.util.concurrent.CompletableFuture;

import sg.gov.lanmerel.hdbar.AugmentedRealityMainActivity;
import sg.gov.lanmerel.hdbar.model.DynamicTextureModel;
import sg.gov.lanmerel.hdbar.model.PortalModel;

/**
 * The materials of the portal (toilet) model at AugmentedRealityMainActivity.toiletModelFilePath and
 * the two door hide materials of the door model, with the textures named by a layout's PortalModel
 * and its texture options. Floor and walls carry three options (packages A, B, C); every other part
 * has one texture set. Same pattern as the Kimkeat loaders, for any layout: materials are found by
 * submesh name instead of fixed indices.
 */
public class PortalMaterial {
    private static final String TAG = PortalMaterial.class.getSimpleName() + "_ar";
    /** Map parameter names, in the order of every Texture[] below. */
    private static final String[] MAPS = {"baseColorMap", "metallicMap", "normalMap", "roughnessMap", "occlusionMap"};
    /** Single-option parts, by submesh name, in the order of their futures. */
    private static final String[] PARTS = {"ceiling_exterior_tex", "door_tex1", "door_tex",
            "drain_frame_pipe_window_tex", "basin_pedestal_safety_tex", "ramp_tex", "ubar_tex"};

    public static Material floorMaterial;
    public static Material wallsMaterial;
    public static Material ceilingExteriorMaterial;
    public static Material doorOpenMaterial;
    public static Material doorCloseMaterial;
    public static Material drainFramePipeWindowMaterial;
    public static Material basinPedestalSafetyMaterial;
    public static Material rampMaterial;
    public static Material ubarMaterial;
    public static Material hideMaterialDoorOpen;
    public static Material hideMaterialDoorClose;

    /** [option 0..2][map]. */
    private final Texture[][] floor = new Texture[3][5];
    private final Texture[][] walls = new Texture[3][5];
    /** [part as in PARTS][map]. */
    private final Texture[][] parts = new Texture[PARTS.length][5];

    private PortalMaterial() {
    }

    /**
     * Starts loading both models and all 65 textures (future order: model, door model, floor
     * options 1-3 x 5 maps, wall options 1-3 x 5 maps, then PARTS x 5 maps) and completes with the
     * instance once all have ended. A failed texture is null and skipped when applied; a failed
     * model completes the result with null.
     */
    public static CompletableFuture<PortalMaterial> build(Context context, PortalModel portalModel, ArrayList<DynamicTextureModel> arrayList) {
        AndroidPreconditions.checkUiThread();
        String base = AugmentedRealityMainActivity.textureBaseUrl;
        CompletableFuture[] f = new CompletableFuture[67];
        f[0] = createModel(context, AugmentedRealityMainActivity.toiletModelFilePath);
        f[1] = createModel(context, AugmentedRealityMainActivity.toiletDoorModelFilePath);
        int n = 2;
        for (int wall = 0; wall < 2; wall++) {
            for (int option = 0; option < 3; option++) {
                DynamicTextureModel d = arrayList != null && option < arrayList.size() ? arrayList.get(option) : new DynamicTextureModel();
                String[] names = wall == 0
                        ? new String[]{d.getFloor_tex_basic(), d.getFloor_tex_metallic(), d.getFloor_tex_normal(), d.getFloor_tex_roughness(), d.getFloor_tex_occlusion()}
                        : new String[]{d.getWall_tex_basic(), d.getWall_tex_metallic(), d.getWall_tex_normal(), d.getWall_tex_roughness(), d.getWall_tex_occlusion()};
                for (int m = 0; m < 5; m++) {
                    f[n++] = createTexture(context, base, names[m], m);
                }
            }
        }
        PortalModel p = portalModel;
        String[][] single = {
                {p.getCeiling_exterior_tex_basic(), p.getCeiling_exterior_tex_metallic(), p.getCeiling_exterior_tex_normal(), p.getCeiling_exterior_tex_roughness(), p.getCeiling_exterior_tex_occlusion()},
                {p.getDoor_tex_open_basic(), p.getDoor_tex_open_metallic(), p.getDoor_tex_open_normal(), p.getDoor_tex_open_roughness(), p.getDoor_tex_open_occlusion()},
                {p.getDoor_tex_close_basic(), p.getDoor_tex_close_metallic(), p.getDoor_tex_close_normal(), p.getDoor_tex_close_roughness(), p.getDoor_tex_close_occlusion()},
                {p.getDrain_frame_pipe_window_tex_basic(), p.getDrain_frame_pipe_window_tex_metallic(), p.getDrain_frame_pipe_window_tex_normal(), p.getDrain_frame_pipe_window_tex_roughness(), p.getDrain_frame_pipe_window_tex_occlusion()},
                {p.getBasin_pedestal_safety_tex_basic(), p.getBasin_pedestal_safety_tex_metallic(), p.getBasin_pedestal_safety_tex_normal(), p.getBasin_pedestal_safety_tex_roughness(), p.getBasin_pedestal_safety_tex_occlusion()},
                {p.getRamp_tex_basic(), p.getRamp_tex_metallic(), p.getRamp_tex_normal(), p.getRamp_tex_roughness(), p.getRamp_tex_occlusion()},
                {p.getUbar_tex_basic(), p.getUbar_tex_metallic(), p.getUbar_tex_normal(), p.getUbar_tex_roughness(), p.getUbar_tex_occlusion()}};
        for (String[] names : single) {
            for (int m = 0; m < 5; m++) {
                f[n++] = createTexture(context, base, names[m], m);
            }
        }
        // The futures complete through the function class kept from the first build, which hands
        // them to assemble in this order.
        CompletableFuture<PortalMaterial> result = CompletableFuture.allOf(f).thenApplyAsync(
                new PortalMaterialAssembler(f[0], f[1], f[2], f[3], f[4], f[5], f[6], f[7], f[8], f[9], f[10], f[11], f[12], f[13], f[14], f[15], f[16], f[17], f[18], f[19], f[20], f[21], f[22], f[23], f[24], f[25], f[26], f[27], f[28], f[29], f[30], f[31], f[32], f[33], f[34], f[35], f[36], f[37], f[38], f[39], f[40], f[41], f[42], f[43], f[44], f[45], f[46], f[47], f[48], f[49], f[50], f[51], f[52], f[53], f[54], f[55], f[56], f[57], f[58], f[59], f[60], f[61], f[62], f[63], f[64], f[65], f[66]),
                new Handler(Looper.getMainLooper())::post);
        return result.exceptionally(throwable -> {
            Log.d(TAG, "build: " + throwable.getLocalizedMessage());
            return null;
        });
    }

    /** The body of build's completion: all futures have ended, so join() does not wait. */
    static PortalMaterial assemble(CompletableFuture f0, CompletableFuture f1, CompletableFuture f2, CompletableFuture f3, CompletableFuture f4, CompletableFuture f5, CompletableFuture f6, CompletableFuture f7, CompletableFuture f8, CompletableFuture f9, CompletableFuture f10, CompletableFuture f11, CompletableFuture f12, CompletableFuture f13, CompletableFuture f14, CompletableFuture f15, CompletableFuture f16, CompletableFuture f17, CompletableFuture f18, CompletableFuture f19, CompletableFuture f20, CompletableFuture f21, CompletableFuture f22, CompletableFuture f23, CompletableFuture f24, CompletableFuture f25, CompletableFuture f26, CompletableFuture f27, CompletableFuture f28, CompletableFuture f29, CompletableFuture f30, CompletableFuture f31, CompletableFuture f32, CompletableFuture f33, CompletableFuture f34, CompletableFuture f35, CompletableFuture f36, CompletableFuture f37, CompletableFuture f38, CompletableFuture f39, CompletableFuture f40, CompletableFuture f41, CompletableFuture f42, CompletableFuture f43, CompletableFuture f44, CompletableFuture f45, CompletableFuture f46, CompletableFuture f47, CompletableFuture f48, CompletableFuture f49, CompletableFuture f50, CompletableFuture f51, CompletableFuture f52, CompletableFuture f53, CompletableFuture f54, CompletableFuture f55, CompletableFuture f56, CompletableFuture f57, CompletableFuture f58, CompletableFuture f59, CompletableFuture f60, CompletableFuture f61, CompletableFuture f62, CompletableFuture f63, CompletableFuture f64, CompletableFuture f65, CompletableFuture f66, Void v) {
        CompletableFuture[] f = {f0, f1, f2, f3, f4, f5, f6, f7, f8, f9, f10, f11, f12, f13, f14, f15, f16, f17, f18, f19, f20, f21, f22, f23, f24, f25, f26, f27, f28, f29, f30, f31, f32, f33, f34, f35, f36, f37, f38, f39, f40, f41, f42, f43, f44, f45, f46, f47, f48, f49, f50, f51, f52, f53, f54, f55, f56, f57, f58, f59, f60, f61, f62, f63, f64, f65, f66};
        ModelRenderable model = (ModelRenderable) f[0].join();
        ModelRenderable doorModel = (ModelRenderable) f[1].join();
        if (model == null || doorModel == null) {
            return null;
        }
        PortalMaterial built = new PortalMaterial();
        int n = 2;
        for (int wall = 0; wall < 2; wall++) {
            for (int option = 0; option < 3; option++) {
                for (int m = 0; m < 5; m++) {
                    (wall == 0 ? built.floor : built.walls)[option][m] = (Texture) f[n++].join();
                }
            }
        }
        for (int part = 0; part < PARTS.length; part++) {
            for (int m = 0; m < 5; m++) {
                built.parts[part][m] = (Texture) f[n++].join();
            }
        }
        floorMaterial = material(model, "floor_tex");
        wallsMaterial = material(model, "wall_tex");
        ceilingExteriorMaterial = material(model, PARTS[0]);
        doorOpenMaterial = material(model, PARTS[1]);
        doorCloseMaterial = material(model, PARTS[2]);
        drainFramePipeWindowMaterial = material(model, PARTS[3]);
        basinPedestalSafetyMaterial = material(model, PARTS[4]);
        rampMaterial = material(model, PARTS[5]);
        ubarMaterial = material(model, PARTS[6]);
        hideMaterialDoorOpen = material(doorModel, PARTS[1]);
        hideMaterialDoorClose = material(doorModel, PARTS[2]);
        return built;
    }

    /** Option 1 on floor and walls, and the one texture set of every other part. */
    public void setBasicTexture() {
        setTexture1();
        Material[] single = {ceilingExteriorMaterial, doorOpenMaterial, doorCloseMaterial,
                drainFramePipeWindowMaterial, basinPedestalSafetyMaterial, rampMaterial, ubarMaterial};
        for (int part = 0; part < single.length; part++) {
            apply(single[part], parts[part]);
        }
    }

    public void setTexture1() {
        setOption(0);
    }

    public void setTexture2() {
        setOption(1);
    }

    public void setTexture3() {
        setOption(2);
    }

    private void setOption(int option) {
        apply(floorMaterial, floor[option]);
        apply(wallsMaterial, walls[option]);
    }

    /** Sets each loaded map on the material; a map that failed to load keeps the current one. */
    private static void apply(Material material, Texture[] maps) {
        if (material == null) {
            return;
        }
        for (int m = 0; m < MAPS.length; m++) {
            if (maps[m] != null) {
                material.setTexture(MAPS[m], maps[m]);
            }
        }
    }

    /** The material of the model's submesh with that name (the model's parts are named so), else null. */
    private static Material material(ModelRenderable model, String submeshName) {
        for (int i = 0; i < model.getSubmeshCount(); i++) {
            if (model.getSubmeshName(i).equalsIgnoreCase(submeshName)) {
                return model.getMaterial(i);
            }
        }
        return null;
    }

    private static CompletableFuture<ModelRenderable> createModel(Context context, String path) {
        return ModelRenderable.builder().setSource(context, Uri.parse(path)).build().exceptionally(throwable -> {
            Log.d(TAG, "createModel: " + throwable.getLocalizedMessage());
            return null;
        });
    }

    /** Map m (order of MAPS): base colour is COLOR, normal is NORMAL, the others DATA. No name, no load. */
    private static CompletableFuture<Texture> createTexture(Context context, String base, String name, int m) {
        if (name == null) {
            return CompletableFuture.completedFuture(null);
        }
        Texture.Usage usage = m == 0 ? Texture.Usage.COLOR : m == 2 ? Texture.Usage.NORMAL : Texture.Usage.DATA;
        return Texture.builder()
                .setSource(context, Uri.parse(base + name))
                .setUsage(usage)
                .setSampler(Texture.Sampler.builder()
                        .setMagFilter(Texture.Sampler.MagFilter.LINEAR)
                        .setMinFilter(Texture.Sampler.MinFilter.LINEAR_MIPMAP_LINEAR)
                        .build()).build().exceptionally(throwable -> {
                    Log.d(TAG, "createTexture: " + throwable.getLocalizedMessage());
                    return null;
                });
    }
}
