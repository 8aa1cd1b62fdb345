// Stand-in for the fotoapparat camera library (not served by any registry): the tap-to-focus view.
package io.fotoapparat.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.FrameLayout

/** Reports a tap, as a share of its width and height, to the camera that listens. */
class FocusView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    var focusListener: ((Float, Float) -> Unit)? = null

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (event.action == MotionEvent.ACTION_UP && width > 0 && height > 0) {
            focusListener?.invoke(event.x / width, event.y / height)
            performClick()
        }
        return true
    }

    override fun performClick(): Boolean = super.performClick()
}
