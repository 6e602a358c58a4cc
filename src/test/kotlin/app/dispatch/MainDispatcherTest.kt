/*
 * Tests mainDispatcher on Robolectric's main looper, which runs posted work only when the test
 * idles it and advances delays on its own clock. It also checks the immediate variant, and that
 * PreHandlerExceptionHandler keeps a coroutine failure away from the thread's handler.
 */
package app.dispatch

import android.os.Looper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import kotlin.coroutines.EmptyCoroutineContext

@RunWith(RobolectricTestRunner::class)
class MainDispatcherTest {
    private val main = shadowOf(Looper.getMainLooper())

    @Test
    fun coroutinesRunOnTheMainLooperAfterTheirDelays() {
        val seen = mutableListOf<String>()
        CoroutineScope(mainDispatcher!!).launch {
            seen += "start on main: ${Looper.myLooper() == Looper.getMainLooper()}"
            delay(1000)
            seen += "after delay"
        }
        // launch only posts to the looper, so nothing has run yet.
        assertTrue(seen.isEmpty())
        main.idle()
        assertEquals(listOf("start on main: true"), seen)
        // 999 ms leaves the one-second delay pending; the next millisecond resumes it.
        main.idleFor(Duration.ofMillis(999))
        assertEquals(1, seen.size)
        main.idleFor(Duration.ofMillis(1))
        assertEquals("after delay", seen.last())
    }

    @Test
    fun aCancelledDelayNeverResumesAndImmediateRunsInPlace() {
        var resumed = false
        val job = CoroutineScope(mainDispatcher!!).launch { delay(1000); resumed = true }
        main.idle()
        job.cancel()
        main.idleFor(Duration.ofMillis(2000))
        assertFalse(resumed)

        // On the main thread the plain dispatcher still posts, while immediate runs in place.
        assertTrue(mainDispatcher!!.isDispatchNeeded(EmptyCoroutineContext))
        assertFalse(mainDispatcher!!.immediate.isDispatchNeeded(EmptyCoroutineContext))
    }

    @Test
    fun aFailureUnderThePreHandlerStaysInItsCoroutine() {
        var reachedThread = false
        val thread = Thread.currentThread()
        val before = thread.uncaughtExceptionHandler
        // Any failure escaping the coroutine would reach this handler; the old one is restored in
        // finally for later tests.
        thread.uncaughtExceptionHandler = Thread.UncaughtExceptionHandler { _, _ -> reachedThread = true }
        try {
            CoroutineScope(mainDispatcher!! + PreHandlerExceptionHandler()).launch { error("boom") }
            main.idle()
        } finally {
            thread.uncaughtExceptionHandler = before
        }
        assertFalse(reachedThread)
    }
}
