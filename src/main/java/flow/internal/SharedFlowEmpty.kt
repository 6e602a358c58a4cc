/*
 * Holds one shared zero-length continuation array for callers with nothing to resume.
 */
package flow.internal

import kotlin.coroutines.Continuation

internal object SharedFlowEmpty {
    @JvmField
    val emptyResumes = arrayOfNulls<Continuation<Unit>?>(0)
}
