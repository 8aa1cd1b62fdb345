/*
 * Base fragment whose primary and cancel actions run callbacks that a host installs; subclasses
 * fire them through onPrimary or cancel, and clearViews runs once the view is destroyed.
 */
package app.journey2

import androidx.fragment.app.Fragment

abstract class BaseActionFragment : Fragment(), WindowUiConfigProvider {


    /**
     * Both start as empty lambdas, so an action fired before its setter is called does nothing,
     * and a later setter replaces the earlier callback.
     */
    private var onPrimaryAction: () -> Unit = {}
    private var onCancelAction: () -> Unit = {}

    /**
     * Invokes the primary action.
     */
    open fun onPrimary() = onPrimaryAction()

    /**
     * Invokes the cancel action.
     */
    open fun cancel() = onCancelAction()

    open fun clearViews() {
        // Override this method in sub-classes
    }

    fun setOnPrimaryAction(onPrimaryAction: () -> Unit) {
        this.onPrimaryAction = onPrimaryAction
    }

    fun setOnCancelAction(onCancelAction: () -> Unit) {
        this.onCancelAction = onCancelAction
    }

    override fun getWindowUiConfig(): WindowUiConfig? = windowUiConfigOf(fragment = this)

    override fun onDestroyView() {
        super.onDestroyView()
        clearViews()
    }

    abstract fun getLogTag(): String
}
