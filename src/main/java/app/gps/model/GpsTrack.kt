/*
 * Models one recorded location fix as plain strings, with mutable client and filial ids. The class
 * also acts as a comparator that orders fixes by their unique id.
 */
package app.gps.model

import java.util.Comparator

class GpsTrack(var clientUniqueId: String, var originalClientId: String, val trackTime: String, val date: String, val time: String, val location: String, val accuracy: String, val provider: String, val requestId: String?, var filialId: String?) : Comparator<GpsTrack> {
    // "G" for GPS fixes, "N" for any other provider
    fun providerCode(): String {
        return if (provider == "gps") "G" else "N"
    }

    override fun toString(): String {
        return "GpsTrack {unique_id:$clientUniqueId,client_id:$originalClientId,track_time:$trackTime,date:$date,time:$time,location:$location,accuracy:$accuracy,provider:$provider,request_id:$requestId,filial_id:$filialId}"
    }

    /**
     * Ignores the receiver and orders the two tracks lexicographically by clientUniqueId, so any
     * instance can serve as the comparator for sorting.
     */
    override fun compare(l: GpsTrack, r: GpsTrack): Int {
        return l.clientUniqueId.compareTo(r.clientUniqueId)
    }

    companion object {
        /**
         * The serverId argument is stored as originalClientId. All other arguments pass straight
         * through in constructor order.
         */
        fun create(uniqueId: String, serverId: String, trackTime: String, date: String, time: String, location: String, accuracy: String, provider: String, requestId: String?, filialId: String?): GpsTrack {
            return GpsTrack(uniqueId, serverId, trackTime, date, time, location, accuracy, provider, requestId, filialId)
        }
    }
}
