/*
 * Greys an allocation with the color-matrix intrinsic into a new allocation of the same type.
 */
package app.image.rs

import android.renderscript.Allocation
import android.renderscript.RenderScript
import android.renderscript.ScriptIntrinsicColorMatrix

class GreyscaleProcessor(renderScript: RenderScript) : ImageProcessor(renderScript) {
    override fun process(inAllocation: Allocation, width: Int, height: Int): Allocation {
        val outAllocation = Allocation.createTyped(renderScript, inAllocation.type)
        // apply returns the script, so destroy runs only after forEach has written outAllocation.
        ScriptIntrinsicColorMatrix.create(renderScript).apply {
            setGreyscale()
            forEach(inAllocation, outAllocation)
        }.destroy()
        return outAllocation
    }
}
