/*
 * Stand-in for the Flutter method channel (no registry serves the Flutter embedding): a named
 * channel on a messenger. e(handler) = set the handler of incoming method calls; c_2 = that
 * handler, d_2 = the reply to one call.
 */
package za;

public class k_2 {

    private final Messenger messenger;
    private final String name;

    public k_2(Messenger messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    public void e(c_2 handler) {
        messenger.setHandler(name, handler);
    }

    public interface c_2 {
        void onMethodCall(j_2 call, d_2 result);
    }

    public interface d_2 {
        void success(Object result);
    }
}
