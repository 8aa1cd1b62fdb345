package com.wellenix.bento.logger

/**
 * Takes one finished log line.
 */
interface Logger {
    fun log(message: String)
}
