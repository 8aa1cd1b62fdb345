/*
 * String resource ids of the liveness screen: an instruction for each face action, halfway texts
 * for frown and smile plus a general one, a subtitle, and the start and loading button labels.
 */
package app.common

import app.R

object StringIds {
    val tiltStraightInstruction = R.string.liveness_tilt_straight
    val tiltLeftInstruction = R.string.liveness_tilt_left
    val tiltRightInstruction = R.string.liveness_tilt_right
    val tiltDownInstruction = R.string.liveness_tilt_down
    val tiltUpInstruction = R.string.liveness_tilt_up
    val frownInstruction = R.string.liveness_frown
    val smileInstruction = R.string.liveness_smile
    val noActionInstruction = R.string.liveness_no_action
    val instructionSubtitle = R.string.liveness_instruction_subtitle
    val frownHalfwayInstruction = R.string.liveness_frown_halfway
    val smileHalfwayInstruction = R.string.liveness_smile_halfway
    val halfwayInstruction = R.string.liveness_halfway
    val startButtonText = R.string.liveness_start
    val loadingButtonText = R.string.liveness_loading
}
