package app.camera

/**
 * What a camera screen offers the steps that host it.
 */
interface CameraController {
    /** 0 is the back camera, any other value the front one. */
    var currentFacing: Int

    /** Frames reach the listener only while ready. */
    fun setReady(isReady: Boolean)

    fun start()

    fun stop()
}
