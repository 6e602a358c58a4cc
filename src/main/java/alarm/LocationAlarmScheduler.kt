/*
 * Records the GPS provider state in the GpsDataStore of the application context. startTracking
 * checks the provider once, and onGpsEnabled and onGpsDisabled add true or false to the same
 * store.
 */
package alarm

import android.content.Context
import android.location.LocationManager
import gpsdata.GpsDataStore

/**
 * Queues the GPS alarms, the GPS provider found off or on while tracking runs, for the next GPS
 * status (see GpsDataStore).
 */
class LocationAlarmScheduler private constructor(private val context: Context) {

    /** Tracking has just begun: queues the GPS provider's current state. */
    fun startTracking() {
        // A missing LocationManager counts as GPS off, because the null-safe check is then not
        // true.
        val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager?
        if (locationManager?.isProviderEnabled(LocationManager.GPS_PROVIDER) == true) onGpsEnabled() else onGpsDisabled()
    }

    fun onGpsEnabled() = GpsDataStore.get(context).add(true)

    fun onGpsDisabled() = GpsDataStore.get(context).add(false)

    companion object {
        fun from(ctx: Context) = LocationAlarmScheduler(ctx.applicationContext)
    }
}
