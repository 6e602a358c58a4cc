/*
 * Tests PluginSettings on the record store from AppTestBase: the server list saved as JSON under
 * key servers, the system language and its saved value, text lookups in the Room translation
 * table, and per-server push tokens.
 */
package app.settings

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.annotation.Config
import sync.store.SyncRecord
import testing.AppTestBase

class PluginSettingsTest : AppTestBase() {

    private fun saveServers() = prefs.saveAndNotifyAll(SyncRecord.create("-1", "servers",
        """[{"serverId":"s1","serverUrl":"http://127.0.0.1:1/","token":"t1"},{"serverId":"s2","serverUrl":"http://127.0.0.1:2/","token":"t2"}]"""))

    @Test
    fun serversAreReadFromTheSavedList() {
        assertTrue(PluginSettings.loadServers(context).isEmpty())
        saveServers()

        assertEquals("t2", PluginSettings.findServer(context, "s2")!!.token)
        assertNull(PluginSettings.findServer(context, "s3"))
    }

    @Test
    @Config(qualifiers = "de-rDE")
    fun systemLanguageFallsBackToEnglishAndIsKept() {
        // A de-DE locale falls back to en_US, which is also saved under system_language.
        assertEquals("en_US", PluginSettings.getSystemLanguage(context))
        assertEquals("en_US", prefs.load("-1", "system_language")!!.value)

        prefs.save(SyncRecord.create("-1", "system_language", "ru_RU"))
        // A saved value wins over the device locale.
        assertEquals("ru_RU", PluginSettings.getSystemLanguage(context))
    }

    @Test
    @Config(qualifiers = "ru-rRU")
    fun localizedTextUsesTheSystemLanguage() {
        // Run first so ru_RU is chosen and saved before the lookups.
        PluginSettings.getSystemLanguage(context)
        val translations = uz.greenwhite.room_plugin.kernel.PluginRoomDatabase.getInstance(context).getTranslateDao()
        translations.save("hello", "ru", "privet")
        translations.save("hello", "en", "hello!")

        // Lookup uses the language ru from ru_RU; an unknown code gives an empty string.
        assertEquals("privet", PluginSettings.getLocalizedText(context, "hello"))
        assertEquals("", PluginSettings.getLocalizedText(context, "bye"))
    }

    @Test
    fun pushTokenMatchesOnlyTheSavedNonEmptyToken() {
        saveServers()
        // An empty token never matches, even before one is saved.
        assertFalse(PluginSettings.matchesPushToken(context, "s1", ""))
        PluginSettings.savePushToken(context, "s1", "abc")

        assertTrue(PluginSettings.matchesPushToken(context, "s1", "abc"))
        assertFalse(PluginSettings.matchesPushToken(context, "s1", "abd"))
        // Tokens are kept per server.
        assertFalse(PluginSettings.matchesPushToken(context, "s2", "abc"))
    }
}
