/*
 * A broadcast entry point that keeps the tracking machinery scheduled. On boot it schedules the
 * alarms and both background workers. On START_EXACT_ALARM it only schedules the exact alarm
 * again. Any other intent, or a null one, brings GpsTrackService in line with work time and passes
 * the tracking or GPS state to LocationAlarmScheduler.
 */
package uz.greenwhite.gps_tracking_plugin.services

import alarm.LocationAlarmScheduler
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.location.LocationManager
import android.util.Log
import gpstrack.plugin.TrackRepository
import scheduler.AlarmScheduler

class SchedulerReceiver : BroadcastReceiver() {
    override fun onReceive(ctx: Context, intent: Intent?) {
        if (intent != null && Intent.ACTION_BOOT_COMPLETED == intent.action) {
            // bootstrap
            AlarmScheduler.let { it ->
                {
                    context: Context ->
                    run {
                        it.scheduleBootAlarms(context)
                        it.scheduleExactAlarm(context)
                        MyWorker.ensureScheduled(context)
                        SendGpsWorker.scheduleSendWork(context)
                    }
                }
            }.invoke(ctx)
        } else {
            if (intent != null && AlarmScheduler.START_EXACT_ALARM == intent.action) {
                AlarmScheduler.scheduleExactAlarm(ctx)
            }
            // Reached for every action other than START_EXACT_ALARM, including a null intent.
            if (intent == null || AlarmScheduler.START_EXACT_ALARM != intent.action) {
                // keep the tracking service in line with the work time
                val isWorkTime = TrackRepository.isAnyWorkTime(ctx, TrackRepository.getClientIds(ctx))
                // Read before updateService, so it reflects whether the service ran before any
                // start this broadcast triggers.
                val isServiceRunning = GpsTrackService.isServiceRunning(ctx)
                GpsTrackService.updateService(ctx, isWorkTime)
                Log.d("GpsTrackSetting", "isGpsTrackWorkTime=$isWorkTime")
                // A service that was not running in work time starts tracking. One already running
                // in work time gets the current GPS provider state. Outside work time,
                // updateService has already stopped the service.
                if (!isServiceRunning && isWorkTime) {
                    LocationAlarmScheduler.from(ctx).startTracking()
                }else if (isWorkTime){
                val locationManager: LocationManager =
                        ctx.getSystemService(Context.LOCATION_SERVICE) as LocationManager
	// Any exception from the provider check is swallowed, so the broadcast still finishes.
	try {
                                        if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                                            LocationAlarmScheduler.from(ctx).onGpsEnabled()

                                        } else {
                                            LocationAlarmScheduler.from(ctx).onGpsDisabled()

                                        }
}catch (_:Exception){}
                }
            }
        }
    }
}
