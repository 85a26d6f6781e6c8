// Stand-in for Sceneform's Texture (textures are uploaded to the GPU by Filament; not served here):
// build() reads the image from its Uri (http(s), file, content, or an asset or file path) off the
// main thread, decodes it with BitmapFactory and completes the future on the main thread with a
// Texture that keeps its source, usage, sampler and size; an unreadable image fails the future.
package com.google.ar.sceneform.rendering;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.CompletableFuture;
import java.util.function.Supplier;

public class Texture {
    public enum Usage { COLOR, NORMAL, DATA }

    private final Uri source;
    private final Usage usage;
    private final Sampler sampler;
    private final int width, height;

    private Texture(Uri source, Usage usage, Sampler sampler, Bitmap bitmap) {
        this.source = source;
        this.usage = usage;
        this.sampler = sampler;
        this.width = bitmap.getWidth();
        this.height = bitmap.getHeight();
    }

    public Uri getSource() {
        return source;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private Context context;
        private Uri uri;
        private Usage usage = Usage.COLOR;
        private Sampler sampler;

        public Builder setSource(Context context, Uri uri) {
            this.context = context;
            this.uri = uri;
            return this;
        }

        public Builder setUsage(Usage usage) {
            this.usage = usage;
            return this;
        }

        public Builder setSampler(Sampler sampler) {
            this.sampler = sampler;
            return this;
        }

        public CompletableFuture<Texture> build() {
            return load(() -> {
                byte[] bytes = read(context, uri);
                Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                if (bitmap == null) throw new IllegalArgumentException("not an image: " + uri);
                return new Texture(uri, usage, sampler, bitmap);
            });
        }
    }

    public static class Sampler {
        public enum MagFilter { LINEAR }

        public enum MinFilter { LINEAR, LINEAR_MIPMAP_LINEAR }

        private final MagFilter magFilter;
        private final MinFilter minFilter;

        private Sampler(MagFilter mag, MinFilter min) {
            magFilter = mag;
            minFilter = min;
        }

        public static Builder builder() {
            return new Builder();
        }

        public static class Builder {
            private MagFilter mag = MagFilter.LINEAR;
            private MinFilter min = MinFilter.LINEAR_MIPMAP_LINEAR;

            public Builder setMagFilter(MagFilter filter) {
                mag = filter;
                return this;
            }

            public Builder setMinFilter(MinFilter filter) {
                min = filter;
                return this;
            }

            public Sampler build() {
                return new Sampler(mag, min);
            }
        }
    }

    /** Runs the loader off the main thread and completes the future on the main thread. */
    static <T> CompletableFuture<T> load(Supplier<T> loader) {
        CompletableFuture<T> result = new CompletableFuture<>();
        Handler main = new Handler(Looper.getMainLooper());
        CompletableFuture.supplyAsync(loader).whenComplete((value, error) -> main.post(() -> {
            if (error != null) result.completeExceptionally(error instanceof java.util.concurrent.CompletionException ? error.getCause() : error);
            else result.complete(value);
        }));
        return result;
    }

    /** The bytes behind a Uri: http(s), file, content, else an asset path, else a file path. */
    static byte[] read(Context context, Uri uri) {
        try {
            String scheme = uri.getScheme();
            InputStream in;
            if ("http".equals(scheme) || "https".equals(scheme)) {
                in = new URL(uri.toString()).openStream();
            } else if ("file".equals(scheme)) {
                in = new FileInputStream(uri.getPath());
            } else if (scheme != null) {
                in = context.getContentResolver().openInputStream(uri);
            } else {
                try {
                    in = context.getAssets().open(uri.getPath());
                } catch (IOException notAnAsset) {
                    in = new FileInputStream(uri.getPath());
                }
            }
            try (InputStream s = in) {
                return s.readAllBytes();
            }
        } catch (IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
    }
}
