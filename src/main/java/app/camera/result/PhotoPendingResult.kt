package app.camera.result

import com.wellenix.bento.logger.Logger
import java.util.concurrent.Future

/**
 * A PendingResult that resolves to the result of a photo capture.
 */
class PhotoPendingResult(val pendingResult: PendingResult<PhotoResult?>) {

    companion object {
        /**
         * The photo future is awaited off the caller's thread, and the result goes to the main
         * thread.
         */
        fun create(photoFuture: Future<PhotoResult?>, logger: Logger): PhotoPendingResult {
            val pendingResult = PendingResult.create<PhotoResult?>(photoFuture, logger)
            return PhotoPendingResult(pendingResult)
        }
    }
}
