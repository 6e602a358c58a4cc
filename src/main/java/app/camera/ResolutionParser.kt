package app.camera

import android.util.Size

/** Turns the resolution preset names that Dart passes into the preview size asked for. */
object ResolutionParser {
    // "max" asks for the largest size the camera has.
    private val presets = mapOf(
        "low" to Size(320, 240),
        "medium" to Size(720, 480),
        "high" to Size(1280, 720),
        "veryHigh" to Size(1920, 1080),
        "ultraHigh" to Size(3840, 2160),
        "max" to Size(Int.MAX_VALUE, Int.MAX_VALUE)
    )

    /** The preset's size; an unknown name gives the "medium" size. */
    fun parse(resolution: String): Size = presets[resolution] ?: presets.getValue("medium")
}
