/*
 * Callback pair that a scheduled sync reports to, once as it starts and once as it ends.
 */
package sync

/** Hears when a scheduled sync of a filial starts and when it has finished. */
interface SyncListener {
    fun onSyncStarted(syncInfo: SyncInfo)

    fun onSyncFinished(syncInfo: SyncInfo)
}
