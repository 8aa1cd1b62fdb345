package app.ordering;

import kotlin.jvm.functions.Function1;

/**
 * These read the static a of each nested cc.c_2 type, where the other key classes read h.
 */
public final class SelectorKt {
  public static final Function1<Iterable<? extends cc.c_2>, cc.c_2> firstSelector() {
    return Selectors.of(cc.c_2.a_2.a);
  }

  public static final Function1<Iterable<? extends cc.c_2>, cc.c_2> secondSelector() {
    return Selectors.of(cc.c_2.b_2.a);
  }

  public static final Function1<Iterable<? extends cc.c_2>, cc.c_2> thirdSelector() {
    return Selectors.of(cc.c_2.c_3.a);
  }
}
