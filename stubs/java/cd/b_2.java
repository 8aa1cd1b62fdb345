// Stand-in for the fotoapparat camera library (not served by any registry): aspect-ratio selectors.
package cd;

import java.util.ArrayList;
import java.util.List;
import kotlin.jvm.functions.Function1;

public final class b_2 {
  private static final double TOLERANCE = 0.01;

  private b_2() {
  }

  /** Among the 4:3 resolutions, the one [selector] picks. */
  public static Function1<Iterable<? extends oc.f_2>, oc.f_2> d(Function1<? super Iterable<oc.f_2>, ? extends oc.f_2> selector) {
    return ratio(4.0 / 3.0, selector);
  }

  /** Among the 16:9 resolutions, the one [selector] picks. */
  public static Function1<Iterable<? extends oc.f_2>, oc.f_2> f(Function1<? super Iterable<oc.f_2>, ? extends oc.f_2> selector) {
    return ratio(16.0 / 9.0, selector);
  }

  private static Function1<Iterable<? extends oc.f_2>, oc.f_2> ratio(double ratio, Function1<? super Iterable<oc.f_2>, ? extends oc.f_2> selector) {
    return available -> {
      List<oc.f_2> matching = new ArrayList<>();
      for (oc.f_2 resolution : available) {
        double r = (double) Math.max(resolution.h, resolution.i) / Math.min(resolution.h, resolution.i);
        if (Math.abs(r - ratio) <= ratio * TOLERANCE) {
          matching.add(resolution);
        }
      }
      return matching.isEmpty() ? null : selector.invoke(matching);
    };
  }
}
