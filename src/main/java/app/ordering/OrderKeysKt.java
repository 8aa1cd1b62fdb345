package app.ordering;

import kotlin.jvm.functions.Function1;

/**
 * Each method passes one nested h value of oc.b_2 to Selectors.of; no state is kept.
 */
public final class OrderKeysKt {
  public static final Function1<Iterable<? extends oc.b_2>, oc.b_2> byTitle() {
    return Selectors.of(oc.b_2.a_2.h);
  }

  public static final Function1<Iterable<? extends oc.b_2>, oc.b_2> byDate() {
    return Selectors.of(oc.b_2.b_3.h);
  }

  public static final Function1<Iterable<? extends oc.b_2>, oc.b_2> bySize() {
    return Selectors.of(oc.b_2.c_2.h);
  }

  public static final Function1<Iterable<? extends oc.b_2>, oc.b_2> byRank() {
    return Selectors.of(oc.b_2.e_2.h);
  }
}
