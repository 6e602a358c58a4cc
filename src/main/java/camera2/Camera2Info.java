package camera2;

import androidx.annotation.NonNull;
import androidx.camera.camera2.internal.Camera2CameraInfoImpl;

import androidx.camera.core.CameraInfo;

import androidx.camera.core.impl.CameraInfoInternal;

/**
 * Wrapper to extract Camera2 related camera info from {@link CameraInfo}.
 */
public final class Camera2Info {

    private final Camera2CameraInfoImpl impl;

    public Camera2Info(Camera2CameraInfoImpl impl) {
        this.impl = impl;
    }

    /**
     * Returns a {@link Camera2Info} associated with the provided {@link CameraInfo}.
     */
    @NonNull
    public static Camera2Info from(@NonNull CameraInfo cameraInfo) {
        // Any CameraInfo passed in must also be a CameraInfoInternal, or this cast throws ClassCastException.
        CameraInfoInternal cameraInfoImpl = ((CameraInfoInternal) cameraInfo).getImplementation();
        androidx.core.util.Preconditions.checkArgument(cameraInfoImpl instanceof Camera2CameraInfoImpl,
                "CameraInfo doesn't contain Camera2 implementation.");

        // The result comes from the implementation's getCamera2CameraInfo(), not from a new Camera2Info.
        return ((Camera2CameraInfoImpl) cameraInfoImpl).getCamera2CameraInfo();
    }

    /**
     * Returns the Camera2 camera Id for the camera.
     */
    @NonNull
    public String getCameraId() {
        return impl.getCameraId();
    }
}
