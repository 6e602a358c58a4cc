/*
 * Upgrades the log table from schema 1 to 2 by adding the two extra-sync columns; the empty-string
 * defaults let existing rows meet NOT NULL.
 */
package autosync2

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

internal object DatabaseMigrations {

  val migration1To2: Migration = object : Migration(1, 2) {
    override fun migrate(database: SupportSQLiteDatabase) {
      database.execSQL("ALTER TABLE auto_sync_log_tables ADD COLUMN extra_sync_status_code TEXT NOT NULL DEFAULT ''")
      database.execSQL("ALTER TABLE auto_sync_log_tables ADD COLUMN extra_sync_error_message TEXT NOT NULL DEFAULT ''")
    }
  }
}
