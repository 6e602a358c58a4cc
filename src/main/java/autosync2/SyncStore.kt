/*
 * Declares the storage operations of auto-sync: server and filial settings, stamps, per-filial
 * sync info and times, and run logs. One shared implementation is held in the companion.
 */
package autosync2

import android.content.Context
import sync.FilialSetting
import sync.SyncInfo as FilialSyncInfo
import sync.ServerConfig
import uz.greenwhite.auto_sync.ref.AutoSyncDatabase

interface SyncStore {

  fun getServers(): List<ServerConfig>

  fun findServer(ctx: Context, serverId: String?): ServerConfig?

  fun getFilialsForServer(serverId: String): List<FilialSetting>

  fun getLastStamp(ctx: Context, serverId: String?, filialId: Int?): String

  fun getSyncInfo(serverId: String, filialId: Int): FilialSyncInfo?

  fun saveLog(log: AutoSyncLog)

  fun isSendingSeparatelyDisabled(): Boolean

  fun saveSyncInfo(syncInfo: FilialSyncInfo)

  fun getLastSyncTime(serverId: String, filialId: Int): Long

  fun saveLastSyncTime(serverId: String, filialId: Int, lastSyncTime: Long)

  companion object {

    private var instance: SyncStore? = null

    // The database is only required for the first call; later calls return the cached store
    @Throws(Exception::class)
    fun getInstance(database: AutoSyncDatabase?): SyncStore {
      // Once created, the cached store is returned even if a different database is passed.
      if (instance != null) {
        return instance!!
      }
      if (database == null) {
        throw Exception("AutoSyncDatabase must be not null")
      }
      instance = SyncStoreImpl(database)
      return instance!!
    }
  }
}
