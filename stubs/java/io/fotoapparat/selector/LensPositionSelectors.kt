// Stand-in for the fotoapparat camera library (not served by any registry): lens-position selectors.
package io.fotoapparat.selector

import app.ordering.SelectorKt
import io.fotoapparat.characteristic.LensPosition

/** The back camera. */
fun back(): (Iterable<LensPosition>) -> LensPosition? = SelectorKt.back()

/** The front camera. */
fun front(): (Iterable<LensPosition>) -> LensPosition? = SelectorKt.front()
