// Stand-in for the fotoapparat camera library (not served by any registry): focus-mode selectors.
package cd;

import app.ordering.ThenKeysKt;
import io.fotoapparat.parameter.FocusMode;
import kotlin.jvm.functions.Function1;

public final class e_2 {
  private e_2() {
  }

  /** Auto focus. */
  public static Function1<Iterable<? extends FocusMode>, FocusMode> a() {
    return ThenKeysKt.autoFocus();
  }

  /** Continuous focus for pictures. */
  public static Function1<Iterable<? extends FocusMode>, FocusMode> b() {
    return ThenKeysKt.continuousFocusPicture();
  }

  /** Fixed focus. */
  public static Function1<Iterable<? extends FocusMode>, FocusMode> c() {
    return ThenKeysKt.fixed();
  }
}
