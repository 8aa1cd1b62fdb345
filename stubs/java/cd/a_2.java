// Stand-in for the fotoapparat camera library (not served by any registry): anti-banding selectors.
package cd;

import app.ordering.SortKeysKt;
import kotlin.jvm.functions.Function1;

public final class a_2 {
  private a_2() {
  }

  public static Function1<Iterable<? extends oc.a_2>, oc.a_2> a() {
    return SortKeysKt.byPrimary();
  }

  public static Function1<Iterable<? extends oc.a_2>, oc.a_2> b() {
    return SortKeysKt.bySecondary();
  }

  public static Function1<Iterable<? extends oc.a_2>, oc.a_2> c() {
    return SortKeysKt.byTertiary();
  }

  public static Function1<Iterable<? extends oc.a_2>, oc.a_2> d() {
    return SortKeysKt.byQuaternary();
  }
}
