/*
 * Shows one of two states in a single layout: movement instructions or an error, both sharing one
 * animated image. Assigning either property stores the value, refreshes that state's texts and
 * image, then hides the other state's text views. The setters compute whether the animation
 * changed before storing, and updateImage records what is shown afterwards, so that comparison
 * always reflects the last assignment of either property.
 */
package com.wellenix.mjcs.liveness.view

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.StringRes
import core.LayoutIds
import core.ViewIds
import pl.droidsonroids.gif.GifImageView

class LivenessInstructionsView
    @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : LinearLayout(context, attrs, defStyleAttr) {

    /**
     * The animation the image shows; instructions and error share the one image.
     */
    private var shownAnimation = -1

    var instructions = Instructions()
        set(value) {
            // Only the animation is compared, with the one the image shows, so an unchanged
            // animation is not set on the image again.
            val changed = shownAnimation != value.animation
            field = value
            setInstructions(changed)
        }

    var error = Instructions()
        set(value) {
            // Compared with the animation shown for either state, so an error reusing the current
            // instructions animation leaves the image running untouched.
            val changed = shownAnimation != value.animation
            field = value
            setErrorInstructions(changed)
        }

    init {
        LayoutInflater.from(context).inflate(LayoutIds.livenessInstructionsView, this)
    }

    // A value of -1 marks animation, title or message as unset; an empty repeatMessage blanks the
    // repeat text.
    data class Instructions(val animation: Int = -1,
                            @StringRes val title: Int = -1,
                            @StringRes val message: Int = -1,
                            val repeatMessage: String = "")

    /**
     * Clears the animation when none is set; otherwise shows it only when it has changed.
     */
    private fun updateImage(changed: Boolean, isError: Boolean) {
        val instructions = if (isError) error else instructions
        when (instructions.animation) {
            -1 -> findViewById<GifImageView>(ViewIds.gifImage).setImageResource(0)
            else -> if (changed) findViewById<GifImageView>(ViewIds.gifImage).setImageResource(instructions.animation)
        }
        /**
         * Recorded even when the image was not reset, so the next setter compares against this
         * value.
         */
        shownAnimation = instructions.animation
    }

    private fun setErrorInstructions(changed: Boolean) {
        updateImage(changed,true)
        // An unset title keeps the text from an earlier error rather than clearing it.
        if (error.title != -1) {
            findViewById<TextView>(ViewIds.errorTitle).setText(error.title)
        }

        if (error.message != -1) {
            findViewById<TextView>(ViewIds.errorMessage).setText(error.message)
        }

        // Written unconditionally, so leaving repeatMessage at its default empties this view.
        findViewById<TextView>(ViewIds.errorRepeatMessage).text =
               error.repeatMessage

        // Both visibility calls paint the shared container; setErrorVisibility runs last, so its
        // white background is the one kept.
        setInstructionsVisibility(View.GONE)
        setErrorVisibility(View.VISIBLE)
    }

    private fun setInstructions(changed:Boolean) {
        updateImage(changed,false)
        if (instructions.title != -1) {
            findViewById<TextView>(ViewIds.instructionsTitle).setText(instructions.title)
        }

        if (instructions.message != -1) {
            findViewById<TextView>(ViewIds.instructionsMessage).setText(instructions.message)
        }

        // Here setErrorVisibility(GONE) runs last and leaves the container transparent, matching
        // what setInstructionsVisibility(VISIBLE) chose.
        setInstructionsVisibility(View.VISIBLE)
        setErrorVisibility(View.GONE)
    }

    fun setErrorVisibility(visibility: Int) {
        findViewById<TextView>(ViewIds.errorRepeatMessage).visibility = visibility
        findViewById<TextView>(ViewIds.errorTitle).visibility = visibility
        findViewById<TextView>(ViewIds.errorMessage).visibility = visibility
        // This and setInstructionsVisibility each set the same container's background, so
        // whichever is called last decides it.
        findViewById<LinearLayout>(ViewIds.container).setBackgroundColor(when (visibility) {
            View.VISIBLE -> Color.WHITE
            else -> Color.TRANSPARENT
        })
    }

    fun setInstructionsVisibility(visibility: Int) {
        findViewById<TextView>(ViewIds.instructionsTitle).visibility = visibility
        findViewById<TextView>(ViewIds.instructionsMessage).visibility = visibility
        findViewById<LinearLayout>(ViewIds.container).setBackgroundColor(when (visibility) {
            View.VISIBLE -> Color.TRANSPARENT
            else -> Color.WHITE
        })
    }

}
