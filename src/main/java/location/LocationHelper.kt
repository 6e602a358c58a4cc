/*
 * Checks whether both the fine and the coarse location permissions are granted, and whether a
 * given fix is flagged as mock by the platform flag, the API 31 flag or a mockLocation extra.
 */
package location

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.os.Build
import androidx.core.content.ContextCompat

internal object LocationHelper {
  fun hasLocationPermission(context: Context): Boolean {
    // True only when neither permission check returns PERMISSION_DENIED, so fine denied with
    // coarse granted gives false.
    return arrayOf(
      ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION),
      ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION),
    ).contains(PackageManager.PERMISSION_DENIED).not()
  }

  /**
   *
   * Returns `true` if `location` is mock, false otherwise.
   *
   * @param location the location to check.
   * @return `true` if the location is mock else false.
   */
  fun isMockLocation(location: Location): Boolean {
    // Any exception thrown by these checks is printed, and the location is then treated as not
    // mock.
    try {
      if (location.isFromMockProvider) {
        println("location.isFromMockProvider()")
        return true
      }
      // Location.isMock exists only from API 31 (S), so the version test must come first to skip
      // the call on older devices.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && location.isMock) {
        println("location.isMock()")
        return true
      }
      // With no extras bundle the third check cannot apply, so the result is false.
      val extras = location.extras ?: return false
      if (extras.getBoolean("mockLocation", false)) {
        println("location.getExtras == mockLocation")
        return true;
      }
    } catch (e: Exception) {
      e.printStackTrace()
    }
    return false
  }

}
