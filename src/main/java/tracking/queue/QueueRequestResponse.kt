package tracking.queue

import com.google.gson.annotations.SerializedName

/** The queue's answer to a body of tracks, e.g. {"request_id":"q1","status":"accepted"}. */
data class QueueRequestResponse(@SerializedName("request_id") val requestId: String?, @SerializedName("status") val status: String?) {
    /** Taken into the queue, under a request id to poll. */
    fun isAccepted() = status == "accepted" && requestId != null
}
