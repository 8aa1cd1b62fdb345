// Stand-in for the fotoapparat camera library (not served by any registry): anti-banding selectors.
package cd;

import app.ordering.SortKeysKt;
import io.fotoapparat.parameter.AntiBandingMode;
import kotlin.jvm.functions.Function1;

public final class a_2 {
  private a_2() {
  }

  public static Function1<Iterable<? extends AntiBandingMode>, AntiBandingMode> a() {
    return SortKeysKt.auto();
  }

  public static Function1<Iterable<? extends AntiBandingMode>, AntiBandingMode> b() {
    return SortKeysKt.hz50();
  }

  public static Function1<Iterable<? extends AntiBandingMode>, AntiBandingMode> c() {
    return SortKeysKt.hz60();
  }

  public static Function1<Iterable<? extends AntiBandingMode>, AntiBandingMode> d() {
    return SortKeysKt.none();
  }
}
