package helpers

import app.journey2.QualityOptions

/**
 * The checks a capture runs, as the scanner's analytics record them, and its inactivity timeout
 * in milliseconds.
 */
class CaptureSettings(
    val qualityOptions: QualityOptions,
    private val timeout: Long
) {
    fun isBlurCheckEnabled(): Boolean = qualityOptions.isEnabledAlertBlur

    fun isGlareCheckEnabled(): Boolean = qualityOptions.isEnabledGlare

    /** Focus distance: the document is close enough to be resolved. */
    fun isFocusCheckEnabled(): Boolean = qualityOptions.isEnabledDistance

    /** Lighting: the document is free of glare. */
    fun isLightingCheckEnabled(): Boolean = qualityOptions.isEnabledGlare

    fun timeout(): Long = timeout
}
