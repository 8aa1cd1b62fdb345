// Stand-in for the fotoapparat camera library (not served by any registry): a preview frame.
package uc

import io.fotoapparat.parameter.Resolution

/** A preview frame in NV21; [a] is the image data, [b] its size, [c] how far clockwise the sensor turns the image. */
class a_2(private val size: Resolution, private val image: ByteArray, private val rotation: Int) {
    fun a(): ByteArray = image

    fun b(): Resolution = size

    fun c(): Int = rotation
}
