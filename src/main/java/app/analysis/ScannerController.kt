package app.analysis

/**
 * Hears the result of each frame a [FrameAnalyzer] analyses, on the main thread.
 */
interface ScannerController {
    fun onPerformingFinished(image: AnalysisResult)
}
