/*
 * Wraps a JPEG-compressed, Base64-encoded image with a name and a short code for the JSON request.
 * The Bitmap constructor runs the primary constructor first, so quality is already 95 when
 * encodeBitmap compresses. encodeBitmap also sets code as a side effect.
 */
package app.journey3

import android.graphics.Bitmap
import android.util.Base64
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.ByteArrayOutputStream

class EncodedImage(
    @SerializedName("Data") @Expose private var data: String? = null,
    @SerializedName("code") @Expose var code: String? = null,
    @SerializedName("ImageFormat") @Expose private var imageFormat: String? = null,
    @SerializedName("Name") @Expose private var name: String? = null,
    private var quality: Int = 95
) {
    constructor(data: Bitmap, name: String) : this() {
        // Base64.DEFAULT breaks the image text into lines, unlike the NO_WRAP used for code.
        this.data = Base64.encodeToString(encodeBitmap(data), Base64.DEFAULT)
        this.imageFormat = ""
        this.name = name
    }

    private fun encodeBitmap(bitmap: Bitmap): ByteArray {
        val baos = ByteArrayOutputStream()
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos)
        val imageData = baos.toByteArray()
        // code is derived from the size of the compressed image
        this.code = Base64.encodeToString((imageData.size / 39 + imageData.size % 17 + 62481).toString().toByteArray(), Base64.NO_WRAP)
        return imageData
    }

    companion object {
    }
}
