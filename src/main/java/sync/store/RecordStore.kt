/*
 * Base class for SyncRecord storage that adds save listeners keyed by record code, while
 * subclasses implement save, load and loadAll. saveAndNotify stores the record first, then calls
 * the listeners for its code. When listenAll is true, it also calls the global listeners kept
 * under the "" key. A listener's exception is printed and skipped, so the other listeners still
 * run.
 */
package sync.store

abstract class RecordStore {

    /**
     * A plain HashMap of code to listener lists, with no synchronization around adds, removes or
     * notification.
     */
    private val listeners = HashMap<String, ArrayList<OnSaveListener>>()

    abstract fun save(value: SyncRecord)

    abstract fun load(serverId: String, code: String): SyncRecord?

    abstract fun loadAll(code: String): List<SyncRecord>

    fun addGlobalListener(onSaveListener: OnSaveListener) {
        addListener("", onSaveListener)
    }

    fun removeGlobalListener(onSaveListener: OnSaveListener) {
        removeListener("", onSaveListener)
    }

    fun saveAndNotifyAll(value: SyncRecord) {
        saveAndNotify(value, true)
    }

    fun saveAndNotify(value: SyncRecord, listenAll: Boolean) {
        // If save throws, notification never happens.
        save(value)
        notifyListeners(value, listenAll)
    }

    fun notifyListeners(value: SyncRecord, listenAll: Boolean) {
        if (listeners.containsKey(value.code)) {
            for (listener in listeners[value.code]!!) {
                try {
                    listener.onSave(value)
                } catch (ex: Exception) {
                    ex.printStackTrace()
                }

            }
        }

        if (listenAll && listeners.containsKey("")) {
            for (listener in listeners[""]!!) {
                try {
                    listener.onSave(value)
                } catch (ex: Exception) {
                    ex.printStackTrace()
                }

            }
        }
    }

    fun addListener(code: String, onSaveListener: OnSaveListener) {
        if (listeners.containsKey(code)) {
            listeners[code]!!.add(onSaveListener)
        } else {
            // This local list shadows the field, so the map is reached through this.listeners.
            val listeners = ArrayList<OnSaveListener>()
            listeners.add(onSaveListener)
            this.listeners[code] = listeners
        }
    }

    fun removeListener(code: String, onSaveListener: OnSaveListener) {
        if (listeners.containsKey(code)) {
            // Removes only the first matching occurrence. A listener added twice stays registered
            // once and is still notified. An emptied list stays in the map.
            listeners[code]!!.remove(onSaveListener)
        }
    }

    companion object
}
