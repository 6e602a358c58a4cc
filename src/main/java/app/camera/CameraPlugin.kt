/*
 * Registers the camera view factory with the Flutter engine when the plugin attaches, then loads
 * OpenCV and the native library. A failure in either load is printed and swallowed, so the view
 * factory stays registered.
 */
package app.camera

import io.flutter.embedding.engine.plugins.FlutterPlugin
import org.opencv.android.OpenCVLoader

class CameraPlugin : FlutterPlugin {
    override fun onAttachedToEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        val messenger = binding.binaryMessenger
        val factory = CameraPlatformViewFactory(messenger)
        binding.platformViewRegistry.registerViewFactory("greenwhite/camera_native", factory)
        try {
            val success: Boolean = OpenCVLoader.initDebug()
            if (!success) {
                throw Exception("Failed to initialize OpenCV")
            }
            // Reached only after OpenCV initialised successfully. Otherwise the thrown exception
            // skips this load.
            System.loadLibrary("native-lib")
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {}
}
