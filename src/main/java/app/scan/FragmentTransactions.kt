/*
 * Prepares, without committing, a transaction that shows a tagged fragment in a container. If the
 * tag is already current, the transaction is left empty. Otherwise it detaches the manager's last
 * fragment, then re-attaches a fragment found under the tag or adds the given one. The caller must
 * commit the result.
 */
package app.scan

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction

fun FragmentManager.ensureFragment(
    containerId: Int,
    fragment: Fragment,
    tag: String?,
    currentTag: String?,
): FragmentTransaction {

    if (currentTag == tag) {
        return beginTransaction()
    } else {
        return beginTransaction()
            .detachLastFragment(this@ensureFragment).addIfMissing(
                this@ensureFragment,
                containerId,
                fragment,
                tag
            )
    }

}

/**
 * Attaches again a fragment already registered under the tag instead of adding a second copy.
 */
private fun FragmentTransaction.addIfMissing(
    fragmentManager: FragmentManager,
    containerId: Int, fragment: Fragment, tag: String?
): FragmentTransaction {
    val existingFragment = fragmentManager.findFragmentByTag(tag)
    if (existingFragment == null || attach(existingFragment) == null) {
        add(containerId, fragment, tag)
    }
    return this
}

private fun FragmentTransaction.detachLastFragment(
    fragmentManager: FragmentManager
): FragmentTransaction {
    // The last entry of the manager's fragment list is detached; with no fragments, nothing is
    // detached.
    val lastFragment = fragmentManager.fragments.let {
        if (it.isNotEmpty()) it.last() else null
    }

    lastFragment?.let { detach(it) }
    return this
}
