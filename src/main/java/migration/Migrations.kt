/*
 * Provides the one Room migration, from version 1 to 2, which adds a column to gps_track without
 * touching existing rows.
 */
package migration

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

/** Schema changes of the GPS tracking database, which is at version 2. */
object Migrations {
    /**
     * Version 2 keeps tracks per filial: filial_id is the nullable column added last to gps_track,
     * so tracks stored before it have none.
     */
    fun get(): Migration = object : Migration(1, 2) {
        override fun migrate(database: SupportSQLiteDatabase) {
            database.execSQL("ALTER TABLE `gps_track` ADD COLUMN `filial_id` TEXT")
        }
    }
}
