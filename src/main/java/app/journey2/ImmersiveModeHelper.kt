/*
 * Applies the window settings of whichever fragment sits in the container. It uses the fragment's
 * own config if the fragment is a WindowUiConfigProvider that returns one, and otherwise
 * WindowUiConfig defaults, which draw behind the system bars and hide them.
 */
package app.journey2

import androidx.core.view.WindowCompat
import androidx.fragment.app.FragmentActivity
import app.scan.hideSystemBars
import app.scan.showSystemBars
import res.ViewIds

object ImmersiveModeHelper {
    fun applyWindowStyle(activity: FragmentActivity, containerId: Int = ViewIds.fragmentContainer) {
        val currentFragment = activity.supportFragmentManager.findFragmentById(containerId)
        val config = (currentFragment as? WindowUiConfigProvider)?.getWindowUiConfig() ?: WindowUiConfig()

        WindowCompat.setDecorFitsSystemWindows(activity.window, config.fitsSystemWindows)

        if (config.isSystemBarsVisible) {
            activity.showSystemBars()
        } else {
            activity.hideSystemBars()
        }
    }
}
