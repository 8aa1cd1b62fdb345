package app.nfc.result

/**
 * Represents an error that occurs during a specific operation.  Overrides the properties
 * of the base `ErrorResult` class to provide immutable error code and message.
 *
 * @param fixedCode An optional string representing the error code.
 * @param fixedMessage An optional string providing a human-readable error message.
 */
class FixedErrorResult(
    private val fixedCode: String? = null,
    private val fixedMessage: String?,
) : ErrorResult(fixedCode, fixedMessage) {

    /**
     * Overrides the `errorCode` property of the base class to return the fixed error code.
     */
    override val errorCode: String?
        get() = fixedCode

    /**
     * Overrides the `message` property of the base class to return the fixed error message.
     */
    override val message: String?
        get() = fixedMessage
}
