// Stand-in for the fotoapparat camera library (not served by any registry): focus-mode selectors.
package io.fotoapparat.selector

import app.ordering.ThenKeysKt
import io.fotoapparat.parameter.FocusMode

/** Auto focus. */
fun autoFocus(): (Iterable<FocusMode>) -> FocusMode? = ThenKeysKt.autoFocus()

/** Continuous focus for pictures. */
fun continuousFocusPicture(): (Iterable<FocusMode>) -> FocusMode? = ThenKeysKt.continuousFocusPicture()

/** Fixed focus. */
fun fixed(): (Iterable<FocusMode>) -> FocusMode? = ThenKeysKt.fixed()
