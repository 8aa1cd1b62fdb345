package app.action

/**
 * The server's quality checks on a rejected document image, as the triple-scan screen reads them.
 */
class QualityChecks(
    qcGlare: ScanStatus,
    qcBlur: ScanStatus,
    qcLowResolution: ScanStatus,
    qcFullDocumentInView: ScanStatus
) {
    val glare = qcGlare
    val sharpness = qcBlur
    val brightness = qcLowResolution
    val cropping = qcFullDocumentInView

    enum class ScanStatus { GOOD, BAD }

    object CheckResult {
        /** "Failed" is BAD; a passed, missing or other value is GOOD. */
        fun parseCheck(check: String?): ScanStatus =
            if (check == "Failed") ScanStatus.BAD else ScanStatus.GOOD
    }
}
