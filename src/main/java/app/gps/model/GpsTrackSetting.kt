/*
 * Holds a client's tracking schedule as raw strings and decides whether tracking should be active
 * now. isWorkTime chains three checks: how recent modifyOn is, a weekday limit from workDaysCount,
 * and a begin/end window in minutes from parseMinutes that may wrap past midnight. distanceValue
 * and intervalValue turn the strings into integers, defaulting to 10. Equality and hashing cover
 * all eight constructor fields.
 */
package app.gps.model

import android.text.TextUtils
import android.util.Log
import app.net.StringMatcher
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

class GpsTrackSetting(val clientId: String, val filialId: String, val distance: String?, val intervalTime: String?, val beginTime: String?, val endTime: String?, val workDaysCount: String?, val modifyOn: Long) {

    /**
     * Converts "HH:mm" to minutes since midnight, so "08:30" gives 8*60+30 = 510. A string without
     * a colon is read as a plain minute count. Empty or unparsable input yields 0.
     */
    internal fun parseMinutes(s: String): Int {
        try {
            if (TextUtils.isEmpty(s))
                return 0
            return if (StringMatcher.contains(s, ":")) {
                val arr = s.split(":")
                arr[0].toInt() * 60 + arr[1].toInt()
            } else {
                s.toInt()
            }
        } catch (e: Exception) {
            return 0
        }
    }

    /**
     * Both distance and intervalTime must be non-empty and differ from "-1".
     */
    val isConfigured: Boolean
        get() = (!TextUtils.isEmpty(distance)) && (distance != "-1") && (!TextUtils.isEmpty(intervalTime)) && (intervalTime != "-1")

    val isWorkTime: Boolean
        get() {
            // Settings not modified for more than three days are treated as stale
            if ((System.currentTimeMillis() - modifyOn) / 1000 / 60 > 72 * 60) {
                return false
            }

            var currentDayWeek = Calendar.getInstance().get(Calendar.DAY_OF_WEEK)
            // Calendar numbers Sunday as 1, so moving it to 8 makes Monday through Sunday run
            // 2..8, and currentDayWeek - 1 runs 1..7 starting from Monday.
            if (currentDayWeek == 1) {
                currentDayWeek = 8
            }
            Log.d("GpsTrackSetting", "Current day of week = " + currentDayWeek)
            if (workDaysCount != null && workDaysCount.length > 0 && workDaysCount != "-1") {
                // With workDaysCount "5", Saturday gives 7 - 1 = 6 > 5 and returns false, while
                // Friday gives 5 and passes.
                if ((currentDayWeek - 1) > workDaysCount.toInt()) {
                    return false
                }
            }

            // Without a configured distance and interval plus a non-empty begin time, the answer
            // is false.
            if (isConfigured && (!TextUtils.isEmpty(beginTime))) {
                val currentTime = SimpleDateFormat("HH:mm", Locale.getDefault()).format(Date())
                //1440 = 24*60
                var currentMinutes: Int = parseMinutes(currentTime)
                // Нужно понятие "меньше" и "больше" во времени расценивалось как следующий день
                val beginMinutes = parseMinutes(beginTime!!)
                var endMinutes = parseMinutes(endTime!!)
                // A begin at or after the end is treated as a window that crosses midnight, so the
                // end is pushed one day (1440 minutes) later.
                if (beginMinutes >= endMinutes) {
                    // Begin 22:00 (1320), end 06:00 (360): at 02:00 (120) current and end become
                    // 1560 and 1800, and 1320 <= 1560 <= 1800 holds. At 23:00 (1380) only end
                    // moves, giving 1320 <= 1380 <= 1800.
                    if (currentMinutes < beginMinutes && currentMinutes < endMinutes) {
                        //Этот вариант когда начало рабочего дня - вчера
                        currentMinutes += 1440
                        endMinutes += 1440
                    } else {
                        //Этот вариант когда начало рабочего дня - сегодня
                        endMinutes += 1440
                    }
                }
                Log.d("GpsTrackSetting", "isWorkTime = " + currentMinutes + " - " + beginMinutes + "," + endMinutes)
                return beginMinutes <= currentMinutes && currentMinutes <= endMinutes
            } else {
                return false
            }
        }

    /**
     * Yields 10 when distance is null or not an integer; intervalValue follows the same rule.
     */
    val distanceValue: Int
        get() = try {
            distance!!.toInt()
        } catch (e: Exception) {
            10
        }

    val intervalValue: Int
        get() = try {
            intervalTime!!.toInt()
        } catch (e: Exception) {
            10
        }

    /**
     * Includes modifyOn, so two settings with the same schedule but different modification times
     * are unequal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is GpsTrackSetting) return false

        if (clientId != other.clientId) return false
        if (filialId != other.filialId) return false
        if (distance != other.distance) return false
        if (intervalTime != other.intervalTime) return false
        if (beginTime != other.beginTime) return false
        if (endTime != other.endTime) return false
        if (workDaysCount != other.workDaysCount) return false
        if (modifyOn != other.modifyOn) return false

        return true
    }

    override fun hashCode(): Int {
        var result = clientId.hashCode()
        result = 31 * result + filialId.hashCode()
        result = 31 * result + (distance?.hashCode() ?: 0)
        result = 31 * result + (intervalTime?.hashCode() ?: 0)
        result = 31 * result + (beginTime?.hashCode() ?: 0)
        result = 31 * result + (endTime?.hashCode() ?: 0)
        result = 31 * result + (workDaysCount?.hashCode() ?: 0)
        result = 31 * result + modifyOn.hashCode()
        return result
    }

    override fun toString(): String {
        return "GpsTrackSetting(clientId=$clientId, filialId=$filialId, distance=$distance, intervalTime=$intervalTime, beginTime=$beginTime, endTime=$endTime, workDaysCount=$workDaysCount, modifyOn=$modifyOn)"
    }

    companion object
}
