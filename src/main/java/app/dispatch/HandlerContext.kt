/*
 * A coroutine dispatcher built on an Android Handler: dispatch posts the block, and delays use
 * postDelayed with cancellation that removes the pending callback. Whenever the handler refuses a
 * post, the coroutine's context is cancelled so the work is not silently lost. The immediate
 * instance is created lazily over the same handler.
 */
package app.dispatch

import android.os.Handler
import android.os.Looper
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.Runnable
import kotlinx.coroutines.cancel
import kotlin.coroutines.CoroutineContext

/**
 * Runs coroutines on [handler]'s looper. The immediate form runs a coroutine in place when it is
 * already on that looper.
 */
internal class HandlerContext private constructor(
    private val handler: Handler,
    private val invokeImmediately: Boolean
) : MainDispatcherBase() {

    constructor(handler: Handler) : this(handler, false)

    /**
     * An instance that is already immediate returns itself, so immediate.immediate never creates a
     * third object.
     */
    override val immediate: HandlerContext by lazy { if (invokeImmediately) this else HandlerContext(handler, true) }

    override fun isDispatchNeeded(context: CoroutineContext): Boolean =
        !invokeImmediately || Looper.myLooper() != handler.looper

    override fun dispatch(context: CoroutineContext, block: Runnable) {
        if (!handler.post(block)) rejected(context)
    }

    @OptIn(ExperimentalCoroutinesApi::class)
    override fun scheduleResumeAfterDelay(timeMillis: Long, continuation: CancellableContinuation<Unit>) {
        val resume = Runnable { with(continuation) { resumeUndispatched(Unit) } }
        // The delay is capped at Long.MAX_VALUE / 2 so that the handler's current uptime plus the
        // delay cannot overflow. A negative delay becomes 0 and runs as soon as possible.
        if (handler.postDelayed(resume, timeMillis.coerceIn(0, Long.MAX_VALUE / 2))) {
            continuation.invokeOnCancellation { handler.removeCallbacks(resume) }
        } else {
            rejected(continuation.context)
        }
    }

    // The looper has quit, so the work can never run.
    private fun rejected(context: CoroutineContext) {
        context.cancel(java.util.concurrent.CancellationException("the looper of $this has quit"))
    }

    override fun toString(): String = if (invokeImmediately) "Main.immediate" else "Main"
}
