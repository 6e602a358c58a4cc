package flow.internal

import kotlin.coroutines.Continuation

@SuppressWarnings("UNCHECKED_CAST")
internal object SharedFlowEmpty {
    @JvmField
    val emptySlots = arrayOfNulls<Continuation<Unit>?>(0) as Array<Continuation<Unit>?>
}
