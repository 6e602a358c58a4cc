/*
 * Adds each of the app's Flutter plugins to the engine's plugin registry in a fixed order. Each
 * one sits inside its own try, so a plugin whose construction or attachment throws is logged and
 * skipped. The rest are still added.
 */
package io.flutter.plugins;

import android.util.Log;

import io.flutter.embedding.engine.FlutterEngine;

/**
 * Registers the app's plugins with the engine.
 */
public final class GeneratedPluginRegistrant {
  private static final String TAG = "GeneratedPluginRegistrant";

  /**
   * Plugins attach in the order written here, room_database first and gps_tracking_plugin last; a
   * failure leaves out only that one plugin.
   */
  public static void registerWith(FlutterEngine flutterEngine) {
    try {
      flutterEngine.getPlugins().add(new plugin.bridge.RoomDatabasePlugin());
    } catch (Exception e) {
      Log.e(TAG, "Error registering plugin room_database, plugin.bridge.RoomDatabasePlugin", e);
    }
    try {
      flutterEngine.getPlugins().add(new location.LocationPlugin());
    } catch (Exception e) {
      Log.e(TAG, "Error registering plugin location, location.LocationPlugin", e);
    }
    try {
      flutterEngine.getPlugins().add(new deviceinfo.DeviceInfoPlugin());
    } catch (Exception e) {
      Log.e(TAG, "Error registering plugin device_info, deviceinfo.DeviceInfoPlugin", e);
    }
    try {
      flutterEngine.getPlugins().add(new autosync.AutoSyncFlutterPlugin());
    } catch (Exception e) {
      Log.e(TAG, "Error registering plugin auto_sync, autosync.AutoSyncFlutterPlugin", e);
    }
    try {
      flutterEngine.getPlugins().add(new scanner.ScannerPlugin());
    } catch (Exception e) {
      Log.e(TAG, "Error registering plugin protonmobile_scanner, scanner.ScannerPlugin", e);
    }
    try {
      flutterEngine.getPlugins().add(new uz.greenwhite.zebra_scanner.zebra_scanner.ZebraScannerPlugin());
    } catch (Exception e) {
      Log.e(TAG, "Error registering plugin zebra_scanner, uz.greenwhite.zebra_scanner.zebra_scanner.ZebraScannerPlugin", e);
    }
    try {
      flutterEngine.getPlugins().add(new app.camera.CameraPlugin());
    } catch (Exception e) {
      Log.e(TAG, "Error registering plugin camera_native, app.camera.CameraPlugin", e);
    }
    try {
      flutterEngine.getPlugins().add(new gpstrack.plugin.GpsTrackingPlugin());
    } catch (Exception e) {
      Log.e(TAG, "Error registering plugin gps_tracking_plugin, gpstrack.plugin.GpsTrackingPlugin", e);
    }
  }
}
