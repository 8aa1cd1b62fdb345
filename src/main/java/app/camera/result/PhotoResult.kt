package app.camera.result

/**
 * A captured photo: its encoded image and how far that image is turned clockwise from upright.
 */
class PhotoResult(val encodedImage: ByteArray, val rotationDegrees: Int)
