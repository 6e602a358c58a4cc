/*
 * Starts the whole app and checks three host-side flows. At start, remote config flags are saved
 * to prefs and posted to Dart. Saving a last filial sends the push token to that server once. A
 * push click saves the message and opens the activity. Remote config is read from a JSON file
 * named by a system property, which stopServer clears after each test.
 */
package uz.greenwhite.smartup5x_store

import android.content.Intent
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import example.DartSide
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import plugin.bridge.RoomDatabasePlugin
import testing.AppTestBase
import uz.greenwhite.smartup5x_store.receiver.MessageClickReceiver
import java.io.File
import java.util.concurrent.TimeUnit

class StoreAppTest : AppTestBase() {
    private val server = MockWebServer()

    @After
    fun stopServer() {
        server.shutdown()
        System.clearProperty(FirebaseRemoteConfig.FILE_PROPERTY)
    }

    @Test
    fun startAttachesThePluginsAndSavesTheRemoteConfigFlags() {
        val config = File.createTempFile("remote", ".json")
        // The boolean true is saved as "Y" and the string "no" as "N", both under server "-1".
        config.writeText("""{"camera_native_enable": true, "disable_sending_entities_separately": "no"}""")
        System.setProperty(FirebaseRemoteConfig.FILE_PROPERTY, config.path)

        startApp()
        // Running the looper lets the startup saves and their posts to Dart finish before the
        // checks.
        DartSide.runLooper(0)

        assertNotNull(controller.get().flutterEngine.plugins.get(RoomDatabasePlugin::class.java))
        assertEquals("Y", prefs.load("-1", "camera_native_enable")!!.value)
        assertEquals("N", prefs.load("-1", "disable_sending_entities_separately")!!.value)
        val events = dart.callsOn("uz.greenwhite.room_database").map { (it.arguments as Map<*, *>)["code"] }
        assertTrue(events.containsAll(listOf("camera_native_enable", "disable_sending_entities_separately")))
    }

    @Test
    fun savedLastFilialSendsThePushTokenOnceToItsServer() {
        server.enqueue(MockResponse().setBody("OK"))
        startApp()
        // The servers list saved under "-1" supplies the URL and session token for s1.
        val servers = """[{"serverId":"s1","serverUrl":"${server.url("/api")}","token":"session-1"}]"""
        dart.call("uz.greenwhite.room_database", "ref_dao", mapOf("method" to "save", "server_id" to "-1", "code" to "servers", "value" to servers))

        dart.call("uz.greenwhite.room_database", "ref_dao", mapOf("method" to "save", "server_id" to "s1", "code" to "last_filial_id", "value" to "7"))

        // The path is the server URL plus "/b/core/m:save_push_token", the token header is the
        // session token, and the body is the push token.
        val request = server.takeRequest(5, TimeUnit.SECONDS)!!
        assertEquals("/api/b/core/m:save_push_token", request.path)
        assertEquals("session-1", request.getHeader("token"))
        val token = request.body.readUtf8()
        // The sent token is saved asynchronously under "push_token:<session token>", so the test
        // waits up to 5 s for it.
        DartSide.runLooper(5_000) { prefs.load("s1", "push_token:session-1") != null }
        assertEquals(token, prefs.load("s1", "push_token:session-1")!!.value)

        // The same token is not sent again.
        dart.call("uz.greenwhite.room_database", "ref_dao", mapOf("method" to "save", "server_id" to "s1", "code" to "last_filial_id", "value" to "8"))
        // The 300 ms looper run plus the 100 ms wait give a second request time to appear.
        DartSide.runLooper(300)
        assertNull(server.takeRequest(100, TimeUnit.MILLISECONDS))
    }

    @Test
    fun pushClickSavesTheMessageAndOpensTheActivity() {
        startApp()
        // The extras server_id, type and type_id become serverId, type and typeId in the saved
        // JSON.
        val intent = Intent().putExtra("server_id", "s1").putExtra("type", "order").putExtra("type_id", "42")

        MessageClickReceiver().onReceive(context, intent)

        assertEquals("""{"serverId":"s1","typeId":"42","type":"order"}""", prefs.load("-1", "clicked_push_message")!!.value)
        val started = shadowOf(context).nextStartedActivity
        assertEquals(StoreMainActivity::class.java.name, started.component!!.className)
        assertEquals("42", started.getStringExtra("type_id"))
        // The start comes from a receiver's context, not an activity, and Android requires
        // FLAG_ACTIVITY_NEW_TASK for that.
        assertTrue(started.flags and Intent.FLAG_ACTIVITY_NEW_TASK != 0)
    }
}
