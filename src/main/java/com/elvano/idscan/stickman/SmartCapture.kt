/*
 * Wraps a native library behind one Kotlin object: the library loads when the object is first
 * touched, and configs are turned into arrays of string key/value pairs for native init, per-image
 * quality checks and dispose. init always calls dispose first, so a second init replaces the
 * native state instead of adding to it. processImage rebuilds its settings from the given
 * ProcessingConfig on every call. The three public methods are @JvmStatic so Java can call them
 * without INSTANCE.
 */
package com.elvano.idscan.stickman

import android.content.Context
import androidx.annotation.Keep
import com.elvano.idscan.stickman.data.ImageQualityResult
import com.elvano.idscan.stickman.data.StringPair
import config.InitConfig
import config.ProcessingConfig
import storage.FileManager
import storage.StaticResources

@Keep
object SmartCapture {

    /**
     * Runs once when the object is first accessed, so the library is loaded before any external
     * method below is called.
     */
    init {
        System.loadLibrary("smart-capture-wrapper-lib")
    }

    /**
     * Inclusive range, so 0 and 100 are both valid thresholds.
     */
    private val IMAGE_QUALITY_SHARPNESS_THRESHOLD_RANGE: IntRange by lazy { IntRange(0, 100) }

    private const val KEY_STATIC_RESOURCE_ROOT_PATH = "KEY_STATIC_RESOURCE_ROOT_PATH_INTERNAL"
    private const val KEY_EXTERNAL_ROOT_STORAGE_PATH = "KEY_STORAGE_ROOT_PATH"
    private const val KEY_CONFIG_REQUEST_ID = "KEY_CONFIG_REQUEST_ID"
    private const val KEY_IMAGE_QUALITY_SHARPNESS_THRESHOLD = "KEY_IMAGE_QUALITY_SHARPNESS_THRESHOLD"
    private const val KEY_ENABLE_VERBOSE_LOGGING = "KEY_ENABLE_VERBOSE_LOGGING"

    private fun createImageQualitySettings(config: ProcessingConfig): Array<StringPair> {
        // A null request id leaves this key out of the settings.
        val requestId = config.requestId?.let { StringPair(KEY_CONFIG_REQUEST_ID, it) }
        // The threshold is clamped into the supported range before being handed to the native side
        val sharpnessThreshold = config.sharpnessThreshold?.let {
            // For example, 150 is sent as "100" and -5 as "0". A null threshold drops the key.
            StringPair(
                KEY_IMAGE_QUALITY_SHARPNESS_THRESHOLD,
                it.coerceIn(IMAGE_QUALITY_SHARPNESS_THRESHOLD_RANGE).toString()
            )
        }

        // Always sent, as the literal strings TRUE or FALSE.
        val verboseLogging = StringPair(
            KEY_ENABLE_VERBOSE_LOGGING,
            if (config.enableVerboseLogging) "TRUE" else "FALSE"
        )

        // Null entries are dropped, so with no threshold and no request id the array holds only
        // the logging pair.
        return listOfNotNull(
            sharpnessThreshold,
            requestId,
            verboseLogging
        ).toTypedArray()
    }

    /**
     * Unlike the per-image settings, all three entries are always present here.
     */
    private fun createSettings(context: Context, config: InitConfig): Array<StringPair> {
        val staticResourceRootPath = StringPair(
            KEY_STATIC_RESOURCE_ROOT_PATH,
            StaticResources.getRootPath(context)
        )

        val externalRootStoragePath = StringPair(
            KEY_EXTERNAL_ROOT_STORAGE_PATH,
            FileManager.getStorageRoot(context).path
        )

        val verboseLogging = StringPair(
            KEY_ENABLE_VERBOSE_LOGGING,
            if (config.enableVerboseLogging) "TRUE" else "FALSE"
        )

        return listOf(
            staticResourceRootPath,
            externalRootStoragePath,
            verboseLogging
        ).toTypedArray()
    }

    private external fun nativeInit(settings: Array<StringPair>)

    private external fun nativeImageQualityResult(
        image: ByteArray,
        width: Int,
        height: Int,
        settings: Array<StringPair>
    ): ImageQualityResult

    private external fun nativeDispose()

    @JvmStatic
    fun init(context: Context, config: InitConfig = InitConfig()) {
        // Runs even on the first init, so nativeDispose is called before any nativeInit has run.
        dispose()
        nativeInit(createSettings(context, config))
    }

    @JvmStatic
    fun processImage(
        image: ByteArray,
        width: Int,
        height: Int,
        config: ProcessingConfig = ProcessingConfig()
    ): ImageQualityResult {
        // Default ProcessingConfig() is built anew on each call when none is passed.
        return nativeImageQualityResult(image, width, height, createImageQualitySettings(config))
    }

    @JvmStatic
    fun dispose() {
        nativeDispose()
    }
}
