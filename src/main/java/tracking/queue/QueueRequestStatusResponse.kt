/*
 * Gson-mapped state of a queued request; completion and an ok result are separate checks.
 */
package tracking.queue

import com.google.gson.annotations.SerializedName

/** A queued request's state, e.g. {"status":"completed","result":"ok"}; "pending" until done. */
data class QueueRequestStatusResponse(@SerializedName("status") val status: String?, @SerializedName("result") val result: String?) {
    /**
     * A null or pending status is not completed.
     */
    fun isCompleted() = status == "completed"

    /** The server saved the tracks; any other result leaves them for a later run. */
    fun isResultOk() = result == "ok"
}
