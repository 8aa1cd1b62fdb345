/*
 * Sends accessibility announcements after a half-second delay on the main scope, and only the most
 * recent one is kept. Each announce call cancels the job still pending, and cancel drops it
 * without sending anything.
 */
package app.scan

import android.view.accessibility.AccessibilityEvent
import android.view.accessibility.AccessibilityManager
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

object AnnouncementManager {
    private var announceJob: Job? = null
    private val scope = MainScope()

    fun announce(accessibilityManager: AccessibilityManager?, text: String) {
        val checkAccessibilityManager = accessibilityManager ?: return
        if (!checkAccessibilityManager.isEnabled) return

        // Calls made less than 500 ms apart replace each other, so a burst of updates is announced
        // only once, with the last text.
        announceJob?.cancel()
        announceJob =
            scope.launch {
                delay(500L)
                val event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_ANNOUNCEMENT)
                event.text.add(text)
                checkAccessibilityManager.sendAccessibilityEvent(event)
            }
    }

    fun cancel() {
        announceJob?.cancel()
    }
}
