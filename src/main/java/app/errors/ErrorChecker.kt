package app.errors

import android.os.Looper

object ErrorChecker {
    /** Blocking waits must not run on the main thread, where they would freeze the screen. */
    fun check() {
        check(Looper.myLooper() != Looper.getMainLooper()) { "Waiting for a camera result on the main thread" }
    }
}
