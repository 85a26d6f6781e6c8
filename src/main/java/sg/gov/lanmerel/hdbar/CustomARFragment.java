/*
 * Configures an ARCore Sceneform fragment according to the experience field. IMAGE loads an
 * augmented image database from assets and hides the plane-finding UI. VERTICAL_OBJECT searches
 * for vertical planes, and every other value searches for horizontal planes with HDR environmental
 * lighting. On attach it shows an error when the device's OpenGL ES version is below 3.0. It asks
 * for external-storage write permission alongside the parent's permissions, and hides the
 * placement guide once a tracked plane is seen.
 */
package sg.gov.lanmerel.hdbar;

import android.Manifest;
import android.app.ActivityManager;
import android.content.Context;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.ar.core.AugmentedImageDatabase;
import com.google.ar.core.Config;
import com.google.ar.core.Frame;
import com.google.ar.core.Plane;
import com.google.ar.core.Session;
import com.google.ar.core.TrackingState;
import com.google.ar.sceneform.FrameTime;
import com.google.ar.sceneform.ux.ArFragment;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;

import sg.gov.lanmerel.hdbar.helpers.SnackbarHelper;

public class CustomARFragment extends ArFragment {
    private static final String TAG = CustomARFragment.class.getSimpleName()+"ar_fragment";
    private static final double MIN_OPENGL_VERSION = 3.0;
    private static final String SAMPLE_IMAGE_DATABASE = "images.imgdb";

    /**
     * Read only in getSessionConfiguration and onCreateView, so it must be set before the session
     * and view are created. A later change does not reconfigure anything here.
     */
    ARExperience experience = ARExperience.PORTAL;

    /**
     * Never assigned in this class. It must be set before onUpdate first sees a tracking plane, or
     * hiding it throws NullPointerException.
     */
    TextView tvPlaceObjectGuide;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        String openGlVersionString =
                ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE))
                        .getDeviceConfigurationInfo()
                        .getGlEsVersion();
        // The version string is parsed as a decimal, for example "2.0" gives 2.0 < 3.0. The method
        // then only logs and shows a snackbar, so attaching still continues.
        if (Double.parseDouble(openGlVersionString) < MIN_OPENGL_VERSION) {
            Log.e(TAG, "Sceneform requires OpenGL ES 3.0 or later");
            SnackbarHelper.getInstance().showError(getActivity(), "Sceneform requires OpenGL ES 3.0 or later");

        }
    }

    @Override
    protected Config getSessionConfiguration(Session session) {
        Log.d(TAG, "getSessionConfiguration: ");
        Config config = super.getSessionConfiguration(session);
        // The parent's configuration is adjusted in place. In IMAGE mode the plane-finding mode
        // and light estimation are left as the parent set them.
        if (this.experience == ARExperience.IMAGE){
            setupDatabase(config, session);
        } else if (this.experience == ARExperience.VERTICAL_OBJECT){
            config.setPlaneFindingMode(Config.PlaneFindingMode.VERTICAL);

        } else{
            config.setPlaneFindingMode(Config.PlaneFindingMode.HORIZONTAL);
            config.setLightEstimationMode(Config.LightEstimationMode.ENVIRONMENTAL_HDR);
        }
        return config;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view= super.onCreateView(inflater, container, savedInstanceState);
        // With no plane guidance needed for image tracking, the hand-motion instruction and the
        // plane overlay are switched off after the parent has built the view.
        if (this.experience == ARExperience.IMAGE){
            getPlaneDiscoveryController().hide();
            getPlaneDiscoveryController().setInstructionView(null);
            getArSceneView().getPlaneRenderer().setEnabled(false);
        }
        return view;
    }



    @Override
    public String[] getAdditionalPermissions() {
        String[] additionalPermissions = super.getAdditionalPermissions();
        int permissionLength = additionalPermissions != null ? additionalPermissions.length : 0;
        // The storage permission always takes slot 0 and the parent's entries follow it. For
        // example, two parent permissions give an array of three, and a null parent result gives
        // an array of one.
        String[] permissions = new String[permissionLength + 1];
        permissions[0] = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        if (permissionLength > 0) {
            System.arraycopy(additionalPermissions, 0, permissions, 1, additionalPermissions.length);
        }
        return permissions;
    }

    @Override
    public void onUpdate(FrameTime frameTime) {
        super.onUpdate(frameTime);
        Frame frame = getArSceneView().getArFrame();
        if (frame != null) {
            Collection<Plane> planeCollection = frame.getUpdatedTrackables(Plane.class);
            // Only the first plane updated in this frame is checked. A tracking plane that was not
            // updated this frame does not hide the guide.
            if (planeCollection.size() > 0) {
                Plane plane = planeCollection.iterator().next();
                if (plane.getTrackingState() == TrackingState.TRACKING)
                    tvPlaceObjectGuide.setVisibility(View.GONE);
            }
        } else
            Log.d(TAG, "onUpdate: frame is null");
    }

    /**
     * If the context is missing or the asset cannot be read, it logs and returns. The config then
     * keeps whatever image database the parent set, and no image tracking from this file is
     * enabled.
     */
    private void setupDatabase(Config config, Session session) {
        AssetManager assetManager = getContext() != null ? getContext().getAssets() : null;
        if (assetManager == null) {
            Log.e(TAG, "Context is null, cannot intitialize image database.");
            return;
        }
        AugmentedImageDatabase augmentedImageDatabase;
        // Load the prebuilt image database from the assets.
        try (InputStream is = getContext().getAssets().open(SAMPLE_IMAGE_DATABASE)) {
            augmentedImageDatabase = AugmentedImageDatabase.deserialize(session, is);
        } catch (IOException e) {
            Log.e(TAG, "IO exception loading augmented image database.", e);
            return;
        }
        config.setAugmentedImageDatabase(augmentedImageDatabase);
    }
}
