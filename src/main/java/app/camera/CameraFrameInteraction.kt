/*
 * Contract for the overlay drawn over the camera preview: callers set its status text, swap the
 * frame view along with a FrameViewState, show or check the face and ID switches, and drive the ID
 * and help animations.
 */
package app.camera

import android.animation.Animator
import android.view.View
import app.animation.FrameViewState

/**
 * The frame drawn over the camera preview: status, switches and help animations.
 */
interface CameraFrameInteraction {
    fun setStatusText(status: Boolean)

    /**
     * newView may be null; state is one of DEFAULT, SUCCESS or ERROR.
     */
    fun onFrameViewChanged(newView: View?, state: FrameViewState)

    fun setFaceSwitchState(visible: Boolean, isChecked: Boolean?)

    fun setIdSwitchState(visible: Boolean, isChecked: Boolean?)

    fun startIdAnimation()

    fun setHelpAnimationPlaying(play: Boolean)

    fun setHelpMode(helpMode: Boolean)

    fun setIdAnimationListener(listener: Animator.AnimatorListener)

    fun setManualCaptureStateChangeAction(action: (Boolean) -> Unit)
}
