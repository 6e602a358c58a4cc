/*
 * Registers a repeating wake-up alarm that broadcasts to SchedulerReceiver about once a minute,
 * with the first delivery one minute from now.
 */
package app.scheduler

import android.annotation.SuppressLint
import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.SystemClock
import uz.greenwhite.auto_sync.worker.SchedulerReceiver

object AlarmScheduler {

    @SuppressLint("WrongConstant")
    private fun getBroadcastIntent(context: Context): PendingIntent {
        val intent = Intent(context, SchedulerReceiver::class.java)
        // Android 12 and later require an explicit mutability flag. Request code 0 and
        // FLAG_UPDATE_CURRENT make every call reuse the same PendingIntent, so scheduling again
        // replaces the earlier alarm instead of adding another.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) PendingIntent.getBroadcast(
            context,
            0,
            intent,
            PendingIntent.FLAG_MUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        ) else PendingIntent.getBroadcast(
            context,
            0,
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT
        )
    }

    fun scheduleRepeating(context: Context) {
        val pendingIntent: PendingIntent = getBroadcastIntent(context)
        val alarmManager: AlarmManager =
            context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        val triggerTime = SystemClock.elapsedRealtime() + 60 * 1000
        val intervalMillis = (60 * 1000).toLong()
        // Inexact repeating lets the system batch deliveries, so ticks may drift from the 60000 ms
        // interval. ELAPSED_REALTIME_WAKEUP keeps counting during sleep and wakes the device.
        alarmManager.setInexactRepeating(
            AlarmManager.ELAPSED_REALTIME_WAKEUP,
            triggerTime,
            intervalMillis,
            pendingIntent
        )
    }

}
