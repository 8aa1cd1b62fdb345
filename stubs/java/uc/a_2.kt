// Stand-in for the fotoapparat camera library (not served by any registry): a preview frame.
package uc

import oc.f_2

/** A preview frame in NV21; [a] is the image data, [b] its size. */
class a_2(private val size: f_2, private val image: ByteArray) {
    fun a(): ByteArray = image

    fun b(): f_2 = size
}
