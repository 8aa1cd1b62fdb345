/*
 * Checks that EncodedImage.code is the Base64 text, without line wrapping, of a decimal number
 * computed from the byte size of the bitmap compressed as JPEG at quality 95. The test compresses
 * the same bitmap itself to get that size; for example, 1000 bytes would give 25 + 14 + 62481 =
 * 62520.
 */
package app.journey3

import android.graphics.Bitmap
import android.graphics.Color
import android.util.Base64
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.ByteArrayOutputStream

@RunWith(RobolectricTestRunner::class)
class EncodedImageTest {

    @Test
    fun codeIsDerivedFromTheJpegSize() {
        val bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.BLUE) }
        val jpeg = ByteArrayOutputStream().also { bitmap.compress(Bitmap.CompressFormat.JPEG, 95, it) }.size()

        val image = EncodedImage(bitmap, "front")

        val decoded = String(Base64.decode(image.code, Base64.NO_WRAP))
        assertEquals((jpeg / 39 + jpeg % 17 + 62481).toString(), decoded)
    }
}
