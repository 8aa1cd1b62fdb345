/*
 * onCreate reads the JourneyConfig from the intent, builds the JourneyClient and the
 * CustomerJourney, and starts the journey only after MjcsEventService is bound. From then on the
 * journey drives the screen through the CustomerJourneyView methods, which replace the fragment in
 * one container or show and hide the progress, overlay, error and data-checks views. Camera,
 * preview and NFC events flow back into the journey. currentAction, set by showAction, decides
 * what showJourneyResponse does and what retryAction runs again. The screen closes through
 * deliver, which dispatches the result, or through showError with code 4.
 */
package com.wellenix.mjcs.customerJourney

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.addCallback
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import app.action.NextAction
import app.analysis.IssueType
import app.camera.BaseCameraFragment
import app.camera.CameraListener
import app.journey.JourneyDefinition
import app.journey.model.JourneyResult
import app.journey2.BaseCancelFragment
import app.journey2.CustomerJourney
import app.journey2.CustomerJourneyView
import app.journey2.JourneyConfig
import app.journey2.JourneyError
import app.journey2.JourneyFactory
import app.journey2.JourneyStep
import app.journey2.MetadataFactory
import app.journey2.ScanHost
import app.journey3.Credentials
import app.journey3.JourneyClient
import app.journey3.PersonEntryResult
import app.liveness.JourneyLivenessFragment
import app.nfc.result.NfcReadHandler
import app.scan.IssueConfigs
import app.scan.LocaleContextWrapper
import app.scan.PreferencesProvider
import app.scan.ScannerType
import com.app.payangelpro.R
import com.elvano.idscan.stickman.SmartCapture
import com.renvovo.idscan.bento.enterprice.listeners.OnGetJourneyListener
import com.wellenix.mjcs.MjcsEventService
import com.wellenix.mjcs.metadata.MjcsMetadata
import journey.JourneyStep as RequiredStep
import normevo.ArgumentKeys
import normevo.NormeVoFragment

/**
 * The customer journey screen: it shows what [CustomerJourney] asks for (camera, manual preview,
 * liveness, NFC, data checks, wizard steps, dialogs and errors) and hands the journey's events to
 * [MjcsEventService], which hands them to the app's listeners. The client's answers reach the
 * journey on the main thread, and what touches the screen runs there.
 */
class CustomerJourneyActivity : AppCompatActivity(), CustomerJourneyView, ScanHost, CameraListener,
    NormeVoFragment.ImageReadyListener {

    /**
     * Set in onCreate; onDestroy checks isInitialized because onCreate returns before setting it
     * when the intent has no config.
     */
    private lateinit var journey: CustomerJourney
    private lateinit var client: JourneyClient
    /**
     * Null until the bind callback runs; every use is null-safe, so events sent before binding are
     * not dispatched and buildMetadata returns the factory unchanged.
     */
    private var service: MjcsEventService? = null
    /**
     * Replaced by each configureCamera; startCamera shows whichever instance was built last.
     */
    private var cameraFragment: BaseCameraFragment? = null
    private var scannerType: ScannerType? = null
    /**
     * Cleared through setCaptureEnabled(false) and set again by configureCamera; while it is
     * false, onPhotoTaken drops photos.
     */
    private var captureEnabled = true
    /**
     * The last action showAction received; retryAction runs it again and showJourneyResponse
     * branches on it.
     */
    private var currentAction: NextAction = NextAction.Phase
    /**
     * Kept from startNfc, so onActivityResult can hand the read's result to the same handler and
     * listener.
     */
    private var nfcHandler: NfcReadHandler? = null
    private var nfcListener: NfcReadHandler.ReadListener? = null

    /** A step's retry runs the current action again. */
    override val retryAction: (() -> Unit)? = { journey.applyActionState(currentAction) }

    /** A step's cancel leaves the journey. */
    override val cancelAction: (() -> Unit)? = { journey.onExit() }

    /**
     * Every resource lookup in this activity goes through the context that
     * LocaleContextWrapper.wrapWithLocale returns.
     */
    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(LocaleContextWrapper.wrapWithLocale(newBase))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_journey_host)
        // Without a config nothing can be built, so the screen closes at once and journey stays
        // uninitialised.
        val config = intent.getParcelableExtra<JourneyConfig>(EXTRA_CONFIG)
        if (config == null) {
            finish()
            return
        }
        client = JourneyClient.Builder(this)
            .baseUrl(config.baseUrl)
            .credentials(config.credentials)
            .certificates(config.certificates)
            .build()
        // pendingFactory is null when start had no uiOptions, or when this instance was not
        // created through start; JourneyFactory(this) is used then.
        journey = CustomerJourney(
            this,
            client,
            PreferencesProvider.getPreferences(this),
            config,
            pendingFactory ?: JourneyFactory(this),
            MjcsMetadata(this)
        )
        // Cleared, so only this instance uses the factory and the static field does not keep it.
        pendingFactory = null
        // SmartCapture analyses the frames of the captures that process them
        SmartCapture.init(applicationContext)

        // Hides the error screen, then asks the journey to resend the request that failed.
        findViewById<Button>(R.id.journey_error_retry).setOnClickListener {
            hideErrorScreen()
            journey.onRetryPending()
        }
        findViewById<Button>(R.id.journey_error_exit).setOnClickListener { journey.onExit() }
        findViewById<Button>(R.id.journey_data_checks_submit).setOnClickListener { submitDataChecks() }
        // Back never leaves directly: it always asks through handleBackPressed.
        onBackPressedDispatcher.addCallback(this) { handleBackPressed() }

        // The journey starts once the service is bound, so that its events reach the app.
        MjcsEventService.startAndBind(this) {
            service = it
            // Guards against starting the journey twice if the bind callback runs more than once.
            if (!journey.isRunning()) {
                journey.start()
            }
        }
    }

    override fun onDestroy() {
        // When onCreate returned early there is no journey, so only the service is unbound.
        if (this::journey.isInitialized) {
            PreferencesProvider.getPreferences(this).unregisterOnSharedPreferenceChangeListener(journey.preferenceListener)
            journey.onReset()
        }
        service?.unbindFrom(this)
        super.onDestroy()
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A result that arrives before startNfc has set a listener is ignored.
        val listener = nfcListener ?: return
        nfcHandler?.handleReadIdResult(requestCode, resultCode, data, listener)
    }

    /**
     * Asks whether the user leaves the journey. Either answer is reported to the screen that
     * asked, under [BaseCancelFragment.KEY_CANCEL_REQUEST]; leaving ends the journey with code 4.
     * Returns true: the question is shown.
     */
    fun handleBackPressed(): Boolean {
        AlertDialog.Builder(this)
            .setMessage(R.string.journey_cancel_question)
            .setPositiveButton(R.string.journey_cancel_yes) { _, _ ->
                reportCancel(true)
                journey.onExit()
            }
            .setNegativeButton(R.string.journey_cancel_no) { _, _ -> reportCancel(false) }
            .setCancelable(false)
            .show()
        return true
    }

    private fun reportCancel(cancelled: Boolean) {
        val result = bundleOf(BaseCancelFragment.KEY_CANCEL_RESULT to cancelled)
        // The result is set on each top-level fragment's child manager and on the activity's own
        // manager, so a BaseCancelFragment listening at either level receives it.
        supportFragmentManager.fragments.forEach {
            it.childFragmentManager.setFragmentResult(BaseCancelFragment.KEY_CANCEL_REQUEST, result)
        }
        supportFragmentManager.setFragmentResult(BaseCancelFragment.KEY_CANCEL_REQUEST, result)
    }

    private fun show(fragment: Fragment) {
        // No transaction runs once the activity is finishing or destroyed;
        // commitNowAllowingStateLoss runs it synchronously, even after state has been saved.
        if (isFinishing || isDestroyed) return
        supportFragmentManager.beginTransaction()
            .replace(R.id.journey_fragment_container, fragment)
            .commitNowAllowingStateLoss()
    }

    // ********************************************************************************************
    //region CustomerJourneyView
    // ********************************************************************************************

    override fun buildMetadata(document: MetadataFactory): MetadataFactory =
        service?.dispatch(document) ?: document

    override fun showAction(action: NextAction) {
        // Recorded before anything else, so retry and showJourneyResponse see the action even when
        // no service is bound.
        currentAction = action
        service?.let {
            it.action = action
            it.dispatch(RequiredStep(action.name))
        }
        // Any action other than DataChecks hides the address form; at DataChecks the form keeps
        // its state until showJourneyResponse shows it.
        if (action != NextAction.DataChecks) {
            runOnUiThread { findViewById<View>(R.id.journey_data_checks).visibility = View.GONE }
        }
    }

    override fun showStep(step: JourneyStep) = runOnUiThread { show(step.fragment) }

    override fun showProcessing() {
        runOnUiThread {
            findViewById<View>(R.id.journey_progress).visibility = View.VISIBLE
        }
    }

    override fun hideLoading() {
        runOnUiThread {
            findViewById<View>(R.id.journey_progress).visibility = View.GONE
        }
    }

    /**
     * Hiding the overlay also hides the progress view.
     */
    override fun hideOverlay() {
        runOnUiThread {
            findViewById<View>(R.id.journey_overlay).visibility = View.GONE
            hideLoading()
        }
    }

    override fun showDialog(titleId: Int, messageId: Int, iconId: Int, cancelable: Boolean) {
        runOnUiThread {
            findViewById<ImageView>(R.id.journey_overlay_icon).setImageResource(iconId)
            findViewById<TextView>(R.id.journey_overlay_title).setText(titleId)
            findViewById<TextView>(R.id.journey_overlay_message).setText(messageId)
            findViewById<View>(R.id.journey_overlay).visibility = View.VISIBLE
        }
    }

    /**
     * Code 3 (no further action) ends the journey: its result is fetched and handed on. Code 4 (the
     * user left) goes to the app as a fatal error and closes the screen. Any other code goes to the
     * app and shows the error screen, whose retry resends the pending request.
     */
    override fun showError(code: Int, message: String, journeyId: String) {
        runOnUiThread {
            // Code 3 returns before the service is told, so the app gets no JourneyError for the
            // journey's normal end.
            if (code == 3) {
                fetchResult(journeyId)
                return@runOnUiThread
            }
            service?.handleCustomerJourneyError(JourneyError(code, message, journeyId))
            if (code == 4) {
                finish()
            } else {
                showErrorScreen(message)
            }
        }
    }

    /**
     * Both this and showRetryPrompt use the same error screen, so its retry button resends the
     * pending request.
     */
    override fun showErrorRes(messageId: Int) = showErrorScreen(getString(messageId))

    override fun showRetryPrompt() = showErrorScreen(getString(R.string.journey_error_title))

    override fun showHelp() {
        runOnUiThread {
            AlertDialog.Builder(this)
                .setTitle(R.string.journey_help_title)
                .setMessage(R.string.journey_help_message)
                .setPositiveButton(R.string.journey_help_close, null)
                .show()
        }
    }

    /** The app's mapper chooses; its choice restarts the journey with that definition. */
    override fun showJourneyDefinitions(definitions: ArrayList<JourneyDefinition>) {
        // Without a bound service the definitions go nowhere.
        service?.handleJourneyDefinitions(definitions)
    }

    override fun clearJourneyDefinitions() {
        // Removes journeyDefId from the same preferences the journey was built with in onCreate.
        PreferencesProvider.getPreferences(this).edit().remove("journeyDefId").apply()
    }

    /**
     * At the data checks the journey's data opens the address form, usable again and with its error
     * when the server asks again; otherwise the journey is done.
     */
    override fun showJourneyResponse(result: JourneyResult, journeyId: String) {
        runOnUiThread {
            if (currentAction == NextAction.DataChecks) {
                // The error line shows only when the action is a retry; the submit button is
                // enabled again before the form is shown.
                findViewById<View>(R.id.journey_data_checks_error).visibility = if (currentAction.isRetry) View.VISIBLE else View.GONE
                setDataChecksPending(false)
                findViewById<View>(R.id.journey_data_checks).visibility = View.VISIBLE
            } else {
                deliver(result)
            }
        }
    }

    override fun configureCamera(scannerType: ScannerType) {
        runOnUiThread {
            // Each configuration enables capture again and builds a new fragment; nothing is shown
            // until startCamera.
            this.scannerType = scannerType
            captureEnabled = true
            cameraFragment = BaseCameraFragment.Builder()
                .setDefaultCameraFacing(scannerType.cameraFacing)
                .setImageSize(scannerType.photoSize)
                .setCaptureButtonVisible(scannerType.captureButtonVisible)
                .setCancelButtonVisible(scannerType.cancelButtonVisible)
                .setInfoButtonVisible(scannerType.infoButtonVisible)
                .setFlashButtonVisible(false)
                .setTemplateKeys(scannerType.template)
                .build()
                .also {
                    // The activity receives the camera's callbacks: onCameraReady, onFrame,
                    // onError and onPhotoTaken.
                    it.setCallback(this)
                    // Frames reach the journey's analysis only for captures that process them.
                    it.setReady(scannerType.frameProcessing)
                }
        }
    }

    override fun startCamera() {
        // setCameraEnabled runs on the calling thread; only the fragment work is posted to the UI
        // thread.
        journey.setCameraEnabled(true)
        runOnUiThread {
            // Without an earlier configureCamera nothing is shown.
            cameraFragment?.let {
                show(it)
                scannerType?.let { type -> it.showTemplate(type.template, type.templateDuration) }
            }
        }
    }

    override fun stopCamera() {
        runOnUiThread {
            cameraFragment?.stop()
        }
    }

    override fun resetCameraView() {
        runOnUiThread {
            cameraFragment?.hideMessage()
        }
    }

    override fun setCaptureEnabled(enabled: Boolean) {
        captureEnabled = enabled
    }

    override fun showQualityIssue(issue: IssueType) {
        runOnUiThread {
            // An issue with no config shows nothing; otherwise its message stays for
            // QUALITY_MESSAGE_MS, 2000 ms.
            val details = IssueConfigs.getConfig(issue) ?: return@runOnUiThread
            cameraFragment?.showInfoMessage(getString(details.messageRes), QUALITY_MESSAGE_MS)
        }
    }

    override fun processImage(bitmap: Bitmap, maxEdgeLength: Int, rotation: Int) {
        runOnUiThread {
            // Each image opens a new NormeVoFragment preview that asks for confirmation; its
            // answer returns through onImageReady.
            val preview = NormeVoFragment.newInstance(bundleOf(
                ArgumentKeys.MAX_SIZE to maxEdgeLength,
                ArgumentKeys.IMAGE_ROTATION to rotation,
                ArgumentKeys.SHOW_CONFIRMATION to true
            ))
            // The bitmap is handed to the fragment directly and is not put in the arguments
            // bundle.
            preview.setCachedBitmap(bitmap)
            preview.setListener(this)
            show(preview)
        }
    }

    override fun startLiveness(
        listener: JourneyLivenessFragment.LivenessListener,
        response: PersonEntryResult,
        client: JourneyClient,
        credentials: Credentials,
        journeyId: String
    ) = runOnUiThread { show(JourneyLivenessFragment(client, credentials, listener, response, journeyId)) }

    override fun startNfc(journeyId: String, client: JourneyClient, response: PersonEntryResult, listener: NfcReadHandler.ReadListener) {
        runOnUiThread {
            // Stored before the read starts, so onActivityResult can find it when the read's
            // activity returns.
            nfcListener = listener
            nfcHandler = NfcReadHandler(this, client, journeyId).also { it.startNfcRead(response, listener, false) }
        }
    }

    override fun setDataChecksPending(pending: Boolean) {
        runOnUiThread {
            // While pending, the spinner shows and submit is disabled, so the form cannot be sent
            // a second time while a send is waiting.
            findViewById<View>(R.id.journey_data_checks_progress).visibility = if (pending) View.VISIBLE else View.GONE
            findViewById<View>(R.id.journey_data_checks_submit).isEnabled = !pending
        }
    }

    override fun showDataChecksError() {
        runOnUiThread {
            findViewById<View>(R.id.journey_data_checks_error).visibility = View.VISIBLE
        }
    }
    //endregion

    // ********************************************************************************************
    //region Camera and preview events
    // ********************************************************************************************

    override fun onCameraReady() {
        // A popupMessage of 0 counts as none; any other resource is shown with duration -1, unlike
        // the 2000 ms used for quality issues.
        scannerType?.popupMessage?.takeIf { it != 0 }?.let {
            cameraFragment?.showInfoMessage(getString(it), -1)
        }
        journey.onCameraReady()
    }

    override fun onFrame(frame: ByteArray, width: Int?, height: Int?, rotation: Int) {
        // Frames with no known width or height are dropped before the journey sees them.
        if (width == null || height == null) return
        journey.onFrame(frame, width, height, rotation)
    }

    override fun onError(e: Exception?) {
        // A null exception, or one without a message, reaches the journey as an empty string.
        journey.onCameraError(e?.message.orEmpty())
    }

    override fun onPhotoTaken(photo: Bitmap) {
        // Photos taken while capture is disabled are dropped.
        if (captureEnabled) {
            journey.onCapture(photo)
        }
    }

    override fun onImageReady(fragment: NormeVoFragment, bitmap: Bitmap?, rotation: Int) {
        // Only the bitmap, possibly null, goes to the journey; the fragment and rotation are not
        // passed on.
        journey.onNormeVoFinish(bitmap)
    }
    //endregion

    private fun showErrorScreen(message: String) {
        // Posted to the UI thread, so callers such as showErrorRes, showRetryPrompt and
        // fetchResult's callbacks can call it from any thread.
        runOnUiThread {
            findViewById<TextView>(R.id.journey_error_message).text = message
            findViewById<View>(R.id.journey_error).visibility = View.VISIBLE
        }
    }

    private fun hideErrorScreen() {
        // Called only from the retry click, which already runs on the main thread, so it is not
        // posted.
        findViewById<View>(R.id.journey_error).visibility = View.GONE
    }

    private fun submitDataChecks() {
        // The old error line is hidden, then the four fields are sent as typed, empty ones
        // included.
        findViewById<View>(R.id.journey_data_checks_error).visibility = View.GONE
        journey.onUploadDataChecks(
            findViewById<EditText>(R.id.journey_data_checks_house).text.toString(),
            findViewById<EditText>(R.id.journey_data_checks_street).text.toString(),
            findViewById<EditText>(R.id.journey_data_checks_post_code).text.toString(),
            findViewById<EditText>(R.id.journey_data_checks_town).text.toString()
        )
    }

    private fun fetchResult(journeyId: String) {
        client.getJourney(journeyId, onGetJourneyListener = object : OnGetJourneyListener {
            override fun onGetJourney(result: JourneyResult?) {
                // A null result shows the error screen with "No Response" and does not notify the
                // app.
                result?.let { deliver(it) } ?: showErrorScreen("No Response")
            }

            override fun onError(code: Int, message: String) {
                // The failure goes to the app before the error screen appears, as in showError.
                service?.handleCustomerJourneyError(JourneyError(code, message, journeyId))
                showErrorScreen(message)
            }
        })
    }

    /** The journey's result goes to the app, and the screen closes. */
    private fun deliver(result: JourneyResult) {
        // Without a bound service the result is not dispatched, but the screen still closes.
        service?.dispatch(result)
        finish()
    }

    companion object {
        private const val EXTRA_CONFIG = "customer_journey_config"
        /**
         * How long a quality-issue message stays on screen, in milliseconds.
         */
        private const val QUALITY_MESSAGE_MS = 2000L

        /** The factory of the screen being started; it does not travel in the intent. */
        private var pendingFactory: JourneyFactory? = null

        /**
         * Starts a customer journey with [journeyConfig]. [uiOptions] makes the screens the app
         * injects; without it the journey's own factory is used.
         */
        @JvmStatic
        fun start(activity: Activity, journeyConfig: JourneyConfig, uiOptions: JourneyFactory? = null) {
            // Stored in the static field before the intent is sent; the new activity's onCreate
            // takes it and clears it.
            pendingFactory = uiOptions
            activity.startActivity(
                Intent(activity, CustomerJourneyActivity::class.java).putExtra(EXTRA_CONFIG, journeyConfig)
            )
        }
    }
}
