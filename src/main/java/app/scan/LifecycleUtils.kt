/*
 * Lifecycle checks that tell whether an activity, a fragment's host activity or a progress dialog
 * can still be used.
 */
package app.scan

import android.app.ProgressDialog
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

internal fun FragmentActivity.isDialogShowing(dialog: ProgressDialog?): Boolean {
    if (!isDestroyed && dialog != null && dialog.isShowing) {
        return true
    }

    return false
}

internal fun Fragment.isFragmentActive(): Boolean {
    // A detached fragment has a null activity, so both comparisons are false and it counts as
    // inactive.
    return activity?.isFinishing == false && activity?.isDestroyed == false
}

internal fun FragmentActivity.isActivityActive(): Boolean = !isFinishing && !isDestroyed
