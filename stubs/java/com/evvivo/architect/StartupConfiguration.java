// Stand-in for the AR SDK's StartupConfiguration (the SDK needs a camera, sensors, OpenGL and
// native code; not served by any registry): keeps the licence key and the device features.
package com.evvivo.architect;

public class StartupConfiguration {
    private final String licenseKey;
    private final int features;

    public StartupConfiguration(String licenseKey, int features) {
        this.licenseKey = licenseKey;
        this.features = features;
    }

    public String getLicenseKey() {
        return licenseKey;
    }

    public int getFeatures() {
        return features;
    }
}
