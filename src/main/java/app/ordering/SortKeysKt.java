/*
 * Exposes ready-made AntiBandingMode selectors. Each factory returns a function from an iterable
 * of modes to one mode, fixed to a single AntiBandingMode constant so callers need not name it.
 */
package app.ordering;

import io.fotoapparat.parameter.AntiBandingMode;
import kotlin.jvm.functions.Function1;

/**
 * Each method passes one AntiBandingMode object to Selectors.of; none of them keeps state.
 */
public final class SortKeysKt {
    public static final Function1<Iterable<? extends AntiBandingMode>, AntiBandingMode> auto() {
        return Selectors.of(AntiBandingMode.Auto.INSTANCE);
    }

    /**
     * Anti-banding for lighting flicker from 50 Hz mains power.
     */
    public static final Function1<Iterable<? extends AntiBandingMode>, AntiBandingMode> hz50() {
        return Selectors.of(AntiBandingMode.HZ50.INSTANCE);
    }

    /**
     * Anti-banding for lighting flicker from 60 Hz mains power.
     */
    public static final Function1<Iterable<? extends AntiBandingMode>, AntiBandingMode> hz60() {
        return Selectors.of(AntiBandingMode.HZ60.INSTANCE);
    }

    public static final Function1<Iterable<? extends AntiBandingMode>, AntiBandingMode> none() {
        return Selectors.of(AntiBandingMode.None.INSTANCE);
    }
}
