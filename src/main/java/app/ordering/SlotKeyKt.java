/*
 * Wraps Selectors.forIndex so callers get an IntRange-to-Integer function for index i.
 */
package app.ordering;

import kotlin.jvm.functions.Function1;

public final class SlotKeyKt {
  public static final Function1<kotlin.ranges.IntRange, Integer> slotKey(final int i) {
    return Selectors.forIndex(i);
  }
}
