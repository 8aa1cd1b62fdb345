/*
 * Gathers the app module's string ids for the triple-scan screen: the attempts-left text, one
 * failure reason for each of sharpness, glare, brightness and cropping, failure details and hint,
 * and title and message pairs for the failure, expired, not-accepted and not-supported outcomes.
 */
package res

import com.app.payangelpro.R

object StringIds {
    val attemptsLeft = R.string.triple_scan_attempts_left
    val sharpnessFailure = R.string.triple_scan_sharpness_failure
    val glareFailure = R.string.triple_scan_glare_failure
    val brightnessFailure = R.string.triple_scan_brightness_failure
    val croppingFailure = R.string.triple_scan_cropping_failure
    val failureDetails = R.string.triple_scan_failure_details
    val failureHint = R.string.triple_scan_failure_hint
    val failureTitle = R.string.triple_scan_failure_title
    val failureMessage = R.string.triple_scan_failure_message
    val expiredTitle = R.string.triple_scan_expired_title
    val expiredMessage = R.string.triple_scan_expired_message
    val notAcceptedTitle = R.string.triple_scan_not_accepted_title
    val notAcceptedMessage = R.string.triple_scan_not_accepted_message
    val notSupportedTitle = R.string.triple_scan_not_supported_title
    val notSupportedMessage = R.string.triple_scan_not_supported_message
}
