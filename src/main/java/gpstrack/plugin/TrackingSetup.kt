/*
 * Runs the plugin's startup from a default interface method: it creates the database, then
 * schedules alarms and background workers.
 */
package gpstrack.plugin

import android.content.Context
import scheduler.AlarmScheduler
import uz.greenwhite.gps_tracking_plugin.db.GpsTrackingDatabase
import uz.greenwhite.gps_tracking_plugin.services.MyWorker
import uz.greenwhite.gps_tracking_plugin.services.SendGpsWorker

interface TrackingSetup {
    fun initialize(applicationContext: Context) {
        // The database is created before any alarm or worker is scheduled.
        GpsTrackingDatabase.createDatabase(applicationContext)
        AlarmScheduler.scheduleBootAlarms(applicationContext)
        AlarmScheduler.scheduleExactAlarm(applicationContext)
        MyWorker.ensureScheduled(applicationContext)
        SendGpsWorker.scheduleSendWork(applicationContext)
    }

}
