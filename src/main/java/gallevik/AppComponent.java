package gallevik;

import android.app.Application;

import fn.d_2;
import gallevik.e_2;

///
/// Root Dagger component for payment-related dependencies.
///
@nn.f_2
@d_2(
    modules = {
        gj.d_2.class,
        e_2.class,
        gj.a_2.class
    }
)
public interface AppComponent {
  ///
  /// Exposes the builder used to create [PaymentDataComponent] injectors.
  ///
  /// @return provider for the Dagger builder
  ///
  @js.l_2
  nn.c_2<PaymentDataComponent.Builder> getBuilderProvider();

  ///
  /// Builder for [AppComponent] instances.
  ///
  @d_2.a_2
  interface Builder {
    ///
    /// Binds the application instance for injection.
    ///
    @fn.b_2
    @js.l_2
    Builder setApplication(@js.l_2 Application application);

    ///
    /// Builds the configured [AppComponent].
    ///
    @js.l_2
    AppComponent build();
  }
}
