/*
 * Base fragment whose cancel pops the activity back stack and then posts a false cancel result
 * under KEY_CANCEL_REQUEST. While the view exists, the system back button is routed to the same
 * cancel, and clearViews runs after the view is destroyed.
 */
package app.journey2

import android.os.Bundle
import android.view.View
import androidx.activity.addCallback
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.setFragmentResult

abstract class BaseCancelFragment : Fragment(), WindowUiConfigProvider {
    companion object {
        const val KEY_CANCEL_REQUEST = "key.cancel.request"
        const val KEY_CANCEL_RESULT = "key.cancel.result"
    }

    abstract fun getResultKey(): String

    /**
     * Subclasses that override this and skip super also lose the back-stack pop and the result,
     * since the back callback calls this method.
     */
    open fun cancel() {
        val fm = requireActivity().supportFragmentManager
        fm.popBackStack()
        setFragmentResult(KEY_CANCEL_REQUEST, bundleOf(KEY_CANCEL_RESULT to false))
    }

    open fun clearViews() {
        // Override this method in sub-classes
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val callback = requireActivity().onBackPressedDispatcher
        // The callback is bound to viewLifecycleOwner, so it is removed with the view, and later
        // back presses reach other handlers.
        callback.addCallback(viewLifecycleOwner) {
            cancel()
        }
    }

    override fun getWindowUiConfig(): WindowUiConfig? = windowUiConfigOf(fragment = this)

    override fun onDestroyView() {
        super.onDestroyView()
        clearViews()
    }
}
