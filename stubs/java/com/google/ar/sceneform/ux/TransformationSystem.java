// Stand-in for Sceneform UX's TransformationSystem (gesture-driven node editing over the native
// renderer; not served here): keeps the selected node.
package com.google.ar.sceneform.ux;

public class TransformationSystem {
    private TransformableNode selectedNode;

    public TransformableNode getSelectedNode() {
        return selectedNode;
    }

    boolean selectNode(TransformableNode node) {
        selectedNode = node;
        return true;
    }
}
