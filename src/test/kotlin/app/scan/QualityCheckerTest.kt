/*
 * Tests QualityChecker.checkQuality, which looks at an analysis result under a scanner's quality
 * options. It either reports a single issue through the first callback or calls the second one,
 * which the test records as "good". Issues that are reported are counted in a MetadataHandler.
 */
package app.scan

import android.graphics.Bitmap
import app.analysis.AnalysisResult
import app.analysis.IssueType
import app.analysis.QualityIssue
import app.metadata.MetadataHandler
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class QualityCheckerTest {

    private val metadata = MetadataHandler()
    private val reported = mutableListOf<Any>()

    private fun check(scannerType: ScannerType, documentDetected: Boolean, vararg detected: IssueType) {
        // Every IssueType is present in the result, flagged as detected only if it was passed in.
        val issues = IssueType.values().map { QualityIssue(it, it in detected) }
        val result = AnalysisResult(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888), false, issues, documentDetected)
        QualityChecker.checkQuality(result, scannerType, metadata, { reported += it }) { reported += "good" }
    }

    @Test
    fun reportsTheFirstEnabledIssueAndTracksIt() {
        val type = ScannerType.Factory.createFrontCamera(0)

        // With GLARE, BLUR and LOW_RES all detected, BLUR is the one reported.
        check(type, true, IssueType.GLARE, IssueType.BLUR, IssueType.LOW_RES)
        // With blur alerts off, the same frame reports GLARE. With glare off as well, the frame
        // reports "good".
        type.qualityOptions.isEnabledAlertBlur = false
        check(type, true, IssueType.GLARE, IssueType.BLUR)
        type.qualityOptions.isEnabledGlare = false
        check(type, true, IssueType.GLARE, IssueType.BLUR)

        assertEquals(listOf(IssueType.BLUR, IssueType.GLARE, "good"), reported)
        // Each count is 1. The blur that was still detected while its alert was off was not
        // counted.
        assertEquals(listOf(1, 1), listOf(metadata.blurCount, metadata.glareCount))
    }

    @Test
    fun frameIssuesCountOnlyWithADocument() {
        val type = ScannerType.Factory.createFrontCamera(0)

        // Without a detected document neither issue is reported and the frame counts as good.
        check(type, false, IssueType.NOT_IN_FRAME, IssueType.LOW_RES)
        check(type, true, IssueType.LOW_RES)

        assertEquals(listOf("good", IssueType.LOW_RES), reported)
        // NOT_IN_FRAME was never counted, since it was only detected on the frame without a
        // document.
        assertEquals(0, metadata.notInFrameCount)
    }

    @Test
    fun alertsOffReportsNothing() {
        val type = ScannerType.Factory.createFrontCamera(0)
        // Turning off isEnabledAlertShow silences both callbacks, so neither an issue nor "good"
        // is reported.
        type.qualityOptions.isEnabledAlertShow = false

        check(type, true, IssueType.BLUR)
        check(type, true)

        assertEquals(emptyList<Any>(), reported)
    }
}
