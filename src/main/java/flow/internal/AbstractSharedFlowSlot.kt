package flow.internal

import kotlin.coroutines.Continuation

internal abstract class AbstractSharedFlowSlot<F> {
    /**
     * Called while allocateSlot or freeSlot holds the owner's monitor.
     */
    abstract fun allocateLocked(owner: F): Boolean
    abstract fun freeLocked(owner: F): Array<Continuation<Unit>?> // returns array of cont to resume
}
