package app.io

import okio.Buffer
import okio.ForwardingSink
import okio.Sink
import java.io.IOException

/**
 * Forwards to [delegate] and catches IOExceptions. The first failure is reported
 * to [onException]. After that, writes discard their bytes and flush and close
 * do nothing.
 */
class SafeSink(delegate: Sink, private val onException: (IOException) -> Unit) : ForwardingSink(delegate) {

    /**
     * Once set this never resets, and every method returns early while it is set, so onException
     * runs at most once per sink.
     */
    private var failed = false

    override fun write(source: Buffer, byteCount: Long) {
        if (failed) {
            source.skip(byteCount); return
        }
        try {
            super.write(source, byteCount)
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
