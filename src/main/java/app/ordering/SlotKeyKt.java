package app.ordering;

import rd.l_2;

public final class SlotKeyKt {
  /**
   * i is passed on unchanged; this gives the same call as IndexKeyKt.indexKey.
   */
  public static final l_2<xd.e_2, Integer> slotKey(final int i) {
    return Selectors.forIndex(i);
  }
}
