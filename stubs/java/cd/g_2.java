// Stand-in for the fotoapparat camera library (not served by any registry): lens-position selectors.
package cd;

import app.ordering.SelectorKt;
import kotlin.jvm.functions.Function1;

public final class g_2 {
  private g_2() {
  }

  /** The back camera. */
  public static Function1<Iterable<? extends cc.c_2>, cc.c_2> a() {
    return SelectorKt.firstSelector();
  }

  /** The front camera. */
  public static Function1<Iterable<? extends cc.c_2>, cc.c_2> c() {
    return SelectorKt.thirdSelector();
  }
}
