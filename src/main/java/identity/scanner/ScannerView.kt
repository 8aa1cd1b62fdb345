/*
 * Lists the calls a presenter makes back to the scanner screen: progress, issue states, stopping
 * and resetting scanning, showing results or bitmaps, finishing with a bitmap, and coded messages.
 */
package identity.scanner

import android.graphics.Bitmap
import app.analysis.AnalysisResult
import app.analysis.IssueType

/**
 * The document scanner screen as [IdentityScanner] drives it.
 */
interface ScannerView {
    fun startProcessing()
    fun hideProgress()
    fun showStateIssue(state: IssueType)
    fun stopScanning()
    fun showBitmap(bitmap: Bitmap)
    fun showResult(result: AnalysisResult)
    fun finishWithBitmap(bitmap: Bitmap)
    fun setCaptureEnabled(enabled: Boolean)
    fun showMessage(code: Int, message: String)
    fun resetScanner()
    fun showNoDocument()
}
