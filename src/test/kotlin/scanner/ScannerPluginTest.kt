/*
 * Drives the scanner channel against the scanner service that ScannerDevices starts. System
 * properties decide which ReaderManager the plugin gets: Mtk by default, Qcm on msm-like boards.
 * Reads made by the service reach Dart as onDecode calls, and the tests compare those calls after
 * each step. releaseManagers resets both manager singletons and the plugin's static action code
 * after each test, so no receiver or action carries over into the next test. The last test
 * bypasses the plugin and checks the binder parcels that IBarcodeScanner writes.
 */
package scanner

import android.os.Binder
import android.os.Parcel
import example.DartSide
import example.ScannerDevices
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowServiceManager
import org.robolectric.shadows.ShadowSystemProperties
import reader.IBarcodeScanner
import reader.MtkReaderManager
import reader.QcmReaderManager
import reader.ReaderManager
import testing.AppTestBase

class ScannerPluginTest : AppTestBase() {
    private val channel = "protonmobile_scanner"

    /**
     * Only the reply's value is returned. Tests that need done or error details call dart
     * directly.
     */
    private fun call(method: String, arguments: Any? = null) = dart.call(channel, method, arguments).value

    @After
    fun releaseManagers() {
        MtkReaderManager.getInstance().release()
        QcmReaderManager.getInstance().release()
        // actionCode is static on ScannerPlugin and outlives the test's app, so it is cleared
        // through reflection.
        ScannerPlugin::class.java.getDeclaredField("actionCode").apply { isAccessible = true }.set(null, null)
    }

    @Test
    fun scanOnAnMtkDeviceReachesDartAsOnDecode() {
        // The model must be set before the app starts. Without it, initScanner answers false, as
        // the defaults test shows.
        ShadowSystemProperties.override("ro.boot.scannermodel", "SE4710")
        val service = ScannerDevices.startService()
        startApp()

        assertEquals(true, call("initScanner"))
        // With no board override, createManager yields the Mtk manager.
        assertTrue(ReaderManager.createManager() is MtkReaderManager)
        assertEquals(true, call("enableScanner"))
        assertEquals(true, call("disableBeep"))
        assertFalse(ReaderManager.createManager().isSoundOn)
        assertEquals(true, call("beginScanAndDeocde"))
        // read returns true while an enabled scanner takes the scan. After disableScanner it
        // returns false.
        assertTrue(service.read(context, "4780000000007", null))
        dart.call(channel, "stopScanAndDecode")

        assertEquals(listOf("onDecode" to "4780000000007"), dart.callsOn(channel).map { it.method to it.arguments })
        assertEquals(true, call("disableScanner"))
        assertFalse(service.read(context, "111", null))

        // Release is answered, and a later init sets the scanner up anew with one receiver.
        assertTrue(dart.call(channel, "release", timeoutMs = 100).done)
        assertEquals(true, call("initScanner"))
        assertEquals(true, call("enableScanner"))
        assertTrue(service.read(context, "222", null))
        // Running the looper delivers the posted onDecode without needing another channel call.
        DartSide.runLooper(0)
        assertEquals(listOf("4780000000007", "222"), dart.callsOn(channel).map { it.arguments })
    }

    @Test
    fun msmAndVenusBoardsTakeTheQcmManager() {
        // Each board value is checked against the expected result, and the board name is the
        // assertion message.
        for ((board, msm) in listOf("msm8953" to true, "venus" to true, "mt6765" to false, "unknown" to false)) {
            ShadowSystemProperties.override("ro.board.platform", board)
            assertEquals(board, msm, ReaderManager.isMsmPlatform())
        }
        ShadowSystemProperties.override("ro.board.platform", "msm8953")
        ShadowSystemProperties.override("ro.boot.scannermodel", "SE4750")
        val service = ScannerDevices.startService()
        startApp()

        assertEquals(true, call("setBroadCastActionCode", "com.example.SCAN"))
        // An empty action code is refused.
        assertEquals(false, call("setBroadCastActionCode", ""))
        assertEquals(true, call("initScanner"))
        val manager = ReaderManager.createManager()
        assertTrue(manager is QcmReaderManager)
        // After initScanner the Qcm manager is in output mode 2 with the scan key enabled.
        assertEquals(2, manager.outPutMode)
        assertTrue(manager.isEnableScankey)
        assertEquals(true, call("enableScanner"))
        // A read sent with no action is not delivered once com.example.SCAN is set, so only QCM-42
        // arrives.
        service.read(context, "default action", null)
        service.read(context, "QCM-42", "com.example.SCAN")
        dart.call(channel, "stopScanAndDecode")

        assertEquals(listOf("QCM-42"), dart.callsOn(channel).map { it.arguments })
        // An action code set after initScanner is the one that the receiver listens for.
        assertEquals(true, call("setBroadCastActionCode", "com.example.OTHER"))
        service.read(context, "QCM-43", "com.example.OTHER")
        DartSide.runLooper(0)
        assertEquals(listOf("QCM-42", "QCM-43"), dart.callsOn(channel).map { it.arguments })
    }

    @Test
    fun withoutModelOrServiceTheManagersAnswerDefaults() {
        startApp()
        // No scanner model is set, so initScanner fails and enableScanner has nothing to enable.
        assertEquals(false, call("initScanner"))
        assertEquals(false, call("enableScanner"))

        // With the barcodescanner service unavailable, managers built directly answer false and
        // -1, and setEndCharMode does not throw.
        ShadowServiceManager.setServiceAvailability("barcodescanner", false)
        for (manager in listOf(MtkReaderManager(), QcmReaderManager())) {
            assertFalse(manager.setActive(true))
            assertFalse(manager.beginScanAndDecode())
            assertEquals(-1, manager.outPutMode)
            manager.setEndCharMode(3)
        }
        ShadowSystemProperties.override("ro.boot.scannermodel", "SE4710")
        assertEquals(true, call("initScanner"))
        // The model makes initScanner succeed, but enabling still fails without the service.
        assertEquals(false, call("enableScanner"))
    }

    @Test
    fun barcodeScannerCallsAreParcelsWithTokenCodeAndArguments() {
        val sent = mutableListOf<String>()
        val binder = object : Binder() {
            // The stub checks the interface token and records "code:first int", or "code:" when no
            // argument follows. Code 9 replies with an exception, code 49 replies with 7, and
            // every other code replies with 0.
            override fun onTransact(code: Int, data: Parcel, reply: Parcel?, flags: Int): Boolean {
                data.enforceInterface("com.android.scanner.impl.Ibarcodescanner")
                sent += "$code:" + (if (data.dataAvail() > 0) data.readInt() else "")
                if (code == 9) reply!!.writeException(IllegalStateException("engine busy")) else reply!!.writeNoException()
                reply.writeInt(if (code == 49) 7 else 0)
                return true
            }
        }
        val scanner = IBarcodeScanner.Stub.asInterface(binder)

        // Trace: setScanMode(0) sends "49:0" and reads 7, which gives true. setActive(true) sends
        // "15:1" and reads 0, which gives false. turnOnorOffSound(false) sends "6:0". outPutMode
        // sends "17:" and reads 0. beginScanAndDecode sends "9:", and the reply's exception is
        // rethrown with its message.
        assertTrue(scanner.setScanMode(0))
        assertFalse(scanner.setActive(true))
        scanner.turnOnorOffSound(false)
        assertEquals(0, scanner.outPutMode)
        val failure = runCatching { scanner.beginScanAndDecode() }.exceptionOrNull()

        assertEquals("engine busy", failure?.message)
        assertEquals(listOf("49:0", "15:1", "6:0", "17:", "9:"), sent)
    }
}
