package app.journey3

import android.os.Looper
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.BlockingQueue

/** The client's answers arrive on the main thread, as on a device: its looper runs while a test waits. */
fun idleMainUntil(done: () -> Boolean): Boolean {
    val deadline = System.currentTimeMillis() + 15_000
    while (!done()) {
        if (System.currentTimeMillis() > deadline) return false
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(10)
    }
    return true
}

/** The head of [queue] once the main looper has put something there, or null after 15 s. */
fun <T> BlockingQueue<T>.pollOnMain(): T? = if (idleMainUntil { isNotEmpty() }) poll() else null
