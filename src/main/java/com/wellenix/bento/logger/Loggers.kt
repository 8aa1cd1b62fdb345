package com.wellenix.bento.logger

import android.util.Log
import java.io.File

object Loggers {

    fun logcat(tag: String): Logger = object : Logger {
        override fun log(message: String) {
            Log.println(Log.INFO, tag, message)
        }
    }

    /**
     * Appends each line to [file].
     */
    fun fileLogger(file: File): Logger = object : Logger {
        override fun log(message: String) {
            file.appendText(message + "\n")
        }
    }

    fun loggers(vararg loggers: Logger): Logger = object : Logger {
        override fun log(message: String) {
            loggers.forEach { it.log(message) }
        }
    }
}
