/*
 * Settings are read back for one client across all its filials or for every client.
 * GpsTrackSettingDaoImpl carries these calls out with Room.
 */
package app.gps.dao

import app.gps.model.GpsTrackSetting

/** The tracking settings in gps_track_setting, one per client (server) and filial. */
interface GpsTrackSettingDao {
    /** Replaces a stored setting of the same client and filial. */
    fun save(setting: GpsTrackSetting)

    fun loadAll(): List<GpsTrackSetting>

    fun findByClient(clientId: String): List<GpsTrackSetting>

    /** Removes every setting of the server, which is the settings' client. */
    fun deleteByServer(serverId: String)
}
