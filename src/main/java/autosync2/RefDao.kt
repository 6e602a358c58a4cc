/*
 * Stores key-value RefEntry rows keyed by server and code, and runs in-memory callbacks after
 * saves. save and saveAndNotify insert first, then notify the listeners registered for the entry's
 * code, followed by the global listeners under the "" key when requested. Listeners live only in
 * this DAO object's map, not in the database.
 */
package autosync2

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
abstract class RefDao {

  // Listeners keyed by code; the "" key holds global listeners
  private val listeners = hashMapOf<String, ArrayList<OnSaveListener>>()

  @Insert(onConflict = OnConflictStrategy.REPLACE)
  abstract fun insert(entry: RefEntry)

  @Query("SELECT * FROM refentity WHERE server_id = :serverId AND code = :code")
  abstract fun findByServerAndCode(serverId: String, code: String): RefEntry?

  @Query("SELECT * FROM refentity WHERE code = :code")
  abstract fun findAllByCode(code: String): List<RefEntry>

  /**
   * Code-specific listeners run before global ones; an exception from one listener is printed and
   * the loop goes on to the next.
   */
  fun notifyListeners(value: RefEntry, notifyGlobalListeners: Boolean) {
    if (listeners.containsKey(value.code)) {
      listeners[value.code]!!.forEach { el ->
        try {
          el.onSaved(value)
        } catch (e: Exception) {
          e.printStackTrace()
        }
      }
    }
    if (notifyGlobalListeners && listeners.containsKey("")) {
      listeners[""]!!.forEach { el ->
        try {
          el.onSaved(value)
        } catch (e: Exception) {
          e.printStackTrace()
        }
      }
    }
  }

  fun removeGlobalListener(onSaveListener: OnSaveListener) {
    return removeListener("", onSaveListener)
  }

  /**
   * Removes one occurrence; the list stays in the map even when it becomes empty.
   */
  fun removeListener(code: String, onSaveListener: OnSaveListener) {
    if (listeners.containsKey(code)) {
      listeners[code]!!.remove(onSaveListener)
    }
  }

  fun save(value: RefEntry) {
    return saveAndNotify(value, true)
  }

  /**
   * Calling insert directly skips every listener, and an insert that throws stops before any
   * listener runs.
   */
  fun saveAndNotify(value: RefEntry, notifyGlobalListeners: Boolean) {
    insert(value)
    notifyListeners(value, notifyGlobalListeners)
  }

  fun addGlobalListener(onSaveListener: OnSaveListener) {
    return addListener("", onSaveListener)
  }

  /**
   * The same listener may be added twice and is then called twice per save.
   */
  fun addListener(code: String, onSaveListener: OnSaveListener) {
    if (listeners.containsKey(code)) {
      listeners[code]!!.add(onSaveListener)
    } else {
      val ar: ArrayList<OnSaveListener> = ArrayList()
      ar.add(onSaveListener)
      listeners[code] = ar
    }
  }

  companion object
}
