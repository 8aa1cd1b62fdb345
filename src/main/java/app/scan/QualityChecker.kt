/*
 * Turns an image analysis result into at most one quality alert, or a good-quality callback, based
 * on the scanner type's quality options. The checks run in a fixed order: not in frame, blur,
 * glare, then low resolution. The first issue that is both enabled and detected goes to
 * showQualityError and is tracked on the metadata handler, and any later issues are ignored.
 */
package app.scan

import app.analysis.AnalysisResult
import app.analysis.IssueType
import app.metadata.MetadataHandler

object QualityChecker{
    fun checkQuality(
        result: AnalysisResult,
        scannerType: ScannerType,
        mjcsMetadata: MetadataHandler,
        showQualityError: (IssueType) -> Unit,
        onGoodImageQuality: () -> Unit
    ) {
        val qualityOptions = scannerType.qualityOptions
        // When alerts are off, neither callback runs, so onGoodImageQuality is not called either.
        if (!qualityOptions.isEnabledAlertShow){
            return
        }

        // Not-in-frame and low-resolution count only when a document was detected; otherwise the
        // chain falls through to the next check.
        if (qualityOptions.isEnabledNotInFrame && result.issues.any {
                it.isDetected && it.type == IssueType.NOT_IN_FRAME
            } && result.isDocumentDetected) {
            showQualityError(IssueType.NOT_IN_FRAME)
            mjcsMetadata.trackNotInFrame()
        } else if (qualityOptions.isEnabledAlertBlur && result.issues.any {
                it.isDetected && it.type == IssueType.BLUR
            }) {
            showQualityError(IssueType.BLUR)
            mjcsMetadata.trackBlur()
        } else if (qualityOptions.isEnabledGlare && result.issues.any {
                it.isDetected && it.type == IssueType.GLARE
            }) {
            showQualityError(IssueType.GLARE)
            mjcsMetadata.trackGlare()
        } else if (qualityOptions.isEnabledDistance && result.issues.any {
                it.isDetected && it.type == IssueType.LOW_RES
            } && result.isDocumentDetected) {
            showQualityError(IssueType.LOW_RES)
            mjcsMetadata.trackLowRes()
        } else {
            onGoodImageQuality()
        }
    }
}
