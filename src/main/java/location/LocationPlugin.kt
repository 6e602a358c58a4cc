/*
 * Flutter plugin that answers location queries on a method channel and sets up an event channel
 * for continuous updates. Attaching to the engine creates one LocationSettings object and shares
 * it with both this handler and LocationStreamHandler. The activity lifecycle callbacks keep that
 * settings object supplied with the current activity and register it as the activity-result
 * listener. Each getLocation call builds its own tracker, and a listener that holds the pending
 * Result replies with a map of the fix.
 */
package location

import android.annotation.SuppressLint
import android.content.Context
import android.location.Location
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result

/** LocationPlugin */
class LocationPlugin: FlutterPlugin, MethodCallHandler, ActivityAware {
  private lateinit var applicationContext: Context
  private lateinit var channel: MethodChannel
  private lateinit var locationSetting: LocationSettings
  private lateinit var streamHandler: LocationStreamHandler

  /**
   * Kept so the activity-result listener can later be removed from the same binding it was added
   * to.
   */
  private var activityBinding: ActivityPluginBinding? = null

  override fun onAttachedToEngine(
    flutterPluginBinding: FlutterPlugin.FlutterPluginBinding
  ) {
    applicationContext = flutterPluginBinding.applicationContext
    locationSetting = LocationSettings(applicationContext)

    val messenger = flutterPluginBinding.binaryMessenger
    channel = MethodChannel(messenger, "core.greenwhite.uz/location")
    channel.setMethodCallHandler(this)

    streamHandler = LocationStreamHandler()
    streamHandler.initialize(applicationContext, locationSetting, messenger)
  }

  override fun onAttachedToActivity(binding: ActivityPluginBinding) {
    activityBinding = binding
    binding.addActivityResultListener(locationSetting)
    locationSetting.setActivity(binding.activity)
  }

  /**
   * A configuration change is handled as a full detach followed by a reattach, so the result
   * listener moves to the new binding.
   */
  override fun onDetachedFromActivityForConfigChanges() {
    onDetachedFromActivity()
  }

  override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) {
    onAttachedToActivity(binding)
  }

  override fun onDetachedFromActivity() {
    activityBinding?.removeActivityResultListener(locationSetting)
    locationSetting.setActivity(null)
    activityBinding = null
  }

  /**
   * Reverses onAttachedToEngine: it stops method-call delivery, drops the activity, and
   * unregisters the event channel while stopping any running tracker.
   */
  override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
    channel.setMethodCallHandler(null)
    locationSetting.setActivity(null)
    streamHandler.dispose()
  }

  /**
   * Suppression covers the tracker start in getLocation, which is guarded by an explicit
   * permission check.
   */
  @SuppressLint("MissingPermission")
  override fun onMethodCall(call: MethodCall, result: Result) {
    if (call.method == "isLocationEnabled") {
      try {
        result.success(locationSetting.isLocationEnabled())
      } catch (e: Exception) {
        e.printStackTrace()
        result.error("cannot_check_location", e.message, e.localizedMessage)
      }
    } else if (call.method == "enableLocation") {
      try {
        locationSetting.enableLocation(result)
      } catch (e: Exception) {
        e.printStackTrace()
        result.error("cannot_open_activity", e.message, e.localizedMessage)
      }
    } else if (call.method == "getLocation") {
      // Both permissions are checked before any tracker is built; if either is missing, the call
      // fails at once with no_permission.
      if (!LocationHelper.hasLocationPermission(applicationContext)) {
        result.error("no_permission", "location permission not granted", "")
        return
      }

      try {
        // The Result goes to the listener, so the reply is sent later when a fix arrives, not from
        // within this method.
        val tracker = FusedLocationTracker.createForSingleUpdate(applicationContext, ResultLocationListener(result))
        tracker.start();
      } catch (e: Exception) {
        e.printStackTrace()
        result.error(e.message ?: "", e.localizedMessage, e.localizedMessage)
      }
    } else {
      result.notImplemented()
    }
  }

  /**
   * Converts a fix into the map shared with the stream listener: latitude and longitude in
   * degrees, accuracy in meters, speed in m/s and time in epoch milliseconds.
   */
  private class ResultLocationListener(private val result: Result) : LocationListener() {
    override fun onLocationChanged(location: Location) {
      result.success(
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
