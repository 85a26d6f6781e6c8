// Stand-in for Sceneform's PlaneRenderer (draws detected planes with Filament; not served here):
// keeps whether planes are drawn.
package com.google.ar.sceneform.rendering;

public class PlaneRenderer {
    private boolean enabled = true;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
