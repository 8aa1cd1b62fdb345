package app.analysis

interface FrameAnalyzer {
    /**
     * Starts analysing an NV21 frame that the camera turned [rotation] degrees clockwise; the
     * result's image is upright. Returns false when the frame is dropped because the previous one
     * is still being analysed.
     */
    fun analyzeFrame(frame: ByteArray, width: Int, height: Int, rotation: Int): Boolean

    /**
     * Drops the analysis in progress; its result is not reported.
     */
    fun cancel()
}
