/*
 * Builds the platform's default X509 trust manager once per instance from a TrustManagerFactory
 * set up with the default trust store. Certificate checks and the issuer list are forwarded to it
 * unchanged. A failed check throws the platform's CertificateException back to the TLS caller.
 */
package app.net

import android.annotation.SuppressLint
import java.security.KeyStore
import java.security.cert.X509Certificate
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager

/**
 * Every check and the accepted issuers come from the platform's default X509 trust manager.
 */
class PlatformTrustManager : X509TrustManager {
    /**
     * Created during construction, so constructing this class throws if the platform offers no
     * X509 trust manager.
     */
    private val platformTrustManager: X509TrustManager = createPlatformTrustManager()

    private fun createPlatformTrustManager(): X509TrustManager {
        val factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
        // A null KeyStore makes the factory use the platform's default trust store.
        factory.init(null as KeyStore?)
        // first() throws NoSuchElementException if the factory has no X509TrustManager.
        return factory.trustManagers.filterIsInstance<X509TrustManager>().first()
    }

    @SuppressLint("TrustAllX509TrustManager")
    override fun checkServerTrusted(chain: Array<X509Certificate>, authType: String) {
        platformTrustManager.checkServerTrusted(chain, authType)
    }

    @SuppressLint("TrustAllX509TrustManager")
    override fun checkClientTrusted(chain: Array<X509Certificate>, authType: String) {
        platformTrustManager.checkClientTrusted(chain, authType)
    }

    override fun getAcceptedIssuers(): Array<X509Certificate> {
        return platformTrustManager.acceptedIssuers
    }
}
