/*
 * Builds an OkHttp client builder whose TLS uses the platform default trust store. Its hostname
 * check passes only hosts that contain one of a fixed set of substrings and also satisfy
 * platformVerifier. createClient installs the same socket factory and host check as process-wide
 * HttpsURLConnection defaults. On any setup exception it prints the trace and returns an
 * unconfigured builder.
 */
package gps.tracking

import java.security.KeyStore
import java.security.SecureRandom
import java.util.concurrent.TimeUnit
import javax.net.ssl.HostnameVerifier
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSession
import javax.net.ssl.TrustManager
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager
import app.net.StringMatcher
import app.net.platformHostnameVerifier
import okhttp3.OkHttpClient

class InsecureClientFactory {
	fun createClient(): OkHttpClient.Builder {
		try {
			// Use the platform's default trust store
			val trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
			trustManagerFactory.init(null as KeyStore?)
			val trustManagers: Array<TrustManager> = trustManagerFactory.trustManagers

			val sslContext: SSLContext = SSLContext.getInstance("SSL")
			sslContext.init(null, trustManagers, SecureRandom())

			val sslSocketFactory = sslContext.socketFactory

			// These two calls change the defaults for every HttpsURLConnection in the process, not
			// only for the returned client.
			HttpsURLConnection.setDefaultSSLSocketFactory(sslSocketFactory)
			HttpsURLConnection.setDefaultHostnameVerifier { s, sslSession -> HostAllowlistPredicate(s, sslSession) }

			val okHttpClient = OkHttpClient.Builder()
			// A read may stall for up to 30 minutes before failing, while a connect gives up after
			// 10 seconds.
			okHttpClient.readTimeout(30, TimeUnit.MINUTES)
			okHttpClient.connectTimeout(10, TimeUnit.SECONDS)
			// If the first trust manager is not an X509TrustManager, the cast throws and the catch
			// returns a plain builder.
			okHttpClient.sslSocketFactory( sslSocketFactory, trustManagers[0] as X509TrustManager)
			okHttpClient.hostnameVerifier { s, sslSession -> HostAllowlistPredicate(s, sslSession) }
			return okHttpClient

		} catch (e: Exception) {
			e.printStackTrace()
		}
		return OkHttpClient.Builder()
	}

	companion object {
		// The platform's verifier, which app.net reads before any client replaces the process default
		private val platformVerifier: HostnameVerifier = platformHostnameVerifier
	}

	private object HostAllowlistPredicate : (String, SSLSession) -> Boolean {
		override operator fun invoke(hostName: String, sslSession: SSLSession): Boolean {
			println(hostName)
			val allowed = StringMatcher.contains(hostName, "salesdesk") ||
					StringMatcher.contains(hostName, "google") ||
					StringMatcher.contains(hostName, "timeclock") ||
					StringMatcher.contains(hostName, "crashlytics") ||
					StringMatcher.contains(hostName, "openstreetmap") ||
					StringMatcher.contains(hostName, "openptmap") ||
					StringMatcher.contains(hostName, "vendorcorp") ||
					StringMatcher.contains(hostName, "map")
			// Both checks must pass: a host containing a listed word is still rejected when
			// platformVerifier refuses the session.
			return allowed && platformVerifier.verify(hostName, sslSession)
		}
	}
}
