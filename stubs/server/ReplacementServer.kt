// Replacement for the app's own servers (sync, GPS tracks, push token), which can't be had: one
// small HTTP server on 127.0.0.1 that logs each request and answers the endpoints that the app's
// Retrofit interfaces name (PushApi, net.SyncApi, api.ApiClient). Started by the README command with a port and the server tokens
// (the session tokens of the app's saved servers) that it accepts.
package server

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger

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
    /** The GPS tracks saved for each server token, one "filial date time lat lon ..." line each. */
    val tracks = ConcurrentHashMap<String, MutableList<String>>()
    /** The last GPS status (battery, local time, gps_data) sent for each server token. */
    val statuses = ConcurrentHashMap<String, String>()
    /** Queued track bodies by request id; a token has at most one waiting, so a second goes direct. */
    private val queue = ConcurrentHashMap<String, Pair<String, String>>()
    private val queueIds = AtomicInteger()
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
            path.endsWith("/gps:save_tracks") -> if (saveTracks(token, body)) 200 to "" else 400 to "malformed tracks"
            path.endsWith("/gps:queue_tracks") -> 200 to queueTracks(token, body)
            path.endsWith("/b/core/queue:status") -> queueStatus(exchange.requestURI.query.orEmpty().substringAfter("request_id=", ""))
            path.endsWith("/gps:save_status") -> { statuses[token] = body; 200 to "" }
            else -> 404 to "no such endpoint"
        }
        println("${exchange.requestMethod} $path token=$token body=${body.take(200)} -> $status")
        val bytes = answer.toByteArray()
        exchange.sendResponseHeaders(status, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        if (bytes.isNotEmpty()) exchange.responseBody.write(bytes)
    }

    /** Saves every line of every batch, or none when a line is not time, lat, lon and four more fields. */
    private fun saveTracks(token: String, body: String): Boolean {
        val batches: List<Map<String, String>> = try {
            Gson().fromJson(body, object : TypeToken<List<Map<String, String>>>() {}.type)
        } catch (e: Exception) { return false }
        val lines = batches.flatMap { batch ->
            batch["data"].orEmpty().lines().filter { it.isNotEmpty() }.map { line ->
                val fields = line.split('\t')
                if (fields.size != 7 || fields[1].toDoubleOrNull() == null || fields[2].toDoubleOrNull() == null) return false
                "${batch["filial_id"]} ${batch["track_date"]} ${fields.joinToString(" ")}"
            }
        }
        tracks.computeIfAbsent(token) { java.util.Collections.synchronizedList(mutableListOf()) }.addAll(lines)
        return true
    }

    private fun queueTracks(token: String, body: String): String = synchronized(queue) {
        if (queue.values.any { it.first == token }) return """{"status":"rejected"}"""
        val id = "q${queueIds.incrementAndGet()}"
        queue[id] = token to body
        """{"request_id":"$id","status":"accepted"}"""
    }

    /** A queued request is worked off when its status is first asked for. */
    private fun queueStatus(requestId: String): Pair<Int, String> {
        val (token, body) = queue.remove(requestId) ?: return 404 to "no such request"
        return 200 to """{"status":"completed","result":"${if (saveTracks(token, body)) "ok" else "error"}"}"""
    }

    private fun savePushToken(token: String, pushToken: String): Pair<Int, String> {
        if (pushToken.isBlank()) return 400 to "push token is empty"
        pushTokens[token] = pushToken
        return 200 to ""
    }
}
