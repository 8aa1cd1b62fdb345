/*
 * Stand-in for the Flutter embedding's activity base (the host of a Flutter app on Android), which
 * no registry serves. It shows no Flutter UI; it creates the engine whose messenger carries method
 * calls between the Flutter side and the activity.
 */
package io.flutter.embedding.android;

import android.app.Activity;
import android.os.Bundle;

import io.flutter.embedding.engine.FlutterEngine;

public class FlutterActivity extends Activity {

    private FlutterEngine engine;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        engine = new FlutterEngine();
        configureFlutterEngine(engine);
    }

    /** The engine created in onCreate (null before it). */
    public FlutterEngine getFlutterEngine() {
        return engine;
    }

    /** Called once the engine exists; subclasses register their plugins and channels here. */
    public void configureFlutterEngine(FlutterEngine flutterEngine) {
    }
}
