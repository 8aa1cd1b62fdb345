/*
 * Tests LivenessLogger, a global logger configured with a level and a target file. The tests check
 * which lines reach the "MJCS" logcat tag at each level and which file receives them. Because the
 * configuration is global, it is reset to Debug with the test file after each test.
 */
package app.liveness.support

import app.liveness.logging.LogLevel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog
import java.io.File

@RunWith(RobolectricTestRunner::class)
class LivenessLoggerTest {

    private val file = File(RuntimeEnvironment.getApplication().filesDir, "test.log")

    @After
    fun restore() = LivenessLogger.configure(LogLevel.Debug, file)

    private fun linesAt(level: LogLevel): List<String> {
        LivenessLogger.configure(level, file)
        ShadowLog.clear()
        LivenessLogger.debug("T", "d")
        LivenessLogger.info("T", "i")
        LivenessLogger.warning("T", "w")
        LivenessLogger.error("T", "e")
        // Each logged message starts with a level letter followed by '/', so the part before the
        // first '/' identifies which call was written.
        return ShadowLog.getLogsForTag("MJCS").map { it.msg.substringBefore('/') }
    }

    @Test
    fun eachLevelWritesItsLines() {
        // These expectations show Debug writing no info lines while Info writes all four, so the
        // levels do not filter in one rising order.
        assertEquals(listOf("W", "E"), linesAt(LogLevel.Warning))
        assertEquals(listOf("D", "W", "E"), linesAt(LogLevel.Debug))
        assertEquals(listOf("D", "I", "W", "E"), linesAt(LogLevel.Info))
    }

    @Test
    fun linesGoToTheFileConfiguredLast() {
        val engineLog = File(file.parentFile, "liveness.log")
        LivenessLogger.configure(LogLevel.Debug, file)
        LivenessLogger.error("T", "app line")
        LivenessLogger.configure(LogLevel.Debug, engineLog)
        LivenessLogger.error("T", "engine line")

        assertEquals(true, engineLog.readText().contains("engine line"))
        // Lines go only to the file configured last; the earlier file receives none of them.
        assertEquals(false, file.readText().contains("engine line"))
    }

    @Test
    fun readingCanWriteToLogFileStartsAnEmptyFile() {
        LivenessLogger.configure(LogLevel.Debug, file)
        file.writeText("old lines")

        // Reading canWriteToLogFile empties the configured file, so its old lines are gone
        // afterwards.
        assertEquals(true, LivenessLogger.canWriteToLogFile)
        assertEquals(0L, file.length())
    }
}
