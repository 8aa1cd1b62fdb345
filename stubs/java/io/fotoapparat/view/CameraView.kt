// Stand-in for the fotoapparat camera library (not served by any registry): the preview view.
package io.fotoapparat.view

import android.content.Context
import android.graphics.Bitmap
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.ImageView
import io.fotoapparat.parameter.ScaleType

/** Shows the camera's preview picture; the start callback runs when the preview first shows. */
class CameraView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    private val preview = ImageView(context)
    private var startCallback: (() -> Unit)? = null

    init {
        addView(preview, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    fun setStartCallback(callback: (() -> Unit)?) {
        startCallback = callback
    }

    fun showPreview(picture: Bitmap, scaleType: ScaleType) {
        preview.scaleType = if (scaleType == ScaleType.CenterCrop) ImageView.ScaleType.CENTER_CROP else ImageView.ScaleType.FIT_CENTER
        preview.setImageBitmap(picture)
        startCallback?.invoke()
    }

    fun clearPreview() {
        preview.setImageDrawable(null)
    }
}
