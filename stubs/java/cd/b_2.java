// Stand-in for the fotoapparat camera library (not served by any registry): aspect-ratio selectors.
package cd;

import io.fotoapparat.parameter.Resolution;
import java.util.ArrayList;
import java.util.List;
import kotlin.jvm.functions.Function1;

public final class b_2 {
  private static final double TOLERANCE = 0.01;

  private b_2() {
  }

  /** Among the 4:3 resolutions, the one [selector] picks. */
  public static Function1<Iterable<? extends Resolution>, Resolution> d(Function1<? super Iterable<Resolution>, ? extends Resolution> selector) {
    return ratio(4.0 / 3.0, selector);
  }

  /** Among the 16:9 resolutions, the one [selector] picks. */
  public static Function1<Iterable<? extends Resolution>, Resolution> f(Function1<? super Iterable<Resolution>, ? extends Resolution> selector) {
    return ratio(16.0 / 9.0, selector);
  }

  private static Function1<Iterable<? extends Resolution>, Resolution> ratio(double ratio, Function1<? super Iterable<Resolution>, ? extends Resolution> selector) {
    return available -> {
      List<Resolution> matching = new ArrayList<>();
      for (Resolution resolution : available) {
        double r = (double) Math.max(resolution.width, resolution.height) / Math.min(resolution.width, resolution.height);
        if (Math.abs(r - ratio) <= ratio * TOLERANCE) {
          matching.add(resolution);
        }
      }
      return matching.isEmpty() ? null : selector.invoke(matching);
    };
  }
}
