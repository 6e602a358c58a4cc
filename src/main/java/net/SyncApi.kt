/*
 * Retrofit interface for the sync server. JSON goes as plain strings with token, project and
 * filial headers and an optional time zone query. Built clients are cached per base URL.
 */
package net

import android.text.TextUtils
import app.net.InsecureClientFactory
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.converter.scalars.ScalarsConverterFactory
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Query
import java.util.concurrent.ConcurrentHashMap

/**
 * The sync server's endpoints. Both answer plain text, one result line per line: entry results
 * (E or S lines), tape lines and TA# available-id lines.
 */
interface SyncApi {
    /** Sends a JSON body {"laststamp", "entries", ...}; the time zone id comes already encoded. */
    @POST("b/sync/entries")
    fun postEntries(
        @Header("token") authToken: String,
        @Header("project_code") projectCode: String,
        @Header("filial_id") filialId: Int,
        @Query(value = "time_zone", encoded = true) timeZoneId: String?,
        @Body entriesJson: String
    ): Call<String>

    /** Asks for the tape lines of ids the device lacks: {"tapes": [{"tape_code", "extra_ids"}]}. */
    @POST("b/sync/extra_tapes")
    fun postExtraTapes(
        @Header("token") authToken: String,
        @Header("project_code") projectCode: String,
        @Header("filial_id") filialId: Int,
        @Query(value = "time_zone", encoded = true) timeZoneId: String?,
        @Body tapesJson: String
    ): Call<String>

    companion object {
        private val clients = ConcurrentHashMap<String, SyncApi>()

        /** One client per server URL, built on InsecureClientFactory's HTTP client. */
        fun getClient(serverUrl: String): SyncApi? {
            // An empty URL gives null instead of a client.
            if (TextUtils.isEmpty(serverUrl)) return null
            // Retrofit needs a base URL ending in "/"; adding it here also makes a URL with and
            // without its trailing slash share one cached client.
            val baseUrl = if (serverUrl.endsWith("/")) serverUrl else "$serverUrl/"
            // Under a race two calls may each build a client, but only one is stored, and both get
            // that one back.
            return clients.getOrPut(baseUrl) {
                // The scalars converter sends the String body as is and reads the plain-text
                // answer as a String.
                Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .client(InsecureClientFactory().buildClient(baseUrl).build())
                    .addConverterFactory(ScalarsConverterFactory.create())
                    .build().create(SyncApi::class.java)
            }
        }
    }
}
