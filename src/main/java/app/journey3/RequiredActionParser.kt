package app.journey3

import app.action.NextAction
import app.action.RequiredActionAttempt

internal object RequiredActionParser {
    // Parse the action string, the action string can have optional suffix, separated from the main command with colon.
    // The first time we ask for a frontside, the action string will be "FRONTSIDE"
    // The second time, it will be "FRONTSIDE:SECONDSCAN"
    // The third time, it will be "FRONTSIDE:THIRDSCAN"
    // Any other suffix will be interpreted as the first attempt.
    fun parseRequiredAction(action: String): NextAction {
        // SECONDSCAN is tested first and may appear anywhere, so a string containing both suffixes
        // counts as a second attempt.
        val repeatAttempt = when {
            action.contains("SECONDSCAN") -> RequiredActionAttempt.REQUIRED_ACTION_SECOND_ATTEMPT
            action.contains("THIRDSCAN") -> RequiredActionAttempt.REQUIRED_ACTION_THIRD_ATTEMPT
            else -> RequiredActionAttempt.REQUIRED_ACTION_FIRST_ATTEMPT
        }

        // Only the text before the first colon selects the action, case-sensitively.
        // "FRONTSIDE:THIRDSCAN" gives FRONTSIDE, and a string without a colon is matched whole.
        val requiredAction = when (action.substringBefore(":")) {
            "FRONTSIDE" -> NextAction.Phase
            "BACKSIDE" -> NextAction.Back
            "SELFIE" -> NextAction.Selfie
            "LIVENESS" -> NextAction.Liveness
            "NFC" -> NextAction.Nfc
            "DATACHECKS" -> NextAction.DataChecks
            "ADDRESSDOCUMENT" -> NextAction.ProofOfAddress
            "NONE" -> NextAction.Finish
            "PASSIVE_LIVENESS" -> NextAction.PassiveLiveness
            else -> NextAction.Unknown
        }

        // A second or third attempt counts as a retry.
        requiredAction.isRetry = (
            repeatAttempt == RequiredActionAttempt.REQUIRED_ACTION_SECOND_ATTEMPT ||
                repeatAttempt == RequiredActionAttempt.REQUIRED_ACTION_THIRD_ATTEMPT
            )

        // The full string, suffix included, is kept as received.
        requiredAction.actionString = action
        requiredAction.attempt = repeatAttempt
        return requiredAction
    }
}
