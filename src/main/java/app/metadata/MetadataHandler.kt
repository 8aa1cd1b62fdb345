package app.metadata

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
}
