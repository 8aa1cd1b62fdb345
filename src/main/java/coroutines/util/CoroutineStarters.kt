@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_RECEIVER_TYPE")

package coroutines.util

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.coroutines.jvm.internal.probeCoroutineCreated
import kotlinx.coroutines.COMPLETING_WAITING_CHILDREN
import kotlinx.coroutines.CompletedExceptionally
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.internal.ScopeCoroutine
import kotlinx.coroutines.internal.restoreThreadContext
import kotlinx.coroutines.internal.updateThreadContext
import kotlinx.coroutines.unboxState

/**
 * Runs this block on the calling thread with the thread context of [completion] installed until the block
 * returns or first suspends, then resumes [completion] with the result or the failure.
 */
public fun <R, T> (suspend R.() -> T).startCoroutine(receiver: R, completion: Continuation<T>) {
    // The probed continuation is the one resumed on both the success and the failure path.
    val actualCompletion = probeCoroutineCreated(completion)
    val value = try {
        val context = completion.context
        val oldValue = updateThreadContext(context, null)
        try {
            startCoroutineUninterceptedOrReturn(receiver, actualCompletion)
        } finally {
            // Runs even when the block throws, so the value taken before the block is always
            // handed back.
            restoreThreadContext(context, oldValue)
        }
    } catch (e: Throwable) {
        actualCompletion.resumeWith(Result.failure(e))
        // A throwing block resumes the completion once with the failure and stops here.
        return
    }
    // A suspended block resumes the completion itself later, so it must not be resumed here too.
    if (value === COROUTINE_SUSPENDED) return
    @Suppress("UNCHECKED_CAST")
    actualCompletion.resumeWith(Result.success(value as T))
}

/**
 * Runs [block] undispatched inside this coroutine and returns its final state, or [COROUTINE_SUSPENDED]
 * when the block suspended or the coroutine still waits for its children.
 */
public fun <T, R> ScopeCoroutine<T>.startUndispatched(
    receiver: R, block: suspend R.() -> T
): Any? {
    val result = try {
        block.startCoroutineUninterceptedOrReturn(receiver, this)
    } catch (e: Throwable) {
        // A thrown exception is wrapped rather than rethrown, so it goes through the same state
        // handling as a returned value.
        CompletedExceptionally(e)
    }
    if (result !== COROUTINE_SUSPENDED) {
        val state = makeCompletingOnce(result)
        // Only a state other than COMPLETING_WAITING_CHILDREN yields a returned or thrown result; otherwise the caller
        // gets COROUTINE_SUSPENDED.
        if (state !== COMPLETING_WAITING_CHILDREN) {
            if (state is CompletedExceptionally) throw state.cause
            return state.unboxState()
        }
    }
    return COROUTINE_SUSPENDED
}

/**
 * Like [startUndispatched], but when the coroutine failed with a [TimeoutCancellationException] raised for this very coroutine,
 * the block's own result is returned, or its own exception rethrown.
 */
public fun <T, R> ScopeCoroutine<T>.startUndispatchedOrReturn(receiver: R, block: suspend R.() -> T): Any? {
    val result = try {
        block.startCoroutineUninterceptedOrReturn(receiver, this)
    } catch (e: Throwable) {
        CompletedExceptionally(e)
    }
    if (result !== COROUTINE_SUSPENDED) {
        val state = makeCompletingOnce(result)
        if (state !== COMPLETING_WAITING_CHILDREN) {
            if (state is CompletedExceptionally) {
                val cause = state.cause
                // Only a TimeoutCancellationException whose coroutine is this coroutine gives back the block's own outcome; any
                // other cause is rethrown.
                if (cause is TimeoutCancellationException && cause.coroutine === this) {
                    if (result is CompletedExceptionally) throw result.cause
                    return result
                } else {
                    throw cause
                }
            } else {
                return state.unboxState()
            }
        }
    }
    return COROUTINE_SUSPENDED
}
