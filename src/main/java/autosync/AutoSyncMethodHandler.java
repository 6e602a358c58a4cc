/*
 * Routes calls from one Flutter method channel to three static handlers by the call's method name.
 * The ref_dao and auto_sync_log handlers read and write rows in the AutoSyncDatabase, while sync,
 * sync_is_run and update_available_ids start or inspect background work. The first two handlers
 * pick their operation from a second "method" argument; the sync handler switches on the channel
 * method itself. Replies go through success, error or notImplemented, either at once or from a
 * callback after background work ends. The only shared state is the Context given at construction,
 * from which each call fetches the database or WorkManager.
 */
package autosync;

import android.content.Context;
import android.util.Log;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import autosync2.AutoSyncLog;
import autosync2.LogDao;
import autosync2.RefEntry;
import autosync2.SyncStore;
import sync.ServerConfig;
import app.net.AvailableIdsFiles;
import app.net.AvailableIdsUpdater;
import app.net.UpdateCallback;

import uz.greenwhite.auto_sync.ref.AutoSyncDatabase;
import uz.greenwhite.auto_sync.worker.SyncWorker;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;

/**
 * Holds no per-call state, so calls for different methods share only the Context.
 */
public class AutoSyncMethodHandler implements MethodChannel.MethodCallHandler {
    
    /**
     * Used for the database singleton, for WorkManager and for resolving the available-ids file
     * path.
     */
    private final Context context;

    AutoSyncMethodHandler(Context context) {
        this.context = context;
    }
    
    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        // Any method name not listed below gets notImplemented, which the Dart side receives as a
        // MissingPluginException.
        String method = call.method;
        if ("ref_dao".equals(method)) {
            RefDaoHandler.handleCall(context, call, result);
        } else if ("auto_sync_log".equals(method)) {
            AutoSyncLogHandler.handleCall(context, call, result);
        } else if ("sync".equals(method)
                || "sync_is_run".equals(method)
                || "update_available_ids".equals(method)) {
            SyncMethodHandler.handleCall(context, call, result);
        } else {
            result.notImplemented();
        }
    }
    
    /**
     * Reads and writes reference entries keyed by server id and code; the operation comes from the
     * "method" argument, because call.method is always "ref_dao" here.
     */
    static class RefDaoHandler {
        
        public static void handleCall(Context context, MethodCall call, MethodChannel.Result response) {
            String method = call.argument("method");
            // The "method" argument must be present: a switch on a null String throws
            // NullPointerException, and nothing in this handler catches it.
            switch (method) {
                case "save": {
                    String serverId = call.argument("server_id");
                    // requireNonNull throws NullPointerException with the given text when the
                    // argument is absent, and with no catch here it leaves onMethodCall without
                    // this code sending a reply.
                    Objects.requireNonNull(serverId, "ref_dao load server_id is required");
                    String code = call.argument("code");
                    Objects.requireNonNull(code, "ref_dao load code is required");
                    String value = call.argument("value");
                    Objects.requireNonNull(value, "ref_dao load code is required");
                    // The DAO call runs on the calling thread, and "S" is sent only after it
                    // returns without throwing.
                    AutoSyncDatabase.getInstance(context)
                            .getRefDao()
                            .saveAndNotify(RefEntry.create(serverId, code, value), false);
                    response.success("S");
                    break;
                }
                case "load_with_code": {
                    String code = call.argument("code");
                    Objects.requireNonNull(code, "ref_dao load code is required");
                    List<RefEntry> entries = AutoSyncDatabase.getInstance(context)
                            .getRefDao()
                            .findAllByCode(code);
                    // Only the values are returned, in the order the DAO gives them; server ids
                    // are dropped, so entries with the same code from several servers come back as
                    // one flat list.
                    List<String> values = new ArrayList<>(entries.size());
                    for (RefEntry entry : entries) {
                        values.add(entry.getValue());
                    }
                    response.success(values);
                    break;
                }
                case "load": {
                    String serverId = call.argument("server_id");
                    Objects.requireNonNull(serverId, "ref_dao load server_id is required");
                    String code = call.argument("code");
                    Objects.requireNonNull(code, "ref_dao load code is required");
                    RefEntry refEntry = AutoSyncDatabase.getInstance(context)
                            .getRefDao()
                            .findByServerAndCode(serverId, code);
                    // A missing entry is answered with an empty string rather than null, so the
                    // Dart side cannot tell a missing entry from a stored empty value.
                    if (refEntry == null) {
                        response.success("");
                    } else {
                        response.success(refEntry.getValue());
                    }
                    break;
                }
                default:
                    response.notImplemented();
                    break;
            }
        }
    }
    
    /**
     * Reads sync log rows and returns them as maps built by AutoSyncLog.toMap; like RefDaoHandler
     * it switches on the "method" argument, which must be present.
     */
    static class AutoSyncLogHandler {
        
        public static void handleCall(Context context, MethodCall call, MethodChannel.Result response) {
            String method = call.argument("method");
            switch (method) {
                case "load": {
                    String id = call.argument("auto_sync_log_id");
                    Objects.requireNonNull(id, "auto_sync_log_dao load auto_sync_log_id is required");
                    AutoSyncLog autoSyncLog = AutoSyncDatabase.getInstance(context)
                            .getLogDao()
                            .findById(id);
                    if (autoSyncLog == null) {
                        // An unknown id yields an empty map, not an error.
                        response.success(new HashMap<String, Object>());
                    } else {
                        response.success(autoSyncLog.toMap());
                    }
                    break;
                }
                case "load_all": {
                    LogDao logDao = AutoSyncDatabase.getInstance(context).getLogDao();
                    String serverId = call.argument("server_id");
                    String filialId = call.argument("filial_id");
                    // Missing or empty ids return an empty list instead of an error. Here
                    // filial_id is read as a String, while sync_is_run and update_available_ids
                    // read it as an Integer and sync parses it from a String.
                    if (serverId == null || serverId.isEmpty() || filialId == null || filialId.isEmpty()) {
                        response.success(new ArrayList<Object>());
                    } else {
                        List<AutoSyncLog> logs = logDao.findByServerAndFilial(serverId, filialId);
                        List<Object> entries = new ArrayList<>(logs.size());
                        for (AutoSyncLog log : logs) {
                            entries.add(log.toMap());
                        }
                        response.success(entries);
                    }
                    break;
                }
                default:
                    response.notImplemented();
                    break;
            }
        }
    }
    
    /**
     * Switches on call.method itself and has no default case, so it relies on onMethodCall passing
     * it only the three sync names. Each case catches Exception and turns it into an error reply
     * carrying the message and toString().
     */
    static class SyncMethodHandler {
        public static void handleCall(Context context, MethodCall call, MethodChannel.Result response) {
            switch (call.method) {
                case "sync_is_run":
                    try {
                        String serverId = call.argument("server_id");
                        Integer filialId = call.argument("filial_id");
                        if (serverId == null || filialId == null) {
                            response.error("error", "serverId, filialId are must be not null", null);
                        } else  {
                            // For example, server_id "s1" and filial_id 7 give the unique work
                            // name "s1#7_sync".
                            final String name = serverId + "#" + filialId + "_sync";
                            // get() blocks the calling thread until WorkManager answers; an
                            // interruption or execution failure lands in the catch below.
                            List<WorkInfo> items = WorkManager.getInstance(context).getWorkInfosForUniqueWork(name).get();
                            // No WorkInfo, or more than one, for the name is reported as not
                            // running.
                            if (items.size() == 1) {
                                WorkInfo workInfo = items.get(0);
                                // BLOCKED, ENQUEUED and RUNNING count as running; SUCCEEDED,
                                // FAILED and CANCELLED report false.
                                if (workInfo.getState() == WorkInfo.State.BLOCKED
                                        || workInfo.getState() == WorkInfo.State.ENQUEUED
                                        || workInfo.getState() == WorkInfo.State.RUNNING) {
                                    response.success(true);
                                } else {
                                    response.success(false);
                                }
                            } else {
                                response.success(false);
                            }
                        }
                    } catch (Exception e) {
                        response.error("error", e.getMessage(), e.toString());
                        Log.d("debug", e.getMessage());
                    }
                    break;
                case "sync":
                    try {
                        String serverId = call.argument("server_id");
                        String filialIdStr = call.argument("filial_id");
                        // Unlike the other cases, filial_id arrives as a String here; parseInt
                        // throws NumberFormatException on null or non-numeric text such as "7a",
                        // and the catch turns that into an error reply.
                        Integer filialId = Integer.parseInt(filialIdStr);
                        // Both lookups use the SyncStore instance for the same database; server is
                        // checked for null below before its URL and credentials are read.
                        ServerConfig server = SyncStore.Companion.getInstance(AutoSyncDatabase.getInstance(context)).findServer(context, serverId);
                        String lastStamp = SyncStore.Companion.getInstance(AutoSyncDatabase.getInstance(context)).getLastStamp(context, serverId, filialId);
                        String projectCode = call.argument("project_code");
                        String entriesFilePath = call.argument("entries_file_path");
                        String deviceInfoJson = call.argument("device_info");
                        String notExecuteTapeCodes = call.argument("not_execute_tape_codes");
                        // Absent JSON arguments default to empty arrays; lastStamp and
                        // entriesFilePath stay nullable and pass through as they are.
                        if (deviceInfoJson == null) deviceInfoJson = "[]";
                        if (notExecuteTapeCodes == null) notExecuteTapeCodes = "[]";

                        // Writes every resolved argument to the debug log before validation,
                        // including the server object's toString().
                        Log.d("debug", "======================= MethodSync.call() =======================");
                        Log.d("debug", "serverId=" + serverId);
                        Log.d("debug", "server=" + (server != null ? server.toString() : "null"));
                        Log.d("debug", "laststamp=" + lastStamp);
                        Log.d("debug", "projectCode=" + projectCode);
                        Log.d("debug", "filialId=" + (filialId != null ? filialId.toString() : "null"));
                        Log.d("debug", "entries_file_path=" + entriesFilePath);
                        Log.d("debug", "device_info=" + deviceInfoJson);
                        Log.d("debug", "not_execute_tape_codes=" + notExecuteTapeCodes);

                        // If any of these four is null, no work is enqueued and an error is sent
                        // at once.
                        if (serverId != null && server != null && projectCode != null && filialId != null) {
                            // No reply is sent here; the channel is answered later from the error
                            // or the success callback passed in, so the Dart future stays pending
                            // until one of them runs.
                            SyncWorker.Companion.enqueue(
                                    context,
                                    serverId,
                                    server.getUrl(),
                                    server.getCredentials(),
                                    projectCode,
                                    filialId,
                                    lastStamp,
                                    deviceInfoJson,
                                    notExecuteTapeCodes,
                                    false,
                                    entriesFilePath,
                                    (errorMessage, errorDetail, errorCode) -> {
                                        // The code goes first, the message second, and errorDetail
                                        // is passed as the details.
                                        response.error(errorCode, errorMessage, errorDetail);
                                        // The callbacks must return a value, and null is returned
                                        // because they produce none.
                                        return null;
                                    },
                                    (syncInfo) -> {
                                        // The success payload is whatever syncInfo.toParams()
                                        // builds.
                                        response.success(syncInfo.toParams());
                                        return null;
                                    }
                            );
                        } else {
                            response.error("error", "serverId, server, projectCode, filialId are must be not null", null);
                        }
                    } catch (Exception e) {
                        response.error("error", e.getMessage(), e.toString());
                        Log.d("debug", e.getMessage());
                    }
                    break;
                case "update_available_ids":
                    try {
                        String serverId = call.argument("server_id");
                        Integer filialId = call.argument("filial_id");
                        String tempFilePath = call.argument("temp_file_path");
                        // Server id and temp file path must be non-empty and filial id non-null;
                        // otherwise an error is sent and no updater starts.
                        if (serverId == null || serverId.isEmpty() || filialId == null || tempFilePath == null || tempFilePath.isEmpty()) {
                            response.error("error", "serverId, filialId are must be not null", null);
                        } else {
                            // The updater takes the temp file and the target file that
                            // AvailableIdsFiles resolves for this server and filial; the reply is
                            // left to the UpdateCallback, which answers once the update has run.
                            new AvailableIdsUpdater(
                                    new File(tempFilePath),
                                    AvailableIdsFiles.FileNames.getAvailableIdsFile(context, serverId, filialId),
                                    new UpdateCallback() {
                                        @Override
                                        public void onError(String message) {
                                            // The code is always "error"; the callback's message is
                                            // sent as both message and details.
                                            response.error("error", message, message);
                                            Log.d("debug", message);
                                        }

                                        @Override
                                        public void onSuccess() {
                                            // Success carries true and no other data.
                                            response.success(true);
                                        }
                                    }
                            ).start();
                        }
                    } catch (Exception e) {
                        response.error("error", e.getMessage(), e.toString());
                        Log.d("debug", e.getMessage());
                    }
                    break;
            }
        }
    }

}
