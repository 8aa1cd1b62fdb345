/*
 * Adapts Animator.AnimatorListener to four optional lambdas, so callers pass only the events they
 * need. Each override hands the animator to its matching lambda, and any lambda left unset is a
 * no-op.
 */
package app.scan

import android.animation.Animator

class AnimatorCallbacks(
    private val onAnimationStart: (Animator) -> Unit = {},
    private val onAnimationEnd: (Animator) -> Unit = {},
    private val onAnimationCancel: (Animator) -> Unit = {},
    private val onAnimationRepeat: (Animator) -> Unit = {},
) : Animator.AnimatorListener {
    // The override shares its name with the constructor property, so the explicit invoke calls the
    // stored lambda rather than this method.
    override fun onAnimationCancel(animation: Animator) {
        return onAnimationCancel.invoke(animation)
    }

    override fun onAnimationEnd(animation: Animator) {
        return onAnimationEnd.invoke(animation)
    }

    override fun onAnimationRepeat(animation: Animator) {
        return onAnimationRepeat.invoke(animation)
    }

    override fun onAnimationStart(animation: Animator) {
        return onAnimationStart.invoke(animation)
    }
}
