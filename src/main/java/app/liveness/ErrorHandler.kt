package app.liveness

import identity.scanner.ScanError

/**
 * Takes the liveness step's errors in place of the journey listener.
 */
interface ErrorHandler {
    fun onError(error: ScanError)
}
