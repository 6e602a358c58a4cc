/*
 * Builds the native camera views Flutter asks for. create reads the creation arguments as a map,
 * picks a capture mode and a resolution from optional keys, and passes both, together with the
 * messenger and view id, to CameraPlatformView.
 */
package app.camera

import android.content.Context
import android.util.Size
import camera.CameraPlatformView
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.StandardMessageCodec
import io.flutter.plugin.platform.PlatformView
import io.flutter.plugin.platform.PlatformViewFactory

class CameraPlatformViewFactory(private val messenger: BinaryMessenger) : PlatformViewFactory(StandardMessageCodec.INSTANCE) {
    override fun create(context: Context, viewId: Int, args: Any?): PlatformView {
        // The cast throws if args is null or not a map, so Dart must always send creation
        // parameters.
        val params = args as Map<*, *>
        println("CameraParams: $params")
        var captureMode = CameraPlatformView.CaptureMode.PICTURE
        if (params.containsKey("capture")) {
            // Only the exact value "recording" selects RECORDING. Any other value, like "video",
            // falls back to PICTURE.
            captureMode = if (params["capture"] == "recording") {
                CameraPlatformView.CaptureMode.RECORDING
            } else {
                CameraPlatformView.CaptureMode.PICTURE
            }
        }
        // "medium" is the default whenever the "resolution" key is absent.
        var resolutionSize: Size = ResolutionParser.parse("medium")
        if (params.containsKey("resolution")) {
            resolutionSize = ResolutionParser.parse(params["resolution"].toString())
        }
        return CameraPlatformView(context, captureMode, resolutionSize, messenger, viewId)
    }
}
