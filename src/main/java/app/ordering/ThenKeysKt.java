package app.ordering;

import kotlin.jvm.functions.Function1;

/**
 * Each method passes one nested h value of oc.c_2 to Selectors.of; no state is kept.
 */
public final class ThenKeysKt {
  public static final Function1<Iterable<? extends oc.c_2>, oc.c_2> byName() {
    return Selectors.of(oc.c_2.a_2.h);
  }

  public static final Function1<Iterable<? extends oc.c_2>, oc.c_2> byAge() {
    return Selectors.of(oc.c_2.b_2.h);
  }

  public static final Function1<Iterable<? extends oc.c_2>, oc.c_2> byScore() {
    return Selectors.of(oc.c_2.e_2.h);
  }

  public static final Function1<Iterable<? extends oc.c_2>, oc.c_2> byWeight() {
    return Selectors.of(oc.c_2.f_2.h);
  }
}
