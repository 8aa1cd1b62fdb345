/*
 * View ids of the app module's journey layouts: the journey fragment container and the triple-scan
 * screen's texts, details group, continue and cancel buttons.
 */
package res

import com.app.payangelpro.R

object ViewIds {
    val fragmentContainer = R.id.journey_fragment_container
    val attemptsLeftText = R.id.triple_scan_attempts_left
    val failureTitleText = R.id.triple_scan_title
    val failureMessageText = R.id.triple_scan_message
    val failureDetailsText = R.id.triple_scan_details
    val failureHintText = R.id.triple_scan_hint
    val failureDetailsGroup = R.id.triple_scan_details_group
    val primaryButton = R.id.triple_scan_continue
    val cancelButton = R.id.triple_scan_cancel
}
