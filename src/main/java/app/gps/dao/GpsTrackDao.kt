/*
 * Declares the queries over stored GPS fixes. Finders filter on the original client id and filial.
 * A batch is formed when updateRequestId stamps every track of a date with one request id;
 * findByRequest reads that batch back, and deleteByRequest removes it.
 */
package app.gps.dao

import app.gps.model.GpsTrack

/**
 * The stored fixes in gps_track, one row per client unique id ("client#filial") and fix time. The
 * client id here is the original client id, which is the server id.
 */
interface GpsTrackDao {
    /** Replaces a stored row with the same unique id and fix time. */
    fun insert(track: GpsTrack)

    fun loadAll(): List<GpsTrack>

    /** The client's tracks in one filial, oldest first. */
    fun findByClient(clientId: String, filialId: String): List<GpsTrack>

    /** The client's tracks in one filial that carry the request id, oldest first. */
    fun findByRequest(clientId: String, filialId: String, requestId: String): List<GpsTrack>

    /** The newest track of any client, or null when none is stored. */
    fun findLast(): GpsTrack?

    fun findLastForClient(clientId: String, filialId: String): GpsTrack?

    /** Each stored date once, oldest first. */
    fun loadDates(): List<String>

    /** Each request id of the client once. */
    fun loadRequestIds(clientId: String): List<String>

    /**
     * uniqueId is matched against client_id, the "client#filial" key, not the original client id
     * that the finders use.
     */
    fun updateDateTime(uniqueId: String, trackTime: String, date: String, time: String)

    /** Gives every track of the date the request id. */
    fun updateRequestId(date: String, requestId: String)

    /**
     * Only rows matching all three ids are removed; a track whose request id or filial is NULL
     * never matches here.
     */
    fun deleteByRequest(clientId: String, filialId: String, requestId: String)
}
