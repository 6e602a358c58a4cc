/*
 * Collects the measurements of one sync run through chained setters and turns them into an
 * AutoSyncLog. Each setter stores its value and returns the same object, so calls can be strung
 * together before toAutoSyncLog. Values left unset stay null and are written as empty strings, and
 * numbers are written as decimal text.
 */
package autosync2

class SyncInfo(private val serverId: String, private val filialId: Int) {

  private var jobStartTime: Long? = null
  private var jobRequestTime: Long? = null
  private var jobEndTime: Long? = null
  private var entriesCount: Int? = null
  private var bodySizeByte: Long? = null
  private var resultDataSizeByte: Long? = null
  private var statusCode: Int? = null
  private var networkType: String? = null
  private var batteryLevel: Int? = null
  private var errorMessage: String? = null
  private var timeZone: String? = null
  private var stacktrace: String? = null
  private var syncKind: String? = null
  private var extraSyncErrorMessage: String? = null
  /**
   * Captured once at construction. Its millisecond value becomes the log id, so every call to
   * toAutoSyncLog on one object yields the same id and, through the REPLACE insert, the same row.
   */
  private val createdAt = System.currentTimeMillis()
  private var extraSyncStatusCode: Int? = null

  companion object {
    fun create(serverId: String, filialId: Int): SyncInfo {
      return SyncInfo(serverId, filialId)
    }
  }

  fun setBatteryLevel(batteryLevel: Int): SyncInfo {
    this.batteryLevel = batteryLevel
    return this
  }

  /**
   * Unlike most setters, this one and setResultDataSizeByte accept null, which clears a previously
   * set size back to an empty column.
   */
  fun setBodySizeByte(bodySizeByte: Long?): SyncInfo {
    this.bodySizeByte = bodySizeByte
    return this
  }

  fun setErrorMessage(errorMessage: String): SyncInfo {
    this.errorMessage = errorMessage
    return this
  }
  fun setExtraSyncErrorMessage(errorMessage: String): SyncInfo {
    this.extraSyncErrorMessage = errorMessage
    return this
  }

  fun setExtraSyncStatusCode(extraSyncStatusCode: Int) : SyncInfo {
    this.extraSyncStatusCode = extraSyncStatusCode
    return this
  }

  fun setJobEndTime(jobEndTime: Long): SyncInfo {
    this.jobEndTime = jobEndTime
    return this
  }

  fun setJobRequestTime(jobRequestTime: Long): SyncInfo {
    this.jobRequestTime = jobRequestTime
    return this
  }

  fun setJobStartTime(jobStartTime: Long): SyncInfo {
    this.jobStartTime = jobStartTime
    return this
  }


  fun setResultDataSizeByte(resultDataSizeByte: Long?): SyncInfo {
    this.resultDataSizeByte = resultDataSizeByte
    return this
  }

  fun setStatusCode(statusCode: Int): SyncInfo {
    this.statusCode = statusCode
    return this
  }

  fun setSyncKind(syncKind: String): SyncInfo {
    this.syncKind = syncKind
    return this
  }

  fun setTimeZone(timeZone: String): SyncInfo {
    this.timeZone = timeZone
    return this
  }

  /**
   * Filial id 7 becomes "7" and an unset status code becomes ""; the expiry date is added by
   * AutoSyncLog.create, not here.
   */
  fun toAutoSyncLog(): AutoSyncLog {
    return AutoSyncLog.create(
      createdAt.toString(),
      serverId,
      filialId.toString(),
      jobRequestTime?.toString() ?: "",
      jobStartTime?.toString() ?: "",
      entriesCount?.toString() ?: "",
      bodySizeByte?.toString() ?: "",
      resultDataSizeByte?.toString() ?: "",
      statusCode?.toString() ?: "",
      networkType ?: "",
      batteryLevel?.toString() ?: "",
      errorMessage ?: "",
      timeZone ?: "",
      stacktrace ?: "",
      jobEndTime?.toString() ?: "",
      syncKind ?: "",
      extraSyncStatusCode?.toString() ?: "",
      extraSyncErrorMessage ?: ""
    )
  }
}
