/*
 * Simulates barcode-scanner hardware for the host actions listed above, each routed through
 * hostAction by its first word. Two fields hold state across actions: the ScannerService that
 * scanner_service registers and scanner_read needs, and a BarcodeScanner created lazily and kept
 * until release. startService patches Robolectric's service registry by reflection so that lookups
 * get the service's own binder, and decodeMaxiCode turns a text grid into a BitMatrix for
 * BarcodeDecoder.
 */
package example

import android.content.Context
import barcode.BarcodeDecoder
import barcode.scan.BarcodeScanner
import barcode.scan.ScanListener
import barcode.scan.ScanResult
import com.android.scanner.impl.IScannerManager
import com.android.scanner.impl.ScannerService
import com.google.zxing.common.BitMatrix
import com.honeywell.aidc.BarcodeReader
import com.symbol.emdk.EMDKManager
import com.symbol.emdk.barcode.Scanner
import org.robolectric.shadows.ShadowServiceManager
import org.robolectric.shadows.ShadowSystemProperties
import java.io.File

/**
 * The scanner devices' part of the start example (and of the tests): the host actions
 *   #system_property <key> <value>     sets a system property (ro.boot.scannermodel, ro.board.platform)
 *   #scanner_service                   starts the vendor scanner service "barcodescanner"
 *   #scanner_read <data> [action]      a barcode under that service's engine (broadcast as action)
 *   #zebra_trigger <data>              the Zebra device's trigger pressed over a barcode
 *   #zebra_service_stopped             the Zebra device's EMDK service stops
 *   #honeywell <start|hints JSON|torch on|torch off|pause|release>   drives barcode.scan.BarcodeScanner
 *   #honeywell_trigger <symbology> <data>   the Honeywell device's trigger pressed over a barcode
 *   #maxicode <file>                   decodes a MaxiCode symbol: 33 lines of 30 modules, X is black
 */
object ScannerDevices {
    /**
     * StartExample routes any host action in this set here, so a new action needs both an entry
     * here and a branch in hostAction.
     */
    val ACTIONS = setOf("system_property", "scanner_service", "scanner_read", "zebra_trigger", "zebra_service_stopped",
        "honeywell", "honeywell_trigger", "maxicode")

    /**
     * Set by startService; until then scanner_read prints not read.
     */
    private var service: ScannerService? = null
    /**
     * Created on the first use and cleared by release, so the next use builds a new scanner with a
     * new listener.
     */
    private var honeywell: BarcodeScanner? = null

    /**
     * Registers the vendor service under "barcodescanner". Robolectric's service manager would hand
     * out a plain Binder of its own that answers no transaction; the service's own binder goes in
     * its place, so that both managers' calls arrive as transactions.
     */
    fun startService(): ScannerService {
        val started = ScannerService()
        ShadowServiceManager.addBinderService("barcodescanner", IScannerManager::class.java, started)
        // Reflection on Robolectric's private registry: the entry's cachedBinder is overwritten
        // with the service itself, and getDeclaredField throws NoSuchFieldException if those field
        // names differ in the Robolectric in use.
        val services = ShadowServiceManager::class.java.getDeclaredField("binderServices").apply { isAccessible = true }.get(null) as Map<*, *>
        val entry = services["barcodescanner"]!!
        entry.javaClass.getDeclaredField("cachedBinder").apply { isAccessible = true }.set(entry, started)
        service = started
        return started
    }

    fun decodeMaxiCode(file: File): String {
        // Blank lines are dropped before indexing, so they may surround the grid; the row index
        // becomes y and the column index x.
        val rows = file.readLines().filter { it.isNotBlank() }
        // Width 30 and height 33 fit the 33 rows of 30 modules; any character other than X leaves
        // a module white.
        val bits = BitMatrix(30, 33)
        rows.forEachIndexed { y, row -> row.forEachIndexed { x, c -> if (c == 'X') bits.set(x, y) } }
        // Null hints leave the decoder on its defaults; a decode failure propagates and hostAction
        // prints it as error.
        return BarcodeDecoder().decode(bits, null).text
    }

    fun hostAction(context: Context, parts: List<String>) {
        // rest rejoins every word after the action name, so barcode data with spaces reaches the
        // trigger whole.
        val rest = parts.drop(1).joinToString(" ")
        when (parts[0]) {
            "system_property" -> ShadowSystemProperties.override(parts[1], parts.getOrNull(2) ?: "")
            "scanner_service" -> startService()
            "scanner_read" -> println("  " + if (service?.read(context, parts[1], parts.getOrNull(2)) == true) "read" else "not read")
            "zebra_trigger" -> Scanner.trigger(rest)
            "zebra_service_stopped" -> EMDKManager.serviceStopped()
            "honeywell_trigger" -> BarcodeReader.trigger(parts[1], parts.drop(2).joinToString(" "))
            "maxicode" -> println("  " + runCatching { decodeMaxiCode(File(parts[1])) }.fold({ "text $it" }, { "error $it" }))
            "honeywell" -> println("  " + runCatching { honeywell(context, parts[1], parts.drop(2).joinToString(" ")) }.fold({ if (it == Unit) "ok" else "ok $it" }, { "error ${it.message}" }))
        }
    }

    private fun honeywell(context: Context, op: String, argument: String): Any? {
        // The listener is set once, when the scanner is created, and prints every result and error
        // it receives.
        val scanner = honeywell ?: BarcodeScanner(context).also {
            honeywell = it
            it.setListener(object : ScanListener {
                override fun onResult(result: ScanResult) = println("honeywell <- result $result")
                override fun onError(e: Exception) = println("honeywell <- error $e")
            })
        }
        return when (op) {
            "start" -> scanner.startScanning()
            "hints" -> scanner.setHints(DartSide.fromJson(argument) as Map<String, Any>)
            "torch" -> if (argument == "on") scanner.enableTorch() else scanner.disableTorch()
            "pause" -> scanner.pauseDecoding()
            "release" -> scanner.release().also { honeywell = null }
            else -> error("unknown $op")
        }
    }
}
