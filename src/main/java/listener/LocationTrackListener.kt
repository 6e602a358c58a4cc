/*
 * Wraps three framework LocationListeners that all forward into one abstract callback tagged with
 * a provider name. The caller registers gpsListener, networkListener and passiveListener with the
 * location manager. intervalFor multiplies by 1000L so the product is a Long: 30 seconds gives
 * 30000 ms, and 3000000 seconds does not overflow Int.
 */
package listener

import android.location.Location
import android.location.LocationListener
import android.location.LocationManager

/**
 * One location listener per provider (GPS, network, passive), each handing its fixes and its
 * provider's state on with the provider's name. A fix that names no provider is reported under
 * [defaultProvider]; the passive listener reports each fix under the provider that made it.
 */
abstract class LocationTrackListener(private val defaultProvider: String) {
    private val gps = listenerFor(LocationManager.GPS_PROVIDER)
    private val network = listenerFor(LocationManager.NETWORK_PROVIDER)
    /**
     * With a null provider the name comes from the fix itself: a passive fix from "network" is
     * reported as "network", and one with no provider as defaultProvider.
     */
    private val passive = listenerFor(null)

    abstract fun onLocationChanged(location: Location, provider: String)

    open fun onProviderEnabled(provider: String) {}

    open fun onProviderDisabled(provider: String) {}

    fun gpsListener(): LocationListener? = gps

    fun networkListener(): LocationListener? = network

    fun passiveListener(): LocationListener? = passive

    /** The smallest distance between fixes, in meters, from a setting's distance in meters. */
    fun distanceFor(distance: Int): Float = distance.toFloat()

    /** The smallest time between fixes, in milliseconds, from a setting's interval in seconds. */
    fun intervalFor(interval: Int): Long = interval * 1000L

    private fun listenerFor(provider: String?) = object : LocationListener {
        // The fixed provider wins over the fix's own, so the GPS listener reports every fix as
        // "gps".
        override fun onLocationChanged(location: Location) =
            onLocationChanged(location, provider ?: location.provider ?: defaultProvider)

        override fun onProviderEnabled(provider: String) = this@LocationTrackListener.onProviderEnabled(provider)

        override fun onProviderDisabled(provider: String) = this@LocationTrackListener.onProviderDisabled(provider)
    }
}
