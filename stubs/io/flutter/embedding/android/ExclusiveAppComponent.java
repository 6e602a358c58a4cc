// Stand-in for Flutter's ExclusiveAppComponent (the engine is not served).
package io.flutter.embedding.android;

public interface ExclusiveAppComponent<T> {
    T getAppComponent();
}
