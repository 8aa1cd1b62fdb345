/*
 * Reads a whole stream as text in the platform default charset, ending every line with "\n", then
 * closes it.
 */
package app.scan

import java.io.BufferedReader
import java.io.InputStream
import java.io.InputStreamReader

object StreamTextReader {
    fun readText(stream: InputStream): String {
        val builder = StringBuilder()
        val reader = BufferedReader(InputStreamReader(stream))
        reader.forEachLine {
            builder.append(it).append("\n")
        }
        reader.close()
        return builder.toString()
    }
}
