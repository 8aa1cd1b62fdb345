/*
 * String resource ids for each quality issue's title and message: blur, glare, low resolution and
 * not in frame, each issue having one title and one message.
 */
package app.scan.res

import app.R

object StringIds {
    val blurTitle = R.string.mjcs_issue_blur_title
    val blurMessage = R.string.mjcs_issue_blur_message
    val glareTitle = R.string.mjcs_issue_glare_title
    val glareMessage = R.string.mjcs_issue_glare_message
    val lowResTitle = R.string.mjcs_issue_low_res_title
    val lowResMessage = R.string.mjcs_issue_low_res_message
    val notInFrameTitle = R.string.mjcs_issue_not_in_frame_title
    val notInFrameMessage = R.string.mjcs_issue_not_in_frame_message
}
