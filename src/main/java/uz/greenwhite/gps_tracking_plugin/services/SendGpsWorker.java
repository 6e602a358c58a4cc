/*
 * Uploads stored GPS tracks and a device status report to every configured server as a periodic
 * WorkManager job. doWork first rewrites each stored track's date and time fields and gives each
 * track date a request id, then goes through the servers. For each server, sendTrackSettings
 * builds one JSON body per configured filial and offers it to a queue endpoint. Accepted queue
 * requests are collected in one map across servers, and rejected ones are posted directly. The
 * status report is sent after each server's tracks. pollQueueStatus then checks the collected
 * queue requests every five seconds for up to five rounds, deleting tracks whose request completed
 * OK, and posts whatever is still pending directly.
 */
package uz.greenwhite.gps_tracking_plugin.services;

import android.content.Context;
import android.os.BatteryManager;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.work.Constraints;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.google.gson.Gson;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import api.ApiClient;

import gpsdata.GpsDataStore;

import app.gps.model.GpsTrack;
import app.gps.model.GpsTrackSetting;
import app.gps.model.ServerConfig;

import tracking.queue.GpsTrackingQueueRequest;
import tracking.queue.QueueRequestResponse;
import tracking.queue.QueueRequestStatusResponse;

import gpstrack.plugin.TrackRepository;

import retrofit2.Response;

import gps.tracking.DateFormats;

public class SendGpsWorker extends Worker {
    public SendGpsWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    /**
     * Parses each track's stored time as epoch milliseconds and saves a date string and a time
     * string derived from it. Each track has its own try, so a track whose time does not parse as
     * a long is skipped and the rest are still updated.
     */
    private void updateTrackDates(Context context) {
        for (GpsTrack track : TrackRepository.INSTANCE.getAllTracks(context)) {
            try {
                Date date = new Date(Long.parseLong(track.getTrackTime()));

                String trackDate = DateFormats.format(date, DateFormats.DATE_FORMAT);
                String trackTime = DateFormats.format(date, DateFormats.TIME_FORMAT);
                TrackRepository.INSTANCE.updateDateTime(context, track.getClientUniqueId(), track.getTrackTime(), trackDate, trackTime);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Gives every stored track date its own request id, counting up from the current time. For
     * example, with m = 1000 and dates [d1, d2], d1 gets "1001" and d2 gets "1002". The ids are
     * therefore distinct within a run even when the loop finishes within one millisecond.
     */
    private void updateRequestTimestamps(Context context) {
        try {
            List<String> dates = TrackRepository.INSTANCE.getTrackDates(context);

            long m = System.currentTimeMillis();
            for(String date : dates) {
                m++;
                TrackRepository.INSTANCE.setRequestId(context, date, String.valueOf(m));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Date fields are rewritten before request ids are assigned per date.
     */
    private void prepareTracks(Context context) {
        updateTrackDates(context);
        updateRequestTimestamps(context);
    }

    /**
     * Returns the accepted queue responses, each mapped to the data needed to poll it or resend it
     * later. Settings that were posted directly, or that failed, are not in the result. An
     * exception outside the per-setting send try, such as a location with no comma, ends the loop
     * and returns an empty map, which drops the entries already collected for this server.
     */
    private Map<QueueRequestResponse, GpsTrackingQueueRequest> sendTrackSettings(Context context, ServerConfig server, List<GpsTrackSetting> trackSettings){
        Map<QueueRequestResponse, GpsTrackingQueueRequest> result = new HashMap<>();
        try {
            ApiClient client = ApiClient.Companion.forUrl(server.getUrl());
            List<String> requestIds = TrackRepository.INSTANCE.getBatchIdsForClient(context, server.getServerId());
            Log.d("SendGpsWorker", "requestIds.size = " + requestIds.size());
            for (GpsTrackSetting trackSetting : trackSettings) {
                // Unconfigured settings send nothing, and their tracks stay stored.
                if (!trackSetting.isConfigured())
                    continue;

                List<Map<String, String>> body = new ArrayList<>();

                // The batch ids cover the whole server, so each filial's body holds one item for
                // every batch that has tracks for that filial.
                for (String requestId : requestIds) {
                    List<GpsTrack> tracks = TrackRepository.INSTANCE.findTracksByBatch(context, server.getServerId(), trackSetting.getFilialId(), requestId);
                    if (tracks.isEmpty())
                        continue;

                    Log.d("SendGpsWorker", "trackSetting" + trackSetting.toString() + "Tracks: ");
                    for (GpsTrack track : tracks)
                        Log.d("SendGpsWorker", track.toString());

                    Map<String, String> item = new HashMap<>();
                    // The date comes from the first track only, so the whole batch is reported
                    // under that one date.
                    item.put("track_date", tracks.get(0).getDate());
                    item.put("batch_id", requestId);
                    item.put("filial_id", trackSetting.getFilialId());

                    // The map is added to the body before "data" is put into it further down.
                    // Because the list holds the same object, the data still ends up in the body.
                    body.add(item);

                    List<String> lines = new ArrayList<>();
                    for (GpsTrack track : tracks) {
                        // Location is stored as "lat,lon". A value without a comma makes
                        // LatAndLon[1] throw, and the outer catch handles it.
                        String[] LatAndLon = track.getLocation().split(",");

                        // Each track becomes one tab-separated line of time, latitude, longitude,
                        // accuracy, a constant "0", the provider code and a constant "T".
                        String line = String.join(
                                "\t",
                                track.getTime(),
                                LatAndLon[0],
                                LatAndLon[1],
                                track.getAccuracy(),
                                "0",
                                track.providerCode(),
                                "T"
                        );

                        lines.add(line);
                    }
                    lines.add(""); // append empty string, for append \n in the end line
                    item.put("data",  String.join("\n", lines));
                }

                // No batch had tracks for this filial, so no request is made.
                if (body.isEmpty())
                    continue;

                try {
                    // The queue endpoint is tried first. A non-null result means the server
                    // accepted the request, and it is kept for polling. A null result makes the
                    // body go straight to postTracks.
                    QueueRequestResponse qr = queueTracks(client, server, trackSetting, body, requestIds);
                    if (qr != null) {
                        result.put(qr, new GpsTrackingQueueRequest(server, trackSetting, body, requestIds));
                        continue;
                    }
                    else {
                        postTracks(context, client, server, trackSetting, body, requestIds);
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return result;
        }
        catch (Exception e) {
            e.printStackTrace();
            Log.d("SendGpsWorker", "ERROR = " + e.getMessage());
        }

        return new HashMap<>();
    }

    /**
     * Sends the body synchronously. Only an HTTP success deletes this filial's tracks for the
     * listed request ids. On an HTTP error the tracks are kept for a later run. Network failures
     * reach the caller as IOException.
     */
    private void postTracks(Context context, ApiClient client, ServerConfig server, GpsTrackSetting setting, List<Map<String, String>> body, List<String> requestIds) throws IOException {
        Response<String> response = client.sendTrackRequest(server.getToken(), setting.getFilialId(), "trade", new Gson().toJson(body)).execute();
        if (response.isSuccessful()) {
            Log.d("SendGpsWorker", "============================");
            Log.d("SendGpsWorker", "GPS tracking successfully sent. Request Ids:");
            for (String requestId : requestIds) {
                Log.d("SendGpsWorker", "removeTracksByRequestId(" + requestId + ")");
                TrackRepository.INSTANCE.removeTracks(context, server.getServerId(), setting.getFilialId(), requestId);
            }
            Log.d("SendGpsWorker", "============================");
        } else {
            Log.d("SendGpsWorker", "HTTP ERROR = " + response.errorBody().string());
        }
    }

    /**
     * Reports the battery level, the device's local time and a snapshot of GpsDataStore. The store
     * is cleared only after a successful response, so a failed send leaves its data to be included
     * in the next report.
     */
    private void sendGpsStatus(Context context, ServerConfig server) {
        try {
            TrackRepository TR = TrackRepository.INSTANCE;

            // Status is sent only when isWorkTime and hasActiveSetting both return true.
            boolean isWorkTime = TR.isWorkTime(context, server.getServerId());
            boolean isTrackEnable = TR.hasActiveSetting(context, server.getServerId());
            Log.d("SendGpsWorker", "isWorkTime:" + isWorkTime + ", isTrackEnable:" +  isTrackEnable);
            if(!isWorkTime || !isTrackEnable)
                return;

            BatteryManager bm = (BatteryManager) context.getSystemService(Context.BATTERY_SERVICE);
            // Reads the remaining battery capacity as a percentage.
            int batLevel = bm.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
            ApiClient client = ApiClient.Companion.forUrl(server.getUrl());

            Map<String, Object> data = new HashMap<>();
            data.put("battery", batLevel);
            // The pattern uses the device's default time zone and locale.
            data.put("local_time",  new SimpleDateFormat("dd.MM.yyyy HH:mm:ss").format(new Date()));
            data.put("gps_data", GpsDataStore.get(context).snapshot());

            String body = new Gson().toJson(data);
            System.out.println("----------------- GPS STATUS DATA \n\n" + body + "\n\n");
            // The response body is not read. Only the success flag decides whether the store is
            // cleared.
            Response<?> response = client.sendStatus(server.getToken(), "trade", body).execute();
            if (response.isSuccessful())
                GpsDataStore.get(context).clear();

        } catch (Exception e) {
            e.printStackTrace();
            Log.d("SendGpsWorker", "ERROR = " + e.getMessage());
        }
    }

    /**
     * Fallback path used once polling gives up. Every exception is caught here, so one failed post
     * does not stop the remaining requests in sendAllTracksDirectly.
     */
    private void sendTracksDirectly(Context context, ServerConfig server, GpsTrackSetting trackSetting, List<Map<String, String>> body, List<String> requestIds) {
        try {
            ApiClient client = ApiClient.Companion.forUrl(server.getUrl());

            Log.d("SendGpsWorker", "sendGpsTrackingRequestDirectly(" + "server = " + server.toString() + ", trackSetting = " + trackSetting.toString() + ", body = " + body.toString() + ", requestIds = " + requestIds.toString());
            try {
                postTracks(context, client, server, trackSetting, body, requestIds);
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
        catch (Exception e) {
            e.printStackTrace();
            Log.d("SendGpsWorker", "ERROR = " + e.getMessage());
        }
    }

    /**
     * Resends every request still left in the map, whatever queue state it last reported.
     */
    private void sendAllTracksDirectly(Context context, Map<QueueRequestResponse, GpsTrackingQueueRequest> map) {

        for (GpsTrackingQueueRequest request : map.values()) {
            sendTracksDirectly(context, request.getServer(), request.getTrackSetting(), request.getBody(), request.getRequestIds());
        }
    }

    /**
     * Returns the parsed queue response only when the HTTP call succeeds and the server marks it
     * accepted. A rejection, an HTTP error or any exception, including a parse failure, gives
     * null. Null makes the caller post directly, so the declared IOException never escapes from
     * here.
     */
    private QueueRequestResponse queueTracks(ApiClient client, ServerConfig server, GpsTrackSetting trackSetting, List<Map<String, String>> body, List<String> requestIds) throws IOException {
        try {
            Log.d("SendGpsWorker", "sendQueueClientGpsTracks("  + "server = " + server.toString() + ", trackSetting = " + trackSetting.toString() + ", body = " + body.toString() + ", requestIds = " + requestIds.toString());
            Response<String> response = client.sendQueueRequest(server.getToken(), trackSetting.getFilialId(), "trade", new Gson().toJson(body)).execute();
            if (response.isSuccessful()) {
                String responseString = response.body();

                QueueRequestResponse queueRequestResponse = new Gson().fromJson(responseString, QueueRequestResponse.class);
                Log.d("SendGpsWorker", "queueRequestResponse = " + queueRequestResponse.toString());
                if (queueRequestResponse.isAccepted()) {
                    return queueRequestResponse;
                }
            } else {
                Log.d("SendGpsWorker", "HTTP ERROR = " + response.errorBody().string());
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Uses the class name as the unique work name. If that work is already running or enqueued, it
     * returns true without enqueueing again. Otherwise it enqueues a periodic request that needs a
     * network connection, and WorkManager raises intervals below its own minimum. It returns false
     * only if an exception is thrown, for example while waiting on the work-info future.
     */
    public static boolean scheduleSendWork(Context context) {
        try {
            WorkManager m = WorkManager.getInstance(context);
            // get() blocks the calling thread until WorkManager answers.
            List<WorkInfo> workInfos = m.getWorkInfosForUniqueWork(SendGpsWorker.class.getName()).get();
            for (WorkInfo wi : workInfos) {
                // The non-short-circuit | evaluates both comparisons, which gives the same result
                // as || here.
                if (wi.getState() == WorkInfo.State.RUNNING | wi.getState() == WorkInfo.State.ENQUEUED) {
                    System.out.println(SendGpsWorker.class.getSimpleName() + " is Scheduled");
                    return true;
                }
            }

            System.out.println(SendGpsWorker.class.getSimpleName() + " is not Scheduled");
            Constraints constraints = new Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build();
            PeriodicWorkRequest wr = new PeriodicWorkRequest.Builder(SendGpsWorker.class, 2, TimeUnit.MINUTES, 1, TimeUnit.MINUTES).setConstraints(constraints).build();
            // KEEP leaves any existing work with this name in place.
            m.enqueueUniquePeriodicWork(SendGpsWorker.class.getName(), ExistingPeriodicWorkPolicy.KEEP, wr);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Recursive polling loop. Rounds 1 to 5 each sleep five seconds and then query every pending
     * request, so the sleeps alone add up to about 25 seconds. On the call with iteration 6,
     * whatever is still pending is posted directly. An empty map returns at once, which also ends
     * the recursion early once every request has completed.
     */
    private void pollQueueStatus(Context context, Map<QueueRequestResponse, GpsTrackingQueueRequest> responseMap, int iteration) {

        if (responseMap.isEmpty())
            return;

        if (iteration > 5) {
            sendAllTracksDirectly(context, responseMap);
            return;
        }

        try {
            Log.d("SendGpsWorker", "sleeping: " + 5000);
            // An interrupt is only logged, and polling continues without the full wait.
            Thread.sleep(5000);
            Log.d("SendGpsWorker", "woke up");
        } catch (InterruptedException ex) {
            ex.printStackTrace();
        }

        Log.d("SendGpsWorker", "startTrackingQueueResponse: " + responseMap.size());

        Set<QueueRequestResponse> completedQueueRequests = new HashSet<>();

        for (Map.Entry<QueueRequestResponse, GpsTrackingQueueRequest> entry : responseMap.entrySet()) {
            try {
                QueueRequestResponse key = entry.getKey();
                GpsTrackingQueueRequest value = entry.getValue();

                ApiClient client = ApiClient.Companion.forUrl(value.getServer().getUrl());

                // The status is looked up with the id returned by the queue endpoint, not with the
                // local batch ids.
                Response<String> response = client.queueStatus(value.getServer().getToken(), key.getRequestId()).execute();
                Log.d("SendGpsWorker", "getQueueRequestStatus: " + response.body());
                // An HTTP failure or an exception leaves the entry pending, and it is retried in
                // the next round.
                if (response.isSuccessful()) {
                    QueueRequestStatusResponse queueRequestStatusResponse = new Gson().fromJson(response.body(), QueueRequestStatusResponse.class);
                    Log.d("SendGpsWorker", "statusResponse: " + queueRequestStatusResponse.toString());
                    if (queueRequestStatusResponse.isCompleted()) {
                        Log.d("SendGpsWorker", "is completed: " + key);
                        completedQueueRequests.add(key);
                        // A request that completed without an OK result is still taken out of the
                        // map. Its tracks are not deleted, and it is not resent directly, so it is
                        // picked up again on a later run.
                        if (queueRequestStatusResponse.isResultOk()) {
                            for (String requestId : value.getRequestIds()) {
                                TrackRepository.INSTANCE.removeTracks(
                                    context,
                                    value.getServer().getServerId(),
                                    value.getTrackSetting().getFilialId(),
                                    requestId
                                );
                            }
                        }
                        else {
                            Log.d("SendGpsWorker", "Not Ok: " + key);
                        }
                    }
                    else {
                        Log.d("SendGpsWorker", "Not Accepted: " + key);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Entries are removed only after the loop, because removing them while iterating entrySet
        // would throw ConcurrentModificationException.
        for (QueueRequestResponse queueRequestResponse : completedQueueRequests)
            responseMap.remove(queueRequestResponse);

        pollQueueStatus(context, responseMap, iteration + 1);
    }

    /**
     * Every exception is caught, and the method always returns success. WorkManager therefore
     * never retries or backs off this run, and unsent tracks wait for the next period.
     */
    @NonNull
    @Override
    public Result doWork() {
        System.out.println(SendGpsWorker.class.getSimpleName() + ".doWork()");

        Context context = getApplicationContext();

        try {
            // Must run before any server is processed, because batching and the track_date value
            // rely on the date fields and request ids it writes.
            prepareTracks(context);
            List<ServerConfig> servers = TrackRepository.INSTANCE.getServers(context);
            Log.d("SendGpsWorker", "============began===========");
            Log.d("SendGpsWorker", "servers.size = " + servers.size());

            Map<QueueRequestResponse, GpsTrackingQueueRequest> queueRequestResponseMap = new HashMap<>();
            for (ServerConfig server : servers) {
                Log.d("SendGpsWorker", "server = " + server.toString());
                List<GpsTrackSetting> trackSettings = TrackRepository.INSTANCE.getSettingsForClient(context, server.getServerId());
                Log.d("SendGpsWorker", "trackSettings.size = " + trackSettings.size());
                // A server with no settings gets neither a track upload nor a status report.
                if (trackSettings.isEmpty())
                    continue;

                // Queue requests from all servers are merged here, so polling starts only after
                // every server has been contacted.
                queueRequestResponseMap.putAll(sendTrackSettings(context, server, trackSettings));
                try {
                    sendGpsStatus(context, server);
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }

            Log.d("SendGpsWorker", "queueRequestResponseMap.size = " + queueRequestResponseMap.size());

            Log.d("SendGpsWorker", "============Working with queue requests began===========");
            // Starting at 1 allows five polling rounds before the direct fallback.
            pollQueueStatus(context, queueRequestResponseMap, 1);

            Log.d("SendGpsWorker", "============Working with queue requests end===========");
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            Log.d("SendGpsWorker", "============end===========");
        }

        return Result.success();
    }
}
