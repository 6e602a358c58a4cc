/*
 * Sends the device's push token to the server configured under serverId, and records the token
 * locally once the server accepts it. With no token given, it asks PushTokenStore for one and
 * calls itself again with the result. With a token, it looks up the server settings, gets the
 * cached PushApi for that URL and enqueues the call asynchronously.
 */
package app.push

import android.content.Context
import android.text.TextUtils
import android.util.Log
import push.Server
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import app.settings.PluginSettings
import tokenstore.PushTokenStore

class PushTokenSender(val context: Context, val serverId: String) {


    fun sendPushToken(pushToken: String = "") {
        if (TextUtils.isEmpty(serverId)) {
            Log.d("MY_TEST", "Cannot check push token serverId is Empty" );
            return
        }

        Log.d("MY_TEST", "checkAndSendPushToken" );
        if (TextUtils.isEmpty(pushToken)) {
            // No token given: request one and retry with it
            PushTokenStore.requestPushToken(context, serverId) { token: String ->
                sendPushToken(
                    token
                )
            }
            return
        }
        Log.d("MY_TEST", "Send newToken To Server: $pushToken" );

        // An unknown serverId ends the send without logging.
        val server: Server = PluginSettings.findServer(context, serverId) ?: return

        val serverUrl: String? = server.serverUrl
        // serverUrl and token are asserted non-null, so a server entry that lacks either one
        // throws here instead of being skipped.
        val api: PushApi = PushApi.ApiFactory.getService(serverUrl!!)
        val call: Call<String> = api.savePushToken(server.token!!, pushToken)
        call.enqueue(object : Callback<String> {
            override fun onResponse(call: Call<String>, response: Response<String>) {
                if (response.isSuccessful) {
                    Log.d("MY_TEST", "Success send to server" );
                    // The token is stored only on a 2xx response, so a failed or rejected send
                    // leaves the saved value unchanged.
                    PluginSettings.savePushToken(context, serverId, pushToken)
                } else {
                    val message: String? = response.errorBody()?.string()
                    if (message != null) {
                        Log.d("MY_TEST", "Error body message($message)" );
                    }
                }
            }

            override fun onFailure(call: Call<String>, t: Throwable) {
                t.printStackTrace()
            }
        })
    }
}
