/*
 * Tests the liveness fragment and its presenter against a local identity server under Robolectric.
 * Each test first uploads a front side for journey j1, so the server answers that the liveness
 * step comes next. launch then sets a synthetic camera image on the static Device.image, grants
 * the camera permission and adds the fragment to a fresh activity. Listener callbacks are kept in
 * order as short strings in events, and awaitMain advances the main looper's clock until a
 * condition holds. Teardown stops the server and clears Device.image, because that image is shared
 * by every test.
 */
package app.liveness

import android.Manifest
import android.app.Dialog
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import app.R
import app.journey3.Credentials
import app.journey3.DocumentCallback
import app.journey3.DocumentScanBuilder
import app.journey3.JourneyClient
import app.journey3.PersonEntryResult
import app.journey3.pollOnMain
import com.wellenix.mjcs.liveness.view.LivenessFaceOutlineView
import identity.scanner.ScanError
import identityserver.IdentityServer
import io.fotoapparat.hardware.Device
import model.LivenessConfig
import okhttp3.mockwebserver.SocketPolicy
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration
import java.util.concurrent.LinkedBlockingQueue

@RunWith(RobolectricTestRunner::class)
class LivenessFragmentTest {

    private val app = RuntimeEnvironment.getApplication()
    /**
     * JUnit builds a new instance for each test, so each test gets its own started server with a
     * single user.
     */
    private val server = IdentityServer().addUser("user", "secret").start()
    private val credentials = Credentials("user", "secret")
    /**
     * The one-second timeout keeps the NO_RESPONSE case in the last test from stalling awaitMain
     * for long.
     */
    private val client = JourneyClient.Builder(app).baseUrl(server.baseUrl).credentials(credentials).timeoutSeconds(1).build()
    /**
     * Tests compare whole lists of these strings, so both the order and the exact text of each
     * entry matter.
     */
    private val events = mutableListOf<String>()

    /**
     * Each callback appends a tag and its detail. A success with requiredAction NONE is recorded
     * as "next NONE".
     */
    private val listener = object : JourneyLivenessFragment.LivenessListener {
        override fun onSuccess(data: PersonEntryResult?) { events += "next ${data?.requiredAction}" }
        override fun onErrorCode(code: Int, message: String) { events += "code $code" }
        override fun onError(error: ScanError) { events += "error ${error.code}" }
        override fun onComplete() { events += "complete" }
    }

    @After
    fun stop() {
        // runCatching keeps a failing stop, as after the last test has already stopped the server,
        // from failing the teardown.
        runCatching { server.stop() }
        Device.image = null
    }

    /** A journey "j1" whose front side is uploaded, so the server asks for the liveness step. */
    private fun journey(vararg settings: Pair<String, String>): PersonEntryResult {
        // The definition lists FRONTSIDE before LIVENESS, so once the front side is uploaded the
        // liveness step is the one still required.
        server.addDefinition("d1", "Liveness", "FRONTSIDE", "LIVENESS")
        // The settings are put on the server before the upload, so they can shape the answer this
        // method returns, for example LivenessActionsNumber.
        server.settings.putAll(settings)
        val answer = LinkedBlockingQueue<PersonEntryResult>()
        val builder = DocumentScanBuilder().withJourneyId("j1").addJourneyDefinitionId("d1")
            .addDocumentImage(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888))
        client.submitDocuments(builder, object : DocumentCallback {
            override fun onSuccess(entryResult: PersonEntryResult?) = answer.put(entryResult!!)
            // An upload error fails the test here rather than leaving pollOnMain to time out.
            override fun onError(errorNum: Int, message: String) = throw AssertionError(message)
        })
        // pollOnMain idles the main looper for up to 15 s. The !! fails the test if no answer
        // arrived in that time.
        return answer.pollOnMain()!!
    }

    /** What the camera sees (16:9, as the preview asks): half black, half white, so every frame is a good one. */
    private fun face() = Bitmap.createBitmap(64, 36, Bitmap.Config.ARGB_8888).apply {
        // Columns 0 to 31 are black and 32 to 63 are white, which gives one sharp vertical edge in
        // the middle.
        for (y in 0 until 36) for (x in 0 until 64) setPixel(x, y, if (x < 32) Color.BLACK else Color.WHITE)
    }

    private fun launch(entry: PersonEntryResult): JourneyLivenessFragment {
        // The image is set before the fragment is created, so its camera delivers this frame from
        // the start.
        Device.image = face()
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val fragment = JourneyLivenessFragment(client, credentials, listener, entry, "j1")
        // commitNow creates the fragment's view at once, so find can be used as soon as launch
        // returns.
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        return fragment
    }

    /**
     * Up to 300 rounds, each moving the looper clock on by 100 ms (30 s of looper time at most).
     * The 10 ms real sleep gives background threads time to post their results. On timeout the
     * message includes the events recorded so far.
     */
    private fun awaitMain(done: () -> Boolean) {
        repeat(300) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            if (done()) return
            Thread.sleep(10)
        }
        throw AssertionError("timed out; events $events")
    }

    /**
     * requireView throws if the view is gone, and the !! fails if the layout has no view with that
     * id.
     */
    private fun JourneyLivenessFragment.find(id: Int): View = requireView().findViewById<View>(id)!!

    private fun JourneyLivenessFragment.start() {
        val button = find(R.id.liveness_proceed_button) as TextView
        // The button only shows the liveness_start text once the engine is ready; clicking it
        // earlier does nothing, as the next test checks.
        awaitMain { button.text == app.getString(R.string.liveness_start) }
        button.performClick()
    }

    private fun config(entryData: Map<String, String>?): LivenessConfig {
        // A null map gives a null entry, so the presenter falls back to its default configuration.
        val presenter = LivenessPresenter(client, credentials, "j1", listener, entryData?.let { PersonEntryResult(entryData = it) })
        // Reads the presenter's private config field by reflection, so renaming that field breaks
        // this helper.
        return LivenessPresenter::class.java.getDeclaredField("config").apply { isAccessible = true }.get(presenter) as LivenessConfig
    }

    @Test
    fun entryDataOverridesTheDefaultsAndANonNumberFails() {
        val defaults = config(null)
        val config = config(mapOf("LivenessMaxFail" to "4", "LivenessPassedFrames" to "7"))

        // Only the two keys given are overridden; actionTimeout and actionsNumber keep their
        // default values.
        assertEquals(listOf(4, 7, defaults.actionTimeout, defaults.actionsNumber), listOf(config.maxFail, config.passedFrames, config.actionTimeout, config.actionsNumber))
        // Entry values are parsed as numbers, so "ten" makes building the presenter throw.
        assertThrows(NumberFormatException::class.java) { config(mapOf("LivenessActionTimeout" to "ten")) }
    }

    @Test
    fun startIsIgnoredUntilTheEngineIsInitialised() {
        val fragment = launch(journey())
        val panel = fragment.find(R.id.liveness_info_panel)

        // A click made before the engine is ready leaves the info panel hidden.
        fragment.find(R.id.liveness_proceed_button).performClick()
        assertEquals(View.GONE, panel.visibility)

        fragment.start()
        assertEquals(View.VISIBLE, panel.visibility)
        assertEquals(View.VISIBLE, fragment.find(R.id.liveness_cancel_button).visibility)
    }

    /** Runs the challenge, the outline reporting each action complete, until the listener or the overlay hears the outcome. */
    private fun JourneyLivenessFragment.run(outcome: () -> Boolean) {
        val outline = find(R.id.liveness_face_outline) as LivenessFaceOutlineView
        start()
        // On each looper round the outline is told that the current action reached 100 percent, so
        // the actions are completed one after another until the outcome holds.
        awaitMain {
            outline.onCurrentProgress(100, true)
            outcome()
        }
    }

    @Test
    fun aFullChallengeIsSubmittedWithItsActionDetails() {
        // Two actions, each needing three passed frames.
        val fragment = launch(journey("LivenessActionsNumber" to "2", "LivenessPassedFrames" to "3"))

        fragment.run { events.isNotEmpty() && events.last().startsWith("next") }

        // onComplete is called before the server's answer comes back as onSuccess.
        assertEquals(listOf("complete", "next NONE"), events)
        val fields = server.livenessSubmissions.single()
        // One submission carries the journey id, a final result of 1, a failure reason of 0 and a
        // result of 1 for each action.
        assertEquals(listOf("j1", "1", "0", "1", "1"),
            listOf("JourneyId", "FinalResult", "FailureReasonResult", "ActionDetails[0].Result", "ActionDetails[1].Result").map { fields[it] })
        // one selfie (the default): the first action carries the frame it passed on
        assertTrue(fields.getValue("ActionDetails[0].Image").isNotEmpty())
        // Only the first action carries an image; the second sends an empty field.
        assertTrue(fields.getValue("ActionDetails[1].Image").isEmpty())
    }

    @Test
    fun timeoutAndUnreachableShowRetryOverlaysAndOtherCodesReachTheListener() {
        // One action passing on a single frame keeps each run short.
        val fragment = launch(journey("LivenessActionsNumber" to "1", "LivenessPassedFrames" to "1"))
        // Gives the title of the latest dialog only while it is showing, and null otherwise.
        fun overlayTitle() = ShadowDialog.getLatestDialog()?.takeIf(Dialog::isShowing)
            ?.findViewById<TextView>(R.id.progress_overlay_title)?.text?.toString()

        // j1 has passed its liveness step, so the server refuses a second one
        fragment.run { events.lastOrNull()?.startsWith("next") == true }
        // The second submission for the same journey is refused, and that refusal reaches the
        // listener as onErrorCode.
        fragment.run { events.last().startsWith("code") }
        assertEquals("code 409", events.last())

        // With NO_RESPONSE the server accepts the request but never answers, so the one-second
        // client timeout fires.
        server.socketPolicy = SocketPolicy.NO_RESPONSE
        fragment.run { overlayTitle() == app.getString(R.string.MJCS_progress_timeout_title) }
        // Once the server is stopped, the next submission cannot connect, which brings up the
        // unreachable overlay.
        server.stop()
        fragment.run { overlayTitle() == app.getString(R.string.MJCS_progress_unreachable_title) }
        // The timeout and unreachable cases only show overlays; the listener got no error codes
        // after the 409.
        assertEquals(listOf("code 409"), events.filter { it.startsWith("code") })
    }
}
