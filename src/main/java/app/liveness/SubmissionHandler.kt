package app.liveness

import android.os.Handler
import android.os.Looper
import app.journey3.Credentials
import app.journey3.DocumentCallback
import app.journey3.JourneyClient
import app.journey3.PersonEntryResult
import app.journey3.ScanResult
import metadata.LivenessMetadata

/**
 * Sends the liveness engine's outcome to the server once; the session metadata goes with it
 * through Analytics. onComplete runs when the upload starts, onSubmitting when the server has
 * answered, before the listener hears the next step or onError the failure. Answers are handed
 * on on the main thread.
 */
class SubmissionHandler(
    private val enterpriseService: JourneyClient,
    private val credentials: Credentials,
    private val journeyId: String,
    private val listener: JourneyLivenessFragment.LivenessListener
) {
    private var onComplete: () -> Unit = {}
    private var onSubmitting: () -> Unit = {}
    private var onError: (Int, String) -> Unit = { _, _ -> }
    private var metadata: LivenessMetadata? = null
    private var result: ScanResult? = null
    private var pending: DocumentCallback? = null
    private val main = Handler(Looper.getMainLooper())

    fun setOnComplete(block: () -> Unit) {
        onComplete = block
    }

    fun setOnSubmitting(block: () -> Unit) {
        onSubmitting = block
    }

    fun setOnError(block: (code: Int, message: String) -> Unit) {
        onError = block
    }

    fun setMetadata(metadata: LivenessMetadata) {
        this.metadata = metadata
    }

    /** The outcome the next submit sends. */
    fun setResult(result: ScanResult) {
        this.result = result
    }

    /**
     * Sends the outcome set last; without one (the challenge has not ended) nothing is sent.
     */
    fun submit() {
        val outcome = result ?: return
        result = null
        outcome.journeyId = journeyId
        metadata?.stopSession()
        onComplete()
        val callback = object : DocumentCallback {
            override fun onSuccess(entryResult: PersonEntryResult?) = answered(this) {
                listener.onSuccess(entryResult)
            }

            override fun onError(errorNum: Int, message: String) = answered(this) {
                this@SubmissionHandler.onError(errorNum, message)
            }
        }
        pending = callback
        enterpriseService.submitLiveness(outcome, credentials = credentials, listener = callback)
    }

    private fun answered(callback: DocumentCallback, block: () -> Unit) {
        main.post {
            if (pending !== callback) return@post
            pending = null
            onSubmitting()
            block()
        }
    }

    /** The answer to a running submission is dropped. */
    fun cancel() {
        pending = null
    }
}
