// Stand-in for mapbox-android-core (not served here): a source of device location fixes.
package com.mapbox.android.core.location;

import android.os.Looper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Declares only the callback forms; mapbox-android-core also has PendingIntent ones.
 */
public interface LocationEngine {
    void getLastLocation(@NonNull LocationEngineCallback<LocationEngineResult> callback) throws SecurityException;

    void requestLocationUpdates(@NonNull LocationEngineRequest request,
            @NonNull LocationEngineCallback<LocationEngineResult> callback, @Nullable Looper looper) throws SecurityException;

    void removeLocationUpdates(@NonNull LocationEngineCallback<LocationEngineResult> callback);
}
