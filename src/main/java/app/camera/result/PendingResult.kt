package app.camera.result

import app.errors.ErrorChecker
import com.wellenix.bento.logger.Logger
import app.threading.ThreadPoster
import java.util.concurrent.CancellationException
import java.util.concurrent.ExecutionException
import java.util.concurrent.Executor
import java.util.concurrent.Future

/**
 * A wrapper around a Future<T> that exposes an API that is simpler to use. The methods in this
 * class perform error handling and logging for you.
 */
open class PendingResult<T> constructor(
    private val future: Future<T?>,
    private val logger: Logger,
    private val executor: Executor
) {
    /**
     * [deliverTo] will attempt to run a block of work when the result is resolved.
     */
    fun deliverTo(callback: (result: T?) -> Unit) {
        // The blocking wait runs on the executor, not the caller's thread. Callbacks always reach
        // the main thread through a post.
        executor.execute {
            try {
                val result = awaitResult()
                runOnMainThread { callback(result) }
            } catch (e: InterruptedException) {
                // This will occur if the waiting thread is interrupted.
                logger.log("Couldn't deliver pending result: Camera stopped before delivering result.")
            } catch (e: CancellationException) {
                // This will occur if the result being awaited is cancelled.
                logger.log("Couldn't deliver pending result: Camera operation was cancelled.")
            } catch (e: ExecutionException) {
                // This will occur if an unexpected error occurs.
                logger.log("Couldn't deliver pending result: Operation failed internally.")
                // Only an internal failure delivers null. Interruption or cancellation leaves the
                // callback uncalled.
                runOnMainThread { callback(null) }
            }
        }
    }

    /**
     * [awaitResult] will attempt to block until the result is resolved.
     */
    @Throws(InterruptedException::class, ExecutionException::class)
    private fun awaitResult(): T? {
        ErrorChecker.check()
        // Blocks with no timeout until the future completes, fails or is cancelled.
        return future.get()
    }

    companion object {
        /**
         * Creates a PendingResult of type [resultT] that is resolved on the pending result executor.
         */
        fun <resultT> create(future: Future<resultT?>, logger: Logger): PendingResult<resultT> {
            // Waiting happens on ThreadPoster's pending result executor.
            val executor = ThreadPoster.pendingResultExecutor()
            return PendingResult(future, logger, executor)
        }
    }
}
