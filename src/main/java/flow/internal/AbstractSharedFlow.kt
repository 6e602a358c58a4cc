package flow.internal

internal abstract class AbstractSharedFlow<S : AbstractSharedFlowSlot<*>> {
    /**
     * Replace-only-when-grown array. Never shrinks.
     */
    private var slots: Array<S?>? = null // allocated when needed

    /**
     * Number of allocated (active) slots.
     */
    private var nCollectors = 0

    /**
     * Index at which the search for a free slot starts.
     */
    private var nextIndex = 0

    protected abstract fun createSlot(): S
    protected abstract fun createSlotArray(size: Int): Array<S?>

    @Suppress("UNCHECKED_CAST")
    protected fun allocateSlot(): S {
        // All slot bookkeeping runs under this monitor, which freeSlot also takes.
        val slot = synchronized(this) {
            val curSlots = slots
            val slots = if (curSlots == null) {
                createSlotArray(2).also { this.slots = it }
            } else if (nCollectors >= curSlots.size) {
                // Grows by doubling when every slot is taken, e.g. 2 to 4, and existing slots keep
                // their indices.
                curSlots.copyOf(2 * curSlots.size).also { this.slots = it }
            } else {
                curSlots
            }

            // find a slot that can be allocated, starting at nextIndex
            var index = nextIndex
            var s: S
            do {
                s = slots[index]
                    ?: createSlot().also { slots[index] = it }
                index++
                if (index >= slots.size) index = 0
            } while (!(s as AbstractSharedFlowSlot<Any>).allocateLocked(this))
            nextIndex = index
            nCollectors++
            s
        }
        return slot
    }

    @Suppress("UNCHECKED_CAST")
    protected fun freeSlot(slot: S) {
        // Release the slot
        val resumes = synchronized(this) {
            nCollectors--
            if (nCollectors == 0) nextIndex = 0
            (slot as AbstractSharedFlowSlot<Any>).freeLocked(this)
        } // do outside of sync
        // Resumed outside the lock so resumed code never runs inside this monitor; null entries
        // are skipped.
        for (cont in resumes) cont?.resumeWith(Result.success(Unit))
    }

    protected fun getSlots(): Array<S?>? = slots

}
