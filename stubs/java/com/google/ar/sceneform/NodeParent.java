// Stand-in for Sceneform's NodeParent (Sceneform renders natively; not served here): the children
// of a scene or node. Nodes under the scene are active.
package com.google.ar.sceneform;

import java.util.ArrayList;
import java.util.List;

public abstract class NodeParent {
    final List<Node> children = new ArrayList<>();

    public final void removeChild(Node node) {
        if (children.contains(node)) node.setParent(null);
    }

    public final List<Node> getChildren() {
        return new ArrayList<>(children);
    }

    abstract boolean activatesChildren();
}
