package camera2;

import androidx.annotation.NonNull;
import androidx.camera.camera2.internal.n0_2;

import w.o_2;

import z.j0_2;

/**
 * Wrapper to extract Camera2 related camera info from {@link o_2}.
 */
public final class Camera2Info {

    private final n0_2 impl;

    public Camera2Info(n0_2 impl) {
        this.impl = impl;
    }

    /**
     * Returns a {@link Camera2Info} associated with the provided {@link o_2}.
     */
    @NonNull
    public static Camera2Info from(@NonNull o_2 cameraInfo) {
        // Any o_2 passed in must also be a j0_2, or this cast throws ClassCastException.
        j0_2 cameraInfoImpl = ((j0_2) cameraInfo).f();
        androidx.core.util.h_2.b(cameraInfoImpl instanceof n0_2,
                "CameraInfo doesn't contain Camera2 implementation.");

        // The result comes from the implementation's p(), not from a new Camera2Info.
        return ((n0_2) cameraInfoImpl).p();
    }

    /**
     * Returns the Camera2 camera Id for the camera.
     */
    @NonNull
    public String getCameraId() {
        return impl.d();
    }
}
