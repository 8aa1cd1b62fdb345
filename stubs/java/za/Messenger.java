/*
 * Stand-in for the Flutter binary messenger (no registry serves the Flutter embedding). Method
 * channels register their handler under the channel name; send() is the Flutter app's side: it
 * hands a method call to the handler registered on that channel, which answers through the reply.
 */
package za;

import java.util.HashMap;
import java.util.Map;

public final class Messenger {

    private final Map<String, k_2.c_2> handlers = new HashMap<>();

    /** A later handler on the same channel replaces the earlier one; null removes it. */
    synchronized void setHandler(String channel, k_2.c_2 handler) {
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
    public boolean send(String channel, String method, k_2.d_2 reply) {
        k_2.c_2 handler;
        synchronized (this) {
            handler = handlers.get(channel);
        }
        if (handler == null) {
            return false;
        }
        handler.onMethodCall(new j_2(method), reply);
        return true;
    }
}
