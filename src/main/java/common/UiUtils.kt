package common

import android.app.Activity
import core.R

object UiUtils {
    /** Gives an SDK screen the SDK's theme; call before its content view is set. */
    fun applyTheme(activity: Activity) {
        activity.setTheme(R.style.MJCS_Theme)
    }
}
