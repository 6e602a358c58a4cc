/*
 * Flutter host activity that, when created, subscribes to saves of the last_filial_id record and
 * sends the push token again on each such save.
 */
package uz.greenwhite.smartup5x_store

import android.os.Bundle
import io.flutter.embedding.android.FlutterActivity
import app.remoteconfig.RemoteConfigManager
import sync.store.OnSaveListener
import sync.store.SyncRecord
import app.push.PushTokenSender
import uz.greenwhite.room_plugin.kernel.PluginRoomDatabase

class StoreMainActivity : FlutterActivity(), OnSaveListener {
    override fun onSave(value: SyncRecord) {
        println("Pref.onSave: ${value.code}")

        // Other codes are only logged; the saved record's server_id goes to the token sender.
        if (value.code == "last_filial_id")
            PushTokenSender(this, value.server_id).sendPushToken()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        PluginRoomDatabase.getInstance(this).getPrefDao().addListener("last_filial_id", this)
        RemoteConfigManager.init(this)
    }
}
