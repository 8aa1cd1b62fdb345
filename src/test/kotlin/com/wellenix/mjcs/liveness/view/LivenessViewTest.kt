/*
 * Tests LivenessView by feeding it liveness actions and progress and then reading its child views,
 * found by id, to see what changed. Each FaceAction must pick an outline action and an instruction
 * title, and the title must switch to a halfway text as progress crosses 50. The instructions view
 * must show its own animation again after an error has replaced it. JUnit builds a fresh instance
 * for each test, so every test starts with a newly inflated view.
 */
package com.wellenix.mjcs.liveness.view

import android.os.Looper
import android.widget.ImageView
import android.widget.TextView
import app.R
import app.face.FaceAction
import app.liveness.action.LivenessAction
import com.wellenix.mjcs.liveness.view.LivenessFaceOutlineView.Action
import com.wellenix.mjcs.liveness.view.LivenessInstructionsView.Instructions
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LivenessViewTest {

    private val context = RuntimeEnvironment.getApplication()
    private val view = LivenessView(context)
    /**
     * Child views are looked up once and asserted non-null, so a missing id fails while the test
     * is being constructed.
     */
    private val outline = view.findViewById<LivenessFaceOutlineView>(R.id.liveness_face_outline)!!
    private val title = view.findViewById<TextView>(R.id.liveness_instructions_title)!!

    @Test
    fun eachActionSetsItsOutlineAndInstruction() {
        // TiltLeft appears twice, so after Smile has set the expression outline, switching back to
        // a tilt must restore the LEFT outline. Smile, Frown and TiltStraight all share the
        // EXPRESSION outline and differ only in their text.
        val expected = listOf(
            FaceAction.TiltLeft to (Action.LEFT to R.string.liveness_tilt_left),
            FaceAction.TiltRight to (Action.RIGHT to R.string.liveness_tilt_right),
            FaceAction.TiltUp to (Action.UP to R.string.liveness_tilt_up),
            FaceAction.TiltDown to (Action.DOWN to R.string.liveness_tilt_down),
            FaceAction.Smile to (Action.EXPRESSION to R.string.liveness_smile),
            FaceAction.TiltLeft to (Action.LEFT to R.string.liveness_tilt_left),
            FaceAction.Frown to (Action.EXPRESSION to R.string.liveness_frown),
            FaceAction.TiltStraight to (Action.EXPRESSION to R.string.liveness_tilt_straight),
        )
        expected.forEach { (action, outlineAndText) ->
            view.setLivenessAction(LivenessAction(action, 0))
            assertEquals(action.name, outlineAndText.first, outline.action)
            assertEquals(action.name, context.getString(outlineAndText.second), title.text.toString())
        }
    }

    @Test
    fun halfwayTitleSwapsInAtFiftyAndBackBelow() {
        // A no-op progress listener is installed before progress is fed in.
        view.setProgressListener { _, _ -> }

        // Calls the outline's progress callback directly, skipping its animation, then runs
        // whatever that posted to the main looper before reading the title.
        fun titleAfter(percentage: Int, up: Boolean): String {
            outline.onCurrentProgress(percentage, up)
            shadowOf(Looper.getMainLooper()).idle()
            return title.text.toString()
        }

        view.setLivenessAction(LivenessAction(FaceAction.Smile, 0))
        // For Smile, reaching 50 going up shows the smile-specific halfway text, and 49 going down
        // brings back the plain smile text.
        assertEquals(context.getString(R.string.liveness_smile_halfway), titleAfter(50, true))
        assertEquals(context.getString(R.string.liveness_smile), titleAfter(49, false))
        view.setLivenessAction(LivenessAction(FaceAction.TiltUp, 0))
        // For TiltUp at 60 going up the title stays unchanged; only the call at 50 brings in the
        // generic halfway text.
        assertEquals(context.getString(R.string.liveness_tilt_up), titleAfter(60, true))
        assertEquals(context.getString(R.string.liveness_halfway), titleAfter(50, true))
    }

    @Test
    fun instructionsShownAgainAfterAnErrorShowTheirOwnAnimation() {
        val instructions = view.findViewById<LivenessInstructionsView>(R.id.liveness_instructions)!!
        val image = view.findViewById<ImageView>(R.id.liveness_gif_image)!!

        // Shows the smile instructions, replaces them with an error, then shows the smile
        // instructions again; the image must end on the smile drawable and not keep the error's
        // drawable.
        instructions.instructions = Instructions(R.drawable.liveness_smile)
        instructions.error = Instructions(R.drawable.liveness_frown)
        instructions.instructions = Instructions(R.drawable.liveness_smile)

        assertEquals(R.drawable.liveness_smile, shadowOf(image.drawable).createdFromResId)
    }
}
