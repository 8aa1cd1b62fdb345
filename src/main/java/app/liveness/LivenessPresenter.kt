package app.liveness

import app.camera.CameraListener
import app.device.Analytics
import app.journey3.Credentials
import app.journey3.JourneyClient
import app.journey3.PersonEntryResult
import app.journey3.ScanResult
import app.liveness.action.LivenessAction
import app.liveness.support.LivenessListener
import com.wellenix.idfb.liveness.Liveness
import identity.scanner.ScanError
import app.liveness.support.LivenessLogger as Logger
import metadata.LivenessMetadata
import model.LivenessConfig
import model.LivenessError
import java.util.concurrent.Executors

/**
 * Liveness presenter.
 *
 * Controls the liveness flow and its configuration
 */
class LivenessPresenter(
    enterpriseService: JourneyClient,
    credentials: Credentials,
    journeyId: String,
    listener: JourneyLivenessFragment.LivenessListener,
    sessionConfig: PersonEntryResult?
) {

    private lateinit var view: LivenessView

    // liveness instance
    private lateinit var liveness: Liveness

    // camera enabled
    private var cameraEnabled = true
    private var initialized = false

    private var errorHandler: ErrorHandler? = null

    private lateinit var livenessMetadata: LivenessMetadata

    // current action in challenge
    private lateinit var currentAction: LivenessAction

    private var executor = Executors.newFixedThreadPool(1)

    private lateinit var livenessSubmissionHandler: SubmissionHandler

    private var listener: JourneyLivenessFragment.LivenessListener? = listener

    /**
     * Runs before the config initializer below, because initializers run in declaration order. The
     * callbacks use the lateinit view, so they must not fire before attachView has set it.
     */
    init {
        livenessSubmissionHandler = SubmissionHandler(enterpriseService, credentials, journeyId, listener)
        livenessSubmissionHandler.apply {
            setOnComplete {
                // Loading is shown, then shown and hidden again, before the listener's onComplete
                // is called.
                view.showLoading()
                view.apply {
                    showLoading()
                    hideLoading()
                }
                this@LivenessPresenter.listener?.onComplete()
            }

            setOnSubmitting {
                view.showSubmitting()
            }

            // camera and timeout errors are shown by the view, the rest goes to the listener
            setOnError { code, message ->
                when (code) {
                    9997 -> view.showCameraError()
                    9998 -> view.showTimeoutError()
                    else -> this@LivenessPresenter.listener?.onErrorCode(code, message)
                }
            }
        }
    }

    // config for the liveness
    private var config: LivenessConfig? = sessionConfig?.let {
        // Each entry found in entryData overrides its default, for example "LivenessMaxFail" = "3"
        // sets maxFail to 3. A missing key keeps the default, and a value that is not a number
        // makes toInt throw.
        val config = LivenessConfig()
        val entryData = it.entryData
        config.actionTimeout = entryData?.get("LivenessActionTimeout")?.toInt() ?: config.actionTimeout
        config.actionsNumber = entryData?.get("LivenessActionsNumber")?.toInt() ?: config.actionsNumber
        config.maxFail = entryData?.get("LivenessMaxFail")?.toInt() ?: config.maxFail
        config.numberOfSelfie = entryData?.get("LivenessNumberOfSelfie")?.toInt() ?: config.numberOfSelfie
        config.jumpsAllowed = entryData?.get("LivenessJumpsAllowed")?.toInt() ?: config.jumpsAllowed
        config.passedFrames = entryData?.get("LivenessPassedFrames")?.toInt() ?: config.passedFrames
        config
    } ?: LivenessConfig()

    /**
     * Creates the listener for the camera frames and events
     *
     * @return the camera listener
     */
    private fun createCameraListener(): CameraListener = object : CameraListener{
            override fun onCameraReady() {
                Logger.debug(TAG, "onCameraReady()")
                // Capture restarts on the UI thread each time the camera reports ready.
                view.apply { runOnUiThread { restartCapture() } }
            }

            override fun onFrame(frame: ByteArray, width: Int?, height: Int?, rotation: Int) {
                // Frames are dropped while cameraEnabled is false, so they reach neither liveness
                // nor the metadata.
                if (!cameraEnabled) {
                    return
                }

                Logger.debug(TAG, "onFrame(...)")
                Logger.info(TAG, "onFrame(...): Frame Size: ${frame.size} Wide: $width Height: $height")
                // A null width or height is passed as 0.
                liveness.processFrame(frame, width ?: 0, height ?: 0)
                livenessMetadata.recordFrame()
            }

            override fun onError(e: Exception?) {
                Logger.debug(TAG, " onError() -> ${e?.localizedMessage}")
                Logger.error(TAG, " onError() -> Code: 5 -> Message: ${e?.localizedMessage}")

                // A null exception gives an empty message, and camera errors always use code 5.
                val message = e?.localizedMessage ?: ""
                val error = ScanError(5, message)

                // The listener gets the error only when no errorHandler is set.
                view.runOnUiThread { errorHandler?.onError(error) ?: listener?.onError(error) }
            }
        }

    /**
     * Creates the listener for the liveness SDK. Handles its errors and its initialization
     *
     * @return the liveness listener
     */
    private fun createLivenessListener(): LivenessListener = object: LivenessListener{
        override fun onError(error: LivenessError) {
            Logger.debug(TAG, "onError() -> Code: ${error.code} Message: ${error.message}")
            // SDK errors keep their own code and message. The metadata session stops after the
            // error is reported.
            errorHandler?.onError(ScanError(error.code, error.message)) ?:
                    listener?.onErrorCode(error.code, error.message)
            livenessMetadata.stopSession()
        }

        override fun onInitialized() {
            view.runOnUiThread{
                // Set on the UI thread, and startLiveness does nothing until it is true.
                initialized = true
                Logger.debug(TAG, "onInitializationDone()")
                view.setReady(true)
            }
        }

        override fun onActionChanged(action: LivenessAction) {
            // Frames stop once an action reaches 100; the engine's next action waits until the
            // outline has completed (onProgressChanged).
            val show = cameraEnabled
            if (action.progress == 100) cameraEnabled = false
            currentAction = action
            if (show) view.runOnUiThread { view.setCurrentAction(action) }
        }

        override fun onFinished(result: ScanResult) {
            cameraEnabled = false
            livenessSubmissionHandler.setResult(result)
            view.runOnUiThread { submit() }
        }

    }

    fun pauseLiveness() {
        liveness.pause()
    }

    /**
     * Start the liveness process.
     *
     * Stops and hides the camera, shows the overlay, enables the camera and
     * configures and starts the liveness instance
     */
    fun startLiveness() {
        // Calls made before the SDK reports onInitialized are ignored.
        if (!initialized) {
            return
        }

        // The camera is stopped and hidden behind the overlay, then re-enabled before the SDK
        // starts.
        view.apply {
            stopCamera()
            showOverlay()
            hideCamera()
            enableCamera()
        }
        liveness.apply {
            // Config is applied before start() starts the run.
            config?.let { setConfig(it) }
            setMinBrightness(10f)
            setMinContrast(10f)
            setMaxBrightnessJump(15f)
            start()
        }
    }

    /**
     * Called on every UI update from the Liveness SDK
     *
     * If the progress is completed, recreates the executor and on the UI thread
     * sets the current action and enables the camera.
     *
     * @param progress the user progress
     * @param isComplete true when the current action has reached max progress false for other
     */
    fun onProgressChanged(progress: Int, isComplete: Boolean) {
        // Both conditions must hold, so 100 without isComplete changes nothing.
        if (progress == 100 && isComplete) {
            // The single-thread pool is shut down and replaced, so later work runs on the new one.
            executor.shutdown()
            executor = Executors.newFixedThreadPool(1)
            view.runOnUiThread {
                view.setCurrentAction(currentAction)
                cameraEnabled = true
                view.enableCamera()
                Logger.info(TAG, "onProgressChanged 100 -> Camera enabled")
            }
        }
    }

    /**
     * Enables the camera view while frame processing is active
     */
    fun onProgressCompleted() {
        if(cameraEnabled) {
            view.enableCamera()
            Logger.info(TAG, "onProgressCompleted -> Camera enabled")
        }
    }

    /**
     * Shows the submitting state and submits through the submission handler
     */
    fun submit() {
        view.showSubmitting()
        // Submission runs only when the handler exists. The submitting state is shown either way.
        if (::livenessSubmissionHandler.isInitialized) {
            livenessSubmissionHandler.submit()
        }
    }

    /**
     * Cancels the running submission
     */
    fun cancelSubmission() = livenessSubmissionHandler.cancel()

    /**
     * Must be called before any presenter callback, because it sets view, liveness and
     * livenessMetadata. Liveness is created before the camera listener that feeds it frames.
     */
    fun attachView(view: LivenessView) {
        this.view = view
        liveness = view.createLiveness(createLivenessListener())
        view.apply {
            setCameraListener(createCameraListener())
            initUi()
            startCamera()
        }
        livenessMetadata = LivenessMetadata()
        // Metadata is registered with Analytics before its session and timer start.
        Analytics.instance.register(livenessMetadata)

        livenessMetadata.run {
            startSession()
            startTimer()
        }

        // Hands the metadata to the submission handler.
        if (::livenessSubmissionHandler.isInitialized) {
            livenessSubmissionHandler.setMetadata(livenessMetadata)
        }
        view.notifyAttached()
    }

    /**
     * Does the same as pauseLiveness.
     */
    fun stopLiveness() = liveness.pause()

    /**
     * The view LivenessFragment implements: stopping the camera turns capture off (hideLoading)
     * and the overlay is the info panel.
     */
    interface InfoPanelLivenessView : LivenessView {
        fun showCamera()

        fun showInfoPanel()

        override fun stopCamera() = hideLoading()

        override fun showOverlay() = showInfoPanel()
    }

    interface LivenessView {
        fun showCameraError()

        fun createLiveness(listener: LivenessListener): Liveness

        fun setCurrentAction(action: LivenessAction)

        fun runOnUiThread(action: () -> Unit)

        fun setCameraListener(listener: CameraListener)

        fun showLoading()

        fun hideLoading()

        fun showSubmitting()

        fun startCamera()

        fun showOverlay()

        fun stopCamera()

        fun setReady(ready: Boolean)

        fun initUi()

        fun enableCamera()

        fun restartCapture()

        fun showTimeoutError()

        fun hideCamera()

        fun notifyAttached()
    }

    private companion object {
        val TAG: String = LivenessPresenter::class.java.simpleName
    }
}
