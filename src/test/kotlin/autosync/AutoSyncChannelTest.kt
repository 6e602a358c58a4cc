/*
 * Tests the auto-sync method channel as Dart would call it. It covers reference values through
 * ref_dao, syncs posted to a MockWebServer with their answers split into result files, sync logs,
 * the available-ids file, and the alarm-driven sync run as WorkManager work. Servers and filial
 * settings are saved as JSON reference values, under the server id or server#filial, before a sync
 * can find them. Calls the plugin makes back to Dart are read with callsOn once the looper has
 * run.
 */
package autosync

import android.app.AlarmManager
import android.content.Intent
import androidx.work.WorkInfo
import autosync2.RefEntry
import example.DartSide
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import sync.SyncInfo
import sync.SyncManager
import testing.AppTestBase
import uz.greenwhite.auto_sync.ref.AutoSyncDatabase
import uz.greenwhite.auto_sync.worker.SchedulerReceiver
import uz.greenwhite.auto_sync.worker.SyncWorker
import java.io.File

class AutoSyncChannelTest : AppTestBase() {
    private val channel = "uz.greenwhite.auto_sync_channel"
    /**
     * Each enqueued response answers one request, in order.
     */
    private val server = MockWebServer()

    @Before
    fun start() = startApp()

    @After
    fun stopServer() = server.shutdown()

    private fun call(method: String, vararg args: Pair<String, Any>) = dart.call(channel, method, mapOf(*args))

    private fun save(serverId: String, code: String, value: String) =
        call("ref_dao", "method" to "save", "server_id" to serverId, "code" to code, "value" to value)

    /**
     * The SERVERS value points syncs at the mock server; credentials, project code and filial id
     * travel as the token, project_code and filial_id headers.
     */
    private fun saveServer(projectCode: String = "trade") = save("s1", "SERVERS",
        """{"server_id":"s1","url":"${server.url("/")}","credentials":"session-1","project_code":"$projectCode","filial_id":"7"}""")

    /**
     * Stored under s1#7; the default work days of -1 let the receiver start a sync, while 0 keeps
     * it out.
     */
    private fun saveFilial(workDays: String = "-1") = save("s1#7", "FILIAL_SETTINGS",
        """{"filial_id":7,"server_id":"s1","interval_time":"30","begin_time":"00:00","end_time":"00:00","work_days_count":"$workDays"}""")

    private fun sync(vararg args: Pair<String, Any>) =
        call("sync", "server_id" to "s1", "filial_id" to "7", "project_code" to "trade", *args)

    private fun logs() = call("auto_sync_log", "method" to "load_all", "server_id" to "s1", "filial_id" to "7").value as List<*>

    private fun dataFile(name: String) = File(context.filesDir, "data/$name")

    /**
     * Method names of the calls the plugin made to Dart on this channel, in order.
     */
    private fun events() = dart.callsOn(channel).map { it.method }

    /** The alarms that the app has set for the auto-sync receiver. */
    private fun schedulerAlarms() = shadowOf(context.getSystemService(AlarmManager::class.java)).scheduledAlarms
        .filter { it.operation?.let { op -> shadowOf(op).savedIntent.component?.className } == SchedulerReceiver::class.java.name }

    @Test
    fun refDaoSavesAndLoadsWithoutEventsToDart() {
        // A save answers "S"; saving the same server and code again replaces the value, so s1 ends
        // at 8.
        assertEquals("S", save("s1", "LASTSTAMP", "5").value)
        save("s2", "LASTSTAMP", "6")
        save("s1", "LASTSTAMP", "8")

        assertEquals("8", call("ref_dao", "method" to "load", "server_id" to "s1", "code" to "LASTSTAMP").value)
        // An unknown server gives an empty string.
        assertEquals("", call("ref_dao", "method" to "load", "server_id" to "s3", "code" to "LASTSTAMP").value)
        // load_with_code gathers a code across servers, in no fixed order.
        assertEquals(setOf("8", "6"), (call("ref_dao", "method" to "load_with_code", "code" to "LASTSTAMP").value as List<*>).toSet())
        // Unknown methods at either level answer notImplemented.
        assertTrue(call("ref_dao", "method" to "delete").notImplemented)
        assertTrue(call("other").notImplemented)
        DartSide.runLooper(0)
        // Plain saves send nothing to Dart.
        assertEquals(emptyList<String>(), events())
    }

    @Test
    fun syncPostsTheEntriesWritesTheResultFilesAndALog() {
        saveServer()
        server.enqueue(MockResponse().setBody("S\t1"))
        // Each entry goes in its own request. S and E lines go to the entries file and T# lines to
        // the tape file, while TA# lines land in neither.
        server.enqueue(MockResponse().setBody("S\t2\nE\t0\tbad\nT#orders\t1\t{}\nTA#orders\t[\"1\",\"2\"]"))
        val entries = File(context.filesDir, "entries.json").apply { writeText("""[{"a":1},{"b":2}]""") }

        val result = sync("entries_file_path" to entries.path).value as Map<*, *>

        val first = server.takeRequest()
        assertEquals("/b/sync/entries", first.requestUrl!!.encodedPath)
        assertEquals(listOf("session-1", "trade", "7"), listOf("token", "project_code", "filial_id").map { first.getHeader(it) })
        // Only the first request carries execute_tape N, and laststamp is empty with no LASTSTAMP
        // stored; both sides pass through JSONObject so formatting does not matter.
        assertEquals(JSONObject("""{"laststamp":"","entries":[{"a":1}],"execute_tape":"N"}""").toString(), JSONObject(first.body.readUtf8()).toString())
        assertEquals(JSONObject("""{"laststamp":"","entries":[{"b":2}]}""").toString(), JSONObject(server.takeRequest().body.readUtf8()).toString())
        assertEquals("S\t1\nS\t2\nE\t0\tbad\n", File(result["entries_file_path"] as String).readText())
        assertEquals("T#orders\t1\t{}\n", File(result["tape_file_path"] as String).readText())
        assertEquals(dataFile("s1_7_temp_available_ids.txt").path, result["available_ids_file_path"])
        // Without a LASTSTAMP no extra tapes are fetched, so this path is empty.
        assertEquals("", result["extra_tape_file_path"])

        val log = call("auto_sync_log", "method" to "load", "auto_sync_log_id" to result["auto_sync_log_id"]!!).value as Map<*, *>
        // A manual sync logs kind M with status 200 and no error message.
        assertEquals(listOf("200", "M", ""), listOf(log["status_code"], log["sync_kind"], log["error_message"]))
        assertEquals(listOf(log), logs())
        assertEquals(emptyMap<String, String>(), call("auto_sync_log", "method" to "load", "auto_sync_log_id" to "x").value)
        // The saves of SYNC_INFO and the last sync time reach Dart.
        DartSide.runLooper(2000) { events().size == 2 }
        assertEquals(listOf("SYNC_INFO", "FILIAL_LAST_SYNC_TIME"), dart.callsOn(channel).map { (it.arguments as Map<*, *>)["code"] })
        // The saved SYNC_INFO JSON records the tape file path this call returned.
        assertEquals(result["tape_file_path"], JSONObject(call("ref_dao", "method" to "load", "server_id" to "s1#7", "code" to "SYNC_INFO").value as String).get("tape_file_path"))
    }

    @Test
    fun syncAnswersErrorsAndLogsAFailedRequest() {
        saveServer()
        // A server id with no saved server fails the null check.
        assertEquals("serverId, server, projectCode, filialId are must be not null", sync("server_id" to "s9").errorMessage)
        // With filial_id missing, the answer's error code is error.
        assertEquals("error", call("sync", "server_id" to "s1", "project_code" to "trade").errorCode)
        // A non-numeric filial id fails its number parse with this message.
        assertEquals("For input string: \"x\"", sync("filial_id" to "x").errorMessage)
        // None of these argument errors writes a log.
        assertEquals(emptyList<Any>(), call("auto_sync_log", "method" to "load_all", "server_id" to "s1").value)

        server.enqueue(MockResponse().setResponseCode(500).setBody("down"))
        // A 500 answer becomes an Exception carrying the body, returned to Dart and logged with
        // its status code.
        assertEquals("java.lang.Exception: down", sync().errorMessage)
        val log = logs().single() as Map<*, *>
        assertEquals(listOf("500", "java.lang.Exception: down"), listOf(log["status_code"], log["error_message"]))
    }

    @Test
    fun aSyncAfterALastStampFetchesTheIdsThatTheDeviceLacks() {
        saveServer()
        save("s1#7", "LASTSTAMP", "2")
        dataFile("s1_7_available_ids.txt").apply { parentFile!!.mkdirs() }
            .writeText("TA#orders\t[\"1\"]\nTA#orders\t[\"2\"]\nTA#clients\t[]\n")
        // The device holds orders 1 and 2 and no clients, and the server lists orders 1, 2, 4 and
        // clients 3, so the extra request asks for orders [4] and clients [3].
        server.enqueue(MockResponse().setBody("T#orders\t4\t{}\nTA#orders\t[\"1\",\"2\",\"4\"]\nTA#clients\t[\"3\"]"))
        server.enqueue(MockResponse().setBody("T#orders\t4\t{}\nT#clients\t3\t{}"))

        val result = sync().value as Map<*, *>

        // The stored LASTSTAMP 2 goes into the entries request.
        assertTrue(server.takeRequest().body.readUtf8().startsWith("{\"laststamp\":\"2\""))
        val extra = server.takeRequest()
        assertEquals("/b/sync/extra_tapes", extra.requestUrl!!.encodedPath)
        val tapes = JSONObject(extra.body.readUtf8()).getJSONArray("tapes")
        assertEquals(mapOf("orders" to "[4]", "clients" to "[3]"),
            (0 until tapes.length()).map { tapes.getJSONObject(it) }.associate { it.getString("tape_code") to it.getJSONArray("extra_ids").toString() })
        assertEquals("T#orders\t4\t{}\nT#clients\t3\t{}\n", File(result["extra_tape_file_path"] as String).readText())
        // The extra request's status goes into the same log.
        assertEquals("200", (logs().single() as Map<*, *>)["extra_sync_status_code"])
    }

    @Test
    fun updateAvailableIdsMovesTheTempFile() {
        val temp = File(context.filesDir, "temp.txt").apply { writeText("TA#orders\t[\"1\"]\n") }
        val args = arrayOf("server_id" to "s1", "filial_id" to 7, "temp_file_path" to temp.path)

        // The temp file replaces the stored available-ids file and is removed, so a second call
        // with the same path fails.
        assertEquals(true, call("update_available_ids", *args).value)
        assertEquals("TA#orders\t[\"1\"]\n", dataFile("s1_7_available_ids.txt").readText())
        assertFalse(temp.exists())
        assertEquals("error", call("update_available_ids", *args).errorCode)
        // Without temp_file_path the call fails the null check.
        assertEquals("serverId, filialId are must be not null", call("update_available_ids", "server_id" to "s1", "filial_id" to 7).errorMessage)
    }

    @Test
    fun theAlarmStartsAScheduledSyncThatDartHearsAbout() {
        saveServer()
        saveFilial()
        server.enqueue(MockResponse().setBody("T#orders\t1\t{}"))
        // Saving the filial settings set exactly one alarm for the receiver.
        val alarm = schedulerAlarms().single()

        // Delivering the alarm's intent queues the sync work and sends has_auto_sync to Dart.
        SchedulerReceiver().onReceive(context, shadowOf(alarm.operation).savedIntent)
        DartSide.runLooper(0)
        assertEquals(listOf("has_auto_sync"), events())
        assertEquals(true, call("sync_is_run", "server_id" to "s1", "filial_id" to 7).value)
        // A manual sync while the scheduled one waits is kept out, and answered when that one ends.
        val manual = dart.call(channel, "sync", mapOf("server_id" to "s1", "filial_id" to "7", "project_code" to "trade"), timeoutMs = 100)

        // runDue executes the queued SyncWorker, which takes the one enqueued response.
        assertEquals(listOf(WorkInfo.State.SUCCEEDED), work.runDue().map { it.state })
        // Waits up to 2000 ms for reset_auto_sync, which is sent when the scheduled sync ends.
        DartSide.runLooper(2000) { "reset_auto_sync" in events() }
        assertEquals("s1", (manual.value as Map<*, *>)["server_id"])
        assertEquals(false, call("sync_is_run", "server_id" to "s1", "filial_id" to 7).value)
        // The scheduled run logs kind A.
        assertEquals("A", (logs().single() as Map<*, *>)["sync_kind"])
        assertEquals("s1", (dart.callsOn(channel).last { it.method == "reset_auto_sync" }.arguments as Map<*, *>)["server_id"])

        // Boot sets the repeating alarm again.
        context.getSystemService(AlarmManager::class.java)!!.cancel(schedulerAlarms().single().operation!!)
        // Counted after the cancel, so the one alarm found is the one this broadcast set.
        SchedulerReceiver().onReceive(context, Intent(Intent.ACTION_BOOT_COMPLETED))
        assertEquals(1, schedulerAlarms().size)
    }

    @Test
    fun eventsPostedBeforeTheEngineDetachesAreDropped() {
        // Both sync events and the notified SYNC_INFO save are queued for Dart; destroying the
        // controller before the looper runs drops them.
        SyncManager.instance!!.onSyncStarted(SyncInfo.create("s1", 7))
        SyncManager.instance!!.onSyncFinished(SyncInfo.create("s1", 7))
        AutoSyncDatabase.getInstance(context).getRefDao().saveAndNotify(RefEntry.create("s1", "SYNC_INFO", "{}"), true)
        controller.destroy()

        DartSide.runLooper(0)
        assertEquals(emptyList<String>(), events())
    }

    @Test
    fun theReceiverSkipsServersAndFilialsThatAreNotDue() {
        // First pass: an empty project code skips the server.
        saveServer(projectCode = "")
        saveFilial()
        SchedulerReceiver().onReceive(context, Intent())
        saveServer()
        // Second pass: work days 0 skip the filial.
        saveFilial(workDays = "0")
        SchedulerReceiver().onReceive(context, Intent())
        saveFilial()
        // Third pass: a last sync time of now is too recent for another run.
        save("s1#7", "FILIAL_LAST_SYNC_TIME", System.currentTimeMillis().toString())
        SchedulerReceiver().onReceive(context, Intent())

        DartSide.runLooper(0)
        // No SyncWorker work is left waiting and Dart heard nothing.
        assertEquals(emptyList<WorkInfo>(), work.unfinished().filter { SyncWorker::class.java.name in it.tags })
        assertEquals(emptyList<String>(), events())
    }
}
