/*
 * Drives the zebra_scanner plugin through its method channel as Dart would, with the stub EMDK in
 * place of a device. Each test starts an app, calls the channel, triggers the stub scanner or
 * stops the EMDK service, and then checks the calls the plugin made back to Dart in their order.
 * ZebraScanner keeps one shared instance that outlives an app, so each test ends by releasing it.
 */
package uz.greenwhite.zebra_scanner

import com.symbol.emdk.EMDKManager
import com.symbol.emdk.barcode.Scanner
import example.DartSide
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import testing.AppTestBase
import uz.greenwhite.zebra_scanner.zebra_scanner.ZebraScanner

class ZebraScannerPluginTest : AppTestBase() {
    private val channel = "uz.greenwhite/zebra_scanner"

    @After
    fun releaseScanner() = ZebraScanner.release()

    @Test
    fun statusDataAndErrorsReachDart() {
        startApp()
        assertEquals(true, dart.call(channel, "isSupportScanner").value)
        assertEquals(true, dart.call(channel, "initScanner").value)
        DartSide.runLooper(100)
        Scanner.trigger("9780201379624")
        DartSide.runLooper(100)
        EMDKManager.serviceStopped()
        DartSide.runLooper(100)

        val idle = "2D Barcode Imager is enabled and idle..."
        val waiting = "Scanner is waiting for trigger press..."
        // Init gives idle and then waiting. The read gives Scanning and then the data, after which
        // the scanner reports idle and waiting again. Stopping the service gives the error last.
        assertEquals(
            listOf(
                "updateMessageStatus" to idle, "updateMessageStatus" to waiting,
                "updateMessageStatus" to "Scanning...", "updateData" to "9780201379624",
                "updateMessageStatus" to idle, "updateMessageStatus" to waiting,
                "updateErrorStatus" to "EMDK closed unexpectedly! Please close and restart the application.",
            ),
            dart.callsOn(channel).map { it.method to it.arguments },
        )
        assertEquals(true, dart.call(channel, "releaseScanner").value)
        // The release must clear the shared instance as well as answer true.
        assertEquals(null, ZebraScanner.instance)
    }

    @Test
    fun aSecondInitKeepsTheOpenScanner() {
        startApp()
        dart.call(channel, "initScanner")
        val first = ZebraScanner.instance
        DartSide.runLooper(100)
        assertEquals(true, dart.call(channel, "initScanner").value)
        DartSide.runLooper(100)

        assertEquals(first, ZebraScanner.instance)
        // Two calls after two inits shows that the reused scanner sent no second round of status
        // messages.
        assertEquals(2, dart.callsOn(channel).size)

        // The next engine's init opens a scanner that reports to its own channel.
        controller.destroy()
        startApp()
        assertEquals(true, dart.call(channel, "initScanner").value)
        DartSide.runLooper(100)
        Scanner.trigger("9780201379624")
        DartSide.runLooper(100)
        // single fails if the read reached this channel twice or not at all, so the new engine's
        // scanner alone reports it.
        assertEquals("9780201379624", dart.callsOn(channel).single { it.method == "updateData" }.arguments)
    }
}
