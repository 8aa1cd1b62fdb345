package app.image.rs

import android.renderscript.Allocation
import android.renderscript.RenderScript

/**
 * The rotation kernel [RotateProcessor] drives: turns the RGBA pixels of the input allocation a quarter turn
 * clockwise into the output allocation. No RenderScript compiler builds a script here, so the pixels move through
 * the allocations' own copy calls.
 */
class RotateScript(@Suppress("UNUSED_PARAMETER") renderScript: RenderScript) {
    private var width = 0
    private var height = 0
    private lateinit var input: Allocation

    fun setWidth(width: Int) {
        this.width = width
    }

    fun setHeight(height: Int) {
        this.height = height
    }

    fun setInput(inAllocation: Allocation) {
        input = inAllocation
    }

    /**
     * Runs over the cells of [ain] (height wide, width tall) and writes [aout]; the output pixel (x, y) is the input
     * pixel (y, height - 1 - x).
     */
    fun rotate(ain: Allocation, aout: Allocation) {
        val pixels = ByteArray(width * height * 4)
        input.copyTo(pixels)
        val outWidth = ain.type.x
        val rotated = ByteArray(outWidth * ain.type.y * 4)
        for (y in 0 until ain.type.y) {
            for (x in 0 until outWidth) {
                System.arraycopy(pixels, ((height - 1 - x) * width + y) * 4, rotated, (y * outWidth + x) * 4, 4)
            }
        }
        aout.copyFrom(rotated)
    }
}
