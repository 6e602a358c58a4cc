/*
 * Serves the update_location event channel. When Flutter starts listening, it checks permission
 * and the location service, then starts a tracker that pushes each fix into the event sink as a
 * map. initialize must run before onListen, because onListen force-unwraps the context and
 * settings that initialize stores. Cancelling the stream or disposing the handler stops and clears
 * the tracker, and dispose also unregisters the channel.
 */
package location

import android.annotation.SuppressLint
import android.content.Context
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.EventChannel
import io.flutter.plugin.common.EventChannel.EventSink
import io.flutter.plugin.common.EventChannel.StreamHandler
import android.location.Location

internal class LocationStreamHandler : StreamHandler {
  private var applicationContext: Context? = null
  private var locationSettings: LocationSettings? = null

  private var channel: EventChannel? = null
  private var locationTracker: FusedLocationTracker? = null

  private fun stopLocationUpdates() {
    // Clearing the reference after stop means a second call, such as onCancel followed by dispose,
    // does nothing.
    locationTracker?.let {
      it.stop()
      locationTracker = null
    }
  }

  @SuppressLint("MissingPermission")
  override fun onListen(arguments: Any?, events: EventSink) {
    if (LocationHelper.hasLocationPermission(applicationContext!!).not()) {
      events.error("no_permission", "location permission not granted", "")
      return;
    }

    // The service is checked only after permission, so a missing permission is reported first even
    // when the service is also off.
    if (!locationSettings!!.isLocationEnabled()) {
      events.error("service_disable", "Location service is disable", "")
      return
    }

    // The listener captures this sink, so every fix from the new tracker goes to the current
    // stream subscriber.
    locationTracker = FusedLocationTracker.create(applicationContext, StreamLocationListener(events))
    locationTracker!!.start()
  }

  fun initialize(context: Context, locationSettings: LocationSettings, messenger: BinaryMessenger) {
    channel = EventChannel(messenger, "core.greenwhite.uz/update_location")
    channel!!.setStreamHandler(this)
    applicationContext = context
    this.locationSettings = locationSettings
  }

  fun dispose() {
    if (channel == null) {
      // We never set up the event channel
      return
    }
    channel!!.setStreamHandler(null)
    channel = null
    // Stop any running location updates.
    stopLocationUpdates()
  }

  override fun onCancel(arguments: Any?) {
    stopLocationUpdates()
  }

  private class StreamLocationListener(private val events: EventSink) : LocationListener() {
    /**
     * Emits the same keys and value types as the single-shot getLocation reply.
     */
    override fun onLocationChanged(location: Location) {
      events.success(
        mapOf(
          "latitude" to location.latitude,
          "longitude" to location.longitude,
          "accuracy" to location.accuracy,
          "speed" to location.speed,
          "time" to location.time
        )
      )
    }
  }
}
