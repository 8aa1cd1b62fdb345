/*
 * Exposes ready-made FocusMode selectors. Each factory returns a function from an iterable of
 * focus modes to one mode, fixed to Auto, ContinuousFocusPicture, Fixed or Infinity, so callers
 * pick a focus mode without naming the constants.
 */
package app.ordering;

import io.fotoapparat.parameter.FocusMode;
import kotlin.jvm.functions.Function1;

/**
 * Each method passes one FocusMode object to Selectors.of; no state is kept.
 */
public final class ThenKeysKt {
  public static final Function1<Iterable<? extends FocusMode>, FocusMode> autoFocus() {
    return Selectors.of(FocusMode.Auto.INSTANCE);
  }

  public static final Function1<Iterable<? extends FocusMode>, FocusMode> continuousFocusPicture() {
    return Selectors.of(FocusMode.ContinuousFocusPicture.INSTANCE);
  }

  public static final Function1<Iterable<? extends FocusMode>, FocusMode> fixed() {
    return Selectors.of(FocusMode.Fixed.INSTANCE);
  }

  public static final Function1<Iterable<? extends FocusMode>, FocusMode> infinity() {
    return Selectors.of(FocusMode.Infinity.INSTANCE);
  }
}
