/*
 * Keeps plugin preferences as key/value records in the Room database's pref DAO. The scope "-1"
 * holds global settings and a server id holds per-server ones. The server list is stored as one
 * JSON string and parsed with Gson. Push tokens are keyed by "push_token:" plus the matching
 * server's token, so saving and comparing depend on findServer resolving the same server. The
 * system language is derived once from the device locale, cached, then used for translation
 * lookups.
 */
package app.settings

import android.content.Context
import android.os.Build
import android.text.TextUtils
import android.util.Log
import com.google.gson.reflect.TypeToken
import com.google.gson.Gson
import push.SelectedPushMessage
import push.Server
import sync.store.SyncRecord
import uz.greenwhite.room_plugin.kernel.PluginRoomDatabase
import java.util.Locale

object PluginSettings {

    /**
     * Only the language part of the cached value is used, so "ru_RU" becomes "ru" before the
     * translate lookup.
     */
    fun getLocalizedText(ctx: Context, code: String): String {
        val appDB = PluginRoomDatabase.getInstance(ctx)
        var lang = getSystemLanguage(ctx)
        if(lang.contains("_")) {
            lang = lang.split("_")[0]
        }
        return appDB.getTranslateDao().translate(code, lang)
    }

    private fun readPushToken(ctx: Context, serverId: String): String {
        val server = findServer(ctx, serverId)
        // When no server matches, server?.token is null and the key becomes "push_token:null", the
        // same key savePushToken writes in that case.
        val pref = PluginRoomDatabase.getInstance(ctx).getPrefDao().load(serverId, "push_token:" + server?.token)
        if (pref != null && !TextUtils.isEmpty(pref.value)) {
            return pref.value
        }
        return ""
    }

    fun matchesPushToken(ctx: Context, serverId: String, pushToken: String): Boolean {
        val savedToken = readPushToken(ctx, serverId)
        // An empty saved or incoming token never matches, even when both are empty.
        return !TextUtils.isEmpty(savedToken) && !TextUtils.isEmpty(pushToken) && savedToken == pushToken
    }

    fun findServer(ctx: Context, serverId: String): Server? {
        val servers = loadServers(ctx)
        for (s in servers) {
            if (s.serverId == serverId) return s
        }
        return null
    }

    fun currentLocale(context: Context): Locale {
        // The locales list exists from API 24; older versions only expose the single locale field.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) { // N = 24
            context.resources.configuration.locales[0]
        } else {
            context.resources.configuration.locale
        }
    }

    fun getSystemLanguage(ctx: Context): String {
        val db = PluginRoomDatabase.getInstance(ctx)
        // A cached value wins, so the device locale is read only while no record exists.
        val syncRecord = db.getPrefDao().load("-1", "system_language")
        if (syncRecord != null && !TextUtils.isEmpty(syncRecord.value)) {
            return syncRecord.value
        }
        var lang = currentLocale(ctx)
        val langEN = Locale("en").language
        val langRU = Locale("ru").language
        // Any language other than English or Russian falls back to en_US, so a de_DE device stores
        // "en_US". A locale without a country, such as plain "ru", yields "ru_".
        if (lang.language != langEN
            && lang.language != langRU
        ) {
            lang = Locale("en", "US")
        }
        val result = lang.language + "_" + lang.country
        db.getPrefDao().saveAndNotifyAll(SyncRecord.create("-1", "system_language", result))
        return result
    }

    fun loadServers(ctx: Context): List<Server> {
        val db = PluginRoomDatabase.getInstance(ctx)
        val syncRecord = db.getPrefDao().load("-1", "servers")
        // A missing or empty record yields an empty list, so findServer then returns null.
        val result: List<Server> = if (syncRecord != null && !TextUtils.isEmpty(syncRecord.value)) {
            val listType = ServerListType().type
            Gson().fromJson(
                syncRecord.value,
                listType
            )
        } else {
            emptyList()
        }
        return result
    }

    fun setCameraNativeEnabled(ctx: Context, isNativeCamera: Boolean) {
        val db = PluginRoomDatabase.getInstance(ctx)
        // Flags are stored as the strings "Y" and "N".
        db.getPrefDao().saveAndNotifyAll(SyncRecord.create("-1", "camera_native_enable", if (isNativeCamera) "Y" else "N"))
    }

    fun saveClickedPushMessage(ctx: Context, message: SelectedPushMessage) {
        Log.d("MY_TEST", "saveClickedPushMessage($message)")
        val db = PluginRoomDatabase.getInstance(ctx)
        // The message is serialized under one global key, so each click replaces the previous one.
        db.getPrefDao().saveAndNotifyAll(SyncRecord.create("-1", "clicked_push_message", Gson().toJson(message)))
    }

    fun setDisableSendingEntitiesSeparately(ctx: Context, disable: Boolean) {
        val db = PluginRoomDatabase.getInstance(ctx)
        db.getPrefDao().saveAndNotifyAll(SyncRecord.create("-1", "disable_sending_entities_separately", if (disable) "Y" else "N"))
    }

    fun savePushToken(ctx: Context, serverId: String, pushToken: String) {
        val server = findServer(ctx, serverId)
        PluginRoomDatabase.getInstance(ctx).getPrefDao().saveAndNotifyAll(
            SyncRecord.create(serverId,
                "push_token:" +
                        server?.token, pushToken))
    }

    /**
     * The subclass keeps the List<Server> type argument at runtime, so Gson builds Server objects
     * instead of generic maps.
     */
    class ServerListType : TypeToken<List<Server>>() {}
}
