/*
 * Abstract receiver that FusedLocationTracker passes each location fix to.
 */
package location

import android.location.Location

/** What a FusedLocationTracker hands each fix to. */
internal abstract class LocationListener {
  abstract fun onLocationChanged(location: Location)
}
