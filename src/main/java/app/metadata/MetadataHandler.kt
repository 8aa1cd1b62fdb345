package app.metadata

import app.action.NextAction
import app.journey3.Metadata

/**
 * Counts what happens during a capture: frames handed to analysis, the quality issues shown, and
 * whether the image came from smart (automatic) or manual capture.
 */
open class MetadataHandler {
    enum class CaptureMode { SMART_CAPTURE, MANUAL_CAPTURE }

    var captureMode = CaptureMode.SMART_CAPTURE

    var framesReady = 0
        private set
    var framesSubmitted = 0
        private set
    var framesProcessed = 0
        private set
    var framesDiscarded = 0
        private set
    var analysesFinished = 0
        private set
    var blurCount = 0
        private set
    var glareCount = 0
        private set
    var lowResCount = 0
        private set
    var notInFrameCount = 0
        private set

    fun onFrameReady() { framesReady++ }
    fun onFrameSubmitted() { framesSubmitted++ }
    fun onFrameProcessed() { framesProcessed++ }
    fun onFrameDiscarded() { framesDiscarded++ }
    fun endProcessing() { analysesFinished++ }
    fun trackBlur() { blurCount++ }
    fun trackGlare() { glareCount++ }
    fun trackLowRes() { lowResCount++ }
    fun trackNotInFrame() { notInFrameCount++ }

    /** The journey step the counts belong to. */
    var step: NextAction = NextAction.DefaultAction
        private set

    /** True once a ready frame has started an upload. */
    var started = false
        private set

    fun setAction(action: NextAction) { step = action }

    fun markStarted() { started = true }

    fun reset() { started = false }

    /** Forgets the counts of the previous step. */
    fun clear() {
        framesReady = 0
        framesSubmitted = 0
        framesProcessed = 0
        framesDiscarded = 0
        analysesFinished = 0
        blurCount = 0
        glareCount = 0
        lowResCount = 0
        notInFrameCount = 0
        started = false
    }

    /** The counts as the metadata entries of an upload. */
    fun entries(): List<Metadata> = listOf(
        "CaptureMode" to captureMode.name,
        "FramesReady" to "$framesReady",
        "FramesSubmitted" to "$framesSubmitted",
        "FramesDiscarded" to "$framesDiscarded",
        "AnalysesFinished" to "$analysesFinished",
        "BlurIssues" to "$blurCount",
        "GlareIssues" to "$glareCount",
        "LowResolutionIssues" to "$lowResCount",
        "NotInFrameIssues" to "$notInFrameCount"
    ).map { (name, value) -> Metadata(name, value, step, Metadata.MetadataType.SIMPLE) }
}
