/*
 * Checks the Camera2 interop configuration. Capture request options get ids derived from the
 * `CaptureRequest` key name, and a built config is a snapshot of its builder. `fromConfig` keeps
 * only capture request options and keeps their priorities. `Camera2Info` accepts only Camera2
 * camera info.
 */
package camera2

import android.hardware.camera2.CaptureRequest
import androidx.camera.camera2.internal.Camera2CameraInfoImpl
import androidx.camera.core.impl.CameraInfoInternal
import androidx.camera.core.impl.Config
import androidx.camera.core.impl.MutableOptionsBundle
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class Camera2ConfigTest {
    /**
     * The option id is a fixed prefix plus the key's name, as the id assertion below shows.
     */
    private val aeMode = Camera2ImplConfig.createCaptureRequestOption(CaptureRequest.CONTROL_AE_MODE)

    @Test
    fun builtConfigReadsItsCaptureRequestOptions() {
        val builder = Camera2ImplConfig.Builder().addCaptureRequestOption(CaptureRequest.CONTROL_AE_MODE, 1)
        val config = builder.build()
        // This option is added after `build`, so it shows that the built config does not follow
        // its builder.
        builder.addCaptureRequestOption(CaptureRequest.JPEG_QUALITY, 90.toByte())

        assertEquals("camera2.captureRequest.option.android.control.aeMode", aeMode.id)
        assertEquals(listOf(aeMode), config.listOptions().toList())
        assertEquals(1, config.retrieveOption(aeMode))
        // Options added through the builder get the OPTIONAL priority.
        assertEquals(Config.OptionPriority.OPTIONAL, config.getOptionPriority(aeMode))
        // The builder's own options show later additions; the built config is a copy.
        assertEquals(2, builder.mutableConfig.listOptions().size)
    }

    @Test
    fun fromConfigCopiesOnlyCaptureRequestOptionsWithTheirPriority() {
        // This id begins with the same letters as the capture request prefix but has no dot after
        // "option", so `fromConfig` must leave it out.
        val other = Config.Option.create<Int>("camera2.captureRequest.optionless", Int::class.java)
        val source = MutableOptionsBundle.create()
        source.insertOption(aeMode, Config.OptionPriority.REQUIRED, 2)
        source.insertOption(other, 5)

        val copy = Camera2ImplConfig.Builder.fromConfig(source).build()

        assertEquals(listOf(aeMode), copy.listOptions().toList())
        assertEquals(2, copy.retrieveOptionWithPriority(aeMode, Config.OptionPriority.REQUIRED))
        assertEquals(Config.OptionPriority.REQUIRED, copy.getOptionPriority(aeMode))
        assertFalse(copy.containsOption(other))
        // An absent option yields the default passed in, here 7.
        assertEquals(7, copy.retrieveOption(other, 7))
    }

    @Test
    fun camera2InfoGivesTheCameraIdOfACamera2CameraInfoOnly() {
        assertEquals("1", Camera2Info.from(Camera2CameraInfoImpl("1")).cameraId)
        assertThrows(IllegalArgumentException::class.java) {
            // Any camera info that is not a Camera2 implementation is rejected with
            // `IllegalArgumentException`.
            Camera2Info.from(object : CameraInfoInternal { override fun getCameraId() = "2" })
        }
    }
}
