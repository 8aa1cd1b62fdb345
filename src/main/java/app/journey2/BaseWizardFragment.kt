/*
 * Base fragment for multi-step wizards with three callbacks that a host installs: primary,
 * secondary and cancel. Each is a no-op until its setter is called, and a later setter replaces
 * the earlier one. Subclasses render a step of any type through the abstract showStep and allow
 * back navigation by overriding allowsBack, which returns false here. clearViews runs after the
 * view is destroyed.
 */
package app.journey2

import androidx.fragment.app.Fragment

abstract class BaseWizardFragment : Fragment(), WindowUiConfigProvider {

    private var primaryAction: () -> Unit = {}
    private var secondaryAction: () -> Unit = {}
    private var cancelAction: () -> Unit = {}

    fun setOnPrimaryAction(action: () -> Unit) {
        primaryAction = action
    }

    fun setOnSecondaryAction(action: () -> Unit) {
        secondaryAction = action
    }

    fun setOnCancelAction(action: () -> Unit) {
        cancelAction = action
    }

    open fun allowsBack(): Boolean = false

    /**
     * Invokes the primary action.
     */
    open fun onPrimary() = primaryAction()

    /**
     * Invokes the secondary action.
     */
    open fun onSecondary() = secondaryAction()

    /**
     * Invokes the cancel action.
     */
    open fun cancel() = cancelAction()

    open fun clearViews() {
        // Override this method in sub-classes
    }

    abstract fun getLogTag(): String

    abstract fun <E> showStep(step: E)

    override fun getWindowUiConfig(): WindowUiConfig? = windowUiConfigOf(fragment = this)

    override fun onDestroyView() {
        super.onDestroyView()
        clearViews()
    }
}
