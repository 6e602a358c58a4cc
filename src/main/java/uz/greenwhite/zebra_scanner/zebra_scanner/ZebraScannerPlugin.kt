package uz.greenwhite.zebra_scanner.zebra_scanner

import android.content.Context
import cg.j_2
import cg.k_2

class ZebraScannerPlugin : tf.a_2, k_2.c_2 {
    /// The MethodChannel that will the communication between Flutter and native Android
    ///
    /// This local reference serves to register the plugin with the Flutter Engine and unregister it
    /// when the Flutter Engine is detached from the Activity
    private lateinit var channel: k_2
    private lateinit var applicationContext: Context

    override fun onAttachedToEngine(
        flutterPluginBinding: tf.a_2.b_2
    ) {
        // This name must match the channel name used on the Flutter side.
        channel = k_2(flutterPluginBinding.b(), "uz.greenwhite/zebra_scanner")

        channel.e(this)
        applicationContext = flutterPluginBinding.a()
    }

    override fun onMethodCall(call: j_2, result: k_2.d_2) {
        when (call.a) {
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


    override fun onDetachedFromEngine(binding: tf.a_2.b_2) {
        // Passes null where onAttachedToEngine passed this plugin.
        channel.e(null)
    }
}
