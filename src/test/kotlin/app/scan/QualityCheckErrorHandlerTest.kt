/*
 * Tests QualityCheckErrorHandler, a shared object that queues reported quality issues and shows
 * them one at a time. Each following issue is shown after delayMillis, in priority order, and
 * duplicates are dropped. The hide callback runs once the queue is empty, and the focus callback
 * runs some seconds after several issues. The handler keeps state between calls, so it is reset
 * before each test.
 */
package app.scan

import android.os.Looper
import app.analysis.IssueType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class QualityCheckErrorHandlerTest {

    /**
     * Records each issue shown and a "hidden" marker when the hide callback runs.
     */
    private val shown = mutableListOf<Any>()
    private val focused = CountDownLatch(1)

    private fun report(issue: IssueType) =
        QualityCheckErrorHandler.report(issue, { shown += it }, { shown += "hidden" }, { focused.countDown() })

    @Before
    fun reset() = QualityCheckErrorHandler.reset()

    @Test
    fun showsOneIssueAtATimeInPriorityOrder() {
        // LOW_RES is shown at once. GLARE, NOT_IN_FRAME and the repeated GLARE wait in the queue.
        report(IssueType.LOW_RES)
        report(IssueType.GLARE)
        report(IssueType.NOT_IN_FRAME)
        report(IssueType.GLARE)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf<Any>(IssueType.LOW_RES), shown)

        // Three delays show NOT_IN_FRAME, then GLARE, then hide. NOT_IN_FRAME comes before GLARE
        // although it was reported later, and the second GLARE never appears.
        repeat(3) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(QualityCheckErrorHandler.delayMillis)) }

        assertEquals(listOf(IssueType.LOW_RES, IssueType.NOT_IN_FRAME, IssueType.GLARE, "hidden"), shown)
    }

    @Test
    fun focusesSixSecondsAfterSeveralIssues() {
        val start = System.currentTimeMillis()
        report(IssueType.BLUR)
        report(IssueType.GLARE)
        report(IssueType.LOW_RES)

        // The test thread blocks in await without idling the main looper, so the focus callback
        // arrives without the looper being run.
        assertTrue(focused.await(9, TimeUnit.SECONDS))
        // At least 6000 ms of real time pass between the first report and the focus callback.
        assertTrue(System.currentTimeMillis() - start >= 6000)
    }
}
