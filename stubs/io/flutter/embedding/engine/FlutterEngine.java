// Stand-in for the Flutter engine (not served): its messenger with the in-process Dart side,
// its plugin registry and its platform-view registry.
package io.flutter.embedding.engine;

import android.content.Context;

import activityplugin.PluginActivityListener;
import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.embedding.engine.plugins.PluginRegistry;
import io.flutter.plugin.platform.PlatformViewRegistryImpl;

public class FlutterEngine {
    private final DartExecutor dartExecutor = new DartExecutor();
    private final PlatformViewRegistryImpl platformViewRegistry = new PlatformViewRegistryImpl();
    private final FlutterEngineConnectionRegistry pluginRegistry;

    public FlutterEngine(Context context) {
        pluginRegistry = new FlutterEngineConnectionRegistry(context.getApplicationContext(), this);
    }

    public DartExecutor getDartExecutor() {
        return dartExecutor;
    }

    public PluginRegistry getPlugins() {
        return pluginRegistry;
    }

    public PluginActivityListener getActivityControlSurface() {
        return pluginRegistry;
    }

    public PlatformViewRegistryImpl getPlatformViewRegistry() {
        return platformViewRegistry;
    }

    /** Detaches every plugin from the engine. */
    public void destroy() {
        // Only the plugins are detached in this stub, and the DartExecutor keeps its handlers and
        // its Dart side, whereas Flutter's destroy also detaches the Dart executor and frees the
        // native engine.
        pluginRegistry.removeAll();
    }
}
