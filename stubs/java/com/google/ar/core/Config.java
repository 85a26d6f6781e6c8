// Stand-in for ARCore's session Config (ARCore is native and needs a camera; not served here):
// keeps the plane finding mode (HORIZONTAL by default), light estimation mode and image database.
package com.google.ar.core;

public class Config {
    public enum PlaneFindingMode { HORIZONTAL, VERTICAL }

    public enum LightEstimationMode { AMBIENT_INTENSITY, ENVIRONMENTAL_HDR }

    private PlaneFindingMode planeFindingMode = PlaneFindingMode.HORIZONTAL;
    private LightEstimationMode lightEstimationMode = LightEstimationMode.AMBIENT_INTENSITY;
    private AugmentedImageDatabase augmentedImageDatabase;

    public Config(Session session) {
    }

    public Config setPlaneFindingMode(PlaneFindingMode mode) {
        planeFindingMode = mode;
        return this;
    }

    public PlaneFindingMode getPlaneFindingMode() {
        return planeFindingMode;
    }

    public Config setLightEstimationMode(LightEstimationMode mode) {
        lightEstimationMode = mode;
        return this;
    }

    public Config setAugmentedImageDatabase(AugmentedImageDatabase database) {
        augmentedImageDatabase = database;
        return this;
    }
}
