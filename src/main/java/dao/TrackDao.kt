/*
 * Declares the save, list and delete operations over the auto-send servers, keyed by server id.
 */
package dao

import app.gps.model.ServerConfig

/** The servers that tracks are sent to automatically, one row per server id. */
interface TrackDao {
    /** Replaces a stored server with the same id. */
    fun save(server: ServerConfig)

    fun loadAll(): List<ServerConfig>

    fun remove(serverId: String)
}
