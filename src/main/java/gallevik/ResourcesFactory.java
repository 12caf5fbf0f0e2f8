package gallevik;

import android.content.Context;
import android.content.res.Resources;

import hn.s_2;
import hn.t_2;
import hn.v_2;
import hn.w_2;
import hn.x_2;
import gallevik.e_2;

@hn.e_2
@w_2
@x_2
public final class ResourcesFactory implements hn.h_2<Resources> {
  public final e_2 module;

  public final t_2<Context> contextProvider;

  public ResourcesFactory(e_2 module,
      t_2<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  public static ResourcesFactory create(e_2 module,
      t_2<Context> contextProvider) {
    return new ResourcesFactory(module, contextProvider);
  }

  public static ResourcesFactory createProvider(e_2 module,
      nn.c_2<Context> contextProvider) {
    return new ResourcesFactory(module, v_2.a(contextProvider));
  }

  public static Resources provideResources(e_2 module, Context context) {
    // Resources come from module.h given the context, not from the context directly.
    return s_2.f(module.h(context));
  }

  @Override
  public Resources get() {
    // The context provider is queried on every call, and no Resources instance is kept.
    return provideResources(module, contextProvider.get());
  }
}
