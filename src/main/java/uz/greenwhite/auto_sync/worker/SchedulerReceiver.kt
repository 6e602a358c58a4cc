/*
 * Receives broadcasts that trigger auto-sync passes. On boot-completed it first reschedules the
 * repeating alarm. For every intent it then reads the stored servers from SyncStore, walks each
 * server's filials and enqueues a SyncWorker job for those that are due. SyncManager's current
 * listener is told when each job starts and, through the enqueue callback, when it finishes.
 */
package uz.greenwhite.auto_sync.worker

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log
import autosync2.SyncStore
import sync.SyncInfo
import app.scheduler.AlarmScheduler
import sync.SyncManager
import uz.greenwhite.auto_sync.ref.AutoSyncDatabase

class SchedulerReceiver : BroadcastReceiver() {
    override fun onReceive(ctx: Context, intent: Intent?) {
        // Null or non-boot intents skip rescheduling but still run the sync pass below.
        if (intent != null && Intent.ACTION_BOOT_COMPLETED == intent.action) {
            AlarmScheduler.scheduleRepeating(ctx)
        }
        //sync
        try {
            val syncStore = SyncStore.getInstance(AutoSyncDatabase.getInstance(ctx))
            val servers = syncStore.getServers()
            for (info in servers) {
                // Servers lacking a server id, filial id or project code are skipped entirely, so
                // none of their filials sync.
                if (info.serverId.isEmpty() || info.filialId.isEmpty()) {
                    continue
                }
                if (info.projectCode.isEmpty()) {
                    continue
                }
                val filials = syncStore.getFilialsForServer(info.serverId)
                for (filial in filials) {
                    // Filials outside work time are skipped before their last sync time is read.
                    if (!filial.isWorkTime) {
                        continue
                    }
                    val lastSyncTime = syncStore.getLastSyncTime(info.serverId, filial.filialId)
                    // abs keeps the gap positive when the stored time lies ahead of the clock,
                    // e.g. last 10,000 at now 4,000 gives 6,000.
                    val difTime = Math.abs(System.currentTimeMillis() - lastSyncTime)
                    // filial.intervalMillis is the interval in milliseconds; zero means never, and
                    // e.g. 1,800,000 with a 120,000 gap skips this filial.
                    if ((filial.intervalMillis == 0L) || (difTime < filial.intervalMillis)) {
                        continue
                    }
                    val stamp = syncStore.getLastStamp(ctx, info.serverId, filial.filialId)
                    // instance may be null; then no start or finish notice is sent, but the job is
                    // still enqueued.
                    val listener = SyncManager.instance
                    listener?.onSyncStarted(SyncInfo.create(info.serverId, filial.filialId))
                    SyncWorker.enqueue(ctx, info.serverId, info.url,
                        info.credentials, info.projectCode, filial.filialId,
                        stamp, "", "",
                        true, null, null) {
                        syncInfo -> SyncManager.instance?.onSyncFinished(syncInfo)
                    }
                }
            }
        } catch (error: Exception) {
            Log.d("debug", "============ SchedulerReceiver.onReceive() ============")
            error.printStackTrace()
            Log.d("debug", "=======================================================")
        }
    }
}
