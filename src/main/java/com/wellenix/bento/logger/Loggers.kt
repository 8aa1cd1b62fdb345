package com.wellenix.bento.logger

import android.util.Log
import java.io.File
import java.io.IOException

object Loggers {

    fun logcat(tag: String): Logger = object : Logger {
        override fun log(message: String) {
            Log.println(Log.INFO, tag, message)
        }
    }

    /**
     * Appends each line to the file [file] gives at that moment; a file that cannot be opened (no
     * path set yet) drops the line.
     */
    fun fileLogger(file: () -> File): Logger = object : Logger {
        override fun log(message: String) {
            try {
                file().appendText(message + "\n")
            } catch (e: IOException) {
            }
        }
    }

    fun loggers(vararg loggers: Logger): Logger = object : Logger {
        override fun log(message: String) {
            loggers.forEach { it.log(message) }
        }
    }
}
