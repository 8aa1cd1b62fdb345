/*
 * Holds the id of selectPhoneView, which setHelpListener looks up in the content view.
 */
package app.ui

import app.R

object ViewIds {
    val selectPhoneView = R.id.selectPhoneView
}
