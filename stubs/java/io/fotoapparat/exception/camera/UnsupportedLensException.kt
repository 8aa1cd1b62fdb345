// Stand-in for the fotoapparat camera library (not served by any registry).
package io.fotoapparat.exception.camera

import camera.exception.CameraException

/** No camera of the device matches the lens selector. */
class UnsupportedLensException(message: String) : CameraException(message)
