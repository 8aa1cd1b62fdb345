package app.journey2

import androidx.fragment.app.Fragment
import app.liveness2.PassiveLivenessError

/**
 * One screen of the journey that the view shows in its container, with the handlers the journey
 * sets on it. A step that shows errors overrides the showError members.
 */
open class JourneyStep(val fragment: Fragment) {

    /** True once the user has left the step (finished, exited or cancelled it). */
    var isFinished = false
        private set

    private var onExit: () -> Unit = {}
    private var onRetry: () -> Unit = {}
    private var onCancel: () -> Unit = {}
    private var onFinish: () -> Unit = {}

    fun setOnExit(action: () -> Unit) {
        onExit = action
    }

    fun setOnRetry(action: () -> Unit) {
        onRetry = action
    }

    fun setOnCancel(action: () -> Unit) {
        onCancel = action
    }

    fun setOnFinish(action: () -> Unit) {
        onFinish = action
    }

    /** The user goes on from the step. */
    fun finish() {
        isFinished = true
        onFinish()
    }

    /** The step is done and the journey goes on with what it has. */
    fun exit() {
        isFinished = true
        onExit()
    }

    fun retry() = onRetry()

    fun cancel() {
        isFinished = true
        onCancel()
    }

    open fun showError(code: Int) = Unit

    open fun showError(error: PassiveLivenessError) = Unit
}
