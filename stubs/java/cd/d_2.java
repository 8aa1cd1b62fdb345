// Stand-in for the fotoapparat camera library (not served by any registry): flash selectors.
package cd;

import app.ordering.OrderKeysKt;
import app.ordering.Selectors;
import io.fotoapparat.parameter.Flash;
import kotlin.jvm.functions.Function1;

public final class d_2 {
  private d_2() {
  }

  /** Auto flash. */
  public static Function1<Iterable<? extends Flash>, Flash> a() {
    return OrderKeysKt.autoFlash();
  }

  /** Auto flash with red-eye reduction. */
  public static Function1<Iterable<? extends Flash>, Flash> b() {
    return OrderKeysKt.autoRedEye();
  }

  /** Flash off. */
  public static Function1<Iterable<? extends Flash>, Flash> c() {
    return OrderKeysKt.off();
  }

  /** Flash on. */
  public static Function1<Iterable<? extends Flash>, Flash> d() {
    return Selectors.of(Flash.On.INSTANCE);
  }
}
