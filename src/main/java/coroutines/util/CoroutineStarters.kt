@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package coroutines.util

import be.c0_2
import be.c3_2
import be.i2_2
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.coroutines.jvm.internal.probeCoroutineCreated
import kotlinx.coroutines.internal.f0_2
import kotlinx.coroutines.internal.z_2

/**
 * Runs this block on the calling thread with the thread context of [completion] installed until the block
 * returns or first suspends, then resumes [completion] with the result or the failure.
 */
public fun <R, T> (suspend R.() -> T).startCoroutine(receiver: R, completion: Continuation<T>) {
    // The probed continuation is the one resumed on both the success and the failure path.
    val actualCompletion = probeCoroutineCreated(completion)
    val value = try {
        val context = completion.context
        val oldValue = f0_2.c(context, null)
        try {
            startCoroutineUninterceptedOrReturn(receiver, actualCompletion)
        } finally {
            // Runs even when the block throws, so the value taken before the block is always
            // handed back.
            f0_2.a(context, oldValue)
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
public fun <T, R> z_2<T>.startUndispatched(
    receiver: R, block: suspend R.() -> T
): Any? {
    val result = try {
        block.startCoroutineUninterceptedOrReturn(receiver, this)
    } catch (e: Throwable) {
        // A thrown exception is wrapped rather than rethrown, so it goes through the same state
        // handling as a returned value.
        c0_2(e)
    }
    if (result !== COROUTINE_SUSPENDED) {
        val state = t0(result)
        // Only a state other than i2_2.b yields a returned or thrown result; otherwise the caller
        // gets COROUTINE_SUSPENDED.
        if (state !== i2_2.b) {
            if (state is c0_2) throw state.a
            return i2_2.h(state)
        }
    }
    return COROUTINE_SUSPENDED
}

/**
 * Like [startUndispatched], but when the coroutine failed with a [c3_2] raised for this very coroutine,
 * the block's own result is returned, or its own exception rethrown.
 */
public fun <T, R> z_2<T>.startUndispatchedOrReturn(receiver: R, block: suspend R.() -> T): Any? {
    val result = try {
        block.startCoroutineUninterceptedOrReturn(receiver, this)
    } catch (e: Throwable) {
        c0_2(e)
    }
    if (result !== COROUTINE_SUSPENDED) {
        val state = t0(result)
        if (state !== i2_2.b) {
            if (state is c0_2) {
                val cause = state.a
                // Only a c3_2 whose h is this coroutine gives back the block's own outcome; any
                // other cause is rethrown.
                if (cause is c3_2 && cause.h === this) {
                    if (result is c0_2) throw result.a
                    return result
                } else {
                    throw cause
                }
            } else {
                return i2_2.h(state)
            }
        }
    }
    return COROUTINE_SUSPENDED
}
