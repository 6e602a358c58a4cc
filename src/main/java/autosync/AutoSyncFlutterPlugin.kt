/*
 * Bridges native sync and reference-table events to Flutter over one method channel. Attaching to
 * the engine creates the channel and installs AutoSyncMethodHandler for calls from Dart. It then
 * registers this object as a global RefDao listener and as the SyncManager listener, and runs
 * initialize to schedule the alarm; detaching undoes the channel and listener steps. Sync start,
 * sync finish and ref saves are turned into maps and sent to Dart on the main thread as
 * has_auto_sync, reset_auto_sync and ref_dao.
 */
package autosync

import android.content.Context
import android.os.Handler
import android.os.Looper
import autosync2.OnSaveListener
import autosync2.RefDao
import autosync2.RefEntry
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodChannel
import sync.SyncInfo
import sync.SyncListener
import sync.SyncManager
import uz.greenwhite.auto_sync.ref.AutoSyncDatabase

class AutoSyncFlutterPlugin : FlutterPlugin, OnSaveListener, SyncListener, ApplicationInitializer {
    /**
     * Non-null only between setupChannel and teardownChannel. Listener callbacks test it before
     * posting, and the posted helpers read it again because detach can run before the post
     * executes.
     */
    private var channel: MethodChannel? = null

    private fun setupChannel(messenger: BinaryMessenger, context: Context) {
        channel = MethodChannel(messenger, "uz.greenwhite.auto_sync_channel")

        // The handler gets the context for calls arriving from Dart; the !! holds because channel
        // was assigned on the line before.
        AutoSyncMethodHandler(context).also(channel!!::setMethodCallHandler)

        val refDao: RefDao = AutoSyncDatabase.getInstance(context).getRefDao()
        refDao.addGlobalListener(this)
        SyncManager.register(this)
    }

    private fun teardownChannel(context: Context) {
        // The !! throws if teardown runs without a matching setup, for example on a second detach.
        channel!!.setMethodCallHandler(null)
        channel = null
        val refDao: RefDao = AutoSyncDatabase.getInstance(context).getRefDao()
        refDao.removeGlobalListener(this)
        SyncManager.unregister()
    }

    override fun onSyncStarted(syncInfo: SyncInfo) {
        if (channel != null) {
            val map = syncInfo.toParams()
            // MethodChannel.invokeMethod must be called on the platform main thread, and sync
            // callbacks may arrive on other threads, so the call is posted to the main looper.
            val mainThreadHandler = Handler(Looper.getMainLooper())
            mainThreadHandler.post { postHasAutoSync(this, map) }
        }
    }

    override fun onSyncFinished(syncInfo: SyncInfo) {
        if (channel != null) {
            val map = syncInfo.toParams()
            val mainThreadHandler = Handler(Looper.getMainLooper())
            mainThreadHandler.post { postResetAutoSync(this, map) }
        }
    }

    override fun onSaved(value: RefEntry) {
        // Logs every save, including those dropped below because no channel is attached.
        println("RefTable is change ${value.code}")
        if (channel != null) {
            val map = value.toMap()
            val mainThreadHandler = Handler(Looper.getMainLooper())
            mainThreadHandler.post { postRefDao(this, map) }
        }
    }

    /**
     * Channel and listeners live from attach to detach; attaching also sets the repeating auto-sync
     * alarm (ApplicationInitializer).
     */
    override fun onAttachedToEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        val messenger = binding.binaryMessenger
        val context = binding.applicationContext
        setupChannel(messenger, context)
        initialize(context)
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        val context = binding.applicationContext
        teardownChannel(context)
    }

    companion object {
        private fun postHasAutoSync(plugin: AutoSyncFlutterPlugin, arguments: Map<*, *>) {
            plugin.channel?.invokeMethod("has_auto_sync", arguments)
        }

        private fun postRefDao(plugin: AutoSyncFlutterPlugin, arguments: Map<*, *>) {
            plugin.channel?.invokeMethod("ref_dao", arguments)
        }

        private fun postResetAutoSync(plugin: AutoSyncFlutterPlugin, arguments: Map<*, *>) {
            plugin.channel?.invokeMethod("reset_auto_sync", arguments)
        }
    }
}
