/*
 * A cancellation exception that records which collector stopped a flow early; fillInStackTrace
 * leaves an empty trace and returns itself.
 */
package flow.internal

import kotlinx.coroutines.flow.FlowCollector
import java.util.concurrent.CancellationException

internal class AbortFlowException(
    @Transient @JvmField public val owner: FlowCollector<*>
) : CancellationException("Flow was aborted, no more elements needed") {

    override fun fillInStackTrace(): Throwable {
        stackTrace = emptyArray()
        return this
    }
}
