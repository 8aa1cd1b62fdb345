package app.scan

import android.graphics.Bitmap
import app.liveness.support.LivenessLogger.debug as log
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Document extractor meant to extract document images from full camera frames.
 * Smart Capture does not support cropping, so nothing is extracted.
 */
class DocumentExtractor(
    private val dispatcher: CoroutineDispatcher = Dispatchers.Default
) {
    companion object {
        private const val TAG = "DocumentExtractor"
    }

    /**
     * Extract a document image from a full camera frame.
     *
     * @param bitmap The full camera frame bitmap
     * @return The extracted document image. Not currently supported, so null returned.
     */
    suspend fun extract(bitmap: Bitmap?): Bitmap? =
        withContext(dispatcher) {
            // Always resolves to null for any input, including a null bitmap, so callers must
            // handle no extracted image.
            log(
                TAG,
                "Currently Smart Capture does not support cropping functionality",
            )
            return@withContext null
        }
}
