/*
 * Plays the Dart end of Flutter's binary messenger under Robolectric. The init block installs a
 * handler on the DartExecutor, so every message the plugins send toward Dart is kept in received,
 * passed to onMessage and answered at once. call sends a method call the other way, drives the
 * main looper through runLooper until its Reply is done or the timeout passes, and sends any later
 * outcome to onLateReply. fromJson and render convert between calls-file text and the maps, lists
 * and scalars that a channel carries.
 */
package example

import android.os.Looper
import io.flutter.embedding.engine.dart.DartExecutor
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import org.json.JSONArray
import org.json.JSONObject
import org.robolectric.Shadows.shadowOf
import java.util.Collections

/**
 * The Dart side's part of the channels: it sends method calls to the plugins, waits for their
 * replies, and keeps (and hands to onMessage) every call and event that the plugins send to Dart.
 */
class DartSide(private val executor: DartExecutor, private val onMessage: (String, Any?) -> Unit = { _, _ -> }) {
    // A synchronized list because the handler may append on whatever thread delivers messages;
    // callsOn still locks it while filtering, since iterating a synchronized list is not guarded
    // by the wrapper itself.
    val received: MutableList<Pair<String, Any?>> = Collections.synchronizedList(mutableListOf())

    init {
        executor.setDartMessageHandler { channel, message, callback ->
            received += channel to message
            onMessage(channel, message)
            // Replying with null closes each exchange, and a MethodChannel caller on the plugin
            // side decodes a null reply as not implemented.
            callback?.reply(null)
        }
    }

    /** Sends a call and lets the main looper run until the reply comes or timeoutMs passes. */
    fun call(channel: String, method: String, arguments: Any? = null, timeoutMs: Long = 3_000, onLateReply: (Reply) -> Unit = {}): Reply {
        val reply = Reply(onLateReply)
        executor.sendFromDart(channel, MethodCall(method, arguments)) { envelope -> MethodChannel.deliver(envelope, reply) }
        // runLooper idles the main looper every 10 ms and stops as soon as reply.done is true, so
        // a quick reply returns early while a missing one costs the full timeoutMs (3 s by
        // default).
        runLooper(timeoutMs) { reply.done }
        // Set only after the wait, so any outcome that finishes from here on counts as late and
        // goes to onLateReply instead of being read by the caller.
        reply.waited = true
        return reply
    }

    /** The calls that the plugins sent to Dart on a channel. */
    fun callsOn(channel: String): List<MethodCall> =
        synchronized(received) { received.filter { it.first == channel }.mapNotNull { it.second as? MethodCall } }

    // Each result method writes its own fields and then goes through finish, so toString can tell
    // the three outcomes apart.
    class Reply(private val onLateReply: (Reply) -> Unit) : MethodChannel.Result {
        /**
         * Volatile so that the polling in call and the check in finish see writes made on another
         * thread.
         */
        @Volatile var done = false
        @Volatile var waited = false
        var value: Any? = null
        var errorCode: String? = null
        var errorMessage: String? = null
        var notImplemented = false

        override fun success(result: Any?) = finish { value = result }
        override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) =
            finish { this.errorCode = errorCode; this.errorMessage = errorMessage }
        override fun notImplemented() = finish { notImplemented = true }

        /**
         * The outcome fields are written before done is set, so a poller that sees done reads
         * complete fields; if call has already stopped waiting, the late-reply hook gets this
         * reply.
         */
        private fun finish(set: () -> Unit) {
            set()
            done = true
            if (waited) onLateReply(this)
        }

        /**
         * Checked in this order: a pending reply, then notImplemented, then an error, else
         * success; error("E1", "bad", null) prints error E1: bad.
         */
        override fun toString() = when {
            !done -> "no reply yet"
            notImplemented -> "not implemented"
            errorCode != null -> "error $errorCode: $errorMessage"
            else -> "success ${render(value)}"
        }
    }

    companion object {
        /** Lets the main looper run, in real time, until done or timeoutMs passes. */
        fun runLooper(timeoutMs: Long, done: () -> Boolean = { false }) {
            // A do-while, so the looper is idled at least once even when timeoutMs is 0, which is
            // how StartExample flushes pending messages after every line.
            val deadline = System.currentTimeMillis() + timeoutMs
            do {
                // idle runs every message already due on Robolectric's paused main looper without
                // moving its clock.
                shadowOf(Looper.getMainLooper()).idle()
                if (done()) return
                Thread.sleep(10)
            } while (System.currentTimeMillis() < deadline)
        }

        /**
         * Strings print bare; anything else goes through JSONObject.wrap, so a map prints as a
         * JSON object and null prints as null.
         */
        fun render(value: Any?): String = if (value is String) value else JSONObject.wrap(value).toString()

        /** JSON text as the values a Flutter channel carries: maps, lists, strings, numbers, booleans. */
        fun fromJson(text: String): Any? = unwrap(JSONArray("[$text]").get(0))

        /**
         * fromJson wraps the text in brackets so JSONArray also parses a bare scalar such as 42;
         * unwrap then converts recursively into mutable maps and lists, so {"a":[1,null]} becomes
         * {a=[1, null]}.
         */
        private fun unwrap(value: Any?): Any? = when (value) {
            is JSONObject -> value.keys().asSequence().associateWith { unwrap(value.get(it)) }.toMutableMap()
            is JSONArray -> (0 until value.length()).map { unwrap(value.get(it)) }.toMutableList()
            // JSONObject.NULL becomes Kotlin null, since a channel codec carries plain null and
            // not that sentinel.
            JSONObject.NULL -> null
            else -> value
        }
    }
}
