/*
 * Holds one filial's settings, mapped from snake_case keys through Gson @SerializedName, and turns
 * them into scheduling answers. isWorkTime checks today's weekday against workDaysCount and the
 * current HH:mm against the begin/end window, all parsed to minutes by parseMinutes.
 * intervalMinutes applies a 30-minute floor to the interval string, and intervalMillis builds on
 * it. The setters are private and the raw time strings are private fields, so values only come in
 * by field-level deserialization. equals and hashCode cover all seven fields.
 */
package sync

import android.text.TextUtils
import android.util.Log
import app.net.StringMatcher
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import com.google.gson.annotations.SerializedName

/**
 *  각 branch(filial)마다 다른 자동전송시간간격, work_days_count같은 정보들을 담고있다
 */

class FilialSetting {
    @SerializedName("filial_id")
    var filialId: Int = 0
        private set

    @SerializedName("server_id")
    var serverId: String = ""
        private set

    @SerializedName("project_code")
    var projectCode: String = ""
        private set

    /**
     * interval_time: 자동전송시간간격(minutes 단위)
     */
    @SerializedName("interval_time")
    private var intervalTime: String? = null

    /**
     * begin_time: 업무시작시간(자동전송을 현재시간과 비교하는 값)
     */
    @SerializedName("begin_time")
    private var beginTime: String? = null

    /**
     * end_time: 업무마감시간(자동전송을 현재시간과 비교하는 값)
     */
    @SerializedName("end_time")
    private var endTime: String? = null
    @SerializedName("work_days_count")
    private var workDaysCount: String? = null

    /**
     * 분 단위로 변환하는 작업(업무시작시간, 업무종료시간에 대한 값을 변환)
     */
    private fun parseMinutes(time: String?): Int {
        // Converts "H:mm" to minutes since midnight, e.g. "09:30" gives 9*60+30 = 570. A string
        // with no colon is read as a plain minute count. Null, empty or unparsable input, such as
        // "08:" whose second part is empty, gives 0.
        try {
            if (TextUtils.isEmpty(time)) {
                return 0
            }
            return if (StringMatcher.contains(time!!, ":")) {
                val doubleMinute = time.split(":")
                doubleMinute[0].toInt() * 60 + doubleMinute[1].toInt()
            } else
                time.toInt()

        } catch (ex: Exception) {
            return 0
        }

    }

    /**
     * 가게의 업무시간인가를 돌려준다
     */
    val isWorkTime: Boolean
        get() {
            val calendar = Calendar.getInstance()

            // DAY_OF_WEEK runs from Sunday=1 to Saturday=7. After moving Sunday to 8, dayOfWeek-1
            // maps Monday..Sunday to 1..7.
            var dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK)
            // 일요일은 8로 취급
            if (dayOfWeek == Calendar.SUNDAY) {
                dayOfWeek = 8
            }
            Log.d("debug", "Current day of week = $dayOfWeek")

            // With workDaysCount "5", Saturday gives 7-1=6 > 5, so the result is false. "-1" or an
            // empty value skips this check, and a non-numeric value makes parseInt throw out of
            // the getter.
            if (!TextUtils.isEmpty(workDaysCount) && workDaysCount != "-1" && dayOfWeek - 1 > Integer.parseInt(workDaysCount)) {
                return false
            }
            if (!TextUtils.isEmpty(beginTime) && !TextUtils.isEmpty(endTime)) {
                val beginTime = parseMinutes(beginTime)
                var endTime = parseMinutes(endTime)
                val df = SimpleDateFormat("HH:mm", Locale.getDefault())
                val date = Date()
                val nowTimeString = df.format(date)
                var nowTime = parseMinutes(nowTimeString)

                // Handles windows that cross midnight. For begin 22:00 (1320) and end 02:00 (120),
                // end becomes 1560, and at 01:00 now goes from 60 to 1500, which lies inside. When
                // begin equals end, the window spans a full 24 hours.
                if (beginTime >= endTime) {
                    if (nowTime < beginTime && nowTime < endTime) nowTime += 60 * 24

                    endTime += 60 * 24
                }
                Log.d("debug", "isWorkTime = $nowTime - $beginTime,$endTime")
                return beginTime <= nowTime && nowTime <= endTime
            }
            // Without both begin and end times, it is never work time.
            return false
        }

    /**
     * 분 단위의 자동전송시간간격(최소 30분, 최대는 무한대)
     */
    val intervalMinutes: Int
        get() {
            try {
                // "10" gives 30 and "45" gives 45. Null or non-numeric text falls through to 0,
                // not to the 30 floor.
                return Math.max(Integer.parseInt(intervalTime), 30)
            } catch (ex: Exception) {
            }

            return 0
        }
    /**
     * 30 minutes gives 1,800,000 ms, and an interval of 0 stays 0 ms.
     */
    val intervalMillis: Long
        get() = intervalMinutes * 60 * 1000L

    /**
     * Raw strings are compared, so "9:00" and "09:00" count as different settings even though they
     * parse the same.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is FilialSetting) return false

        if (this.filialId != other.filialId) return false
        if (this.serverId != other.serverId) return false
        if (this.projectCode != other.projectCode) return false
        if (this.intervalTime != other.intervalTime) return false
        if (this.beginTime != other.beginTime) return false
        if (this.endTime != other.endTime) return false
        if (this.workDaysCount != other.workDaysCount) return false

        return true
    }

    /**
     * Uses the same seven fields as equals, with null strings hashing to 0, so equal objects get
     * equal hashes.
     */
    override fun hashCode(): Int {
        var result = filialId
        result = 31 * result + (serverId.hashCode())
        result = 31 * result + (projectCode.hashCode())
        result = 31 * result + (intervalTime?.hashCode() ?: 0)
        result = 31 * result + (beginTime?.hashCode() ?: 0)
        result = 31 * result + (endTime?.hashCode() ?: 0)
        result = 31 * result + (workDaysCount?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "FilialSetting(filialId=$filialId, serverId=$serverId, projectCode=$projectCode, intervalTime=$intervalTime, beginTime=$beginTime, endTime=$endTime, workDaysCount=$workDaysCount)"
    }


}
