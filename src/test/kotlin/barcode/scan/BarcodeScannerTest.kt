/*
 * Drives the scanner wrapper against a test `BarcodeReader` whose static `trigger` pushes a read.
 * Each `ScanResult` reaching the listener is recorded as its string form. Connecting completes
 * only when the main looper runs, so the order of start, pause, looper idle and trigger decides
 * what gets recorded. The tests cover symbology hints, pausing, the torch and release.
 */
package barcode.scan

import android.os.Looper
import com.honeywell.aidc.BarcodeReader
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class BarcodeScannerTest {
    private val reads = mutableListOf<String>()
    /**
     * Reads are recorded in arrival order as "SYMBOLOGY text". Errors are ignored because the
     * tests assert only on reads.
     */
    private val scanner = BarcodeScanner(RuntimeEnvironment.getApplication()).apply {
        setListener(object : ScanListener {
            override fun onResult(result: ScanResult) { reads += result.toString() }
            override fun onError(e: Exception) {}
        })
    }

    /**
     * Idling the main looper runs the queued work that finishes connecting to the reader.
     */
    private fun connect() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun readsWithHintsTorchPauseAndRelease() {
        scanner.setHints(mapOf("DEC_QR_ENABLED" to false))
        assertTrue(scanner.startScanning())
        // `startScanning` reports success at once, but the scanner counts as running only after
        // the looper has run.
        assertFalse(scanner.isRunning)
        connect()

        assertTrue(scanner.isRunning)
        BarcodeReader.trigger("CODE128", "ABC-123")
        // QR decoding was turned off through the hints, so this read is not recorded.
        BarcodeReader.trigger("QR", "https://example.org")
        scanner.enableTorch()
        scanner.pauseDecoding()
        BarcodeReader.trigger("CODE128", "paused")
        // While decoding is paused, the torch request fails with this message.
        assertEquals("The scanner is not claimed", runCatching { scanner.enableTorch() }.exceptionOrNull()?.message)
        scanner.startDecoding()
        BarcodeReader.trigger("EAN13", "4780000000007")
        assertTrue(scanner.release())
        BarcodeReader.trigger("CODE128", "released")

        assertEquals(listOf("CODE128 ABC-123", "EAN13 4780000000007"), reads)
        assertFalse(scanner.isRunning)
        // After release the scanner stops running but stays attached, and the later trigger is not
        // recorded.
        assertTrue(scanner.isAttached)
    }

    @Test
    fun torchNeedsARunningScannerAndPauseCancelsAPendingStart() {
        assertEquals("Scanner is stopped", runCatching { scanner.enableTorch() }.exceptionOrNull()?.message)
        scanner.startDecoding()
        // Pausing before the looper runs cancels the pending start, so the later connect leaves
        // the scanner unclaimed and the read is dropped.
        scanner.pauseDecoding()
        connect()
        BarcodeReader.trigger("CODE128", "not claimed")

        assertEquals(emptyList<String>(), reads)
        scanner.release()
    }
}
