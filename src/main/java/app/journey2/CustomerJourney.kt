/*
 * Runs an identity-capture journey. It picks a journey definition, then turns each server-required
 * NextAction into a camera setup, liveness or NFC flow, data-check form or help screen. It uploads
 * what was captured through JourneyClient and feeds the returned action back in. Camera frames go
 * to frameAnalyzer, come back through onPerformingFinished, pass QualityChecker, and become an
 * upload closure in pendingRequest that uploadLatestRequest runs. Every assignment to
 * currentAction fires its observer, which resets per-action metadata and updates the view. Flags
 * such as uploading, manualMode and inactive decide which callbacks act. Error codes 9998 and 9997
 * go to the active step when one exists.
 */
package app.journey2

import app.action.NextAction
import app.analysis.ScannerController as AnalysisListener
import app.analysis.AnalysisResult
import app.analysis.FrameAnalyzerImpl as FrameAnalyzer
import app.analysis.IssueType as QualityError
import android.content.SharedPreferences
import android.graphics.Bitmap
import app.journey.JourneyDefinition
import app.journey.model.JourneyResult
import app.journey3.DocumentCallback
import app.journey3.DocumentScanBuilder
import app.journey3.JourneyClient
import app.journey3.PersonEntryResult
import app.liveness.JourneyLivenessFragment
import app.nfc.result.ErrorResult
import app.nfc.result.NfcReadHandler
import app.scan.DocumentExtractor
import app.scan.QualityCheckErrorHandler
import app.scan.QualityChecker
import app.scan.ScannerType
import callback.JourneyDefinitionCallback as JourneyDefinitionsCallback
import callback.ResultCallback
import com.renvovo.idscan.bento.enterprice.data.RequestDataChecks
import com.renvovo.idscan.bento.enterprice.listeners.OnGetJourneyListener
import com.wellenix.mjcs.MjcsEventService
import common.Constants
import app.liveness.support.LivenessLogger as Logger2
import common.StringIds
import identity.scanner.ScanError
import kotlin.properties.Delegates
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import app.metadata.MetadataHandler
import session.SessionState

/**
 * When journeyFactory is null, no steps or action handlers are created. Actions then go straight
 * to processAction, and resumeJourney ends the journey as a user exit.
 */
internal class CustomerJourney(
    private val view: CustomerJourneyView,
    private val enterpriseService: JourneyClient,
    private val preferences: SharedPreferences,
    private val config: JourneyConfig,
    private val journeyFactory: JourneyFactory?,
    val mjcsMetadata: MetadataHandler
) : JourneyController, AnalysisListener {

    /**
     * Only start() sets this; isRunning() reports it.
     */
    private var running = false
    private var capturing = false
    /**
     * Set by uploadLatestRequest and cleared by processAction and onResponseUploaded. While true,
     * onCapture ignores captures and onPerformingFinished skips quality checks. onRetryPending
     * re-sends only when this and errorPending are both true.
     */
    private var uploading = false
    /**
     * True while a still image is handled through processImage or document extraction. It blocks
     * frame quality checks, and onResume then re-runs the current action instead of resuming.
     */
    private var manualMode = false
    /**
     * Set once the liveness flow starts; runCamera clears it together with manualMode.
     */
    private var requestPending = false
    /**
     * Set by handleError and the journey error callback. Only onRetryPending clears it, after a
     * re-send.
     */
    private var errorPending = false

    /**
     * The most recent upload closure. uploadLatestRequest runs it, and it is also given as the
     * camera step's retry action, so a retry re-submits the same request.
     */
    private var pendingRequest: (() -> Unit)? = null
    /**
     * The last server result. personEntryId prefers its id. The liveness and NFC branches of
     * processAction assert it is non-null.
     */
    private var latestResponse: PersonEntryResult? = null

    /**
     * Kept so that retryError can show the last error again.
     */
    private var errorCode = 0
    private var errorMessage: String? = null
    /**
     * Scanner setup for the current action, replaced by runCamera. onFrame checks its
     * frameProcessing flag and onCapture switches on its type.
     */
    private var camera = ScannerType()
    /**
     * Runs when a response arrives while an unfinished step is open. startCamera sets it to
     * reapply the current action; onGetJourney sets it to show the journey result.
     */
    private var resumeAction: () -> Unit = {}

    /**
     * Step opened by startCamera. Only the liveness success path sets it back to null.
     */
    private var activeJourney: JourneyStep? = null
    /**
     * Set by onCameraReady and cleared on every currentAction assignment. Quality errors are
     * reported only while it is true.
     */
    private var journeyStarted: Boolean = false
    private var cameraEnabled = true
    /**
     * True from the moment a frame passes quality until resetCapture. It keeps quality-issue UI
     * from showing during the upload.
     */
    private var inactive = false
    private val frameAnalyzer = FrameAnalyzer(this)
    private val imageProcessor = DocumentExtractor()
    private val job = Job()
    /**
     * A CoroutineContext, not a scope. Every launch wraps it with CoroutineScope(scope), so
     * coroutines run on the main dispatcher under job, which onReset cancels.
     */
    private val scope = Dispatchers.Main + job

    /**
     * Used by submitDocuments in buildUploadRequest. On success it also calls resetCapture, which
     * stops analysis and clears the camera view after the next action is applied.
     */
    private val uploadListener = object : DocumentCallback {
        override fun onSuccess(entryResult: PersonEntryResult?) {
            Logger2.debug(TAG, "onDocumentUploadResponse()-> Success")
            onResponseUploaded(entryResult)
            resetCapture()
        }

        override fun onError(code: Int, message: String) {
            Logger2.debug(TAG, "onDocumentUploadResponse()-> Error Code: $code Message: $message")
            view.hideLoading()
            handleError(code, message)
        }
    }

    /**
     * Used for passive-liveness uploads. Unlike uploadListener, success does not reset the capture
     * view.
     */
    private val uploadCallback = object : ResultCallback<PersonEntryResult?> {
        override fun onSuccess(result: PersonEntryResult?) {
            view.hideLoading()
            onResponseUploaded(result)
        }

        override fun onError(code: Int, message: String) {
            view.hideLoading()
            handleError(code, message)

        }
    }

    /**
     * Passed to view.startLiveness when processAction reaches NextAction.Liveness.
     */
    private val livenessListener = object : JourneyLivenessFragment.LivenessListener {
        override fun onError(scanError: ScanError) {
            errorCode = scanError.code
            errorMessage = scanError.message
            view.showError(scanError.code, scanError.message, personEntryId)
        }

        // For a non-Finish action, the response and action are stored; assigning currentAction
        // fires its observer. An open step is resumed unless finished, then dropped so later
        // responses use applyActionState. With no step, the action is applied at once. A null
        // result gives error 2 and Finish gives error 3.
        override fun onSuccess(data: PersonEntryResult?) {
            if (null == data) {
                view.showError(2, "No Response", personEntryId)
                return
            }

            if (NextAction.Finish != data.requiredActionType) {
                latestResponse = data
                currentAction = data.requiredActionType
                val step = activeJourney
                when {
                    step != null -> {
                        if (!step.isFinished) {
                            resumeAction.invoke()
                        }
                        activeJourney = null
                    }

                    else -> {
                        applyActionState(currentAction)
                        view.hideOverlay()

                    }
                }
            } else {
                view.showError(3, "No Action", personEntryId)
            }
        }

        // Opens a camera step that shows the retry prompt. exitAction is null, so leaving the step
        // reapplies currentAction. Nothing opens when the factory makes no step.
        override fun onComplete() {
            startCamera(
                startAction = {
                    view.showRetryPrompt()
                },
                retryAction = view.retryAction,
                cancelAction = view.cancelAction,
                exitAction = null
            )
        }

        // Codes 9998 and 9997 go to the open step if there is one, otherwise to their string
        // resources. Any other code shows as a plain error. In every case the code is kept for
        // retryError.
        override fun onErrorCode(code: Int, message: String) {
            errorCode = code
            errorMessage = message
            when (code) {
                9998 -> {
                    val step = activeJourney
                    val handled = when {
                        step != null -> {
                            step.showError(code)
                            true
                        }

                        else -> {
                            false
                        }
                    }
                    if (handled) {
                        return
                    }
                    view.showErrorRes(StringIds.error9998Message)

                }

                9997 -> {
                    val step = activeJourney
                    val handled = when {
                        step != null -> {
                            step.showError(code)
                            true
                        }

                        else -> {
                            false
                        }
                    }
                    if (handled) {
                        return
                    }
                    view.showErrorRes(StringIds.error9997Message)

                }

                else -> {
                    view.showError(code, message, personEntryId)
                }
            }
        }
    }

    /**
     * Receives results of getJourney, which the DataChecks branch of processAction requests.
     */
    private val journeyListener = object : OnGetJourneyListener {
        override fun onError(code: Int, message: String) {
            Logger2.debug(TAG, "getJourney() -> onError -> Code: $code Message: $message")
            // Recorded as pending before routing, in the same way handleError does.
            errorPending = true
            view.hideOverlay()
            errorCode = code
            errorMessage = message
            when (code) {
                9998 -> {
                    val step = activeJourney
                    val handled = when {
                        step != null -> {
                            step.showError(code)
                            true
                        }

                        else -> {
                            false
                        }
                    }
                    if (handled) {
                        return
                    }
                    view.showErrorRes(StringIds.error9998Message)

                }

                9997 -> {
                    val step = activeJourney
                    val handled = when {
                        step != null -> {
                            step.showError(code)
                            true
                        }

                        else -> {
                            false
                        }
                    }
                    if (handled) {
                        return
                    }
                    view.showErrorRes(StringIds.error9997Message)

                }

                else -> {
                    view.showError(code, message, personEntryId)
                }
            }
        }

        // Showing the result is wrapped in one closure, used both as resumeAction and as the
        // step's exit handler. It shows at once when there is no step or the step is unfinished.
        // For a finished step it shows only when the user exits. A null result gives error 2.
        override fun onGetJourney(result: JourneyResult?) {
            Logger2.debug(TAG, "getJourney() -> Success")
            val showResult: () -> Unit = {
                result?.let {
                    view.showJourneyResponse(it, personEntryId)
                } ?: view.showError(2, "No Response", personEntryId)
            }

            resumeAction = showResult
            activeJourney?.setOnExit(showResult)
            val handled = when (val step = activeJourney) {
                null -> {
                    false
                }

                else -> {
                    if (!step.isFinished) {
                        resumeAction.invoke()
                    }
                    true
                }
            }
            if (!handled) {
                showResult.invoke()
                view.hideOverlay()
            }
        }
    }

    /**
     * The observer runs on every assignment, even the same value. Metadata is cleared only on a
     * change, but the action is recorded, the view updated and journeyStarted reset each time.
     * SessionState is reset for any action other than Phase.
     */
    private var currentAction: NextAction by Delegates.observable(
        NextAction.Phase.reset()
    ) { _, oldValue, newValue ->
        if (oldValue != newValue) {
            mjcsMetadata.clear()
        }
        mjcsMetadata.setAction(newValue)

        if (NextAction.Phase != newValue) {
            SessionState.update(null)
        }
        view.showAction(newValue)
        journeyStarted = false
    }

    /**
     * Registered only when several journey definitions exist. A write to "journeyDefId" copies the
     * stored id (empty if absent) into config and restarts the journey at Phase, not forced.
     */
    private val prefListener = SharedPreferences.OnSharedPreferenceChangeListener { _, key ->
        if ("journeyDefId" == key) {
            config.journeyDefinitionId = preferences.getString("journeyDefId", "") ?: ""
            startAction(NextAction.Phase, false)
        }
    }

    /**
     * Returns the same instance that selectJourneyDefinition registers.
     */
    val preferenceListener: android.content.SharedPreferences.OnSharedPreferenceChangeListener
        get() = prefListener

    /**
     * Marks the journey running, then either offers a journey definition choice or starts at
     * Phase.
     */
    override fun start() {
        running = true
        selectJourneyDefinition()
    }

    override fun isRunning(): Boolean = running

    /**
     * Asks the factory for a camera step for currentAction and returns null with no side effects
     * when none is made; uploadLatestRequest relies on that null. It shows the step and processing
     * state, then runs startAction. Each null handler falls back: exit reapplies currentAction,
     * retry calls onRetryPending, and cancel calls retryError.
     */
    private fun startCamera(
        startAction: () -> Unit,
        retryAction: (() -> Unit)?,
        cancelAction: (() -> Unit)?,
        exitAction: (() -> Unit)?
    ): JourneyStep? {
        val step = journeyFactory?.createCameraStep(currentAction)
        if (step == null) {
            return null
        }

        activeJourney = step
        view.showStep(step)
        view.showProcessing()
        startAction.invoke()
        // Overwrites any result closure set by onGetJourney, so a new step reapplies the action by
        // default.
        resumeAction = { applyActionState(currentAction) }
        step.setOnExit {
            exitAction?.let { it() } ?: applyActionState(currentAction)
        }
        step.setOnRetry {
            retryAction?.let { it() } ?: onRetryPending()
        }
        step.setOnCancel {
            cancelAction?.let { it() } ?: retryError()
        }
        return step
    }

    /**
     * Assigning Phase fires the currentAction observer before the shared job is cancelled. scope
     * holds that same job, so both calls cancel it.
     */
    override fun onReset() {
        currentAction = NextAction.Phase
        job.cancel()
        scope.cancel()
    }

    /**
     * A frame is handled only when the scanner processes frames. Each accepted frame restarts the
     * metadata frame markers and marks smart capture. A frame the analyzer does not take is
     * recorded as discarded; analysis results come back through this listener's
     * onPerformingFinished.
     */
    override fun onFrame(frame: ByteArray, width: Int, height: Int, rotation: Int) {
        if (!camera.frameProcessing) {
            return
        }
        mjcsMetadata.reset()
        mjcsMetadata.onFrameReady()
        mjcsMetadata.onFrameSubmitted()
        mjcsMetadata.captureMode = MetadataHandler.CaptureMode.SMART_CAPTURE
        if (!frameAnalyzer.analyzeFrame(frame, width, height, rotation)) {
            mjcsMetadata.onFrameDiscarded()
        }
    }

    /**
     * Ignored while an upload is running. Selfies are uploaded directly and passive liveness uses
     * its own endpoint. Front, back and proof-of-address images go to view.processImage with
     * capture disabled. Any other type first goes through document extraction in processBitmap.
     */
    override fun onCapture(bitmap: Bitmap) {
        if (uploading) {
            return
        }

        capturing = true
        // Stops frame analysis and resets the camera view before the captured bitmap is handled.
        resetCapture()
        when (camera.type) {
            ScannerType.CaptureType.SELFIE -> {
                pendingRequest = buildUploadRequest(bitmap)
                uploadLatestRequest()

            }

            ScannerType.CaptureType.PASSIVE_LIVENESS -> {
                handlePassiveLiveness(bitmap)
            }

            ScannerType.CaptureType.FRONT, ScannerType.CaptureType.BACK, ScannerType.CaptureType.PROOF_OF_ADDRESS -> {
                QualityCheckErrorHandler.reset()
                view.setCaptureEnabled(false)
                mjcsMetadata.captureMode = MetadataHandler.CaptureMode.MANUAL_CAPTURE
                processManualCapture(bitmap)
            }

            else -> {
                processBitmap(bitmap)

            }
        }
    }

    override fun onStop() {
        frameAnalyzer.cancel()
    }

    override fun onCameraReady() { journeyStarted = true }

    /**
     * A non-null bitmap is uploaded for the current action, except during DataChecks. A null
     * bitmap marks the current action as forced and runs it again.
     */
    override fun onNormeVoFinish(bitmap: Bitmap?) {
        Logger2.debug(TAG, "onNormeVoFinish()")
        manualMode = false
        if (bitmap != null) {
            if (currentAction !is NextAction.DataChecks) {
                pendingRequest = buildUploadRequest(bitmap)
                uploadLatestRequest()
            }
        } else {
            currentAction.setForced(true)
            processAction(currentAction)
        }
    }

    override fun onCameraError(message: String) {
        view.showError(1, message, personEntryId)
    }

    /**
     * Disabling also resets the quality error handler and stops frame analysis.
     * onPerformingFinishedSuccess checks this flag before uploading.
     */
    override fun setCameraEnabled(enabled: Boolean) {
        if (!enabled) {
            QualityCheckErrorHandler.reset()
            frameAnalyzer.cancel()
        }
        cameraEnabled = enabled
    }

    override fun onExit() { notifyUserExit() }

    /**
     * If the factory gives a handler for this action and the latest response, it is shown, and
     * processAction runs only when it finishes; cancelling counts as a user exit. Without a
     * handler, processAction runs at once.
     */
    fun applyActionState(action: NextAction) {
        val response = latestResponse
        val handler = journeyFactory?.createActionHandler(action, response)
        val handled = when (handler) {
            null -> {
                false
            }

            else -> {
                view.showStep(handler)
                view.showProcessing()
                handler.setOnFinish {
                    processAction(action)
                }
                handler.setOnCancel { notifyUserExit() }
                true
            }
        }
        if (!handled) {
            processAction(action)
        }
    }

    /**
     * Skipped during uploads and manual capture. QualityChecker then calls exactly one of the two
     * callbacks: the quality-error path or the success path.
     */
    override fun onPerformingFinished(image: AnalysisResult) {
        Logger2.debug(TAG, "onPerformingFinsihed called")
        mjcsMetadata.endProcessing()
        if (!uploading && !manualMode) {
            QualityChecker.checkQuality(image, camera, mjcsMetadata, { onImageQualityErrors(it) }, { onPerformingFinishedSuccess(image) })
        }
    }

    /**
     * RequestDataChecks takes postCode before streetName. Instead of opening a camera, the action
     * passed to uploadLatestRequest marks the form pending. The error path clears that flag and
     * keeps the code for retryError without going through handleError, so errorPending is not set.
     */
    override fun onUploadDataChecks(houseNameOrNumber: String, streetName: String, postCode: String, town: String) {
        val request = RequestDataChecks(personEntryId, houseNameOrNumber, postCode, streetName, town)
        pendingRequest = {
            enterpriseService.submitDataChecks(request, object : ResultCallback<PersonEntryResult?> {
                override fun onSuccess(result: PersonEntryResult?) {
                    Logger2.debug(TAG, "onUploadDataChecks -> onSuccess")
                    onResponseUploaded(result)
                }

                override fun onError(code: Int, message: String) {
                    Logger2.debug(TAG, "onUploadDataChecks -> onError -> code: $code, message: $message")
                    view.setDataChecksPending(false)
                    errorCode = code
                    errorMessage = message
                    view.showDataChecksError()
                }
            })
        }
        val markPending: () -> Unit = {
            view.setDataChecksPending(true)
        }
        uploadLatestRequest(markPending)
    }

    /**
     * Asserts errorMessage is non-null, so it expects an earlier error path to have recorded one.
     */
    override fun retryError() {
        view.showError(errorCode, errorMessage!!, personEntryId)
    }

    /**
     * Manual capture with no upload in flight re-runs the current action; any other state shows
     * the factory's default step.
     */
    override fun onResume() {
        if (manualMode && !uploading) {
            processAction(currentAction)
        } else {
            resumeJourney()
        }
    }

    /**
     * Re-sends pendingRequest only after a failed upload. The default action of
     * uploadLatestRequest then opens another camera step.
     */
    override fun onRetryPending() {
        if (uploading && errorPending) {
            uploadLatestRequest()
            errorPending = false
        }
    }

    /**
     * Without a default step, the journey ends as a user exit (error 4).
     */
    private fun resumeJourney() {
        val factory = journeyFactory
        val step = factory?.createDefaultStep()
        if (null == step) {
            notifyUserExit()
            return
        }

        view.showStep(step)

    }

    /**
     * The default action opens a camera step whose retry re-sends pendingRequest and whose cancel
     * ends the journey; if no step can be made, the upload dialog is shown. Order: processing
     * shown, uploading flagged, metadata attached, then request and action. A null pendingRequest
     * is skipped, and a NullPointerException from either becomes error 1.
     */
    internal fun uploadLatestRequest(action: () -> Unit = {
        // Without a camera step, the upload dialog is shown instead
        if (startCamera(
                startAction = { view.hideOverlay() },
                retryAction = pendingRequest,
                cancelAction = {
                    notifyUserExit()
                },
                exitAction = null
            ) == null
        ) {
            view.showDialog(StringIds.uploadTitle, StringIds.uploadMessage, Constants.dialogIcon, true)
        }
    }) {
        Logger2.debug(TAG, "uploadLatestRequest() -> Called")
        view.showProcessing()
        uploading = true
        SessionState.attachMetadata(mjcsMetadata)
        try {
            pendingRequest?.apply { invoke() }
            action.invoke()
        } catch (e: NullPointerException) {
            view.showError(1, e.localizedMessage ?: "", personEntryId)
        }
    }

    /**
     * Maps the action to its screen. Phase and Back cameras also take the capture button
     * visibility and delays from config. Liveness and NFC hand off to the view and need
     * latestResponse. DataChecks requests the journey and opens a step whose retry requests it
     * again. Unknown actions give error 3. After every branch, quality options go to the current
     * camera and uploading is cleared.
     */
    private fun processAction(a: NextAction) {
        Logger2.debug(TAG, "processAction:${a.javaClass.simpleName}")
        when (a) {
            is NextAction.Phase -> {
                val cam = ScannerType.Factory.createFrontCamera(resolveMessageId(a, StringIds.frontCameraHint))
                cam.captureButtonVisible = !config.captureSettings.captureButtonHidden
                cam.captureButtonShowDelay = config.captureSettings.captureShowDelay
                cam.captureButtonHideDelay = config.captureSettings.captureHideDelay
                runCamera(cam, a)

            }

            is NextAction.Back -> {
                val cam = ScannerType.Factory.createBackCamera(resolveMessageId(a, StringIds.backCameraHint))
                cam.captureButtonVisible = !config.captureSettings.captureButtonHidden
                cam.captureButtonShowDelay = config.captureSettings.captureShowDelay
                cam.captureButtonHideDelay = config.captureSettings.captureHideDelay
                runCamera(cam, a)

            }

            is NextAction.Selfie -> {
                val cam = ScannerType.Factory.createSelfie(resolveMessageId(a, StringIds.selfieCameraHint))
                runCamera(cam, a)

            }

            is NextAction.Liveness -> {
                Logger2.debug(TAG, "processAction:${a.javaClass.simpleName}-> Action selected ${NextAction.Liveness.javaClass.simpleName}")
                view.startLiveness(livenessListener, latestResponse!!, enterpriseService, config.credentials, personEntryId)
                requestPending = true

            }

            is NextAction.PassiveLiveness -> {
                val cam = ScannerType.Factory.createPassiveLiveness(StringIds.passiveLivenessHint, StringIds.passiveLivenessSubHint)
                runCamera(cam, a)

            }

            is NextAction.ProofOfAddress -> {
                val scannerType = ScannerType.Factory.createProofOfAddress(resolveMessageId(a, StringIds.proofOfAddressHint))
                runCamera(scannerType, a)

            }

            is NextAction.Nfc -> {
                Logger2.debug(TAG, "processAction:${a.javaClass.simpleName}-> Action selected ${NextAction.Nfc.javaClass.simpleName}")
                view.startNfc(personEntryId, enterpriseService, latestResponse!!, object : NfcReadHandler.ReadListener {
                    override fun onFailure(error: ErrorResult?, action: NextAction?) {
                        // Both NFC outcomes move to the handler's action on the main dispatcher.
                        // The action must be non-null. latestResponse is copied with that action's
                        // name, so the action handler built next sees it.
                        CoroutineScope(scope).launch {
                            latestResponse = latestResponse!!.copy(requiredAction = action!!.name)
                            currentAction = action
                            applyActionState(action)
                        }
                    }

                    override fun onSuccess(action: NextAction?) {
                        CoroutineScope(scope).launch {
                            latestResponse = latestResponse!!.copy(requiredAction = action!!.name)
                            currentAction = action
                            applyActionState(action)
                        }
                    }
                })

            }

            is NextAction.Help -> {
                view.showHelp()
            }

            is NextAction.DataChecks -> {
                Logger2.debug(TAG, "processAction:${a.javaClass.simpleName}-> Action selected ${NextAction.DataChecks.javaClass.simpleName}")
                val requestJourney: () -> Unit = {
                    enterpriseService.getJourney(personEntryId, onGetJourneyListener = journeyListener)
                }

                requestJourney.invoke()
                startCamera(
                    startAction = { view.hideOverlay() },
                    retryAction = requestJourney,
                    cancelAction = {
                        notifyUserExit()
                    },
                    exitAction = null
                )

            }

            else -> {
                view.showError(3, "Server responded unknown required action", personEntryId)

            }
        }
        applyQualityConfig()
        uploading = false
    }

    /**
     * Severe Phase and Back keep their usual hints; any other severe action uses severeRetryHint.
     * For example, a severe Selfie shows severeRetryHint instead of selfieCameraHint. Non-severe
     * actions return id unchanged.
     */
    private fun resolveMessageId(action: NextAction, id: Int): Int {
        return when {
            action.isSevere -> when (action) {
                NextAction.Phase -> {
                    StringIds.frontCameraHint
                }

                NextAction.Back -> {
                    StringIds.backCameraHint
                }

                else -> {
                    StringIds.severeRetryHint
                }
            }

            else -> {
                id
            }
        }
    }

    /**
     * Stores the passive-liveness submission as the pending request so that retries re-send it.
     */
    private fun handlePassiveLiveness(bitmap: Bitmap) {
        pendingRequest = {
            enterpriseService.submitPassiveLiveness(personEntryId, bitmap, uploadCallback)
        }
        uploadLatestRequest()
    }

    /**
     * Runs on the main dispatcher with a dialog shown during extraction. If nothing is extracted,
     * the action is forced and re-run and manual mode ends. Otherwise the original bitmap
     * continues as a manual capture.
     */
    private fun processBitmap(bitmap: Bitmap): Job {
        return CoroutineScope(scope).launch {
            manualMode = true
            view.showDialog(StringIds.extractionTitle, StringIds.extractionMessage, Constants.dialogIcon, true)
            val extracted = imageProcessor.extract(bitmap)
            view.hideOverlay()
            if (null == extracted) {
                currentAction.setForced(true)
                processAction(currentAction)
                manualMode = false
            } else {
                processManualCapture(bitmap)
            }
        }
    }

    /**
     * The builder is filled now: metadata, ids, check flags and the image for the current action.
     * Only the submission is deferred, so each call of the closure submits the same builder. For
     * other actions an error is shown, but a closure without an image is still returned.
     */
    private fun buildUploadRequest(bitmap: Bitmap): () -> Unit {
        val builder = DocumentScanBuilder()
        builder.addAllAdditionalData(view.buildMetadata(MetadataFactory()).metadata)
        builder.withJourneyId(personEntryId)
        builder.addJourneyDefinitionId(config.journeyDefinitionId)
        applyCheckConfig(builder)

        with(currentAction) {
            when (this) {
                is NextAction.Phase, is NextAction.Back -> {
                    builder.addDocumentImage(bitmap)

                }

                is NextAction.Selfie -> {
                    builder.addSelfieImage(bitmap)

                }

                is NextAction.ProofOfAddress -> {
                    builder.addDocumentImage(bitmap)
                    builder.withSource(DocumentScanBuilder.Source.A4_SCANNER)

                }

                else -> {
                    view.showError(1, "Unknown server call type", personEntryId)

                }
            }
        }

        return {
            enterpriseService.submitDocuments(builder, uploadListener)
        }
    }

    /**
     * view.processImage reports back through onNormeVoFinish, which clears manualMode.
     */
    private fun processManualCapture(bitmap: Bitmap) {
        manualMode = true
        view.processImage(bitmap, camera.maxEdgeLength, camera.rotation)
    }

    /**
     * Stops analysis and clears the capture flags, which ends manual mode and any pending liveness
     * request. It then installs and configures the new scanner. A scanner without frame processing
     * also resets the quality error handler before the camera starts.
     */
    private fun runCamera(cam: ScannerType, a: NextAction) {
        Logger2.debug(TAG, "runCamera:${a.javaClass.simpleName}")
        onStop()
        capturing = false
        if (manualMode || requestPending) {
            manualMode = false
            requestPending = false
        }
        camera = cam
        view.configureCamera(cam)
        if (!cam.frameProcessing) {
            QualityCheckErrorHandler.reset()
        }
        view.startCamera()
    }

    /**
     * Clearing inactive lets quality issues show again for the next capture.
     */
    private fun resetCapture() {
        frameAnalyzer.cancel()
        view.showProcessing()
        view.resetCameraView()
        inactive = false
    }

    private fun applyQualityConfig() {
        camera.qualityOptions = config.captureSettings.qualityOptions
    }

    /**
     * Each quality check sends its enabled flag as "1" or "0" in the upload's additional data.
     */
    private fun applyCheckConfig(builder: DocumentScanBuilder) {
        builder.addAdditionalData("CONFIG_BLUR_CHECK_ENABLED", if (config.captureSettings.qualityOptions.blurCheckEnabled) "1" else "0")
        builder.addAdditionalData("CONFIG_GLARE_CHECK_ENABLED", if (config.captureSettings.qualityOptions.glareCheckEnabled) "1" else "0")
        builder.addAdditionalData("CONFIG_LOW_RESOLUTION_CHECK_ENABLED", if (config.captureSettings.qualityOptions.lowResolutionCheckEnabled) "1" else "0")
        builder.addAdditionalData("CONFIG_DOCUMENT_BOUNDARY_CHECK_ENABLED", if (config.captureSettings.qualityOptions.documentBoundaryCheckEnabled) "1" else "0")
    }

    /**
     * Ignored until onCameraReady. The handler receives three callbacks: show an issue, hide
     * loading, and re-enable capture. The first two are skipped while an upload is in progress.
     */
    private fun onImageQualityErrors(qualityError: QualityError) {
        if (!journeyStarted) return
        CoroutineScope(scope).launch {
            QualityCheckErrorHandler.report(qualityError, {
                if (!inactive) {
                    view.showQualityIssue(it)
                }
            }, {
                if (!inactive) {
                    view.hideLoading()
                }
            }, {
                view.setCaptureEnabled(true)
            })
        }
    }

    /**
     * Only a ready image with the camera enabled proceeds. Disabling the camera first makes later
     * successes return early, so one pass yields one upload. After the camera stops and 2000 ms
     * pass, the image is built into a request and uploaded.
     */
    private fun onPerformingFinishedSuccess(image: AnalysisResult) {
        CoroutineScope(scope).launch {
            if (!image.isReady() || !cameraEnabled) {
                return@launch
            }
            setCameraEnabled(false)
            inactive = true
            mjcsMetadata.markStarted()

            view.stopCamera()
            delay(2000L)

            pendingRequest = buildUploadRequest(image.toBitmap())
            uploadLatestRequest()
        }
    }

    /**
     * Code 4 marks a user exit. Cancel handlers and resumeJourney end the journey this way.
     */
    private fun notifyUserExit() {
        view.showError(4, "User exits the journey", personEntryId)
    }

    /**
     * Null gives error 2 and Finish gives error 3. A severe passive-liveness result keeps the
     * current action and shows the error on the step. Otherwise the new action and response are
     * stored. An unfinished step resumes; a finished step gets nothing. With no step, the action
     * applies and the overlay hides, except for DataChecks. uploading clears in all cases.
     */
    private fun onResponseUploaded(response: PersonEntryResult?) {
        if (null == response) {
            view.showError(2, "No Response", personEntryId)

        } else if (NextAction.Finish != response.requiredActionType) {
            val isPassive = NextAction.PassiveLiveness == response.requiredActionType
            if (isPassive && response.requiredActionType.isSevere) {
                val step = activeJourney
                when {
                    step != null -> {
                        step.showError(response.passiveLivenessError)
                    }

                    else -> {
                        view.hideOverlay()
                    }
                }
            } else {
                currentAction = response.requiredActionType
                Logger2.debug(TAG, "onResponseUploaded -> RequiredAction-> ${currentAction.javaClass.simpleName}")
                latestResponse = response
                val step = activeJourney
                when {
                    step != null -> {
                        if (!step.isFinished) {
                            resumeAction.invoke()
                        }
                    }

                    else -> {
                        applyActionState(currentAction)
                        if (NextAction.DataChecks != currentAction) {
                            view.hideOverlay()
                        }
                    }
                }
            }
        } else {
            view.showError(3, "No Action", personEntryId)
        }
        uploading = false
    }

    /**
     * Records the error as pending for onRetryPending and keeps it for retryError. Codes 9998 and
     * 9997 go to the open step when there is one.
     */
    private fun handleError(code: Int, message: String) {
        errorPending = true
        view.hideOverlay()
        errorCode = code
        errorMessage = message
        when (code) {
            9998 -> {
                val step = activeJourney
                val handled = when {
                    step != null -> step.showError(code).let { true }
                    else -> false
                }
                if (handled) {
                    return
                }
                view.showErrorRes(StringIds.error9998Message)

            }

            9997 -> {
                val step = activeJourney
                val handled = when {
                    step != null -> step.showError(code).let { true }
                    else -> false
                }
                if (handled) {
                    return
                }
                view.showErrorRes(StringIds.error9997Message)

            }

            else -> {
                view.showError(code, message, personEntryId)

            }
        }
    }

    /**
     * Runs only when MjcsEventService.isReady(); otherwise the journey starts at Phase. Zero or
     * one definition starts at Phase. With more, "temp" is committed before the listener is
     * registered, so that write does not trigger it; the user's later choice does.
     */
    private fun selectJourneyDefinition() {
        if (MjcsEventService.isReady()) {
            Logger2.debug(TAG, "processAction:JourneyDefinition-> Action selected JourneyDefinition")
            view.showDialog(StringIds.journeyDefinitionsTitle, StringIds.journeyDefinitionsMessage, Constants.dialogIcon, true)
            enterpriseService.getPossibleJourneyDefinitions(object : JourneyDefinitionsCallback {
                override fun onSuccess(list: List<JourneyDefinition>) {
                    view.hideOverlay()
                    Logger2.debug(TAG, "getPossibleJourneyDefinitions->onSuccess-> List$list")
                    when (list.size) {
                        0, 1 -> {
                            view.clearJourneyDefinitions()
                            startAction(NextAction.Phase, false)
                        }

                        else -> {
                            preferences.edit().putString("journeyDefId", "temp").commit()
                            preferences.registerOnSharedPreferenceChangeListener(prefListener)
                            view.showJourneyDefinitions(ArrayList(list))
                        }
                    }
                }

                override fun onError(code: Int, message: String) {
                    when {
                        // A 401 (a server without the endpoint, before IEOS 8.4.0) is only logged,
                        // and the journey starts at Phase as it does without definitions to choose.
                        code != 401 -> {
                            Logger2.error(TAG, "getPossibleJourneyDefinitions->onError-> Code:$code Message: $message")
                            view.showError(code, message, personEntryId)
                        }

                        else -> {
                            Logger2.warning(TAG, "getPossibleJourneyDefinitions->onError-> this could be caused that endpoint don't exist prior to 8.4.0 IEOS version or credentials are bad.")
                            view.hideOverlay()
                            startAction(NextAction.Phase, false)
                        }
                    }
                }
            })
            return
        }

        view.hideOverlay()
        startAction(NextAction.Phase, false)
    }

    /**
     * Sets the forced flag before assigning, so the observer and applyActionState both see it.
     */
    private fun startAction(a: NextAction, forced: Boolean) {
        a.setForced(forced)
        currentAction = a
        applyActionState(currentAction)
    }

    /**
     * Before any server response, the configured journey id stands in for the person entry id.
     */
    private val personEntryId: String
        get() = latestResponse?.personEntryId ?: config.journeyId

    companion object {
        private val TAG = CustomerJourney::class.java.simpleName
    }

}
