// Stand-in for Flutter's EventChannel (the engine is not served). The Dart side starts and stops
// a stream with the method calls "listen" and "cancel"; each event goes to Dart in the reply
// envelope of MethodChannel, and the end of the stream as null.
package io.flutter.plugin.common;

public final class EventChannel {
    private final BinaryMessenger messenger;
    private final String name;

    public EventChannel(BinaryMessenger messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    public void setStreamHandler(StreamHandler handler) {
        messenger.setMessageHandler(name, handler == null ? null : (message, reply) -> {
            MethodCall call = (MethodCall) message;
            if ("listen".equals(call.method)) {
                reply.reply(MethodChannel.successEnvelope(null));
                // A second "listen" here just calls onListen again with a new sink, whereas
                // Flutter's EventChannel first calls onCancel for the stream already running.
                handler.onListen(call.arguments, new EventSink() {
                    @Override
                    public void success(Object event) {
                        messenger.send(name, MethodChannel.successEnvelope(event), null);
                    }

                    @Override
                    public void error(String errorCode, String errorMessage, Object errorDetails) {
                        messenger.send(name, MethodChannel.errorEnvelope(errorCode, errorMessage, errorDetails), null);
                    }
                });
            } else if ("cancel".equals(call.method)) {
                // This stub calls onCancel even when no stream is listening, whereas Flutter's
                // EventChannel answers an error in that case.
                handler.onCancel(call.arguments);
                reply.reply(MethodChannel.successEnvelope(null));
            } else {
                reply.reply(null);
            }
        });
    }

    public interface StreamHandler {
        void onListen(Object arguments, EventSink events);

        void onCancel(Object arguments);
    }

    public interface EventSink {
        void success(Object event);

        void error(String errorCode, String errorMessage, Object errorDetails);
    }
}
