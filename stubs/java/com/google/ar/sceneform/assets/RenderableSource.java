// Stand-in for Sceneform's RenderableSource (runtime glTF loading in Sceneform's native assets
// module; not served here): keeps the model's Uri, type, scale and recentre mode for
// ModelRenderable.Builder.setSource(Context, RenderableSource).
package com.google.ar.sceneform.assets;

import android.content.Context;
import android.net.Uri;

public class RenderableSource {
    public enum SourceType { GLB, GLTF2 }

    public enum RecenterMode { NONE, ROOT }

    private final Uri uri;
    private final SourceType sourceType;
    private final float scale;
    private final RecenterMode recenterMode;

    private RenderableSource(Uri uri, SourceType sourceType, float scale, RecenterMode recenterMode) {
        this.uri = uri;
        this.sourceType = sourceType;
        this.scale = scale;
        this.recenterMode = recenterMode;
    }

    public Uri getUri() {
        return uri;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private Uri uri;
        private SourceType sourceType;
        private float scale = 1f;
        private RecenterMode recenterMode = RecenterMode.NONE;

        /**
         * The Context is ignored here, whereas Sceneform uses it to read the model behind the Uri.
         */
        public Builder setSource(Context context, Uri uri, SourceType sourceType) {
            this.uri = uri;
            this.sourceType = sourceType;
            return this;
        }

        public Builder setScale(float scale) {
            this.scale = scale;
            return this;
        }

        public Builder setRecenterMode(RecenterMode mode) {
            recenterMode = mode;
            return this;
        }

        public RenderableSource build() {
            return new RenderableSource(uri, sourceType, scale, recenterMode);
        }
    }
}
