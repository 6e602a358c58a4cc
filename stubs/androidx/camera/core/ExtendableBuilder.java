// Replacement for CameraX's ExtendableBuilder (CameraX is not served): a builder whose options can
// be reached and extended.
package androidx.camera.core;

import androidx.annotation.NonNull;
import androidx.camera.core.impl.MutableConfig;

public interface ExtendableBuilder<T> {
    @NonNull
    MutableConfig getMutableConfig();

    @NonNull
    T build();
}
