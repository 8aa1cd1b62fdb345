// Stand-in for the fotoapparat camera library (not served by any registry): focus-mode selectors.
package cd;

import app.ordering.ThenKeysKt;
import kotlin.jvm.functions.Function1;

public final class e_2 {
  private e_2() {
  }

  /** Auto focus. */
  public static Function1<Iterable<? extends oc.c_2>, oc.c_2> a() {
    return ThenKeysKt.byName();
  }

  /** Continuous focus for pictures. */
  public static Function1<Iterable<? extends oc.c_2>, oc.c_2> b() {
    return ThenKeysKt.byAge();
  }

  /** Fixed focus. */
  public static Function1<Iterable<? extends oc.c_2>, oc.c_2> c() {
    return ThenKeysKt.byScore();
  }
}
