/*
 * Helpers for the scan screens. They hide and show the system bars through
 * WindowInsetsControllerCompat, post work to the main looper, and tie a help panel's visibility to
 * the capture state. setHelpListener watches the panel with a global layout listener and reacts
 * only when its visibility changes. While the panel is shown, it turns help off, cancels smart
 * capture and uses light bar appearance. When the panel is hidden, it shows the bars, hides errors
 * and restores help.
 */
package app.scan

import android.app.Activity
import android.os.Handler
import android.view.View
import android.view.Window
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import app.camera.BaseCameraFragment
import app.ui.ViewIds

fun Activity.hideSystemBars() {
    val windowInsetsController = WindowCompat.getInsetsController(window, window.decorView)
    // Hide the system bars
    windowInsetsController?.hide(
        WindowInsetsCompat.Type.systemBars()
    )

}

fun Activity.showSystemBars() {
    window.showSystemBarsTransient()
}

fun Window.showSystemBarsTransient() {
    val windowInsetsController = WindowCompat.getInsetsController(this, this.decorView)
    // After the bars are hidden again, a swipe brings them back for a short time.
    windowInsetsController?.setSystemBarsBehavior(WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE)
    // Show the system bars
    windowInsetsController?.show(WindowInsetsCompat.Type.systemBars())
}

/**
 * Runs a block on the main thread handler.
 *
 * @param block The code block to run.
 */
fun View.postToMainThread(block: () -> Unit) {
    Handler(context.mainLooper).post { block() }
}

fun BaseCameraFragment.setHelpListener(
    isEnabledHelp: Boolean,
    cancelSmartCapture: () -> Unit,
    hideErrors: () -> Unit
) {
    val contentView = getContentView()
    val selectPhoneView = contentView?.findViewById<View>(ViewIds.selectPhoneView)
    val window = (context as Activity?)?.window
    val contextRef = context as Activity?
    val capturePhoneFragmentRef = this

    // If the panel is not in the content view, no listener is added and help state is never
    // changed here.
    if (selectPhoneView != null) {
        selectPhoneView.viewTreeObserver?.addOnGlobalLayoutListener {
            with(selectPhoneView) {
                // The tag holds the last handled visibility
                if (tag == visibility) return@addOnGlobalLayoutListener

                if (visibility == View.VISIBLE) {
                    capturePhoneFragmentRef.setHelpEnabled(false)
                    cancelSmartCapture()
                    window?.let { WindowCompat.getInsetsController(it, it.decorView)?.apply {
                        setAppearanceLightNavigationBars(true)
                        setAppearanceLightStatusBars(true)
                    } }
                } else {
                    contextRef?.showSystemBars()
                    hideErrors()
                    capturePhoneFragmentRef.setHelpEnabled(isEnabledHelp)
                }

                // Storing the visibility makes later layout passes with the same visibility return
                // early, so each change is handled once.
                setTag(visibility)
            }
        }
    }
}
