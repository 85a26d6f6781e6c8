// Stand-in for mapbox-android-core (not served here): told of a location engine's fixes or its failure.
package com.mapbox.android.core.location;

import androidx.annotation.NonNull;

public interface LocationEngineCallback<T> {
    void onSuccess(T result);

    void onFailure(@NonNull Exception exception);
}
