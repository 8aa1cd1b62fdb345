/*
 * Stand-in for the plugin registrant the Flutter tool generates from the Flutter app's plugin list.
 * That list is not part of this repository, so it registers no plugin with the engine.
 */
package io.flutter.plugins;

import io.flutter.embedding.engine.FlutterEngine;

public final class GeneratedPluginRegistrant {

    private GeneratedPluginRegistrant() {
    }

    public static void registerWith(FlutterEngine flutterEngine) {
    }
}
