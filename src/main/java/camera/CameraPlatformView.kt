/*
 * Ties the camera's life to the SurfaceView holder callbacks. surfaceCreated opens the camera,
 * picks a preview size against the asked one, sets the recording hint from the capture mode and
 * starts the preview. surfaceDestroyed and dispose both stop and free it through one release path.
 */
package camera

import android.content.Context
import android.hardware.Camera
import android.util.Size
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.View
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.platform.PlatformView

/**
 * The greenwhite/camera_native view: the back camera's preview, through the framework camera API,
 * in the capture mode and at the size that Dart asked for. The camera is opened when the view's
 * surface is created and released when the surface goes or the view is disposed. The view sends
 * nothing to Dart: messenger and viewId are taken as the factory passes them and not used.
 */
@Suppress("DEPRECATION")
class CameraPlatformView(
    context: Context,
    private val captureMode: CaptureMode,
    private val resolution: Size,
    messenger: BinaryMessenger,
    viewId: Int
) : PlatformView, SurfaceHolder.Callback {

    enum class CaptureMode { PICTURE, RECORDING }

    private val surfaceView = SurfaceView(context)
    private var camera: Camera? = null

    init {
        // Registering the callback here drives the whole camera life cycle; without it the camera
        // is never opened.
        surfaceView.holder.addCallback(this)
    }

    override fun getView(): View = surfaceView

    override fun surfaceCreated(holder: SurfaceHolder) {
        // null when the device has no back camera: the view stays empty.
        val camera = Camera.open() ?: return
        this.camera = camera
        // The parameters are a copy: nothing takes effect until they are assigned back below, so
        // the size and the hint must both be set before that assignment.
        val parameters = camera.parameters
        val size = previewSize(parameters.supportedPreviewSizes)
        parameters.setPreviewSize(size.width, size.height)
        // True only in RECORDING mode; PICTURE leaves the hint off.
        parameters.setRecordingHint(captureMode == CaptureMode.RECORDING)
        camera.parameters = parameters
        // The display is set before startPreview, or the preview has nowhere to draw.
        camera.setPreviewDisplay(holder)
        camera.startPreview()
    }

    /** The largest supported size within the one asked for, else the smallest supported one. */
    private fun previewSize(supported: List<Camera.Size>?): Size {
        // A null or empty list gives back the asked size unchanged.
        if (supported.isNullOrEmpty()) return resolution
        val fitting = supported.filter { it.width <= resolution.width && it.height <= resolution.height }
        // Areas are compared as Long so width times height can't overflow Int. Example: asked
        // 1280x720 with 1920x1080, 1280x720 and 640x480 supported gives 1280x720; asked 320x240
        // fits none and gives the smallest, 640x480.
        val size = fitting.maxByOrNull { it.width.toLong() * it.height } ?: supported.minBy { it.width.toLong() * it.height }
        return Size(size.width, size.height)
    }

    /**
     * A size change does not restart the preview; the size picked in surfaceCreated stays.
     */
    override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {}

    override fun surfaceDestroyed(holder: SurfaceHolder) = releaseCamera()

    override fun dispose() = releaseCamera()

    /**
     * Both surfaceDestroyed and dispose come here, so a second call finds camera null and does
     * nothing; clearing the field is what makes that so.
     */
    private fun releaseCamera() {
        camera?.stopPreview()
        camera?.release()
        camera = null
    }
}
