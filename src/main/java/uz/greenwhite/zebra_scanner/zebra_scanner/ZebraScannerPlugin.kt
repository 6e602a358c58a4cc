package uz.greenwhite.zebra_scanner.zebra_scanner

import android.content.Context
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

class ZebraScannerPlugin : FlutterPlugin, MethodChannel.MethodCallHandler {
    /// The MethodChannel that will the communication between Flutter and native Android
    ///
    /// This local reference serves to register the plugin with the Flutter Engine and unregister it
    /// when the Flutter Engine is detached from the Activity
    private lateinit var channel: MethodChannel
    private lateinit var applicationContext: Context

    override fun onAttachedToEngine(
        flutterPluginBinding: FlutterPlugin.FlutterPluginBinding
    ) {
        // This name must match the channel name used on the Flutter side.
        channel = MethodChannel(flutterPluginBinding.binaryMessenger, "uz.greenwhite/zebra_scanner")

        channel.setMethodCallHandler(this)
        applicationContext = flutterPluginBinding.applicationContext
    }

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        when (call.method) {
            "isSupportScanner" -> {
                try {
                    // Checks at runtime for the EMDK library, so devices without it answer false
                    // instead of failing later on a missing class.
                    Class.forName("com.symbol.emdk.EMDKManager")
                    result.success(true)
                } catch (e: ClassNotFoundException) {
                    e.printStackTrace()
                    result.success(false)
                }
            }

            "initScanner" -> {
                // True means only that EMDK accepted the request; the scanner itself opens later
                // in onOpened.
                ZebraScanner.initialize(applicationContext, channel).also { initializationResult ->
                    result.success(initializationResult != null)
                }
            }

            "releaseScanner" -> {
                ZebraScanner.release()
                result.success(true)
            }

            else -> {
                result.notImplemented()
            }
        }
    }


    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        // Passes null where onAttachedToEngine passed this plugin.
        channel.setMethodCallHandler(null)
        // The scanner opened for this channel goes with it, so the next engine's initScanner opens its own.
        ZebraScanner.release()
    }
}
