/*
 * Shows a help panel with three Lottie animations (glare, blur and res), each paired with a button
 * that fades in while its animation runs and replays it when tapped. Setting animationState to
 * anything other than STOP registers listeners and starts the glare animation. Its end starts
 * blur, and blur's end starts res, giving one automatic chain. When res ends,
 * animationAutoPlayComplete is set, and later ends no longer start the next animation. STOP resets
 * all three animations and hides the buttons, and every view lookup goes through a per-instance
 * cache keyed by view id.
 */
package com.wellenix.cameracontroller.view

import android.animation.Animator
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import app.animation.CaptureMode
import animation.fadeIn
import animation.fadeOut
import animation.resetAnimation
import app.camera.LayoutIds
import app.camera.StringIds
import app.camera.ViewIds
import com.airbnb.lottie.LottieAnimationView

class FrameCameraHelpView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    private val glareListener = GlareAnimatorListener()

    private inner class GlareAnimatorListener : Animator.AnimatorListener {
        override fun onAnimationCancel(animation: Animator) {
            // no-op
        }

        // The glare button fades out, and blur starts only if it is idle and the first automatic
        // run has not finished, so a manual glare replay after that run does not trigger blur.
        override fun onAnimationEnd(animation: Animator) {
            (findCachedView(ViewIds.glareAnimationButton) as Button).fadeOut()

            if (!(findCachedView(ViewIds.blurAnimation) as LottieAnimationView).isAnimating
                && !animationAutoPlayComplete
            ) {
                (findCachedView(ViewIds.blurAnimation) as LottieAnimationView).playAnimation()
            }
        }

        override fun onAnimationRepeat(animation: Animator) {
            // no-op
        }

        override fun onAnimationStart(animation: Animator) {
            (findCachedView(ViewIds.glareAnimationButton) as Button).fadeIn()
        }
    }

    private val blurListener = BlurAnimatorListener()

    private inner class BlurAnimatorListener : Animator.AnimatorListener {
        override fun onAnimationCancel(animation: Animator) {
            // no-op
        }

        override fun onAnimationEnd(animation: Animator) {
            (findCachedView(ViewIds.blurAnimationButton) as Button).fadeOut()

            // Res starts only when neither res nor glare is running, so a blur end during a manual
            // replay does not restart an animation that is already playing.
            if (!(findCachedView(ViewIds.resAnimation) as LottieAnimationView).isAnimating
                && !(findCachedView(ViewIds.glareAnimation) as LottieAnimationView).isAnimating
                && !animationAutoPlayComplete
            ) {
                (findCachedView(ViewIds.resAnimation) as LottieAnimationView).playAnimation()
            }
        }

        override fun onAnimationRepeat(animation: Animator) {
            // no-op
        }

        override fun onAnimationStart(animation: Animator) {
            (findCachedView(ViewIds.blurAnimationButton) as Button).fadeIn()
        }
    }

    private val resListener = ResAnimatorListener()
    /**
     * Stays false until res first ends after starting; it is what stops the chain. Nothing in this
     * class sets it back to false.
     */
    internal var animationAutoPlayComplete = false

    private inner class ResAnimatorListener : Animator.AnimatorListener {
        override fun onAnimationCancel(animation: Animator) {
            // no-op
        }

        override fun onAnimationEnd(animation: Animator) {
            // On the first res end, the res button is made visible before it fades out, because
            // STOP may have left it GONE. The fadeOut after the block runs on every end.
            if (!animationAutoPlayComplete) {
                (findCachedView(ViewIds.resAnimationButton) as Button).visibility = View.VISIBLE
                (findCachedView(ViewIds.resAnimationButton) as Button).fadeOut()
                animationAutoPlayComplete = true
            }
            (findCachedView(ViewIds.resAnimationButton) as Button).fadeOut()
        }

        override fun onAnimationRepeat(animation: Animator) {
            // no-op
        }

        override fun onAnimationStart(animation: Animator) {
            (findCachedView(ViewIds.resAnimationButton) as Button).fadeIn()
        }
    }

    /**
     * Only views that were found are stored, so an id that is missing from the layout is searched
     * with findViewById on every call.
     */
    private val viewCache: MutableMap<Int, View> = mutableMapOf()

    internal var animationState: CaptureMode = CaptureMode.CONTINUOUS
        set(value) {
            field = value

            // STOP only resets and hides; it does not remove the listeners added by earlier
            // non-STOP assignments.
            if (value == CaptureMode.STOP) {

                (findCachedView(ViewIds.glareAnimation) as LottieAnimationView).resetAnimation()

                (findCachedView(ViewIds.blurAnimation) as LottieAnimationView).resetAnimation()

                (findCachedView(ViewIds.resAnimation) as LottieAnimationView).resetAnimation()


                (findCachedView(ViewIds.glareAnimationButton) as Button).visibility = View.GONE
                (findCachedView(ViewIds.blurAnimationButton) as Button).visibility = View.GONE
                (findCachedView(ViewIds.resAnimationButton) as Button).visibility = View.GONE

            } else {
                // Listeners are added before playAnimation, so glare's start and end callbacks
                // fire for this run and drive the chain.
                registerAnimationListeners()

                (findCachedView(ViewIds.glareAnimation) as LottieAnimationView).playAnimation()

            }
        }

    init {
        // Inflation must come before the lookups below. Otherwise findViewById returns null and
        // the cast to Button throws.
        LayoutInflater.from(context).inflate(LayoutIds.frame_camera_help_view, this)

        (findCachedView(ViewIds.glareAnimationButton) as Button).setOnClickListener { onGlareButtonClick(it) }
        (findCachedView(ViewIds.blurAnimationButton) as Button).setOnClickListener { onBlurButtonClick(it) }
        (findCachedView(ViewIds.resAnimationButton) as Button).setOnClickListener { onResButtonClick(it) }
    }

    /**
     * Click handlers only replay their own animation; whether the next one follows depends on the
     * listener checks and animationAutoPlayComplete.
     */
    private fun onGlareButtonClick(view: View) {
        (findCachedView(ViewIds.glareAnimation) as LottieAnimationView).playAnimation()
    }

    private fun onBlurButtonClick(view: View) {
        (findCachedView(ViewIds.blurAnimation) as LottieAnimationView).playAnimation()
    }

    private fun onResButtonClick(view: View) {
        (findCachedView(ViewIds.resAnimation) as LottieAnimationView).playAnimation()
    }

    private fun registerAnimationListeners() {
        (findCachedView(ViewIds.glareAnimation) as LottieAnimationView).addAnimatorListener(glareListener)

        (findCachedView(ViewIds.blurAnimation) as LottieAnimationView).addAnimatorListener(blurListener)

        (findCachedView(ViewIds.resAnimation) as LottieAnimationView).addAnimatorListener(resListener)
    }

    /**
     * Returns the cached view or the result of findViewById, and null when the id is absent. Every
     * caller here casts the result to a non-null type, so a null throws.
     */
    private fun findCachedView(id: Int): View? {
        val cached = viewCache[id]
        return if (cached == null) {
            val view = findViewById<View>(id)
            if (view != null) {
                viewCache[id] = view
                view
            } else {
                null
            }
        } else {
            cached
        }
    }

    /**
     * Toggles between the default and the alternate help title.
     *
     * @param alternate boolean to cycle between alternative one and two
     */
    internal fun setHelpTitle(alternate: Boolean) {
        // The text resource is chosen here. It is then set on the helpTitle of the view with id
        // frameCameraHelpView inside this layout, and that view must itself be a
        // FrameCameraHelpView or the cast throws.
        val newText = if (alternate) {
            StringIds.help_title_alternate
        } else {
            StringIds.help_title
        }

        ((findCachedView(ViewIds.frameCameraHelpView) as FrameCameraHelpView)
            .findCachedView(ViewIds.helpTitle) as TextView).setText(newText)
    }
}
