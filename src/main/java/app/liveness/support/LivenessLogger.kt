package app.liveness.support

import app.liveness.logging.LogLevel
import com.wellenix.bento.logger.Logger
import com.wellenix.bento.logger.Loggers
import com.wellenix.idfb.liveness.Liveness
import java.io.File
import java.io.IOException

object LivenessLogger {

    private val TAG = Liveness::class.java.simpleName

    /**
     * Built on first log and then cached, even when null. A missing logger library or a setup
     * failure makes every later log call a no-op. The file logger writes to the logFile of the
     * moment, so a later configure moves it to the new file.
     */
    private val logger by lazy {
        try {
            Loggers.loggers(
                Loggers.logcat("MJCS"),
                Loggers.fileLogger { logFile }
            )
        } catch (e: NoClassDefFoundError) {
            // logger library not available
            null
        } catch (e: NullPointerException) {
            null
        }
    }

    /**
     * Reading this deletes any existing log file or folder and creates an empty file. A missing
     * file counts as deleted.
     */
    @JvmStatic
    val canWriteToLogFile: Boolean
        get() {
            var canWrite = logFile.deleteRecursively()
            if (canWrite) {
                canWrite = try {
                    logFile.createNewFile()
                } catch (ex: IOException) {
                    false
                }
            }
            return canWrite
        }

    // Default logLevel
    var logLevel = LogLevel.Debug
        private set

    var logFile = File("")
        private set

    /**
     * Sets the level and the file; the liveness engine calls it when it initializes.
     */
    @JvmStatic
    fun configure(level: LogLevel, file: File) {
        logLevel = level
        logFile = file
    }

    @JvmStatic
    fun debug(className: String, text: String?) {
        when (logLevel) {
            LogLevel.Debug, LogLevel.Info -> writeLog("D/ $TAG / $className : $text")
            else -> {}
        }
    }

    /**
     * Error lines are written at every log level.
     */
    @JvmStatic
    fun error(className: String, text: String?) = writeLog("E/ $TAG / $className : $text")

    @JvmStatic
    fun e(className: String, text: String?) = error(className, text)

    @JvmStatic
    fun info(className: String, text: String?) {
        when (logLevel) {
            LogLevel.Info -> writeLog("I/ $TAG / $className : $text")
            else -> {}
        }
    }

    @JvmStatic
    fun warning(className: String, text: String?) {
        when (logLevel) {
            LogLevel.Warning, LogLevel.Info, LogLevel.Debug -> writeLog("W/ $TAG / $className : $text")
            else -> {}
        }
    }

    @JvmName("currentLogger")
    private fun getLogger(): Logger? = logger

    /**
     * Logging failures are swallowed so that callers never see an exception from a log call.
     */
    @JvmStatic
    private fun writeLog(message: String) {
        try {
            getLogger()?.log(message)
        } catch (e: NoClassDefFoundError) {
            // logger library not available
        } catch (e: NullPointerException) {
        }
    }

}
