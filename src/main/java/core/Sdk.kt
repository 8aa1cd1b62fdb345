package core

/**
 * The SDK's session settings that its screens consult: whether the user may leave a screen (by
 * default not silently: leaving ends the screen with an error to the app), and the flash and focus
 * modes the camera starts with.
 */
object Sdk {
    private val session = Session()

    fun session(): Session = session

    class CameraSettings(val flashMode: Int = 2, val focus: Int = 0)

    class Session(
        private val exitAllowed: Boolean = false,
        private val cameraSettings: CameraSettings = CameraSettings()
    ) {
        fun isExitAllowed(): Boolean = exitAllowed

        fun cameraSettings(): CameraSettings = cameraSettings
    }
}
