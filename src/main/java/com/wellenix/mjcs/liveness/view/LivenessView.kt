/*
 * Drives a liveness check screen that routes action events to a face outline view and an
 * instructions view. setLivenessAction keeps currentAction: a change of action reshapes the
 * outline and rewrites the instructions, and every event's progress goes to the outline. The
 * outline calls back in two ways. With an arrow position, it moves and rotates the arrow
 * animation. With progress, the caller's listener runs first, and then the instructions switch to
 * a halfway title at the midpoint.
 */
package com.wellenix.mjcs.liveness.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.Button
import androidx.constraintlayout.motion.widget.MotionLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.ContentLoadingProgressBar
import app.common.Constants
import app.common.IntegerIds
import app.common.LayoutIds
import app.common.StringIds
import app.common.ViewIds
import app.liveness.action.LivenessAction
import app.liveness.support.LivenessLogger as Logger2
import app.face.FaceAction
import app.scan.Announcement
import app.scan.postToMainThread
import com.airbnb.lottie.LottieAnimationView
import com.google.android.material.button.MaterialButton
import com.wellenix.mjcs.liveness.view.LivenessInstructionsView.Instructions

class LivenessView : MotionLayout {

    private companion object {
        /**
         * Rotations are in degrees and turn clockwise, as View.rotation does: up is 0, so right,
         * down and left are turns of 90, 180 and 270.
         */
        const val ARROW_UP_ROTATION = 0f
        const val ARROW_DOWN_ROTATION = 180f
        const val ARROW_LEFT_ROTATION = 270f
        const val ARROW_RIGHT_ROTATION = 90f

        /**
         * At 50 percent and above the instructions use the halfway title; the progress listener
         * also checks 49, one below it.
         */
        const val PROGRESS_MID_WAY = 50
    }

    constructor(context: Context, attributeSet: AttributeSet?) : this(context, attributeSet, 0)

    constructor(
        context: Context, attributeSet: AttributeSet? = null, defaultStyle: Int = 0
    ) : super(context, attributeSet, defaultStyle) {
        // Must run first, since the calls below look up child views that exist only after
        // inflation.
        inflate(context, LayoutIds.livenessView, this)
        // Starts in the loading state until the host calls setStartButtonEnabled(true).
        setStartButtonEnabled(false)
        setupFaceOutline()

        // The constructor body runs after property initializers, so this overwrites the 0L default
        // of animationDuration; showInfoPanel uses it for its fade.
        animationDuration = context.resources.getInteger(IntegerIds.animationDuration).toLong()
    }

    private var delayedAnnounceAction: Announcement? = null

    private fun setupFaceOutline() {
        findViewById<LivenessFaceOutlineView>(ViewIds.livenessFaceOutline).apply {
            // The outline gives an anchor point and a direction, and the arrow is placed so one
            // edge meets the point. With a 40 by 60 arrow, RIGHT at (300, 200) gives x = 260 and y
            // = 170: the right edge is on x and the centre is on y.
            onArrowChanged = { x, y, action ->
                val arrow = this@LivenessView.findViewById<LottieAnimationView>(ViewIds.livenessArrow)
                arrow.visibility = View.VISIBLE
                arrow.alpha = 1f
                arrow.rotation = when (action) {
                    LivenessFaceOutlineView.Action.LEFT -> {
                        arrow.x = x
                        arrow.y = y - arrow.height / 2f
                        ARROW_LEFT_ROTATION
                    }
                    LivenessFaceOutlineView.Action.RIGHT -> {
                        arrow.x = x - arrow.width
                        arrow.y = y - arrow.height / 2f
                        ARROW_RIGHT_ROTATION
                    }
                    LivenessFaceOutlineView.Action.DOWN -> {
                        arrow.x = x - arrow.width / 2f
                        arrow.y = y - arrow.height
                        ARROW_DOWN_ROTATION
                    }
                    else -> {
                        arrow.x = x - arrow.width / 2f
                        arrow.y = y
                        ARROW_UP_ROTATION
                    }
                }
            }
        }
    }

    /**
     * Starts as NoAction, so a first event carrying NoAction only forwards progress, while any
     * other first action updates the outline and instructions. The progress listener also reads it
     * to rebuild the title.
     */
    internal var currentAction: FaceAction = FaceAction.NoAction
    private fun showInstructions(action: FaceAction, progressPercentage: Int) {
        var instructions = when (action) {
            FaceAction.TiltStraight -> Instructions(
                -1, StringIds.tiltStraightInstruction, StringIds.instructionSubtitle
            )

            FaceAction.TiltLeft -> Instructions(Constants.tiltLeftIcon, StringIds.tiltLeftInstruction, StringIds.instructionSubtitle)
            FaceAction.TiltRight -> Instructions(Constants.tiltRightIcon, StringIds.tiltRightInstruction, StringIds.instructionSubtitle)
            FaceAction.TiltDown -> Instructions(Constants.tiltDownIcon, StringIds.tiltDownInstruction, StringIds.instructionSubtitle)
            FaceAction.TiltUp -> Instructions(Constants.tiltUpIcon, StringIds.tiltUpInstruction, StringIds.instructionSubtitle)
            FaceAction.Frown -> Instructions(Constants.frownIcon, StringIds.frownInstruction, StringIds.instructionSubtitle)
            FaceAction.Smile -> Instructions(Constants.smileIcon, StringIds.smileInstruction, StringIds.instructionSubtitle)
            FaceAction.NoAction -> Instructions(Constants.noActionIcon, StringIds.noActionInstruction, StringIds.instructionSubtitle)
        }

        // Only the title changes at the midpoint; copy keeps the icon and subtitle. Smile at 50
        // gets smileHalfwayInstruction, Smile at 49 keeps smileInstruction, and actions other than
        // Frown and Smile share halfwayInstruction.
        if (progressPercentage >= PROGRESS_MID_WAY) {
            instructions = instructions.copy(
                title = when (action) {
                    FaceAction.Frown -> StringIds.frownHalfwayInstruction
                    FaceAction.Smile -> StringIds.smileHalfwayInstruction
                    else -> StringIds.halfwayInstruction
                }
            )
        }

        findViewById<LivenessInstructionsView>(ViewIds.livenessInstructions).instructions = instructions
    }

    private fun setAction(action: FaceAction) {
        val faceOutlineView = findViewById<LivenessFaceOutlineView>(ViewIds.livenessFaceOutline)
        // TiltStraight, Frown and Smile share the EXPRESSION outline; NoAction falls to else and
        // leaves the outline's action as it was.
        when (action) {
            FaceAction.TiltStraight,
            FaceAction.Frown,
            FaceAction.Smile -> faceOutlineView.action = LivenessFaceOutlineView.Action.EXPRESSION
            FaceAction.TiltLeft -> faceOutlineView.action = LivenessFaceOutlineView.Action.LEFT
            FaceAction.TiltRight -> faceOutlineView.action = LivenessFaceOutlineView.Action.RIGHT
            FaceAction.TiltUp -> faceOutlineView.action = LivenessFaceOutlineView.Action.UP
            FaceAction.TiltDown -> faceOutlineView.action = LivenessFaceOutlineView.Action.DOWN
            else -> {}
        }
    }

    private var animationDuration : Long = 0L

    private fun setDelayedAnnounceAction(action: Announcement?) {
        delayedAnnounceAction?.announce()
        delayedAnnounceAction = action
    }

    fun removeInfoPanel() {
        // After removal, showInfoPanel finds no panel and does nothing.
        findViewById<MotionLayout>(ViewIds.livenessMotionLayout).removeView(findViewById<ConstraintLayout>(ViewIds.livenessInfoPanel))
    }

    fun showCancelButton() {
        findViewById<Button>(ViewIds.livenessCancelButton).apply { visibility = View.VISIBLE }
    }

    fun setCancelClickedListener(block: () -> Unit) {
        findViewById<Button>(ViewIds.livenessCancelButton).setOnClickListener { block() }
    }

    /**
     * A new action changes the outline and the instructions; the progress goes to the outline.
     */
    fun setLivenessAction(actionEvent: LivenessAction) {
        // Repeated events with the same action skip this block, so the halfway title switch while
        // one action runs comes from setProgressListener instead.
        if (actionEvent.action != currentAction) {
            currentAction = actionEvent.action
            setAction(currentAction)
            showInstructions(currentAction, actionEvent.progress)
        }
        setProgress(actionEvent.progress)
    }

    /**
     * Fades in the panel that holds the instructions, unless it has been removed.
     */
    fun showInfoPanel() {
        findViewById<ConstraintLayout>(ViewIds.livenessInfoPanel)?.apply {
            visibility = View.VISIBLE
            // Reset to transparent so every call fades in from 0 over animationDuration.
            alpha = 0f
            animate().alpha(1f).duration = animationDuration
        }
    }

    fun setProceedClickedListener(block: () -> Unit) {
        findViewById<MaterialButton>(ViewIds.livenessProceedButton).setOnClickListener { block() }
    }

    fun setProgress(percentage: Int) {
        Logger2.error("LIVENESS VIEW", "SET PERCENTAGE: $percentage")
        findViewById<LivenessFaceOutlineView>(ViewIds.livenessFaceOutline).setProgress(percentage)
    }

    fun setProgressCompletionListener(block: () -> Unit) {
        findViewById<LivenessFaceOutlineView>(ViewIds.livenessFaceOutline).onProgressCompleted = block
        Logger2.error("LivenessView", "PROGRESS COMPLETE")
    }

    fun setProgressListener(block: (percentage: Int, success: Boolean) -> Unit) {
        // The caller's block runs first; the title check is then handed to postToMainThread.
        findViewById<LivenessFaceOutlineView>(ViewIds.livenessFaceOutline).onCurrentProgress = { percentage, success ->
            block(percentage, success)

            postToMainThread {
                // && binds tighter than ||, so this is true at 49 without success or at 50 with
                // success. showInstructions then picks the normal title for 49 and the halfway one
                // for 50.
                if (percentage == PROGRESS_MID_WAY - 1 && !success || percentage == PROGRESS_MID_WAY && success) {
                    showInstructions(currentAction, percentage)
                }
            }
        }
    }

    /**
     * Only the button text and the progress bar change here. Enabled shows the start text and
     * removes the bar from layout with GONE; disabled shows the loading text with the bar visible.
     */
    fun setStartButtonEnabled(enabled: Boolean) {
        if (enabled) {
            findViewById<MaterialButton>(ViewIds.livenessProceedButton).text = context.getString(StringIds.startButtonText)
            findViewById<ContentLoadingProgressBar>(ViewIds.livenessProgressBar).visibility = View.GONE
        } else {
            findViewById<MaterialButton>(ViewIds.livenessProceedButton).setText(StringIds.loadingButtonText)
            findViewById<ContentLoadingProgressBar>(ViewIds.livenessProgressBar).visibility = View.VISIBLE
        }
    }
}
