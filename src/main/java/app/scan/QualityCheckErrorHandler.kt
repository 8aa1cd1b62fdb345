/*
 * Queues reported quality issues and shows them one at a time on the main thread, each for
 * delayMillis, then hides the error once the queue is empty. A separate watcher calls the focus
 * action after a delay. reset must be called to drop queued work.
 */
package app.scan

import app.analysis.IssueType
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

object QualityCheckErrorHandler {
    /**
     * Issues are ordered by priority, and an issue whose priority equals a queued one counts as a
     * duplicate and is not added.
     */
    private val pendingIssues = sortedSetOf<IssueType>(compareBy { it.priority })

    private var errorJob: Job? = null
    private var observeJob: Job? = null

    private var errorScope = MainScope()
    private var observeScope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    var delayMillis = 1500L

    fun reset() {
        errorJob?.cancel()
        observeJob?.cancel()
        pendingIssues.clear()
        errorScope.cancel()
        observeScope.cancel()
        // A cancelled scope cannot launch new work, so fresh scopes are created.
        errorScope = MainScope()
        observeScope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
    }

    fun report(
        issue: IssueType,
        showError: (IssueType) -> Unit,
        hideError: () -> Unit,
        focusOnError: () -> Unit,
    ) {
            pendingIssues.add(issue)
            pendingIssues.sortedBy { it.priority }
            observeErrors {
                focusOnError()
            }
            showNextError(showError, hideError)
        }

    private fun observeErrors(action: () -> Unit) {
        // Only one watcher runs at a time. It waits 6 s, or 20 s in total if at most one issue is
        // still queued, then runs the action on a Default-dispatcher thread.
        if (observeJob?.isActive == true) return
        observeJob = observeScope.launch {
            delay(6000)
            if (pendingIssues.size <= 1) {
                delay(14000)
            }
            action()
        }
    }

    private fun showNextError(
        showError: (IssueType) -> Unit,
        hideError: () -> Unit
    ) {
        // While an issue is on screen, new reports only queue, because the running job's
        // completion pulls the next one.
        if (errorJob?.isActive == true) {
            return
        }
        val nextIssue = pendingIssues.firstOrNull()?.also {
            pendingIssues.remove(it)
        }
        if (nextIssue != null) {
            val backJob = errorScope.launch {
                showError(nextIssue)
                delay(delayMillis)
            }
            // Chains the queue, so BLUR and GLARE reported together show at 0 ms and 1500 ms, then
            // hide at 3000 ms. Cancellation from reset stops the chain.
            backJob.invokeOnCompletion {
                if (!backJob.isCancelled) {
                    showNextError(showError, hideError)
                }
            }
            errorJob = backJob
        } else {
            hideError()
        }
    }

}
