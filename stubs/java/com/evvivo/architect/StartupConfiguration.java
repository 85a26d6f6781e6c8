// Stand-in for the AR SDK's StartupConfiguration (the SDK needs a camera, sensors, OpenGL and
// native code; not served by any registry): the key and device features the view starts with; nothing reads
// them back here.
package com.evvivo.architect;

public class StartupConfiguration {
    public StartupConfiguration(String licenseKey, int features) {
    }
}
