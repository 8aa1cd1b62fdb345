package verification.payload

import android.graphics.Bitmap
import android.util.Base64
import java.io.ByteArrayOutputStream

/**
 * Encode a given bitmap as a JPEG formatted Base64 string.
 *
 * @param[quality] An integer specifying the quality of the output between 0 (maximum compression)
 * and 100 (no compression). Defaults to 95.
 */
fun encodeJpegBase64(bitmap: Bitmap, quality: Int = 95): String {
    val byteArrayOutputStream = ByteArrayOutputStream().apply {
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, this)
    }
    // With Base64.DEFAULT the output is broken into lines, so it contains newlines and is not a
    // single-line string.
    return Base64.encodeToString(byteArrayOutputStream.toByteArray(), Base64.DEFAULT)
}
