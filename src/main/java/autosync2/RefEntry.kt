/*
 * Generic Room row holding a text value under the composite key of server_id and code, so saving
 * the same pair replaces the row; create and toMap only wrap the constructor and expose the
 * columns by name.
 */
package autosync2

import androidx.room.ColumnInfo
import androidx.room.Entity

@Entity(tableName = "refentity", primaryKeys = ["server_id", "code"])
class RefEntry(
        @ColumnInfo(name = "server_id") val serverId: String,
        @ColumnInfo(name = "code") val code: String,
        @ColumnInfo(name = "value") val value: String
) {

  companion object {

    @JvmStatic
    fun create(serverId: String, code: String, value: String): RefEntry {
      return RefEntry(serverId, code, value)
    }
  }


  fun toMap(): Map<String, String> {
    return mapOf(
            "server_id" to serverId,
            "code" to code,
            "value" to value
    )
  }
}
