/*
 * A foreground service that records device locations as GpsTrack rows for every client setting
 * currently in work time, and keeps a notification showing the latest fix. onStartCommand
 * registers listeners for the first time. run() then repeats every minute on the handler,
 * recomputing the smallest interval and distance across active settings and registering the
 * listeners again. Each fix passes through onLocationChanged, which saves rows, refreshes the
 * notification, stops the service once no client is in work time, and pushes the next run() back
 * by a minute. The companion starts or stops the service from outside, based on permissions and
 * whether it already runs.
 */
package uz.greenwhite.gps_tracking_plugin.services

import alarm.LocationAlarmScheduler
import android.Manifest
import android.annotation.SuppressLint
import android.app.ForegroundServiceStartNotAllowedException
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.pm.ServiceInfo
import android.graphics.BitmapFactory
import android.location.Location
import android.location.LocationManager
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.IBinder
import android.provider.Settings
import android.util.Log
import androidx.annotation.RequiresApi
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import checker.ServiceChecker
import listener.LocationTrackListener
import app.gps.model.GpsTrack
import app.gps.model.GpsTrackSetting
import plugin.R
import gpstrack.plugin.TrackRepository
import tracking.queue.TrackState
import uz.greenwhite.gps_tracking_plugin.db.GpsTrackingDatabase
import gps.tracking.DateFormats
import gps.tracking.TrackingPreferences
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

class GpsTrackService : Service(), Runnable {
    /**
     * Resolved on first use rather than during construction, because system services are only
     * reachable once the Service is attached to its context.
     */
    private val locationManagerLazy = lazy {
        getSystemService(LOCATION_SERVICE) as LocationManager?
    }
    /**
     * The no-argument Handler binds to the looper of the constructing thread, so run() and every
     * repeat posted by postUpdate execute on that thread.
     */
    private val handler = Handler()

    private val locationListener: LocationTrackListener = object : LocationTrackListener(
        LocationManager.NETWORK_PROVIDER
    ) {
        override fun onLocationChanged(location: Location, provider: String) {
            try {
                val ctx = this@GpsTrackService
                // A new Room database object is built on every fix, and it replaces the shared
                // singleton in GpsTrackingDatabase.
                val database = GpsTrackingDatabase.createDatabase(ctx.applicationContext)

                val dao = database.locationDao
                val time = System.currentTimeMillis();
                val date = DateFormats.format(Date(time), DateFormats.DATE_FORMAT);
                val timeString = DateFormats.format(Date(time), DateFormats.TIME_FORMAT);
                // Latitude and longitude are joined with a comma, for example 41.3 and 69.2 become
                // "41.3,69.2".
                val latLon = "${location.latitude}," + "${location.longitude}";
                val local = GpsTrack.create(
                    "",
                    "",
                    time.toString(),
                    date,
                    timeString,
                    latLon,
                    location.accuracy.toString(),
                    provider,
                    null,
                    null
                );
                Log.d("GpsTrackService", "gps = $local")
                ctx.updateNotification(local)

                val clientIds = TrackRepository.getClientIds(ctx.applicationContext)
                val isAnyWorkTime = TrackRepository.isAnyWorkTime(ctx.applicationContext, clientIds)
                // Listeners are removed and a stop is requested, but the loop below still runs for
                // this fix and the finally block still posts the next run().
                if (!isAnyWorkTime) {
                  ctx.removeLocationUpdates()
                  ctx.stopSelf()
                }

                // A row is inserted only when the setting is configured, in work time and not
                // disabled in TrackingPreferences. The same GpsTrack object is updated and passed
                // to insert once per matching setting.
                for (client in clientIds) {
		      val settings: List<GpsTrackSetting> = TrackRepository.getSettingsForClient(ctx.applicationContext, client)
		      for (setting in settings) {
		        if (setting.isConfigured) {
		          if (setting.isWorkTime) {
		            if (TrackingPreferences.isTrackingDisabled(ctx.applicationContext, setting.clientId, setting.filialId)) {
		              continue
		            }
                                // The unique id joins client and filial with "#", for example
                                // client "7" and filial "3" give "7#3".
                                local.clientUniqueId = client  + "#" + setting.filialId
                                local.originalClientId = client
                                local.filialId = setting.filialId
		            dao.insert(local)
                            }
		        }
		      }
		    }

            } catch (e: Exception) {
                // Failures are only printed, so one bad fix does not stop the service.
                e.printStackTrace()
            } finally {
                // Runs even after an exception or a stop request. It replaces any pending run()
                // with one a minute from now, so a steady stream of fixes keeps delaying the next
                // run().
                this@GpsTrackService.scheduleNextUpdate()
            }
        }

        override fun onProviderDisabled(provider: String) {
            super.onProviderDisabled(provider)

            // Only GPS provider changes reach the alarm scheduler; changes to the network and
            // passive providers are ignored here.
            if (provider == LocationManager.GPS_PROVIDER) {
                LocationAlarmScheduler.from(this@GpsTrackService).onGpsDisabled()
            }
        }

        override fun onProviderEnabled(provider: String) {
            super.onProviderEnabled(provider)

            if (provider == LocationManager.GPS_PROVIDER) {
                LocationAlarmScheduler.from(this@GpsTrackService).onGpsEnabled()
            }
        }
    }

    /**
     * The service is only started, never bound, so it returns no binder.
     */
    override fun onBind(intent: Intent): IBinder? {
        return null
    }

    private fun formatDate(time: Long, pattern: String): String {
        // SimpleDateFormat uses the default locale and time zone, so the shown time is local
        // device time.
        val formatter = SimpleDateFormat(pattern)
        val calendar = Calendar.getInstance()
        calendar.timeInMillis = time
        return formatter.format(calendar.time)
    }

    private fun buildNotification(trackState: TrackState?, track: GpsTrack?): Notification {
        // Notification channels exist only from API 26. Below that an empty channel id is passed,
        // and the builder does not use it.
        val channelId = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ensureNotificationChannel()
        } else {
            ""
        }
        val appTitle = this.getString(R.string.gps_tracking)
        var text = getString(R.string.tracking_you_location)
        val openSettings = getString(R.string.go_to_setting)

        val largeIcon =
            BitmapFactory.decodeResource(resources, applicationInfo.icon)

        val trackTime = track?.trackTime
        // When a track time is present, the formatted start time goes on the first line, ahead of
        // the default tracking text.
        if (!trackTime.isNullOrEmpty()) {
            val formattedTime = formatDate(trackTime.toLong(), "HH:mm yyyy.MM.dd ")
            text = getString(R.string.tracking_started_at, formattedTime) + " \n$text"
        }

        val builder = NotificationCompat.Builder(this, channelId)
            .setContentTitle(appTitle)
            .setContentText(text)
            .setContentInfo(text)
            .setStyle(
                NotificationCompat.BigTextStyle()
                    .bigText(
                        text
                    )
            )

        // Intent to open app settings
        val settingsIntent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).apply {
            data = Uri.fromParts("package", packageName, null)
        }

        // Set mutability flag based on API level
        val pendingIntentFlags = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
          // From API 31, PendingIntents must declare mutability, so FLAG_IMMUTABLE is added only
          // there.
          PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        else
          PendingIntent.FLAG_UPDATE_CURRENT
        // Request code 0 together with FLAG_UPDATE_CURRENT means every rebuild reuses and
        // refreshes the same settings PendingIntent.
        val pendingSettingsIntent = PendingIntent.getActivity(this,
                0, settingsIntent, pendingIntentFlags)

        // Add the settings action with the pending intent
        builder.addAction(
                R.drawable.ic_notification,
                openSettings,
                pendingSettingsIntent
        )
        builder.setSmallIcon(applicationInfo.icon)
            .setLargeIcon(largeIcon)

        return builder.build()
    }

    override fun onCreate() {
        super.onCreate()
        // From Q, startForeground takes a service type, and the location type is declared here.
        // Notification id 1 is shared with updateNotification, so later posts replace this
        // notification.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {

            TrackRepository.getUnset()
            startForeground(
                1,
                buildNotification(null, null),
                ServiceInfo.FOREGROUND_SERVICE_TYPE_LOCATION
            )

        } else {
            TrackRepository.getUnset()
            startForeground(1, buildNotification(null, null))
        }
        // Only queues the first run() a minute from now; the first listener registration comes
        // from onStartCommand.
        scheduleNextUpdate()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Removing the listeners and the pending run() stops the handler loop from registering
        // listeners again after destruction.
        stopForeground(true)
        removeLocationUpdates()
        handler.removeCallbacks(this)
    }

    /**
     * With both location permissions, updates start and START_NOT_STICKY is returned, so the
     * system does not recreate the service after killing it. Without them, the service stops
     * itself and returns START_STICKY.
     */
    override fun onStartCommand(intent: Intent, flags: Int, startId: Int): Int {
        return if (hasPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
            && hasPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
            startLocationUpdates()
            START_NOT_STICKY
        } else {
            stopSelf()
            START_STICKY
        }
    }

    override fun run() {
        if (hasPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
            && hasPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
            // Posts itself again before doing any work, so the one-minute cycle continues for as
            // long as the permissions hold.
            scheduleNextUpdate()
        // Compute minimal interval and distance
		  removeLocationUpdates()

	    val clients: Set<String> = TrackRepository.getClientIds(applicationContext)
            // Both values start at a cap: 10000 for distance and 3600 for interval. Each setting
            // in work time that is not disabled can only lower them. For example, intervals 60 and
            // 300 with distances 50 and 20 give 60 and 20, even when the two minimums come from
            // different settings. Unlike onLocationChanged, isConfigured is not checked here.
            var minDistanceValue = 10000
            var minIntervalValue = 3600
            for (client in clients) {
              val settings: List<GpsTrackSetting> = TrackRepository.getSettingsForClient(applicationContext, client)
              for (setting in settings) {
                if (setting.isWorkTime) {
                  if (TrackingPreferences.isTrackingDisabled(applicationContext, setting.clientId, setting.filialId)) {
                    continue
                  }
                  minDistanceValue = Math.min(minDistanceValue, setting.distanceValue)
                  minIntervalValue = Math.min(minIntervalValue, setting.intervalValue)
                }
              }
            }


	             // The listener turns the smallest setting values into the distance and time
	             // arguments that requestLocationUpdates expects.
	             val distance = locationListener.distanceFor(minDistanceValue)
	     		 val time =  locationListener.intervalFor(minIntervalValue)
		   
	Log.d("GpsTrackService","distance"+distance)
			  Log.d("GpsTrackService","time"+time)
            val locationManager = getLocationManager()
            // GPS is registered only while that provider is enabled; network and passive are
            // registered on every run.
            if (locationManager != null && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
              locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
                time, distance,
                locationListener.gpsListener()!!)
            }
            // Unlike startLocationUpdates, run() also registers the passive provider.
            locationManager?.requestLocationUpdates(LocationManager.NETWORK_PROVIDER,
              time, distance,
              locationListener.networkListener()!!)
            locationManager?.requestLocationUpdates(LocationManager.PASSIVE_PROVIDER,
              time, distance,
              locationListener.passiveListener()!!)
        } else {
            // stop service if location permissions are missing
           Log.e("GpsTrackService", "GPS location has not permission for fin location")
            stopSelf()
        }
    }

    private fun postUpdate(delay: Long?) {
        // Clearing pending callbacks first leaves at most one queued run(). A null delay posts
        // run() to execute immediately.
        handler.removeCallbacks(this)
        if (delay != null) {
            handler.postDelayed(this, delay)
        } else {
            handler.post(this)
        }
    }

    private fun scheduleNextUpdate() {
        // 1000 * 60 = 60000 ms, so run() is queued one minute out, replacing any earlier queued
        // run().
        postUpdate((1000 * 60).toLong())
    }

    /**
     * The lint check is suppressed because onStartCommand, the only caller, checks both location
     * permissions first.
     */
    @SuppressLint("MissingPermission")
    private fun startLocationUpdates() {
        // Clears earlier registrations so that listeners registered again are not doubled.
        removeLocationUpdates()

   // This is the same minimum interval and distance calculation as in run(), with the same caps
   // and filters.
   val clients: Set<String> = TrackRepository.getClientIds(applicationContext)
            var minDistanceValue = 10000
            var minIntervalValue = 3600
            for (client in clients) {
              val settings: List<GpsTrackSetting> = TrackRepository.getSettingsForClient(applicationContext, client)
              for (setting in settings) {
                if (setting.isWorkTime) {
                  if (TrackingPreferences.isTrackingDisabled(applicationContext, setting.clientId, setting.filialId)) {
                    continue
                  }
                  minDistanceValue = Math.min(minDistanceValue, setting.distanceValue)
                  minIntervalValue = Math.min(minIntervalValue, setting.intervalValue)
                }
              }
            }


		  val distance = locationListener.distanceFor(minDistanceValue)
		     val time =  locationListener.intervalFor(minIntervalValue)
			Log.d("GpsTrackService","distance"+distance)
			  Log.d("GpsTrackService","time"+time)

        val locationManager = getLocationManager()
        if (locationManager != null && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            // A null listener is skipped through let, instead of being asserted non-null as in
            // run().
            locationListener.gpsListener()?.let {
                locationManager.requestLocationUpdates(
                    LocationManager.GPS_PROVIDER, time, distance, it
                )
            }
        }

        locationListener.networkListener()?.let {
            locationManager?.requestLocationUpdates(
                LocationManager.NETWORK_PROVIDER, time, distance, it
            )
        }
    }


    /**
     * Called before every registration and in onDestroy. It removes each of the gps, network and
     * passive listeners that exists.
     */
    private fun removeLocationUpdates() {
        val gpsListener = locationListener.gpsListener()
        if (gpsListener != null) {
            getLocationManager()?.removeUpdates(gpsListener)
        }
        val networkListener = locationListener.networkListener()
        if (networkListener != null) {
            getLocationManager()?.removeUpdates(networkListener)
        }
        locationListener.passiveListener()?.let { getLocationManager()?.removeUpdates(it) }
    }

    private fun updateNotification(local: GpsTrack?) {
        Log.d("GpsTrackSetting", "updateNotification() was called")
        TrackRepository.getUnset()
        // Rebuilds the whole notification around the latest fix and posts it under id 1, replacing
        // the foreground notification.
        val mNotification = buildNotification(null, local)
        val manager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager?
        manager?.notify(1, mNotification)
    }

    @RequiresApi(Build.VERSION_CODES.O)
    fun ensureNotificationChannel(): String {
        val channelId = getString(R.string.gps_notification_channel_id)
        val manager =
            getSystemService(NOTIFICATION_SERVICE) as NotificationManager?
                ?: return ""
        var channel = manager.getNotificationChannel(channelId)
        if (channel == null) {
            channel = NotificationChannel(
                channelId, "Отслеживание местоположения", NotificationManager.IMPORTANCE_LOW
            )
        }
        channel.enableLights(false)
        channel.enableVibration(false)
        manager.createNotificationChannel(channel)
        return channelId
    }

    private fun getLocationManager(): LocationManager? {
        return locationManagerLazy.value
    }

    companion object {

        /**
         * Both arguments are asserted non-null, so a null context or permission throws instead of
         * returning false.
         */
        fun hasPermission(context: Context?, permission: String?): Boolean {
            return ContextCompat.checkSelfPermission(
                context!!, permission!!
            ) == android.content.pm.PackageManager.PERMISSION_GRANTED
        }

        /**
         * The running check is left to ServiceChecker, which receives this service's class name.
         */
        fun isServiceRunning(ctx: Context): Boolean {
            val className = GpsTrackService::class.java.name
            return ServiceChecker.isRunning(ctx, className)
        }

        /**
         * With isRun true, the service starts only when both location permissions are granted and
         * it is not already running. With isRun false, it is stopped in every case.
         */
        fun updateService(ctx: Context, isRun: Boolean) {
            if (isRun) {
                val locationPermissionsOk =
                    (hasPermission(ctx, Manifest.permission.ACCESS_FINE_LOCATION)
                            && hasPermission(ctx, Manifest.permission.ACCESS_COARSE_LOCATION))

                if (locationPermissionsOk && !isServiceRunning(ctx)) {
                    val intent = Intent(ctx, GpsTrackService::class.java)
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        // The exception type exists only from API 31, so the try/catch wraps the
                        // start only on those versions; on 26 to 30 any failure propagates.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                            try {
                                ctx.startForegroundService(intent)
                            } catch (e: ForegroundServiceStartNotAllowedException) {
                                // App not in a valid state to start foreground service
                                // (e.g. started from bg)
                                e.printStackTrace()
                            }
                        } else {
                            ctx.startForegroundService(intent)
                        }
                    } else {
                        ctx.startService(intent)
                    }
                } else {
                    Log.d(
                        "GpsTrackSetting",
                        "cannot start service [location permission or is service running]"
                    )
                }
            } else {
                Log.d("GpsTrackSetting", "stopService was called")
                val intent = Intent(ctx, GpsTrackService::class.java)
                ctx.stopService(intent)
            }
        }
    }
}
