/*
 * Maps verification outcome labels to enum values, with one strict lookup and one lenient lookup.
 */
package verification.payload

enum class VerificationResult(val label: String) {
    EXPIRED("Expired"),
    NOT_ACCEPTED("NotAccepted"),
    NOT_SUPPORTED("Notsupported"),
    PASSED("Passed"),
    REFER("Refer"),
    UNDEFINED("Undefined"),
    UNKNOWN("Unknown");

    companion object VerificationResultLookup {
        /**
         * Matches case-sensitively against label and throws NoSuchElementException when none
         * matches, for example NotSupported with a capital S.
         */
        fun fromLabel(findValue: String) : VerificationResult =
            values().first { it.label == findValue }

        /**
         * Never throws: null, any unlisted text and "Unknown" itself all fall to UNKNOWN.
         */
        fun fromLabelOrUnknown(label: String?): VerificationResult =
            when(label) {
                "Passed" -> PASSED
                "Notsupported" -> NOT_SUPPORTED
                "NotAccepted" -> NOT_ACCEPTED
                "Refer" -> REFER
                "Expired" -> EXPIRED
                "Undefined" -> UNDEFINED
                else -> UNKNOWN
            }

    }


}
