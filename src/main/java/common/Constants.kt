/*
 * Exposes the app module's journey_dialog_icon drawable resource id under one shared name.
 */
package common

import com.app.payangelpro.R

object Constants {
    val dialogIcon = R.drawable.journey_dialog_icon
}
