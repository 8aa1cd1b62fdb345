/*
 * Stand-in for the Flutter engine, which no registry serves. j() is the engine's Dart side and its
 * l() the binary messenger over which the Flutter app and the host's method channels talk.
 */
package io.flutter.embedding.engine;

import za.Messenger;

public final class a_2 {

    private final Executor executor = new Executor();

    public Executor j() {
        return executor;
    }

    /** The Dart side of the engine. */
    public static final class Executor {

        private final Messenger messenger = new Messenger();

        public Messenger l() {
            return messenger;
        }
    }
}
