/*
 * Arms two alarms on the scheduler receiver: a repeating inexact boot alarm that lets it re-arm,
 * and one exact alarm at the soonest upcoming begin or end of any configured work time.
 * nextWorkTimeChange turns each setting's times into the next wall-clock instant and takes the
 * earliest. scheduleExactAlarm cancels the alarm when none is left.
 */
package scheduler

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import gpstrack.plugin.TrackRepository
import uz.greenwhite.gps_tracking_plugin.services.SchedulerReceiver
import java.util.Calendar

/**
 * The GPS tracking's alarms, aimed at the GPS SchedulerReceiver: a boot alarm every fifteen
 * minutes that re-arms the exact alarm (START_EXACT_ALARM), and the exact alarm itself, at the
 * next minute a configured setting's work time begins or ends (WORK_TIME), on which the receiver
 * starts or stops GpsTrackService.
 */
object AlarmScheduler {
    const val START_EXACT_ALARM = "Scheduler.START_EXACT_ALARM"
    const val WORK_TIME = "Scheduler.WORK_TIME"

    fun scheduleBootAlarms(ctx: Context) {
        // The first firing is one interval from now, then roughly every fifteen minutes; being
        // inexact, the system may batch it.
        val interval = AlarmManager.INTERVAL_FIFTEEN_MINUTES
        alarmManager(ctx).setInexactRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + interval, interval, broadcast(ctx, START_EXACT_ALARM))
    }

    /** Replaces the exact alarm; with no configured setting there is none. */
    fun scheduleExactAlarm(ctx: Context) {
        val alarmManager = alarmManager(ctx)
        val operation = broadcast(ctx, WORK_TIME)
        // cancel returns Unit, so with no upcoming change any pending alarm is cancelled and the
        // method ends here.
        val at = nextWorkTimeChange(ctx) ?: return alarmManager.cancel(operation)
        // Without the exact-alarm permission (API 31+) the alarm may come a little late.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S || alarmManager.canScheduleExactAlarms()) {
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, at, operation)
        } else {
            alarmManager.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, at, operation)
        }
    }

    /** The end minute is still work time, so work time is over a minute after it. */
    private fun nextWorkTimeChange(ctx: Context): Long? {
        val now = Calendar.getInstance()
        // Settings missing either time are skipped, so a setting with only a begin time never
        // moves the alarm.
        return TrackRepository.getSettings(ctx).filter { it.isConfigured && !it.beginTime.isNullOrEmpty() && !it.endTime.isNullOrEmpty() }
            .flatMap { listOf(it.parseMinutes(it.beginTime!!), it.parseMinutes(it.endTime!!) + 1) }
            .map { minutes ->
                (now.clone() as Calendar).apply {
                    set(Calendar.HOUR_OF_DAY, 0); set(Calendar.MINUTE, minutes); set(Calendar.SECOND, 0); set(Calendar.MILLISECOND, 0)
                    // Calendar is lenient, so minute 570 on hour 0 becomes 09:30. A time not
                    // strictly after now moves to tomorrow: at 18:00:30 a 09:00 begin gives
                    // tomorrow 09:00, while an 18:00 end gives today 18:01, the earlier of the
                    // two.
                    if (!after(now)) add(Calendar.DAY_OF_YEAR, 1)
                }.timeInMillis
            }.minOrNull()
    }

    private fun alarmManager(ctx: Context) = ctx.getSystemService(Context.ALARM_SERVICE) as AlarmManager

    /**
     * Request code 0 is shared, but the two actions make the intents differ, so each action keeps
     * its own PendingIntent and FLAG_UPDATE_CURRENT replaces only that one.
     */
    private fun broadcast(ctx: Context, action: String): PendingIntent = PendingIntent.getBroadcast(ctx, 0,
        Intent(ctx, SchedulerReceiver::class.java).setAction(action), PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
}
