package app.camera.result

/**
 * Represents the result of requesting that the camera focus.
 */
sealed class FocusResult {
    /**
     * A fixed toString gives readable log output for these singletons.
     */
    object Focused : FocusResult() {
        override fun toString(): String {
            return "FocusResult.Focused"
        }
    }
    object UnableToFocus : FocusResult() {
        override fun toString(): String {
            return "FocusResult.UnableToFocus"
        }
    }
}
