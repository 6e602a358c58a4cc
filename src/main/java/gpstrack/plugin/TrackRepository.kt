/*
 * Gathers the plugin's database and service access in one singleton. Settings, server configs and
 * stored tracks are read and written through the DAOs of GpsTrackingDatabase, and the tracking
 * service is switched on and off through GpsTrackService. The work-time checks combine each
 * setting's isWorkTime with the per-client, per-filial disable flag in TrackingPreferences, and
 * the start methods turn the service on only when a check passes. Before tracks are exported for
 * sending, syncTracks rewrites their date, time and request id columns, so the tracks can be
 * grouped into batches keyed by request id.
 */
package gpstrack.plugin

import android.content.Context
import android.text.TextUtils
import android.util.Log
import app.gps.model.GpsTrack
import app.gps.model.GpsTrackSetting
import app.gps.model.ServerConfig
import gps.tracking.DateFormats
import gps.tracking.TrackingPreferences
import tracking.queue.TrackState
import uz.greenwhite.gps_tracking_plugin.db.GpsTrackingDatabase
import uz.greenwhite.gps_tracking_plugin.services.GpsTrackService
import java.util.Date

object TrackRepository {

    fun updateDateTime(context: Context, uniqueId: String, trackTime: String, date:String, time: String) {
        GpsTrackingDatabase.getInstance(context).locationDao.updateDateTime(uniqueId,trackTime,date,time)
    }

     /**
      * updateRequestTimestamps calls this once for each stored date, with a new id for each one.
      */
     fun setRequestId(context: Context, date:String, requestId: String) {
        GpsTrackingDatabase.getInstance(context).locationDao.updateRequestId(date, requestId)
    }

    fun getAllTracks(context: Context): List<GpsTrack> {
        return GpsTrackingDatabase.getInstance(context).locationDao.loadAll()
    }

    fun getSettingsForClient(context: Context, clientId: String): List<GpsTrackSetting> {
        return GpsTrackingDatabase.getInstance(context).settingsDao.findByClient(clientId)
    }

    fun getSettings(context: Context): List<GpsTrackSetting> {
        return GpsTrackingDatabase.getInstance(context).settingsDao.loadAll()
    }

    fun getServers(context: Context): List<ServerConfig> {
        return GpsTrackingDatabase.getInstance(context).trackDao.loadAll()
    }

    fun saveServer(context: Context, server: ServerConfig) {
        GpsTrackingDatabase.getInstance(context).trackDao.save(server)
    }

    fun removeServer(context: Context, serverId: String) {
        GpsTrackingDatabase.getInstance(context).trackDao.remove(serverId)
    }

    fun clearServerSettings(context: Context, serverId: String) {
        GpsTrackingDatabase.getInstance(context).settingsDao.deleteByServer(serverId)
    }

    /**
     * These request ids are filtered by client only; getTracksForSending narrows them by filial
     * when it loads each batch.
     */
    fun getBatchIdsForClient(context: Context, clientId: String): List<String> {
        return GpsTrackingDatabase.getInstance(context).locationDao.loadRequestIds(clientId)
    }

    fun getClientIds(context: Context): Set<String> {
        // A client that has settings for several filials appears only once in the set.
        return getSettings(context).map { it.clientId }.toSet()
    }

    fun hasActiveSetting(context: Context, clientId: String): Boolean {
        // Returns true when any setting of the client reports isConfigured; an empty list gives
        // false.
        return getSettingsForClient(context, clientId).any {
            it.isConfigured
        }
    }

    fun isWorkTime(context: Context, clientId:String):Boolean{
        val settings = getSettingsForClient(context, clientId)
        settings.forEach { set ->
            Log.d("GpsTrackSetting", "Gps track setting isWorkTime==" + set.isWorkTime)
            // Returns on the first setting that is in work time and not disabled for its own
            // filial, so a disabled filial does not block another filial of the same client. With
            // no settings, the result is false.
            if (set.isWorkTime && !TrackingPreferences.isTrackingDisabled(context, set.clientId, set.filialId)) {
                return true
            }
        }
        return false
    }

    fun isAnyWorkTime(context: Context, clientIds: Set<String>):Boolean {
        // Stops at the first client in work time. An empty set returns false, and startTrackingAll
        // then leaves the service untouched.
        for (id in clientIds) {
            if(isWorkTime(context, id)){
                return true
            }
        }
        return false
    }


    fun findTracksByBatch(context: Context, clientId: String, filialId:String, requestId: String): List<GpsTrack> {
        return GpsTrackingDatabase.getInstance(context).locationDao.findByRequest(clientId, filialId, requestId)
    }

    fun removeTracks(context: Context, clientId: String, filialId:String, requestId: String) {
        GpsTrackingDatabase.getInstance(context).locationDao.deleteByRequest(clientId,filialId, requestId)
    }

    fun saveSetting(context: Context, setting: GpsTrackSetting) {
        // Copies every field except the last one, which becomes the current time in milliseconds,
        // so the value the caller passes there (the plugin passes 0L) is discarded.
        val us = GpsTrackSetting(
            setting.clientId,
            setting.filialId,
            setting.distance,
            setting.intervalTime,
            setting.beginTime,
            setting.endTime,
            setting.workDaysCount,
            System.currentTimeMillis()
        )
        GpsTrackingDatabase.getInstance(context).settingsDao.save(us)
    }

    private fun findTracks(clientId: String, filialId: String): List<GpsTrack> {
        return GpsTrackingDatabase.requireInstance().locationDao.findByClient(clientId, filialId)
    }

    fun getUnset(): TrackState? = null

    // Gives every stored date a distinct request id derived from the current time
    private fun updateRequestTimestamps(context: Context) {
        try {
            // Example: if the clock reads N and the dates are [d1, d2], then d1 gets N+1 and d2
            // gets N+2. Incrementing before each use keeps the ids distinct within one call, and
            // an exception stops the remaining dates and is only printed.
            var timeDate = System.currentTimeMillis()
            val dates = getTrackDates(context)
            for (date in dates) {
                timeDate++
                setRequestId(context, date, timeDate.toString())
            }
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

    private fun updateTrackDates(context: Context) {
        val allTracks = getAllTracks(context)
        for (loc in allTracks) {
            // Each track has its own try, so one unparsable trackTime skips only that track's
            // update.
            try {
                val date = Date(loc.trackTime.toLong())
                val formattedDate = DateFormats.format(date, DateFormats.DATE_FORMAT)
                val formattedTime = DateFormats.format(date, DateFormats.TIME_FORMAT)
                updateDateTime(context,loc.clientUniqueId,loc.trackTime, formattedDate, formattedTime)
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
            }

        }
    }

    /**
     * Dates must be written first, because updateRequestTimestamps keys request ids by the stored dates.
     */
    private fun syncTracks(context: Context) {
        updateTrackDates(context)
        updateRequestTimestamps(context)
    }

    fun getTrackDates(context: Context): List<String> {
        return GpsTrackingDatabase.getInstance(context).locationDao.loadDates()
    }

    fun findLastTrack(clientId: String?, filialId: String?): GpsTrack? {
        // A null or empty clientId returns the newest track of any client; a null filialId is
        // queried as an empty string.
        return if (clientId.isNullOrEmpty()) {
            GpsTrackingDatabase.requireInstance().locationDao.findLast()
        } else {
            GpsTrackingDatabase.requireInstance().locationDao.findLastForClient(clientId, filialId?:"");
        }
    }

    fun getTracksAsMaps(
        ctx: Context,
        clientId: String,
        filialId: String
    ): Any {
        val res: MutableList<Map<String, String?>> = ArrayList()
        for (track in findTracks(clientId, filialId)) {
            val tr: MutableMap<String, String?> = HashMap()
            tr["unique_id"] = track.clientUniqueId
            tr["client_id"] = track.originalClientId
            tr["track_time"] = track.trackTime
            tr["date"] = track.date
            tr["time"] = track.time
            tr["location"] = track.location
            tr["accuracy"] = track.accuracy
            tr["provider"] = track.provider
            // request_id and filial_id are written as empty strings when they are null, so Dart
            // does not receive null for these two keys.
            tr["request_id"] = track.requestId?:""
            tr["filial_id"] = track.filialId?:""
            res.add(tr)
        }
        return res
    }

    fun getTracksForSending(ctx: Context, clientId: String, filialId: String): List<Map<String, String?>> {
        val maps = mutableListOf<Map<String, String?>>()
        // syncTracks runs on every call and rewrites the dates and request ids of all stored
        // tracks, not only this client's, before the batches are read.
        syncTracks(ctx)
        val batchIds: List<String> = getBatchIdsForClient(ctx, clientId)
        for (batchId in batchIds) {
            val tracks: List<GpsTrack> = findTracksByBatch(ctx, clientId, filialId, batchId)
            // A request id that belongs to the client but holds no track of this filial produces
            // no entry.
            if(tracks.isNotEmpty()) {
                val lines = mutableListOf<String>()
                val tr: MutableMap<String, String?> = HashMap()
                // The batch date comes from its first track, which works because request ids are
                // assigned per date.
                tr["track_date"] = tracks[0].date
                tr["batch_id"] = batchId
                tr["filial_id"] = filialId
                for (track in tracks) {
                    // location must have at least two comma-separated parts: "41.3,69.2" gives
                    // ["41.3", "69.2"], and an empty part left by a trailing comma is dropped.
                    val loc: List<String> = track.location.split(",".toRegex()).dropLastWhile { it.isEmpty() }
                    // Each line holds seven fields in this order: time, the two location parts,
                    // accuracy, the constant "0", providerCode() and "T".
                    val fields = buildList<String>{
                        add(track.time)
                        add(loc[0])
                        add(loc[1])
                        add(track.accuracy)
                        add("0")
                        add(track.providerCode())
                        add("T")
                    }
                    val line = TextUtils.join("\t",fields.toTypedArray())
                    lines.add(line)
                }
                // The empty last entry makes the joined text end with a newline, so two tracks
                // give "line1\nline2\n".
                lines.add("")
                tr["data"] = TextUtils.join("\n", lines)
                maps.add(tr)
            }
        }
        return  maps
    }

    fun stopTracking(ctx: Context){
        // Stops the service whatever the work time or settings are.
        GpsTrackService.updateService(ctx, false)
    }

    fun startTrackingAll(ctx: Context):Boolean {
        // Returns whether the service was started; a false result does not stop a service that is
        // already running.
        if(isAnyWorkTime(ctx, getClientIds(ctx))) {
            GpsTrackService.updateService(ctx, true)
            return true
        }
        return false
    }

     fun startTracking(ctx: Context, clientId:String):Boolean {
        if( isWorkTime(ctx, clientId)){
            GpsTrackService.updateService(ctx, true)
            return true
        }
        return false
    }
}
