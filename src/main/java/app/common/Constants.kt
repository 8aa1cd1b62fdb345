/*
 * Drawable ids named after the liveness face actions; TiltStraight has none here, though StringIds
 * gives it an instruction.
 */
package app.common

import app.R

/**
 * Instruction animations of the liveness actions.
 */
object Constants {
    val tiltLeftIcon = R.drawable.liveness_tilt_left
    val tiltRightIcon = R.drawable.liveness_tilt_right
    val tiltDownIcon = R.drawable.liveness_tilt_down
    val tiltUpIcon = R.drawable.liveness_tilt_up
    val frownIcon = R.drawable.liveness_frown
    val smileIcon = R.drawable.liveness_smile
    val noActionIcon = R.drawable.liveness_no_action
}
