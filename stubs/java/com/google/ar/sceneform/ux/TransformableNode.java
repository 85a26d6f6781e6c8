// Stand-in for Sceneform UX's TransformableNode (Sceneform renders natively; not served here): a
// node the user can select and scale through its TransformationSystem.
package com.google.ar.sceneform.ux;

import com.google.ar.sceneform.Node;

public class TransformableNode extends Node {
    private final TransformationSystem transformationSystem;
    private final ScaleController scaleController = new ScaleController();

    public TransformableNode(TransformationSystem transformationSystem) {
        this.transformationSystem = transformationSystem;
    }

    public ScaleController getScaleController() {
        return scaleController;
    }

    public boolean select() {
        return transformationSystem.selectNode(this);
    }
}
