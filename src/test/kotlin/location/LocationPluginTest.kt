/*
 * Drives the location method channel and its update event channel through the Dart side. Fixes are
 * injected by simulating a location and then running the looper so that the plugin's callbacks
 * reach Dart. The tests cover provider-based enabled checks and the settings-screen round trip.
 * They also cover one-shot fixes that need permission, and the event stream with its error events.
 */
package location

import android.Manifest
import android.content.Context
import android.location.Location
import android.location.LocationManager
import android.provider.Settings
import example.DartSide
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import testing.AppTestBase

class LocationPluginTest : AppTestBase() {
    private val channel = "core.greenwhite.uz/location"
    private val events = "core.greenwhite.uz/update_location"
    /**
     * The shadow is looked up again on every access, so it always wraps the current
     * `LocationManager`.
     */
    private val locationManager get() = shadowOf(context.getSystemService(Context.LOCATION_SERVICE) as LocationManager)

    @Before
    fun start() = startApp()

    private fun grant() = shadowOf(context).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)

    private fun fix(provider: String, latitude: Double, longitude: Double) {
        locationManager.simulateLocation(Location(provider).apply {
            this.latitude = latitude
            this.longitude = longitude
            accuracy = 5f
            time = System.currentTimeMillis()
        })
        // The looper is run so the simulated fix is delivered before the test reads what Dart
        // received.
        DartSide.runLooper(0)
    }

    /**
     * Keeps only messages on the event channel. Each is a list holding either one fix map or an
     * error whose first element is the code.
     */
    private fun eventsSent() = dart.received.filter { it.first == events }.map { it.second as List<*> }

    @Test
    fun isLocationEnabledFollowsTheProviders() {
        // Enabled means at least one provider is on: with GPS off it reads false until the network
        // provider is enabled.
        assertEquals(true, dart.call(channel, "isLocationEnabled").value)
        locationManager.setProviderEnabled(LocationManager.GPS_PROVIDER, false)
        assertEquals(false, dart.call(channel, "isLocationEnabled").value)
        locationManager.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true)
        assertEquals(true, dart.call(channel, "isLocationEnabled").value)
    }

    @Test
    fun enableLocationAnswersWhenTheSettingsScreenReturns() {
        locationManager.setProviderEnabled(LocationManager.GPS_PROVIDER, false)
        // The reply stays pending, here for 100 ms, because the plugin waits for the settings
        // screen to return.
        val reply = dart.call(channel, "enableLocation", timeoutMs = 100)
        assertFalse(reply.done)
        val settings = shadowOf(context).nextStartedActivity
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.action)

        locationManager.setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        // When the activity result arrives, the plugin checks the providers again and answers true
        // now that GPS is on.
        shadowOf(controller.get()).receiveResult(settings, 0, null)
        assertEquals(true, reply.value)
    }

    @Test
    fun enableLocationWithoutAnActivityIsAnError() {
        // With the activity detached, the plugin has nothing to open the settings screen from.
        controller.get().flutterEngine.activityControlSurface.detachFromActivity()
        assertEquals("cannot_open_activity", dart.call(channel, "enableLocation").errorCode)
    }

    @Test
    fun getLocationNeedsPermissionThenAnswersWithOneFix() {
        // Without permission, the request fails at once instead of waiting for a fix.
        assertEquals("no_permission", dart.call(channel, "getLocation").errorCode)

        grant()
        val reply = dart.call(channel, "getLocation", timeoutMs = 100)
        assertFalse(reply.done)
        fix(LocationManager.GPS_PROVIDER, 41.31, 69.28)

        val value = reply.value as Map<*, *>
        assertEquals(41.31, value["latitude"])
        assertEquals(69.28, value["longitude"])
        assertEquals(5f, value["accuracy"])
        @Suppress("DEPRECATION")
        assertTrue("the single-update tracker stops", locationManager.locationUpdateListeners.isEmpty())
    }

    @Test
    fun streamSendsOneEventPerFixUntilCancelled() {
        grant()
        dart.call(events, "listen")
        fix(LocationManager.GPS_PROVIDER, 41.0, 69.0)
        fix(LocationManager.NETWORK_PROVIDER, 41.5, 69.5)
        // After `cancel`, the next fix sends no event.
        dart.call(events, "cancel")
        fix(LocationManager.GPS_PROVIDER, 42.0, 70.0)

        val sent = eventsSent().map { (it.single() as Map<*, *>)["latitude"] }
        // Each fix sends one event, whichever provider it comes from.
        assertEquals(listOf(41.0, 41.5), sent)
    }

    @Test
    fun streamRefusesWithoutPermissionOrLocationService() {
        // Listening before permission is granted sends a "no_permission" error event.
        dart.call(events, "listen")
        grant()
        locationManager.setProviderEnabled(LocationManager.GPS_PROVIDER, false)
        dart.call(events, "listen")
        fix(LocationManager.GPS_PROVIDER, 41.0, 69.0)

        // A fix after both refusals sends nothing, so only the two error codes appear.
        assertEquals(listOf("no_permission", "service_disable"), eventsSent().map { it[0] })
    }
}
