/*
 * Implements SyncStore on top of the generic RefEntry table and the log table. Each kind of data
 * uses its own code, with rows keyed by server id alone, by "serverId#filialId", or by the fixed
 * settings id "-1". Structured values are stored as Gson JSON text and decoded on read. Writes go
 * through RefDao.save, so listeners for the code and the global listeners are notified.
 */
package autosync2

import android.content.Context
import com.google.gson.Gson
import sync.FilialSetting
import sync.SyncInfo as FilialSyncInfo
import sync.ServerConfig
import uz.greenwhite.auto_sync.ref.AutoSyncDatabase

class SyncStoreImpl(private val db: AutoSyncDatabase) : SyncStore {

  private val settingsServerId = "-1"
  private val filialSettingsTable = "FILIAL_SETTINGS"
  private val serversTable = "SERVERS"
  private val lastStampTable = "LASTSTAMP"
  private val syncInfoTable = "SYNC_INFO"
  private val filialLastSyncTimeKey = "FILIAL_LAST_SYNC_TIME"
  /**
   * The DAOs and Gson are created on first use, not at construction.
   */
  private val gson: Gson by lazy { Gson() }
  private val refDao by lazy { db.getRefDao() }
  private val logDao by lazy { db.getLogDao() }
  private val disableSendingKey = "DISABLE_SENDING_ENTITIES_SEPARATELY"

  /**
   * Every server row is read whatever its server id, and rows with empty values are skipped before
   * decoding.
   */
  override fun getServers(): List<ServerConfig> = refDao.findAllByCode(serversTable)
    .filter { it.value.isNotEmpty() }
    .map { gson.fromJson(it.value, ServerConfig::class.java) }

  override fun findServer(ctx: Context, serverId: String?): ServerConfig? {
    if (serverId == null || serverId.isEmpty()) {
      return null
    }
    val refServer = refDao.findByServerAndCode(serverId, serversTable)
    if (refServer != null && refServer.value.isNotEmpty()) {
      return Gson().fromJson(refServer.value, ServerConfig::class.java)
    }
    return null
  }

  /**
   * All filial rows are decoded first and then kept only when their serverId matches, so the
   * filtering happens in memory.
   */
  override fun getFilialsForServer(serverId: String): List<FilialSetting> {
    return refDao.findAllByCode(filialSettingsTable)
      .filter { it.value.isNotEmpty() }
      .map { gson.fromJson(it.value, FilialSetting::class.java) }
      .filter { it.serverId == serverId }
  }

  override fun getLastStamp(ctx: Context, serverId: String?, filialId: Int?): String {
    if (serverId == null || serverId.isEmpty() || filialId == null) {
      return ""
    }
    // For server "s1" and filial 7 the key is "s1#7"; a missing row yields "", just as invalid
    // input does.
    return refDao.findByServerAndCode("$serverId#$filialId", lastStampTable)?.value ?: ""
  }

  override fun getSyncInfo(serverId: String, filialId: Int): FilialSyncInfo? {
    return refDao.findByServerAndCode("$serverId#$filialId", syncInfoTable)
            ?.takeIf { it.value.isNotEmpty() }
            ?.let { gson.fromJson(it.value, FilialSyncInfo::class.java) }
  }

  override fun saveLog(log: AutoSyncLog) {
    logDao.insert(log)
  }

  // True when the "disable sending entities separately" setting is "Y"
  override fun isSendingSeparatelyDisabled(): Boolean = try {
    refDao.findByServerAndCode(settingsServerId, disableSendingKey)
            ?.let {
              it
                      .value == "Y"
            } ?: false
  } catch (e: Exception) {
    e.printStackTrace()
    false
  }

  /**
   * Overwrites any earlier info for the same server and filial, because the key together with the
   * code forms the primary key.
   */
  override fun saveSyncInfo(syncInfo: FilialSyncInfo) {
    refDao.save(
            RefEntry.create(
                    "${syncInfo.serverId}#${syncInfo.filialId}",
                    syncInfoTable,
                    gson.toJson(syncInfo)
            )
    )
  }

  /**
   * Returns 0 when no row exists, when the value is empty, or when it is not a whole number.
   */
  override fun getLastSyncTime(serverId: String, filialId: Int): Long {
    return refDao.findByServerAndCode("$serverId#$filialId", filialLastSyncTimeKey)
      ?.takeIf { it.value.isNotEmpty() }
      ?.value
      ?.toLongOrNull()
      ?: 0L
  }

  override fun saveLastSyncTime(serverId: String, filialId: Int, lastSyncTime: Long) {
    refDao.save(RefEntry.create("$serverId#$filialId", filialLastSyncTimeKey, lastSyncTime.toString()))
  }
}
