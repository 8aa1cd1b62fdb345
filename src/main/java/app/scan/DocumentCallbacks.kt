package app.scan

import app.journey3.DocumentCallback
import app.journey3.DocumentScanBuilder
import app.journey3.JourneyClient
import app.journey3.PersonEntryResult
import app.journey3.ScanResult
import app.state.AggregatedResult
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Deferred

/**
 * Creates a document callback that maps SDK callbacks to a [CompletableDeferred].
 */
internal fun createCallback(deferred: CompletableDeferred<PersonEntryResult>): DocumentCallback =
    object : DocumentCallback {
        override fun onSuccess(entryResult: PersonEntryResult?) {
            // A success without an entry result fails the deferred as an unreadable answer (9999)
            // would, so an awaiting caller is not left suspended.
            entryResult?.let {
                deferred.complete(it)
            } ?: deferred.completeExceptionally(DocumentException(9999, "No entry result in the answer"))
        }

        override fun onError(
            errorNum: Int,
            message: String,
        ) {
            // Surfaces as a DocumentException when awaited; a CompletableDeferred accepts only its
            // first completion, so later callbacks are ignored.
            deferred.completeExceptionally(DocumentException(errorNum, message))
        }
    }

/**
 * Process scanned documents through Smart Capture SDK.
 *
 * @param document The documents to scan.
 */
internal fun JourneyClient.processDocument(
    document: DocumentScanBuilder,
): Deferred<PersonEntryResult> {
    // Created before submitting so a callback that fires during submitDocuments still completes
    // it.
    val deferredResult = CompletableDeferred<PersonEntryResult>()

    submitDocuments(
        document,
        createCallback(deferredResult),
    )

    return deferredResult
}

/**
 * Process the journey with the Journey SDK.
 *
 * @param aggregatedResult The final aggregated status.
 * @param journeyId        The journey id.
 */
internal fun JourneyClient.processJourney(
    aggregatedResult: AggregatedResult,
    journeyId: String,
): Deferred<PersonEntryResult> {
    val deferredResult = CompletableDeferred<PersonEntryResult>()

    submitLiveness(
        ScanResult().fillItem(journeyId, aggregatedResult),
        false,
        listener = createCallback(deferredResult),
    )

    return deferredResult
}
