package gallevik;

import hn.w_2;
import hn.x_2;
import gallevik.e_2;

@hn.e_2
@w_2(
    "javax.inject.Named"
)
@x_2
public final class NamedBooleanFactory implements hn.h_2<Boolean> {
  public final e_2 module;

  public NamedBooleanFactory(e_2 module) {
    this.module = module;
  }

  public static NamedBooleanFactory create(e_2 module) {
    return new NamedBooleanFactory(module);
  }

  public static boolean provideBoolean(e_2 module) {
    // Unlike the sibling factories, module.f's result is returned directly without s_2.f. It is
    // boxed only in get().
    return module.f();
  }

  @Override
  public Boolean get() {
    return provideBoolean(module);
  }
}
