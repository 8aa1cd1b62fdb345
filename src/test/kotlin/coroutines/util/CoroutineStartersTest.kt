/*
 * Tests the package's coroutine starters. These are startCoroutine on a suspend block with a
 * receiver, and startUndispatched and startUndispatchedOrReturn on a ScopeCoroutine. The
 * file-level suppression lets the test reach ScopeCoroutine and other members it could not
 * otherwise see. The completions write the Result they receive into outcome, and the ThreadLocal
 * current shows which thread context was active while a block ran.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package coroutines.util

import kotlin.coroutines.Continuation
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.asContextElement
import kotlinx.coroutines.internal.ScopeCoroutine
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Test

class CoroutineStartersTest {
    /**
     * The completion's context element sets this to "job" while the coroutine runs and restores
     * the caller's value when it leaves.
     */
    private val current = ThreadLocal<String>()
    private var outcome: Result<Int>? = null

    private fun completion() = Continuation<Int>(current.asContextElement("job")) { outcome = it }

    /**
     * Each call makes a new scope whose completion, with an empty context, records the final
     * Result once the scope completes after a suspension.
     */
    private fun scope() = ScopeCoroutine(EmptyCoroutineContext, Continuation<Int>(EmptyCoroutineContext) { outcome = it })

    @Test
    fun startCoroutineRunsInTheCompletionsThreadContextAndResumesWithTheValue() {
        current.set("caller")
        var seen: String? = null
        val block: suspend String.() -> Int = { seen = current.get(); length }
        // The block runs at once with "four" as its receiver, sees "job", and completes with
        // length 4; the caller's "caller" value is back afterwards.
        block.startCoroutine("four", completion())
        assertEquals("job", seen)
        assertEquals("caller", current.get())
        assertEquals(Result.success(4), outcome)
    }

    @Test
    fun startCoroutineResumesWithTheFailureAndRestoresTheContext() {
        current.set("caller")
        val failure = IllegalStateException("broken")
        val block: suspend String.() -> Int = { throw failure }
        // A thrown failure is delivered to the completion as the same exception object, not thrown
        // to the caller, and the ThreadLocal is restored either way.
        block.startCoroutine("four", completion())
        assertSame(failure, outcome!!.exceptionOrNull())
        assertEquals("caller", current.get())
    }

    @Test
    fun startCoroutineLeavesASuspendedBlockToResumeItsCompletionOnce() {
        var saved: Continuation<Int>? = null
        // suspendCoroutine keeps the continuation and suspends, so outcome stays null until the
        // test resumes it with 5.
        val block: suspend String.() -> Int = { suspendCoroutine { saved = it } }
        block.startCoroutine("four", completion())
        assertEquals(null, outcome)
        saved!!.resume(5)
        assertEquals(Result.success(5), outcome)
    }

    @Test
    fun startUndispatchedReturnsTheValueOrSuspends() {
        // Without a suspension, the block's value 3 (the length of "abc") is returned directly.
        assertEquals(3, scope().startUndispatched("abc") { length })

        var saved: Continuation<Int>? = null
        // When the block suspends, the call returns the COROUTINE_SUSPENDED marker; resuming with
        // 4 adds length 3, and the resulting 7 goes to the scope's completion.
        assertSame(COROUTINE_SUSPENDED, scope().startUndispatched("abc") { suspendCoroutine<Int> { saved = it } + length })
        saved!!.resume(4)
        assertEquals(Result.success(7), outcome)
    }

    @Test
    fun startUndispatchedRethrowsTheBlocksFailure() {
        val failure = IllegalStateException("broken")
        // A failure thrown before any suspension comes back out of startUndispatched as the same
        // exception.
        assertSame(failure, assertThrows(IllegalStateException::class.java) {
            scope().startUndispatched(Unit) { throw failure }
        })
    }

    @Test
    fun startUndispatchedOrReturnKeepsTheBlocksResultOnlyWhenThisCoroutineTimedOut() {
        val timedOut = scope()
        // The timeout names this very coroutine, so the block's 7 is returned even though the
        // scope was cancelled.
        assertEquals(7, timedOut.startUndispatchedOrReturn(Unit) {
            timedOut.cancel(TimeoutCancellationException("late", timedOut))
            7
        })

        val other = scope()
        // The exception names no coroutine, so it does not count as this scope's timeout and is
        // rethrown instead of returning 7.
        val foreign = TimeoutCancellationException("late", null)
        assertSame(foreign, assertThrows(TimeoutCancellationException::class.java) {
            other.startUndispatchedOrReturn(Unit) {
                other.cancel(foreign)
                7
            }
        })
    }
}
