/*
 * Declares a Retrofit endpoint that posts a push token to a server, and a factory that keeps one
 * client per base URL. getService adds a trailing slash to the URL, looks it up in a concurrent
 * cache, and on a miss builds a Retrofit instance. That instance's OkHttp client uses an SSL
 * context built from PlatformTrustManager and the LocalHostVerifier check. Building the client
 * also installs the same socket factory and verifier as the process-wide HttpsURLConnection
 * defaults.
 */
package app.push

import android.text.TextUtils
import okhttp3.OkHttpClient
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST
import app.net.PlatformTrustManager
import app.net.StringMatcher
import app.net.platformHostnameVerifier
import java.security.SecureRandom
import java.util.concurrent.ConcurrentHashMap
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSession
import javax.net.ssl.TrustManager
import javax.net.ssl.X509TrustManager

interface PushApi {
    @POST("b/core/m:save_push_token")
    fun savePushToken(
        @Header("token") serverToken: String,
        @Body pushToken: String
    ): Call<String>


    companion object ApiFactory {
        private val cache: ConcurrentHashMap<String, PushApi> = ConcurrentHashMap()
        private val LOCK = Any()
        fun getService(serverUrl: String): PushApi {
            var _serverUrl = serverUrl
            if (TextUtils.isEmpty(_serverUrl)) {
                throw RuntimeException("serverUrl is empty")
            }
            if (!_serverUrl.endsWith("/")) _serverUrl = "$_serverUrl/"
            var api = cache[_serverUrl]
            if (api == null) {
                synchronized(LOCK) {
                    api = Retrofit.Builder()
                        .baseUrl(_serverUrl)
                        .client(createHttpClient().build())
                        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                        .addConverterFactory(ScalarsConverterFactory.create())
                        .build().create(PushApi::class.java)
                    cache[_serverUrl] = api
                    api = cache[_serverUrl]
                }
            }
            return api!!
        }

        private fun createHttpClient(): OkHttpClient.Builder {
            try {
                val trustManagers: Array<TrustManager> = arrayOf(PlatformTrustManager())
                val context = SSLContext.getInstance("SSL")
                context.init(null, trustManagers, SecureRandom())
                val factory = context.socketFactory
                // Installed process-wide as well as on the OkHttp client
                HttpsURLConnection.setDefaultSSLSocketFactory(factory)
                HttpsURLConnection.setDefaultHostnameVerifier(LocalHostVerifier)
                val builder = OkHttpClient.Builder()
                // OkHttp needs the X509TrustManager that matches the factory. If this cast or any
                // step above throws, the catch below falls back to a default builder.
                builder.sslSocketFactory(factory, trustManagers[0] as X509TrustManager)
                builder.hostnameVerifier(LocalHostVerifier)
                return builder
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
            }
            // Reached only after an exception, so the client gets OkHttp's default TLS settings
            // and hostname check.
            return OkHttpClient.Builder()
        }

        // Accepts only host names that pass the platform's check and contain one of the known fragments
        private object LocalHostVerifier : (String, SSLSession) -> Boolean {
            // Read when createHttpClient first names this object, before it replaces the process default
            private val platformVerifier = platformHostnameVerifier

            override fun invoke(hostname: String, session: SSLSession): Boolean {
                // The platform check runs first, so a host has to pass it and also contain a
                // fragment. For example, a host that passes the platform check but contains none
                // of the three fragments is rejected.
                return platformVerifier.verify(hostname, session) && (StringMatcher.contains(
                    hostname,
                    "192.168.10.10"
                ) || StringMatcher.contains(
                    hostname,
                    "alpha.example"
                ) || StringMatcher.contains(hostname, "beta.example"))
            }
        }
    }
}
