// Stand-in for Flutter's MethodChannel (the engine is not served). A reply travels as an
// envelope: a one-item list for success, [code, message, details] for an error, null when the
// method is not implemented.
package io.flutter.plugin.common;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class MethodChannel {
    private final BinaryMessenger messenger;
    private final String name;

    public MethodChannel(BinaryMessenger messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    public void invokeMethod(String method, Object arguments) {
        invokeMethod(method, arguments, null);
    }

    public void invokeMethod(String method, Object arguments, Result callback) {
        // The MethodCall object goes to the messenger as it is, and replies come back as envelope
        // objects, while Flutter's channel encodes calls and decodes replies as bytes with its
        // method codec.
        messenger.send(name, new MethodCall(method, arguments),
                callback == null ? null : reply -> deliver(reply, callback));
    }

    public void setMethodCallHandler(MethodCallHandler handler) {
        messenger.setMessageHandler(name, handler == null ? null : (message, reply) -> {
            try {
                handler.onMethodCall((MethodCall) message, new Result() {
                    @Override
                    public void success(Object result) {
                        reply.reply(successEnvelope(result));
                    }

                    @Override
                    public void error(String errorCode, String errorMessage, Object errorDetails) {
                        reply.reply(errorEnvelope(errorCode, errorMessage, errorDetails));
                    }

                    @Override
                    public void notImplemented() {
                        reply.reply(null);
                    }
                });
            } catch (RuntimeException e) {
                // As in Flutter, a handler that throws answers with an "error" reply.
                StringWriter trace = new StringWriter();
                e.printStackTrace(new PrintWriter(trace));
                reply.reply(errorEnvelope("error", e.getMessage(), trace.toString()));
            }
        });
    }

    static List<Object> successEnvelope(Object result) {
        return Collections.singletonList(result);
    }

    static List<Object> errorEnvelope(String code, String message, Object details) {
        return Arrays.asList(code, message, details);
    }

    /** Hands a reply envelope to a result. */
    public static void deliver(Object envelope, Result result) {
        if (envelope == null) {
            result.notImplemented();
            return;
        }
        List<?> list = (List<?>) envelope;
        if (list.size() == 1) {
            result.success(list.get(0));
        } else {
            result.error((String) list.get(0), (String) list.get(1), list.get(2));
        }
    }

    public interface MethodCallHandler {
        void onMethodCall(MethodCall call, Result result);
    }

    public interface Result {
        void success(Object result);

        void error(String errorCode, String errorMessage, Object errorDetails);

        void notImplemented();
    }
}
