/*
 * Keeps a log of GPS on/off events as one JSON array string in shared preferences. add reads the
 * array, appends a timestamped entry and writes it back; snapshot turns the array into maps, and
 * clear drops it. Every read-modify-write runs under one lock.
 */
package gpsdata

import android.content.Context
import android.content.SharedPreferences
import gps.tracking.DateFormats
import org.json.JSONArray
import org.json.JSONObject
import java.util.Date

/**
 * What the GPS status reports as gps_data: each time the GPS provider was found on or off, with
 * the local time, since the last status that a server took. Kept in the app's preferences.
 */
class GpsDataStore private constructor(private val prefs: SharedPreferences) {

    fun add(gpsEnabled: Boolean) {
        synchronized(lock) {
            val events = load()
            val state = if (gpsEnabled) "on" else "off"
            // The timestamp joins the date and time patterns, e.g. "15.03.2024 10:15:00", in the
            // device's time zone.
            events.put(JSONObject().put("time", DateFormats.format(Date(), "dd.MM.yyyy HH:mm:ss")).put("gps", state))
            // apply writes in the background, but the in-memory preferences change at once, so the
            // next load sees this entry.
            prefs.edit().putString(KEY, events.toString()).apply()
        }
    }

    /** The events kept so far, oldest first, as maps of "time" and "gps" ("on" or "off"). */
    fun snapshot(): List<Map<String, String>> = synchronized(lock) {
        val events = load()
        (0 until events.length()).map { i -> events.getJSONObject(i).let { mapOf("time" to it.getString("time"), "gps" to it.getString("gps")) } }
    }

    fun clear() = synchronized(lock) { prefs.edit().remove(KEY).apply() }

    /**
     * An absent key reads as "[]", so a fresh or cleared store loads as an empty array.
     */
    private fun load() = JSONArray(prefs.getString(KEY, "[]"))

    companion object {
        private const val KEY = "gps_data"
        // Lives in the companion so every instance shares it: get builds a new instance on each
        // call, and a lock per instance would let two adds lose an event.
        private val lock = Any()

        @JvmStatic
        fun get(ctx: Context) = GpsDataStore(ctx.applicationContext.getSharedPreferences("gwslib_gps_data", Context.MODE_PRIVATE))
    }
}
