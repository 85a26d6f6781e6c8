package hdb.android.stub;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * Stand-in endpoints of AR for HIP and AR for EASE, all under {@link #AR} and read from
 * stubs/server/data/ar/: the configurations HIP/AR_HIP.json (precincts with their postal codes,
 * layouts, model and texture names; the precinct lookup by postal code is done by the app on this
 * list) and EASE/AR_EASE.json (grab bars and ramp), the model files the showrooms download
 * (HIP/models/, EASE/models/, glTF 2.0 binary), the textures the viewer loads (HIP/textures/) and
 * the thumbnails (EASE/thumbs/). A name with no file answers 404.
 */
public final class ArRoutes {
    static final String AR = "services.example/web/fi10/mobile/AR/";
    private static final String PREFIX = "/web/fi10/mobile/AR/";

    private ArRoutes() {}

    public static void register() {
        StubServer.handle(AR, r -> file(r.path().substring(PREFIX.length())));
    }

    private static Reply file(String rel) throws java.io.IOException {
        Path root = Paths.get(System.getProperty("stub.data", "stubs/server/data"), "ar").toAbsolutePath().normalize();
        Path f = root.resolve(rel).normalize();
        if (!f.startsWith(root) || !Files.isRegularFile(f)) {
            return Reply.of(404, "text/plain", ("no AR file " + rel).getBytes());
        }
        String type = rel.endsWith(".json") ? "application/json; charset=utf-8"
                : rel.endsWith(".png") ? "image/png"
                : rel.endsWith(".glb") ? "model/gltf-binary" : "application/octet-stream";
        return Reply.of(200, type, Files.readAllBytes(f));
    }
}
