package app.scan

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.ImageFormat
import android.graphics.Rect
import android.graphics.YuvImage
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream

/**
 * Converts an NV21 camera frame to a Bitmap by compressing the full frame to JPEG and decoding it
 * again.
 */
object YuvBitmapDecoder {
    fun yuvToBitmap(
        byteArray: ByteArray,
        width: Int,
        height: Int,
        quality: Int
    ): Bitmap {
        val yuvImage = YuvImage(byteArray, ImageFormat.NV21, width, height, null)

        val outputStream = ByteArrayOutputStream()
        // The quality setting (0–100) is applied here, so the returned Bitmap carries lossy JPEG
        // artifacts.
        yuvImage.compressToJpeg(Rect(0, 0, width, height), quality, outputStream)
        val imageBytes = outputStream.toByteArray()
        outputStream.close()
        return BitmapFactory.decodeStream(ByteArrayInputStream(imageBytes))
    }
}
