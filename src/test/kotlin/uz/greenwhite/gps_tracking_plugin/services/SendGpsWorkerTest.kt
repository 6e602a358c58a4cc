/*
 * Runs SendGpsWorker against MockWebServer through HostWork. Setup registers server s1's URL and
 * token over the channel, saves an all-day setting and one track for each of f1 and f2, and adds
 * one GpsDataStore entry. The fields queueResult, directCode and statusCode let each test choose
 * how the server answers before the work runs. The tests then check which tracks and gps data
 * remain and the order of requests.
 */
package uz.greenwhite.gps_tracking_plugin.services

import app.gps.model.GpsTrack
import app.gps.model.GpsTrackSetting
import gpsdata.GpsDataStore
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import testing.AppTestBase
import uz.greenwhite.gps_tracking_plugin.db.GpsTrackingDatabase
import java.util.Collections

/** The server's queue takes f1's tracks and refuses any other filial's. */
class SendGpsWorkerTest : AppTestBase() {
    private val server = MockWebServer()
    private val requests: MutableList<String> = Collections.synchronizedList(mutableListOf())
    private var queueResult = "ok"
    private var directCode = 200
    private var statusCode = 200
    private val database get() = GpsTrackingDatabase.getInstance(context)

    @Before
    fun start() {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                // Only the last path segment is kept, query included, for example
                // "queue:status?request_id=q1".
                val path = request.path!!.substringAfterLast('/')
                val filial = request.getHeader("filial_id")
                // Each request is logged as "path filial", such as "gps:queue_tracks f1". trim
                // drops the trailing space when there is no filial header, and save_status lines
                // carry their body.
                requests += "$path ${filial ?: ""}".trim() + if (path.startsWith("gps:save_status")) " " + request.body.readUtf8() else ""
                return when {
                    // Only f1's queue request is accepted and given request id q1.
                    path == "gps:queue_tracks" && filial == "f1" -> MockResponse().setBody("""{"request_id":"q1","status":"accepted"}""")
                    path == "gps:queue_tracks" -> MockResponse().setBody("""{"status":"rejected"}""")
                    path.startsWith("queue:status") -> MockResponse().setBody("""{"status":"completed","result":"$queueResult"}""")
                    path == "gps:save_tracks" -> MockResponse().setResponseCode(directCode)
                    else -> MockResponse().setResponseCode(statusCode)
                }
            }
        }
        startApp()
        dart.call("gps_tracking_plugin", "save_auto_send_server", mapOf("server_id" to "s1", "url" to server.url("/api/").toString(), "token" to "t1"))
        for (filial in listOf("f1", "f2")) {
            setting(filial)
            database.locationDao.insert(GpsTrack("s1#$filial", "s1", System.currentTimeMillis().toString(), "", "", "41.3,69.2", "5.0", "gps", null, filial))
        }
        // The entry added with false appears in the status body as "gps":"off".
        GpsDataStore.get(context).add(false)
    }

    @After
    fun stopServer() = server.shutdown()

    private fun setting(filial: String, modifyOn: Long = System.currentTimeMillis()) =
        database.settingsDao.save(GpsTrackSetting("s1", filial, "20", "30", "00:00", "23:59", "7", modifyOn))

    private fun filialsLeft() = database.locationDao.loadAll().map { it.filialId }.toSet()

    @Test
    fun queuedAndRefusedTracksAreSentDeletedAndTheStatusReportsGpsData() {
        work.runDue(60_000)

        assertEquals(emptySet<String>(), filialsLeft())
        // f1 is queued, and f2 is rejected and then sent through save_tracks. The status comes
        // next, and then q1 is polled. Its "ok" result lets f1's tracks be deleted.
        assertEquals(listOf("gps:queue_tracks f1", "gps:queue_tracks f2", "gps:save_tracks f2"), requests.take(3))
        assertTrue(requests[3], requests[3].startsWith("gps:save_status") && requests[3].contains(""""gps_data":[{"""") && requests[3].contains(""""gps":"off""""))
        assertEquals("queue:status?request_id=q1", requests[4])
        assertTrue(GpsDataStore.get(context).snapshot().isEmpty())
    }

    @Test
    fun tracksAndGpsDataStayUntilTheServerSavesThem() {
        // Every route fails: the queue result, the direct save and the status.
        queueResult = "error"
        directCode = 500
        statusCode = 500

        work.runDue(60_000)

        assertEquals(setOf("f1", "f2"), filialsLeft())
        assertEquals(1, GpsDataStore.get(context).snapshot().size)
    }

    @Test
    fun noStatusIsSentOutsideWorkTime() {
        // modifyOn 0 takes both filials out of work time.
        setting("f1", modifyOn = 0)
        setting("f2", modifyOn = 0)

        work.runDue(60_000)

        // The tracks still go: only the status waits for work time.
        assertEquals(emptySet<String>(), filialsLeft())
        assertTrue(requests.none { it.startsWith("gps:save_status") })
    }
}
