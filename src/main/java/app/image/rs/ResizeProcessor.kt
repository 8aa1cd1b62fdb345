/*
 * Scales an allocation with bicubic resizing to the size fixed at construction, keeping the
 * input's element; the width and height arguments are ignored.
 */
package app.image.rs

import android.renderscript.Allocation
import android.renderscript.RenderScript
import android.renderscript.ScriptIntrinsicResize
import android.renderscript.Type

class ResizeProcessor(
    renderScript: RenderScript,
    private val outWidth: Int,
    private val outHeight: Int
) : ImageProcessor(renderScript) {

    override fun process(inAllocation: Allocation, width: Int, height: Int): Allocation {
        // For example, a 640x480 input with outWidth 320 and outHeight 240 gives a 320x240 output.
        val outType = Type.createXY(renderScript, inAllocation.element, outWidth, outHeight)
            .let { Allocation.createTyped(renderScript, it) }
        ScriptIntrinsicResize.create(renderScript).apply {
            setInput(inAllocation)
            forEach_bicubic(outType)
        }.destroy()
        return outType
    }
}
