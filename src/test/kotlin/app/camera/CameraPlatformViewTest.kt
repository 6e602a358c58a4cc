/*
 * Tests the camera platform view through the Flutter engine's view registry. show creates the
 * view, calls surfaceCreated on its fake surface holder so the view opens a camera, and reads that
 * camera from a private field by reflection. The creation arguments choose the capture mode and
 * resolution preset, which are checked through the preview size and recording hint.
 */
package app.camera

import android.hardware.Camera
import android.view.SurfaceView
import io.flutter.plugin.platform.PlatformView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import testing.AppTestBase

/**
 * android.hardware.Camera is deprecated.
 */
@Suppress("DEPRECATION")
class CameraPlatformViewTest : AppTestBase() {
    private fun show(args: Any?): Pair<PlatformView, Camera> {
        val view = controller.get().flutterEngine.platformViewRegistry.createView(context, "greenwhite/camera_native", 1, args)
        val holder = shadowOf(view.view as SurfaceView).fakeSurfaceHolder
        // The callbacks are copied before the loop, so one that changes the holder's list cannot
        // disturb iteration.
        holder.callbacks.toList().forEach { it.surfaceCreated(holder) }
        val camera = view.javaClass.getDeclaredField("camera").apply { isAccessible = true }.get(view) as Camera
        return view to camera
    }

    /**
     * Gives e.g. "640x480 recording false".
     */
    private fun Camera.describe() = parameters.let { "${it.previewSize.width}x${it.previewSize.height} recording ${it.get("recording-hint")}" }

    @Test
    fun viewShowsThePreviewInTheModeAndSizeAskedAndReleasesTheCameraOnDispose() {
        startApp()
        val (view, camera) = show(mapOf("capture" to "recording", "resolution" to "low"))

        assertEquals("320x240 recording true", camera.describe())
        assertTrue(shadowOf(camera).isPreviewing)
        view.dispose()
        assertTrue(shadowOf(camera).isReleased)
    }

    @Test
    fun missingOrUnknownParamsGivePictureModeAtTheMediumSize() {
        startApp()
        // The emulated camera offers 320x240 and 640x480: medium (720x480) gets the larger one.
        for (args in listOf(emptyMap<String, Any?>(), mapOf("capture" to null, "resolution" to null), mapOf("capture" to "video", "resolution" to "huge"))) {
            val (view, camera) = show(args)
            assertEquals("640x480 recording false", camera.describe())
            view.dispose()
        }
        // Null arguments, unlike an empty map, make creation throw.
        assertThrows(RuntimeException::class.java) { show(null) }
    }

    @Test
    fun resolutionPresetsGiveTheirSizes() {
        val sizes = listOf("low", "medium", "high", "veryHigh", "ultraHigh", "max", "other").map { ResolutionParser.parse(it).toString() }
        // max asks Int.MAX_VALUE in both directions; an unknown name gets the medium 720x480.
        assertEquals(listOf("320x240", "720x480", "1280x720", "1920x1080", "3840x2160", "${Int.MAX_VALUE}x${Int.MAX_VALUE}", "720x480"), sizes)
    }
}
