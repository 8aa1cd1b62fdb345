/*
 * Connects camera frames to a frame analyzer, quality checks and the scanner view, and decides
 * when a scan is finished. Each frame goes from onFrameReady to the analyzer, which is given this
 * instance as its controller; analysis results come back through onPerformingFinished into
 * QualityChecker. QualityChecker is given one callback for issues and one for success, and both
 * launch their view work on a main-thread scope tied to job. The flags isEnabled,
 * isProcessingFinished and isStillCaptureProcessing are shared across these callbacks so that a
 * result is shown only once, and never while a still capture is running.
 */
package identity.scanner

import android.graphics.Bitmap
import app.analysis.AnalysisResult
import app.analysis.FrameAnalyzer
import app.analysis.FrameAnalyzerImpl
import app.analysis.IssueType
import app.analysis.ScannerController
import app.device.Analytics
import app.liveness.support.LivenessLogger as Logger2
import app.metadata.MetadataHandler
import app.scan.DocumentExtractor
import app.scan.QualityCheckErrorHandler
import app.scan.QualityChecker
import app.scan.ScannerType
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

internal class IdentityScanner(
    private val mView: ScannerView,
    private val sScannerType: ScannerType
) : ScannerPresenter, ScannerController {

    companion object {
        private val tag  = IdentityScanner::class.java.simpleName
    }

    /**
     * The cast throws ClassCastException if Analytics.metadata is not a MetadataHandler.
     */
    private val performer = Analytics.metadata as MetadataHandler
    private var isEnabled = true
    /**
     * This is set once, when a result is accepted, and is never cleared here. It stops any later
     * issue reports from touching the view.
     */
    private var isProcessingFinished = false
    /**
     * This is true from onStillCaptureStarted until onStillCaptureFinished or onNormeVoFinished,
     * or until an extraction finds no document. While it is true, automatic finishing is blocked.
     */
    private var isStillCaptureProcessing = false
    private var isClosing = false
    private val bitmapProcessor : DocumentExtractor = DocumentExtractor()

    /**
     * This is the parent of every coroutine launched through CoroutineScope(dispatcher).
     * Cancelling it in destroy stops pending work, including the 2-second delay before a result is
     * shown. Any later launch on this scope starts already cancelled.
     */
    private val job = Job()
    private val dispatcher = Dispatchers.Main + job
    /**
     * The analyzer receives this instance while it is still being constructed, so it must only be
     * declared after the fields it may rely on.
     */
    private val frameAnalyzer : FrameAnalyzer = FrameAnalyzerImpl(this)

    //region Public API
    override fun destroy() {
        Logger2.info(tag, "destroyCalled()")
        job.cancel()
        dispatcher.cancel()
        mView.hideProgress()
    }

    override fun onCapture(bitmap: Bitmap) {
        performer.captureMode = MetadataHandler.CaptureMode.MANUAL_CAPTURE
        // SELFIE returns the raw bitmap at once. FRONT, BACK and PROOF_OF_ADDRESS only reset
        // issues, lock capture and show the bitmap. Every other type runs document extraction
        // first.
        when (sScannerType.type) {
            ScannerType.CaptureType.SELFIE -> {
                finishWithResultBitmap(bitmap)
            }
            ScannerType.CaptureType.FRONT, ScannerType.CaptureType.BACK, ScannerType.CaptureType.PROOF_OF_ADDRESS -> { // ID card or proof of address
                // Processing happening asynchronously, with showing bitmap immediately
                QualityCheckErrorHandler.reset()
                mView.setCaptureEnabled(false)
                mView.showBitmap(bitmap)
            }
            else -> {
                processBitmap(bitmap)
            }
        }
    }

    override fun cancelCapture() {
        frameAnalyzer.cancel()
    }

    override fun onCaptureStarted() {
        isClosing = true
    }

    override fun onNormeVoFinished(result: Bitmap) {
        Logger2.info(tag, "onNormeVoFinish(result: Bitmap)")
        isStillCaptureProcessing = false
        // The copy is made mutable so that the result holds its own editable bitmap rather than
        // the caller's.
        val localResult = result.copy(result.config, true)
        finishWithResult(localResult)
    }

    override fun onError(message: String) {
        mView.showMessage(2, message)
    }

    override fun setEnabled(enabled: Boolean) {
        // Resetting issues every time when scanner is disabled
        if (!enabled) {
            QualityCheckErrorHandler.reset()
            frameAnalyzer.cancel()
        }
        isEnabled = enabled
    }

    override fun onStillCaptureStarted() {
        isStillCaptureProcessing = true
    }

    override fun onPerformingFinished(image: AnalysisResult) {
        // These lookups feed logging only. An issue type missing from the list is logged as null.
        val notInFrameIssue = image.issues.firstOrNull { it.type == IssueType.NOT_IN_FRAME }
        Logger2.debug(tag, "onPerformingFinished() -> State Boundary: ${notInFrameIssue?.isDetected}")

        val blurIssue = image.issues.firstOrNull { it.type == IssueType.BLUR }
        Logger2.debug(tag, "onPerformingFinished() -> State Blur: ${blurIssue?.isDetected}")

        val glareIssue = image.issues.firstOrNull { it.type == IssueType.GLARE }
        Logger2.debug(tag, "onPerformingFinished() -> State GLARE: ${glareIssue?.isDetected}")

        val lowResIssue = image.issues.firstOrNull { it.type == IssueType.LOW_RES }
        Logger2.debug(tag, "onPerformingFinished() -> State LOW_RESOLUTION: ${lowResIssue?.isDetected}")

        Logger2.debug(tag, "onPerformingFinished() -> State isEnabledAlertShow: ${sScannerType.qualityOptions.isEnabledAlertShow}")

        performer.endProcessing()

        QualityChecker.checkQuality(
                image,
                sScannerType,
                performer,
                ::handleDocumentQualityErrors
        ) { onPerformingFinishedSuccess(image) }

        // QualityChecker's callbacks only launch coroutines, so the view updates they start may
        // not have run yet when this log line runs.
        Logger2.debug(tag, "onPerformingFinished() -> Document has no quality issues: ${image.isFinished}}")
    }

    override fun onStillCaptureFinished() {
        isStillCaptureProcessing = false
    }
//endregion

    //region Private helpers

    private fun finishWithResult(bitmap: Bitmap) {
        Logger2.info(tag, "finishWithResult()")
        val result = AnalysisResult(bitmap, true, emptyList(), true)
        mView.showResult(result)
    }

    private fun finishWithResultBitmap(bitmap: Bitmap) {
        Logger2.info(tag, "finishWithResultBitmap()")
        mView.finishWithBitmap(bitmap)
    }

    /**
     * Show the [documentQualityError]
     */
    private fun handleDocumentQualityErrors(documentQualityError: IssueType) {
        // The first two callbacks do nothing once processing has finished, so an issue cannot
        // overwrite a shown result. The third callback re-enables capture without any check.
        CoroutineScope(dispatcher).launch {
            QualityCheckErrorHandler.report(
                    documentQualityError,
                    { state -> if (!isProcessingFinished) mView.showStateIssue(state) },
                    { if (!isProcessingFinished) mView.resetScanner() },
                    { mView.setCaptureEnabled(true) }
            )
        }
    }

    private fun onPerformingFinishedSuccess(result: AnalysisResult) {
        CoroutineScope(dispatcher).launch {
            // A result is accepted only if it is finished, scanning is enabled, no earlier result
            // has been accepted, and no still capture is in progress. For example, a finished
            // frame that arrives between onStillCaptureStarted and onStillCaptureFinished is
            // dropped.
            if (result.isFinished && isEnabled) {
                Logger2.debug(tag, "onPerformingFinished() -> Single Finish -> mIsProcessingFinished: ${isProcessingFinished} mIsStillCaptureProcessing: ${isStillCaptureProcessing} ")
                if (!isProcessingFinished && !isStillCaptureProcessing) {
                    Logger2.debug(tag, "onPerformingFinished() -> Single Finish -> FINISHED")
                    // Disabling first makes any concurrent success coroutine fail the isEnabled
                    // check. The result then appears 2000 ms after scanning stops, unless destroy
                    // cancels the coroutine first.
                    setEnabled(false)
                    isProcessingFinished = true
                    mView.stopScanning()
                    delay(2000)
                    mView.showResult(result)
                }
            }
        }
    }

    /**
     * This returns the launched Job. A null extraction counts as no document: the still-capture
     * flag is cleared so that a new capture can finish.
     */
    private fun processBitmap(bitmap: Bitmap) = CoroutineScope(dispatcher).launch {
        mView.startProcessing()
        val result = bitmapProcessor.extract(bitmap)
        mView.hideProgress()
        if (result != null) {
            // Move to next step
            mView.showBitmap(bitmap)
        } else {
            isStillCaptureProcessing = false
            // Take a new picture
            mView.showNoDocument()
        }
    }
//endregion

    override fun onFrameReady(frame: ByteArray, width: Int, height: Int, rotation: Int) {
        Logger2.debug(tag,"onFrameReady() -> mPerformer.onFrameReady(frame, $width, $height)")
        // Every frame is counted as ready, submitted and processed before it is analyzed, and is
        // also counted as discarded if analyzeFrame returns false.
        performer.onFrameReady()
        performer.onFrameSubmitted()
        performer.onFrameProcessed()
        // This overrides the MANUAL_CAPTURE mode set by onCapture whenever another frame arrives.
        performer.captureMode = MetadataHandler.CaptureMode.SMART_CAPTURE
        if (!frameAnalyzer.analyzeFrame(frame, width, height, rotation)) {
            performer.onFrameDiscarded()
        }
    }

}
