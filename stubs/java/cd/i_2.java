// Stand-in for the fotoapparat camera library (not served by any registry): resolution selectors.
package cd;

import io.fotoapparat.parameter.Resolution;
import kotlin.jvm.functions.Function1;

public final class i_2 {
  private i_2() {
  }

  /** The largest resolution. */
  public static Function1<Iterable<? extends Resolution>, Resolution> a() {
    return available -> pick(available, true);
  }

  /** The smallest resolution. */
  public static Function1<Iterable<? extends Resolution>, Resolution> b() {
    return available -> pick(available, false);
  }

  private static Resolution pick(Iterable<? extends Resolution> available, boolean largest) {
    Resolution best = null;
    for (Resolution resolution : available) {
      if (best == null || (largest ? resolution.getArea() > best.getArea() : resolution.getArea() < best.getArea())) {
        best = resolution;
      }
    }
    return best;
  }
}
