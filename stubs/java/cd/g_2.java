// Stand-in for the fotoapparat camera library (not served by any registry): lens-position selectors.
package cd;

import app.ordering.SelectorKt;
import io.fotoapparat.characteristic.LensPosition;
import kotlin.jvm.functions.Function1;

public final class g_2 {
  private g_2() {
  }

  /** The back camera. */
  public static Function1<Iterable<? extends LensPosition>, LensPosition> a() {
    return SelectorKt.back();
  }

  /** The front camera. */
  public static Function1<Iterable<? extends LensPosition>, LensPosition> c() {
    return SelectorKt.front();
  }
}
