// Stand-in for the Flutter engine's BinaryMessenger (the engine is not served). Messages pass
// in process as objects: a MethodCall or an event going one way, a reply envelope the other
// (see MethodChannel).
package io.flutter.plugin.common;

public interface BinaryMessenger {

    void send(String channel, Object message, BinaryReply callback);

    void setMessageHandler(String channel, BinaryMessageHandler handler);

    interface BinaryMessageHandler {
        void onMessage(Object message, BinaryReply reply);
    }

    interface BinaryReply {
        void reply(Object reply);
    }
}
