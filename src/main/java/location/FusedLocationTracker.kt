/*
 * Registers itself with the location manager for the GPS and network providers the device has, on
 * the main looper, and forwards each fix to the given listener. start and stop bracket that, and a
 * single-update tracker calls stop on its first fix.
 */
package location

import android.annotation.SuppressLint
import android.content.Context
import android.location.Location
import android.location.LocationManager
import android.os.Bundle
import android.os.Looper

/**
 * Location updates through the framework's LocationManager, taking fixes from both the GPS and the
 * network provider as they come. A single-update tracker stops itself at the first fix. Callers
 * check the location permission first.
 */
internal class FusedLocationTracker private constructor(
  context: Context,
  private val listener: LocationListener,
  private val singleUpdate: Boolean
) : android.location.LocationListener {
  private val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager

  @SuppressLint("MissingPermission")
  fun start() {
    // Providers the device lacks are skipped, so on a device with neither, nothing is registered
    // and no fix ever arrives.
    for (provider in PROVIDERS.filter(locationManager.allProviders::contains)) {
      // Zero time and zero distance ask for every fix; the main looper puts the callbacks on the
      // main thread.
      locationManager.requestLocationUpdates(provider, 0L, 0f, this, Looper.getMainLooper())
    }
  }

  fun stop() {
    // One call removes this listener from every provider it was registered with.
    locationManager.removeUpdates(this)
  }

  override fun onLocationChanged(location: Location) {
    // Stopped before delivering, so only the first fix from either provider is passed on.
    if (singleUpdate) stop()
    listener.onLocationChanged(location)
  }

  // Abstract before API 30.
  override fun onProviderEnabled(provider: String) {}
  override fun onProviderDisabled(provider: String) {}
  @Deprecated("Deprecated in Java")
  override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) {}

  companion object {
    private val PROVIDERS = listOf(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER)

    /**
     * A null context throws right here through !!.
     */
    fun create(context: Context?, listener: LocationListener) = FusedLocationTracker(context!!, listener, false)

    fun createForSingleUpdate(context: Context, listener: LocationListener) = FusedLocationTracker(context, listener, true)
  }
}
