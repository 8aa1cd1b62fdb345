// Stand-in for the fotoapparat camera library (not served by any registry): aspect-ratio selectors.
package io.fotoapparat.selector

import io.fotoapparat.parameter.Resolution
import kotlin.math.abs

private const val TOLERANCE = 0.01

/** Among the 4:3 resolutions, the one [selector] picks. */
fun standardRatio(selector: (Iterable<Resolution>) -> Resolution?): (Iterable<Resolution>) -> Resolution? =
    ratio(4.0 / 3.0, selector)

/** Among the 16:9 resolutions, the one [selector] picks. */
fun wideRatio(selector: (Iterable<Resolution>) -> Resolution?): (Iterable<Resolution>) -> Resolution? =
    ratio(16.0 / 9.0, selector)

private fun ratio(ratio: Double, selector: (Iterable<Resolution>) -> Resolution?): (Iterable<Resolution>) -> Resolution? =
    { available ->
        val matching = available.filter { resolution ->
            val r = maxOf(resolution.width, resolution.height).toDouble() / minOf(resolution.width, resolution.height)
            abs(r - ratio) <= ratio * TOLERANCE
        }
        if (matching.isEmpty()) null else selector(matching)
    }
