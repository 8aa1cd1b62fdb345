package common

import android.view.accessibility.AccessibilityManager

/**
 * How long the scanner waits before offering the manual-capture toggle, in milliseconds.
 */
object ManualCaptureDelay {
    private const val DEFAULT_DELAY = 15000L
    private const val ACCESSIBLE_MIN_DELAY = 5000L

    /**
     * The requested delay when one is given (more than 0), else 15000 ms. With accessibility on,
     * at least 5000 ms. With the toggle off, no delay applies.
     */
    fun compute(accessibilityManager: AccessibilityManager?, toggleEnabled: Boolean, requested: Int): Long {
        if (!toggleEnabled) return 0
        val delay = if (requested > 0) requested.toLong() else DEFAULT_DELAY
        return if (accessibilityManager?.isEnabled == true) maxOf(delay, ACCESSIBLE_MIN_DELAY) else delay
    }
}
