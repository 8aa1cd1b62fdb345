package app.journey2

import app.journey3.PersonEntryResult
import app.action.NextAction
import app.action.QualityChecks
import app.action.RequiredActionAttempt

object TripleScanFactory {

    /**
     * No legacy host fragment is provided; always returns null.
     */
    fun createLegacyFragment(host: ScanHost?): BaseCancelFragment? {
        return null
    }

    /**
     * Creates the fragment that shows the failed quality checks and the remaining
     * scanning attempts, or null if Triple Scan does not apply.
     */
    fun create(host: ScanHost?, action: NextAction, responseData: PersonEntryResult?): BaseActionFragment? {


        // A fragment is created only when Triple Scan is allowed, responseData is present and it
        // carries qualityChecks; otherwise the result is null.
        return if (isTripleScanAllowed(host, action) && responseData != null) {
            val qualityChecks: QualityChecks? =  responseData.qualityChecks
            if (qualityChecks != null) {
                TripleScanFragment(qualityChecks, action.attempt,
                    responseData.tripleScanReason
                )
            } else {
                null
            }
        } else {
            null
        }
    }

    /**
     * Returns true if Triple Scan is allowed on this [action].
     *
     * @param host Container of the wizard.
     * @param action Currently shown wizard step.
     */
    fun isTripleScanAllowed(host: ScanHost?, action: NextAction): Boolean {
        // The action must be one of these two values; all others are rejected.
        val isFrontSide = action == NextAction.Phase
        val isBackSide = action == NextAction.Back

        // The first attempt is never accepted, only the second and third.
        return (isFrontSide || isBackSide) &&
                (RequiredActionAttempt.REQUIRED_ACTION_SECOND_ATTEMPT == action.attempt || RequiredActionAttempt.REQUIRED_ACTION_THIRD_ATTEMPT == action.attempt)
    }
}
