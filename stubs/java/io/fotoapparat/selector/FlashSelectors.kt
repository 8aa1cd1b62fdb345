// Stand-in for the fotoapparat camera library (not served by any registry): flash selectors.
package io.fotoapparat.selector

import app.ordering.OrderKeysKt
import app.ordering.Selectors
import io.fotoapparat.parameter.Flash

/** Auto flash. */
fun autoFlash(): (Iterable<Flash>) -> Flash? = OrderKeysKt.autoFlash()

/** Auto flash with red-eye reduction. */
fun autoRedEye(): (Iterable<Flash>) -> Flash? = OrderKeysKt.autoRedEye()

/** Flash off. */
fun off(): (Iterable<Flash>) -> Flash? = OrderKeysKt.off()

/** Flash on. */
fun on(): (Iterable<Flash>) -> Flash? = Selectors.of(Flash.On)
