package animation

import android.view.View
import com.airbnb.lottie.LottieAnimationView

private const val FADE_MILLIS = 300L

fun View.fadeIn() {
    animate().cancel()
    alpha = 0f
    visibility = View.VISIBLE
    animate().alpha(1f).setDuration(FADE_MILLIS)
}

fun View.fadeOut() {
    animate().cancel()
    animate().alpha(0f).setDuration(FADE_MILLIS).withEndAction { visibility = View.GONE }
}

/** Stops the animation and rewinds it to its first frame. */
fun LottieAnimationView.resetAnimation() {
    cancelAnimation()
    progress = 0f
}
