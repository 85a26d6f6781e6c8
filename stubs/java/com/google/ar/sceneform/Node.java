// Stand-in for Sceneform's Node (Sceneform renders natively; not served here): keeps its name,
// parent, children, renderable and local position, rotation and scale; it becomes active when it
// joins the scene and inactive when it leaves, telling its lifecycle listeners either way.
package com.google.ar.sceneform;

import com.google.ar.sceneform.math.Quaternion;
import com.google.ar.sceneform.math.Vector3;
import com.google.ar.sceneform.rendering.Renderable;

import java.util.ArrayList;
import java.util.List;

public class Node extends NodeParent {
    public interface LifecycleListener {
        void onActivated(Node node);

        /**
         * This stub never calls onUpdated, which Sceneform calls on each frame for every active
         * node.
         */
        void onUpdated(Node node, FrameTime frameTime);

        void onDeactivated(Node node);
    }

    private final List<LifecycleListener> lifecycleListeners = new ArrayList<>();
    private String name;
    private NodeParent parent;
    private Renderable renderable;
    private Vector3 localPosition = new Vector3();
    private Quaternion localRotation = new Quaternion();
    private Vector3 localScale = new Vector3(1f, 1f, 1f);
    private boolean active;

    public void setName(String name) {
        this.name = name;
    }

    public void setParent(NodeParent newParent) {
        if (newParent == parent) return;
        if (parent != null) parent.children.remove(this);
        parent = newParent;
        if (newParent != null) newParent.children.add(this);
        updateActive();
    }

    private void updateActive() {
        boolean now = parent != null && parent.activatesChildren();
        if (now != active) {
            active = now;
            for (LifecycleListener l : new ArrayList<>(lifecycleListeners)) {
                if (now) l.onActivated(this); else l.onDeactivated(this);
            }
        }
        for (Node child : new ArrayList<>(children)) child.updateActive();
    }

    @Override
    boolean activatesChildren() {
        return active;
    }

    public void setRenderable(Renderable renderable) {
        this.renderable = renderable;
    }

    public Renderable getRenderable() {
        return renderable;
    }

    public void setLocalPosition(Vector3 position) {
        localPosition = new Vector3(position);
    }

    public Vector3 getLocalPosition() {
        return new Vector3(localPosition);
    }

    public void setLocalRotation(Quaternion rotation) {
        localRotation = new Quaternion(rotation);
    }

    public Quaternion getLocalRotation() {
        return new Quaternion(localRotation);
    }

    public Vector3 getLocalScale() {
        return new Vector3(localScale);
    }

    public void addLifecycleListener(LifecycleListener listener) {
        lifecycleListeners.add(listener);
    }
}
