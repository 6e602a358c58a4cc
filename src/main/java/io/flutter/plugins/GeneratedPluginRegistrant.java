package io.flutter.plugins;

import android.util.Log;

import io.flutter.embedding.engine.FlutterEngine;

/**
 * Registers the app's plugins with the engine.
 */
public final class GeneratedPluginRegistrant {
  private static final String TAG = "GeneratedPluginRegistrant";

  public static void registerWith(FlutterEngine flutterEngine) {
    try {
      flutterEngine.getPlugins().add(new plugin.bridge.RoomDatabasePlugin());
    } catch (Exception e) {
      Log.e(TAG, "Error registering plugin room_database, plugin.bridge.RoomDatabasePlugin", e);
    }
    try {
      flutterEngine.getPlugins().add(new gpstrack.plugin.GpsTrackingPlugin());
    } catch (Exception e) {
      Log.e(TAG, "Error registering plugin gps_tracking_plugin, gpstrack.plugin.GpsTrackingPlugin", e);
    }
  }
}
