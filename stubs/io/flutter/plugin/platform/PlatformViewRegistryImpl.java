// Stand-in for the Flutter engine's platform-view registry (the engine is not served): it keeps
// the factories and creates a view of a registered type, as the engine does when Dart asks.
package io.flutter.plugin.platform;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class PlatformViewRegistryImpl implements PlatformViewRegistry {
    private final Map<String, PlatformViewFactory> viewFactories = new HashMap<>();

    @Override
    public boolean registerViewFactory(String viewTypeId, PlatformViewFactory factory) {
        if (viewFactories.containsKey(viewTypeId)) return false;
        viewFactories.put(viewTypeId, factory);
        return true;
    }

    /** Creates a view of a registered type; throws for an unknown type. */
    public PlatformView createView(Context context, String viewTypeId, int viewId, Object args) {
        PlatformViewFactory factory = viewFactories.get(viewTypeId);
        if (factory == null) throw new IllegalStateException("unknown view type " + viewTypeId);
        return factory.create(context, viewId, args);
    }
}
