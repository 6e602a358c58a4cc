/*
 * Bridges a Zebra barcode scanner to Dart over a MethodChannel. initialize creates one shared
 * instance and requests the EMDK manager; EMDK then calls onOpened, which takes the default
 * barcode device, listens to it and enables it. Each idle status arms the next read, and onData
 * forwards the first decoded string. Every message to Dart is posted on the main thread as
 * updateData, updateErrorStatus or updateMessageStatus; release frees the manager and forgets the
 * instance.
 */
package uz.greenwhite.zebra_scanner.zebra_scanner

import android.content.Context
import androidx.annotation.Keep
import kotlinx.coroutines.launch
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import io.flutter.plugin.common.MethodChannel
import com.symbol.emdk.EMDKManager
import com.symbol.emdk.EMDKResults
import com.symbol.emdk.barcode.BarcodeManager
import com.symbol.emdk.barcode.ScanDataCollection
import com.symbol.emdk.barcode.Scanner
import com.symbol.emdk.barcode.ScannerException
import com.symbol.emdk.barcode.ScannerResults
import com.symbol.emdk.barcode.StatusData

@Keep
class ZebraScanner(private val channel: MethodChannel) : EMDKManager.EMDKListener, Scanner.StatusListener,
    Scanner.DataListener {
    private var emdkManager: EMDKManager? = null
    private var barcodeManager: BarcodeManager? = null
    private var scanner: Scanner? = null

    companion object {
        var instance: ZebraScanner? = null

        /**
         * Later calls return the existing instance unchanged, even with another channel; a failed
         * EMDK request clears the instance and returns null, so a later call can retry.
         */
        fun initialize(ctx: Context, channel: MethodChannel): ZebraScanner? {
            if (instance == null) {
                instance = ZebraScanner(channel)
                val results = EMDKManager.getEMDKManager(ctx, instance)
                if (results.statusCode != EMDKResults.STATUS_CODE.SUCCESS) {
                    instance = null
                    return null
                }
            }
            return instance
        }

        /**
         * With no instance this only clears the field, so the next initialize starts over.
         */
        fun release() {
            instance?.releaseEmdkManager()
            instance = null
        }
    }

    @Keep
    override fun onOpened(openParam: EMDKManager) {
        emdkManager = openParam

        // A null result means the device offers no barcode feature, and setup stops here.
        barcodeManager = openParam.getInstance(EMDKManager.FEATURE_TYPE.BARCODE) as BarcodeManager?
        if (barcodeManager == null) {
            updateErrorStatus("Barcode scanning is not supported.")
            return
        }

        // A scanner kept from an earlier onOpened is left as is, with no listeners added again.
        if (scanner == null) {

            scanner = barcodeManager!!.getDevice(BarcodeManager.DeviceIdentifier.DEFAULT)
            if (scanner != null) {
                scanner?.addDataListener(this)
                scanner?.addStatusListener(this)
                // HARD means reads are started by the device's physical trigger.
                scanner?.triggerType = Scanner.TriggerType.HARD

                try {
                    scanner?.enable()
                } catch (e: ScannerException) {
                    updateErrorStatus(e.message ?: "ScannerException in onOpened method")
                    // When enabling fails, the device is released and the field cleared, so a
                    // later onOpened tries from scratch.
                    if (scanner != null) {
                        try {
                            scanner!!.release()
                        } catch (e: Exception) {
                            updateErrorStatus(e.message ?: "ScannerException when release scanner")
                        }
                        scanner = null
                    }
                }
            } else {
                updateErrorStatus("Failed to initialize the scanner device.")
            }
        }
    }

    /**
     * Called by EMDK when the manager goes away; the manager is released and Dart gets an error
     * message.
     */
    override fun onClosed() {
        releaseEmdkManager()
        updateErrorStatus("EMDK closed unexpectedly! Please close and restart the application.")
    }

    override fun onStatus(statusData: StatusData?) {
        val state = statusData?.state
        var statusStr = ""
        when (state) {
            // On each idle state the config is applied again and read is called, so the scanner is
            // armed for the next trigger press.
            StatusData.ScannerStates.IDLE -> {
                statusStr = statusData!!.friendlyName + " is enabled and idle..."
                if (scanner != null) {
                    try {
                        val config = scanner!!.getConfig()
                        if (config.isParamSupported("config.scanParams.decodeHapticFeedback"))
                            config.scanParams.decodeHapticFeedback = true
                        scanner!!.setConfig(config)
                    } catch (e: ScannerException) {
                        updateErrorStatus(e.message ?: "ScannerException on StatusData.ScannerStates.IDLE")
                    }
                }
                try {
                    scanner?.read()
                } catch (e: ScannerException) {
                    updateErrorStatus(e.message ?: "ScannerException on when read scanner in IDLE status")
                }
            }

            StatusData.ScannerStates.WAITING -> {
                statusStr = "Scanner is waiting for trigger press..."
            }

            StatusData.ScannerStates.SCANNING -> {
                statusStr = "Scanning..."
            }

            StatusData.ScannerStates.DISABLED -> {
                statusStr = statusData!!.friendlyName + " is disabled."
            }

            StatusData.ScannerStates.ERROR -> {
                statusStr = "An error has occurred."
            }

            else -> {}
        }

        // Unknown or null states leave statusStr empty, and that empty string is still printed and
        // sent.
        println(statusStr)
        updateMessageStatus(statusStr)
    }

    override fun onData(scanDataCollection: ScanDataCollection?) {
        // Failed or null collections are dropped; from a successful one only the first item's data
        // is sent.
        if ((scanDataCollection != null) && (scanDataCollection.result == ScannerResults.SUCCESS)) {
            val scanData = scanDataCollection.scanData
            if (scanData.isNotEmpty()) {
                updateData(scanData.first().data)
            }
        }
    }

    /**
     * Setting the field to null makes repeated calls do nothing.
     */
    fun releaseEmdkManager() {
        if (emdkManager != null) {
            emdkManager?.release()
            emdkManager = null
        }
    }

    /**
     * Flutter channel calls must run on the platform main thread, and EMDK callbacks may arrive on
     * other threads, so each send is posted to Dispatchers.Main.
     */
    private fun updateData(result: String) {
        CoroutineScope(Dispatchers.Main).launch {
            channel.invokeMethod("updateData", result)
        }
    }

    private fun updateErrorStatus(message: String) {
        CoroutineScope(Dispatchers.Main).launch {
            channel.invokeMethod("updateErrorStatus", message)
        }
    }

    private fun updateMessageStatus(message: String) {
        CoroutineScope(Dispatchers.Main).launch {
            channel.invokeMethod("updateMessageStatus", message)
        }
    }
}
