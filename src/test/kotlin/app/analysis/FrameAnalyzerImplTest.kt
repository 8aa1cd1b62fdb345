/*
 * Runs FrameAnalyzerImpl on synthetic frames under Robolectric and checks which quality issues it
 * flags. Results reach the test through the ScannerController callback, which appends them to
 * results. analyze submits one frame, pumps the main looper until a result arrives and then
 * removes it, so each test reads its results in the order it submitted them. SmartCapture is
 * initialised before each test and disposed after it.
 */
package app.analysis

import com.elvano.idscan.stickman.SmartCapture
import config.ProcessingConfig
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class FrameAnalyzerImplTest {

    private val results = mutableListOf<AnalysisResult>()
    private val analyzer = FrameAnalyzerImpl(object : ScannerController {
        override fun onPerformingFinished(image: AnalysisResult) {
            results += image
        }
    })

    @Before
    fun initSmartCapture() = SmartCapture.init(RuntimeEnvironment.getApplication())

    @After
    fun disposeSmartCapture() = SmartCapture.dispose()

    /** The back camera's frames lie turned 90 degrees clockwise. */
    private fun analyze(frame: ByteArray, width: Int = 720, height: Int = 540): AnalysisResult {
        // The analyzer must accept the frame; if it does not, the test fails here instead of
        // waiting for a result that never comes.
        assertTrue(analyzer.analyzeFrame(frame, width, height, 90))
        DocumentFrames.awaitMain { results.isNotEmpty() }
        return results.removeAt(0)
    }

    private fun AnalysisResult.detected() = issues.filter { it.isDetected }.map { it.type }

    @Test
    fun sharpDocumentFinishesWithoutIssues() {
        val result = analyze(DocumentFrames.document())

        assertTrue(result.isFinished)
        assertTrue(result.isDocumentDetected)
        assertEquals(emptyList<IssueType>(), result.detected())
        // Every IssueType must appear in the list, but none may be marked as detected.
        assertEquals(IssueType.values().toSet(), result.issues.map { it.type }.toSet())
    }

    @Test
    fun eachFaultGivesItsIssue() {
        val document = DocumentFrames.document()
        assertEquals(listOf(IssueType.BLUR), analyze(DocumentFrames.blurred(document)).detected())
        assertEquals(listOf(IssueType.GLARE), analyze(DocumentFrames.withGlare(document)).detected())
        // A 320x240 frame with a 30-pixel margin must raise LOW_RES alone, and it must also keep
        // the result from finishing.
        val small = analyze(DocumentFrames.document(320, 240, 30), 320, 240)
        assertEquals(listOf(IssueType.LOW_RES), small.detected())
        assertFalse(small.isFinished)
        // With margin 0 the card fills the whole frame and touches its edges; this test only
        // requires NOT_IN_FRAME and lets other issues appear.
        val cut = analyze(DocumentFrames.document(margin = 0))
        assertTrue(IssueType.NOT_IN_FRAME in cut.detected())
    }

    @Test
    fun frameWithoutDocumentDoesNotFinish() {
        // A uniform value of 90 gives the frame no edges at all, so no document can be found.
        val result = analyze(ByteArray(720 * 540 * 3 / 2) { 90 })

        assertFalse(result.isDocumentDetected)
        assertFalse(result.isFinished)
    }

    @Test
    fun sharpnessThresholdSettingDecidesBlur() {
        val blurred = DocumentFrames.blurred(DocumentFrames.document())

        // This calls SmartCapture directly, with the sharpness threshold lowered to 5; under that
        // setting the blurred frame passes the SHARPNESS check.
        val lenient = SmartCapture.processImage(blurred, 720, 540, ProcessingConfig(requestId = "r1", sharpnessThreshold = 5))

        assertTrue("SHARPNESS" in lenient.successfulChecks)
    }
}
