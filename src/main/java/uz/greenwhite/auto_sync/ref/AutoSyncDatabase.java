/*
 * Keeps one process-wide Room database for the reference and log DAOs, built lazily with
 * double-checked locking on the public lock object. The database allows queries on the main
 * thread, applies the migration from version 1 to 2, and drops and recreates its tables when no
 * migration path fits.
 */
package uz.greenwhite.auto_sync.ref;

import android.content.Context;

import androidx.room.Room;
import androidx.room.RoomDatabase;

import autosync2.DatabaseMigrations;
import autosync2.LogDao;
import autosync2.RefDao;

public abstract class AutoSyncDatabase extends RoomDatabase {


    public abstract RefDao getRefDao();

    public abstract LogDao getLogDao();


    // { Singleton
    private static volatile AutoSyncDatabase instance;
    public final static Object lock = new Object();

    public static AutoSyncDatabase getInstance(Context context) {
        if (instance == null) {
            synchronized (lock) {
                // The second check stops two threads that both saw null from each building a
                // database.
                if (instance == null) {
                    instance = Room.databaseBuilder(
                                    context,
                                    AutoSyncDatabase.class,
                                    "auto_sync_database_v1"
                            )
                            .allowMainThreadQueries()
                            .addMigrations(DatabaseMigrations.INSTANCE.getMigration1To2())
                            .fallbackToDestructiveMigration()
                            .build();
                }
            }
        }
        return instance;
    }
    // }
}
