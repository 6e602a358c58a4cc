/*
 * Carries a cause throwable while delegating every context operation to delegate.
 */
package flow.internal

import kotlin.coroutines.CoroutineContext

class ExceptionCoroutineContext(
    @JvmField val cause: Throwable,
    private val delegate: CoroutineContext
) : CoroutineContext by delegate
