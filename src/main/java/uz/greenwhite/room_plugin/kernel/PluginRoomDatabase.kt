/*
 * Keeps one shared Room database exposing the record store and translation DAOs; the first
 * getInstance call builds it under a lock, and later calls reuse it.
 */
package uz.greenwhite.room_plugin.kernel

import android.content.Context
import androidx.room.Room
import androidx.room.RoomDatabase
import sync.store.RecordStore
import translate.TranslateDao

abstract class PluginRoomDatabase : RoomDatabase() {
    abstract fun getPrefDao(): RecordStore
    abstract fun getTranslateDao(): TranslateDao

    companion object {
        @Volatile
        private var INSTANCE: PluginRoomDatabase? = null
        val lock = Any()

        fun getInstance(context: Context?): PluginRoomDatabase {
            if (INSTANCE == null) {
                synchronized(lock) {
                    if (INSTANCE == null) {
                        // Only this first build reads context, which must then be non-null; a
                        // version change without a migration drops and rebuilds all tables.
                        INSTANCE = Room.databaseBuilder(context!!, PluginRoomDatabase::class.java, "room_plugin_database_v1")
                            .allowMainThreadQueries().fallbackToDestructiveMigration().build()
                    }
                }
            }
            return INSTANCE!!
        }
    }
}
