// Stand-in for Sceneform's ArSceneView (renders the camera image and the scene with OpenGL/Filament
// and native ARCore; not served here): a SurfaceView holding the scene and the plane renderer.
// With no camera there is no ARCore frame, so getArFrame() answers null.
package com.google.ar.sceneform;

import android.content.Context;
import android.view.SurfaceView;

import com.google.ar.core.Frame;
import com.google.ar.sceneform.rendering.PlaneRenderer;

public class ArSceneView extends SurfaceView {
    private final Scene scene = new Scene();
    private final PlaneRenderer planeRenderer = new PlaneRenderer();
    private Frame frame;

    public ArSceneView(Context context) {
        super(context);
    }

    public Scene getScene() {
        return scene;
    }

    public Frame getArFrame() {
        return frame;
    }

    public PlaneRenderer getPlaneRenderer() {
        return planeRenderer;
    }
}
