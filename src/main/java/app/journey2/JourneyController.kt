package app.journey2

import android.graphics.Bitmap

/**
 * What the journey screen tells the journey: its start and reset, camera events, the manual
 * preview's outcome, the data-checks form and the user's retry, resume and exit.
 */
interface JourneyController {
    fun start()

    fun isRunning(): Boolean

    fun onReset()

    fun onFrame(frame: ByteArray, width: Int, height: Int, rotation: Int)

    fun onCapture(bitmap: Bitmap)

    fun onStop()

    fun onCameraReady()

    fun onNormeVoFinish(bitmap: Bitmap?)

    fun onCameraError(message: String)

    fun setCameraEnabled(enabled: Boolean)

    fun onExit()

    fun onUploadDataChecks(houseNameOrNumber: String, streetName: String, postCode: String, town: String)

    fun retryError()

    fun onResume()

    fun onRetryPending()
}
