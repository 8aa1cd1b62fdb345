package app.nfc.result

/**
 * An NFC read that the ReadID SDK ended with a coded failure, such as a timeout or a session, server or
 * connection error.
 *
 * @param errorCode The name of the SDK's failure reason.
 * @param message A human-readable message describing the error.
 */
class CodedErrorResult(
    errorCode: String?,
    message: String?,
) : ErrorResult(errorCode, message)
