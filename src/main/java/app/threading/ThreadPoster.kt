package app.threading

import android.os.Handler
import android.os.Looper
import java.util.concurrent.Executor
import java.util.concurrent.Executors

/**
 * Moves work to the main thread, and gives the executor on which pending results are awaited.
 */
object ThreadPoster {
    private val pendingResults = Executors.newCachedThreadPool { runnable ->
        Thread(runnable, "pending-result").apply { isDaemon = true }
    }

    fun post(block: () -> Unit) {
        Handler(Looper.getMainLooper()).post(block)
    }

    fun pendingResultExecutor(): Executor = pendingResults
}
