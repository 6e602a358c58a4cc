// Replacement for the app's own servers (sync, GPS tracks, push token), which can't be had: one
// small HTTP server on 127.0.0.1 that logs each request and answers the endpoints that the app's
// Retrofit interfaces name. Started by the README command with a port and the server tokens
// (the session tokens of the app's saved servers) that it accepts.
package server

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.util.concurrent.ConcurrentHashMap

fun main(args: Array<String>) {
    val port = args.getOrNull(0)?.toIntOrNull() ?: error("usage: ReplacementServer <port> [token,token...]")
    val tokens = args.getOrNull(1).orEmpty().split(',').filter { it.isNotBlank() }.toSet()
    ReplacementServer(port, tokens).start()
}

class ReplacementServer(port: Int, private val knownTokens: Set<String>) {
    /** The push token saved for each server token. */
    val pushTokens = ConcurrentHashMap<String, String>()
    /** The sync endpoints and the entries they keep. */
    val sync = SyncEndpoints()
    private val http = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)

    init {
        http.createContext("/") { exchange -> exchange.use { handle(it) } }
    }

    fun start() {
        http.start()
        println("replacement server on http://127.0.0.1:${http.address.port}/ accepting tokens $knownTokens")
    }

    private fun handle(exchange: HttpExchange) {
        val body = exchange.requestBody.readBytes().toString(Charsets.UTF_8)
        val token = exchange.requestHeaders.getFirst("token")
        val path = exchange.requestURI.path
        val (status, answer) = when {
            token == null || token !in knownTokens -> 401 to "unknown server token"
            path.endsWith("/b/core/m:save_push_token") -> savePushToken(token, body)
            path.endsWith("/b/sync/entries") -> sync.postEntries(token, exchange.requestHeaders.getFirst("filial_id"), body)
            path.endsWith("/b/sync/extra_tapes") -> sync.postExtraTapes(token, exchange.requestHeaders.getFirst("filial_id"), body)
            else -> 404 to "no such endpoint"
        }
        println("${exchange.requestMethod} $path token=$token body=${body.take(200)} -> $status")
        val bytes = answer.toByteArray()
        exchange.sendResponseHeaders(status, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        if (bytes.isNotEmpty()) exchange.responseBody.write(bytes)
    }

    private fun savePushToken(token: String, pushToken: String): Pair<Int, String> {
        if (pushToken.isBlank()) return 400 to "push token is empty"
        pushTokens[token] = pushToken
        return 200 to ""
    }
}
