/*
 * Integer resource id of the liveness animation duration.
 */
package app.common

import app.R

object IntegerIds {
    val animationDuration = R.integer.liveness_animation_duration
}
