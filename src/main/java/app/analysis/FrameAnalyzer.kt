package app.analysis

interface FrameAnalyzer {
    /**
     * Starts analysing an NV21 frame. Returns false when the frame is dropped because the
     * previous one is still being analysed.
     */
    fun analyzeFrame(frame: ByteArray, width: Int, height: Int): Boolean

    /**
     * Drops the analysis in progress; its result is not reported.
     */
    fun cancel()
}
