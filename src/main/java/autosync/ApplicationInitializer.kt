/*
 * Provides a default initialize that schedules AlarmScheduler's repeating alarm.
 */
package autosync

import android.content.Context
import app.scheduler.AlarmScheduler

interface ApplicationInitializer {

    fun initialize(applicationContext: Context) {
        AlarmScheduler.scheduleRepeating(applicationContext)
    }
}
