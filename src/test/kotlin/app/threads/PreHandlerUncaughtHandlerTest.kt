package app.threads

import kotlin.coroutines.EmptyCoroutineContext
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * The JVM's Thread has no getUncaughtExceptionPreHandler, so the lookup finds nothing to call; whether the handler
 * went for the pre-handler shows in its cached lookup (the handler itself until it looked).
 */
@RunWith(RobolectricTestRunner::class)
class PreHandlerUncaughtHandlerTest {
    private val handler = PreHandlerUncaughtHandler()

    private fun cachedLookupAfterHandling(): Any? {
        handler.handleException(EmptyCoroutineContext, IllegalStateException("uncaught"))
        return PreHandlerUncaughtHandler::class.java.getDeclaredField("_preHandler")
            .apply { isAccessible = true }.get(handler)
    }

    @Test
    @Config(sdk = [27])
    fun goesForThePreHandlerOnApi27() {
        assertNull(cachedLookupAfterHandling())
    }

    @Test
    @Config(sdk = [28])
    fun leavesThePreHandlerAloneOnApi28() {
        assertSame(handler, cachedLookupAfterHandling())
    }
}
