package camera

import app.camera.R

/** Lottie animations of the ID capture hint. */
object AnimationIds {
    val DEFAULT_ANIMATION = R.raw.id_animation_default
    val TITLE_ANIMATION = R.raw.id_animation_title
}
