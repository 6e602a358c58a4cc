/*
 * Tests GpsTrackSetting's work-time and configuration rules and TrackingPreferences' daily disable
 * flag. Times are HH:mm relative to now in the default zone, which setup moves to a zone where
 * today is not Monday and teardown restores.
 */
package app.gps.model

import gps.tracking.TrackingPreferences
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.TimeZone

@RunWith(RobolectricTestRunner::class)
class GpsTrackSettingTest {
    private val zone = TimeZone.getDefault()
    private var today = 0

    @Before
    fun pickAZoneWhereTodayIsNotMonday() {
        // Monday (1) is a work day for any count, so the test runs where today is another day.
        for (id in listOf("UTC", "Etc/GMT+12", "Etc/GMT-14")) {
            TimeZone.setDefault(TimeZone.getTimeZone(id))
            // Turns Calendar's Sunday=1..Saturday=7 into Monday=1..Sunday=7: Sunday gives
            // (1+5)%7+1 = 7, and Monday (2) gives 1.
            today = (Calendar.getInstance().get(Calendar.DAY_OF_WEEK) + 5) % 7 + 1
            // UTC-12 and UTC+14 are 26 hours apart and never share a date, so the loop always ends
            // on a day other than Monday.
            if (today != 1) break
        }
    }

    @After
    fun restoreZone() = TimeZone.setDefault(zone)

    /**
     * Wraps past midnight, e.g. 23:30 plus one hour gives 00:30.
     */
    private fun inHours(hours: Int) = SimpleDateFormat("HH:mm").format(Date(System.currentTimeMillis() + hours * 3600_000L))

    private fun setting(begin: String?, end: String?, days: String? = "7", distance: String? = "10", modifyOn: Long = System.currentTimeMillis()) =
        GpsTrackSetting("s1", "f1", distance, "30", begin, end, days, modifyOn)

    @Test
    fun workTimeFollowsWorkDaysAndHours() {
        assertTrue(setting(inHours(-1), inHours(1)).isWorkTime)
        assertFalse(setting(inHours(1), inHours(2)).isWorkTime)
        // The days value counts work days from Monday: a count equal to today includes today, one
        // less leaves it out, and -1 means every day.
        assertTrue(setting(inHours(-1), inHours(1), days = "$today").isWorkTime)
        assertFalse(setting(inHours(-1), inHours(1), days = "${today - 1}").isWorkTime)
        assertTrue(setting(inHours(-1), inHours(1), days = "-1").isWorkTime)
    }

    @Test
    fun aShiftAcrossMidnightHoldsFromItsBeginThroughTheNextDay() {
        // From two hours ahead around the clock to one hour ahead: now is inside.
        assertTrue(setting(inHours(2), inHours(1)).isWorkTime)
        // From one hour ahead around the clock to one hour ago: now is outside.
        assertFalse(setting(inHours(1), inHours(-1)).isWorkTime)
        // Equal begin and end times cover the whole day.
        assertTrue(setting("00:00", "00:00").isWorkTime)
    }

    @Test
    fun staleOrUnconfiguredSettingsAreNeverInWorkTime() {
        // Modified 73 hours ago, the setting is stale even over a full day.
        assertFalse(setting("00:00", "23:59", modifyOn = System.currentTimeMillis() - 73 * 3600_000L).isWorkTime)
        // A distance of -1 or an empty begin time keeps it out of work time. An empty distance or
        // a -1 fourth value leaves it unconfigured, while null times do not.
        assertFalse(setting("00:00", "23:59", distance = "-1").isWorkTime)
        assertFalse(setting("", "23:59").isWorkTime)
        assertFalse(setting("00:00", "23:59", distance = "").isConfigured)
        assertFalse(GpsTrackSetting("s1", "f1", "10", "-1", null, null, null, 0).isConfigured)
        assertTrue(setting(null, null).isConfigured)
    }

    @Test
    fun trackingDisabledLapsesWhenTheDayChanges() {
        val context = RuntimeEnvironment.getApplication()
        TrackingPreferences.setTrackingDisabled(context, "s1", "f1", true)
        assertTrue(TrackingPreferences.isTrackingDisabled(context, "s1", "f1"))
        assertFalse(TrackingPreferences.isTrackingDisabled(context, "s1", "f2"))

        val yesterday = SimpleDateFormat("dd.MM.yyyy").format(Date(System.currentTimeMillis() - 24 * 3600_000L))
        // The flag is stored as its day's date under tracking_disable:server:filial, so
        // yesterday's date no longer counts.
        context.getSharedPreferences("gwslib_gps_tracking_pref", 0).edit().putString("tracking_disable:s1:f1", yesterday).commit()
        assertFalse(TrackingPreferences.isTrackingDisabled(context, "s1", "f1"))

        TrackingPreferences.setTrackingDisabled(context, "s1", "f2", true)
        TrackingPreferences.setTrackingDisabled(context, "s1", "f2", false)
        // Clearing removes the key rather than storing false.
        assertEquals(emptyMap<String, Any>(), context.getSharedPreferences("gwslib_gps_tracking_pref", 0).all.filterKeys { it.endsWith("f2") })
    }
}
