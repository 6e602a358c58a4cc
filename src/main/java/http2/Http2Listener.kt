package http2

import java.io.IOException
import okio.BufferedSource
import okhttp3.internal.http2.ErrorCode
import okhttp3.internal.http2.Header

/**
 * Facility to receive the data and headers from http2 connection
 */
interface Http2Listener {

    /**
     * Invoke when streams are reset
     */
    fun onRstStream(streamId: Int, errorCode: ErrorCode)

    /**
     * invoke when request headers is received
     */
    fun onRequest(streamId: Int, requestHeaders: List<Header>): Boolean

    /**
     * invoke when stream headers is received
     */
    fun onHeaders(streamId: Int, responseHeaders: List<Header>, inFinished: Boolean): Boolean

    /**
     * Invoke when data is received; [byteCount] bytes of it are readable from [source]
     */
    @Throws(IOException::class)
    fun onData(streamId: Int, source: BufferedSource, byteCount: Int, inFinished: Boolean): Boolean

    companion object {
        @JvmField
        val NO_OP: Http2Listener = NoOpListener()

        /** Accepts everything and discards received data. */
        private class NoOpListener : Http2Listener {
            override fun onRstStream(streamId: Int, errorCode: ErrorCode) {
            }

            override fun onRequest(streamId: Int, requestHeaders: List<Header>): Boolean {
                return true
            }

            override fun onHeaders(
                streamId: Int,
                responseHeaders: List<Header>,
                inFinished: Boolean
            ): Boolean {
                return true
            }

            @Throws(IOException::class)
            override fun onData(
                streamId: Int,
                source: BufferedSource,
                byteCount: Int,
                inFinished: Boolean
            ): Boolean {
                // Consume exactly this frame's payload so unread bytes are not left in the source
                // for the next read.
                source.skip(byteCount.toLong())
                return true
            }
        }
    }
}
