// Stand-in for ARCore's AugmentedImageDatabase (image tracking is native and needs a camera; not
// served here): deserialize reads and keeps the database bytes.
package com.google.ar.core;

import java.io.IOException;
import java.io.InputStream;

public class AugmentedImageDatabase {
    private final byte[] data;

    private AugmentedImageDatabase(byte[] data) {
        this.data = data;
    }

    public static AugmentedImageDatabase deserialize(Session session, InputStream in) throws IOException {
        return new AugmentedImageDatabase(in.readAllBytes());
    }
}
