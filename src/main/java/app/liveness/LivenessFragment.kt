/*
 * Hosts a liveness capture screen as the view side of a LivenessPresenter, combining a child
 * camera fragment, a LivenessView and a progress overlay. The presenter must be assigned before
 * any overlay button, view listener or onDestroyView runs. setCameraListener must run before
 * startCamera, enableCamera, hideLoading or restartCapture, because they use the lateinit camera
 * fragment. User input reaches the presenter through the listeners set in initUi and the overlay
 * lambdas. A back callback and a fragment result coordinate a cancel confirmation with the
 * camera's ready state.
 */
package app.liveness

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.activity.addCallback
import androidx.core.view.WindowCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.setFragmentResultListener
import app.R
import app.camera.BaseCameraFragment
import app.camera.CameraListener
import app.liveness.action.LivenessAction
import app.liveness.logging.LogLevel
import app.liveness.support.LivenessListener
import app.liveness.support.LivenessLogger as Logger
import app.overlay.ProgressOverlay
import app.scan.isFragmentActive
import com.wellenix.idfb.liveness.Liveness
import com.wellenix.mjcs.customerJourney.CustomerJourneyActivity
import com.wellenix.mjcs.liveness.view.LivenessView

open class LivenessFragment : Fragment(), LivenessPresenter.InfoPanelLivenessView {

    private lateinit var progressOverlay: ProgressOverlay
    private lateinit var cameraFragment: BaseCameraFragment

    /**
     * True from a handled back press until the "key.cancel.request" result arrives; while set,
     * enableCamera does nothing, so the presenter cannot re-arm the camera under the confirmation.
     */
    private var cancelPending = false
    private var progressFinished = false

    protected lateinit var presenter: LivenessPresenter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        createProgressOverlay()
    }

    private fun createProgressOverlay() {
        if (isFragmentActive().not()) return

        // The lambdas read presenter only when an overlay action is pressed, so presenter may be
        // assigned after onCreate.
        progressOverlay = ProgressOverlay(
            requireContext(),
            { presenter.cancelSubmission() },
            { presenter.stopLiveness() },
        )
        // Not cancelable, so the overlay closes only through its own actions or a later dismiss
        // call.
        progressOverlay.setCancelable(false)
    }

    private fun registerBackCallback() {
        // Only a CustomerJourneyActivity host gets this callback; any other host keeps its normal
        // back handling.
        val activity = requireActivity() as? CustomerJourneyActivity ?: return
        // Tied to viewLifecycleOwner, so the callback is removed with the view, and each new view
        // registers its own.
        activity.onBackPressedDispatcher.addCallback(viewLifecycleOwner) {
            // When the activity reports false, the camera state and cancelPending stay unchanged.
            if (!activity.handleBackPressed()) return@addCallback

            cancelPending = true
            hideLoading()
            // On the result the flag is cleared and the camera re-enabled; liveness pauses only
            // when the value is exactly Boolean true, so a missing key or false leaves it running.
            setFragmentResultListener("key.cancel.request") { _, bundle ->
                cancelPending = false
                enableCamera()

                if (bundle.get("key.cancel.result") == true) {
                    presenter.pauseLiveness()
                }
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        WindowCompat.setDecorFitsSystemWindows(requireActivity().window, false)
        Logger.debug(TAG, "onCreateView")

        registerBackCallback()

        return inflater.inflate(R.layout.fragment_liveness, container, false)
    }

    override fun onDestroyView() {
        // The presenter submits before super tears the view down.
        presenter.submit()

        super.onDestroyView()
    }

    // region - Overlay Actions

    override fun showLoading() {
        if (isFragmentActive().not()) return

        progressOverlay.setProgressContent(
            getString(R.string.MJCS_progress_upload_title),
            getString(R.string.MJCS_progress_upload_message),
            R.drawable.ic_progress_upload,
            true,
            "DEFAULT",
        )
        progressOverlay.show()
    }

    override fun showSubmitting() {
        if (isFragmentActive().not()) return

        // Entering submission just dismisses the overlay.
        progressOverlay.dismiss()
    }

    override fun showTimeoutError() {
        if (isFragmentActive().not()) return

        val message = getString(R.string.MJCS_progress_timeout_title)
        val backText = getString(R.string.MJCS_progress_action_cancel)
        val tryAgainText = getString(R.string.MJCS_progress_action_retry)

        progressOverlay.setRetryContent(message, backText, tryAgainText, R.drawable.ic_progress_retry, "RETRY")
        progressOverlay.show()
    }

    override fun showCameraError() {
        if (isFragmentActive().not()) return

        val message = getString(R.string.MJCS_progress_unreachable_title)
        val backText = getString(R.string.MJCS_progress_action_cancel)
        val tryAgainText = getString(R.string.MJCS_progress_action_retry)

        progressOverlay.setRetryContent(message, backText, tryAgainText, R.drawable.ic_progress_retry, "RETRY")
        progressOverlay.show()
    }

    override fun hideLoading() {
        // Only marks the camera not ready; the overlay is left as it is.
        cameraFragment.setReady(false)
    }

    // endregion - Overlay Actions

    // region - Views Actions

    override fun hideCamera() {
        requireView().findViewById<LivenessView>(R.id.liveness_view).showCancelButton()
    }

    override fun showCamera() {
        requireView().findViewById<FrameLayout>(R.id.fragmentCamera).visibility = View.VISIBLE
    }

    override fun showInfoPanel() {
        requireView().findViewById<LivenessView>(R.id.liveness_view).showInfoPanel()
    }

    override fun notifyAttached() {
        requireView().findViewById<LivenessView>(R.id.liveness_view).visibility = View.VISIBLE
    }

    override fun enableCamera() {
        if (cancelPending) return
        cameraFragment.setReady(true)
    }

    override fun startCamera() {
        // The commit runs asynchronously, so the camera fragment may not be added yet right after
        // this returns.
        childFragmentManager
            .beginTransaction()
            .replace(R.id.fragmentCamera, cameraFragment, "Liveness-Camera")
            .commit()

        Logger.debug(TAG, " CameraFragment -> Committed")
    }

    override fun setReady(ready: Boolean) {
        requireView().findViewById<LivenessView>(R.id.liveness_view).setStartButtonEnabled(ready)
    }

    override fun setCameraListener(cameraListener: CameraListener) {
        // Each call builds a fresh camera fragment and replaces the previous reference; it starts
        // not ready and shows its logo only at Debug log level.
        cameraFragment =
            BaseCameraFragment.Builder()
                .setTapToFocus(true)
                .setImageSize(1)
                .setDefaultCameraFacing(1)
                .setFlashButtonVisible(false)
                .build()

        cameraFragment.setCallback(cameraListener)
        cameraFragment.setReady(false)
        cameraFragment.isLogoVisible = Logger.logLevel == LogLevel.Debug
    }

    override fun setCurrentAction(action: LivenessAction) {
        requireView().findViewById<LivenessView>(R.id.liveness_view).setLivenessAction(action)
    }

    override fun restartCapture() {
        // Until the camera fragment is attached, restartCapture does nothing.
        if (cameraFragment.isAdded.not()) return
        cameraFragment.setLogoDescription(getString(R.string.MJCS_liveness_logo_description))
    }

    override fun initUi() {
        requireView().findViewById<LivenessView>(R.id.liveness_view).apply {
            // Progress events go straight to the presenter, and completion calls
            // onProgressCompleted.
            setProgressCompletionListener {
                progressFinished = false
                presenter.onProgressCompleted()
            }
            setCancelClickedListener {
                // The cancel button goes through the activity's back dispatch, so it reaches the
                // back callback and its confirmation flow.
                requireActivity().onBackPressed()
            }
            setProceedClickedListener {
                presenter.startLiveness()
            }
            setProgressListener { progress, completed -> presenter.onProgressChanged(progress, completed) }
        }
    }

    override fun runOnUiThread(block: () -> Unit) {
        // When the fragment is detached, activity is null and the block is dropped without
        // running.
        activity?.runOnUiThread { block() }
    }

    // endregion - Views Actions

    override fun createLiveness(livenessEngineListener: LivenessListener): Liveness {
        // Liveness is a singleton object, so this calls initialize on the shared instance with
        // this fragment's context and listener, then returns that same object.
        Liveness.initialize(requireContext(), listener = livenessEngineListener)
        return Liveness
    }

    private companion object {
        const val TAG = "LivenessFragment"
    }
}
