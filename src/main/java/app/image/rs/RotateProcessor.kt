/*
 * Builds a new RGBA allocation with width and height swapped and has RotateScript fill it from the
 * input.
 */
package app.image.rs

import android.renderscript.Allocation
import android.renderscript.Element
import android.renderscript.RenderScript
import android.renderscript.Type

class RotateProcessor(renderScript: RenderScript) : ImageProcessor(renderScript) {
    override fun process(inAllocation: Allocation, width: Int, height: Int): Allocation {
        // X is set from height and Y from width, so a 640x480 input yields a 480x640 allocation.
        val type = Type.Builder(renderScript, Element.RGBA_8888(renderScript))
            .setX(height)
            .setY(width).create()
        val outAllocation = Allocation.createTyped(
            renderScript,
            type,
            Allocation.MipmapControl.MIPMAP_NONE,
            Allocation.USAGE_SCRIPT
        )
        RotateScript(renderScript).apply {
            // The script gets the source size from the arguments, not from inAllocation's type,
            // before rotate runs.
            setWidth(width)
            setHeight(height)
            setInput(inAllocation)
            rotate(outAllocation, outAllocation)
        }
        return outAllocation
    }
}
