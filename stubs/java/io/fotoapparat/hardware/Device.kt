// Stand-in for the fotoapparat camera library (not served by any registry): the device and its cameras.
// The camera is a device: what it sees is the image the run or test hands it through [Device.image].
package io.fotoapparat.hardware

import android.graphics.Bitmap
import io.fotoapparat.characteristic.LensPosition
import io.fotoapparat.exception.camera.UnsupportedLensException

/** The phone's cameras; [getSelectedCamera] gives the one the lens selector picks. */
class Device(private val lensSelector: (Iterable<LensPosition>) -> LensPosition?) {
    private var selected: CameraDevice? = null

    fun hasLens(selector: (Iterable<LensPosition>) -> LensPosition?): Boolean = selector(LENSES) in LENSES

    /** The selected camera; throws [UnsupportedLensException] when no camera matches the selector. */
    fun getSelectedCamera(): CameraDevice = selected ?: run {
        val lens = lensSelector(LENSES)
        if (lens == null || lens !in LENSES) throw UnsupportedLensException("No camera matches the lens position selector")
        CameraDevice(lens).also { selected = it }
    }

    companion object {
        private val LENSES = listOf<LensPosition>(LensPosition.Back, LensPosition.Front)

        /** What the cameras see, upright; a plain grey picture until one is given. */
        @JvmStatic
        var image: Bitmap? = null
    }
}
