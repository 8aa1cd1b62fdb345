// Stand-in for the fotoapparat camera library (not served by any registry): resolution selectors.
package cd;

import kotlin.jvm.functions.Function1;

public final class i_2 {
  private i_2() {
  }

  /** The largest resolution. */
  public static Function1<Iterable<? extends oc.f_2>, oc.f_2> a() {
    return available -> pick(available, true);
  }

  /** The smallest resolution. */
  public static Function1<Iterable<? extends oc.f_2>, oc.f_2> b() {
    return available -> pick(available, false);
  }

  private static oc.f_2 pick(Iterable<? extends oc.f_2> available, boolean largest) {
    oc.f_2 best = null;
    for (oc.f_2 resolution : available) {
      if (best == null || (largest ? resolution.getArea() > best.getArea() : resolution.getArea() < best.getArea())) {
        best = resolution;
      }
    }
    return best;
  }
}
