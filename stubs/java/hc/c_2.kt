// Stand-in for the fotoapparat camera library (not served by any registry).
package hc

import camera.exception.CameraException

/** No camera of the device matches the lens selector. */
class c_2(message: String) : CameraException(message)
