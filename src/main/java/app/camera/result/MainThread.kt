/*
 * Forwards a block to ThreadPoster.post through a private helper function.
 */
package app.camera.result

import app.threading.ThreadPoster

internal fun runOnMainThread(block: () -> Unit) {
    postToMainThread { block() }
}

private fun postToMainThread(block: () -> Unit) {
    ThreadPoster.post { block() }
}
