// Stand-in for Sceneform UX's ScaleController (pinch scaling; not served here): keeps whether it is
// enabled and its scale limits.
package com.google.ar.sceneform.ux;

public class ScaleController {
    private boolean enabled = true;
    private float minScale = 0.75f, maxScale = 1.75f;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setMinScale(float minScale) {
        this.minScale = minScale;
    }

    public void setMaxScale(float maxScale) {
        this.maxScale = maxScale;
    }
}
