// Stand-in for the fotoapparat camera library (not served by any registry): selector combinators.
package io.fotoapparat.selector

/** What the first selector that finds something picks. */
fun <T> firstAvailable(vararg selectors: (Iterable<T>) -> T?): (Iterable<T>) -> T? = { available ->
    selectors.firstNotNullOfOrNull { it(available) }
}
