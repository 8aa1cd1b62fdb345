/*
 * Builds a fragment from the arguments that of sets: a title and a loading flag that shows either
 * the progress indicator or the continue button. A click on continue calls onContinue, which the
 * creator assigns after construction.
 */
package o1

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import com.wellenix.mjcs.R

/**
 * A screen the journey injects for the app: the step's name, and a continue button or, while
 * loading, a progress indicator.
 */
class InjectedScreen : Fragment(R.layout.mjcs_injected_screen) {

    /**
     * This is not kept in the arguments, so a fragment the system recreates starts with the empty
     * default.
     */
    var onContinue: () -> Unit = {}

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // requireArguments throws if the fragment was not created through of.
        val loading = requireArguments().getBoolean(LOADING)
        view.findViewById<TextView>(R.id.injected_title).text = requireArguments().getString(TITLE)
        view.findViewById<View>(R.id.injected_progress).isVisible = loading
        view.findViewById<View>(R.id.injected_continue).apply {
            isVisible = !loading
            setOnClickListener { onContinue() }
        }
    }

    companion object {
        private const val TITLE = "title"
        private const val LOADING = "loading"

        fun of(title: String, loading: Boolean) = InjectedScreen().apply {
            arguments = bundleOf(TITLE to title, LOADING to loading)
        }
    }
}
