/*
 * Tests the clients built by InsecureClientFactory and PushApi. They keep the platform's
 * certificate check, set the timeouts, and use a hostname verifier that accepts only listed hosts
 * whose certificate names them. PushApi also makes its socket factory and verifier the
 * HttpsURLConnection defaults. StringMatcher's case-insensitive containment check is covered too.
 */
package app.net

import app.push.PushApi
import okhttp3.Request
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.tls.HandshakeCertificates
import okhttp3.tls.HeldCertificate
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.lang.reflect.Proxy
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.SSLHandshakeException
import javax.net.ssl.SSLSession
import javax.net.ssl.SSLSocket

@RunWith(RobolectricTestRunner::class)
class InsecureClientFactoryTest {

    /** A TLS session whose peer shows a certificate for [host]. */
    private fun sessionFor(host: String): SSLSession {
        // The session answers getPeerCertificates with a certificate naming host, and null for
        // every other method.
        val certificate = HeldCertificate.Builder().addSubjectAlternativeName(host).build().certificate
        return Proxy.newProxyInstance(javaClass.classLoader, arrayOf(SSLSession::class.java)) { _, method, _ ->
            if (method.name == "getPeerCertificates") arrayOf(certificate) else null
        } as SSLSession
    }

    @Test
    fun clientKeepsThePlatformTrustCheckAndTheTimeouts() {
        val held = HeldCertificate.Builder().addSubjectAlternativeName("localhost").build()
        val server = MockWebServer()
        server.useHttps(HandshakeCertificates.Builder().heldCertificate(held).build().sslSocketFactory(), false)
        server.enqueue(MockResponse())
        server.start()
        try {
            val client = InsecureClientFactory().buildClient(server.url("/").toString()).build()
            // 30 * 60_000 ms is a 30-minute read timeout; the connect timeout is 10 seconds.
            assertEquals(30 * 60_000, client.readTimeoutMillis)
            assertEquals(10_000, client.connectTimeoutMillis)
            // A self-signed certificate is refused, as the platform refuses it.
            assertThrows(SSLHandshakeException::class.java) {
                // The held certificate is self-signed and not in the platform trust store.
                client.newCall(Request.Builder().url(server.url("/")).build()).execute()
            }
        } finally {
            server.shutdown()
        }
    }

    @Test
    fun hostFilterNeedsTheCertificateAndAKnownHost() {
        // The base URL's host, port aside, becomes a listed host.
        val verifier = InsecureClientFactory().buildClient("https://api.example.com:8443/").build().hostnameVerifier

        assertTrue(verifier.verify("api.example.com", sessionFor("api.example.com")))
        // Host names are compared without case.
        assertTrue(verifier.verify("Tiles.OpenStreetMap.org", sessionFor("tiles.openstreetmap.org")))
        // A certificate naming an unlisted host does not help it.
        assertFalse(verifier.verify("evil.test", sessionFor("evil.test")))
        // A listed host fails when the certificate names another.
        assertFalse(verifier.verify("api.example.com", sessionFor("other.example.com")))
        // The process default for HttpsURLConnection filters the same way.
        assertFalse(HttpsURLConnection.getDefaultHostnameVerifier().verify("evil.test", sessionFor("evil.test")))
    }

    @Test
    fun pushClientNeedsAPlatformTrustedCertificateForAKnownHost() {
        val held = HeldCertificate.Builder().addSubjectAlternativeName("localhost").build()
        val server = MockWebServer()
        server.useHttps(HandshakeCertificates.Builder().heldCertificate(held).build().sslSocketFactory(), false)
        server.start()
        try {
            // Called for the process defaults it sets; the returned service is unused.
            PushApi.getService("https://alpha.example/push")
            // PushApi's socket factory, which it also makes the process default, refuses a self-signed certificate.
            val socket = HttpsURLConnection.getDefaultSSLSocketFactory().createSocket(server.hostName, server.port) as SSLSocket
            assertThrows(SSLHandshakeException::class.java) { socket.use { it.startHandshake() } }
            val verifier = HttpsURLConnection.getDefaultHostnameVerifier()
            // The push URL's host is accepted with a matching certificate.
            assertTrue(verifier.verify("alpha.example", sessionFor("alpha.example")))
            assertFalse(verifier.verify("alpha.example", sessionFor("other.example")))
        } finally {
            server.shutdown()
        }
    }

    @Test
    fun stringMatcherIgnoresCaseWithinTheTextBounds() {
        // Containment ignores case for String and StringBuilder alike; an empty needle is always
        // found.
        assertTrue(StringMatcher.contains("abc", "BC"))
        assertTrue(StringMatcher.contains(StringBuilder("Smartup.UZ"), StringBuilder("TUP.u")))
        assertTrue(StringMatcher.contains("abc", ""))
        // A longer needle, a broken run such as abd in abcd, or a null argument gives false.
        assertFalse(StringMatcher.contains("bc", "abc"))
        assertFalse(StringMatcher.contains(StringBuilder("abcd"), "abd"))
        assertFalse(StringMatcher.contains(null, "a"))
        assertFalse(StringMatcher.contains("a", null))
    }
}
