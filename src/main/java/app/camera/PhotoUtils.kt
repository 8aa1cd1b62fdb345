/*
 * Holds three Java-static entry points that accept a possibly null CameraListener and return
 * without doing anything.
 */
package app.camera

import android.graphics.Bitmap

/** No-op default handlers for [CameraListener] events. */
object PhotoUtils {
    @JvmStatic
    fun prepareCapture(cameraListener: CameraListener?) {
    }

    @JvmStatic
    fun requirePhoto(cameraListener: CameraListener?, photo: Bitmap) {
    }

    @JvmStatic
    fun releaseCapture(cameraListener: CameraListener?) {
    }
}
