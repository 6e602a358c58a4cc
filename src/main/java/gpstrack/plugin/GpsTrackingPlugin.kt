/*
 * Connects the Flutter method channel "gps_tracking_plugin" to TrackRepository and
 * TrackingPreferences. On attach, the plugin opens the channel, registers itself as the handler,
 * keeps the application context and runs TrackingSetup.initialize with it. onMethodCall then turns
 * each method name into one repository or preferences call and answers through Result.
 * onDetachedFromEngine only unregisters the handler.
 */
package gpstrack.plugin

import android.content.Context
import app.gps.model.GpsTrackSetting
import app.gps.model.ServerConfig
import gps.tracking.TrackingPreferences
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result
import java.text.SimpleDateFormat
import java.util.Date

class GpsTrackingPlugin: FlutterPlugin, MethodCallHandler, TrackingSetup {
    /**
     * channel and appContext are lateinit and are assigned only in onAttachedToEngine, so reading
     * either one before attach throws UninitializedPropertyAccessException.
     */
    private lateinit var channel : MethodChannel
    private lateinit var appContext: Context
    override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
        channel = MethodChannel(flutterPluginBinding.binaryMessenger, "gps_tracking_plugin")
        channel.setMethodCallHandler(this)
        appContext = flutterPluginBinding.applicationContext
        // initialize is the default method inherited from TrackingSetup; it runs on every attach,
        // after appContext has been set.
        initialize(appContext)
    }

    override fun onMethodCall(call: MethodCall, result: Result) {
        when (call.method) {

            "load_gps_tracks" -> {
                // Because of !!, a missing or null client_id or filial_id throws
                // NullPointerException out of onMethodCall and does not go through result.error,
                // unlike the try blocks used by save_setting and tracking_disable.
                val clientId = call.argument<String>("client_id")!!
                val filialId = call.argument<String>("filial_id")!!
                result.success(TrackRepository.getTracksAsMaps(appContext, clientId, filialId))
            }

            "load_gps_tracks_for_sending" -> {
                val clientId = call.argument<String>("client_id")!!
                val filialId = call.argument<String>("filial_id")!!
                result.success( TrackRepository.getTracksForSending(appContext, clientId, filialId))
            }

            "load_last_gps_track_info" -> {
                // Both ids may be null here, and findLastTrack then falls back to the newest track
                // of any client.
                val clientId = call.argument<String>("client_id")
                val filialId = call.argument<String>("filial_id")
                val track = TrackRepository.findLastTrack(clientId, filialId)
                if(track != null) {
                    // trackTime holds epoch milliseconds as a string, and toLong throws on
                    // non-numeric text. SimpleDateFormat uses the device's default time zone, so
                    // track_time is local wall time while time_millis keeps the raw value.
                    val dateFormat = SimpleDateFormat("dd.MM.yyyy HH:mm:ss")
                    val d = dateFormat.format(Date(track.trackTime.toLong()))
                    val res = mapOf(
                        Pair("client_id", clientId),
                        Pair("track_time", d),
                        Pair("time_millis", track.trackTime),
                        Pair("accurancy", track.accuracy),
                        Pair("location", track.location),
                        Pair("provider", track.provider),
                    )
                    result.success(res)
                }
                else {
                    // With no track, the reply is an empty map rather than null.
                    result.success(mapOf<String, Any>())
                }
            }

            "save_setting" -> {
                try {
                    // A missing id is turned into an exception, so the catch below reports it
                    // through result.error with this text as the error code.
                    val clientId = call.argument<String>("client_id")
                        ?: throw Exception("client is must be not null")
                    val filialId = call.argument<String>("filial_id")
                        ?: throw Exception("filial_id is must be not null")
                    val distance = call.argument<String>("distance")
                    val intervalTime = call.argument<String>("interval_time")
                    val fromTime = call.argument<String>("begin_time")
                    val toTime = call.argument<String>("end_time")
                    val workDays = call.argument<String>("work_days_count")
                    // The optional fields go in as null when they are absent, and
                    // TrackRepository.saveSetting replaces this 0L with System.currentTimeMillis()
                    // before saving.
                    val workSetting = GpsTrackSetting(
                        clientId,
                        filialId,
                        distance,
                        intervalTime,
                        fromTime,
                        toTime,
                        workDays,
                        0L
                    )
                    TrackRepository.saveSetting(appContext, workSetting)
                    result.success(null)
                } catch (e: Exception) {
                    // The error code is the exception message, or an empty string when there is
                    // none; localizedMessage fills both the message and the details.
                    result.error(e.message ?: "", e.localizedMessage, e.localizedMessage)
                }
            }


            "save_auto_send_server" -> {
                try {
                    val serverId = call.argument<String>("server_id")
                        ?: throw Exception("server_id is must be not null")
                    val url = call.argument<String>("url")
                        ?: throw Exception("url is must be not null")
                    val token = call.argument<String>("token")
                        ?: throw Exception("token is must be not null")
                    val server = ServerConfig(serverId, url, token)
                    TrackRepository.saveServer(appContext, server)
                    result.success(null)
                } catch (e: Exception) {
                    result.error(e.message ?: "", e.localizedMessage, e.localizedMessage)
                }

            }

            "remove_tracking" -> {
                val clientId = call.argument<String>("client_id")!!
                val requestId = call.argument<String>("request_id")!!
                val filialId = call.argument<String>("filial_id")!!
                // Deletes only the tracks that match all three ids; the batch_id values returned
                // by load_gps_tracks_for_sending are request ids of this kind.
                TrackRepository.removeTracks(appContext, clientId, filialId, requestId)
                result.success(null)
            }

            "start_tracking" -> {
                // An absent, null or empty client_id all lead to startTrackingAll; the Boolean
                // that comes back tells Dart whether the service was started.
                val clientId = if (call.hasArgument("client_id")) call.argument<String>("client_id") else null
                if (clientId.isNullOrEmpty()) {
                    result.success( TrackRepository.startTrackingAll(appContext))
                }
                else {
                    result.success(TrackRepository.startTracking(appContext, clientId))
                }
            }

            "stop_tracking" -> {
                TrackRepository.stopTracking(appContext)
                result.success(null)
            }

            "tracking_disable" -> {
                try {
                    val clientId = call.argument<String>("client_id")
                        ?: throw Exception("client is must be not null")
                    val filialId = call.argument<String>("filial_id")
                        ?: throw Exception("filial_id is must be not null")
                    // Only the exact string "Y" disables tracking; any other value, including a
                    // Boolean true or a missing argument, stores false for this client and filial.
                    val disable = call.argument<Any>("disable") ==  "Y"
                    TrackingPreferences.setTrackingDisabled(appContext, clientId, filialId, disable)
                    result.success(null)
                } catch (e: Exception) {
                    result.error(e.message ?: "", e.localizedMessage, e.localizedMessage)
                }
            }

            "remove_auto_send_server" -> {
                val serverId = call.argument<String>("server_id")!!
                TrackRepository.removeServer(appContext, serverId)
                TrackRepository.clearServerSettings(appContext, serverId)
                result.success(null)

            }
            else -> {
                // Unknown method names answer notImplemented, which the Dart side receives as a
                // MissingPluginException.
                result.notImplemented()
            }
        }
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        // Only the handler is cleared; the database and the schedules set up by initialize are
        // left as they are.
        channel.setMethodCallHandler(null)
    }
}
