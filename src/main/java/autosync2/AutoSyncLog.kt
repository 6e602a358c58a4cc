/*
 * Defines the Room row for one auto-sync run, stored in auto_sync_log_tables with every measured
 * value kept as text. The create factory fills all columns from the caller's strings and adds an
 * expiry date one month ahead in yyyyMMdd form, which LogDao's purge compares against today's
 * date. toMap turns a row back into a map keyed by column name.
 */
package autosync2

import androidx.annotation.NonNull
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import java.util.Calendar
import java.util.Locale

/**
 * server_id, filial_id and expiry_time are indexed, matching the columns used by LogDao's lookup
 * by server and filial and by its expiry delete.
 */
@Entity(tableName = "auto_sync_log_tables")
class AutoSyncLog(
        @PrimaryKey @NonNull @ColumnInfo(name = "auto_sync_log_id") val autoSyncLogId: String,
        @ColumnInfo(name = "server_id", index = true) val serverId: String,
        @ColumnInfo(name = "filial_id", index = true) val filialId: String,
        @ColumnInfo(name = "job_request_time") val jobRequestTime: String,
        @ColumnInfo(name = "job_start_time") val jobStartTime: String,
        @ColumnInfo(name = "entries_count") val entriesCount: String,
        @ColumnInfo(name = "body_size_byte") val bodySizeByte: String,
        @ColumnInfo(name = "result_data_size_byte") val resultDataSizeByte: String,
        @ColumnInfo(name = "status_code") val statusCode: String,
        @ColumnInfo(name = "network_type") val networkType: String,
        @ColumnInfo(name = "battery_level") val batteryLevel: String,
        @ColumnInfo(name = "error_message") val errorMessage: String,
        @ColumnInfo(name = "time_zone") val timeZone: String,
        @ColumnInfo(name = "stacktrace") val stacktrace: String,
        @ColumnInfo(name = "job_end_time") val jobEndTime: String,
        @ColumnInfo(name = "sync_kind") val syncKind: String,

        /**
         * On delete log where expiry_time < NOW
         */
        @ColumnInfo(name = "expiry_time", index = true) val expiryTime: String,

        @ColumnInfo(name = "extra_sync_status_code") val extraSyncStatusCode: String,
        @ColumnInfo(name = "extra_sync_error_message") val extraSyncErrorMessage: String
) {

  /**
   * Keys mirror the column names; expiry_time is not included, so the map carries the sync data
   * but not the purge date.
   */
  fun toMap(): Map<String, String> {
    return mapOf(
            "auto_sync_log_id" to autoSyncLogId,
            "server_id" to serverId,
            "filial_id" to filialId,
            "job_request_time" to jobRequestTime,
            "job_start_time" to jobStartTime,
            "entries_count" to entriesCount,
            "body_size_byte" to bodySizeByte,
            "result_data_size_byte" to resultDataSizeByte,
            "status_code" to statusCode,
            "network_type" to networkType,
            "battery_level" to batteryLevel,
            "error_message" to errorMessage,
            "time_zone" to timeZone,
            "stacktrace" to stacktrace,
            "job_end_time" to jobEndTime,
            "sync_kind" to syncKind,
            "extra_sync_status_code" to extraSyncStatusCode,
            "extra_sync_error_message" to extraSyncErrorMessage
    )
  }

  companion object {

    /**
     * Argument order follows the constructor, except that the caller cannot pass expiry_time;
     * batteryInfo fills the battery_level column.
     */
    fun create(
            logId: String, serverId: String, filialId: String, jobRequestTime: String,
            jobStartTime: String, entriesCount: String, bodySizeByte: String,
            resultDataSizeByte: String, statusCode: String, networkType: String, batteryInfo: String,
            errorMessage: String, timeZone: String, stacktrace: String, jobEndTime: String, syncKind: String,
            extraSyncStatusCode: String, extraSyncErrorMessage: String
    ): AutoSyncLog {
      val gc = Calendar.getInstance()
      // Calendar clamps the day of month when adding a month, so 31 January becomes the last day
      // of February rather than spilling into March.
      gc.add(Calendar.MONTH, 1)
      val year = gc.get(Calendar.YEAR)
      // Calendar.MONTH is zero-based, hence the +1. On 15 March 2024 the shifted date is 15 April,
      // month reads 3 + 1 = 4, and the expiry string becomes "20240415".
      val month = gc.get(Calendar.MONTH) + 1
      val day = gc.get(Calendar.DAY_OF_MONTH)

      return AutoSyncLog(logId, serverId, filialId, jobRequestTime, jobStartTime,
              entriesCount, bodySizeByte, resultDataSizeByte, statusCode, networkType, batteryInfo, errorMessage,
              timeZone, stacktrace, jobEndTime, syncKind, buildExpiryDate(year, month, day),

              // new fields
              extraSyncStatusCode, extraSyncErrorMessage
      )
    }

    /**
     * Joins the values as an eight-digit yyyyMMdd string, zero-padded so that it compares with the
     * expired-log delete's strftime('%Y%m%d'); buildExpiryDate(2024, 2, 3) returns "20240203".
     */
    fun buildExpiryDate(y: Int, m: Int, d: Int): String {
      // Locale.ROOT keeps the digits ASCII whatever the device locale, which the text comparison
      // in the SQL delete relies on.
      return String.format(Locale.ROOT, "%04d%02d%02d", y, m, d)
    }
  }
}
