// Stand-in for the fotoapparat camera library (not served by any registry): preview fps selectors.
package io.fotoapparat.selector

import io.fotoapparat.parameter.FpsRange

/** The range with the highest frame rate, the wider one on a tie. */
fun highestFps(): (Iterable<FpsRange>) -> FpsRange? = { available ->
    var best: FpsRange? = null
    for (range in available) {
        if (best == null || range.max > best.max || (range.max == best.max && range.min < best.min)) {
            best = range
        }
    }
    best
}
