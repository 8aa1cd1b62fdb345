package config

/**
 * Settings SmartCapture.init hands to the native library.
 */
data class InitConfig(
    val enableVerboseLogging: Boolean = false
)
