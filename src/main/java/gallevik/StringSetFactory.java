package gallevik;

import hn.s_2;
import hn.w_2;
import hn.x_2;
import gallevik.e_2;

import java.util.Set;

@hn.e_2
@w_2(
    "javax.inject.Named"
)
@x_2
public final class StringSetFactory implements hn.h_2<Set<String>> {
  public final e_2 module;

  public StringSetFactory(e_2 module) {
    this.module = module;
  }

  public static StringSetFactory create(e_2 module) {
    return new StringSetFactory(module);
  }

  public static Set<String> provideStringSet(e_2 module) {
    // Needs no context. Each get() calls module.g again, and this factory caches nothing.
    return s_2.f(module.g());
  }

  @Override
  public Set<String> get() {
    return provideStringSet(module);
  }
}
