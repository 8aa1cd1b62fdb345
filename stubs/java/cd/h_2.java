// Stand-in for the fotoapparat camera library (not served by any registry): preview fps selectors.
package cd;

import kotlin.jvm.functions.Function1;

public final class h_2 {
  private h_2() {
  }

  /** The range with the highest frame rate, the wider one on a tie. */
  public static Function1<Iterable<? extends oc.d_2>, oc.d_2> b() {
    return available -> {
      oc.d_2 best = null;
      for (oc.d_2 range : available) {
        if (best == null || range.getMax() > best.getMax()
            || (range.getMax() == best.getMax() && range.getMin() < best.getMin())) {
          best = range;
        }
      }
      return best;
    };
  }
}
