/*
 * Implemented by users of AvailableIdsUpdater; the message is the error text it builds.
 */
package app.net

/** The outcome of an AvailableIdsUpdater, given on the main thread. */
interface UpdateCallback {
    fun onError(message: String)

    fun onSuccess()
}
