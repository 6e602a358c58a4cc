package testing

import example.DartSide
import androidx.work.impl.WorkManagerImpl
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import sync.store.RecordStore
import uz.greenwhite.gps_tracking_plugin.db.GpsTrackingDatabase
import uz.greenwhite.room_plugin.kernel.PluginRoomDatabase
import uz.greenwhite.smartup5x_store.StoreMainActivity

/** Starts the app as Android does and joins a Dart side to its engine. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTestBase {
    protected val context get() = RuntimeEnvironment.getApplication()
    protected lateinit var controller: ActivityController<StoreMainActivity>
    protected lateinit var dart: DartSide

    private val gpsDatabase = GpsTrackingDatabase::class.java.getDeclaredField("instance").apply { isAccessible = true }
    protected val prefs: RecordStore get() = PluginRoomDatabase.getInstance(context).getPrefDao()

    @Before
    fun resetDatabase() {
        // Robolectric gives each test a new application and data folder; the database singleton
        // must follow.
        PluginRoomDatabase::class.java.getDeclaredField("INSTANCE").apply { isAccessible = true }.set(null, null)
        gpsDatabase.set(null, null)
        // WorkManager is made again, on demand, for the new application.
        for (name in listOf("sDefaultInstance", "sDelegatedInstance")) {
            WorkManagerImpl::class.java.getDeclaredField(name).apply { isAccessible = true }.set(null, null)
        }
    }

    @After
    fun closeDatabase() {
        PluginRoomDatabase.getInstance(context).close()
        (gpsDatabase.get(null) as GpsTrackingDatabase?)?.close()
    }

    protected fun startApp() {
        controller = Robolectric.buildActivity(StoreMainActivity::class.java).setup()
        dart = DartSide(controller.get().flutterEngine.dartExecutor)
    }
}
