package app.ordering;

import io.fotoapparat.characteristic.LensPosition;
import kotlin.jvm.functions.Function1;

/**
 * Each method passes one LensPosition object to Selectors.of, as the other key classes do.
 */
public final class SelectorKt {
  public static final Function1<Iterable<? extends LensPosition>, LensPosition> back() {
    return Selectors.of(LensPosition.Back.INSTANCE);
  }

  public static final Function1<Iterable<? extends LensPosition>, LensPosition> external() {
    return Selectors.of(LensPosition.External.INSTANCE);
  }

  public static final Function1<Iterable<? extends LensPosition>, LensPosition> front() {
    return Selectors.of(LensPosition.Front.INSTANCE);
  }
}
