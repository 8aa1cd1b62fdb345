/*
 * Tests NfcReadHandler against the identity server, served through MockWebServer on loopback and
 * over TLS by default. Each test uploads a front side for a journey whose definition lists
 * FRONTSIDE, NFC and SELFIE, so the answer puts the chip next and the selfie after it. A refused
 * or failed read makes the handler send a skip request, whose reason the dispatcher records in
 * skips, and then report a failure to the listener. read opens the ReadID screen the handler
 * started, lets the test act on it, waits for it to finish and passes its result back to
 * handleReadIdResult. Results arrive on the main thread, so the queues are read with pollOnMain.
 */
package app.nfc.result

import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.nfc.NfcManager
import android.os.Looper
import androidx.activity.ComponentActivity
import app.action.NextAction
import app.journey3.Credentials
import app.journey3.DocumentCallback
import app.journey3.DocumentScanBuilder
import app.journey3.JourneyClient
import app.journey3.PersonEntryResult
import app.journey3.idleMainUntil
import app.journey3.pollOnMain
import identityserver.IdentityServer
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.net.InetAddress
import java.time.Duration
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class NfcReadHandlerTest {
    /**
     * The three steps in this definition make the chip the next required action and the selfie the
     * one after it.
     */
    private val identity = IdentityServer().addUser("user", "secret")
        .addDefinition("d1", "Passport with chip", "FRONTSIDE", "NFC", "SELFIE")
    /**
     * Holds the Reason value of each skip request, in the order the requests arrive.
     */
    private val skips = LinkedBlockingQueue<String>()
    private val servers = mutableListOf<MockWebServer>()
    /**
     * Each event is a list: the kind, then the error result for failures, then the next action.
     */
    private val events = LinkedBlockingQueue<List<Any?>>()
    private val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()

    private val listener = object : NfcReadHandler.ReadListener {
        override fun onSuccess(nextAction: NextAction?) = events.put(listOf("success", nextAction))
        override fun onFailure(errorResult: ErrorResult?, nextAction: NextAction?) =
            events.put(listOf("failure", errorResult, nextAction))
    }

    init {
        // These extracted fields provide the access data for the chip. Removing or corrupting one
        // of them is how the tests make the read fail.
        identity.extractedFields.putAll(mapOf("DocumentNumber" to "P1234567", "BirthDate" to "1985-03-14",
            "ExpiryDate" to "2031-07-01", "DocumentType" to "Passport"))
        // NFC starts out supported and enabled. setNfc(false) only turns the adapter off.
        setNfc(true)
    }

    @After
    fun stop() = servers.forEach { it.shutdown() }

    /** The identity server on loopback, keeping the reason of each NFC skip it is sent. */
    private fun serve(https: Boolean = true): String = MockWebServer().run {
        dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                // The reason is read from a copy of the request body, so the body is still whole
                // when identity.dispatch handles the same request.
                if (request.path!!.endsWith("journey/nfc/skip")) {
                    skips.put(Regex("\"Reason\":\"([^\"]*)\"").find(request.body.clone().readUtf8())!!.groupValues[1])
                }
                return identity.dispatch(request)
            }
        }
        // The false argument means no tunnel proxy. The certificate comes from IdentityServer.tls,
        // so the client has to accept it for these calls to work.
        if (https) useHttps(IdentityServer.tls.sslSocketFactory(), false)
        // Port 0 lets the system choose a free port.
        start(InetAddress.getLoopbackAddress(), 0)
        servers.add(this)
        url("/api/").toString()
    }

    private fun client(url: String = serve()) = JourneyClient.Builder(activity).baseUrl(url)
        .credentials(Credentials("user", "secret")).timeoutSeconds(10).build()

    /** Uploads the front side of journey [id]; the server answers that the chip is next, and the selfie after it. */
    private fun frontSide(client: JourneyClient, id: String): PersonEntryResult {
        // Holds either the PersonEntryResult or, on error, the message string. A message makes the
        // cast below fail with a ClassCastException.
        val answers = LinkedBlockingQueue<Any>()
        client.submitDocuments(DocumentScanBuilder().withJourneyId(id).addJourneyDefinitionId("d1")
            .addDocumentImage(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)), object : DocumentCallback {
            override fun onSuccess(entryResult: PersonEntryResult?) = answers.put(entryResult!!)
            override fun onError(errorNum: Int, message: String) = answers.put(message)
        })
        return (answers.pollOnMain() as PersonEntryResult).also {
            assertSame(NextAction.Nfc, it.requiredActionType)
            assertSame(NextAction.Selfie, it.nextRequiredAction)
        }
    }

    /**
     * The FEATURE_NFC flag stays true in every case. Only the default adapter's enabled state
     * changes.
     */
    private fun setNfc(enabled: Boolean) {
        shadowOf(activity.packageManager).setSystemFeature(PackageManager.FEATURE_NFC, true)
        val manager = activity.getSystemService(Context.NFC_SERVICE) as NfcManager
        shadowOf(manager.defaultAdapter).setEnabled(enabled)
    }

    private fun event(): List<Any?> = events.pollOnMain() ?: throw AssertionError("listener not called")

    /**
     * FixedErrorResult is the default type. Each failure must still name Selfie as the next
     * action.
     */
    private fun assertFailure(code: String?, message: String, type: Class<*> = FixedErrorResult::class.java) {
        val (kind, error, action) = event()
        assertEquals("failure", kind)
        error as ErrorResult
        assertEquals(type, error.javaClass)
        assertEquals(code, error.errorCode)
        assertEquals(message, error.message)
        assertSame(NextAction.Selfie, action)
    }

    /** Starts a read, lets [reader] act on the ReadID screen it opened, and hands its answer back. */
    private fun read(handler: NfcReadHandler, entry: PersonEntryResult, reader: (ActivityController<out Activity>) -> Unit) {
        handler.startNfcRead(entry, listener, false)
        // Takes the intent the handler started for a result. The screen's class is then found from
        // that intent's component name.
        val started = shadowOf(activity).nextStartedActivityForResult
        val screen = Class.forName(started.intent.component!!.className).asSubclass(Activity::class.java)
        // setup takes the screen through create, start and resume, as a real launch would.
        val controller = Robolectric.buildActivity(screen, started.intent).setup()
        reader(controller)
        val answer = shadowOf(controller.get())
        // Waits, idling the main looper, until the screen finishes itself; the test fails if it
        // has not done so within 15 s.
        assertTrue(idleMainUntil { controller.get().isFinishing })
        handler.handleReadIdResult(started.requestCode, answer.resultCode, answer.resultIntent, listener)
    }

    /**
     * Moves the main looper's clock forward by the given duration, running the tasks that fall due
     * in that time.
     */
    private fun idle(duration: Duration) = shadowOf(Looper.getMainLooper()).idleFor(duration)

    @Test
    fun refusalsSkipWithTheMessageTheCodeGives() {
        val client = client()
        // Without the expiry date the access data is incomplete, so the handler skips before
        // opening the ReadID screen.
        identity.extractedFields.remove("ExpiryDate")
        NfcReadHandler(activity, client, "j1").startNfcRead(frontSide(client, "j1"), listener, false)
        assertEquals("Access data is null or empty", skips.pollOnMain())
        assertFailure(null, "Access data is null or empty")

        // A plain HTTP server is refused with CONNECTION_ERROR.
        val plain = client(serve(https = false))
        NfcReadHandler(activity, plain, "j2").startNfcRead(frontSide(plain, "j2"), listener, false)
        assertEquals("HTTP not allowed", skips.pollOnMain())
        assertFailure("CONNECTION_ERROR", "HTTP not allowed")

        // With the adapter turned off, the refusal reason is "Device does not support NFC" and the
        // code is NFC_ACCESS_CONTROL_ERROR.
        setNfc(false)
        NfcReadHandler(activity, client, "j3").startNfcRead(frontSide(client, "j3"), listener, false)
        assertEquals("Device does not support NFC", skips.pollOnMain())
        assertFailure("NFC_ACCESS_CONTROL_ERROR", "Device does not support NFC")
        // None of the three refusals opened the ReadID screen.
        assertNull(shadowOf(activity).nextStartedActivityForResult)
    }

    @Test
    fun successfulReadReportsTheNextAction() {
        val client = client()
        // Two seconds of looper time let the screen finish its read.
        read(NfcReadHandler(activity, client, "j1"), frontSide(client, "j1")) { idle(Duration.ofSeconds(2)) }

        assertEquals(listOf("success", NextAction.Selfie), event())
        // A successful read sends no skip request; the test waits one second to confirm none
        // arrives.
        assertNull(skips.poll(1, TimeUnit.SECONDS))
    }

    @Test
    fun failedReadsSkipWithTheReasonThenReportTheFailure() {
        val client = client()
        read(NfcReadHandler(activity, client, "j1"), frontSide(client, "j1")) {
            // Pausing and stopping the screen puts it in the background. Two minutes of looper
            // time then pass its background timeout.
            it.pause().stop()
            idle(Duration.ofMinutes(2))
        }
        assertEquals("Background timeout", skips.pollOnMain())
        assertFailure("BACKGROUND_TIMEOUT", "Background timeout", CodedErrorResult::class.java)

        // Back press cancels the read, which is reported as a CancelErrorResult.
        read(NfcReadHandler(activity, client, "j2"), frontSide(client, "j2")) { it.get().onBackPressed() }
        assertEquals("User cancelled error", skips.pollOnMain())
        assertFailure("USER_CANCELLED", "User cancelled error", CancelErrorResult::class.java)
    }

    @Test
    fun failedSkipRequestStillReportsTheOriginalError() {
        val client = client()
        // February 30 is not a real date, so access control on the chip fails.
        identity.extractedFields["BirthDate"] = "1985-02-30"
        // The server knows no journey "unknown", so the skip after the refused chip fails.
        read(NfcReadHandler(activity, client, "unknown"), frontSide(client, "j1")) { idle(Duration.ofSeconds(2)) }

        // The dispatcher records the skip reason before the server rejects the unknown journey.
        assertEquals("Access control error", skips.pollOnMain())
        // Even though the skip request failed, the listener still gets the access control error
        // from the read.
        assertFailure("NFC_ACCESS_CONTROL_ERROR", "Access control error")
    }
}
