package app.camera

import android.graphics.Bitmap

/**
 * Events of the camera screen. Capture events default to the no-op handlers of [PhotoUtils].
 */
interface CameraListener {
    fun onCameraReady()

    /** An NV21 preview frame as the sensor lies, turned [rotation] degrees clockwise from upright. */
    fun onFrame(frame: ByteArray, width: Int?, height: Int?, rotation: Int)

    fun onError(e: Exception?)

    fun onCancel() = PhotoUtils.releaseCapture(this)

    fun onCaptureStarted() = PhotoUtils.prepareCapture(this)

    fun onPhotoTaken(photo: Bitmap) = PhotoUtils.requirePhoto(this, photo)
}
