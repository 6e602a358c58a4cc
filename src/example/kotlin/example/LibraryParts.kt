/*
 * Runs one library component of the app directly for a #library host action and prints what it
 * gives. The first word picks the part and the rest become args, read by index, so a line with too
 * few words ends in an IndexOutOfBoundsException. Each branch builds its own inputs, such as Okio
 * buffers, a sink that fails on purpose, a folder of files or a paused-looper coroutine, and
 * prints each outcome through say. Nothing is kept between calls.
 */
package example

import android.os.Looper
import app.dispatch.PreHandlerExceptionHandler
import app.dispatch.mainDispatcher
import app.io.SafeSink
import app.net.InsecureClientFactory
import app.net.StringMatcher
import filesystem.FileSystem
import http2.Http2Listener
import http2.Settings
import http2.StreamResetException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import okhttp3.Request
import okhttp3.internal.http2.ErrorCode
import okio.Buffer
import okio.ForwardingSink
import okio.buffer
import org.robolectric.Shadows.shadowOf
import random.ThreadLocalRandomProvider
import sequences.SequencesKt
import java.io.File
import java.io.IOException
import java.time.Duration

/**
 * The start example's `#library <part> [args]` host action. The library parts have no channel, so
 * each is called here as the app's code calls it, and what it gives is printed.
 */
object LibraryParts {
    /**
     * Gives every line the same indent and arrow that StartExample uses for replies.
     */
    private fun say(text: Any?) = println("  <- $text")

    fun run(words: List<String>) {
        // args is everything after the part name; words[0] is read unguarded, so words must hold
        // at least the name.
        val args = words.drop(1)
        when (words[0]) {
            // string_matcher <text> <substring>
            "string_matcher" -> say("contains: ${StringMatcher.contains(args[0], args[1])}")
            // insecure_client <base url>: builds the client for it and sends it one GET
            "insecure_client" -> {
                val client = InsecureClientFactory().buildClient(args[0]).build()
                say("read timeout ${client.readTimeoutMillis} ms, connect timeout ${client.connectTimeoutMillis} ms, trust ${client.x509TrustManager?.javaClass?.simpleName}")
                say(try {
                    // use closes the response; an IOException such as a refused connection is
                    // printed as failed instead of ending the run.
                    client.newCall(Request.Builder().url(args[0]).build()).execute().use { "answer: HTTP ${it.code}" }
                } catch (e: IOException) {
                    "failed: $e"
                })
            }
            // http2 <id>=<value> ...: those settings merged over a maximum frame size of 16384
            "http2" -> {
                val given = Settings()
                // Each arg is id=value; a word without = fails the destructuring and a non-number
                // fails toInt, both ending the run.
                args.forEach { val (id, value) = it.split("="); given[id.toInt()] = value.toInt() }
                // The base set holds only the frame size, and merge lays the given values over it,
                // so one argument for the window gives a set of 2 entries.
                val merged = Settings().set(Settings.SETTINGS_MAX_FRAME_SIZE, 16384).apply { merge(given) }
                // The 0 passed to maxFrameSize is the fallback argument; the base set always
                // carries a frame size, so 16384 prints unless an argument changed it.
                say("${merged.size()} set: header table ${merged.headerTableSize()}, window ${merged.initialWindowSize()}, streams ${merged.maxConcurrentStreams()}, frame ${merged.maxFrameSize(0)}")
                val frames = Buffer().writeUtf8("first|second")
                Http2Listener.NO_OP.onData(1, frames, 6, false)
                // "first|" is 6 bytes, the length passed to onData, so if the listener skips what
                // it is given, readUtf8 prints second.
                say("the no-op listener skipped one frame, left: ${frames.readUtf8()}")
                say(StreamResetException(ErrorCode.REFUSED_STREAM).message)
            }
            // safe_sink <word> ...: the sink under it fails from the second write on
            "safe_sink" -> {
                val written = Buffer()
                var writes = 0
                // The forwarding sink counts its writes and throws from the second on, so with
                // args a b c only a reaches written and the later writes fail beneath SafeSink.
                val sink = SafeSink(object : ForwardingSink(written) {
                    override fun write(source: Buffer, byteCount: Long) {
                        if (++writes > 1) throw IOException("write $writes refused")
                        super.write(source, byteCount)
                    }
                }) { say("reported: ${it.message}") }
                // The byte count is the word's length in chars, which equals its written bytes for
                // ASCII words.
                args.forEach { sink.write(Buffer().writeUtf8(it), it.length.toLong()) }
                sink.close()
                say("written: ${written.readUtf8()}")
            }
            // file_system <folder>
            "file_system" -> {
                val fs = FileSystem.DEFAULT
                // The folder is created whether or not it exists; both files live inside it.
                val dir = File(args[0]).also { fs.createDirectory(it) }
                val file = File(dir, "note.txt")
                fs.openSink(file).buffer().use { it.writeUtf8("hello") }
                // openSink writes hello (5 bytes) and openAppendSink adds , world (7 bytes), so
                // the file holds 12 bytes before the move.
                fs.openAppendSink(file).buffer().use { it.writeUtf8(", world") }
                val moved = File(dir, "moved.txt")
                fs.move(file, moved)
                // After the move the size should read 12 and the old name should be gone, with the
                // text hello, world read back from the new name.
                say("size ${fs.size(moved)}, old name exists ${fs.exists(file)}, text: ${fs.openSource(moved).buffer().use { it.readUtf8() }}")
                fs.delete(moved)
                say("after delete exists ${fs.exists(moved)}")
            }
            // sequences <number> ...: drops the first, keeps the even ones
            "sequences" -> {
                // With args 1 2 3 4, drop leaves 2 3 4 and the filter keeps 2 and 4; the cast is
                // needed because the elements come back untyped.
                val numbers = SequencesKt.sequenceFromIterator(args.map { it.toInt() }.iterator())
                val even = SequencesKt.filter(SequencesKt.drop(numbers, 1)) { (it as Int) % 2 == 0 }
                say("even after the first: ${SequencesKt.toList(even)}")
                var n = 0
                // Yields 3, 2, 1 as n counts up from 0, then null ends the sequence.
                val countdown = SequencesKt.sequenceFrom { if (n < 3) 3 - n++ else null }
                // With the separator, prefix and postfix given here the line reads countdown: 3 2
                // 1!.
                say(SequencesKt.joinToString(countdown, " ", "countdown: ", "!", 0, null, null, 24, null))
            }
            // random <from> <until>
            "random" -> say(ThreadLocalRandomProvider().nextInt(args[0].toInt(), args[1].toInt()))
            // main_dispatcher <ms>: a coroutine on the main looper that waits ms, then one that fails
            "main_dispatcher" -> {
                // Robolectric's main looper is paused, so nothing posted to it runs until an idle
                // call below releases it.
                val looper = shadowOf(Looper.getMainLooper())
                // mainDispatcher is nullable; !! throws if it is missing.
                CoroutineScope(mainDispatcher!!).launch {
                    say("on the main looper: ${Looper.myLooper() == Looper.getMainLooper()}")
                    delay(args[0].toLong())
                    say("resumed after ${args[0]} ms")
                }
                // idle runs the first coroutine up to its delay, and idleFor moves the looper
                // clock on by ms so the delayed resume runs.
                looper.idle()
                looper.idleFor(Duration.ofMillis(args[0].toLong()))
                // The IOException is thrown while the next idle runs the coroutine; the line after
                // idle printing at all shows that it did not escape idle.
                CoroutineScope(mainDispatcher!! + PreHandlerExceptionHandler()).launch { throw IOException("failed") }
                looper.idle()
                say("a failed coroutine stayed in its handler")
            }
            else -> say("unknown library part ${words[0]}")
        }
    }
}
