/*
 * Runs a periodic WorkManager job that turns the GPS tracking service on or off according to the
 * clients' working hours. ensureScheduled checks the unique work named after this class and
 * enqueues a periodic request (2-minute interval, 1-minute flex) only when no instance is running
 * or enqueued. Each doWork asks TrackRepository whether any stored client is in working time and
 * passes the answer to GpsTrackService.updateService.
 */
package uz.greenwhite.gps_tracking_plugin.services;

import android.content.Context;

import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import gpstrack.plugin.TrackRepository;

import java.util.concurrent.TimeUnit;

public class MyWorker extends Worker {
    public MyWorker(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
    }

    public static boolean ensureScheduled(Context context) {
        try {
            WorkManager workManager = WorkManager.getInstance(context);
            // get() blocks until WorkManager answers; interruption or execution errors are caught
            // below and reported as false.
            var workInfos = workManager.getWorkInfosForUniqueWork(MyWorker.class.getName()).get();
            boolean ok = false;
            for (var workInfo : workInfos) {
                // Any entry that is running or enqueued counts as scheduled; entries that are only
                // succeeded, failed, cancelled or blocked lead to a new enqueue.
                if (workInfo.getState() == WorkInfo.State.RUNNING | workInfo.getState() == WorkInfo.State.ENQUEUED) {
                    ok = true;
                }
            }
            if (!ok) {
                System.out.println("Worker is not Scheduled");
                var job = new PeriodicWorkRequest.Builder(MyWorker.class, 2, TimeUnit.MINUTES, 1, TimeUnit.MINUTES).build();
                // KEEP leaves existing unfinished work under this name untouched, so a second call
                // made in parallel does not replace it.
                workManager.enqueueUniquePeriodicWork(MyWorker.class.getName(),
                        ExistingPeriodicWorkPolicy.KEEP, job);
            } else {
                System.out.println("Worker is Scheduled");
            }
            // True means the check finished, not that new work was enqueued.
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public Result doWork() {
        System.out.println("MyWorker.doWork()");
        Context context = getApplicationContext();
        try {
            TrackRepository repository = TrackRepository.INSTANCE;
            // The result is true if at least one of the client ids is within its working time.
            boolean workTime = repository.isAnyWorkTime(context, repository.getClientIds(context));
            GpsTrackService.Companion.updateService(context, workTime);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Success is returned even after an exception, so WorkManager does not retry with backoff;
        // the next run simply comes at the next period.
        return Result.success();
    }

}
