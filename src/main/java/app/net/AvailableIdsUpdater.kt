/*
 * On its own thread, copies the temp file over the target, then deletes the temp file. A missing
 * temp file or any exception becomes an error text. The result is posted through a main-looper
 * Handler, so each run delivers exactly one onSuccess or onError. The work runs on a separate
 * thread only when start is called, not run.
 */
package app.net

import android.os.Handler
import android.os.Looper
import java.io.File

/**
 * Moves a sync's temporary available-ids file into the filial's available-ids file on a thread of
 * its own, then tells the callback on the main thread.
 */
class AvailableIdsUpdater(
    private val tempFile: File,
    private val targetFile: File,
    private val callback: UpdateCallback
) : Thread("AvailableIdsUpdater") {

    override fun run() {
        val error = try {
            if (!tempFile.isFile) "temp file not found: ${tempFile.path}"
            else {
                tempFile.copyTo(targetFile, overwrite = true)
                tempFile.delete()
                null
            }
        } catch (e: Exception) {
            e.toString()
        }
        Handler(Looper.getMainLooper()).post {
            if (error == null) callback.onSuccess() else callback.onError(error)
        }
    }
}
