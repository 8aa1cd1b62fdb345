/*
 * Holds one colour resource id, the issue background, as a shared constant.
 */
package app.scan.res

import app.R

object Constants {
    val issueBackground = R.color.mjcs_issue_background
}
