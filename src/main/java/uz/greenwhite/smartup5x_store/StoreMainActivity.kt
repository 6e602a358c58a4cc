package uz.greenwhite.smartup5x_store

import android.os.Bundle
import dl.g_2
import app.remoteconfig.RemoteConfigManager
import sync.store.OnSaveListener
import sync.store.SyncRecord
import app.push.PushTokenSender
import uz.greenwhite.room_plugin.kernel.PluginRoomDatabase

class StoreMainActivity : g_2(), OnSaveListener {
    override fun onSave(value: SyncRecord) {
        println("Pref.onSave: ${value.code}")

        // Only a saved last_filial_id resends the push token, using that record's serverId.
        if (value.code == "last_filial_id")
            PushTokenSender(this, value.serverId).sendPushToken()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The activity hears about each save of last_filial_id through onSave.
        PluginRoomDatabase.getDatabase(this).getPrefDao().addListener("last_filial_id", this)
        RemoteConfigManager.instance.init(this)
    }
}
