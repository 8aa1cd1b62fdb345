package app.nfc.result

import app.action.NextAction
import android.app.Activity.RESULT_OK
import android.content.Context
import android.content.Intent
import android.nfc.NfcManager
import androidx.activity.ComponentActivity
import app.journey3.JourneyClient
import app.journey3.PersonEntryResult
import callback.ResultCallback
import com.readid.core.ReadIDUI
import com.readid.core.configuration.DateFormat
import com.readid.core.configuration.DocumentType
import com.readid.core.configuration.ICAONFCAccessKey
import com.readid.core.configuration.NFCResultDataMode
import com.readid.core.results.Failure
import com.readid.core.results.FailureReason
import com.readid.nfc.flows.NFCOnlyFlow
import com.readid.nfc.results.NFCResult
import app.liveness.support.LivenessLogger as Logger
import nl.innovalor.mrtd.model.ReadIDSession

/**
 * Handles the NFC reading process.
 *
 * This class manages the NFC reading flow, including initiating the NFC scan, handling
 * successful and failed NFC reads, and providing pluggable callbacks to allow
 * clients to react to these events. It considers the presence of NFC hardware and
 * device support.
 *
 * @param activity The [ComponentActivity] used to launch the NFC reading activity.
 * @param enterpriseService The [JourneyClient] used to interact with the backend service for skipping NFC and other services.
 * @param journeyId The journey ID parameter for starting the NFC read.
 */
class NfcReadHandler(
    private val activity: ComponentActivity,
    private val enterpriseService: JourneyClient,
    private val journeyId: String
) {

    /**
     * Set at the start of startNfcRead; reading it before any call to startNfcRead throws
     * UninitializedPropertyAccessException, and both the skip callback and handleReadIdResult read
     * it.
     */
    private lateinit var nextRequiredAction: NextAction

    /**
     * Provides callback methods to be notified of the success or failure of the NFC reading process.  Custom implementations can
     * define callbacks to respond to how the NFC read is outcome is handled.
     */
    interface ReadListener {

        /**
         * Callback that is called when the NFC reading process is successful.
         *
         * @param nextAction The next action to be performed.
         */
        fun onSuccess(nextAction: NextAction?)

        /**
         * Callback that is called when the NFC reading process fails.
         *
         * @param errorResult The error result containing the reason for failure.
         * @param nextAction The next action to be performed.
         */
        fun onFailure(errorResult: ErrorResult?, nextAction: NextAction?)
    }

    /**
     * Callback class used when skipping NFC scanning. This is used to manage the result of the skip operation.
     *
     * @property listener The [ReadListener] to be notified of the result of the skip operation.
     * @property errorResult The [ErrorResult] associated with the failure, if any.
     * @property handler The [NfcReadHandler] instance handling the NFC read, used to access the next action.
     */
    inner class NfcSkipCallback(
        private val listener: ReadListener,
        private val errorResult: ErrorResult?,
        private val handler: NfcReadHandler
    ) : ResultCallback<Void?> {

        /**
         * Callback function to handle the successful skipping of the NFC scan.  Notifies the [ReadListener]
         * to handle the failure.
         *
         * @param success The result of the skip operation (always `null`).
         */
        override fun onSuccess(success: Void?) {
            Logger.e(TAG, "skipNfcCalled -> Success")
            // A completed skip still ends in onFailure, because a skip is only sent when the read
            // did not succeed; a null errorResult becomes a generic "Unknown error".
            listener.onFailure(this.errorResult ?: FixedErrorResult(fixedMessage = "Unknown error"),
                handler.nextRequiredAction
            )
        }

        /**
         * Callback function to handle an error during the NFC skipping operation.  Notifies the [ReadListener]
         * to handle the failure.
         *
         * @param errorCode The error code.
         * @param message The error message describing the failure.
         */
        override fun onError(errorCode: Int, message: String) {
            Logger.e(TAG, "skipNfcCalled -> Error -> Code: ${errorCode} -> Message: $message")
            // If the skip request itself fails, the listener gets the original read error, not
            // this errorCode or message.
            listener.onFailure(this.errorResult ?: FixedErrorResult(fixedMessage = "Unknown error"),
                handler.nextRequiredAction
            )
        }
    }

    /**
     * Checks if the ReadID NFC dependency is included in the project.
     *
     * This method looks up a ReadID activity class to see whether the SDK is
     * available, ensuring that NFC functionality can be accessed.
     *
     * @return `true` if the NFC dependency is included, `false` otherwise.
     */
    private fun hasNfcDependency(): Boolean {
        return try {
            // Resolved by name at runtime, so an absent SDK gives false instead of crashing here.
            Class.forName("com.readid.core.activities.BaseActivity")
            Logger.e(TAG, "hasDependency -> True")
            true
        } catch (_: ClassNotFoundException) {
            Logger.e(TAG, "hasDependency -> False")
            false
        }
    }

    /**
     * Checks the status of the NFC adapter.
     *
     * This method verifies that the device supports NFC and that it is currently enabled.
     *
     * @return `true` if NFC is supported and enabled, `false` otherwise.
     */
    private fun isNfcEnabled() : Boolean {
        val nfcManager = activity.getSystemService(Context.NFC_SERVICE) as NfcManager
        val nfcAdapter = nfcManager.defaultAdapter
        // defaultAdapter is null on devices without NFC hardware; a present but disabled adapter
        // also counts as unavailable.
        return nfcAdapter != null && nfcAdapter.isEnabled
    }

    /**
     * Skips the NFC reading process by informing the backend server.
     *
     * This method sends a request to skip the NFC step in the verification
     * journey, notifying the [ReadListener] of the skip status.
     *
     * @param listener The [ReadListener] to handle the skip operation result.
     * @param errorResult An optional [ErrorResult] associated with the skip operation.
     */
    private fun skipNfc(listener: ReadListener, errorResult: ErrorResult? = null) {
        Logger.e(TAG, "skipNfcCalled -> Called -> errorCode:${errorResult?.errorCode} message:${errorResult?.message}")
        // Only the message goes to the backend; the error code is dropped, and a null result sends
        // an empty string.
        val textToSend = errorResult?.message ?: ""
        enterpriseService.skipNfc(textToSend,
            journeyId,
            NfcSkipCallback(listener, errorResult, this@NfcReadHandler))
    }

    /**
     * Creates a Flow object for NFC reading.
     *
     * This method extracts necessary data and configures the ReadID flow
     * for NFC reading.  It allows the integration of document data to the flow.
     *
     * @param responseUpload The verification response containing entry data.
     * @param shouldAllowScreenshots Boolean to indicate if screenshots are allowed
     *
     * @return A [NFCOnlyFlow] object configured for NFC reading, or an [ErrorResult] if there is an issue.
     */
    private fun createFlow(responseUpload: PersonEntryResult, shouldAllowScreenshots: Boolean): Any {
        // Set your access data for document reading
        val documentNumber = responseUpload.entryData?.get("ExtractedFields.DocumentNumber")
        // Turns a four-digit-year date into the YYMMDD form set on the flow below, e.g.
        // "1985-03-14" drops "19" to "85-03-14", then "850314".
        val dob = responseUpload.entryData?.get("ExtractedFields.BirthDate")?.drop(2)?.replace("-","")
        val expiryDate = responseUpload.entryData?.get("ExtractedFields.ExpiryDate")?.drop(2)?.replace("-","")

        // Logs only whether each value is present, so the document number and dates do not appear
        // in the log.
        Logger.e(TAG, "handleResponse -> documentNumber set: ${!documentNumber.isNullOrEmpty()} -> DOB set: ${!dob.isNullOrEmpty()} -> expiryDate set: ${!expiryDate.isNullOrEmpty()}")

        // Any missing or empty field, including a null entryData map, returns an error result
        // instead of a flow; callers tell the two apart by type.
        if (documentNumber.isNullOrEmpty() || dob.isNullOrEmpty() || expiryDate.isNullOrEmpty()) {
            return FixedErrorResult(fixedMessage = "Access data is null or empty")
        } else {
            // An unrecognised or missing document type falls back to PASSPORT.
            val documentType = when(responseUpload.entryData?.get("ExtractedFields.DocumentType")) {
                "Passport" -> {
                    DocumentType.PASSPORT
                }
                "National Identification Card" -> {
                    DocumentType.IDENTITY_CARD_TD1
                }
                else -> {
                    DocumentType.PASSPORT
                }
            }

            val nfcOnlyFlow = NFCOnlyFlow(
                ICAONFCAccessKey(
                    documentNumber,
                    dob,
                    expiryDate,
                    documentType
                ),
                null
            )

            // Use the ReadID endpoint that matches the enterprise credentials
            nfcOnlyFlow.setBaseURL(enterpriseService.baseUrl + "idscanenterprisesvc/odata/v1/ODataServlet/")

            // Set the enterprise credentials
            nfcOnlyFlow.setAccessKey("${journeyId}:${enterpriseService.credentials?.token}")

            // Configure ReadID flow
            nfcOnlyFlow.setDateFormat(DateFormat.YYMMDD)

            // The ReadID result screen shows no data, verification result, security result or face
            // image.
            nfcOnlyFlow.nfcResultScreenConfiguration.nfcResultDataMode = NFCResultDataMode.NONE
            nfcOnlyFlow.nfcResultScreenConfiguration.setShouldShowVerificationResult(false)
            nfcOnlyFlow.nfcResultScreenConfiguration.setShouldShowSecurityResult(false)
            nfcOnlyFlow.nfcResultScreenConfiguration.setShouldShowFaceImage(false)

            nfcOnlyFlow.setShouldUsePinning(false)

            nfcOnlyFlow.setShouldAllowScreenshots(shouldAllowScreenshots)

            return nfcOnlyFlow
        }
    }

    /**
     * Handles the result of the ReadID UI activity.
     *
     * This method checks the result code and retrieves the NFC data or any errors
     * that occurred during the process using third-party ReadID SDK. It then
     * calls appropriate functions to skip the NFC data
     * from the journey if needed.
     *
     * @param requestCode The request code passed to the ReadID UI activity.
     * @param resultCode The result code returned from the ReadID UI activity.
     * @param data An [Intent] containing the result data.
     * @param listener The [ReadListener] to handle the read operation result.
     */
    fun handleReadIdResult(requestCode: Int, resultCode: Int, data: Intent?, listener: ReadListener) {
        Logger.e(TAG, "handleReadIDUIResult() -> requestCode:${requestCode}")

        // Retrieve the NFCResult from the NFC SDK.
        val nfcResult: NFCResult? = ReadIDUI.getResult(NFCResult::class.java, data)

        // Retrieve the ReadID session from the result.
        val readIDSession: ReadIDSession? = nfcResult?.readIDSession

        // Read here, before clearAllData at the end of this method, so the failure from this run
        // is still available.
        val failure: Failure? = ReadIDUI.getFailure()

        // 123 must match the request code passed to startActivityForResult in startNfcRead; any
        // other code, or a result other than RESULT_OK, goes to the failure branch.
        if ((requestCode == 123) && (resultCode == RESULT_OK)) {
            Logger.e(TAG, "handleReadIDUIResult() -> ReadID Session is null: ${readIDSession == null}")
            Logger.e(TAG, "handleReadIDUIResult() -> Document content is null: ${readIDSession?.documentContent == null}")

            val faceImages = readIDSession?.documentContent?.faceImages
            Logger.e(TAG, "handleReadIDUIResult() -> Document content face Images: $faceImages")

            // A RESULT_OK without a session is still reported as a skip, and a reported failure
            // wins over success once a session exists.
            if (readIDSession == null) {
                skipNfc(listener, FixedErrorResult(fixedMessage = "Session ID was empty"))
                Logger.e(TAG, "handleReadIDUIResult() -> resultCode:${resultCode} -> Session id is null")
            } else if (failure != null) {
                handleFailure(failure, listener)
            } else {
                Logger.e(TAG, "handleReadIDUIResult() -> resultCode:${resultCode} -> Success")
                listener.onSuccess(nextRequiredAction)
            }
        } else {
            // failure may be null here, which handleFailure turns into an "Unknown error" result
            // before skipping.
            handleFailure(failure, listener)
        }

        // Clear the ReadID session data and results.
        ReadIDUI.clearAllData()
    }

    /**
    * Handles different NFC failure reasons.
    * This function maps the failure reason to an [ErrorResult] and skips the NFC step with it.
    *
    * @param failure The failure object containing the failure reason.
    * @param listener The [ReadListener] to handle the read operation result.
    *
    */
    private fun handleFailure(failure: Failure?, listener: ReadListener) {
        Logger.e(TAG, "handleReadIDFailure() -> failure:${failure?.failureReason?.name}")
        // The when has no else branch, so it must list every FailureReason; a reason added to the
        // enum stops this compiling until it is mapped here.
        val errorResult: ErrorResult = if (failure == null) {
            FixedErrorResult(fixedMessage = "Unknown error. No failure reason provided.")
        } else when (failure.failureReason) {
            FailureReason.BACKGROUND_TIMEOUT -> CodedErrorResult(FailureReason.BACKGROUND_TIMEOUT.name, "Background timeout")
            FailureReason.SESSION_EXPIRED -> CodedErrorResult(FailureReason.SESSION_EXPIRED.name, "Session expired")
            FailureReason.AUTHORISATION_ERROR -> CodedErrorResult(FailureReason.AUTHORISATION_ERROR.name, "Authorisation error")
            FailureReason.SERVER_SESSION_ERROR -> CodedErrorResult(FailureReason.SERVER_SESSION_ERROR.name, "Server session error")
            FailureReason.SSL_ERROR -> CodedErrorResult(FailureReason.SSL_ERROR.name, "SSL error")
            FailureReason.NFC_ACCESS_CONTROL_ERROR -> FixedErrorResult(FailureReason.NFC_ACCESS_CONTROL_ERROR.name, "Access control error")
            FailureReason.CONNECTION_ERROR -> CodedErrorResult(FailureReason.CONNECTION_ERROR.name, "Connection error")
            FailureReason.NFC_ERROR -> FixedErrorResult(FailureReason.NFC_ERROR.name, "NFC error")
            // Only USER_CANCELLED maps to CancelErrorResult.
            FailureReason.USER_CANCELLED -> CancelErrorResult(FailureReason.USER_CANCELLED.name, "User cancelled error")
            FailureReason.CAMERA_PERMISSION_DENIED -> FixedErrorResult(FailureReason.CAMERA_PERMISSION_DENIED.name, "Camera permission denied")
            FailureReason.NO_CHIP -> FixedErrorResult(FailureReason.NO_CHIP.name, "No chip error")
            FailureReason.UNSUPPORTED_DOCUMENT -> FixedErrorResult(FailureReason.UNSUPPORTED_DOCUMENT.name, "Unsupported document error")
            FailureReason.WRONG_DOCUMENT_TYPE -> FixedErrorResult(FailureReason.WRONG_DOCUMENT_TYPE.name, "Wront document type error")
            FailureReason.TOO_MANY_REQUESTS -> CodedErrorResult(FailureReason.TOO_MANY_REQUESTS.name, "Too many requests error")
        }
        skipNfc(listener, errorResult)
    }

    /**
     * Starts the NFC reading process.
     *
     * This method initiates the NFC reading activity if all required conditions
     * are met, such as NFC being enabled, the dependency being included, and
     * a valid base URL.
     *
     * @param responseUpload The verification response containing necessary data for NFC reading.
     * @param listener The [ReadListener] to be notified of the read operation result.
     * @param shouldAllowScreenshots Whether screenshots are allowed during the NFC process.
     */
    fun startNfcRead(responseUpload: PersonEntryResult, listener: ReadListener, shouldAllowScreenshots: Boolean) {
        // Must come first: every skip path below and every later callback reads this value.
        this.nextRequiredAction = responseUpload.nextRequiredAction

        val errorResult: ErrorResult? = if (!hasNfcDependency()) {
            FixedErrorResult(fixedMessage = "NFC dependency not included")
        } else if (enterpriseService.baseUrl?.startsWith("http://") == true) {
            // This branch skips and returns directly instead of producing a result for the shared
            // skip below.
            skipNfc(listener, FixedErrorResult(FailureReason.CONNECTION_ERROR.name,"HTTP not allowed"))
            return
        } else if (enterpriseService.baseUrl == null) {
            // No base URL is reported with the CONNECTION_ERROR code.
            FixedErrorResult(FailureReason.CONNECTION_ERROR.name,"No Base URL")
        } else if (!isNfcEnabled()) {
            FixedErrorResult(FailureReason.NFC_ACCESS_CONTROL_ERROR.name,"Device does not support NFC")
        } else {
            null
        }

        // createFlow returns Any, either an NFCOnlyFlow or a FixedErrorResult, so the result is
        // dispatched by type below.
        val flow = if(errorResult == null) {
            createFlow(responseUpload, shouldAllowScreenshots)
        } else {
            skipNfc(listener, errorResult)
            return
        }

        if (flow is NFCOnlyFlow) {
            Logger.e(TAG, "startActivityForResult -> NFCActivity")
            // Start the ReadID activity and wait for the result.
            val intent = ReadIDUI.createIntent(
                activity,
                flow
            )

            // The result is handled by handleReadIdResult, which only treats request code 123 as
            // this read.
            activity.startActivityForResult(
                intent,
                123
            )
        } else if (flow is FixedErrorResult) { // If no flow or other issue, skip the nfc changes
            skipNfc(listener, flow)
        } else {
            // Sends an empty skip reason; the callback then reports "Unknown error".
            skipNfc(listener)
        }
    }

    companion object {
        private val TAG = NfcReadHandler::class.java.simpleName
    }
}
