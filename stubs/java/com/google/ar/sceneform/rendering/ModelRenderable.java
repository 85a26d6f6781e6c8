// Stand-in for Sceneform's ModelRenderable (models are decoded and drawn natively with Filament;
// not served here). build() reads the model from its Uri (see Texture.read) off the main thread
// and completes the future on the main thread. The model must be glTF 2.0, binary (.glb) or JSON:
// each primitive of each mesh is one submesh, named after its material (else its mesh), with one
// Material per glTF material. Any other content (e.g. .sfb) fails the future.
package com.google.ar.sceneform.rendering;

import android.content.Context;
import android.net.Uri;

import com.google.ar.sceneform.assets.RenderableSource;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

public class ModelRenderable extends Renderable {
    private final List<String> submeshNames;
    private final List<Material> materials;

    private ModelRenderable(List<String> submeshNames, List<Material> materials) {
        this.submeshNames = submeshNames;
        this.materials = materials;
    }

    public static Builder builder() {
        return new Builder();
    }

    public int getSubmeshCount() {
        return submeshNames.size();
    }

    public String getSubmeshName(int index) {
        return submeshNames.get(index);
    }

    public Material getMaterial(int index) {
        return materials.get(index);
    }

    public void setMaterial(int index, Material material) {
        materials.set(index, material);
    }

    static ModelRenderable parse(byte[] bytes) throws Exception {
        String json;
        ByteBuffer b = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
        if (bytes.length >= 20 && b.getInt(0) == 0x46546C67) {          // "glTF" header, then the JSON chunk
            json = new String(bytes, 20, b.getInt(12), StandardCharsets.UTF_8);
        } else {
            json = new String(bytes, StandardCharsets.UTF_8);
        }
        JSONObject gltf = new JSONObject(json);
        if (gltf.optJSONObject("asset") == null) throw new IllegalArgumentException("not a glTF 2.0 model");
        JSONArray mats = gltf.optJSONArray("materials");
        List<Material> byIndex = new ArrayList<>();
        for (int i = 0; mats != null && i < mats.length(); i++) {
            byIndex.add(new Material(mats.getJSONObject(i).optString("name", "material_" + i)));
        }
        List<String> names = new ArrayList<>();
        List<Material> materials = new ArrayList<>();
        JSONArray meshes = gltf.optJSONArray("meshes");
        for (int m = 0; meshes != null && m < meshes.length(); m++) {
            JSONObject mesh = meshes.getJSONObject(m);
            JSONArray prims = mesh.getJSONArray("primitives");
            for (int p = 0; p < prims.length(); p++) {
                int mi = prims.getJSONObject(p).optInt("material", -1);
                boolean named = mi >= 0 && mi < byIndex.size() && mats.getJSONObject(mi).has("name");
                names.add(named ? mats.getJSONObject(mi).getString("name") : mesh.optString("name", "submesh_" + names.size()));
                materials.add(mi >= 0 && mi < byIndex.size() ? byIndex.get(mi) : new Material(null));
            }
        }
        return new ModelRenderable(names, materials);
    }

    public static class Builder {
        private Context context;
        private Uri uri;

        public Builder setSource(Context context, Uri uri) {
            this.context = context;
            this.uri = uri;
            return this;
        }

        public Builder setSource(Context context, RenderableSource source) {
            return setSource(context, source.getUri());
        }

        public CompletableFuture<ModelRenderable> build() {
            Context c = context;
            Uri u = uri;
            return Texture.load(() -> {
                try {
                    return parse(Texture.read(c, u));
                } catch (RuntimeException e) {
                    throw e;
                } catch (Exception e) {
                    throw new IllegalArgumentException("cannot read model " + u + ": " + e.getMessage(), e);
                }
            });
        }
    }
}
