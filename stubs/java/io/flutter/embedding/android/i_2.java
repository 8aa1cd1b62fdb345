/*
 * Stand-in for the Flutter embedding's activity base (the host of a Flutter app on Android), which
 * no registry serves. It keeps the shrunk names MainActivity uses: B0() = the activity's engine,
 * h(engine) = the hook that configures the engine once it exists. It shows no Flutter UI; it creates
 * the engine whose messenger carries method calls between the Flutter side and the activity.
 */
package io.flutter.embedding.android;

import android.app.Activity;
import android.os.Bundle;

import io.flutter.embedding.engine.a_2;

public class i_2 extends Activity {

    private a_2 engine;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        engine = new a_2();
        h(engine);
    }

    /** The engine created in onCreate (null before it). */
    public a_2 B0() {
        return engine;
    }

    /** Called once the engine exists; subclasses register their plugins and channels here. */
    public void h(a_2 flutterEngine) {
    }
}
