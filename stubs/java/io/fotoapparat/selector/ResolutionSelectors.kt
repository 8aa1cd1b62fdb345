// Stand-in for the fotoapparat camera library (not served by any registry): resolution selectors.
package io.fotoapparat.selector

import io.fotoapparat.parameter.Resolution

/** The largest resolution. */
fun highestResolution(): (Iterable<Resolution>) -> Resolution? = { available -> pick(available, true) }

/** The smallest resolution. */
fun lowestResolution(): (Iterable<Resolution>) -> Resolution? = { available -> pick(available, false) }

private fun pick(available: Iterable<Resolution>, largest: Boolean): Resolution? {
    var best: Resolution? = null
    for (resolution in available) {
        if (best == null || (if (largest) resolution.area > best.area else resolution.area < best.area)) {
            best = resolution
        }
    }
    return best
}
