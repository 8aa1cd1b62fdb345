package config

/**
 * Settings SmartCapture.processImage hands to the native library with each image. A null request
 * id or sharpness threshold is left out; the threshold runs from 0 to 100.
 */
data class ProcessingConfig(
    val requestId: String? = null,
    val sharpnessThreshold: Int? = null,
    val enableVerboseLogging: Boolean = false
)
