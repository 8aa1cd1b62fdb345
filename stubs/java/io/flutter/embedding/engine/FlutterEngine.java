/*
 * Stand-in for the Flutter engine, which no registry serves. Its Dart executor holds the binary
 * messenger over which the Flutter app and the host's method channels talk.
 */
package io.flutter.embedding.engine;

import io.flutter.embedding.engine.dart.DartExecutor;

public final class FlutterEngine {

    private final DartExecutor dartExecutor = new DartExecutor();

    public DartExecutor getDartExecutor() {
        return dartExecutor;
    }
}
