package camera.exception

/** A failure of the camera, reported to the screen's error callback. */
open class CameraException(message: String, cause: Throwable? = null) : RuntimeException(message, cause)
