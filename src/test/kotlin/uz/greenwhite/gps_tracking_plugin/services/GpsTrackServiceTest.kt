/*
 * Starts GpsTrackService under Robolectric, with settings saved straight into GpsTrackingDatabase.
 * fix feeds a simulated location through the shadow LocationManager and runs the looper, so the
 * service's listener has stored its tracks before the asserts. The tests check the location
 * request that is derived from the active settings, the tracks stored per filial, the notification
 * text, and when the service stops itself.
 */
package uz.greenwhite.gps_tracking_plugin.services

import android.Manifest
import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.os.SystemClock
import app.gps.model.GpsTrackSetting
import example.DartSide
import gps.tracking.TrackingPreferences
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import testing.AppTestBase
import uz.greenwhite.gps_tracking_plugin.db.GpsTrackingDatabase

class GpsTrackServiceTest : AppTestBase() {
    private val database get() = GpsTrackingDatabase.getInstance(context)
    private val locationManager get() = context.getSystemService(LocationManager::class.java)

    /**
     * Every setting is for client "s1" and covers 00:00 to 23:59 on all seven work days. Only
     * modifyOn varies, and it defaults to now.
     */
    private fun setting(filialId: String, distance: String, interval: String, modifyOn: Long = System.currentTimeMillis()) =
        database.settingsDao.save(GpsTrackSetting("s1", filialId, distance, interval, "00:00", "23:59", "7", modifyOn))

    private fun startService(grant: Boolean = true): GpsTrackService {
        if (grant) shadowOf(context).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        // The service is created and then given a start command with flags 0 and start id 1, as
        // the system would send.
        return Robolectric.buildService(GpsTrackService::class.java, Intent(context, GpsTrackService::class.java)).create().startCommand(0, 1).get()
    }

    private fun fix(provider: String) {
        shadowOf(locationManager).simulateLocation(Location(provider).apply {
            // elapsedRealtimeNanos is set next to time so the fix counts as current.
            latitude = 41.3; longitude = 69.2; accuracy = 5f; time = System.currentTimeMillis(); elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
        })
        DartSide.runLooper(0)
    }

    @Test
    fun eachFixIsStoredOncePerActiveFilialAndShownInTheNotification() {
        setting("f1", "20", "30")
        setting("f2", "50", "15")
        // The "off" filial has a distance of -1, and "disabled" is turned off through
        // TrackingPreferences. Neither one shapes the request or gets a track.
        setting("off", "-1", "5")
        setting("disabled", "5", "5")
        TrackingPreferences.setTrackingDisabled(context, "s1", "disabled", true)

        val service = startService()

        val request = shadowOf(locationManager).getLocationRequests(LocationManager.NETWORK_PROVIDER).single()
        // The request takes the smallest values over f1 (30 s, 20 m) and f2 (15 s, 50 m). That
        // gives 15,000 ms and 20 m, with the 5-second filials left out.
        assertEquals(15_000L, request.intervalMillis)
        assertEquals(20f, request.minUpdateDistanceMeters)
        fix(LocationManager.NETWORK_PROVIDER)
        // One track is stored per active filial, with clientUniqueId "server#filial".
        assertEquals(setOf("s1#f1", "s1#f2"), database.locationDao.loadAll().map { it.clientUniqueId }.toSet())
        assertEquals("network", database.locationDao.findLast()!!.provider)
        // The service's notification has id 1.
        val text = shadowOf(context.getSystemService(NotificationManager::class.java)).getNotification(1).extras.getCharSequence(Notification.EXTRA_TEXT)
        assertTrue(text!!.startsWith("Last location at "))
        assertFalse(shadowOf(service).isStoppedBySelf)
    }

    @Test
    fun serviceStopsItselfWhenNoClientIsInWorkTime() {
        // A setting last modified four days ago no longer counts as in work time, so the first fix
        // finds no client.
        setting("f1", "20", "30", modifyOn = System.currentTimeMillis() - 4 * 24 * 3600_000L)
        val service = startService()

        fix(LocationManager.NETWORK_PROVIDER)

        assertTrue(shadowOf(service).isStoppedBySelf)
        assertTrue(database.locationDao.loadAll().isEmpty())
    }

    @Test
    fun serviceWithoutLocationPermissionsStopsAtOnce() {
        setting("f1", "20", "30")
        // Without permissions the service stops during its start and never registers a location
        // request.
        assertTrue(shadowOf(startService(grant = false)).isStoppedBySelf)
        assertTrue(shadowOf(locationManager).getLocationRequests(LocationManager.NETWORK_PROVIDER).isEmpty())
    }
}
