/*
 * Initialises Firebase, starts a Remote Config fetch, and copies two boolean flags into
 * PluginSettings once fetch-and-activate succeeds. Until init has run, getBoolean returns null.
 */
package app.remoteconfig

import android.content.Context
import app.settings.PluginSettings
import com.google.firebase.ktx.Firebase
import com.google.firebase.ktx.initialize
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings

object RemoteConfigManager {
    private var remoteConfig: FirebaseRemoteConfig? = null


    fun init(ctx: Context) {
        Firebase.initialize(ctx)

        val config = FirebaseRemoteConfig.getInstance()
        remoteConfig = config
        config?.setConfigSettingsAsync(
            FirebaseRemoteConfigSettings.Builder()
                .setFetchTimeoutInSeconds(10)
                .setMinimumFetchIntervalInSeconds(0)
                .build()
        )

        // The listeners run asynchronously after init returns. Flags are written only on success,
        // and failures are only printed.
        config.fetchAndActivate()
            .addOnCompleteListener { task ->
                if (task.isSuccessful) {
                    applyFlags(ctx)
                }
            }
            .addOnFailureListener { exception -> exception.printStackTrace() }
    }

    fun getBoolean(key: String): Boolean? {
        return remoteConfig?.getBoolean(key)
    }

    private fun applyFlags(ctx: Context) {
        // The `?: false` covers the case where remoteConfig is null, so a missing config disables
        // both flags.
        PluginSettings.setDisableSendingEntitiesSeparately(ctx, getBoolean("disable_sending_entities_separately") ?: false)
        PluginSettings.setCameraNativeEnabled(ctx, getBoolean("camera_native_enable") ?: false)
    }
}
