// Stand-in for the fotoapparat camera library (not served by any registry): a preview frame.
package io.fotoapparat.preview

import io.fotoapparat.parameter.Resolution

/** A preview frame in NV21: [image] is the image data, [size] its size, [rotation] how far clockwise the sensor turns the image. */
class Frame(val size: Resolution, val image: ByteArray, val rotation: Int)
