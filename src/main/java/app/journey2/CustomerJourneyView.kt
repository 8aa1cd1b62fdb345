package app.journey2

import android.graphics.Bitmap
import app.action.NextAction
import app.analysis.IssueType
import app.journey.JourneyDefinition
import app.journey.model.JourneyResult
import app.journey3.Credentials
import app.journey3.JourneyClient
import app.journey3.PersonEntryResult
import app.liveness.JourneyLivenessFragment
import app.nfc.result.NfcReadHandler
import app.scan.ScannerType

/**
 * The screen the customer journey runs on.
 */
internal interface CustomerJourneyView {
    /** Handed to a step as its retry; null leaves the step's default. */
    val retryAction: (() -> Unit)?

    /** Handed to a step as its cancel; null leaves the step's default. */
    val cancelAction: (() -> Unit)?

    /** The additional data of an upload, after the app's listener has seen it. */
    fun buildMetadata(document: MetadataFactory): MetadataFactory

    fun showAction(action: NextAction)

    fun showStep(step: JourneyStep)

    fun showProcessing()

    fun hideLoading()

    fun hideOverlay()

    fun showDialog(titleId: Int, messageId: Int, iconId: Int, cancelable: Boolean)

    fun showError(code: Int, message: String, journeyId: String)

    fun showErrorRes(messageId: Int)

    fun showRetryPrompt()

    fun showHelp()

    fun showJourneyDefinitions(definitions: ArrayList<JourneyDefinition>)

    fun clearJourneyDefinitions()

    fun showJourneyResponse(result: JourneyResult, journeyId: String)

    fun configureCamera(scannerType: ScannerType)

    fun startCamera()

    fun stopCamera()

    fun resetCameraView()

    fun setCaptureEnabled(enabled: Boolean)

    fun showQualityIssue(issue: IssueType)

    /** Shows the manual preview of a capture, scaled to [maxEdgeLength]. */
    fun processImage(bitmap: Bitmap, maxEdgeLength: Int, rotation: Int)

    fun startLiveness(
        listener: JourneyLivenessFragment.LivenessListener,
        response: PersonEntryResult,
        client: JourneyClient,
        credentials: Credentials,
        journeyId: String
    )

    fun startNfc(journeyId: String, client: JourneyClient, response: PersonEntryResult, listener: NfcReadHandler.ReadListener)

    fun setDataChecksPending(pending: Boolean)

    fun showDataChecksError()
}
