package app.state

import app.journey3.ScanResult
import app.scan.result.ResultStatus

/**
 * The outcome of a liveness run: its overall status, each action's result, the engine's checksum
 * and, for a failed run, why it failed.
 */
class AggregatedResult(
    val resultStatus: ResultStatus?,
    val actions: List<ActionResultState>?,
    val checksum: String?,
    val failureCategory: ScanResult.FailureReason? = null
)
