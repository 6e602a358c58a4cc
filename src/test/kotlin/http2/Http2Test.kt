/*
 * Checks the HTTP/2 `Settings` container and the no-op listener. Unset values read as defaults,
 * ids outside the known range are ignored, and `merge` overwrites only the values set in the other
 * instance. The no-op listener consumes a data frame's bytes so reading can go on after it.
 */
package http2

import okio.Buffer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class Http2Test {

    @Test
    fun settingsGiveDefaultsUntilSet() {
        val settings = Settings()
        // An unset header table size reads as -1.
        assertEquals(-1, settings.headerTableSize())
        assertEquals(Settings.DEFAULT_INITIAL_WINDOW_SIZE, settings.initialWindowSize())
        assertEquals(Int.MAX_VALUE, settings.maxConcurrentStreams())
        // When the max frame size is unset, the default passed in is returned.
        assertEquals(16384, settings.maxFrameSize(16384))

        settings[Settings.SETTINGS_INITIAL_WINDOW_SIZE] = 0
        // An id at `COUNT` is out of range and ignored. Zero counts as a set value, so `size` is
        // 1.
        settings[Settings.COUNT] = 5
        assertEquals(0, settings.initialWindowSize())
        assertEquals(1, settings.size())
        assertFalse(settings.isSet(Settings.SETTINGS_HEADER_TABLE_SIZE))
    }

    @Test
    fun mergeCopiesOnlyTheValuesSetInTheOther() {
        val settings = Settings().set(Settings.SETTINGS_HEADER_TABLE_SIZE, 4096).set(Settings.SETTINGS_MAX_FRAME_SIZE, 20000)
        // Only the frame size and stream limit are set in the other instance, so the header table
        // size keeps its 4096.
        settings.merge(Settings().set(Settings.SETTINGS_MAX_FRAME_SIZE, 30000).set(Settings.SETTINGS_MAX_CONCURRENT_STREAMS, 100))

        assertEquals(4096, settings.headerTableSize())
        assertEquals(30000, settings.maxFrameSize(0))
        assertEquals(100, settings.maxConcurrentStreams())
        // Three values are set: header table size, max frame size and max concurrent streams.
        assertEquals(3, settings.size())
    }

    @Test
    fun noOpListenerSkipsOneFrame() {
        val source = Buffer().writeUtf8("framenext")
        // The listener skips the frame's 5 bytes ("frame") and returns true, leaving "next" in the
        // source.
        assertTrue(Http2Listener.NO_OP.onData(3, source, 5, false))
        assertEquals("next", source.readUtf8())
        assertTrue(Http2Listener.NO_OP.onRequest(3, emptyList()))
    }
}
