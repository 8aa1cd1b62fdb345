// Stand-in for the fotoapparat camera library (not served by any registry): flash selectors.
package cd;

import app.ordering.OrderKeysKt;
import app.ordering.Selectors;
import kotlin.jvm.functions.Function1;

public final class d_2 {
  private d_2() {
  }

  /** Auto flash. */
  public static Function1<Iterable<? extends oc.b_2>, oc.b_2> a() {
    return OrderKeysKt.byTitle();
  }

  /** Auto flash with red-eye reduction. */
  public static Function1<Iterable<? extends oc.b_2>, oc.b_2> b() {
    return OrderKeysKt.byDate();
  }

  /** Flash off. */
  public static Function1<Iterable<? extends oc.b_2>, oc.b_2> c() {
    return OrderKeysKt.bySize();
  }

  /** Flash on. */
  public static Function1<Iterable<? extends oc.b_2>, oc.b_2> d() {
    return Selectors.of(oc.b_2.d_2.h);
  }
}
