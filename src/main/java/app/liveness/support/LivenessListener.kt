package app.liveness.support

import app.journey3.ScanResult
import app.liveness.action.LivenessAction
import model.LivenessError

/**
 * What the liveness engine reports, on the thread that calls it.
 */
interface LivenessListener {
    fun onInitialized()

    fun onError(error: LivenessError)

    /**
     * The running action and its progress. After an action passes (100) the next one follows.
     */
    fun onActionChanged(action: LivenessAction)

    /**
     * The challenge has ended, passed or failed; result is what gets submitted.
     */
    fun onFinished(result: ScanResult)
}
