package app.extensions

import android.view.View
import android.view.ViewGroup

/**
 * Sets the given margins and keeps the others. The layout is requested again only when a margin changes, so a
 * layout listener that sets the same margins does not start another layout pass.
 */
fun View.setMargins(top: Int? = null, bottom: Int? = null, left: Int? = null, right: Int? = null) {
    val params = layoutParams as? ViewGroup.MarginLayoutParams ?: return
    val margins = listOf(left ?: params.leftMargin, top ?: params.topMargin, right ?: params.rightMargin, bottom ?: params.bottomMargin)
    if (margins == listOf(params.leftMargin, params.topMargin, params.rightMargin, params.bottomMargin)) return
    params.setMargins(margins[0], margins[1], margins[2], margins[3])
    layoutParams = params
}
