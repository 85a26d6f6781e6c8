// Stand-in for Sceneform UX's ArFragment (camera, ARCore session and Filament rendering are native
// and need a device; not served here). Its view holds an ArSceneView; onResume opens a Session
// configured by getSessionConfiguration(Session).
//
// Hook: there is no camera to find planes, so tapPlane(x, y) stands in for a tap on a detected
// plane at screen position (x, y): it makes a tracked Plane (vertical when the session looks for
// vertical planes, else horizontal) and hands it with a HitResult and the MotionEvent to the
// listener set by setOnTapArPlaneListener. It returns false when no listener is set.
package com.google.ar.sceneform.ux;

import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import com.google.ar.core.Config;
import com.google.ar.core.HitResult;
import com.google.ar.core.Plane;
import com.google.ar.core.Session;
import com.google.ar.sceneform.ArSceneView;
import com.google.ar.sceneform.FrameTime;

public class ArFragment extends Fragment {
    public interface OnTapArPlaneListener {
        void onTapPlane(HitResult hitResult, Plane plane, MotionEvent motionEvent);
    }

    private final TransformationSystem transformationSystem = new TransformationSystem();
    private final PlaneDiscoveryController planeDiscoveryController = new PlaneDiscoveryController();
    private ArSceneView arSceneView;
    private Session session;
    private OnTapArPlaneListener onTapArPlaneListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout frame = new FrameLayout(inflater.getContext());
        arSceneView = new ArSceneView(inflater.getContext());
        frame.addView(arSceneView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return frame;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (session == null) {
            session = new Session(requireContext());
            session.configure(getSessionConfiguration(session));
        }
    }

    protected Config getSessionConfiguration(Session session) {
        return new Config(session);
    }

    public String[] getAdditionalPermissions() {
        return new String[0];
    }

    public void onUpdate(FrameTime frameTime) {
    }

    public ArSceneView getArSceneView() {
        return arSceneView;
    }

    public TransformationSystem getTransformationSystem() {
        return transformationSystem;
    }

    public PlaneDiscoveryController getPlaneDiscoveryController() {
        return planeDiscoveryController;
    }

    public void setOnTapArPlaneListener(OnTapArPlaneListener listener) {
        onTapArPlaneListener = listener;
    }

    /** The stand-in's hook: a tap at (x, y) on a detected plane (see the top of this file). */
    public boolean tapPlane(float x, float y) {
        if (onTapArPlaneListener == null) return false;
        boolean vertical = session != null && session.getConfig() != null
                && session.getConfig().getPlaneFindingMode() == Config.PlaneFindingMode.VERTICAL;
        Plane plane = new Plane(vertical ? Plane.Type.VERTICAL : Plane.Type.HORIZONTAL_UPWARD_FACING);
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0);
        onTapArPlaneListener.onTapPlane(new HitResult(plane, x, y), plane, event);
        event.recycle();
        return true;
    }
}
