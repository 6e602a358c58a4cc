/*
 * Fetches the current Firebase Cloud Messaging token asynchronously and passes it to onToken only
 * when PluginSettings does not already match it for serverId.
 */
package tokenstore

import android.content.Context
import app.settings.PluginSettings
import com.google.firebase.messaging.FirebaseMessaging

object PushTokenStore {

    /**
     * Asks the messaging service for the device's push token and hands it on, unless the server
     * already holds that token.
     */
    fun requestPushToken(ctx: Context, serverId: String, onToken: (String) -> Unit) {
        FirebaseMessaging.getInstance().token.addOnCompleteListener { task ->
            if (!task.isSuccessful) {
                // On failure the error is only printed and onToken is never called.
                task.exception?.printStackTrace()
                return@addOnCompleteListener
            }
            val token = task.result
            if (!PluginSettings.matchesPushToken(ctx, serverId, token)) onToken(token)
        }
    }
}
