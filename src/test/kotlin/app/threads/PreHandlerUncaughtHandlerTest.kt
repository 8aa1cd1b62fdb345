package app.threads

import kotlin.coroutines.EmptyCoroutineContext
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import android.os.Build
import org.robolectric.util.ReflectionHelpers

/**
 * The JVM's Thread has no getUncaughtExceptionPreHandler, so the lookup finds nothing to call; whether the handler
 * went for the pre-handler shows in its cached lookup (the handler itself until it looked).
 */
@RunWith(RobolectricTestRunner::class)
class PreHandlerUncaughtHandlerTest {
    private val handler = PreHandlerUncaughtHandler()

    // The test SDK stays 35 (the one whose native libraries Robolectric has on Arm and x86); the level the handler
    // reads is set as the device would report it
    private fun cachedLookupAfterHandling(sdk: Int): Any? {
        ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", sdk)
        handler.handleException(EmptyCoroutineContext, IllegalStateException("uncaught"))
        return PreHandlerUncaughtHandler::class.java.getDeclaredField("_preHandler")
            .apply { isAccessible = true }.get(handler)
    }

    @Test
    fun goesForThePreHandlerOnApi27() {
        assertNull(cachedLookupAfterHandling(27))
    }

    @Test
    fun leavesThePreHandlerAloneOnApi28() {
        assertSame(handler, cachedLookupAfterHandling(28))
    }
}
