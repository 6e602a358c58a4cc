/*
 * Checks that the device info channel reports Build fields, the ANDROID_ID secure setting and the
 * named system features, and that the iOS method is not implemented. The test seeds the settings
 * and the package manager before the app starts.
 */
package deviceinfo

import android.content.pm.FeatureInfo
import android.os.Build
import android.provider.Settings
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import testing.AppTestBase

class DeviceInfoPluginTest : AppTestBase() {
    private val channel = "plugins.flutter.io/device_info"

    @Test
    fun answersTheBuildFieldsAndroidIdAndFeatures() {
        Settings.Secure.putString(context.contentResolver, Settings.Secure.ANDROID_ID, "a1b2c3")
        shadowOf(context.packageManager).addSystemAvailableFeature(FeatureInfo().apply { name = "android.hardware.camera" })
        // A feature with no name, only an OpenGL ES version, is expected to be left out of
        // `systemFeatures`.
        shadowOf(context.packageManager).addSystemAvailableFeature(FeatureInfo().apply { reqGlEsVersion = 0x30000 })
        startApp()

        val info = dart.call(channel, "getAndroidDeviceInfo").value as Map<*, *>
        assertEquals(Build.MODEL, info["model"])
        assertEquals(Build.FINGERPRINT, info["fingerprint"])
        assertEquals("a1b2c3", info["androidId"])
        assertEquals(listOf("android.hardware.camera"), info["systemFeatures"])
        assertEquals(Build.VERSION.SDK_INT, (info["version"] as Map<*, *>)["sdkInt"])
        // On Android the iOS query is answered as not implemented rather than with an error.
        assertTrue(dart.call(channel, "getIosDeviceInfo").notImplemented)
    }
}
