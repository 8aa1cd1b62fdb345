/*
 * Stand-in for the Flutter binary messenger (no registry serves the Flutter embedding). Method
 * channels register their handler under the channel name; send() is the Flutter app's side: it
 * hands a method call to the handler registered on that channel, which answers through the reply.
 */
package io.flutter.plugin.common;

import java.util.HashMap;
import java.util.Map;

public final class BinaryMessenger {

    private final Map<String, MethodChannel.MethodCallHandler> handlers = new HashMap<>();

    /** A later handler on the same channel replaces the earlier one; null removes it. */
    synchronized void setHandler(String channel, MethodChannel.MethodCallHandler handler) {
        if (handler == null) {
            handlers.remove(channel);
        } else {
            handlers.put(channel, handler);
        }
    }

    /**
     * Delivers the call {@code method} on {@code channel}; the handler answers through
     * {@code reply}, now or later. Returns false when no handler listens on the channel.
     */
    public boolean send(String channel, String method, MethodChannel.Result reply) {
        MethodChannel.MethodCallHandler handler;
        synchronized (this) {
            handler = handlers.get(channel);
        }
        if (handler == null) {
            return false;
        }
        handler.onMethodCall(new MethodCall(method), reply);
        return true;
    }
}
