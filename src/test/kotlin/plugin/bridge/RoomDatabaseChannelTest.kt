/*
 * Drives the room database method channel the way Dart would, through the DartSide helper that
 * AppTestBase builds. Each call names a DAO, such as ref_dao or translate_dao, and passes a map
 * whose "method" entry picks the operation. The tests check reply values, the calls the native
 * side posts back on the same channel, and the answers for error and not-implemented cases. JUnit
 * runs the base class's resetDatabase before start here, so startApp always opens the databases
 * anew.
 */
package plugin.bridge

import example.DartSide
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import testing.AppTestBase
import uz.greenwhite.room_plugin.kernel.PluginRoomDatabase

class RoomDatabaseChannelTest : AppTestBase() {
    private val channel = "uz.greenwhite.room_database"

    @Before
    fun start() = startApp()

    /**
     * The "method" pair is just one entry of the argument map, next to the DAO's own keys.
     */
    private fun refDao(vararg args: Pair<String, String>) = dart.call(channel, "ref_dao", mapOf(*args))

    @Test
    fun refDaoSavesAndLoads() {
        // A save replies "S". A later save with the same server_id and code overwrites the earlier
        // one, so s1's "uz" becomes "en".
        assertEquals("S", refDao("method" to "save", "server_id" to "s1", "code" to "lang", "value" to "uz").value)
        refDao("method" to "save", "server_id" to "s2", "code" to "lang", "value" to "ru")
        refDao("method" to "save", "server_id" to "s1", "code" to "lang", "value" to "en")

        assertEquals("en", refDao("method" to "load", "server_id" to "s1", "code" to "lang").value)
        // A key that was never saved loads as an empty string, not as an error.
        assertEquals("", refDao("method" to "load", "server_id" to "s3", "code" to "lang").value)
        // load_with_code gathers the code's value across every server_id: s1's "en" and s2's "ru".
        // The result is compared as a set, so their order is not fixed.
        assertEquals(setOf("en", "ru"), (refDao("method" to "load_with_code", "code" to "lang").value as List<*>).toSet())
    }

    @Test
    fun onlySavesThatNotifyAllReachDart() {
        refDao("method" to "save", "server_id" to "s1", "code" to "lang", "value" to "uz")
        // Only saveAndNotifyAll posts a ref_dao call carrying server_id, code and value. The
        // Dart-side save and translate_dao load_all post nothing, which leaves exactly one event.
        PluginRoomDatabase.getInstance(context).getPrefDao()
            .saveAndNotifyAll(sync.store.SyncRecord.create("-1", "system_language", "ru_RU"))
        dart.call(channel, "translate_dao", mapOf("method" to "load_all"))

        val events = dart.callsOn(channel)
        assertEquals(listOf("ref_dao"), events.map { it.method })
        assertEquals(mapOf("server_id" to "-1", "code" to "system_language", "value" to "ru_RU"), events[0].arguments)

        // An event posted just before the engine detaches is dropped.
        PluginRoomDatabase.getInstance(context).getPrefDao()
            .saveAndNotifyAll(sync.store.SyncRecord.create("-1", "system_language", "uz_UZ"))
        controller.destroy()
        // Running the looper after destroy would deliver anything still queued, so the count
        // staying at 1 shows the post went nowhere.
        DartSide.runLooper(0)
        assertEquals(1, dart.callsOn(channel).size)
    }

    @Test
    fun translateDaoSavesUnderTheLanguageWithoutCountry() {
        // "ru_RU" is stored under "ru", and the non-string 3 is stored as the text "3".
        val reply = dart.call(channel, "translate_dao", mapOf("method" to "save_all", "lang_code" to "ru_RU", "translate_list" to mapOf("hello" to "privet", "count" to 3)))

        assertEquals(emptyMap<String, Any>(), reply.value)
        val translations = PluginRoomDatabase.getInstance(context).getTranslateDao()
        assertEquals("privet", translations.translate("hello", "ru"))
        assertEquals("3", translations.translate("count", "ru"))
        assertEquals("S", dart.call(channel, "translate_dao", mapOf("method" to "load_all")).value)
    }

    @Test
    fun missingArgumentsAndUnknownMethodsAreAnswered() {
        // A missing required argument is answered with error code "error" and a message of the
        // form "<dao> <method> <argument> is required".
        val missingCode = refDao("method" to "load", "server_id" to "s1")
        assertEquals("error", missingCode.errorCode)
        assertEquals("ref_dao load code is required", missingCode.errorMessage)
        assertEquals("ref_dao load server_id is required", refDao("method" to "save", "code" to "c", "value" to "v").errorMessage)
        // An unknown method on a known DAO, and an unknown DAO name, are both answered as not
        // implemented.
        assertTrue(refDao("method" to "remove").notImplemented)
        assertTrue(dart.call(channel, "settings_dao", mapOf("method" to "load")).notImplemented)
    }
}
