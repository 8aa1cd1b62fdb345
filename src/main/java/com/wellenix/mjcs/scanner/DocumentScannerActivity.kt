/*
 * Runs a document capture screen: onCreate turns the intent extras into a scanner type held in a
 * companion field, then builds the presenter and a camera fragment whose frames and photos go to
 * that presenter. When the presenter returns a bitmap, an image preview fragment replaces the
 * camera in the same container, and back press or a discard returns to the camera. Every outcome
 * leaves through the bound event service (image, bitmap or coded error) followed by finish().
 * eventService stays null until the startAndBind callback runs, so until then the handle calls are
 * skipped through ?.
 */
package com.wellenix.mjcs.scanner

import app.device.Analytics
import analytics.SessionInfo
import android.Manifest
import android.app.ProgressDialog
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.os.Bundle
import android.os.Handler
import android.view.Window
import android.view.WindowManager
import android.view.accessibility.AccessibilityManager
import android.view.View
import androidx.core.content.ContextCompat
import app.camera.BaseCameraFragment
import app.camera.CameraFragment
import app.camera.CameraListener
import com.elvano.idscan.stickman.SmartCapture
import com.wellenix.mjcs.MjcsEventService
import com.wellenix.mjcs.metadata.MjcsMetadata
import app.scan.AnnouncementManager as AccessibilityAnnouncer
import app.scan.isActivityActive
import app.scan.isDialogShowing
import app.scan.IssueConfigs as ErrorDetailsMapper
import common.InactivityTimer
import common.ManualCaptureDelay
import app.scan.ScannerType
import app.scan.AnimatorCallbacks as SimpleAnimatorListener
import common.UiUtils
import app.scan.setHelpListener
import app.liveness.support.LivenessLogger
import core.BaseActivity
import core.R
import core.Sdk
import helpers.CaptureSettings
import app.journey2.ImmersiveModeHelper as SystemUiHelper
import app.animation.FrameViewState as MessageType
import app.analysis.IssueType as Issue
import app.analysis.AnalysisResult as ScanResult
import identity.scanner.ScannerPresenter as DocumentScannerPresenter
import identity.scanner.IdentityScanner as DocumentScannerPresenterImpl
import identity.scanner.ScannerView as DocumentScannerView
import identity.scanner.ScanError
import normevo.NormeVoFragment as ImagePreviewFragment
import normevo.ArgumentKeys as PreviewArgs
import views.ErrorView
import views.SuccessView

/**
 * Acts as the presenter's view, the preview fragment's listener and the camera callback, so input
 * from all three ends either in the presenter or in finishWithError.
 */
class DocumentScannerActivity : BaseActivity(),
    DocumentScannerView,
    ImagePreviewFragment.ImageReadyListener,
    CameraListener
 {

    // Created near the end of onCreate; every call goes through ?., so callbacks that arrive
    // before it exists are dropped.
    private var presenter: DocumentScannerPresenter? = null
    // Built once in onCreate from the scanner type's document type and orientation, then reused by
    // every showBitmap.
    private var imageFragment: ImagePreviewFragment? = null
    // Rebuilt by each resetCamera, which first removes the previous instance from the fragment
    // manager.
    private var cameraFragment: CameraFragment? = null
    private var progressDialog: ProgressDialog? = null
    private var eventService: MjcsEventService? = null
    // True after showCameraFragment and false after showImagePreview; onBackPressed uses it to
    // choose between leaving and returning to the camera.
    private var cameraShowing = true
    // When extras exist, onCreate overwrites this with getBoolean, so a missing key turns it
    // false.
    private var manualCaptureToggleEnabled = true
    // Milliseconds before the manual capture switches are enabled; replaced by
    // ManualCaptureDelay.compute whenever extras exist.
    private var manualCaptureTimeout: Long = 15000
    // Milliseconds before the capture button appears: negative hides it, 0 shows it at once, and a
    // missing extra reads as 0.
    private var cameraTriggerDelay: Long = 15000
    // removeCallbacksAndMessages(null) in the manual capture action clears only what was posted
    // here, not the separate Handler instances in configureCamera.
    private val mainHandler = Handler()

     // as? yields null when the service is not an AccessibilityManager, and callers then treat
     // accessibility as off.
     private val accessibilityManager by lazy {
         getSystemService(Context.ACCESSIBILITY_SERVICE) as? AccessibilityManager
     }


    // Every extra key is prefixed with the simple class name, e.g.
    // "DocumentScannerActivity.scannerType". The scanner state below is static, so it is shared by
    // all instances in the process.
    companion object {

        private val TAG = DocumentScannerActivity::class.java.simpleName

        /**
         * @see [ScannerType]
         */
        @JvmField
        val scannerTypeExtra = "$TAG.scannerType"

        /**
         * Boolean
         */
        @JvmField
        val alertDialogExtra = "$TAG.alertDialog"

        /**
         * Integer
         */
        @JvmField
        val alertDialogTimeExtra = "$TAG.alertDialogTime"

        /**
         * String
         */
        @JvmField
        val EXTRA_ALERT_DIALOG_MESSAGE = "$TAG.alertDialogMessage"

        /**
         * Despite the names, cameraTriggerVisibilityExtra is read as an int delay in milliseconds
         * and the manual capture toggle key as an int passed to ManualCaptureDelay.compute; the
         * help and switch keys are read as booleans.
         */
        @JvmField
        val cameraSwitchVisibilityExtra = "$TAG.cameraSwitchVisibility"
        @JvmField
        val cameraHelpVisibilityExtra = "$TAG.cameraHelpVisibility"
        @JvmField
        val cameraTriggerVisibilityExtra = "$TAG.cameraTriggerVisibility"
        @JvmField
        val cameraManualCaptureToggleSwitchVisibilityExtra = "$TAG.cameraManualCaptureToggleSwitchVisibility"

        /**
         * Boolean
         *
         * Defaults to false
         *
         *
         * Use this option to enable the ability to take screen shots in the Document Scanner activity. By
         * default, the SDK prevents the user from taking screen shots.
         */
        @JvmField
        val screenshotsEnabledExtra = "$TAG.screenshotsEnabled"

        /**
         * Chosen by the when in onCreate: 1 default, 4 front camera, 5 back camera, 7 custom type.
         */
        private var scannerTypeId = 1
        private var customScannerType: ScannerType? = null
        /**
         * Assigned in onCreate before any read; touching it before the first onCreate throws
         * UninitializedPropertyAccessException.
         */
        lateinit var sScannerType: ScannerType

        private var alertDialogEnabled: Boolean = false
    }

     // Called when the user turns manual capture on.
     private fun announceCaptureButton() {
         AccessibilityAnnouncer.announce(
             accessibilityManager,
             getString(R.string.MJCS_capture_button_announcement)
         )
     }

     // With accessibility on, a short timeout is raised to 5000 ms: 3000 becomes 5000, 8000 stays
     // 8000. With it off or unavailable, 3000 is used as is.
     private fun applyAccessibilityTimeout() {
         var timeout = sScannerType.captureSettings().timeout()

         if (accessibilityManager?.isEnabled == true) {
             if (timeout < 5000) {
                 timeout = 5000L
             }
         }
         InactivityTimer.start(timeout)

     }


    // The preview fragment must supply a non-null bitmap; a null one throws at !!.
    override fun onImageReady(fragment: ImagePreviewFragment, bitmap: Bitmap?, rotation: Int) {
        presenter?.onNormeVoFinished(bitmap!!)
    }


     // Does nothing when the session allows exit; otherwise it ends with code 6 and the same
     // message as a blocked back press.
     override fun onCancel() {
        if (Sdk.session().isExitAllowed()) return
        val infoMessage = getString(R.string.MJCS_error_exit_journey)
        finishWithError(6, infoMessage)
    }

     override fun onPhotoTaken(photo: Bitmap) {
         // Passes the presenter a mutable copy with the same config instead of the camera's own
         // bitmap.
         presenter?.onCapture(photo.copy(photo.config, true))
     }

     override fun onFrame(frame: ByteArray, frameWidth: Int?, frameHeight: Int?, rotation: Int) {
         // The camera must report both dimensions; a null width or height throws at !!.
         presenter?.onFrameReady(frame, frameWidth!!, frameHeight!!, rotation)
    }

     override fun onError(e: Exception?) {
        // Code 5, with an empty message when the exception or its message is null.
        finishWithError(5, e?.message.orEmpty())
    }

     // Shows a hint while no document outline is found, unless the camera fragment reports otherwise
     override fun showNoDocument() {
         // A null fragment also passes this test, and the ?. call on the next line then does
         // nothing.
         if (cameraFragment?.isRemoving != true) {
             cameraFragment?.showInfoMessage(getString(R.string.MJCS_no_rectangle), 5000L)
         }
     }

    // ************************************************************************************************
    //region Presenter View implementation
    // ************************************************************************************************
    override fun startProcessing() {
        // Created once and kept; onStop drops it, so the next call builds it again with the
        // loading message.
        if (progressDialog == null) {
            progressDialog = ProgressDialog(this)
            progressDialog!!.setMessage(getString(R.string.mjcs_wait_message_loading))
        }
        // When the activity is not active the dialog is still created, but it is not shown.
        if (isActivityActive()) {
            progressDialog?.show()
        }
    }

    override fun hideProgress() {
        if (!isDialogShowing(progressDialog)) return
        progressDialog?.dismiss()
    }

    override fun showStateIssue(issue: Issue) {
        // runOnUiThread lets this be called from any thread.
        runOnUiThread {
            val errorViews = ErrorDetailsMapper.getConfig(issue)

            val errorView = ErrorView(this@DocumentScannerActivity).apply {
                setErrorViews(errorViews)
            }

            // The mapper may return null; the error view is still passed on, but nothing is
            // announced.
            errorViews?.also {
                AccessibilityAnnouncer.announce(accessibilityManager, getString(it.titleRes))
            }
            cameraFragment?.cameraFrameInteraction?.onFrameViewChanged(errorView, MessageType.ERROR)
        }
    }

     // Replaces the frame view with a success view on the UI thread.
     override fun stopScanning() {
        runOnUiThread {
            cameraFragment?.cameraFrameInteraction?.onFrameViewChanged(
                SuccessView(this@DocumentScannerActivity),
                MessageType.SUCCESS
            )
        }
    }

     // Lets the presenter drop the capture in progress.
     fun onImageDiscarded() {
        presenter?.cancelCapture()
    }

     override fun showBitmap(documentImage: Bitmap) {
        // A failed fragment transaction is logged and tried once more; a second
        // IllegalStateException ends the activity with code 2.
        try {
            showImagePreview(documentImage)
        } catch (ex: IllegalStateException) {
            LivenessLogger.info(TAG, getString(R.string.mjcs_processing_exception, ex.localizedMessage))
            try {
                showImagePreview(documentImage)
            } catch (exception: IllegalStateException) {
                finishWithError(2, exception.localizedMessage)
            }
        }
    }

     override fun showResult(image: ScanResult) {
        // Marks the camera not ready first, so it stops delivering work while the activity
        // finishes.
        cameraFragment?.setReady(false)
        LivenessLogger.info(TAG, "finish($image)")
        eventService?.handleImage(image)
        finish()
    }

    override fun finishWithBitmap(bitmap: Bitmap) {
        cameraFragment?.setReady(false)
        LivenessLogger.info(TAG, "finish()")
        eventService?.handleBitmap(bitmap)
        finish()
    }

     override fun setCaptureEnabled(scanEnabled: Boolean) {
        runOnUiThread {
            cameraFragment?.cameraFrameInteraction?.setStatusText(scanEnabled)
        }
    }

     // Every message from the presenter ends the activity with that code.
     override fun showMessage(resultCode: Int, message: String) = finishWithError(resultCode, message)

     // Codes used here are 2 (preview failed), 5 (camera error or camera fragment failed), 6 (exit
     // not allowed) and 21 (camera permission missing).
     fun finishWithError(resultCode: Int, message: String) {
        cameraFragment?.setReady(false)
        LivenessLogger.info(TAG, "finish($resultCode, $message)")
        eventService?.handleScannerError(ScanError(resultCode, message))
        finish()
    }

     // Clears any error or success view back to the default frame.
     override fun resetScanner() = showDefaultMessage()

     fun showDefaultMessage() {
        runOnUiThread { showDefaultStatus() }
    }
    //endregion

    // ************************************************************************************************
    //region Android Activity implementation
    // ************************************************************************************************

    // The back button will close the activity if showing the camera, otherwise it will show the camera
    override fun onBackPressed() {
        // If exit is not allowed, the activity reports code 6 and finishes, but
        // super.onBackPressed() still runs. If exit is allowed, only the default back handling
        // runs.
        if (cameraShowing) {
            if (!Sdk.session().isExitAllowed()) {
                val infoMessage = getString(R.string.MJCS_error_exit_journey)
                finishWithError(6, infoMessage)
            }
            super.onBackPressed()
        } else {
            resetCamera()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Must come before setContentView, which Android requires for window features.
        requestWindowFeature(Window.FEATURE_NO_TITLE)

        UiUtils.applyTheme(this)

        setContentView(R.layout.mjcs_activity_document_scanner)

        // Screenshots stay blocked unless the extra is explicitly true, including when there are
        // no extras.
        if (intent.extras?.getBoolean(screenshotsEnabledExtra, false) != true) {
            window.setFlags(
                WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE
            )
        }

        // Each launch starts from the defaults, so a launch without extras reuses no earlier type or alert.
        scannerTypeId = 1
        customScannerType = null
        alertDialogEnabled = false
        intent.extras?.also {
            // getInt and getBoolean without defaults return 0 or false when a key is missing.
            scannerTypeId = it.getInt(scannerTypeExtra, 1)
            customScannerType = it.getParcelable<ScannerType>("scannerCustom")

            manualCaptureToggleEnabled = it.getBoolean("manual_capture_toggle_enabled")

            manualCaptureTimeout = ManualCaptureDelay.compute(
                accessibilityManager,
                manualCaptureToggleEnabled,
                it.getInt(cameraManualCaptureToggleSwitchVisibilityExtra),
            )

            // A missing key gives 0, so the capture button is shown without delay.
            cameraTriggerDelay = it.getInt(cameraTriggerVisibilityExtra).toLong()
        }

        // Type 7 falls back to the default when no custom type was passed, and any unknown id also
        // gets the default.
        sScannerType = when (scannerTypeId) {
            1 -> ScannerType.Factory.createDefault(R.string.MJCS_scanning_message)
            7 -> customScannerType ?: ScannerType.Factory.createDefault(R.string.MJCS_scanning_message)
            4 -> ScannerType.Factory.createFrontCamera(R.string.mjcs_scanning_front_id_message)
            5 -> ScannerType.Factory.createBackCamera(R.string.mjcs_scanning_back_id_message)
            else -> ScannerType.Factory.createDefault(R.string.MJCS_scanning_message)
        }
        val extras = intent.extras
        if (extras != null) {
            // When alertDialogExtra is missing, the alert is enabled if the type already has a
            // non-zero alert time. For example, a time of 3000 keeps the alert on with 3000 unless
            // alertDialogTimeExtra overrides it, and a false extra sets the time to 0.
            alertDialogEnabled = extras.getBoolean(
                    alertDialogExtra,
                    sScannerType.alertDialogTime().toInt() != 0
                )
            sScannerType.setAlertDialogTime(
                if (alertDialogEnabled) extras.getInt(
                    alertDialogTimeExtra,
                    sScannerType.alertDialogTime().toInt()
                ).toLong() else 0
            )
            dialogMessage =
                extras.getString(EXTRA_ALERT_DIALOG_MESSAGE, "")
            sScannerType.setCaptureButtonDelay(cameraTriggerDelay)

            sScannerType.setHelpVisible(
                extras.getBoolean(
                    cameraHelpVisibilityExtra,
                    sScannerType.isHelpVisible()
                )
            )

            sScannerType.setCameraSwitchVisible(
                extras.getBoolean(
                    cameraSwitchVisibilityExtra,
                    sScannerType.isCameraSwitchVisible()
                )
            )
        } else {
            this.dialogMessage = ""
        }
        // Order of preference: the alert extra message, then the type's popup string resource if
        // non-zero, then its popup text, then the default scanning message.
        val popupText = if (dialogMessage.isBlank().not()) dialogMessage else {
            if (sScannerType.popupMessage != 0) getString(sScannerType.popupMessage) else if (
                sScannerType.popupText().isBlank().not()
            ) sScannerType.popupText() else getString(R.string.MJCS_scanning_message)
        }
        sScannerType.setPopupText(popupText)
        LivenessLogger.info(TAG, "onCreate() -> ScannerType: $sScannerType")
        // The preview fragment is given the document type, a confirmation step and the
        // orientation.
        val fragmentArgs = Bundle()
        fragmentArgs.putInt(PreviewArgs.DOCUMENT_TYPE, sScannerType.documentType())
        fragmentArgs.putBoolean(PreviewArgs.SHOW_CONFIRMATION, true)
        fragmentArgs.putInt(PreviewArgs.ORIENTATION, sScannerType.orientation())
        imageFragment = ImagePreviewFragment.newInstance(fragmentArgs)

        // The manual capture action later casts Analytics.metadata to MjcsMetadata, which relies
        // on this assignment.
        Analytics.metadata = MjcsMetadata(this)
        Analytics.addInfo(SessionInfo(this))

        // Check flags are recorded as "1" or "0". They come from customScannerType whenever one
        // was passed, even when scannerTypeId picked another type, such as 4.
        val model: SessionInfo = SessionInfo(applicationContext)
        model.setSdkVersion("13.1.0");
        val sType: ScannerType = customScannerType ?: sScannerType
        val parameters: CaptureSettings = sType.captureSettings()
        model.setBlurCheck(if (parameters.isBlurCheckEnabled()) "1" else "0")
        model.setGlareCheck(if (parameters.isGlareCheckEnabled()) "1" else "0")
        model.setFocusCheck(if (parameters.isFocusCheckEnabled()) "1" else "0")
        model.setLightingCheck(if (parameters.isLightingCheckEnabled()) "1" else "0")
        model.setFeature("DOCUMENT_SCANNER")
        Analytics.addInfo(model)

        // The inactivity timer starts here and is stopped in onDestroy.
        applyAccessibilityTimeout()

        // SmartCapture analyses the frames the presenter hands on
        SmartCapture.init(applicationContext)

        // set up presenter
        presenter = DocumentScannerPresenterImpl(this, sScannerType)

        // show camera
        resetCamera()
    }

    override fun onStart() {
        super.onStart()
        // The service reference arrives through the callback and is stored for the finish paths.
        MjcsEventService.startAndBind(this) { mjcsEventService ->
            eventService = mjcsEventService
        }
    }

    override fun onResume() {
        super.onResume()
        SystemUiHelper.applyWindowStyle(this, R.id.document_scanner_container)

        // Checked on every resume, so revoking the permission while paused ends the scan with code
        // 21.
        val permission = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
        if (permission != PackageManager.PERMISSION_GRANTED) {
            finishWithError(21, "Camera permission missing")
        }

    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // Reapplied whenever focus changes as well as on resume.
        SystemUiHelper.applyWindowStyle(this, R.id.document_scanner_container)

    }

    override fun onStop() {
        // Stops the presenter and drops the dialog; the next startProcessing creates a new one.
        presenter?.destroy()
        hideProgress()
        progressDialog = null
        super.onStop()
    }

    override fun onDestroy() {
        // Undoes the timer started in onCreate and any announcements still queued.
        InactivityTimer.stop()
        AccessibilityAnnouncer.cancel()

        super.onDestroy()
    }
    //endregion

    // ************************************************************************************************
    //region Camera Handling
    // ************************************************************************************************
    private fun resetCamera() {
        // The old fragment is removed before a new one is built. The cast throws
        // ClassCastException if the builder returns another fragment type.
        if (cameraFragment != null) {
            supportFragmentManager.beginTransaction()
                .remove(cameraFragment!!)
                .commit()
        }
        cameraFragment = null
        cameraFragment = BaseCameraFragment.Builder()
            .setInfoButtonVisible(sScannerType.isHelpVisible())
            .setFlashButtonVisible(false)
            .setDefaultCameraFacing(sScannerType.cameraFacing)
            .setTemplateKeys(sScannerType.template)
            .setCaptureButtonVisible(sScannerType.captureButtonVisible)
            .build() as CameraFragment
        cameraFragment?.setCallback(this)
        cameraFragment?.setReady(sScannerType.showsIdAnimation())

        openCamera()
    }

    //endregion
    fun setPreviewState(show: Boolean) {
        runOnUiThread { showCameraView(show) }
    }

    // Runs each time the camera fragment reports ready, so every setting below is reapplied after
    // a reset.
    override fun onCameraReady() {
        configureCamera()
    }

    private fun configureCamera() {
        Sdk.session().cameraSettings().let { cameraFragment?.flashMode = it.flashMode; cameraFragment?.focus = it.focus }
        cameraFragment?.isUIElementsVisible = true
        cameraFragment?.isFacingButtonVisible = sScannerType.isCameraSwitchVisible()
        cameraFragment?.isInfoButtonVisible = sScannerType.isHelpVisible()
        cameraFragment?.showInfoMessage(sScannerType.popupText(), -1L)
        // Hidden first; the branches below decide when it becomes visible.
        cameraFragment?.isCaptureButtonVisible = false
        cameraFragment?.cameraFrameInteraction?.setFaceSwitchState(false, false)
        cameraFragment?.cameraFrameInteraction?.setIdSwitchState(false, false)

        // Manual capture applies only to the FRONT and BACK document sides.
        val documentSide = sScannerType.documentSide()
        val manualCaptureCamera =
            documentSide == ScannerType.Side.FRONT ||
            documentSide == ScannerType.Side.BACK

        // Toggle off on a front or back side: switches disabled, and the button follows
        // cameraTriggerDelay (for example 3000 shows it after 3 s). Any other side: button shown
        // at once. Toggle on with a front or back side: button hidden, switches enabled after
        // manualCaptureTimeout.
        if (!manualCaptureToggleEnabled || !manualCaptureCamera) {
            if (manualCaptureCamera) {
                cameraFragment?.cameraFrameInteraction?.setIdSwitchState(false, null)
                cameraFragment?.cameraFrameInteraction?.setFaceSwitchState(false, null)
                if (cameraTriggerDelay < 0) {
                    cameraFragment?.isCaptureButtonVisible = false
                } else if (cameraTriggerDelay != 0.toLong()) {
                    // Posted on a new Handler, not mainHandler, so turning on manual capture does
                    // not cancel it.
                    Handler().postDelayed({ cameraFragment?.isCaptureButtonVisible = true }, cameraTriggerDelay)
                } else {
                    cameraFragment?.isCaptureButtonVisible = true
                }
            } else {
                cameraFragment?.isCaptureButtonVisible = true
            }
        } else {
            cameraFragment?.isCaptureButtonVisible = false
            val handler = Handler()
            handler.postDelayed({
                cameraFragment?.cameraFrameInteraction?.setIdSwitchState(true, null)
                cameraFragment?.cameraFrameInteraction?.setFaceSwitchState(true, null)
            }, manualCaptureTimeout)
        }
        // Shown after the popup text, with the same -1 duration, only when the alert is enabled
        // and has a message.
        if (alertDialogEnabled && dialogMessage.isNotEmpty()) {
            cameraFragment?.showInfoMessage(dialogMessage, -1L)
        }
        // With the ID animation, the preview is hidden and the camera kept not ready until
        // startIdAnimation's post restores them.
        if (sScannerType.showsIdAnimation()) {
            setPreviewState(false)
            cameraFragment?.setReady(false)

            startIdAnimation()
        } else {
            cameraFragment?.setReady(sScannerType.showsIdAnimation())
        }

        // Wires the help button to cancel the capture and to restore the default frame view.
        cameraFragment?.let {
            it.setHelpListener(
                sScannerType.showsIdAnimation(),
                { presenter?.cancelCapture() },
                { showDefaultMessage() }
            )
        }

        showDefaultMessage()

        cameraFragment?.cameraFrameInteraction?.setIdSwitchState(false, false)
        // Checking the switch disables the presenter's automatic processing, announces the button,
        // clears pending mainHandler posts and records the choice. Unchecking it re-enables
        // processing and restarts the ID animation.
        cameraFragment?.cameraFrameInteraction?.setManualCaptureStateChangeAction { isChecked ->
            presenter?.setEnabled(!isChecked)
            if (isChecked) {
                announceCaptureButton()
                mainHandler.removeCallbacksAndMessages(null)
                val analyticsModel = Analytics.metadata
                (analyticsModel as MjcsMetadata)
                    .setManualCaptureEnabled(isChecked)
            } else {
                startIdAnimation()
            }
        }
    }

    fun openCamera() {
        LivenessLogger.debug(TAG, "openCamera()")
        // Same single retry as showBitmap; a second IllegalStateException ends the activity with
        // code 5.
        try {
            showCameraFragment()
        } catch (ex: IllegalStateException) {
            LivenessLogger.info(TAG, getString(R.string.mjcs_processing_exception, ex.localizedMessage))
            try {
                showCameraFragment()
            } catch (exception: IllegalStateException) {
                finishWithError(5, exception.localizedMessage)
            }
        }
    }

    private fun showCameraFragment() {
        // cameraFragment must already be built by resetCamera, or the !! throws.
        supportFragmentManager.beginTransaction()
            .setCustomAnimations(
                R.anim.slide_in_left,
                R.anim.slide_out_right,
                R.anim.slide_in_right,
                R.anim.slide_out_left
            )
            .replace(R.id.document_scanner_container, cameraFragment!!)
            .commit()
        cameraShowing = true
        // Tells the presenter that still capture is over now that the camera is back.
        presenter?.onStillCaptureFinished()
    }

    private fun showImagePreview(imageToDisplay: Bitmap) {
        // The bitmap and listener are set before the transaction, so the fragment has both when it
        // shows.
        imageFragment?.setCachedBitmap(imageToDisplay)
        imageFragment?.setListener(this)
        supportFragmentManager.beginTransaction()
            .setCustomAnimations(
                R.anim.slide_in_left,
                R.anim.slide_out_right,
                R.anim.slide_in_right,
                R.anim.slide_out_left
            )
            .replace(R.id.document_scanner_container, imageFragment!!)
            .commit()
        // Back press now returns to the camera instead of leaving.
        cameraShowing = false
    }

    private fun showCameraView(previewState: Boolean) {
        // INVISIBLE keeps the camera view's layout space while hiding it.
        cameraFragment?.view?.findViewById<View>(app.camera.R.id.idCameraView)?.visibility = if (previewState) View.VISIBLE else View.INVISIBLE
    }

     // Notifies the presenter once the ID animation has ended (or at once without an overlay),
     // then resumes frame processing
     private fun startIdAnimation() {
        val overlay = cameraFragment?.cameraFrameInteraction
        if (overlay != null) {
            overlay.setIdAnimationListener(
                SimpleAnimatorListener(onAnimationEnd = { presenter?.onCaptureStarted() })
            )
        } else {
            presenter?.onCaptureStarted()
        }
        // The preview becomes visible only when the type shows the ID animation; otherwise it
        // stays as set before.
        mainHandler.post {
            cameraFragment?.setReady(true)
            setPreviewState(sScannerType.showsIdAnimation())
        }
    }

     private fun showDefaultStatus() {
        // A null view with DEFAULT is how the error and success views are cleared.
        cameraFragment?.cameraFrameInteraction?.onFrameViewChanged(null, MessageType.DEFAULT)
     }

    // Assigned on both branches in onCreate; reading it before onCreate throws
    // UninitializedPropertyAccessException.
    private lateinit var dialogMessage: String
}
