// Stand-in for Flutter's FlutterApplication (the engine is not served): the engine needs no
// start-up here.
package io.flutter.app;

import android.app.Application;

public class FlutterApplication extends Application {
}
