/*
 * Drives the GPS tracking channel through the app's Dart side. It saves per-server and per-filial
 * settings and starts and stops the tracking service. It loads stored tracks in date batches and
 * removes them by batch id. Tracks are written straight into `GpsTrackingDatabase` and read back
 * through the channel.
 */
package gpstrack.plugin

import android.Manifest
import app.gps.model.GpsTrack
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import testing.AppTestBase
import uz.greenwhite.gps_tracking_plugin.db.GpsTrackingDatabase
import uz.greenwhite.gps_tracking_plugin.services.GpsTrackService

class GpsTrackingPluginTest : AppTestBase() {
    private val channel = "gps_tracking_plugin"
    /**
     * One day in milliseconds, used to place tracks on the previous date.
     */
    private val day = 24 * 3600 * 1000L

    @Before
    fun start() = startApp()

    private fun call(method: String, vararg args: Pair<String, String>) = dart.call(channel, method, mapOf(*args))

    /**
     * By default the work window covers the whole day on all seven days, so tracking is allowed
     * whenever the test runs.
     */
    private fun saveSetting(filialId: String, beginTime: String = "00:00", endTime: String = "23:59") =
        call("save_setting", "client_id" to "s1", "filial_id" to filialId, "distance" to "20", "interval_time" to "30",
            "begin_time" to beginTime, "end_time" to endTime, "work_days_count" to "7")

    /**
     * Formats the clock time the given number of hours from now as HH:mm, to build a work window
     * that has not begun yet.
     */
    private fun inHours(hours: Int) = java.text.SimpleDateFormat("HH:mm").format(java.util.Date(System.currentTimeMillis() + hours * 3600_000L))

    private fun track(filialId: String, time: Long) =
        GpsTrack("s1#$filialId", "s1", time.toString(), "", "", "41.3,69.2", "5.0", "gps", null, filialId)

    @Test
    fun startTrackingStartsTheServiceInWorkTimeWithPermissions() {
        saveSetting("f1")
        assertEquals(true, call("start_tracking", "client_id" to "s1").value)
        // Without location permissions the call still answers true, but no service is started.
        assertNull(shadowOf(context).nextStartedService)

        shadowOf(context).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        // Null arguments still start tracking once both permissions are granted.
        assertEquals(true, dart.call(channel, "start_tracking", null).value)
        assertEquals(GpsTrackService::class.java.name, shadowOf(context).nextStartedService.component!!.className)

        call("tracking_disable", "client_id" to "s1", "filial_id" to "f1", "disable" to "Y")
        // Once tracking is disabled for the filial, starting answers false.
        assertEquals(false, call("start_tracking", "client_id" to "s1").value)
        call("stop_tracking")
        assertEquals(GpsTrackService::class.java.name, shadowOf(context).nextStoppedService.component!!.className)
    }

    @Test
    fun aSettingOutsideItsWorkTimeStartsNothing() {
        saveSetting("f1", beginTime = inHours(1), endTime = inHours(2))
        call("save_setting", "client_id" to "s2", "filial_id" to "f1", "distance" to "-1", "interval_time" to "30", "begin_time" to "00:00", "end_time" to "23:59")
        // Neither setting should allow tracking now: the first one's window opens an hour from
        // now, and the second has a distance of -1.
        assertEquals(false, call("start_tracking").value)
    }

    @Test
    fun removingAServerRemovesItsSettings() {
        call("save_auto_send_server", "server_id" to "s1", "url" to "http://127.0.0.1:1/", "token" to "t1")
        call("save_auto_send_server", "server_id" to "s2", "url" to "http://127.0.0.1:2/", "token" to "t2")
        saveSetting("f1")
        call("save_setting", "client_id" to "s2", "filial_id" to "f1")

        // Removing server s1 is expected to remove both its server entry and its tracking setting.
        call("remove_auto_send_server", "server_id" to "s1")

        assertEquals(listOf("s2"), TrackRepository.getServers(context).map { it.serverId })
        assertEquals(setOf("s2"), TrackRepository.getClientIds(context))
        // The setting saved with only client and filial still gets a modification time within the
        // last minute.
        assertTrue(TrackRepository.getSettings(context)[0].modifyOn > System.currentTimeMillis() - 60_000)
    }

    @Test
    fun missingArgumentsAreAnsweredWithErrors() {
        // The error codes are compared exactly as the plugin sends them.
        assertEquals("client is must be not null", call("save_setting", "filial_id" to "f1").errorCode)
        assertEquals("filial_id is must be not null", call("tracking_disable", "client_id" to "s1").errorCode)
        assertEquals("server_id is must be not null", call("save_auto_send_server", "url" to "u", "token" to "t").errorCode)
        assertEquals("url is must be not null", call("save_auto_send_server", "server_id" to "s1", "token" to "t").errorCode)
        assertEquals("token is must be not null", call("save_auto_send_server", "server_id" to "s1", "url" to "u").errorCode)
        // A method the channel does not know is answered as not implemented.
        assertTrue(call("load_tracks").notImplemented)
    }

    @Test
    fun tracksForSendingAreBatchedByDateUnderFreshIdsAndRemovedByBatch() {
        val now = System.currentTimeMillis()
        val dao = GpsTrackingDatabase.getInstance(context).locationDao
        // Two f1 tracks from yesterday, one f1 track from now and one f2 track: s1/f1 should load
        // as two dated batches.
        listOf(track("f1", now - day), track("f1", now - day + 1000), track("f1", now), track("f2", now + 1000)).forEach { dao.insert(it) }

        val batches = call("load_gps_tracks_for_sending", "client_id" to "s1", "filial_id" to "f1").value as List<*>
        val again = call("load_gps_tracks_for_sending", "client_id" to "s1", "filial_id" to "f1").value as List<*>

        val first = batches[0] as Map<*, *>
        val ids = batches.map { ((it as Map<*, *>)["batch_id"] as String).toLong() }
        // Batches are numbered one after another, so yesterday's batch is followed by today's.
        assertEquals(ids[0] + 1, ids[1])
        // Each load hands out new batch ids, so the removal below uses an id from the latest load.
        assertNotEquals(first["batch_id"], (again[0] as Map<*, *>)["batch_id"])
        val yesterday = java.text.SimpleDateFormat("dd.MM.yyyy").format(java.util.Date(now - day))
        assertEquals(yesterday, first["track_date"])
        val lines = (first["data"] as String).split("\n")
        // Each of the two tracks ends with a newline, so splitting gives two lines plus an empty
        // string.
        assertEquals(3, lines.size)
        assertEquals("", lines[2])
        // After the first field, each line holds latitude, longitude and accuracy, followed by the
        // fixed fields shown.
        assertEquals(listOf("41.3", "69.2", "5.0", "0", "G", "T"), lines[0].split("\t").drop(1))

        call("remove_tracking", "client_id" to "s1", "filial_id" to "f1", "request_id" to (again[0] as Map<*, *>)["batch_id"] as String)

        val left = call("load_gps_tracks", "client_id" to "s1", "filial_id" to "f1").value as List<*>
        // Only the batch's two tracks from yesterday are removed; the track from now remains.
        assertEquals(listOf(now.toString()), left.map { (it as Map<*, *>)["track_time"] })
        // The last stored track belongs to f2 because its time is the latest.
        assertEquals("f2", (dao.findLast())!!.filialId)
        assertEquals(now.toString(), call("load_last_gps_track_info", "client_id" to "s1", "filial_id" to "f1").value.let { (it as Map<*, *>)["time_millis"] })
        // A client with no tracks gets an empty map rather than an error.
        assertEquals(emptyMap<String, Any>(), call("load_last_gps_track_info", "client_id" to "s9", "filial_id" to "f1").value)
    }
}
