// Stand-in for Sceneform's Scene (Sceneform renders natively; not served here): the root of the
// node tree of an ArSceneView.
package com.google.ar.sceneform;

public class Scene extends NodeParent {
    Scene() {
    }

    @Override
    boolean activatesChildren() {
        return true;
    }
}
