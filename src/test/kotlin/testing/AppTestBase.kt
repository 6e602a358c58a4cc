/*
 * Base for tests that need the whole app. Before each test it clears the static database
 * singletons through reflection and installs HostWork for the new application. startApp builds
 * StoreMainActivity through Robolectric's full lifecycle and wraps the engine's Dart executor in
 * DartSide. After each test it closes whichever databases exist. JUnit runs this class's @Before
 * before any subclass's, so startApp always sees fresh singletons.
 */
package testing

import autosync2.SyncStore
import example.DartSide
import example.HostWork
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import sync.store.RecordStore
import uz.greenwhite.auto_sync.ref.AutoSyncDatabase
import uz.greenwhite.gps_tracking_plugin.db.GpsTrackingDatabase
import uz.greenwhite.room_plugin.kernel.PluginRoomDatabase
import uz.greenwhite.smartup5x_store.StoreMainActivity

/** Starts the app as Android does and joins a Dart side to its engine. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTestBase {
    /**
     * This is a getter because Robolectric hands each test a new application.
     */
    protected val context get() = RuntimeEnvironment.getApplication()
    protected lateinit var controller: ActivityController<StoreMainActivity>
    protected lateinit var dart: DartSide
    /** WorkManager for this test's app, with the host's scheduler (runDue runs the waiting work). */
    protected lateinit var work: HostWork

    /**
     * The field handles are looked up once per test object and used by both the reset and the
     * close.
     */
    private val autoSyncDatabase = AutoSyncDatabase::class.java.getDeclaredField("instance").apply { isAccessible = true }
    private val gpsDatabase = GpsTrackingDatabase::class.java.getDeclaredField("instance").apply { isAccessible = true }
    /**
     * prefs calls getInstance on every read, so it follows the singleton that was just reset.
     */
    protected val prefs: RecordStore get() = PluginRoomDatabase.getInstance(context).getPrefDao()

    @Before
    fun resetDatabase() {
        // Robolectric gives each test a new application and data folder; the database singletons
        // and WorkManager must follow.
        PluginRoomDatabase::class.java.getDeclaredField("INSTANCE").apply { isAccessible = true }.set(null, null)
        autoSyncDatabase.set(null, null)
        // SyncStore keeps its singleton on the companion class.
        SyncStore.Companion::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        gpsDatabase.set(null, null)
        work = HostWork.install(context)
    }

    @After
    fun closeDatabase() {
        PluginRoomDatabase.getInstance(context).close()
        (autoSyncDatabase.get(null) as AutoSyncDatabase?)?.close()
        (gpsDatabase.get(null) as GpsTrackingDatabase?)?.close()
    }

    protected fun startApp() {
        // setup() runs create through resume, so the Flutter engine exists once it returns.
        controller = Robolectric.buildActivity(StoreMainActivity::class.java).setup()
        // DartSide is bound to this activity's engine, so it must be rebuilt whenever controller
        // is.
        dart = DartSide(controller.get().flutterEngine.dartExecutor)
    }
}
