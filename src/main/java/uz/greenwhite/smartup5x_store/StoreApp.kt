/*
 * Application class that gives WorkManager a configuration logging only errors and above.
 */
package uz.greenwhite.smartup5x_store

import android.util.Log
import androidx.work.Configuration
import io.flutter.app.FlutterApplication

class StoreApp: FlutterApplication(), Configuration.Provider {
    override fun getWorkManagerConfiguration(): Configuration =
        Configuration.Builder().setMinimumLoggingLevel(Log.ERROR).build()
}
