/*
 * Base for the RenderScript image steps: it holds the shared context, converts NV21 camera bytes
 * to an RGBA allocation, passes that to the subclass's process, and can copy a result into a
 * Bitmap.
 */
package app.image.rs

import android.graphics.Bitmap
import android.graphics.ImageFormat
import android.renderscript.Allocation
import android.renderscript.Element
import android.renderscript.RenderScript
import android.renderscript.ScriptIntrinsicYuvToRGB
import android.renderscript.Type

abstract class ImageProcessor(protected val renderScript: RenderScript) {
    open fun processYuvImage(image: ByteArray, width: Int, height: Int): Allocation {
        val yuvToRGB = ScriptIntrinsicYuvToRGB.create(renderScript, Element.RGBA_8888(renderScript))
        // image must hold a full NV21 frame of width by height, which copyFrom writes into this U8
        // allocation.
        val yuvAllocation = Allocation.createTyped(
            renderScript, Type.Builder(renderScript, Element.U8(renderScript))
                .setX(width)
                .setY(height)
                .setYuvFormat(ImageFormat.NV21) // Hardcoded here, not so much ideally
                .create(), Allocation.USAGE_SCRIPT
        )
        yuvAllocation.copyFrom(image)
        val rgbaAllocation = Allocation.createTyped(
            renderScript,
            Type.Builder(renderScript, Element.RGBA_8888(renderScript))
                .setX(width)
                .setY(height).create(),
            Allocation.USAGE_SCRIPT
        )
        yuvToRGB.setInput(yuvAllocation)
        yuvToRGB.forEach(rgbaAllocation)
        // The converter and YUV allocation are released once the RGBA data is written, since only
        // rgbaAllocation is used after this point.
        yuvToRGB.destroy()
        yuvAllocation.destroy()
        // The intermediate allocation is kept only when process hands it back as the result.
        return process(rgbaAllocation, width, height).also { if (it !== rgbaAllocation) rgbaAllocation.destroy() }
    }

    abstract fun process(inAllocation: Allocation, width: Int, height: Int): Allocation

    companion object {
        /**
         * Bitmap size comes from the allocation's type, so it follows whatever size the last step
         * produced, such as a resized or rotated result.
         */
        fun toBitmap(result: Allocation) =
            Bitmap.createBitmap(result.type.x, result.type.y, Bitmap.Config.ARGB_8888).apply {
                result.copyTo(this)
            }
    }
}
