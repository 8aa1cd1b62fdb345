// Stand-in for the fotoapparat camera library (not served by any registry): selector combinators.
package cd;

import kotlin.jvm.functions.Function1;

public final class j_2 {
  private j_2() {
  }

  /** What the first selector that finds something picks. */
  @SafeVarargs
  public static <T> Function1<Iterable<? extends T>, T> d(Function1<? super Iterable<? extends T>, ? extends T>... selectors) {
    return available -> {
      for (Function1<? super Iterable<? extends T>, ? extends T> selector : selectors) {
        T value = selector.invoke(available);
        if (value != null) {
          return value;
        }
      }
      return null;
    };
  }
}
