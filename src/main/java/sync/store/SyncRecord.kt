/*
 * Immutable server_id/code/value triple. toMap exposes the fields under the same names, and
 * @JvmStatic makes create a static factory for Java callers.
 */
package sync.store

class SyncRecord(val server_id: String,
                 val code: String,
                 val value: String) {
    fun toMap(): Map<String, String> {
        return mutableMapOf(
            Pair("server_id", server_id),
            Pair("code", code),
            Pair("value", value)
        ).toMap()
    }

    companion object {
        @JvmStatic
        fun create(server_id: String, code: String, value: String): SyncRecord {
            return SyncRecord(server_id, code, value)
        }
    }
}
