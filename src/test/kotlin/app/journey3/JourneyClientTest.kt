/*
 * Exercises JourneyClient end to end against an in-process IdentityServer and, for edge cases,
 * against bare MockWebServer instances. Every callback object puts one Answer into a single
 * blocking queue, with the error code attached on failure, and answer takes the next one; each
 * call must therefore be followed by exactly one answer, in call order. The client writes the
 * login token into the Credentials object it was given, and later calls reuse it. The tests walk
 * journeys through document upload, liveness, passive liveness, skipping NFC, data checks and the
 * final journey result, and also cover network and credential failures.
 */
package app.journey3

import android.graphics.Bitmap
import app.action.NextAction
import app.action.QualityChecks.ScanStatus
import app.journey.JourneyDefinition
import app.journey.model.JourneyResult
import app.liveness2.PassiveLivenessError
import app.scan.DocumentException
import app.scan.processJourney
import app.scan.result.ResultStatus
import app.state.ActionResultState
import app.state.AggregatedResult
import callback.JourneyDefinitionCallback
import callback.ResultCallback
import com.renvovo.idscan.bento.enterprice.data.RequestDataChecks
import com.renvovo.idscan.bento.enterprice.listeners.OnGetJourneyListener
import identityserver.IdentityServer
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.SocketPolicy
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.concurrent.LinkedBlockingQueue

@RunWith(RobolectricTestRunner::class)
class JourneyClientTest {
    /**
     * A code of 0 marks a success; on an error the value holds the message and code holds the
     * error number.
     */
    private class Answer(val value: Any?, val code: Int = 0)

    private val server = IdentityServer().addUser("user", "secret").start()
    private val answers = LinkedBlockingQueue<Answer>()
    private val credentials = Credentials("user", "secret")

    private val documents = object : DocumentCallback {
        override fun onSuccess(entryResult: PersonEntryResult?) = answers.put(Answer(entryResult))
        override fun onError(errorNum: Int, message: String) = answers.put(Answer(message, errorNum))
    }

    private fun <T> results() = object : ResultCallback<T> {
        override fun onSuccess(result: T) = answers.put(Answer(result))
        override fun onError(code: Int, message: String) = answers.put(Answer(message, code))
    }

    private val definitions = object : JourneyDefinitionCallback {
        override fun onSuccess(list: List<JourneyDefinition>) = answers.put(Answer(list))
        override fun onError(code: Int, message: String) = answers.put(Answer(message, code))
    }

    private val journeys = object : OnGetJourneyListener {
        override fun onGetJourney(journeyResult: JourneyResult?) = answers.put(Answer(journeyResult))
        override fun onError(code: Int, message: String) = answers.put(Answer(message, code))
    }

    @After
    fun stop() = server.stop()

    private fun client(url: String = server.baseUrl, creds: Credentials = credentials, timeout: Int = 10) =
        JourneyClient.Builder(RuntimeEnvironment.getApplication()).baseUrl(url).credentials(creds)
            .timeoutSeconds(timeout).build()

    /**
     * The test fails when pollOnMain returns null.
     */
    private fun answer(): Answer = answers.pollOnMain() ?: throw AssertionError("no answer")

    private fun entry(): PersonEntryResult = answer().value as PersonEntryResult

    private fun image() = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)

    /**
     * The builder always registers definition "d1"; the selfie flag chooses a selfie or a document
     * image. If an error answer arrives, the cast in entry throws, because the value is then a
     * message string.
     */
    private fun upload(client: JourneyClient, journeyId: String, selfie: Boolean = false): PersonEntryResult {
        val builder = DocumentScanBuilder().withJourneyId(journeyId).addJourneyDefinitionId("d1")
        if (selfie) builder.addSelfieImage(image()) else builder.addDocumentImage(image())
        client.submitDocuments(builder, documents)
        return entry()
    }

    @Test
    fun logsInOnceListsDefinitionsAndReusesTheToken() {
        // Each definition lists its steps in order, and the server walks a journey through them in
        // that order.
        server.addDefinition("d1", "Passport", "FRONTSIDE", "SELFIE").addDefinition("d2", "Id card", "FRONTSIDE", "BACKSIDE")
        val client = client()

        client.getPossibleJourneyDefinitions(definitions)
        @Suppress("UNCHECKED_CAST")
        val list = answer().value as List<JourneyDefinition>
        assertEquals(listOf("Passport", "Id card"), list.map { it.name })
        // After the first call, the shared credentials hold the token from the login.
        val token = credentials.token
        assertNotNull(token)

        client.getPossibleJourneyDefinitions(definitions)
        assertEquals(2, (answer().value as List<*>).size)
        // The second call leaves the token unchanged, which shows that no second login took place.
        assertEquals(token, credentials.token)

        client(creds = Credentials("user", "wrong")).getPossibleJourneyDefinitions(definitions)
        // A fresh Credentials object with a wrong password makes the login fail with code 400.
        assertEquals(400, answer().code)
    }

    @Test
    fun uploadsAnswerTheNextStepAndARejectedImageComesBackForASecondScan() {
        server.addDefinition("d1", "Id card", "FRONTSIDE", "BACKSIDE", "SELFIE")
        val client = client()
        // imageCheck returns the names of the checks that failed; "GlareCheck" makes the first
        // upload fail.
        server.imageCheck = { setOf("GlareCheck") }

        val rejected = upload(client, "j1")
        // The rejected front side comes back as a retry of FRONTSIDE with the Phase type, with
        // glare BAD and sharpness GOOD.
        assertEquals("FRONTSIDE:SECONDSCAN", rejected.requiredAction)
        assertEquals(NextAction.Phase, rejected.requiredActionType)
        assertEquals(ScanStatus.BAD, rejected.qualityChecks.glare)
        assertEquals(ScanStatus.GOOD, rejected.qualityChecks.sharpness)

        server.imageCheck = { emptySet() }
        // Once no check fails, the steps advance in definition order, and the journey finishes
        // after the selfie.
        assertEquals("BACKSIDE", upload(client, "j1").requiredAction)
        assertEquals("SELFIE", upload(client, "j1").requiredAction)
        val done = upload(client, "j1", selfie = true)
        assertEquals(NextAction.Finish, done.requiredActionType)
        assertTrue(done.isFinished)
    }

    @Test
    fun livenessGoesAsOneJsonBodyOrAsMultipartFields() {
        server.addDefinition("d1", "Selfie check", "FRONTSIDE", "LIVENESS", "LIVENESS")
        val client = client()
        // This first upload covers FRONTSIDE, so the next required action is LIVENESS.
        upload(client, "j2")

        // With simpleRequest set, liveness goes as one JSON body; this passes the first LIVENESS
        // step and moves on to the second.
        client.submitLiveness(ScanResult(journeyId = "j2", finalResult = 1), simpleRequest = true, listener = documents)
        assertEquals("LIVENESS", entry().requiredAction)

        val action = object : ActionResultState.Action { override val code = 3 }
        fun outcome(status: ResultStatus): PersonEntryResult {
            val actions = listOf(ActionResultState(action, ResultStatus.Passed, image()))
            // processJourney returns a Deferred; the main looper is idled until it completes, and
            // then await returns its result at once.
            val deferred = client.processJourney(AggregatedResult(status, actions, "sum"), "j2")
            idleMainUntil { deferred.isCompleted }
            return runBlocking { deferred.await() }
        }
        // A Failed aggregate result asks for a second liveness scan, while a Passed one leaves the
        // required action NONE.
        assertEquals("LIVENESS:SECONDSCAN", outcome(ResultStatus.Failed).requiredAction)
        assertEquals("NONE", outcome(ResultStatus.Passed).requiredAction)
    }

    @Test
    fun aSuccessWithoutAnEntryFailsTheAwaitedJourney() {
        // A 204 response carries no entry. The credentials already hold a token, so the one queued
        // response answers the journey call without a login.
        val empty = MockWebServer().apply { enqueue(MockResponse().setResponseCode(204)); start() }
        val client = client(empty.url("/").toString(), Credentials("user", "secret", token = "t"))

        val deferred = client.processJourney(AggregatedResult(ResultStatus.Passed, emptyList(), "sum"), "j4")

        assertTrue(idleMainUntil { deferred.isCompleted })
        // A successful response that carries no entry must end the Deferred with a
        // DocumentException.
        assertThrows(DocumentException::class.java) { runBlocking { deferred.await() } }
        empty.shutdown()
    }

    @Test
    fun passiveLivenessNfcSkipAndDataChecksEndInTheJourneyResult() {
        server.addDefinition("d1", "Full", "FRONTSIDE", "PASSIVE_LIVENESS", "NFC", "DATACHECKS")
        // This field is returned later inside the journey result.
        server.extractedFields["DocumentNumber"] = "X123"
        val client = client()
        upload(client, "j3")

        // Failing the "Face" check refuses the passive liveness and asks for a second scan.
        server.imageCheck = { setOf("Face") }
        client.submitPassiveLiveness("j3", image(), results())
        val refused = entry()
        assertTrue(refused.hasError)
        assertEquals(PassiveLivenessError.LIVENESS_FAILED, refused.passiveLivenessError)
        assertEquals("PASSIVE_LIVENESS:SECONDSCAN", refused.requiredAction)
        server.imageCheck = { emptySet() }
        client.submitPassiveLiveness("j3", image(), results())
        assertEquals(NextAction.Nfc, entry().requiredActionType)

        client.skipNfc("No chip", "j3", results())
        // Skipping NFC succeeds with a null result.
        assertEquals(null, answer().value)
        client.submitDataChecks(RequestDataChecks("j3", "12", "AB1 2CD", "High Street", "Town"), results())
        // The data checks are the last step, so the entry comes back finished.
        assertTrue(entry().isFinished)

        client.getJourney("j3", onGetJourneyListener = journeys)
        val result = answer().value as JourneyResult
        assertEquals("Passed", result.highLevelResult)
        assertEquals(
            mapOf("FRONTSIDE" to "Passed", "PASSIVE_LIVENESS" to "Passed", "NFC" to "Passed", "DATACHECKS" to "Passed"),
            result.parseHighLevelResultDetails()
        )
        assertEquals("X123", result.processedDocuments!!.single().extractedFields!!.single().value)
    }

    @Test
    fun anEmptyTokenWithUserAndPasswordLogsInFirst() {
        server.addDefinition("d1", "Selfie check", "FRONTSIDE", "LIVENESS")
        // An empty token along with a username and password makes each call log in first; the
        // local function builds a new object every time, so no token carries over from one call to
        // the next.
        fun empty() = Credentials("user", "secret", token = "")
        val builder = DocumentScanBuilder().withJourneyId("j5").addDocumentImage(image()).withCredentials(empty())
        client(creds = empty()).submitDocuments(builder, documents)
        assertEquals("LIVENESS", entry().requiredAction)
        client(creds = empty()).submitLiveness(ScanResult(journeyId = "j5", finalResult = 1), true, empty(), documents)
        assertEquals("NONE", entry().requiredAction)
        client(creds = empty()).getJourney("j5", empty(), journeys)
        assertEquals("Passed", (answer().value as JourneyResult).highLevelResult)
    }

    @Test
    fun networkFailuresMapToTheSdkErrorCodes() {
        val token = Credentials("user", "secret", token = "t")
        // A token of "t" skips the login, so the definitions call is the request that fails. The
        // test expects 9998 for no response within the one-second timeout, 9999 for the malformed
        // body "[", and 9997 for a server that has been stopped.
        server.socketPolicy = SocketPolicy.NO_RESPONSE
        client(creds = token, timeout = 1).getPossibleJourneyDefinitions(definitions)
        assertEquals(9998, answer().code)

        val garbled = MockWebServer().apply { enqueue(MockResponse().setBody("[")); start() }
        client(garbled.url("/").toString(), token).getPossibleJourneyDefinitions(definitions)
        assertEquals(9999, answer().code)
        garbled.shutdown()

        val closed = server.baseUrl
        server.stop()
        client(closed, token).getPossibleJourneyDefinitions(definitions)
        assertEquals(9997, answer().code)
    }

    @Test
    fun callsWithoutUsableCredentialsAreRefused() {
        // This client is built with no credentials.
        val bare = JourneyClient.Builder(RuntimeEnvironment.getApplication()).baseUrl(server.baseUrl).build()
        // refused requires an IllegalArgumentException whose message starts with the given prefix;
        // a call that returns normally reaches fail, whose AssertionError is not caught here.
        fun refused(message: String, call: () -> Unit) = try {
            call()
            fail("expected $message")
        } catch (e: IllegalArgumentException) {
            assertTrue(e.message, e.message!!.startsWith(message))
        }

        // These refusals are thrown synchronously, before anything is queued: the three calls
        // without credentials expect 80001, getJourney without credentials expects 80002, and
        // explicitly empty credentials or an empty username produce text messages.
        refused("80001") { bare.skipNfc("reason", "j", results()) }
        refused("80001") { bare.submitDataChecks(RequestDataChecks("j", "1", "p", "s", "t"), results()) }
        refused("80001") { bare.submitLiveness(ScanResult(), listener = documents) }
        refused("80002") { bare.getJourney("j", onGetJourneyListener = journeys) }
        refused("Invalid argument: Credentials provided empty") {
            bare.getJourney("j", Credentials("", ""), journeys)
        }
        refused("Invalid argument: parameter userName") {
            client(creds = Credentials("", "")).submitDocuments(DocumentScanBuilder().addDocumentImage(image()), documents)
        }
    }
}
