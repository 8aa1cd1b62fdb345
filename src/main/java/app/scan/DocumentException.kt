package app.scan

/**
 * Error reported by the document SDK, with its error code and message.
 */
class DocumentException(val errorCode: Int, override val message: String) : Exception()
