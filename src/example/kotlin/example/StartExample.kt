/*
 * Runs the app inside one Robolectric test and replays a calls file against it. main stores the
 * file path in a system property, runs only StartExample.start through JUnitCore and exits with 0
 * or 1. start reads the file line by line, starts the app lazily, sends each line to dartCall or
 * hostAction, then flushes the main looper and prints any activities, services, notifications and
 * alarms that appeared. The state that later lines depend on, such as the DartSide, the activity,
 * HostWork, values remembered from replies, camera views and services, lives in the test
 * instance's fields.
 */
package example

import android.app.Activity
import android.app.AlarmManager
import android.app.Notification
import android.app.NotificationManager
import android.app.Service
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.pm.FeatureInfo
import android.location.Location
import android.location.LocationManager
import android.os.Bundle
import android.provider.Settings
import android.hardware.Camera
import android.hardware.camera2.CaptureRequest
import android.view.SurfaceView
import android.view.ViewGroup
import androidx.camera.camera2.internal.Camera2CameraInfoImpl
import androidx.camera.core.impl.Config
import app.detect.ImageLoader
import app.detect.ObjectDetector
import camera2.Camera2ImplConfig
import camera2.Camera2Info
import android.os.Looper
import android.os.SystemClock
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.platform.PlatformView
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.Request
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import uz.greenwhite.camera_native.NativeLib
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
 *   #permission grant|deny <permission> ...        grants or denies permissions to the app
 *   #provider <name> on|off                        turns a location provider (gps, network) on or off
 *   #location <provider> <lat> <lon> [acc] [speed] delivers a location fix from that provider
 *   #activity_result <intent action> [code]        the screen the app opened for that action returns
 *   #system_feature <name>                         the device gains that system feature
 *   #secure_setting <name> <value>                 sets a Settings.Secure value (android_id, ...)
 *   #library <part> [args]                         calls a library part and prints what it gives
 *                                                  (see LibraryParts)
 *   #alarm <receiver class>                        fires the scheduled alarms for that receiver
 *   #work                                          runs the WorkManager work that is due (HostWork)
 *                                                  and prints each finished work's result
 *   scanner devices: see ScannerDevices
 *   #camera_view <view id> <JSON params>           Dart's platform view greenwhite/camera_native is
 *                                                  created, shown and its surface made
 *   #camera_view_dispose <view id>                 the view is disposed
 *   #load_bitmap <image file>                      ImageLoader.loadBitmap
 *   #panorama <flag> <image file>...               NativeLib.createPanorama
 *   #detect <model file> <image file>              ObjectDetector.detect
 *   #camera2_config <JSON {CaptureRequest key field: int}>  a Camera2ImplConfig built, then copied
 *   #camera2_info <camera id>                      Camera2Info.from(that camera's info).getCameraId()
 *   #services                                      creates and starts the services asked for
 *   #wait <seconds>                                the main looper's clock moves on; what fell due on it runs
 * Services asked to start or stop, and the notifications and alarms posted, are printed as "android: ...".
 */
fun main(args: Array<String>) {
    // The path goes through a system property because JUnit builds the test instance itself and
    // passes it no arguments.
    System.setProperty(CALLS_PROPERTY, args.firstOrNull() ?: error("usage: StartExample <calls file>"))
    // Request.method runs only the start test, under the Robolectric runner named by @RunWith.
    val result = JUnitCore().run(Request.method(StartExample::class.java, "start"))
    result.failures.forEach { println(it.trace) }
    exitProcess(if (result.wasSuccessful()) 0 else 1)
}

private const val CALLS_PROPERTY = "start.calls"

@RunWith(RobolectricTestRunner::class)
class StartExample {
    /**
     * Null until startApp runs; start uses it to tell whether the app is running yet.
     */
    private var dart: DartSide? = null
    private var activity: StoreMainActivity? = null
    private var work: HostWork? = null
    /**
     * String values from earlier replies by key, a later value replacing an earlier one; dartCall
     * fills ${key} from here.
     */
    private val replied = mutableMapOf<String, String>()
    /**
     * Keyed by the view id given in camera_view, so camera_view_dispose finds the same instance.
     */
    private val cameraViews = HashMap<Int, PlatformView>()
    /**
     * Start requests waiting for the next #services; a stop request for the same component removes
     * them.
     */
    private val pendingServices = mutableListOf<Intent>()
    private val services = mutableMapOf<String, Service>()
    /**
     * Texts already printed, so each notification or alarm is printed once however many lines
     * follow.
     */
    private val notifications = mutableSetOf<String>()
    private val alarms = mutableSetOf<String>()

    @Test
    fun start() {
        for (raw in File(System.getProperty(CALLS_PROPERTY)).readLines()) {
            val line = raw.trim()
            if (line.isEmpty() || line.startsWith("//")) continue
            // Leading #remote_config lines run with no app, so the property is in place before the
            // app starts.
            if (dart == null && !line.startsWith("#remote_config")) startApp()
            println("> $line")
            // Host actions split into at most 4 parts so the last keeps its spaces: #broadcast a.B
            // ACT {"k": "v w"} gives [broadcast, a.B, ACT, {"k": "v w"}]; a Dart call splits into
            // channel, method and raw JSON.
            if (line.startsWith("#")) hostAction(line.substring(1).split(Regex("\\s+"), 4)) else dartCall(line.split(Regex("\\s+"), 3))
            // A zero timeout still idles the looper once, running what the line posted before the
            // output below is gathered.
            DartSide.runLooper(0)
            printStartedActivities()
            printServices()
            printAlarms()
        }
    }

    private fun startApp() {
        println("android: start StoreMainActivity")
        // Installed before the activity is built, so WorkManager.getInstance inside the app
        // returns this instance.
        work = HostWork.install(RuntimeEnvironment.getApplication())
        // setup drives the activity through create, start and resume, which brings up its Flutter
        // engine.
        val activity = Robolectric.buildActivity(StoreMainActivity::class.java).setup().get()
        this.activity = activity
        dart = DartSide(activity.flutterEngine.dartExecutor) { channel, message ->
            println("dart <- $channel " + if (message is MethodCall) "${message.method} ${DartSide.render(message.arguments)}" else DartSide.render(message))
        }
        // Gives the engine 200 ms of looper time to settle before the first line runs.
        DartSide.runLooper(200)
    }

    private fun dartCall(parts: List<String>) {
        // ${key} stands for the last value of that key in an earlier reply (a batch id, say).
        val arguments = parts.getOrNull(2)?.let { DartSide.fromJson(Regex("\\$\\{(\\w+)}").replace(it) { m -> replied[m.groupValues[1]] ?: m.value }) }
        // A reply that comes after the timeout is printed when it arrives, on whatever later line
        // that happens.
        val reply = dart!!.call(parts[0], parts[1], arguments) { println("  <- late reply to ${parts[1]}: $it") }
        println("  <- $reply")
        // Only string values are kept, for ${key} in later lines.
        remember(reply.value)
    }

    private fun hostAction(parts: List<String>) {
        val context = RuntimeEnvironment.getApplication()
        when (parts[0]) {
            "remote_config" -> System.setProperty(FirebaseRemoteConfig.FILE_PROPERTY, File(parts[1]).absolutePath)
            "broadcast" -> {
                // The intent names the receiver class inside this app's package; its extras come
                // from the JSON object, all as strings.
                val intent = Intent(parts[2]).setClassName(context, parts[1]).putExtras(bundleOf(parts.getOrNull(3)))
                deliver(context, parts[1], intent)
            }
            "looper" -> DartSide.runLooper(parts[1].toLong())
            "permission" -> words(parts, 2).toTypedArray().let {
                // Any word other than grant denies.
                if (parts[1] == "grant") shadowOf(context).grantPermissions(*it) else shadowOf(context).denyPermissions(*it)
            }
            "provider" -> shadowOf(context.getSystemService(Context.LOCATION_SERVICE) as LocationManager).setProviderEnabled(parts[1], parts[2] == "on")
            "location" -> {
                val values = words(parts, 2).map { it.toDouble() }
                val location = Location(parts[1]).apply {
                    latitude = values[0]
                    longitude = values[1]
                    // Latitude and longitude must be given; accuracy defaults to 5 m and speed is
                    // left unset when absent.
                    accuracy = values.getOrElse(2) { 5.0 }.toFloat()
                    values.getOrNull(3)?.let { speed = it.toFloat() }
                    time = System.currentTimeMillis()
                    // Both the wall-clock time and elapsed realtime are set, so a fix's age
                    // checked against either clock reads as fresh.
                    elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
                }
                shadowOf(context.getSystemService(Context.LOCATION_SERVICE) as LocationManager).simulateLocation(location)
                // Gives listeners 100 ms of looper time to receive the fix.
                DartSide.runLooper(100)
            }
            "activity_result" -> shadowOf(activity!!).receiveResult(Intent(parts[1]), parts.getOrNull(2)?.toInt() ?: Activity.RESULT_CANCELED, null)
            "system_feature" -> shadowOf(context.packageManager).addSystemAvailableFeature(FeatureInfo().apply { name = parts[1] })
            "secure_setting" -> Settings.Secure.putString(context.contentResolver, parts[1], parts[2])
            "library" -> LibraryParts.run(words(parts, 1))
            "alarm" -> shadowOf(context.getSystemService(AlarmManager::class.java)).scheduledAlarms
                .mapNotNull { alarm -> alarm.operation?.let { shadowOf(it).savedIntent } }.filter { it.component?.className == parts[1] }
                .forEach { intent ->
                    println("android: alarm -> ${parts[1]}")
                    // Only alarms with a PendingIntent count; each saved intent for the named
                    // receiver is delivered in order, and the alarms stay scheduled.
                    deliver(context, parts[1], intent)
                }
            "work" -> work!!.runDue().forEach { info ->
                println("  work ${info.tags.firstOrNull { '.' in it }} ${info.state} ${DartSide.render(info.outputData.keyValueMap)}")
            }
            in ScannerDevices.ACTIONS -> ScannerDevices.hostAction(context, parts)
            "camera_view" -> {
                val activity = activity!!
                // The JSON params are the creation arguments Dart would pass for that view id.
                val view = activity.flutterEngine.platformViewRegistry.createView(activity, "greenwhite/camera_native", parts[1].toInt(), DartSide.fromJson(parts[2]))
                cameraViews[parts[1].toInt()] = view
                // Attaching the view to the activity gives it a parent and the layout a real view
                // would get.
                activity.addContentView(view.view, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
                val holder = shadowOf(view.view as SurfaceView).fakeSurfaceHolder
                // Robolectric's fake holder calls no callbacks by itself, so surfaceCreated is
                // invoked here; toList copies the callbacks first so a callback that changes them
                // does not break the loop.
                holder.callbacks.toList().forEach { it.surfaceCreated(holder) }
                println("  camera: " + describeCamera(view))
            }
            "camera_view_dispose" -> cameraViews.remove(parts[1].toInt())!!.let { view ->
                val camera = cameraOf(view)
                // The camera was read before dispose so that the same object's released state can
                // be reported afterwards.
                view.dispose()
                println("  camera: released ${camera?.let { shadowOf(it).isReleased }}")
            }
            "load_bitmap" -> ImageLoader.loadBitmap(parts[1]).let { println("  bitmap ${it.width}x${it.height}") }
            "panorama" -> onHost { NativeLib.createPanorama(context, words(parts, 2), parts[1].toInt())?.let { "${it.width}x${it.height}" } }
            "detect" -> onHost { ObjectDetector.detect(parts[1], parts[2], null, null, null, null) }
            "camera2_config" -> {
                val builder = Camera2ImplConfig.Builder()
                (DartSide.fromJson(parts[1]) as Map<*, *>).forEach { (field, value) ->
                    builder.addCaptureRequestOption(CaptureRequest::class.java.getField(field as String).get(null) as CaptureRequest.Key<Any>, (value as Number).toInt())
                }
                // The config is rebuilt through fromConfig, and the copy's options, values and
                // priorities are printed.
                val copy = Camera2ImplConfig.Builder.fromConfig(builder.build()).build()
                copy.listOptions().map { it as Config.Option<*> }.forEach { println("  $it = ${copy.retrieveOption(it)} (${copy.getOptionPriority(it)})") }
            }
            "camera2_info" -> println("  camera id " + Camera2Info.from(Camera2CameraInfoImpl(parts[1])).cameraId)
            "services" -> while (pendingServices.isNotEmpty()) {
                val intent = pendingServices.removeAt(0)
                // Services start in request order; startCommand passes flags 0 and start id 1, and
                // each one is kept by class name until it stops.
                val service = Robolectric.buildService(Class.forName(intent.component!!.className) as Class<Service>, intent).create().startCommand(0, 1).get()
                services[intent.component!!.className] = service
                println("android: service ${intent.component!!.className} created and started")
            }
            "wait" -> shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(parts[1].toLong()))
            else -> println("  unknown host action ${parts[0]}")
        }
    }

    /** Runs a job whose native runtime (OpenCV, native-lib, TensorFlow Lite) is Android-only. */
    private fun onHost(job: () -> Any?) = try {
        // Throwable is caught so that an UnsatisfiedLinkError from a missing native library prints
        // as a line instead of ending the run.
        println("  result ${job()}")
    } catch (e: Throwable) {
        println("  cannot run on this host: $e")
    }

    /**
     * Reads the view's private camera field; a view class without that field throws
     * NoSuchFieldException.
     */
    private fun cameraOf(view: PlatformView) = view.javaClass.getDeclaredField("camera").apply { isAccessible = true }.get(view) as Camera?

    @Suppress("DEPRECATION")
    private fun describeCamera(view: PlatformView): String {
        // With no camera open the line reads none; recording-hint is read as a raw
        // Camera.Parameters key.
        val camera = cameraOf(view) ?: return "none"
        val parameters = camera.parameters
        return "preview ${parameters.previewSize.width}x${parameters.previewSize.height}, recording hint ${parameters.get("recording-hint")}, previewing ${shadowOf(camera).isPreviewing}"
    }

    private fun remember(value: Any?) {
        // Walks nested maps and lists, keeping only string values under map keys: {"batch": {"id":
        // "b7"}} stores id = b7, and a number is neither kept nor walked further.
        if (value is Map<*, *>) value.forEach { (k, v) -> if (v is String) replied[k.toString()] = v else remember(v) }
        if (value is List<*>) value.forEach { remember(it) }
    }

    /** A host action's words from index from on (the last part of a line holds the rest unsplit). */
    private fun words(parts: List<String>, from: Int) = parts.drop(from).flatMap { it.split(Regex("\\s+")) }

    /** Delivers a broadcast to a new instance of the receiver class, as Android does. */
    private fun deliver(context: Context, receiverClass: String, intent: Intent) =
        (Class.forName(receiverClass).getDeclaredConstructor().newInstance() as BroadcastReceiver).onReceive(context, intent)

    /**
     * Null or non-object JSON yields an empty bundle; every value is stored as a string, so {"n":
     * 3} stores "3".
     */
    private fun bundleOf(json: String?): Bundle = Bundle().apply {
        (json?.let { DartSide.fromJson(it) } as? Map<*, *>)?.forEach { (key, value) -> putString(key as String, value?.toString()) }
    }

    /** Services asked to start wait for #services; those asked to stop, or that stopped themselves, are destroyed. */
    private fun printServices() {
        // Both queues are drained to empty, so each start or stop request is printed once.
        val app = shadowOf(RuntimeEnvironment.getApplication())
        while (true) {
            val intent = app.nextStartedService ?: break
            println("android: asked to start service ${intent.component?.className}")
            pendingServices += intent
        }
        while (true) {
            val intent = app.nextStoppedService ?: break
            println("android: asked to stop service ${intent.component?.className}")
            // A stop request also drops start requests for the same component that #services has
            // not run yet.
            pendingServices.removeAll { it.component == intent.component }
            services.remove(intent.component?.className)?.let { it.onDestroy(); println("android: service ${intent.component?.className} destroyed") }
        }
        // Iterates over a copy because entries are removed inside the loop.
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
            // Elapsed-realtime alarms print as seconds after boot, all others as a wall-clock
            // date; an interval of 900000 ms prints as every 15 min.
            val elapsed = alarm.type == AlarmManager.ELAPSED_REALTIME || alarm.type == AlarmManager.ELAPSED_REALTIME_WAKEUP
            val at = if (elapsed) "${alarm.triggerAtTime / 1000} s after boot" else Date(alarm.triggerAtTime).toString()
            val text = "${intent.component?.shortClassName} ${intent.action} at $at" + if (alarm.interval > 0) " every ${alarm.interval / 60_000} min" else ""
            if (alarms.add(text)) println("android: alarm $text")
        }
    }

    private fun printStartedActivities() {
        val app = shadowOf(RuntimeEnvironment.getApplication())
        while (true) {
            val intent = app.nextStartedActivity ?: break
            // Extras print as a JSON object of key to value, or as null when the intent has none.
            println("android: start ${intent.component?.className ?: intent.action} ${DartSide.render(intent.extras?.let { e -> e.keySet().associateWith { e.get(it) } })}")
        }
    }
}
