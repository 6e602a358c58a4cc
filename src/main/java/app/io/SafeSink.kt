package app.io

import aj.f_2
import aj.j_2
import aj.x_2
import java.io.IOException

/**
 * Forwards to [delegate] and catches IOExceptions. The first failure is reported
 * to [onException]. After that, writes discard their bytes and flush and close
 * do nothing.
 */
class SafeSink(delegate: x_2, private val onException: (IOException) -> Unit) : j_2(delegate) {

    /**
     * Once set this never resets, and every method returns early while it is set, so onException
     * runs at most once per sink.
     */
    private var failed = false

    override fun z0(source: f_2, byteCount: Long) {
        if (failed) {
            source.z(byteCount); return
        }
        try {
            super.z0(source, byteCount)
        } catch (e: IOException) {
            // The flag is set before the callback, so the sink stays failed even if onException
            // throws.
            failed = true; onException(e)
        }
    }

    override fun flush() {
        if (failed) return
        try {
            super.flush()
        } catch (e: IOException) {
            failed = true; onException(e)
        }
    }

    override fun close() {
        if (failed) return
        try {
            super.close()
        } catch (e: IOException) {
            failed = true; onException(e)
        }
    }
}
