package example

import android.content.Context
import androidx.work.WorkInfo
import androidx.work.WorkQuery
import androidx.work.impl.ExecutionListener
import androidx.work.impl.WorkManagerImpl
import java.util.concurrent.atomic.AtomicBoolean

/**
 * WorkManager's part of the host: each work that is enqueued is run once, as when its time has
 * come and its constraints are met, through WorkManager itself, one after another.
 */
object DueWork {
    /** Runs the work and returns the worker class of each that ran. */
    fun run(context: Context, timeoutMs: Long = 60_000): List<String> {
        val workManager = WorkManagerImpl.getInstance(context)
        val due = workManager.getWorkInfos(WorkQuery.Builder.fromStates(listOf(WorkInfo.State.ENQUEUED)).build()).get()
        return due.map { info ->
            val id = info.id.toString()
            val done = AtomicBoolean()
            val listener = ExecutionListener { workSpecId, _ -> if (workSpecId == id) done.set(true) }
            workManager.processor.addExecutionListener(listener)
            workManager.startWork(id)
            DartSide.runLooper(timeoutMs) { done.get() }
            workManager.processor.removeExecutionListener(listener)
            // A work request is tagged with its worker's class name.
            info.tags.first { it.contains('.') }
        }
    }
}
