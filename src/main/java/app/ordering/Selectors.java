package app.ordering;

import kotlin.jvm.functions.Function1;
import kotlin.ranges.IntRange;

/**
 * Camera selectors: each picks the value it names from what the camera offers, or null when the camera lacks it.
 */
public final class Selectors {
  private Selectors() {
  }

  public static <T> Function1<Iterable<? extends T>, T> of(final T value) {
    return available -> {
      for (T candidate : available) {
        if (candidate.equals(value)) {
          return candidate;
        }
      }
      return null;
    };
  }

  public static Function1<IntRange, Integer> forIndex(final int i) {
    return range -> range.contains(i) ? i : null;
  }
}
