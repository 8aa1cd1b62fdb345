/*
 * Layout resource id of the liveness view.
 */
package app.common

import app.R

object LayoutIds {
    val livenessView = R.layout.liveness_view
}
