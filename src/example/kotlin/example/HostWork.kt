/*
 * Stands in for the system job scheduler behind a real WorkManagerImpl built from the
 * application's own configuration. The constructor wires this object in as the only Scheduler of
 * the Processor and of WorkManagerImpl, and install makes that instance the global one. schedule
 * either starts a spec at once or parks its id in waiting; runDue later releases parked ids that
 * are due, drives the main looper until the rest settles, and reports each finished WorkInfo only
 * once through the reported set.
 */
package example

import android.content.Context
import androidx.work.Configuration
import androidx.work.WorkInfo
import androidx.work.WorkQuery
import androidx.work.impl.Processor
import androidx.work.impl.Scheduler
import androidx.work.impl.WorkDatabase
import androidx.work.impl.WorkManagerImpl
import androidx.work.impl.model.WorkSpec
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor
import java.util.concurrent.ConcurrentHashMap

/**
 * The device's part of WorkManager, for the start example and the tests (work-testing is not
 * served). The real WorkManager 2.7.1 runs with the app's own configuration (StoreApp is its
 * Configuration.Provider) on a fresh database; this scheduler stands where the OS's job scheduler
 * would. Work with no constraints that is due starts at once, as on a device; work with
 * constraints, a delay or a next period waits until the host runs what is due (runDue), as when
 * its constraints are met and its time has come.
 */
class HostWork private constructor(context: Context) : Scheduler {
    /**
     * Ids of specs held back until runDue; cancel removes them so they are never started.
     */
    private val waiting = ConcurrentHashMap.newKeySet<String>()
    /**
     * Ids that runDue has already returned, so a finished work shows up in one result only.
     */
    private val reported = ConcurrentHashMap.newKeySet<String>()
    val manager: WorkManagerImpl

    init {
        val app = context.applicationContext
        // The cast throws ClassCastException unless the application implements
        // Configuration.Provider.
        val configuration = (app as Configuration.Provider).workManagerConfiguration
        val taskExecutor = WorkManagerTaskExecutor(configuration.taskExecutor)
        // The third argument selects WorkManager's test database, so each install starts with no
        // work in it.
        val database = WorkDatabase.create(app, configuration.taskExecutor, true)
        // This object is the only scheduler, so every enqueue and every reschedule of a spec
        // arrives through schedule below.
        val schedulers = listOf<Scheduler>(this)
        val processor = Processor(app, configuration, taskExecutor, database, schedulers)
        manager = WorkManagerImpl(app, configuration, taskExecutor, database, schedulers, processor)
    }

    override fun schedule(vararg workSpecs: WorkSpec) {
        for (spec in workSpecs) {
            // A spec waits if it has any constraint or its next run time is still ahead (an
            // initial delay, a backoff or a later period); a one-time request with a 15 min delay
            // is parked, one with neither starts now.
            if (spec.hasConstraints() || spec.calculateNextRunTime() > System.currentTimeMillis()) waiting += spec.id
            else manager.startWork(spec.id)
        }
    }

    override fun cancel(workSpecId: String) {
        waiting -= workSpecId
    }

    /**
     * false tells WorkManager that this scheduler takes any number of specs, so it does not hold
     * any back for lack of slots.
     */
    override fun hasLimitedSchedulingSlots() = false

    /** The work that waits for the host, or is enqueued or running. */
    fun unfinished(): List<WorkInfo> = infos(WorkInfo.State.ENQUEUED, WorkInfo.State.RUNNING, WorkInfo.State.BLOCKED)

    /**
     * Runs the waiting work as if its constraints were met and its time had come, lets all started
     * work finish (the main looper runs meanwhile) and returns each finished work not returned before.
     * Periodic or backed-off work whose next run has not come keeps waiting: WorkManager would refuse it.
     */
    fun runDue(timeoutMs: Long = 10_000): List<WorkInfo> {
        // filterNot builds a copy first, so removing ids from waiting inside forEach does not
        // disturb the iteration; early specs stay parked.
        waiting.filterNot { early(manager.workDatabase.workSpecDao().getWorkSpec(it)) }.forEach { waiting -= it; manager.startWork(it) }
        // The wait ends once every unfinished work is a parked one, so work started here, and work
        // it enqueues in turn, must reach a finished state, while newly parked ids such as a
        // periodic work's next run do not hold it up.
        DartSide.runLooper(timeoutMs) { unfinished().none { it.id.toString() !in waiting } }
        // What observes the finished work (LiveData) hears of it through the main looper.
        DartSide.runLooper(300)
        // reported.add returns false for an id already present, so only work finished since the
        // last call passes the filter.
        return infos(WorkInfo.State.SUCCEEDED, WorkInfo.State.FAILED, WorkInfo.State.CANCELLED)
            .filter { reported.add(it.id.toString()) }
    }

    /**
     * A periodic or backed-off spec is early when it has run before (periodStartTime set) and its
     * next run time is still ahead; a spec never run yet, or one missing from the database, counts
     * as due.
     */
    private fun early(spec: WorkSpec?) = spec != null && (spec.isPeriodic || spec.isBackedOff) &&
        spec.periodStartTime != 0L && spec.calculateNextRunTime() > System.currentTimeMillis()

    /**
     * get() blocks until the query's future completes.
     */
    private fun infos(vararg states: WorkInfo.State): List<WorkInfo> =
        manager.getWorkInfos(WorkQuery.Builder.fromStates(states.toList()).build()).get()

    /**
     * setDelegate replaces the instance that WorkManager.getInstance returns, so app code enqueues
     * onto this manager and its scheduler.
     */
    companion object {
        /** Makes a fresh WorkManager the one that WorkManager.getInstance gives the app. */
        fun install(context: Context): HostWork = HostWork(context).also { WorkManagerImpl.setDelegate(it.manager) }
    }
}
