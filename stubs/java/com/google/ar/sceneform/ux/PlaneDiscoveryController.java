// Stand-in for Sceneform UX's PlaneDiscoveryController (the "move your phone" hint over the camera
// view; not served here): shows or hides its instruction view and keeps whether it is shown.
package com.google.ar.sceneform.ux;

import android.view.View;

public class PlaneDiscoveryController {
    private View instructionView;
    private boolean showing = true;

    public void setInstructionView(View view) {
        instructionView = view;
    }

    public void show() {
        showing = true;
        if (instructionView != null) instructionView.setVisibility(View.VISIBLE);
    }

    public void hide() {
        showing = false;
        if (instructionView != null) instructionView.setVisibility(View.GONE);
    }

    public boolean isShowing() {
        return showing;
    }
}
