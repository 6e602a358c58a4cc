package example

import android.app.AlarmManager
import android.app.Notification
import android.app.NotificationManager
import android.app.Service
import android.content.BroadcastReceiver
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.os.Bundle
import android.os.Looper
import android.os.SystemClock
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
import java.time.Duration
import java.util.Date
import kotlin.system.exitProcess

/**
 * The start example: starts the app under Robolectric as Android does (StoreApp, then
 * StoreMainActivity), then reads a calls file, one line each:
 *   <channel> <method> <JSON arguments>   a call from the Dart side; its reply is printed
 *                                           (${key} in the arguments: that key's value in an earlier reply)
 *   #<host action> ...                      what Android or a device does
 * Lines that start with // are comments. Every call and event that the plugins send to Dart is
 * printed as "dart <- ...", and every activity that the app starts as "android: start ...".
 * The app starts at the first line that is not #remote_config.
 *
 * Host actions:
 *   #remote_config <file>                          the JSON file the remote config fetch reads
 *   #broadcast <receiver class> <action> [JSON]    delivers a broadcast with those extras
 *   #looper <ms>                                   lets the main looper run for ms
 *   #grant <permission> [permission...]            grants the app those permissions
 *   #services                                      creates and starts the services asked for
 *   #location <provider> <lat> <lon> [accuracy]    the location manager delivers a fix
 *   #wait <seconds>                                the device's clock moves on; what fell due runs
 *   #work                                          WorkManager runs each enqueued work once
 * Services asked to start or stop, and the notifications and alarms posted, are printed as "android: ...".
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
    private val pendingServices = mutableListOf<Intent>()
    private val services = mutableMapOf<String, Service>()
    private val notifications = mutableSetOf<String>()
    private val replied = mutableMapOf<String, String>()
    private val alarms = mutableSetOf<String>()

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
            printServices()
            printAlarms()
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
        // ${key} stands for the last value of that key in an earlier reply (a batch id, say).
        val arguments = parts.getOrNull(2)?.let { DartSide.fromJson(Regex("\\$\\{(\\w+)}").replace(it) { m -> replied[m.groupValues[1]] ?: m.value }) }
        val reply = dart!!.call(parts[0], parts[1], arguments) { println("  <- late reply to ${parts[1]}: $it") }
        println("  <- $reply")
        remember(reply.value)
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
            "grant" -> shadowOf(context).grantPermissions(*words(parts).toTypedArray())
            "services" -> while (pendingServices.isNotEmpty()) {
                val intent = pendingServices.removeAt(0)
                val service = Robolectric.buildService(Class.forName(intent.component!!.className) as Class<Service>, intent).create().startCommand(0, 1).get()
                services[intent.component!!.className] = service
                println("android: service ${intent.component!!.className} created and started")
            }
            "location" -> {
                val args = words(parts)
                val location = Location(args[0]).apply {
                    latitude = args[1].toDouble(); longitude = args[2].toDouble(); accuracy = args.getOrElse(3) { "5" }.toFloat()
                    time = System.currentTimeMillis(); elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
                }
                shadowOf(context.getSystemService(LocationManager::class.java)).simulateLocation(location)
                DartSide.runLooper(100)
            }
            "work" -> DueWork.run(context).forEach { println("android: work $it ran") }
            "wait" -> shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(parts[1].toLong()))
            else -> println("  unknown host action ${parts[0]}")
        }
    }

    private fun remember(value: Any?) {
        if (value is Map<*, *>) value.forEach { (k, v) -> if (v is String) replied[k.toString()] = v else remember(v) }
        if (value is List<*>) value.forEach { remember(it) }
    }

    private fun words(parts: List<String>) = parts.drop(1).joinToString(" ").split(Regex("\\s+"))

    private fun bundleOf(json: String?): Bundle = Bundle().apply {
        (json?.let { DartSide.fromJson(it) } as? Map<*, *>)?.forEach { (key, value) -> putString(key as String, value?.toString()) }
    }

    /** Services asked to start wait for #services; those asked to stop, or that stopped themselves, are destroyed. */
    private fun printServices() {
        val app = shadowOf(RuntimeEnvironment.getApplication())
        while (true) {
            val intent = app.nextStartedService ?: break
            println("android: asked to start service ${intent.component?.className}")
            pendingServices += intent
        }
        while (true) {
            val intent = app.nextStoppedService ?: break
            println("android: asked to stop service ${intent.component?.className}")
            pendingServices.removeAll { it.component == intent.component }
            services.remove(intent.component?.className)?.let { it.onDestroy(); println("android: service ${intent.component?.className} destroyed") }
        }
        for ((name, service) in services.entries.toList()) if (shadowOf(service).isStoppedBySelf) {
            services.remove(name)!!.onDestroy()
            println("android: service $name stopped itself and was destroyed")
        }
        val manager = RuntimeEnvironment.getApplication().getSystemService(NotificationManager::class.java)
        for (n in shadowOf(manager).allNotifications) {
            val text = "${n.extras.getCharSequence(Notification.EXTRA_TITLE)}: ${n.extras.getCharSequence(Notification.EXTRA_TEXT)}"
            if (notifications.add(text)) println("android: notification $text")
        }
    }

    private fun printAlarms() {
        val manager = RuntimeEnvironment.getApplication().getSystemService(AlarmManager::class.java)
        for (alarm in shadowOf(manager).scheduledAlarms) {
            val intent = alarm.operation?.let { shadowOf(it).savedIntent } ?: continue
            val text = "${intent.component?.shortClassName} ${intent.action} at ${Date(alarm.triggerAtTime)}" + if (alarm.interval > 0) " every ${alarm.interval / 60_000} min" else ""
            if (alarms.add(text)) println("android: alarm $text")
        }
    }

    private fun printStartedActivities() {
        val app = shadowOf(RuntimeEnvironment.getApplication())
        while (true) {
            val intent = app.nextStartedActivity ?: break
            println("android: start ${intent.component?.className} ${DartSide.render(intent.extras?.let { e -> e.keySet().associateWith { e.get(it) } })}")
        }
    }
}
