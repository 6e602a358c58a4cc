/*
 * Checks whether either location provider is on, and opens the system settings screen so the user
 * can turn one on. The caller's Result is kept until the activity reports back through
 * onActivityResult. setActivity must have given an attached activity before enableLocation is
 * called.
 */
package location

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.location.LocationManager
import android.provider.Settings
import io.flutter.plugin.common.MethodChannel.Result
import io.flutter.plugin.common.PluginRegistry.ActivityResultListener

/**
 * The device's location switch: whether a GPS or network provider is on, and the system's location
 * settings screen, opened from the attached activity; enableLocation answers when the activity
 * gets that screen's result back.
 */
internal class LocationSettings(context: Context) : ActivityResultListener {
  private val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
  private var activity: Activity? = null
  private var pendingResult: Result? = null

  fun setActivity(activity: Activity?) {
    this.activity = activity
  }

  fun isLocationEnabled(): Boolean =
    locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) ||
      locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)

  fun enableLocation(result: Result) {
    // Throws if no activity is set; the result is kept only once the screen has been started.
    activity!!.startActivityForResult(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), REQUEST_CODE)
    pendingResult = result
  }

  // The settings screen gives no result code of its own, so the answer is the switch as it is now.
  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean {
    // Other request codes are left to other listeners by returning false.
    if (requestCode != REQUEST_CODE) return false
    pendingResult?.success(isLocationEnabled())
    // Cleared so a later result with the same code doesn't answer the same Result twice.
    pendingResult = null
    return true
  }

  private companion object {
    const val REQUEST_CODE = 4101
  }
}
