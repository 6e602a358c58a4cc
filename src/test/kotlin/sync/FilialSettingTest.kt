/*
 * Builds FilialSetting objects the way Gson would read them from JSON. It then checks isWorkTime
 * against clock-relative begin and end times and the work-days count, and checks how interval_time
 * becomes minutes and milliseconds.
 */
package sync

import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class FilialSettingTest {
    /**
     * The map goes out to JSON and back, so fields are filled by their serialized names. Gson
     * leaves out the null entries, so those keys are absent.
     */
    private fun setting(begin: String?, end: String?, workDays: String = "-1", interval: String? = null) =
        Gson().fromJson(Gson().toJson(mapOf("filial_id" to 7, "begin_time" to begin, "end_time" to end,
            "work_days_count" to workDays, "interval_time" to interval)), FilialSetting::class.java)

    /** "HH:mm" for now plus the given minutes, within one day. */
    private fun fromNow(minutes: Int): String {
        val now = Calendar.getInstance().let { it.get(Calendar.HOUR_OF_DAY) * 60 + it.get(Calendar.MINUTE) }
        // floorMod keeps the result within one day. For example, 00:10 minus 30 minutes is -20,
        // which wraps to 1420 and gives "23:40".
        val at = Math.floorMod(now + minutes, 24 * 60)
        return "%02d:%02d".format(at / 60, at % 60)
    }

    @Test
    fun workTimeIsBetweenBeginAndEndAcrossMidnightAndOnTheFirstWorkDays() {
        // Equal begin and end of "00:00" cover the whole day. The default work-days value of "-1"
        // does not block work time.
        assertTrue(setting("00:00", "00:00").isWorkTime)
        assertTrue(setting(fromNow(-30), fromNow(30)).isWorkTime)
        assertFalse(setting(fromNow(60), fromNow(120)).isWorkTime)
        // Begin after end: the hours run over midnight, so all but the gap between them counts.
        assertTrue(setting(fromNow(60), fromNow(30)).isWorkTime)
        assertFalse(setting(fromNow(30), fromNow(-30)).isWorkTime)
        assertTrue(setting("00:00", "00:00", workDays = "7").isWorkTime)
        // A work-days count of "7" allows work, while "0" forbids it even across the whole day.
        assertFalse(setting("00:00", "00:00", workDays = "0").isWorkTime)
        // A missing begin time is never work time.
        assertFalse(setting(null, "18:00").isWorkTime)
    }

    @Test
    fun intervalHasAThirtyMinuteFloorAndNoneWhenUnreadable() {
        // Anything below 30 is raised to 30. 45 minutes times 60000 gives 2,700,000 ms. Unreadable
        // or absent values give 0.
        assertEquals(30, setting(null, null, interval = "10").intervalMinutes)
        assertEquals(2_700_000L, setting(null, null, interval = "45").intervalMillis)
        assertEquals(0, setting(null, null, interval = "soon").intervalMinutes)
        assertEquals(0L, setting(null, null).intervalMillis)
    }
}
