// Stand-in for ARCore's Frame (camera frames come from a device camera; not served here): the
// trackables updated in the frame. With no camera, ArSceneView has no frame to hand out.
package com.google.ar.core;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class Frame {
    private final List<Object> updated;

    Frame(List<Object> updated) {
        this.updated = updated;
    }

    public <T> Collection<T> getUpdatedTrackables(Class<T> type) {
        List<T> out = new ArrayList<>();
        for (Object o : updated) if (type.isInstance(o)) out.add(type.cast(o));
        return out;
    }
}
