/*
 * Robolectric runs of the customer journey screen against a local identity server over https, with
 * a bound event service and an app listener that records every step, error, fatal error and
 * result. Tests launch the screen through its start method, then use the capture helper to walk
 * through camera and preview steps. They poll the main looper until the listener or the shown
 * fragment reaches the expected point. Camera frames come from the static Device.image, which
 * tests swap to steer capture and which stop() clears. Server hooks decide the image checks and
 * connection drops, and each test sets its own definitions on the server.
 */
package com.wellenix.mjcs.customerJourney

import android.Manifest
import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Color
import android.nfc.NfcManager
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import app.action.NextAction
import app.analysis.DocumentFrames
import app.analysis.IssueType
import app.camera.CameraFragment
import app.journey.model.JourneyResult
import app.journey2.JourneyConfig
import app.journey2.JourneyError
import app.journey2.MetadataFactory
import app.journey2.TripleScanFragment
import app.journey3.Credentials
import app.journey3.KeyValueEntry
import app.scan.IssueConfigs
import app.scan.PreferencesProvider
import com.app.payangelpro.R
import com.google.gson.Gson
import com.readid.nfc.activities.NFCActivity
import com.wellenix.cameracontroller.view.FrameCameraView
import com.wellenix.mjcs.MjcsEventService
import core.CustomerJourneyListener
import core.JourneyDefinitionMapper
import identityserver.IdentityServer
import io.fotoapparat.hardware.Device
import java.time.Duration
import normevo.NormeVoFragment
import okhttp3.mockwebserver.SocketPolicy
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import journey.JourneyStep as RequiredStep

@RunWith(RobolectricTestRunner::class)
class CustomerJourneyActivityTest {

    /** On https: the NFC step refuses plain http. */
    private val server = IdentityServer().addUser("user", "secret").start(https = true)
    /**
     * steps may repeat one action, for example on a retry, so tests compare steps.distinct().
     */
    private val app = RuntimeEnvironment.getApplication()
    private val steps = mutableListOf<String>()
    private val errors = mutableListOf<JourneyError>()
    private val fatal = mutableListOf<JourneyError>()
    private var result: JourneyResult? = null
    /**
     * Set in bindService before each test, as the service is rebuilt every time.
     */
    private lateinit var service: MjcsEventService

    /** The app's listener: it adds one entry to every upload and records what it hears. */
    private val listener = object : CustomerJourneyListener {
        override fun onDocument(document: MetadataFactory, action: NextAction): MetadataFactory {
            // The entry added here must appear in the journey result, which proves uploads pass
            // through the listener.
            document.metadata.add(KeyValueEntry("APP_ENTRY", action.name))
            return document
        }

        override fun onError(error: JourneyError) { errors += error }
        override fun onJourneyResult(result: JourneyResult) { this@CustomerJourneyActivityTest.result = result }
        override fun onFatalError(error: JourneyError) { fatal += error }
        override fun onJourneyStep(step: RequiredStep) { steps += step.requiredAction }
    }

    @Before
    fun bindService() {
        // The listener is attached before the binder is registered, so the journey's first events
        // already reach it.
        service = Robolectric.setupService(MjcsEventService::class.java)
        service.customerJourneyListener = listener
        shadowOf(app).setComponentNameAndServiceForBindService(
            ComponentName(app, MjcsEventService::class.java), service.onBind(null)
        )
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        // A plain white frame is the default picture; tests that need a card replace it.
        Device.image = Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.WHITE) }
    }

    @After
    fun stop() {
        // The mapper, the PreferencesProvider store (which holds journeyDefId), the camera image
        // and the server are all reset so one test cannot steer the next.
        service.journeyDefinitionMapper = null
        PreferencesProvider.getPreferences(app).edit().clear().commit()
        Device.image = null
        server.stop()
    }

    /**
     * Holds the last launched controller, used by the timeout message and to recreate the screen.
     */
    private var current: ActivityController<CustomerJourneyActivity>? = null

    private fun launch(credentials: Credentials = Credentials("user", "secret")): CustomerJourneyActivity {
        val caller = Robolectric.buildActivity(Activity::class.java).setup().get()
        val config = JourneyConfig.JourneyConfigBuilder(server.baseUrl, credentials).build()
        // start only records an intent on the caller; the screen itself is built from that intent.
        CustomerJourneyActivity.start(caller, config)
        val intent = shadowOf(caller).nextStartedActivity
        return Robolectric.buildActivity(CustomerJourneyActivity::class.java, intent).setup().also { current = it }.get()
    }

    private fun await(what: String, done: () -> Boolean) {
        // Up to 750 polls with 20 ms sleeps, about 15 s of waiting, as the server answers on other
        // threads.
        repeat(750) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(20)
        }
        // On timeout the message lists steps, errors, fatal codes and the shown fragment to show
        // where the journey stopped.
        throw AssertionError("timed out waiting for $what; steps $steps, errors ${errors.map { it.code to it.message }}, fatal ${fatal.map { it.code }}, last ${current?.get()?.shown()}")
    }

    private fun json() = Gson().toJson(result)

    private fun CustomerJourneyActivity.shown(): Fragment? =
        supportFragmentManager.findFragmentById(R.id.journey_fragment_container)

    private fun CustomerJourneyActivity.visible(id: Int) = findViewById<View>(id)!!.visibility == View.VISIBLE

    /** Waits for the camera of [action], takes a picture and, for a document, confirms the preview. */
    private fun CustomerJourneyActivity.capture(action: String) {
        await("$action camera") { steps.lastOrNull() == action && shown() is CameraFragment }
        (shown() as CameraFragment).capturePhoto()
        // Selfie and passive liveness photos go on without a preview to confirm.
        if (action != "SELFIE" && action != "PASSIVE_LIVENESS") {
            await("preview") { shown() is NormeVoFragment }
            shown()!!.requireView().findViewById<View>(R.id.submitButton)!!.performClick()
        }
    }

    @Test
    fun documentAndSelfieJourneyEndsWithTheResultCarryingTheListenersData() {
        server.addDefinition("d1", "Standard", "FRONTSIDE", "BACKSIDE", "SELFIE")
        val activity = launch()
        activity.capture("FRONTSIDE")
        activity.capture("BACKSIDE")
        activity.capture("SELFIE")
        await("result") { result != null }

        // The three required actions come in definition order, and the finished screen reports
        // Passed.
        assertEquals(listOf("FRONTSIDE", "BACKSIDE", "SELFIE"), steps.distinct())
        assertEquals("Passed", result!!.highLevelResult)
        assertTrue(json(), json().contains("\"Name\":\"APP_ENTRY\""))
        assertTrue(activity.isFinishing)
        assertTrue(errors.isEmpty() && fatal.isEmpty())
    }

    @Test
    fun blurredFrontShowsItsMessageThenGoodCardsAreCapturedByThemselvesAndTheAddressCameraShowsA4() {
        server.addDefinition("d1", "Address", "FRONTSIDE", "BACKSIDE", "ADDRESSDOCUMENT")
        val uploads = mutableListOf<ByteArray>()
        // Every uploaded image is recorded and given no failed checks.
        server.imageCheck = { uploads += it; emptySet() }
        val card = DocumentFrames.document(540, 720)
        fun upright(luma: ByteArray) = Bitmap.createBitmap(540, 720, Bitmap.Config.ARGB_8888).apply {
            // Each luma byte is masked to 0–255 and used for red, green and blue; for example,
            // byte -1 becomes 255, which is white.
            setPixels(IntArray(540 * 720) { (luma[it].toInt() and 0xFF).let { v -> Color.rgb(v, v, v) } }, 0, 540, 0, 0, 540, 720)
        }
        Device.image = upright(DocumentFrames.blurred(card, 540, 720))
        val activity = launch()
        // The camera's frames come every 100 ms of the main looper's clock.
        fun run(what: String, done: () -> Boolean) = await(what) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); done() }
        val blur = activity.getString(IssueConfigs.getConfig(IssueType.BLUR)!!.messageRes)
        run("blur message") { activity.shown()?.view?.findViewById<TextView>(R.id.info_message)?.text?.toString() == blur }

        // Once the sharp card is shown, both sides are captured from frames alone, without
        // capturePhoto.
        Device.image = upright(card)
        // Both sides are captured from frames alone; the address camera processes no frames.
        run("address camera") { steps.lastOrNull() == "ADDRESSDOCUMENT" && activity.shown() is CameraFragment }
        assertEquals(listOf("FRONTSIDE", "BACKSIDE", "ADDRESSDOCUMENT"), steps.distinct())
        // Only the two card sides were uploaded by this point, as the address camera processes no
        // frames.
        assertEquals(2, uploads.size)
        val camera = activity.shown()!!.requireView()
        assertEquals("a4_template", camera.findViewById<FrameCameraView>(R.id.frameCameraView)!!.template)
        assertEquals(1, camera.findViewById<ViewGroup>(R.id.lifecycle_template_container)!!.childCount)
        activity.capture("ADDRESSDOCUMENT")
        await("result") { result != null }
    }

    @Test
    fun rejectedFrontShowsTripleScanWithAttemptsLeftAndFailedChecks() {
        server.addDefinition("d1", "Standard", "FRONTSIDE")
        // Every image fails the blur check, which sends the journey to the triple-scan screen.
        server.imageCheck = { setOf("BlurCheck") }
        val activity = launch()
        activity.capture("FRONTSIDE")
        await("triple scan") { activity.shown() is TripleScanFragment }

        val view = activity.shown()!!.requireView()
        // One rejected attempt leaves two.
        assertEquals("Attempts left: 2", view.findViewById<TextView>(R.id.triple_scan_attempts_left)!!.text.toString())
        val details = view.findViewById<TextView>(R.id.triple_scan_details)!!.text.toString()
        // The details list only failed checks, so blur appears and glare does not.
        assertTrue(details, details.contains("blurred") && !details.contains("glare"))

        // Continue goes back to the front camera for the next attempt.
        server.imageCheck = { emptySet() }
        view.findViewById<View>(R.id.triple_scan_continue)!!.performClick()
        activity.capture("FRONTSIDE")
        await("result") { result != null }
    }

    @Test
    fun aScreenRecreatedOnTripleScanStartsTheJourneyAgain() {
        server.addDefinition("d1", "Standard", "FRONTSIDE")
        server.imageCheck = { setOf("BlurCheck") }
        launch().capture("FRONTSIDE")
        await("triple scan") { current!!.get().shown() is TripleScanFragment }

        // Recreating the screen while triple scan is shown starts the journey again at the front
        // camera.
        val recreated = current!!.recreate().get()
        await("front camera again") { recreated.shown() is CameraFragment }
    }

    /** A FRONTSIDE, NFC, SELFIE journey whose chip screen [reader] acts on; it must end with the result. */
    private fun nfcJourney(birthDate: String, reader: (ActivityController<out Activity>) -> Unit) {
        server.addDefinition("d1", "Chip", "FRONTSIDE", "NFC", "SELFIE")
        // The chip step needs document number, birth date and expiry from the front side's
        // extracted fields.
        server.extractedFields.putAll(mapOf("DocumentNumber" to "P1234567", "BirthDate" to birthDate, "ExpiryDate" to "2031-07-01"))
        // NFC is declared and its adapter enabled, or the chip step could not run.
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_NFC, true)
        shadowOf((app.getSystemService(Context.NFC_SERVICE) as NfcManager).defaultAdapter).setEnabled(true)
        val activity = launch()
        activity.capture("FRONTSIDE")
        var chip: Intent? = null
        await("chip screen") {
            // The chip screen is started for result; queued intents are drained until it appears.
            chip = generateSequence { shadowOf(activity).nextStartedActivityForResult?.intent }
                .firstOrNull { it.component!!.className == NFCActivity::class.java.name }
            chip != null
        }
        val screen = Robolectric.buildActivity(NFCActivity::class.java, chip).setup()
        reader(screen)
        await("chip answer") { screen.get().isFinishing }
        // The chip screen's result is handed back by hand because Robolectric does not deliver it.
        shadowOf(activity).receiveResult(chip, shadowOf(screen.get()).resultCode, shadowOf(screen.get()).resultIntent)
        activity.capture("SELFIE")
        await("result") { result != null }
        assertEquals(listOf("FRONTSIDE", "NFC", "SELFIE"), steps.distinct())
    }

    @Test
    fun aChipReadReachesTheServerAndTheJourneyGoesOnToTheSelfie() {
        // Two seconds on the main looper let the chip screen finish its read and answer.
        nfcJourney("1985-03-14") { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)) }
        // A successful read adds the chip's document number to the result.
        assertTrue(json(), json().contains("{\"Name\":\"NfcDocumentNumber\",\"Value\":\"P1234567\"}"))
    }

    @Test
    fun aRefusedChipIsSkippedAndTheJourneyGoesOnToTheSelfie() {
        // A birth date that is not a real calendar day makes the chip refuse; the journey goes on
        // without chip data.
        nfcJourney("1985-02-30") { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)) }
        assertTrue(json(), !json().contains("NfcDocumentNumber"))
    }

    @Test
    fun severalDefinitionsGoThroughTheMapperAndRestartWithTheChosenOne() {
        server.addDefinition("d1", "Long", "FRONTSIDE", "BACKSIDE")
        server.addDefinition("d2", "Short", "FRONTSIDE")
        // The mapper picks the last definition, the one with only a front side.
        service.journeyDefinitionMapper = object : JourneyDefinitionMapper {
            override fun chooseDefinitionId(definitions: List<app.journey.JourneyDefinition>) =
                definitions.last().journeyDefinitionId
        }
        val activity = launch()
        activity.capture("FRONTSIDE")
        await("result") { result != null }

        // The chosen id is stored under journeyDefId and also shows up in the result.
        assertEquals("d2", PreferencesProvider.getPreferences(app).getString("journeyDefId", null))
        assertTrue(json(), json().contains("\"Value\":\"d2\""))
    }

    @Test
    fun definitionsRefusedWith401StartTheJourneyAtTheFrontCamera() {
        server.addDefinition("d1", "Standard", "FRONTSIDE")
        service.journeyDefinitionMapper = object : JourneyDefinitionMapper {
            override fun chooseDefinitionId(definitions: List<app.journey.JourneyDefinition>) = ""
        }
        // The stale token makes the server refuse definitions with 401, yet the journey still
        // reaches the front camera with its overlay hidden.
        val activity = launch(Credentials("user", "secret", token = "stale"))
        await("front camera") { activity.shown() is CameraFragment && !activity.visible(R.id.journey_overlay) }
    }

    @Test
    fun dataChecksShowTheirErrorAndThenSucceed() {
        server.addDefinition("d1", "Address", "FRONTSIDE", "DATACHECKS")
        val activity = launch()
        activity.capture("FRONTSIDE")
        await("address form") { activity.visible(R.id.journey_data_checks) }

        // Without a house name the server asks for the data checks again.
        activity.findViewById<EditText>(R.id.journey_data_checks_post_code)!!.setText("AB1 2CD")
        activity.findViewById<View>(R.id.journey_data_checks_submit)!!.performClick()
        // After the rejected form, the error and the form are shown again, submit is re-enabled
        // and the progress indicator is hidden.
        await("second ask") { activity.visible(R.id.journey_data_checks_error) && activity.visible(R.id.journey_data_checks) }
        assertTrue(activity.findViewById<View>(R.id.journey_data_checks_submit)!!.isEnabled)
        assertTrue(!activity.visible(R.id.journey_data_checks_progress))

        activity.findViewById<EditText>(R.id.journey_data_checks_house)!!.setText("12")
        activity.findViewById<EditText>(R.id.journey_data_checks_street)!!.setText("High Street")
        activity.findViewById<EditText>(R.id.journey_data_checks_post_code)!!.setText("AB1 2CD")
        activity.findViewById<EditText>(R.id.journey_data_checks_town)!!.setText("Leeds")
        // The next request loses its connection; the form must show its error and stay usable.
        server.socketPolicy = SocketPolicy.DISCONNECT_AFTER_REQUEST
        activity.findViewById<View>(R.id.journey_data_checks_submit)!!.performClick()
        await("data-checks error") { activity.visible(R.id.journey_data_checks_error) }
        assertTrue(activity.findViewById<View>(R.id.journey_data_checks_submit)!!.isEnabled)

        // With the policy cleared the same answers go through and appear in the result.
        server.socketPolicy = null
        activity.findViewById<View>(R.id.journey_data_checks_submit)!!.performClick()
        await("result") { result != null }
        assertTrue(json(), json().contains("High Street"))
    }

    @Test
    fun passiveLivenessErrorStaysOnTheStep() {
        server.addDefinition("d1", "Passive", "FRONTSIDE", "PASSIVE_LIVENESS")
        val activity = launch()
        activity.capture("FRONTSIDE")
        await("passive liveness") { steps.lastOrNull() == "PASSIVE_LIVENESS" }
        var checked = 0
        server.imageCheck = { checked++; setOf("LivenessCheck") }
        activity.capture("PASSIVE_LIVENESS")
        // The failed check is answered once and the progress indicator is hidden again.
        await("failed answer") { checked == 1 && !activity.visible(R.id.journey_progress) }
        // The short sleep gives any late move to another step time to appear before the checks.
        Thread.sleep(200)

        // The same camera stays up; the journey neither moves on nor reports an error.
        assertEquals(listOf("FRONTSIDE", "PASSIVE_LIVENESS"), steps.distinct())
        assertTrue(activity.shown() is CameraFragment)
        assertTrue(errors.isEmpty())

        server.imageCheck = { emptySet() }
        (activity.shown() as CameraFragment).capturePhoto()
        await("result") { result != null }
    }

    @Test
    fun networkErrorsShowTheErrorScreenAndReachTheApp() {
        server.addDefinition("d1", "Standard", "FRONTSIDE", "BACKSIDE")
        // A dropped connection (9999) goes to the app and the error screen; retrying against an
        // unreachable server shows the 9997 message.
        val activity = launch()
        // The dropped connection on the front upload gives error 9999, reported to the listener
        // and shown on the error screen.
        server.socketPolicy = SocketPolicy.DISCONNECT_AFTER_REQUEST
        activity.capture("FRONTSIDE")
        await("error screen") { activity.visible(R.id.journey_error) }
        assertEquals(9999, errors.single().code)

        // With the server stopped, the retry cannot connect and the screen shows the 9997 message.
        server.stop()
        activity.findViewById<View>(R.id.journey_error_retry)!!.performClick()
        await("9997") { activity.visible(R.id.journey_error) }
        assertEquals(
            activity.getString(R.string.journey_error_9997),
            activity.findViewById<TextView>(R.id.journey_error_message)!!.text.toString()
        )
    }

    @Test
    fun leavingTheJourneyGivesCode4() {
        server.addDefinition("d1", "Standard", "FRONTSIDE")
        val activity = launch()
        await("front camera") { activity.shown() is CameraFragment }
        // Going back asks for confirmation; the positive button ends the journey.
        activity.onBackPressedDispatcher.onBackPressed()
        val dialog = ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()

        // Leaving reports exactly one fatal error with code 4 and no ordinary error.
        assertEquals(4, fatal.single().code)
        assertTrue(errors.isEmpty())
        assertTrue(activity.isFinishing)
    }
}
