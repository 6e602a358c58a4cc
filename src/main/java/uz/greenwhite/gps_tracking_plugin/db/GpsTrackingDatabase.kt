/*
 * Keeps one shared Room database for the plugin, giving access to track, location and setting
 * DAOs. The companion holds a volatile instance guarded by a lock. getInstance builds it lazily
 * with double-checked locking. createDatabase builds a new database on every call and replaces the
 * instance. requireInstance only returns an instance that already exists. Registered migrations
 * are applied, and any missing migration path falls back to wiping the tables.
 */
package uz.greenwhite.gps_tracking_plugin.db

import android.content.Context
import androidx.room.Room
import androidx.room.RoomDatabase
import app.gps.dao.GpsTrackDao
import app.gps.dao.GpsTrackSettingDao
import dao.TrackDao
import migration.Migrations

abstract class GpsTrackingDatabase : RoomDatabase() {
    abstract val trackDao: TrackDao
    abstract val locationDao: GpsTrackDao
    abstract val settingsDao: GpsTrackSettingDao

    companion object {
        private val lock = Any()
        @Volatile
        private var instance: GpsTrackingDatabase? = null

        /**
         * Has no Context, so it cannot build the database; it throws until getInstance or
         * createDatabase has run once.
         */
        fun requireInstance(): GpsTrackingDatabase {
            if (instance == null) {
                throw Exception("Database object is null.")
            }
            return instance!!
        }

        fun getInstance(context: Context): GpsTrackingDatabase {
            if (instance == null) {
                // The second null check inside the lock stops two threads that both saw null from
                // each building a database.
                synchronized(lock) { if (instance == null) createDatabase(context) }
            }
            return instance!!
        }

        /**
         * Each call overwrites the shared instance with a newly built database, even when one
         * already exists.
         */
        fun createDatabase(ctx: Context): GpsTrackingDatabase {
            synchronized(lock) {
                instance =
                    Room.databaseBuilder(
                        ctx,
                        GpsTrackingDatabase::class.java,
                        "gps_tracking_database"
                    )
                    .allowMainThreadQueries()
                    .addMigrations(Migrations.get())
                    .fallbackToDestructiveMigration()
                    .build();
                return instance!!
            }
        }
    }
}
