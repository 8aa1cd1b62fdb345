/*
 * Drawable ids of the four issue icons: blur, glare, low resolution, not in frame.
 */
package app.scan.res

import app.R

object Icons {
    val blur = R.drawable.mjcs_ic_issue_blur
    val glare = R.drawable.mjcs_ic_issue_glare
    val lowRes = R.drawable.mjcs_ic_issue_low_res
    val notInFrame = R.drawable.mjcs_ic_issue_not_in_frame
}
