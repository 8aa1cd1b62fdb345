package app.analysis

import app.scan.YuvBitmapDecoder
import app.util.BitmapUtils
import com.elvano.idscan.stickman.SmartCapture
import com.elvano.idscan.stickman.data.SmartCaptureError
import config.ProcessingConfig
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Analyses one frame at a time with SmartCapture off the main thread and reports each result to
 * the listener on the main thread. SmartCapture must have been initialised.
 */
class FrameAnalyzerImpl(
    private val listener: ScannerController,
    private val config: ProcessingConfig = ProcessingConfig()
) : FrameAnalyzer {

    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
    private val busy = AtomicBoolean(false)
    private var job: Job? = null

    override fun analyzeFrame(frame: ByteArray, width: Int, height: Int, rotation: Int): Boolean {
        if (!busy.compareAndSet(false, true)) return false
        job = scope.launch {
            val result = try {
                analyze(frame, width, height, rotation)
            } catch (e: SmartCaptureError) {
                // The frame is dropped; the next one is analysed afresh.
                null
            } finally {
                busy.set(false)
            }
            if (result != null) {
                withContext(Dispatchers.Main) {
                    ensureActive()
                    listener.onPerformingFinished(result)
                }
            }
        }
        return true
    }

    override fun cancel() {
        job?.cancel()
        busy.set(false)
    }

    private fun analyze(frame: ByteArray, width: Int, height: Int, rotation: Int): AnalysisResult {
        val quality = SmartCapture.processImage(frame, width, height, config)
        val issues = quality.failedChecks.mapNotNull { issueOf(it, true) } +
                quality.successfulChecks.mapNotNull { issueOf(it, false) }
        // Turned back as the camera fragment turns its photos, so that the image is upright.
        val bitmap = BitmapUtils.rotate(YuvBitmapDecoder.yuvToBitmap(frame, width, height, JPEG_QUALITY), 360f - rotation)!!
        return AnalysisResult(bitmap, quality.isGood, issues, quality.isDocumentPresent)
    }

    private fun issueOf(check: String, detected: Boolean): QualityIssue? =
        CHECKS[check]?.let { QualityIssue(it, detected) }

    private companion object {
        const val JPEG_QUALITY = 90

        /** SmartCapture's check names and the issue each one reports when it fails. */
        val CHECKS = mapOf(
            "BOUNDARY" to IssueType.NOT_IN_FRAME,
            "SHARPNESS" to IssueType.BLUR,
            "GLARE" to IssueType.GLARE,
            "RESOLUTION" to IssueType.LOW_RES
        )
    }
}
