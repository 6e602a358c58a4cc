package uz.greenwhite.room_plugin.kernel

import android.content.Context
import i2.i0_2
import i2.j0_2
import sync.store.RecordStore
import translate.TranslateDao

abstract class PluginRoomDatabase : j0_2() {
    abstract fun getPrefDao(): RecordStore
    abstract fun getSettingsDao(): TranslateDao

    companion object {
        private var INSTANCE: PluginRoomDatabase? = null
        val lock = Any()

        /**
         * The first call must pass a non-null context because of the !!; later calls may pass
         * null, since the stored database is returned as is.
         */
        fun getDatabase(context: Context?): PluginRoomDatabase {
            if (INSTANCE == null) {
                synchronized(lock) {
                    // Checked again inside the lock so that two threads that both saw null create
                    // only one database.
                    if (INSTANCE == null) {
                        INSTANCE = i0_2.a(context!!, PluginRoomDatabase::class.java, "room_plugin_database_v1")
                            .c().e().d()
                    }
                }
            }
            return INSTANCE!!
        }
    }
}
