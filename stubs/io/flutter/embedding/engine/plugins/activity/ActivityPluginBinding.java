// Stand-in for Flutter's ActivityPluginBinding (the engine is not served). Its members are the
// project's own activityplugin.ActivityBinder, which is this binding under another name.
package io.flutter.embedding.engine.plugins.activity;

import activityplugin.ActivityBinder;

public interface ActivityPluginBinding extends ActivityBinder {
}
