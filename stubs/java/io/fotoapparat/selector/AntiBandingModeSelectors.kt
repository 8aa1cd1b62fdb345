// Stand-in for the fotoapparat camera library (not served by any registry): anti-banding selectors.
package io.fotoapparat.selector

import app.ordering.SortKeysKt
import io.fotoapparat.parameter.AntiBandingMode

fun auto(): (Iterable<AntiBandingMode>) -> AntiBandingMode? = SortKeysKt.auto()

fun hz50(): (Iterable<AntiBandingMode>) -> AntiBandingMode? = SortKeysKt.hz50()

fun hz60(): (Iterable<AntiBandingMode>) -> AntiBandingMode? = SortKeysKt.hz60()

fun none(): (Iterable<AntiBandingMode>) -> AntiBandingMode? = SortKeysKt.none()
