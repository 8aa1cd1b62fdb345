// Stand-in for the fotoapparat camera library (not served by any registry): preview fps selectors.
package cd;

import io.fotoapparat.parameter.FpsRange;
import kotlin.jvm.functions.Function1;

public final class h_2 {
  private h_2() {
  }

  /** The range with the highest frame rate, the wider one on a tie. */
  public static Function1<Iterable<? extends FpsRange>, FpsRange> b() {
    return available -> {
      FpsRange best = null;
      for (FpsRange range : available) {
        if (best == null || range.getMax() > best.getMax()
            || (range.getMax() == best.getMax() && range.getMin() < best.getMin())) {
          best = range;
        }
      }
      return best;
    };
  }
}
