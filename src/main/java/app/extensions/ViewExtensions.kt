package app.extensions

import android.view.View
import android.view.ViewGroup

/** Sets the given margins and keeps the others; does nothing without margin layout params. */
fun View.setMargins(top: Int? = null, bottom: Int? = null, left: Int? = null, right: Int? = null) {
    val params = layoutParams as? ViewGroup.MarginLayoutParams ?: return
    params.setMargins(left ?: params.leftMargin, top ?: params.topMargin, right ?: params.rightMargin, bottom ?: params.bottomMargin)
    layoutParams = params
}
