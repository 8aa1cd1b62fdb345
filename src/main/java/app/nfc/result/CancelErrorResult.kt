package app.nfc.result

/**
 * An NFC read that the user cancelled.
 *
 * @param errorCode The name of the SDK's failure reason.
 * @param message A human-readable message describing the cancellation.
 */
class CancelErrorResult(
    errorCode: String?,
    message: String?,
) : ErrorResult(errorCode, message)
