package app.nfc.result

/**
 * Represents a generic error result.
 *
 * This class is used to encapsulate error information, providing both an
 * optional error code and an optional error message.  It serves as a base class
 * that other `ErrorResult` types can extend to provide more specific error details.
 *
 * @property errorCode An optional string representing the error code associated with this error.
 * @property message An optional string providing a human-readable message describing the error.
 */
open class ErrorResult(
    open val errorCode: String? = null,
    open val message: String? = null,
)
