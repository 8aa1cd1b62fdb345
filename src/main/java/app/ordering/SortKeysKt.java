package app.ordering;

import kotlin.jvm.functions.Function1;

/**
 * Each method passes one nested h value of oc.a_2 to Selectors.of; none of them keeps state.
 */
public final class SortKeysKt {
    public static final Function1<Iterable<? extends oc.a_2>, oc.a_2> byPrimary() {
        return Selectors.of(oc.a_2.a_3.h);
    }

    public static final Function1<Iterable<? extends oc.a_2>, oc.a_2> bySecondary() {
        return Selectors.of(oc.a_2.b_2.h);
    }

    public static final Function1<Iterable<? extends oc.a_2>, oc.a_2> byTertiary() {
        return Selectors.of(oc.a_2.c_2.h);
    }

    public static final Function1<Iterable<? extends oc.a_2>, oc.a_2> byQuaternary() {
        return Selectors.of(oc.a_2.d_2.h);
    }
}
