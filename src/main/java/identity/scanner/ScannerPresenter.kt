/*
 * Declares the callbacks a scanner screen sends its presenter: camera frames with size and
 * rotation, captured and processed bitmaps, still-capture phases, enabling, errors and teardown.
 */
package identity.scanner

import android.graphics.Bitmap

/**
 * What the document scanner screen tells its presenter, [IdentityScanner].
 */
interface ScannerPresenter {
    fun onFrameReady(frame: ByteArray, width: Int, height: Int, rotation: Int)
    fun onCapture(bitmap: Bitmap)
    fun onNormeVoFinished(result: Bitmap)
    fun onCaptureStarted()
    fun onStillCaptureStarted()
    fun onStillCaptureFinished()
    fun cancelCapture()
    fun setEnabled(enabled: Boolean)
    fun onError(message: String)
    fun destroy()
}
