/*
 * Keeps at most one listener: register replaces any earlier one, and the volatile field lets other
 * threads see the change at once.
 */
package sync

/** Holds the one sync listener: the auto-sync plugin registers itself while it is attached. */
object SyncManager {
    @Volatile
    var instance: SyncListener? = null
        private set

    fun register(listener: SyncListener) {
        instance = listener
    }

    fun unregister() {
        instance = null
    }
}
