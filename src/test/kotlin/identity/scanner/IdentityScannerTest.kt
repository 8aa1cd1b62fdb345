/*
 * Tests IdentityScanner against a recording fake ScannerView that appends a short string to calls
 * for each method and stores the last result passed to showResult. Setup installs a fresh
 * MetadataHandler into Analytics, resets QualityCheckErrorHandler and initialises SmartCapture,
 * and teardown disposes it. The tests check the routing of manual captures by scanner type. They
 * also check what a sharp document frame and a blurred one lead to. Work is awaited with
 * DocumentFrames.awaitMain until the expected call appears, and metadata counters are checked
 * afterwards.
 */
package identity.scanner

import android.graphics.Bitmap
import android.os.Looper
import app.analysis.AnalysisResult
import app.analysis.DocumentFrames
import app.analysis.IssueType
import app.device.Analytics
import app.metadata.MetadataHandler
import app.scan.QualityCheckErrorHandler
import app.scan.ScannerType
import com.elvano.idscan.stickman.SmartCapture
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class IdentityScannerTest {

    private val calls = mutableListOf<String>()
    private var result: AnalysisResult? = null
    /**
     * A new handler per test instance, so the counters checked below start from this test alone.
     */
    private val metadata = MetadataHandler()

    private val view = object : ScannerView {
        override fun startProcessing() { calls += "startProcessing" }
        override fun hideProgress() { calls += "hideProgress" }
        override fun showStateIssue(state: IssueType) { calls += "issue $state" }
        override fun stopScanning() { calls += "stopScanning" }
        override fun showBitmap(bitmap: Bitmap) { calls += "showBitmap" }
        override fun showResult(result: AnalysisResult) { this@IdentityScannerTest.result = result }
        override fun finishWithBitmap(bitmap: Bitmap) { calls += "finishWithBitmap" }
        override fun setCaptureEnabled(enabled: Boolean) { calls += "captureEnabled $enabled" }
        override fun showMessage(code: Int, message: String) { calls += "message $code" }
        override fun resetScanner() { calls += "resetScanner" }
        override fun showNoDocument() { calls += "noDocument" }
    }

    private val photo = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)

    @Before
    fun setUp() {
        Analytics.metadata = metadata
        QualityCheckErrorHandler.reset()
        SmartCapture.init(RuntimeEnvironment.getApplication())
    }

    @After
    fun tearDown() = SmartCapture.dispose()

    @Test
    fun capturesAreRoutedByType() {
        // Three scanners, each with a different type, each capture the same blank 8x8 photo; the
        // expected list below fixes the order in which all of their calls reach the shared view.
        IdentityScanner(view, ScannerType.Factory.createSelfie(0)).onCapture(photo)
        IdentityScanner(view, ScannerType.Factory.createFrontCamera(0)).onCapture(photo)
        IdentityScanner(view, ScannerType.Factory.createDefault(0)).onCapture(photo)
        // Waits until the processing started by a capture ends with noDocument, the last entry
        // expected.
        DocumentFrames.awaitMain { "noDocument" in calls }

        assertEquals(
            listOf("finishWithBitmap", "captureEnabled false", "showBitmap", "startProcessing", "hideProgress", "noDocument"),
            calls
        )
        // The manual captures must leave the metadata in manual capture mode.
        assertEquals(MetadataHandler.CaptureMode.MANUAL_CAPTURE, metadata.captureMode)
    }

    @Test
    fun sharpDocumentFrameFinishesTheScan() {
        val scanner = IdentityScanner(view, ScannerType.Factory.createFrontCamera(0))

        // A synthetic document frame is handed over with the numbers 720, 540 and 90 as the
        // scanner's other arguments.
        scanner.onFrameReady(DocumentFrames.document(), 720, 540, 90)
        DocumentFrames.awaitMain { "stopScanning" in calls }
        // Advances the main looper two seconds so that any delayed posts run, then checks that
        // stopScanning was still the only call.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000))

        assertEquals(listOf("stopScanning"), calls)
        assertTrue(result!!.isFinished)
        // Exactly one frame submitted and one analysis finished are recorded for the single frame.
        assertEquals(listOf(1, 1), listOf(metadata.framesSubmitted, metadata.analysesFinished))
    }

    @Test
    fun blurredFrameShowsItsIssue() {
        val scanner = IdentityScanner(view, ScannerType.Factory.createFrontCamera(0))

        // The same document, blurred, must yield only a BLUR issue and raise the blur count to 1.
        scanner.onFrameReady(DocumentFrames.blurred(DocumentFrames.document()), 720, 540, 90)
        DocumentFrames.awaitMain { calls.isNotEmpty() }

        assertEquals(listOf("issue BLUR"), calls)
        assertEquals(1, metadata.blurCount)
    }
}
