package e9

import android.content.Context
import app.liveness.support.LivenessLogger
import java.io.File
import java.io.IOException

/**
 * The SDK's entry point for the app: [b] initialises the SDK when the application starts, [e]
 * writes to the SDK log.
 */
object c_2 {

    private const val LOG_FILE = "mjcs.log"

    /**
     * Starts the SDK log afresh in the app's files folder; throws when that file cannot be written.
     */
    @JvmStatic
    @Throws(IOException::class)
    fun b(context: Context) {
        val file = File(context.applicationContext.filesDir, LOG_FILE)
        LivenessLogger.configure(LivenessLogger.logLevel, file)
        if (!LivenessLogger.canWriteToLogFile) {
            throw IOException("Cannot write the SDK log ${file.path}")
        }
    }

    @JvmStatic
    fun e(tag: String, message: String) = LivenessLogger.debug(tag, message)
}
