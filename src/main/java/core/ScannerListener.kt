package core

import android.graphics.Bitmap
import app.analysis.AnalysisResult
import identity.scanner.ScanError

/**
 * The app's listener for what the document scanner screen delivers through MjcsEventService: the
 * analysed document image, a photo, or an error (code 6, exit refused, is fatal).
 */
interface ScannerListener {
    fun onImage(result: AnalysisResult)
    fun onBitmap(bitmap: Bitmap)
    fun onError(error: ScanError)
    fun onFatalError(error: ScanError)
}
