package common

import android.os.Handler
import android.os.Looper

/**
 * Measures how long a scanner screen stays without a result; [isExpired] turns true once the
 * timeout passes. A timeout of 0 or less never expires.
 */
object InactivityTimer {
    private val handler = Handler(Looper.getMainLooper())
    private val expire = Runnable { isExpired = true }

    var isExpired = false
        private set

    fun start(timeout: Long) {
        stop()
        isExpired = false
        if (timeout > 0) handler.postDelayed(expire, timeout)
    }

    fun stop() {
        handler.removeCallbacks(expire)
    }
}
