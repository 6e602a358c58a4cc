/*
 * Describes one sync job for a server and filial. It holds tape and entries file paths, optional
 * extra-tape and available-ids paths, and an auto-sync log id, all mapped by Gson names. toParams
 * flattens it into a string map under those same keys. create builds an instance with empty paths
 * and the log id taken from defaultValue.
 */
package sync

import com.google.gson.annotations.SerializedName

class SyncInfo(
    @SerializedName("server_id")
    val serverId: String,
    @SerializedName("filial_id")
    val filialId: Int,
    @SerializedName("tape_file_path")
    val tapeFilePath: String,
    @SerializedName("entries_file_path")
    val entriesFilePath: String,
    @SerializedName("auto_sync_log_id")
    private val autoSyncLogId: String,
    @SerializedName("extra_tape_file_path")
    val extraTapeFilePath: String?,
    @SerializedName("available_ids_file_path")
    val availableIdsFilePath: String?
) {
    fun toParams(): Map<String, String> {
        return mapOf(
            Pair("server_id", serverId),
            Pair("filial_id", filialId.toString()),
            Pair("tape_file_path", tapeFilePath),
            Pair("entries_file_path", entriesFilePath),
            Pair("auto_sync_log_id", autoSyncLogId),
            Pair("extra_tape_file_path", extraTapeFilePath?:""),
            Pair("available_ids_file_path", availableIdsFilePath?:"")
        )
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is SyncInfo) return false

        if (this.serverId != other.serverId) return false
        if (this.filialId != other.filialId) return false
        if (this.tapeFilePath != other.tapeFilePath) return false
        if (this.entriesFilePath != other.entriesFilePath) return false
        // autoSyncLogId is private but still takes part in equality and the hash.
        if (this.autoSyncLogId != other.autoSyncLogId) return false
        if (this.extraTapeFilePath != other.extraTapeFilePath) return false
        if (this.availableIdsFilePath != other.availableIdsFilePath) return false
        return true
    }

    override fun hashCode(): Int {
        var result = serverId.hashCode()
        result = 31 * result + (filialId)
        result = 31 * result + (tapeFilePath.hashCode())
        result = 31 * result + (entriesFilePath.hashCode())
        result = 31 * result + (autoSyncLogId.hashCode())
        result = 31 * result + (extraTapeFilePath?.hashCode() ?: 0)
        result = 31 * result + (availableIdsFilePath?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "SyncInfo(serverId=$serverId, filialId=$filialId, tapeFilePath=$tapeFilePath, entriesFilePath=$entriesFilePath, autoSyncLogId=$autoSyncLogId, extraSyncTapeFilePath=$extraTapeFilePath, availableIdsFilePath=$availableIdsFilePath)"
    }

    companion object {

        /**
         * A private var behind a read-only public getter, so outside code can read the value but
         * never change it.
         */
        private var DEFAULT_VALUE = "-1"

        val defaultValue: String
            get() = DEFAULT_VALUE

        fun create(serverId: String, filialId: Int): SyncInfo {
            // Arguments are positional: the fifth is the log id. The optional paths are "" rather
            // than null, so such an instance is not equal to one holding null paths.
            return SyncInfo(serverId, filialId, "", "", defaultValue,"","")
        }
    }
}
