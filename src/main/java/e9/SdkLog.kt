package e9

import android.content.Context
import app.liveness.support.LivenessLogger
import java.io.File
import java.io.IOException

/**
 * The SDK log of the app: [start] starts it when the application starts, [debug] writes to it.
 */
object SdkLog {

    private const val LOG_FILE = "mjcs.log"

    /**
     * Starts the SDK log afresh in the app's files folder; throws when that file cannot be written.
     */
    @JvmStatic
    @Throws(IOException::class)
    fun start(context: Context) {
        val file = File(context.applicationContext.filesDir, LOG_FILE)
        LivenessLogger.configure(LivenessLogger.logLevel, file)
        if (!LivenessLogger.canWriteToLogFile) {
            throw IOException("Cannot write the SDK log ${file.path}")
        }
    }

    @JvmStatic
    fun debug(tag: String, message: String) = LivenessLogger.debug(tag, message)
}
