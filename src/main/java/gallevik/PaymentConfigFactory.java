package gallevik;

import android.content.Context;

import com.stripe.android.e0_2;

import hn.s_2;
import hn.t_2;
import hn.v_2;
import hn.w_2;
import hn.x_2;
import gallevik.e_2;

@hn.e_2
@w_2
@x_2
public final class PaymentConfigFactory implements hn.h_2<e0_2> {
  public final e_2 module;

  public final t_2<Context> contextProvider;

  public PaymentConfigFactory(e_2 module,
      t_2<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  public static PaymentConfigFactory create(e_2 module,
      t_2<Context> contextProvider) {
    return new PaymentConfigFactory(module, contextProvider);
  }

  public static PaymentConfigFactory createProvider(e_2 module,
      nn.c_2<Context> contextProvider) {
    // createProvider wraps an nn.c_2 through v_2.a, so both entry points end up holding a t_2.
    return new PaymentConfigFactory(module, v_2.a(contextProvider));
  }

  public static e0_2 provideInstance(e_2 module, Context context) {
    return s_2.f(module.b(context));
  }

  @Override
  public e0_2 get() {
    // Nothing is cached: each get() resolves the context again and calls module.b afresh.
    return provideInstance(module, contextProvider.get());
  }
}
