/*
 * Rotates the bitmap by setting the view's own rotation and limits its size to a container set
 * from outside. The rotation setter requests a new layout, and onMeasure swaps the container's
 * sides for quarter turns so that the turned view still fits. If no container is set, or it has no
 * width yet, ImageView measures as usual.
 */
package normevo

import android.content.Context
import android.graphics.Bitmap
import android.view.View
import android.view.ViewTreeObserver
import android.widget.ImageView

/**
 * Shows the image turned by its rotation, sized to fit inside its container.
 */
class ImagePreviewView(context: Context) : ImageView(context), ImageDisplay {
    private var container: View? = null

    override var imageRotation = 0
        set(value) {
            field = value
            rotation = value.toFloat()
            requestLayout()
        }

    init {
        // Lets maxWidth and maxHeight shrink the view to the image's aspect ratio.
        adjustViewBounds = true
    }

    fun setContainer(container: View) {
        this.container = container
    }

    override fun setImage(bitmap: Bitmap?) = setImageBitmap(bitmap)

    override fun addOnLayoutListener(listener: ViewTreeObserver.OnGlobalLayoutListener) =
        viewTreeObserver.addOnGlobalLayoutListener(listener)

    override fun removeOnLayoutListener(listener: ViewTreeObserver.OnGlobalLayoutListener) =
        viewTreeObserver.removeOnGlobalLayoutListener(listener)

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // For example, 90 degrees in a 1080x1920 container gives maxWidth 1920 and maxHeight 1080,
        // while 180 keeps 1080 and 1920.
        container?.takeIf { it.width > 0 }?.let {
            // Turned a quarter, the view's width lies along the container's height.
            val turned = imageRotation % 180 != 0
            maxWidth = if (turned) it.height else it.width
            maxHeight = if (turned) it.width else it.height
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }
}
