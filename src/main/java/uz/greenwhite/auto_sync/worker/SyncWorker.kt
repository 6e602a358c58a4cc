/*
 * Runs one sync of local entries with a server as a WorkManager job and reports the outcome back
 * to the caller. The companion's enqueue packs the arguments into input data, enqueues unique work
 * per server and filial, and observes that work to call onFailure or onSuccess with its output
 * data. doWork posts the entries, sorts the response lines into entry, tape and TA# lists, and may
 * request extra tapes for ids not already stored. It then writes each list to a file under
 * filesDir/data, saves a log and a SyncInfo through SyncStore, and returns the file paths. A
 * notification shown at the start of doWork is cancelled on every later return and in onStopped,
 * and failures go through buildFailure, whose keys the observer reads.
 */
package uz.greenwhite.auto_sync.worker

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.graphics.BitmapFactory
import android.os.BatteryManager
import android.os.Build
import android.util.Log
import androidx.core.app.NotificationCompat
import androidx.work.Constraints
import androidx.work.Data
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.Worker
import androidx.work.WorkerParameters
import app.net.AvailableIdsFiles
import net.SyncApi
import autosync.R
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import org.json.JSONArray
import org.json.JSONObject
import retrofit2.Response
import sync.SyncInfo
import uz.greenwhite.auto_sync.ref.AutoSyncDatabase
import autosync2.SyncInfo as SyncLogInfo
import autosync2.SyncStore
import java.io.File
import java.io.FileWriter
import java.io.IOException
import java.util.Arrays
import java.util.Calendar
import java.util.TimeZone

/**
 * doWork runs on WorkManager's background executor, so the blocking Retrofit execute() calls and
 * the file reads and writes here run synchronously on that thread.
 */
class SyncWorker(private val context: Context, workerParameters: WorkerParameters) :
    Worker(context, workerParameters) {


    /**
     * Shared by showNotification, sortResponseLines, onStopped and doWork, which all post or
     * cancel the single notificationId.
     */
    private val notificationManager = applicationContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    /**
     * Used by loadExtraTapes to serialise the tape request and by parseIdsByTape to read JSON id
     * arrays.
     */
    private val gson: Gson by lazy { Gson() }
    /**
     * Fixed id, so every running sync shares one notification slot and a cancel from any of them
     * removes it.
     */
    private val notificationId = 500
    /**
     * Used as both the channel id and the user-visible channel name.
     */
    private val channelId = "demo"


    companion object {
        /**
         * LiveData.observeForever must be called on the main thread, and the two get() calls block
         * the calling thread until WorkManager has stored the request and returned its infos.
         */
        fun enqueue(
            context: Context,
            serverId: String,
            serverUrl: String,
            token: String,
            projectCode: String,
            filialId: Int,
            lastStamp: String,
            deviceInfo: String = "",
            notExecuteTapeCodes: String = "",
            isScheduled: Boolean = false,
            entriesFilePath: String? = null,
            onFailure: ((String, String, String) -> Unit)? = null,
            onSuccess: ((SyncInfo) -> Unit)? = null
        ) {
            // Applied only when isScheduled is true, so a manual sync starts at once even without
            // a connection and fails in doWork if the requests cannot be made.
            val constraints = Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build()
            // Keys must match those doWork reads; a null entriesFilePath becomes "", which
            // readFileText turns into an empty array "[]".
            val data = Data.Builder()
                .putString("SERVER_ID", serverId)
                .putString("SERVER_URL", serverUrl)
                .putString("DEVICE_INFO", deviceInfo)
                .putString("NOT_EXECUTE_TAPE_CODES", notExecuteTapeCodes)
                .putString("TOKEN", token)
                .putString("PROJECT_CODE", projectCode)
                .putString("LASTSTAMP", lastStamp)
                .putInt("FILIAL_ID", filialId)
                .putBoolean("FROM_SCHEDULE", isScheduled)
                .putLong("JOB_REQUEST_TIME", System.currentTimeMillis())
                .putString("ENTRIES_FILE_PATH", entriesFilePath ?: "")
                .build()

            // A one-time request, so each call covers a single sync run.
            val requestBuilder = OneTimeWorkRequest.Builder(SyncWorker::class.java)
                .setInputData(data)
            if (isScheduled) requestBuilder.setConstraints(constraints)
            val workRequest = requestBuilder.build()

            Log.d("debug", "=========================Worker enqueueUniquePeriodicWork====================")

            // The unique name is per server and filial with KEEP, so enqueueing again while a sync
            // for that pair is pending or running does not add a second one; the callbacks then
            // hear of the sync that was kept, the one work under that name.
            val uniqueName = "$serverId#$filialId" + "_sync"
            WorkManager.getInstance(context)
                .enqueueUniqueWork(uniqueName, ExistingWorkPolicy.KEEP, workRequest).result.get()
            // Under KEEP this is the id of the work already pending or running if one was kept,
            // otherwise of the new request.
            val workId = WorkManager.getInstance(context).getWorkInfosForUniqueWork(uniqueName).get().first().id

            val liveData = WorkManager.getInstance(context).getWorkInfoByIdLiveData(workId)
            liveData.observeForever { workInfo ->
                if (workInfo != null) {
                    if (workInfo.state == WorkInfo.State.FAILED && onFailure != null) {
                        val errorMessage = workInfo.outputData.getString("ERROR_MESSAGE") ?: ""
                        val errorDetail = workInfo.outputData.getString("ERROR_DETAIL") ?: ""
                        val errorHttpCode = workInfo.outputData.getString("ERROR_HTTP_CODE") ?: ""
                        onFailure(errorMessage, errorDetail, errorHttpCode)
                    }
                    if (workInfo.state == WorkInfo.State.SUCCEEDED && onSuccess != null) {
                        val sId = workInfo.outputData.getString("SERVER_ID") ?: ""
                        // doWork puts FILIAL_ID as a string, so it is parsed back here; a missing
                        // value gives -1.
                        val fId = workInfo.outputData.getString("FILIAL_ID")?.toInt() ?: -1
                        val tapeFilePath = workInfo.outputData.getString("TAPE_FILE_PATH") ?: ""
                        val entryFilePath = workInfo.outputData.getString("ENTRY_FILE_PATH") ?: ""
                        val logId = workInfo.outputData.getString("AUTO_SYNC_LOG_ID") ?: ""
                        val extraSyncTapeFilePath = workInfo.outputData.getString("EXTRA_SYNC_TAPE_FILE_PATH") ?: ""
                        val availableIdsFilePath = workInfo.outputData.getString("AVAILABLE_IDS_FILE_PATH") ?: ""

                        // This SyncInfo is the sync.SyncInfo result type, not the log object
                        // aliased as SyncLogInfo.
                        onSuccess(SyncInfo(sId, fId, tapeFilePath, entryFilePath, logId, extraSyncTapeFilePath, availableIdsFilePath))
                    }
                }
            }
        }

        /**
         * The id is percent-encoded for "/", so "Europe/Paris" becomes "Europe%2FParis"; null is
         * passed on if reading the default zone throws.
         */
        fun getTimeZoneId(): String? {
            return try {
                TimeZone.getDefault().id.replace("/", "%2F")
            } catch (e: Exception) {
                null
            }
        }
    }

    /**
     * Compares the TA# lines the server just returned with those saved by the previous sync and
     * asks for ids the device has not had yet. It never throws: any failure is recorded in
     * syncInfo and an empty list is returned, so the main sync still succeeds.
     */
    private fun loadExtraTapes(serverAvailableIds: List<String>, token: String, filialId: Int,
                               projectCode: String, serverUrl: String, serverId: String,
                               syncInfo: SyncLogInfo): List<String> {
        Log.d("debug", "loadExtraTapeResult(serverAvailableIds=$serverAvailableIds)")
        return try {
            val availableIdsFilePath = AvailableIdsFiles.getAvailableIdsPath(context, serverId, filialId)
            val sAvailableIds = parseIdsByTape(serverAvailableIds)
            val currentAvailableIds = parseIdsByTape(readLinesFromFile(availableIdsFilePath))
            Log.d("debug", "availableIdsFilePath=${availableIdsFilePath}")
            Log.d("debug", "sAvailableIds=${sAvailableIds}")
            Log.d("debug", "currentAvailableIds=${currentAvailableIds}")

            // No stored ids, such as a first sync or a missing file, means no extra request at
            // all.
            if (currentAvailableIds.isEmpty()) return emptyList()

            val availableIds = hashMapOf<String, List<Long>>()

            // For example, server X=[1,2,3] against stored X=[2] gives X=[1,3]; a tape code absent
            // from the stored map keeps all its server ids.
            for ((gTapeCode, gExtraIds) in sAvailableIds) {
                if (currentAvailableIds.containsKey(gTapeCode)) {
                    val currentIds = currentAvailableIds[gTapeCode] ?: emptyList()
                    availableIds[gTapeCode] = gExtraIds.filterNot { currentIds.contains(it) }
                } else {
                    availableIds[gTapeCode] = gExtraIds
                }
            }

            // Tapes with no new ids are dropped, and each remaining one becomes a tape_code and
            // extra_ids object.
            val tapes = availableIds.filter { it.value.isNotEmpty() }
                    .map { mapOf("tape_code" to it.key, "extra_ids" to it.value) }.toList()

            if (tapes.isEmpty()) return emptyList()

            // Produces, for example, {"tapes": [{"tape_code":"X","extra_ids":[1,3]}]}.
            val availableIdsJson = "{\"tapes\": " + gson.toJson(tapes) + "}"

            Log.d("debug", availableIdsJson)


            // A null client makes !! throw, which the catch below records as the extra-sync error.
            val result = SyncApi.getClient(serverUrl)!!
                    .postExtraTapes(authToken = token, projectCode = projectCode, filialId = filialId,
                            timeZoneId = getTimeZoneId(), tapesJson = availableIdsJson).execute()

            // HTTP status of the extra-tapes request, stored as the log's extra_sync_status_code.
            syncInfo.setExtraSyncStatusCode(result.code())

            // An HTTP error is stored as the extra-sync message only; doWork carries on and writes
            // no extra tape file.
            if (!result.isSuccessful) {
                val err = result.errorBody()?.string() ?: "Result is null object"
                syncInfo.setExtraSyncErrorMessage(err)
                emptyList()
            } else {
                // Each line of the body becomes one entry of the extra tapes file.
                result.body()?.split("\n") ?: emptyList()
            }
        } catch (e: Exception) {
            e.printStackTrace()
            syncInfo.setExtraSyncErrorMessage(e.toString())
            emptyList()
        }
    }

    /**
     * Stores the error in the log before returning. An exception while saving is swallowed so a
     * failure Result is always returned, and its three keys are the ones enqueue's observer passes
     * to onFailure.
     */
    private fun buildFailure(syncInfo: SyncLogInfo, errorMessage: String,
                              errorDetail: String = "",
                              errorHttpCode: String = ""): Result {
        try {
            syncInfo.setErrorMessage(errorMessage)
            SyncStore.getInstance(AutoSyncDatabase.getInstance(context)).run {
                saveLog(syncInfo.toAutoSyncLog())
            }

        } catch (e: Exception) {
        }
        return Result.failure(Data.Builder()
                .putString("ERROR_MESSAGE", errorMessage)
                .putString("ERROR_DETAIL", errorDetail)
                .putString("ERROR_HTTP_CODE", errorHttpCode)
                .build())
    }


    /**
     * Each line has its first three characters skipped, the TA# prefix that sortResponseLines keys
     * on, and the rest is split on a tab into tape code and ids. For example, "TA#X\t[5,7]" maps X
     * to [5,7], and "TA#X\t123" maps X to [123].
     */
    private fun parseIdsByTape(idsByTapeList: List<String>): Map<String, List<Long>> {
        val m = HashMap<String, List<Long>>()
        idsByTapeList.forEach { line ->
            if (line.isEmpty() && line.length < 3) return@forEach
            val l = line.substring(3)
            val s = l.split("\t")
            // A line that does not split into exactly two parts is ignored.
            if (s.isNotEmpty() && s.size == 2) {
                val gTapeCode = s[0].trim()
                val gExtraIds = s[1].trim()

                when {
                    // Any id value of at most two characters, such as "[]", maps the tape to an
                    // empty list, replacing what earlier lines gave it.
                    gExtraIds.length <= 2 -> m.put(gTapeCode, emptyList())
                    else -> {
                        val ids: List<String> = if (gExtraIds.startsWith("[")) {
                            val idsType = object : TypeToken<List<String>>() {}.type
                            gson.fromJson<List<String>>(gExtraIds, idsType)
                        } else {
                            listOf(gExtraIds)
                        }

                        if (ids.isNotEmpty()) {
                            val idList = ArrayList<Long>()

                            // A tape code seen on several lines accumulates the ids from all of
                            // them.
                            if (m.containsKey(gTapeCode)) {
                                val extraIds = m[gTapeCode] ?: emptyList()
                                idList.addAll(extraIds)
                            }
                            // Ids that are not numbers are dropped silently.
                            idList.addAll(ids.mapNotNull { it.toLongOrNull() }.toList())
                            m[gTapeCode] = idList
                        }
                    }
                }
            }
        }
        return m
    }


    /**
     * Posts every entry except the last in its own request with execute_tape "N", keeping only the
     * entry lines from those responses. The last entry is then sent without that flag, and its
     * response fills all three lists. With three entries, indexes 0 and 1 go first and index 2
     * goes last; with "[]" only one request is made, carrying an empty entries array.
     */
    private fun sendEntries(serverUrl: String, authToken: String, projectCode: String, lastStamp: String, filialId: Int,
                            deviceInfo: String, notExecuteTapeCodes: String,
                            entriesJson: String,
                            entries: MutableList<String>,
                            tapes: MutableList<String>,
                            availableIds: MutableList<String>,
                            syncInfo: SyncLogInfo) {
        // The empty default makes buildEntryJson emit "entries": [] when there is no file or the
        // array is empty.
        var singleEntity: Any = ""
        if (entriesJson.isNotEmpty()) {
            val jsonArray = JSONArray(entriesJson)
            if (jsonArray.length() >= 1) {
                for (i in 0 until jsonArray.length() - 1) {
                    val entryItem = jsonArray.get(i)
                    val json = buildEntryJson(lastStamp, entryItem, deviceInfo, notExecuteTapeCodes, isExecuteTapeUsed = false)
                    val result = SyncApi.getClient(serverUrl)!!
                            .postEntries(authToken, projectCode, filialId, getTimeZoneId(), json).execute()
                    throwIfFailed(result, syncInfo)
                    // Fresh throwaway lists discard the tape and TA# lines of intermediate
                    // responses.
                    sortResponseLines(result, entries, mutableListOf(), mutableListOf())
                }
                singleEntity = jsonArray.get(jsonArray.length() - 1)
            }
        }
        val json = buildEntryJson(lastStamp, singleEntity, deviceInfo, notExecuteTapeCodes, isExecuteTapeUsed = true)
        val result = SyncApi.getClient(serverUrl)!!
                .postEntries(authToken, projectCode, filialId, getTimeZoneId(), json).execute()
        // The final request's status is stored before the check, so the log holds it on both
        // success and failure.
        syncInfo.setStatusCode(result.code()) // trying set status code for first
        throwIfFailed(result, syncInfo)

        // OkHttp reports -1 when a body's length is unknown, so these sizes may be -1.
        syncInfo.setBodySizeByte(result.raw().request.body?.contentLength()) // Request body size
        syncInfo.setResultDataSizeByte(result.raw().body?.contentLength()) // Response body size

        sortResponseLines(result, entries, tapes, availableIds)
    }

    /**
     * Sends the whole entries array in a single request without an execute_tape field, and sorts
     * its response into all three lists.
     */
    private fun sendAllEntries(serverUrl: String, authToken: String, projectCode: String, lastStamp: String, filialId: Int,
                               deviceInfo: String, notExecuteTapeCodes: String,
                               entriesJson: String,
                               entries: MutableList<String>,
                               tapes: MutableList<String>,
                               availableIds: MutableList<String>,
                               syncInfo: SyncLogInfo) {
        // entriesJson and notExecuteTapeCodes are inserted raw, so they must already be valid
        // JSON, while deviceInfo is quoted. Values of five characters or fewer are left out.
        val postJson = "{" +
                "\"laststamp\":\"" + lastStamp + "\"," +
                "\"entries\": " + entriesJson +
                (if (deviceInfo.isNotEmpty() && deviceInfo.length > 5) ", \"device_info\": ${JSONObject.quote(deviceInfo)}" else "") +
                (if (notExecuteTapeCodes.isNotEmpty() && notExecuteTapeCodes.length > 5) ", \"not_execute_tape_codes\": $notExecuteTapeCodes" else "") +
                '}'
        val result = SyncApi.getClient(serverUrl)!!
                .postEntries(authToken, projectCode, filialId, getTimeZoneId(), postJson).execute()
        syncInfo.setStatusCode(result.code()) // trying set status code for first
        throwIfFailed(result, syncInfo)
        syncInfo.setBodySizeByte(result.raw().request.body?.contentLength()) // Request body size
        syncInfo.setResultDataSizeByte(result.raw().body?.contentLength()) // Response body size
        sortResponseLines(result, entries, tapes, availableIds)
    }


    @Throws(IOException::class)
    private fun writeLinesToFile(fileName: String, lines: List<String>): String? {
        if (lines.isEmpty()) return null
        val path = context.filesDir
        val letDirectory = File(path, "data")
        if (!letDirectory.exists()) {
            letDirectory.mkdirs()
        }
        val file = File(letDirectory, fileName)
        if (file.exists() && file.isFile) file.delete()
        file.createNewFile()
        // Write lines to file; use closes the writer even when a write fails
        FileWriter(file).use { writer ->
            for (line in lines) {
                writer.append(line).append("\n")
            }
            writer.flush()
        }
        return file.path
    }

    /**
     * The status is set again here because sendEntries' intermediate requests do not set it
     * beforehand. The thrown message is the server's error body, and doWork's catch turns it into
     * the failure output.
     */
    private fun throwIfFailed(result: Response<String>, syncInfo: SyncLogInfo) {
        if (!result.isSuccessful) {
            syncInfo.setStatusCode(result.code())
            throw Exception(result.errorBody()?.string() ?: "Result is null object")
        }
    }

    /**
     * Lines starting with E or S go to entries and TA# lines go to availableIds; everything else,
     * blank lines included, goes to tapes. Only a null body reaches the empty branch, since
     * splitting "" yields one blank line, which lands in tapes.
     */
    private fun sortResponseLines(result: Response<String>, entries: MutableList<String>, tapes: MutableList<String>, availableIds: MutableList<String>) {
        val resultLines = result.body()?.split("\n") ?: emptyList()
        if (resultLines.isEmpty()) {
            // Cancelled before throwing; doWork's catch cancels again and builds the failure.
            notificationManager.cancel(notificationId)
            throw Exception("the line of Result is empty")
        } else {
            for (line in resultLines) {
                if (line.startsWith("E") || line.startsWith("S"))
                    entries.add(line)
                else {
                    if (line.startsWith("TA#"))
                        availableIds.add(line)
                    else
                        tapes.add(line)
                }
            }
        }
    }

    private fun showNotification() {
        // Notification channels exist only from API 26, and the channel must be created before a
        // notification can use channelId there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val notificationChannel = NotificationChannel(channelId, channelId, NotificationManager.IMPORTANCE_DEFAULT)
            notificationChannel.enableVibration(false)
            notificationManager.createNotificationChannel(notificationChannel)
        }
        val builder = NotificationCompat.Builder(applicationContext, channelId)
        val alertText = context.getString(R.string.sync_title)
        val contentText = context.getString(R.string.sync_information)
        // Decodes the app's launcher icon resource as the large icon; the same resource id serves
        // as the small icon.
        val large = BitmapFactory.decodeResource(context.resources, context.applicationInfo.icon)
        builder.setContentTitle(alertText).setContentText(contentText).setStyle(NotificationCompat.BigTextStyle().bigText(contentText))
        builder.setSmallIcon(context.applicationInfo.icon).setLargeIcon(large)
        notificationManager.notify(notificationId, builder.build())
    }

    private fun getBatteryCapacity(): Int {
        // Battery level as a percentage, stored in the log of this run.
        val bm = context.getSystemService(Context.BATTERY_SERVICE) as BatteryManager
        return bm.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY)
    }

    /**
     * An empty path, a missing file or a read error all give an empty list, which makes
     * loadExtraTapes skip its request.
     */
    private fun readLinesFromFile(filePath: String): List<String> {
        try {
            if (filePath.isEmpty()) return emptyList()
            Log.d("debug", filePath)
            val file = File(filePath)
            return if (file.exists()) {
                val text = file.readText()
                text.split("\n")
            } else emptyList()
        } catch (e: Exception) {
            Log.e("error", e.toString())
            return emptyList()
        }
    }

    /**
     * Defaults to "[]" so both senders receive a JSON array; read errors are not caught here and
     * reach doWork's catch.
     */
    private fun readFileText(filePath: String): String {
        if (filePath.isEmpty()) return "[]"
        Log.d("debug", filePath)
        val file = File(filePath)
        return if (file.exists()) file.readText() else "[]"
    }

    /**
     * Called when WorkManager stops the work, for example on cancellation, so the notification
     * does not outlive the job.
     */
    override fun onStopped() {
        super.onStopped()
        notificationManager.cancel(notificationId)
    }

    override fun doWork(): Result {
        val serverId = inputData.getString("SERVER_ID") ?: ""
        val filialId = inputData.getInt("FILIAL_ID", -1)
        val deviceInfo = inputData.getString("DEVICE_INFO") ?: ""
        val notExecuteTapeCodes = inputData.getString("NOT_EXECUTE_TAPE_CODES") ?: ""

        // Checked before syncInfo exists, so no log is saved for this failure.
        if (serverId.isEmpty() || filialId < 0) return Result.failure(Data.Builder()
                .putString("ERROR_MESSAGE", "ServerId, FilialId is null or empty. All of them must be not null and not empty")
                .build())

        val syncInfo = SyncLogInfo.create(serverId, filialId)

        try {
            val syncStore = SyncStore.getInstance(AutoSyncDatabase.getInstance(context))

            syncInfo.setJobStartTime(System.currentTimeMillis())

            showNotification()

            val serverUrl = inputData.getString("SERVER_URL") ?: ""
            val authToken = inputData.getString("TOKEN") ?: ""
            val projectCode = inputData.getString("PROJECT_CODE") ?: ""
            val lastStamp = inputData.getString("LASTSTAMP") ?: ""
            val entriesFilePath = inputData.getString("ENTRIES_FILE_PATH") ?: ""


            syncInfo.setJobRequestTime(inputData.getLong("JOB_REQUEST_TIME", -1L))

            val isSchedule = inputData.getBoolean("FROM_SCHEDULE", false)
            // "A" marks a scheduled sync and "M" any other.
            syncInfo.setSyncKind(if (isSchedule) "A" else "M")

            syncInfo.setTimeZone(Calendar.getInstance().timeZone.displayName)

            syncInfo.setTimeZone(Calendar.getInstance().timeZone.displayName)

            var entriesJson = readFileText(entriesFilePath)

            Log.d("debug", "=====================================")
            Log.d("debug", entriesJson)
            Log.d("debug", "=====================================")

            syncInfo.setBatteryLevel(getBatteryCapacity())
            // All three are needed to build the client and the authenticated request; otherwise
            // the else branch fails without any network call.
            if (serverUrl.isNotEmpty() && authToken.isNotEmpty() && projectCode.isNotEmpty()) {

                val entries = ArrayList<String>()
                val tapes = ArrayList<String>()
                val availableIds = ArrayList<String>()


                // A stored flag picks between one request for all entries and one request per
                // entry.
                val isSendingSeparatelyDisabled = syncStore.isSendingSeparatelyDisabled()
                Log.d("debug", "Sending entities separately is ${if (isSendingSeparatelyDisabled) "disables" else "enabled"}")
                if (isSendingSeparatelyDisabled) {
                    sendAllEntries(serverUrl, authToken, projectCode, lastStamp, filialId, deviceInfo, notExecuteTapeCodes, entriesJson, entries, tapes, availableIds, syncInfo)
                } else {
                    sendEntries(serverUrl, authToken, projectCode, lastStamp, filialId, deviceInfo, notExecuteTapeCodes, entriesJson, entries, tapes, availableIds, syncInfo)
                }

                // extra tapes
                val extraTapes: List<String> = if (lastStamp.isNotEmpty()) loadExtraTapes(availableIds, authToken, filialId, projectCode, serverUrl, serverId, syncInfo) else emptyList()

                // File names are per server and filial, so each run overwrites the previous run's
                // files for that pair.
                val tapeFilePath = writeLinesToFile("${serverId}_${filialId}_tapes.txt", tapes)
                val entryFilePath = writeLinesToFile("${serverId}_${filialId}_entries.txt", entries)
                val extraTapeFilePath = writeLinesToFile("${serverId}_${filialId}_extra_tapes.txt", extraTapes.toList())
                val availableIdsFilePath = writeLinesToFile("${serverId}_${filialId}_temp_available_ids.txt", availableIds)
                syncInfo.setJobEndTime(System.currentTimeMillis())

                // The log is saved first so its autoSyncLogId can go into both the stored SyncInfo
                // and the output.
                val logResult = syncInfo.toAutoSyncLog().apply {
                    syncStore.saveLog(this)
                }
                // For each list this run left empty, the path from the previous SyncInfo is kept,
                // or "" if there was none.
                val lastSyncInfo = syncStore.getSyncInfo(serverId, filialId)
                syncStore.saveSyncInfo(SyncInfo(serverId, filialId,
                        tapeFilePath ?: lastSyncInfo?.tapeFilePath ?: "",
                        entryFilePath ?: lastSyncInfo?.entriesFilePath ?: "",
                        logResult.autoSyncLogId,
                        extraTapeFilePath ?: lastSyncInfo?.extraTapeFilePath ?: "",
                        availableIdsFilePath ?: lastSyncInfo?.availableIdsFilePath ?: ""
                ))
                syncStore.saveLastSyncTime(serverId, filialId, System.currentTimeMillis())
                notificationManager.cancel(notificationId)
                // The keys match what enqueue's observer reads. Null paths are stored as missing
                // values, which the observer turns into "".
                return Result.success(Data.Builder()
                        .putString("SERVER_ID", serverId)
                        .putString("FILIAL_ID", "$filialId")
                        .putString("TAPE_FILE_PATH", tapeFilePath)
                        .putString("ENTRY_FILE_PATH", entryFilePath)
                        .putString("AUTO_SYNC_LOG_ID", logResult.autoSyncLogId)
                        .putString("EXTRA_SYNC_TAPE_FILE_PATH", extraTapeFilePath)
                        .putString("AVAILABLE_IDS_FILE_PATH", availableIdsFilePath)
                        .build())
            } else {
                notificationManager.cancel(notificationId)
                return buildFailure(syncInfo, "ServerUrl, token, projectCode someone is null or empty. All of them must be not null and not empty")
            }
        } catch (e: Exception) {
            e.printStackTrace()
            notificationManager.cancel(notificationId)
            // The stack trace, when present, is passed on as ERROR_DETAIL.
            return buildFailure(syncInfo, e.toString(), if (e.stackTrace.isNotEmpty()) Arrays.toString(e.stackTrace) else "")
        }
    }

    /**
     * Wraps a single entry in an array, so "laststamp" L with entry {...} and the flag false gives
     * {"laststamp":"L","entries": [{...}],"execute_tape": "N"}. deviceInfo and notExecuteTapeCodes
     * follow the same length rule as in sendAllEntries.
     */
    private fun buildEntryJson(lastStamp: String, singleEntity: Any, deviceInfo: String, notExecuteTapeCodes: String, isExecuteTapeUsed: Boolean = true): String {
        return "{" +
                "\"laststamp\":\"" + lastStamp + "\"," +
                "\"entries\": [" + singleEntity + ']' +
                (if (deviceInfo.isNotEmpty() && deviceInfo.length > 5) ",\"device_info\": ${JSONObject.quote(deviceInfo)}" else "") +
                (if (notExecuteTapeCodes.isNotEmpty() && notExecuteTapeCodes.length > 5) ",\"not_execute_tape_codes\": $notExecuteTapeCodes" else "") +
                (if (!isExecuteTapeUsed) ",\"execute_tape\": \"N\"" else "") +
                '}'
    }

}
