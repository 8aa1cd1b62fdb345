package app.liveness2

/**
 * The "ErrorCode" a passive-liveness response carries.
 */
enum class PassiveLivenessError(val code: String) {
    LIVENESS_FAILED("LivenessFailed"),
    UNKNOWN("Unknown")
}
