// Stand-in for the fotoapparat camera library (not served by any registry): the device and its cameras.
// The camera is a device: what it sees is the image the run or test hands it through [c_2.image].
package ic

import android.graphics.Bitmap
import io.fotoapparat.characteristic.LensPosition

/** The phone's cameras; [a] gives the one the lens selector picks. */
class c_2(private val lensSelector: (Iterable<LensPosition>) -> LensPosition?) {
    private var selected: CameraDevice? = null

    fun hasLens(selector: (Iterable<LensPosition>) -> LensPosition?): Boolean = selector(LENSES) in LENSES

    /** The selected camera; throws [hc.c_2] when no camera matches the selector. */
    fun a(): CameraDevice = selected ?: run {
        val lens = lensSelector(LENSES)
        if (lens == null || lens !in LENSES) throw hc.c_2("No camera matches the lens position selector")
        CameraDevice(lens).also { selected = it }
    }

    companion object {
        private val LENSES = listOf<LensPosition>(LensPosition.Back, LensPosition.Front)

        /** What the cameras see, upright; a plain grey picture until one is given. */
        @JvmStatic
        var image: Bitmap? = null
    }
}
