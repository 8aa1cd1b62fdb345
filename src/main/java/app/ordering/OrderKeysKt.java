/*
 * Exposes ready-made Flash selectors. Each factory returns a function from an iterable of Flash
 * values to one Flash, fixed to Auto, AutoRedEye, Off or Torch, so callers never name the Flash
 * constants themselves.
 */
package app.ordering;

import io.fotoapparat.parameter.Flash;
import kotlin.jvm.functions.Function1;

/**
 * Each method passes one Flash object to Selectors.of; no state is kept.
 */
public final class OrderKeysKt {
  public static final Function1<Iterable<? extends Flash>, Flash> autoFlash() {
    return Selectors.of(Flash.Auto.INSTANCE);
  }

  public static final Function1<Iterable<? extends Flash>, Flash> autoRedEye() {
    return Selectors.of(Flash.AutoRedEye.INSTANCE);
  }

  public static final Function1<Iterable<? extends Flash>, Flash> off() {
    return Selectors.of(Flash.Off.INSTANCE);
  }

  public static final Function1<Iterable<? extends Flash>, Flash> torch() {
    return Selectors.of(Flash.Torch.INSTANCE);
  }
}
