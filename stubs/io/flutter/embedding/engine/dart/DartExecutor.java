// Stand-in for the Flutter engine's DartExecutor, its BinaryMessenger (the engine is not
// served). It joins the plugins' channels to an in-process Dart side: Dart's messages go to the
// handler set for their channel, and every message the plugins send reaches the Dart side's
// handler. As Flutter's channel buffers do, messages sent before the Dart side listens wait for it.
package io.flutter.embedding.engine.dart;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.flutter.plugin.common.BinaryMessenger;

public class DartExecutor implements BinaryMessenger {
    private final Map<String, BinaryMessageHandler> handlers = new HashMap<>();
    private final List<Object[]> buffered = new ArrayList<>();
    private DartMessageHandler dartSide;

    /** A message from the plugins to Dart. */
    @Override
    public synchronized void send(String channel, Object message, BinaryReply callback) {
        if (dartSide != null) {
            dartSide.onMessage(channel, message, callback);
        } else {
            // This buffer has no bound and keeps every message, whereas Flutter's channel buffers
            // keep a fixed number per channel, one by default, and drop the oldest when full.
            buffered.add(new Object[]{channel, message, callback});
        }
    }

    @Override
    public void setMessageHandler(String channel, BinaryMessageHandler handler) {
        if (handler == null) {
            handlers.remove(channel);
        } else {
            handlers.put(channel, handler);
        }
    }

    /** A message from Dart to the plugins; a channel with no handler answers null. */
    public void sendFromDart(String channel, Object message, BinaryReply reply) {
        BinaryMessageHandler handler = handlers.get(channel);
        if (handler == null) {
            reply.reply(null);
        } else {
            handler.onMessage(message, reply);
        }
    }

    public synchronized void setDartMessageHandler(DartMessageHandler handler) {
        dartSide = handler;
        for (Object[] m : buffered) handler.onMessage((String) m[0], m[1], (BinaryReply) m[2]);
        buffered.clear();
    }

    /** The Dart side: receives what the plugins send; callback is null when no reply is awaited. */
    public interface DartMessageHandler {
        void onMessage(String channel, Object message, BinaryReply callback);
    }
}
