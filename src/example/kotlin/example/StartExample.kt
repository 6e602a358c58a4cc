package example

import android.content.BroadcastReceiver
import android.content.Intent
import android.os.Bundle
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import io.flutter.plugin.common.MethodCall
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.Request
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import uz.greenwhite.smartup5x_store.StoreMainActivity
import java.io.File
import kotlin.system.exitProcess

/**
 * The start example: starts the app under Robolectric as Android does (StoreApp, then
 * StoreMainActivity), then reads a calls file, one line each:
 *   <channel> <method> <JSON arguments>   a call from the Dart side; its reply is printed
 *   #<host action> ...                      what Android or a device does
 * Lines that start with // are comments. Every call and event that the plugins send to Dart is
 * printed as "dart <- ...", and every activity that the app starts as "android: start ...".
 * The app starts at the first line that is not #remote_config.
 *
 * Host actions:
 *   #remote_config <file>                          the JSON file the remote config fetch reads
 *   #broadcast <receiver class> <action> [JSON]    delivers a broadcast with those extras
 *   #looper <ms>                                   lets the main looper run for ms
 *   scanner devices: see ScannerDevices
 */
fun main(args: Array<String>) {
    System.setProperty(CALLS_PROPERTY, args.firstOrNull() ?: error("usage: StartExample <calls file>"))
    val result = JUnitCore().run(Request.method(StartExample::class.java, "start"))
    result.failures.forEach { println(it.trace) }
    exitProcess(if (result.wasSuccessful()) 0 else 1)
}

private const val CALLS_PROPERTY = "start.calls"

@RunWith(RobolectricTestRunner::class)
class StartExample {
    private var dart: DartSide? = null

    @Test
    fun start() {
        for (raw in File(System.getProperty(CALLS_PROPERTY)).readLines()) {
            val line = raw.trim()
            if (line.isEmpty() || line.startsWith("//")) continue
            if (dart == null && !line.startsWith("#remote_config")) startApp()
            println("> $line")
            if (line.startsWith("#")) hostAction(line.substring(1).split(Regex("\\s+"), 4)) else dartCall(line.split(Regex("\\s+"), 3))
            DartSide.runLooper(0)
            printStartedActivities()
        }
    }

    private fun startApp() {
        println("android: start StoreMainActivity")
        val activity = Robolectric.buildActivity(StoreMainActivity::class.java).setup().get()
        dart = DartSide(activity.flutterEngine.dartExecutor) { channel, message ->
            println("dart <- $channel " + if (message is MethodCall) "${message.method} ${DartSide.render(message.arguments)}" else DartSide.render(message))
        }
        DartSide.runLooper(200)
    }

    private fun dartCall(parts: List<String>) {
        val arguments = parts.getOrNull(2)?.let { DartSide.fromJson(it) }
        val reply = dart!!.call(parts[0], parts[1], arguments) { println("  <- late reply to ${parts[1]}: $it") }
        println("  <- $reply")
    }

    private fun hostAction(parts: List<String>) {
        val context = RuntimeEnvironment.getApplication()
        when (parts[0]) {
            "remote_config" -> System.setProperty(FirebaseRemoteConfig.FILE_PROPERTY, File(parts[1]).absolutePath)
            "broadcast" -> {
                val intent = Intent(parts[2]).setClassName(context, parts[1]).putExtras(bundleOf(parts.getOrNull(3)))
                (Class.forName(parts[1]).getDeclaredConstructor().newInstance() as BroadcastReceiver).onReceive(context, intent)
            }
            "looper" -> DartSide.runLooper(parts[1].toLong())
            in ScannerDevices.ACTIONS -> ScannerDevices.hostAction(context, parts)
            else -> println("  unknown host action ${parts[0]}")
        }
    }

    private fun bundleOf(json: String?): Bundle = Bundle().apply {
        (json?.let { DartSide.fromJson(it) } as? Map<*, *>)?.forEach { (key, value) -> putString(key as String, value?.toString()) }
    }

    private fun printStartedActivities() {
        val app = shadowOf(RuntimeEnvironment.getApplication())
        while (true) {
            val intent = app.nextStartedActivity ?: break
            println("android: start ${intent.component?.className} ${DartSide.render(intent.extras?.let { e -> e.keySet().associateWith { e.get(it) } })}")
        }
    }
}
