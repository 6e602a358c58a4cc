// Replacement for CameraX's CameraInfoInternal (CameraX is not served): the camera information
// that CameraX itself reads.
package androidx.camera.core.impl;

import androidx.annotation.NonNull;
import androidx.camera.core.CameraInfo;

/**
 * Only the id here; CameraX's CameraInfoInternal also declares getLensFacing and more.
 */
public interface CameraInfoInternal extends CameraInfo {
    @NonNull
    String getCameraId();

    /** The object that carries the implementation; a wrapper hands on the one it wraps. */
    @NonNull
    default CameraInfoInternal getImplementation() {
        return this;
    }
}
