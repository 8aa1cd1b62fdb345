/*
 * Runs a list of processors in order, feeding each output allocation into the next and taking
 * sizes from that allocation's type, not from the width and height passed in.
 */
package app.image.rs

import android.renderscript.Allocation
import android.renderscript.RenderScript

class ChainProcessor(renderScript: RenderScript) : ImageProcessor(renderScript) {
    private val processors = mutableListOf<ImageProcessor>()
    constructor(renderScript: RenderScript, rsProcessors: List<ImageProcessor>) : this(renderScript) {
        this.processors += rsProcessors
    }

    /**
     * An empty list returns the input allocation itself.
     */
    override fun process(inAllocation: Allocation, width: Int, height: Int): Allocation {
        var allocation = inAllocation
        for (processor in processors) {
            allocation = processor.process(allocation, allocation.type.x, allocation.type.y)
        }
        return allocation
    }
}
