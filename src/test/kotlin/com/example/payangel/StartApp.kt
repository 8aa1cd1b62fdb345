package com.example.payangel

import android.preference.PreferenceManager
import identityserver.IdentityServer
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * The start (README): the app under Robolectric, the Android host, which creates the application
 * first; the identity-server stand-in on loopback, where the base-URL setting points the journey.
 * It launches MainActivity from the launcher intent, sends helloFromNativeCode through the Flutter
 * stand-in as the Flutter app would and prints the answer. Not a test: surefire runs it only when
 * named.
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {

    @Test
    fun start() {
        val server = IdentityServer().start()
        try {
            val app = RuntimeEnvironment.getApplication()
            PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("customer_journey_base_url", server.baseUrl).commit()
            val launcher = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
            val activity = Robolectric.buildActivity(MainActivity::class.java, launcher).setup().get()
            val delivered = activity.flutterEngine.dartExecutor.binaryMessenger.send("flutter.native/helper", "helloFromNativeCode") {
                println("helloFromNativeCode -> $it")
            }
            check(delivered) { "No handler on flutter.native/helper" }
        } finally {
            server.stop()
        }
    }
}
