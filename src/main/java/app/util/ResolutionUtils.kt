package app.util

import kotlin.math.abs

object ResolutionUtils {
    /** The candidate whose [measure] is nearest to the target's; null when there are none. */
    fun <T> closest(candidates: Iterable<T>, target: T, measure: (T) -> Int): T? {
        val wanted = measure(target)
        return candidates.minByOrNull { abs(measure(it) - wanted) }
    }
}
