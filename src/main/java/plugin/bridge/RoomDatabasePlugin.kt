/*
 * Forwards saves from the Pref DAO of PluginRoomDatabase to Flutter. Attaching to the engine opens
 * the room_database channel, installs DaoMethodChannelHandler for calls from Dart and registers
 * this object as a global listener. Detaching clears the handler and removes the listener. Each
 * saved SyncRecord becomes a map and is sent as ref_dao on the main thread.
 */
package plugin.bridge

import android.content.Context
import android.os.Handler
import android.os.Looper
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodChannel
import sync.store.OnSaveListener
import sync.store.SyncRecord
import uz.greenwhite.room_plugin.kernel.PluginRoomDatabase

class RoomDatabasePlugin : FlutterPlugin, OnSaveListener {
    /**
     * Set only while attached; onSave drops events when it is null, and postRefDao checks it again
     * when the posted block runs.
     */
    private var channel: MethodChannel? = null

    private fun setupChannel(messenger: BinaryMessenger, context: Context) {
        channel = MethodChannel(messenger, "uz.greenwhite.room_database")
        DaoMethodChannelHandler(context).also(channel!!::setMethodCallHandler)
        PluginRoomDatabase.getInstance(context).getPrefDao().addGlobalListener(this)
    }

    private fun teardownChannel(context: Context) {
        // Throws if detach runs without a prior attach.
        channel!!.setMethodCallHandler(null)
        channel = null
        PluginRoomDatabase.getInstance(context).getPrefDao().removeGlobalListener(this)
    }

    override fun onSave(value: SyncRecord) {
        println("RefTable is change ${value.code}")
        if (channel != null) {
            val map = value.toMap()
            // invokeMethod is posted to the main looper because platform channels must be used
            // from the main thread, and saves may come from other threads.
            val mainThreadHandler = Handler(Looper.getMainLooper())
            mainThreadHandler.post { postRefDao(this, map) }
        }
    }

    override fun onAttachedToEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        val messenger = binding.binaryMessenger
        val context = binding.applicationContext
        setupChannel(messenger, context)
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        val context = binding.applicationContext
        teardownChannel(context)
    }

    companion object {
        private fun postRefDao(plugin: RoomDatabasePlugin, arguments: Map<*, *>) {
            plugin.channel?.invokeMethod("ref_dao", arguments)
        }
    }
}
