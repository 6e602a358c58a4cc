/*
 * Handles a tapped push notification: stores its server_id, type and type_id as the clicked
 * message, then opens StoreMainActivity with the same extras.
 */
package uz.greenwhite.smartup5x_store.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import push.SelectedPushMessage
import app.settings.PluginSettings
import uz.greenwhite.smartup5x_store.StoreMainActivity

class MessageClickReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        val serverId = intent.getStringExtra("server_id")
        val type = intent.getStringExtra("type")
        val typeId = intent.getStringExtra("type_id")

        // Missing extras are stored as empty strings, while the activity intent below gets them as
        // they are, null included; the constructor order is server id, type id, type.
        SelectedPushMessage(serverId ?: "", typeId ?: "", type ?: "").let { selectedPushMessage ->
            PluginSettings.saveClickedPushMessage(context, selectedPushMessage)
        }

        Intent(context, StoreMainActivity::class.java).apply {
            putExtra("server_id", serverId)
            putExtra("type", type)
            putExtra("type_id", typeId)
            // NEW_TASK lets a receiver context start an activity; CLEAR_TOP reuses a running
            // StoreMainActivity and closes activities above it.
            flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK
        }.also { activityIntent ->
            context.startActivity(activityIntent)
        }
    }
}
