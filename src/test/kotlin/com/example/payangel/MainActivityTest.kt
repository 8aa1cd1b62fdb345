/*
 * Robolectric checks of the native side of the Flutter channel on the main activity. Every test
 * sends a method name on that channel through the activity's engine and records each reply.
 * Together they show the greeting answer, the deferred answer of a launch (given only when the
 * started sample returns), null answers for replaced or cancelled launches, and silence for
 * unknown methods.
 */
package com.example.payangel

import android.app.Activity
import android.content.Intent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    /**
     * A fresh activity per test means no launch from another test is still pending.
     */
    private val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    private val answers = mutableListOf<Any?>()

    /**
     * The method name is sent as the whole message; the reply callback appends to answers, which
     * records replies in order.
     */
    private fun call(method: String) =
        activity.flutterEngine.dartExecutor.binaryMessenger.send("flutter.native/helper", method) { answers.add(it) }

    @Test
    fun helloFromNativeCodeAnswersTheGreeting() {
        // The greeting is answered immediately with one fixed string.
        call("helloFromNativeCode")

        assertEquals(
            listOf("=========== >>>> Hello from Native Android Code This is Jordans Native coe <<<< ============"),
            answers,
        )
    }

    @Test
    fun launchActivityAnswersWithTheJourneyDataOfRequest102() {
        call("launchActivity")
        val started = shadowOf(activity).nextStartedActivityForResult

        assertEquals(CustomerJourneySample::class.java.name, started.intent.component!!.className)
        // The sample is started for result with request code 102, and the reply waits for that
        // result.
        assertEquals(102, started.requestCode)
        assertEquals(emptyList<Any?>(), answers)

        // The data extra of the result is passed to Flutter as is.
        shadowOf(activity).receiveResult(started.intent, 102, Intent().putExtra("data", "{\"journeyId\":\"j-1\"}"))

        assertEquals(listOf<Any?>("{\"journeyId\":\"j-1\"}"), answers)
    }

    @Test
    fun aReplacedOrCancelledLaunchIsAnsweredWithNull() {
        call("launchActivity")
        // A second launch before a result answers the first pending call with null.
        call("launchActivity")
        assertEquals(listOf<Any?>(null), answers)

        val started = shadowOf(activity).nextStartedActivityForResult
        // A cancelled result with no intent answers the remaining call with null as well.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_CANCELED, null)
        assertEquals(listOf<Any?>(null, null), answers)
    }

    @Test
    fun aRecreatedActivityTakesTheJourneyDataWithNoCallToAnswer() {
        val recreated = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The recreated activity has no pending call, so a result reaching it answers nothing and
        // must not throw.
        recreated.onActivityResult(102, 102, Intent().putExtra("data", "{}"))
        assertEquals(emptyList<Any?>(), answers)
    }

    @Test
    fun otherCallsGetNoAnswer() {
        // An unknown method starts nothing and gets no recorded reply.
        call("unknown")

        assertNull(shadowOf(activity).nextStartedActivity)
        assertEquals(emptyList<Any?>(), answers)
    }
}
