/*
 * Calls SchedulerReceiver.onReceive directly with bare action intents, after the app has started
 * and location permission is granted. Settings go in through the gps_tracking_plugin channel. The
 * tests read the receiver's alarms from the shadow AlarmManager, the unique work from WorkManager,
 * and the services started or stopped on the shadow context.
 */
package uz.greenwhite.gps_tracking_plugin.services

import android.Manifest
import android.app.AlarmManager
import android.content.Intent
import androidx.work.WorkInfo
import androidx.work.WorkManager
import gpsdata.GpsDataStore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import scheduler.AlarmScheduler
import testing.AppTestBase
import java.util.Calendar

class SchedulerReceiverTest : AppTestBase() {
    @Before
    fun start() {
        startApp()
        shadowOf(context).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
    }

    /**
     * The settings are for client s1, with distance 20, interval 30 and seven work days. Only the
     * filial and the hours vary.
     */
    private fun saveSetting(filialId: String, begin: String = "00:00", end: String = "23:59") = dart.call("gps_tracking_plugin", "save_setting",
        mapOf("client_id" to "s1", "filial_id" to filialId, "distance" to "20", "interval_time" to "30", "begin_time" to begin, "end_time" to end, "work_days_count" to "7"))

    private fun receive(action: String) = SchedulerReceiver().onReceive(context, Intent(action))

    /** The GPS receiver's alarms, by action. */
    private fun alarms() = shadowOf(context.getSystemService(AlarmManager::class.java)).scheduledAlarms
        .mapNotNull { alarm -> shadowOf(alarm.operation ?: return@mapNotNull null).savedIntent.takeIf { it.component?.className == SchedulerReceiver::class.java.name }?.let { it.action to alarm } }
        .toMap()

    /**
     * Unique work is named after the worker's class, and single() requires exactly one entry.
     */
    private fun enqueued(worker: Class<*>) = WorkManager.getInstance(context).getWorkInfosForUniqueWork(worker.name).get().single().state

    @Test
    fun setUpAndBootScheduleTheAlarmsAndBothWorkers() {
        // Starting the app alone enqueues both workers and sets the exact alarm to repeat every
        // fifteen minutes. There is no WORK_TIME alarm yet, because no setting exists.
        assertEquals(WorkInfo.State.ENQUEUED, enqueued(MyWorker::class.java))
        assertEquals(WorkInfo.State.ENQUEUED, enqueued(SendGpsWorker::class.java))
        assertEquals(AlarmManager.INTERVAL_FIFTEEN_MINUTES, alarms()[AlarmScheduler.START_EXACT_ALARM]!!.interval)
        assertNull(alarms()[AlarmScheduler.WORK_TIME])

        saveSetting("f1", end = "23:58")
        receive(Intent.ACTION_BOOT_COMPLETED)

        val midnight = Calendar.getInstance().apply { add(Calendar.DAY_OF_YEAR, 1); set(Calendar.HOUR_OF_DAY, 0); set(Calendar.MINUTE, 0); set(Calendar.SECOND, 0); set(Calendar.MILLISECOND, 0) }
        val at = alarms()[AlarmScheduler.WORK_TIME]!!.triggerAtTime
        // The check accepts the next midnight or one minute before it.
        assertTrue(at == midnight.timeInMillis || at == midnight.timeInMillis - 60_000)
        // Boot only schedules and starts no service.
        assertNull(shadowOf(context).nextStartedService)
    }

    @Test
    fun theExactAlarmBroadcastOnlyReArmsTheExactAlarm() {
        // Seconds and milliseconds are cut because begin_time only holds hours and minutes.
        val inOneHour = Calendar.getInstance().apply { add(Calendar.HOUR_OF_DAY, 1); set(Calendar.SECOND, 0); set(Calendar.MILLISECOND, 0) }
        saveSetting("f1", begin = String.format("%02d:%02d", inOneHour.get(Calendar.HOUR_OF_DAY), inOneHour.get(Calendar.MINUTE)), end = "23:59")
        saveSetting("f2")

        receive(AlarmScheduler.START_EXACT_ALARM)

        // f2 already covers the whole day, so the next change comes from f1's begin. The WORK_TIME
        // alarm lands exactly there.
        assertEquals(inOneHour.timeInMillis, alarms()[AlarmScheduler.WORK_TIME]!!.triggerAtTime)
        assertNull(shadowOf(context).nextStartedService)
    }

    @Test
    fun otherBroadcastsStartOrStopTheServiceByWorkTime() {
        saveSetting("f1")
        receive(AlarmScheduler.WORK_TIME)
        assertEquals(GpsTrackService::class.java.name, shadowOf(context).nextStartedService.component!!.className)
        // Starting the service also adds one entry to GpsDataStore.
        assertEquals(1, GpsDataStore.get(context).snapshot().size)

        // Turning off the only filial takes the client out of work time, so the next WORK_TIME
        // broadcast stops the service.
        dart.call("gps_tracking_plugin", "tracking_disable", mapOf("client_id" to "s1", "filial_id" to "f1", "disable" to "Y"))
        receive(AlarmScheduler.WORK_TIME)
        assertEquals(GpsTrackService::class.java.name, shadowOf(context).nextStoppedService.component!!.className)
    }

    @Test
    fun myWorkerKeepsTheServiceInLineWithWorkTime() {
        saveSetting("f1")
        assertNull(shadowOf(context).nextStartedService)
        // Saving a setting starts nothing by itself. The service starts only once the due MyWorker
        // runs.
        work.runDue()
        assertEquals(GpsTrackService::class.java.name, shadowOf(context).nextStartedService.component!!.className)
    }
}
