/*
 * Reads and writes sync log rows, purging expired ones each time a row is added through insert
 * rather than insertEntry.
 */
package autosync2

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
abstract class LogDao {

  /**
   * Today's local date is joined as yyyyMMdd, so a row expiring "20240415" survives through 15
   * April and is deleted from 16 April.
   */
  @Query(
          "DELETE FROM auto_sync_log_tables " +
                  "WHERE expiry_time < (strftime('%Y','now', 'localtime') || strftime('%m', 'now', 'localtime') || strftime('%d', 'now', 'localtime'))"
  )
  abstract fun deleteExpired()

  @Query("SELECT * FROM auto_sync_log_tables WHERE auto_sync_log_id = :autoSyncLogId")
  abstract fun findById(autoSyncLogId: String): AutoSyncLog?

  @Query("SELECT * FROM auto_sync_log_tables WHERE server_id = :serverId AND filial_id = :filialId order by job_request_time desc limit 20")
  abstract fun findByServerAndFilial(serverId: String, filialId: String): List<AutoSyncLog>

  /**
   * REPLACE means a log with an existing id overwrites the earlier row.
   */
  @Insert(onConflict = OnConflictStrategy.REPLACE)
  abstract fun insertEntry(entry: AutoSyncLog)

  fun insert(value: AutoSyncLog) {
    deleteExpired()
    insertEntry(value)
  }
}
