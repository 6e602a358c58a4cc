package app.net

import okhttp3.OkHttpClient
import java.security.SecureRandom
import java.util.concurrent.TimeUnit
import javax.net.ssl.HostnameVerifier
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSession
import javax.net.ssl.TrustManager
import javax.net.ssl.X509TrustManager

/**
 * Read once, before buildClient, PushApi or gps.tracking's factory replaces the process default
 * (each reads it first), so every host filter calls the platform verifier and not another filter.
 */
internal val platformHostnameVerifier: HostnameVerifier = HttpsURLConnection.getDefaultHostnameVerifier()

class InsecureClientFactory {

    fun buildClient(baseUrl: String): OkHttpClient.Builder {
        try {
            val defaultVerifier = platformHostnameVerifier
            val trustManagers: Array<TrustManager> = arrayOf(PlatformTrustManager())
            val sslContext = SSLContext.getInstance("SSL")
            sslContext.init(null, trustManagers, SecureRandom())
            val sslSocketFactory = sslContext.socketFactory
            // Sets the process-wide default for every HttpsURLConnection, not just this client.
            HttpsURLConnection.setDefaultSSLSocketFactory(sslSocketFactory)

            // Accepts hosts that pass platform verification and are contained in the base URL or matching one of the known service names
            val hostFilter: (String, SSLSession) -> Boolean = { hostName, session ->
                println(hostName)
                defaultVerifier.verify(hostName, session) && (StringMatcher.contains(baseUrl, hostName) ||
                        StringMatcher.contains(hostName, "smartup") ||
                        StringMatcher.contains(hostName, "google") ||
                        StringMatcher.contains(hostName, "verifix") ||
                        StringMatcher.contains(hostName, "crashlytics") ||
                        StringMatcher.contains(hostName, "openstreetmap") ||
                        StringMatcher.contains(hostName, "openptmap") ||
                        StringMatcher.contains(hostName, "greenwhite") ||
                        StringMatcher.contains(hostName, "map"))
            }

            // Matching is a case-insensitive substring check. A host passes if it appears anywhere
            // in baseUrl or contains any listed name.
            HttpsURLConnection.setDefaultHostnameVerifier(hostFilter)

            return (OkHttpClient.Builder()).apply {
                readTimeout(30, TimeUnit.MINUTES)
                connectTimeout(10, TimeUnit.SECONDS)
                // The cast holds because trustManagers contains only a PlatformTrustManager.
                sslSocketFactory(sslSocketFactory, trustManagers[0] as X509TrustManager)
                hostnameVerifier(hostFilter)
            }
        } catch (e: Exception) {
            // A failure here returns a plain builder without this socket factory, verifier or
            // these timeouts. If it comes after setDefaultSSLSocketFactory, the HttpsURLConnection
            // default socket factory has already been changed.
            e.printStackTrace()
            return OkHttpClient.Builder()
        }
    }
}
