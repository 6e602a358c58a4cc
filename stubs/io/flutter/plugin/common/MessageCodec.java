// Stand-in for Flutter's MessageCodec (the engine is not served): messages stay objects in
// process, so a codec only names how a platform view's creation arguments are read.
package io.flutter.plugin.common;

public interface MessageCodec<T> {
}
