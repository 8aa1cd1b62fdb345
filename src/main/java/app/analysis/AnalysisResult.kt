package app.analysis

import android.graphics.Bitmap

/**
 * An analysed frame: its image, whether it is good enough to finish the capture, the outcome of
 * each quality check and whether a document was found in it.
 */
class AnalysisResult(
    val bitmap: Bitmap,
    val isFinished: Boolean,
    val issues: List<QualityIssue>,
    val isDocumentDetected: Boolean
) {
    fun isReady(): Boolean = isFinished

    fun toBitmap(): Bitmap = bitmap
}
