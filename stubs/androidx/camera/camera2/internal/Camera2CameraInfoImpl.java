// Replacement for CameraX's Camera2 camera information (CameraX is not served): the information
// about one camera of the framework's camera2 API, named by its camera id.
package androidx.camera.camera2.internal;

import androidx.annotation.NonNull;
import androidx.camera.core.impl.CameraInfoInternal;

import camera2.Camera2Info;

public final class Camera2CameraInfoImpl implements CameraInfoInternal {
    private final String cameraId;
    private final Camera2Info camera2CameraInfo;

    /**
     * Only the id here; CameraX's constructor also takes a CameraManagerCompat.
     */
    public Camera2CameraInfoImpl(@NonNull String cameraId) {
        this.cameraId = cameraId;
        this.camera2CameraInfo = new Camera2Info(this);
    }

    @NonNull
    @Override
    public String getCameraId() {
        return cameraId;
    }

    /** The app-facing Camera2 information of this camera. */
    @NonNull
    public Camera2Info getCamera2CameraInfo() {
        return camera2CameraInfo;
    }
}
