/*
 * Tests SafeSink over a forwarding sink that writes into a Buffer and throws from write and flush
 * while failing is set; errors collects what SafeSink passes to its callback.
 */
package app.io

import okio.Buffer
import okio.ForwardingSink
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.IOException

@RunWith(RobolectricTestRunner::class)
class SafeSinkTest {
    private val written = Buffer()
    private var failing = false
    private val errors = mutableListOf<IOException>()

    private val sink = SafeSink(object : ForwardingSink(written) {
        override fun write(source: Buffer, byteCount: Long) {
            if (failing) throw IOException("disk full")
            super.write(source, byteCount)
        }

        // flush forwards nothing, so written shows only writes.
        override fun flush() {
            if (failing) throw IOException("flush failed")
        }
    }) { errors += it }

    @Test
    fun writesAreForwarded() {
        sink.write(Buffer().writeUtf8("abc"), 3)
        sink.flush()
        assertEquals("abc", written.readUtf8())
    }

    @Test
    fun afterTheFirstFailureItReportsOnceAndSwallowsTheRest() {
        failing = true
        sink.flush()
        val source = Buffer().writeUtf8("abcdef")
        sink.write(source, 3)
        sink.flush()
        sink.close()

        // Only the first failure, from flush, is reported; the later write, flush and close throw
        // nothing.
        assertEquals(listOf("flush failed"), errors.map { it.message })
        // The bytes given after the failure are taken from the source and dropped.
        assertEquals("def", source.readUtf8())
        assertEquals(0, written.size)
    }
}
