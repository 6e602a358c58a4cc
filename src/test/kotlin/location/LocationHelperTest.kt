/*
 * Checks the two static location helpers: a fix counts as mocked if either the platform flag or a
 * boolean extra says so, and location permission needs both the fine and the coarse grant.
 */
package location

import android.Manifest
import android.location.Location
import android.os.Bundle
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LocationHelperTest {
    @Test
    fun isMockLocationReadsTheMockFlagAndTheExtras() {
        assertFalse(LocationHelper.isMockLocation(Location("gps")))
        // Extras that are present but empty do not mark the fix as mocked.
        assertFalse(LocationHelper.isMockLocation(Location("gps").apply { extras = Bundle() }))
        assertTrue(LocationHelper.isMockLocation(Location("gps").apply { isMock = true }))
        // The boolean "mockLocation" extra alone is enough to mark the fix as mocked.
        assertTrue(LocationHelper.isMockLocation(Location("gps").apply { extras = Bundle().apply { putBoolean("mockLocation", true) } }))
    }

    @Test
    fun permissionNeedsBothFineAndCoarse() {
        val context = RuntimeEnvironment.getApplication()
        shadowOf(context).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        // The fine grant alone is not enough; the coarse grant must be added too.
        assertFalse(LocationHelper.hasLocationPermission(context))
        shadowOf(context).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION)
        assertTrue(LocationHelper.hasLocationPermission(context))
    }
}
