package app.ordering;

import rd.l_2;

public final class IndexKeyKt {
  /**
   * i is passed on unchanged; this gives the same call as SlotKeyKt.slotKey.
   */
  public static final l_2<xd.e_2, Integer> indexKey(final int i) {
    return Selectors.forIndex(i);
  }
}
