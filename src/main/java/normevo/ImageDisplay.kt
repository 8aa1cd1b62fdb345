package normevo

import android.graphics.Bitmap
import android.view.ViewTreeObserver

/**
 * A view that shows the image to be extracted, turned by [imageRotation] degrees.
 */
interface ImageDisplay {
    var imageRotation: Int

    fun setImage(bitmap: Bitmap?)

    fun addOnLayoutListener(listener: ViewTreeObserver.OnGlobalLayoutListener)

    fun removeOnLayoutListener(listener: ViewTreeObserver.OnGlobalLayoutListener)
}
