package gallevik;

import android.app.Application;
import android.content.Context;

import hn.s_2;
import hn.t_2;
import hn.v_2;
import hn.w_2;
import hn.x_2;
import gallevik.e_2;

@hn.e_2
@w_2
@x_2
public final class ContextFactory implements hn.h_2<Context> {
  public final e_2 module;

  public final t_2<Application> applicationProvider;

  public ContextFactory(e_2 module,
      t_2<Application> applicationProvider) {
    this.module = module;
    this.applicationProvider = applicationProvider;
  }

  public static ContextFactory create(e_2 module,
      t_2<Application> applicationProvider) {
    return new ContextFactory(module, applicationProvider);
  }

  /**
   * Same as create, but adapts an nn.c_2 with v_2.a to fit the t_2 field.
   */
  public static ContextFactory createProvider(e_2 module,
      nn.c_2<Application> applicationProvider) {
    return new ContextFactory(module, v_2.a(applicationProvider));
  }

  public static Context provideContext(e_2 module, Application application) {
    return s_2.f(module.e(application));
  }

  @Override
  public Context get() {
    // The Context comes from module.e applied to the application, fetched again on every get().
    // Nothing is stored here.
    return provideContext(module, applicationProvider.get());
  }
}
