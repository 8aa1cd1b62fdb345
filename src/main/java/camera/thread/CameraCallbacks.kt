package camera.thread

import android.os.Looper
import app.threading.ThreadPoster
import camera.exception.CameraException

/**
 * Wraps this callback so that it is always invoked on the main thread.
 */
public fun ((CameraException) -> Unit).onMainThread(): (CameraException) -> Unit = { cameraException ->
    if (Looper.myLooper() == Looper.getMainLooper()) {
        // Already on the main thread, so the callback runs synchronously before this call returns.
        this(cameraException)
    } else {
        ThreadPoster.post { this(cameraException) }
    }
}
