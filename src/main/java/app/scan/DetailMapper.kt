/*
 * Builds a new ScanResult from a journey id, an action outcome and optional action details, not
 * from the receiver's fields; any null outcome field falls back to a default status, failure
 * reason or empty checksum.
 */
package app.scan

import app.journey3.ScanResult
import app.scan.action.ActionDetailsSource
import app.scan.result.ActionOutcome
import app.scan.result.ResultStatus

fun ScanResult.fillItem(
    journeyId: String?,
    outcome: ActionOutcome?,
    actionSource: ActionDetailsSource? = null
): ScanResult {
    return ScanResult().apply {
        this.journeyId = journeyId
        this.finalResult = outcome?.resultStatus?.code ?: ResultStatus.Undefined.ordinal
        this.actionDetails = outcome?.actions?.let { ResultStateMapper.toActionDetails(it) }

        // Every newline is removed before trimming, so "ab\ncd \n" becomes "abcd".
        this.checksum = outcome?.checksum?.replace("\n", "")?.trim() ?: ""
        this.failureReason = outcome?.failureCategory?.code ?: ScanResult.FailureReason.NONE.code
        this.metadata = actionSource?.details
    }
}
