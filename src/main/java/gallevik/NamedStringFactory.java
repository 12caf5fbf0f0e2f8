package gallevik;

import android.content.Context;

import hn.s_2;
import hn.t_2;
import hn.v_2;
import hn.w_2;
import hn.x_2;
import gallevik.e_2;

@hn.e_2
@w_2(
    "javax.inject.Named"
)
@x_2
public final class NamedStringFactory implements hn.h_2<no.a_2<String>> {
  public final e_2 module;

  public final t_2<Context> contextProvider;

  public NamedStringFactory(e_2 module,
      t_2<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  public static NamedStringFactory create(e_2 module,
      t_2<Context> contextProvider) {
    return new NamedStringFactory(module, contextProvider);
  }

  /**
   * Accepts an nn.c_2 and adapts it with v_2.a, since the constructor only takes a t_2.
   */
  public static NamedStringFactory createProvider(e_2 module,
      nn.c_2<Context> contextProvider) {
    return new NamedStringFactory(module, v_2.a(contextProvider));
  }

  public static no.a_2<String> provideString(e_2 module, Context context) {
    return s_2.f(module.c(context));
  }

  @Override
  public no.a_2<String> get() {
    // Each get() re-reads the context provider and asks module.c anew. This factory stores no
    // result.
    return provideString(module, contextProvider.get());
  }
}
