// Part of the replacement server (ReplacementServer.kt) for the app's sync server, which can't be
// had: the two endpoints that the app's net.SyncApi names. It keeps the entries that each server
// token and filial send, in order (an entry's stamp is its position, from 1), and answers in the
// line format that SyncWorker reads: "S\t<stamp>" for each entry kept ("E\t<index>\t<error>" for
// one that is not a JSON object), then, unless execute_tape is "N", per tape (an entry's
// "tape_code", else "entries") and leaving out not_execute_tape_codes: "T#<tape>\t<stamp>\t<entry>"
// for each entry past the request's laststamp and "TA#<tape>\t[<all its stamps>]".
package server

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.util.concurrent.ConcurrentHashMap

class SyncEndpoints {
    /** The entries kept for each "token#filial". */
    val entries = ConcurrentHashMap<String, MutableList<JsonObject>>()

    /** POST b/sync/entries with the filial_id header and {"laststamp", "entries", ...}. */
    fun postEntries(token: String, filialId: String?, body: String): Pair<Int, String> {
        val filial = filialId?.toIntOrNull() ?: return 400 to "filial_id is missing"
        val request = parse(body) ?: return 400 to "the body is not a JSON object"
        val sent = request.getAsJsonArray("entries") ?: return 400 to "entries are missing"
        val kept = entries.getOrPut("$token#$filial") { mutableListOf() }
        val lines = mutableListOf<String>()
        synchronized(kept) {
            sent.forEachIndexed { index, entry ->
                if (entry.isJsonObject) {
                    kept += entry.asJsonObject
                    lines += "S\t${kept.size}"
                } else lines += "E\t$index\tthe entry is not a JSON object"
            }
            if (request.get("execute_tape")?.asString != "N") {
                val lastStamp = request.get("laststamp")?.asString?.toIntOrNull() ?: 0
                val skipped = request.getAsJsonArray("not_execute_tape_codes")?.map { it.asString }.orEmpty()
                val stampsByTape = kept.indices.groupBy({ tapeCode(kept[it]) }, { it + 1 })
                for ((tape, stamps) in stampsByTape) {
                    if (tape in skipped) continue
                    stamps.filter { it > lastStamp }.forEach { lines += tapeLine(tape, it, kept[it - 1]) }
                    lines += "TA#$tape\t" + JsonArray().apply { stamps.forEach { add(it.toString()) } }
                }
            }
        }
        return 200 to lines.joinToString("\n")
    }

    /** POST b/sync/extra_tapes with {"tapes": [{"tape_code", "extra_ids"}]}: the tape lines of those stamps. */
    fun postExtraTapes(token: String, filialId: String?, body: String): Pair<Int, String> {
        val filial = filialId?.toIntOrNull() ?: return 400 to "filial_id is missing"
        val tapes = parse(body)?.getAsJsonArray("tapes") ?: return 400 to "tapes are missing"
        val kept = entries["$token#$filial"].orEmpty()
        val lines = tapes.map { it.asJsonObject }.flatMap { tape ->
            val code = tape.get("tape_code").asString
            tape.getAsJsonArray("extra_ids").map { it.asInt }
                .filter { kept.getOrNull(it - 1)?.let(::tapeCode) == code }
                .map { tapeLine(code, it, kept[it - 1]) }
        }
        return 200 to lines.joinToString("\n")
    }

    private fun tapeCode(entry: JsonObject) = entry.get("tape_code")?.asString ?: "entries"

    private fun tapeLine(tape: String, stamp: Int, entry: JsonObject) = "T#$tape\t$stamp\t$entry"

    private fun parse(body: String): JsonObject? =
        try { JsonParser.parseString(body).takeIf { it.isJsonObject }?.asJsonObject } catch (e: Exception) { null }
}
