/*
 * Checks the auto-sync Room-style database in two ways: log rows carry an eight-digit expiry date
 * and are purged once it has passed, and a hand-built version 1 file is opened and migrated. The
 * first test plants an already-expired row through `insertEntry` and expects the next `insert` to
 * clear it. The second writes the version 1 schema and one row per table with raw SQL. It then
 * opens the database through `getInstance` and reads the rows back through the DAOs.
 */
package autosync

import android.database.sqlite.SQLiteDatabase
import autosync2.AutoSyncLog
import autosync2.SyncInfo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import testing.AppTestBase
import uz.greenwhite.auto_sync.ref.AutoSyncDatabase
import java.util.Calendar

class AutoSyncDatabaseTest : AppTestBase() {
    /**
     * The full column list of the version 1 log table, in table order; the test builds both the
     * CREATE TABLE and the positional INSERT from it, so order and count must match.
     */
    private val logColumns = listOf("auto_sync_log_id", "server_id", "filial_id", "job_request_time", "job_start_time",
        "entries_count", "body_size_byte", "result_data_size_byte", "status_code", "network_type", "battery_level",
        "error_message", "time_zone", "stacktrace", "job_end_time", "sync_kind", "expiry_time")

    @Test
    fun logsExpireOnAnEightDigitDateAndGoOnTheNextInsert() {
        // The date is zero-padded as year, month and day, so 2030, 1, 5 gives "20300105" and every
        // expiry string has exactly eight characters.
        assertEquals("20300105", AutoSyncLog.buildExpiryDate(2030, 1, 5))
        val yesterday = Calendar.getInstance().apply { add(Calendar.DAY_OF_MONTH, -1) }
        // `Calendar.MONTH` is zero-based, hence the +1. Yesterday's date is already in the past,
        // so the row built with it counts as expired.
        val expired = AutoSyncLog.buildExpiryDate(yesterday.get(Calendar.YEAR), yesterday.get(Calendar.MONTH) + 1, yesterday.get(Calendar.DAY_OF_MONTH))
        val logs = AutoSyncDatabase.getInstance(context).getLogDao()
        // `insertEntry` stores the row as given, with the expired date in the expiry position, so
        // the purge is left to the later `insert`.
        logs.insertEntry(AutoSyncLog("old", "s1", "7", "1", "", "", "", "", "", "", "", "", "", "", "", "M", expired, "", ""))

        val fresh = SyncInfo.create("s1", 7).toAutoSyncLog()
        // The test expects this `insert` to delete every expired row before it returns, which is
        // why "old" is gone afterwards.
        logs.insert(fresh)

        assertNull(logs.findById("old"))
        assertEquals(8, logs.findById(fresh.autoSyncLogId)!!.expiryTime.length)
    }

    @Test
    fun migrationFromVersionOneKeepsTheRowsAndAddsTheExtraSyncColumns() {
        // The version 1 file is created by hand at the path `getInstance` is expected to open, so
        // that opening it must run the migration.
        val file = context.getDatabasePath("auto_sync_database_v1").apply { parentFile!!.mkdirs() }
        SQLiteDatabase.openOrCreateDatabase(file, null).use { db ->
            db.execSQL("CREATE TABLE tb_ref_tables (server_id TEXT NOT NULL, code TEXT NOT NULL, value TEXT NOT NULL, PRIMARY KEY(server_id, code))")
            db.execSQL("CREATE UNIQUE INDEX tb_ref_tables_u1 ON tb_ref_tables (server_id, code)")
            db.execSQL("CREATE TABLE auto_sync_log_tables (${logColumns.joinToString { "$it TEXT NOT NULL" }}, PRIMARY KEY(auto_sync_log_id))")
            db.execSQL("CREATE UNIQUE INDEX auto_sync_log_tables_u1 ON auto_sync_log_tables (auto_sync_log_id)")
            db.execSQL("INSERT INTO tb_ref_tables VALUES (?, ?, ?)", arrayOf("s1#7", "LASTSTAMP", "9"))
            db.execSQL("INSERT INTO auto_sync_log_tables VALUES (${logColumns.joinToString { "?" }})",
                logColumns.map { if (it == "auto_sync_log_id") "1" else "x" }.toTypedArray())
            // Setting the SQLite user_version to 1 marks the file as schema version 1, so the open
            // has to migrate it rather than treat it as current.
            db.version = 1
        }

        val database = AutoSyncDatabase.getInstance(context)

        assertEquals("9", database.getRefDao().findByServerAndCode("s1#7", "LASTSTAMP")!!.value)
        val log = database.getLogDao().findById("1")!!
        // The status code written as "x" survives the migration. The two columns it adds read back
        // as empty strings.
        assertEquals(listOf("x", "", ""), listOf(log.statusCode, log.extraSyncStatusCode, log.extraSyncErrorMessage))
    }
}
