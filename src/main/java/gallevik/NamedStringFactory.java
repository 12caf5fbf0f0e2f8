/*
 * Supplies a Function0<String> under a javax.inject.Named qualifier by passing a Context from its
 * provider to module.providePublishableKey. The binding is the function, not the string, so
 * consumers receive something they call later to obtain the value.
 */
package gallevik;

import android.content.Context;

import com.stripe.android.paymentsheet.paymentdatacollection.ach.di.USBankAccountFormViewModelModule;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;
import dagger.internal.Providers;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import kotlin.jvm.functions.Function0;

@DaggerGenerated
@QualifierMetadata(
    "javax.inject.Named"
)
@ScopeMetadata
public final class NamedStringFactory implements Factory<Function0<String>> {
  public final USBankAccountFormViewModelModule module;

  /**
   * Besides the module, this is the only dependency, and it is queried once per get.
   */
  public final Provider<Context> contextProvider;

  public NamedStringFactory(USBankAccountFormViewModelModule module,
      Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  public static NamedStringFactory create(USBankAccountFormViewModelModule module,
      Provider<Context> contextProvider) {
    return new NamedStringFactory(module, contextProvider);
  }

  /**
   * Accepts a javax.inject.Provider and adapts it with Providers.asDaggerProvider, since the
   * constructor only takes a dagger Provider.
   */
  public static NamedStringFactory createProvider(USBankAccountFormViewModelModule module,
      javax.inject.Provider<Context> contextProvider) {
    return new NamedStringFactory(module, Providers.asDaggerProvider(contextProvider));
  }

  public static Function0<String> provideString(USBankAccountFormViewModelModule module,
      Context context) {
    // Only the Function0 is null-checked here, by checkNotNullFromProvides throwing
    // NullPointerException; the String it later returns is not checked.
    return Preconditions.checkNotNullFromProvides(module.providePublishableKey(context));
  }

  @Override
  public Function0<String> get() {
    // Each get() re-reads the context provider and asks module.providePublishableKey anew.
    // This factory stores no result.
    return provideString(module, contextProvider.get());
  }
}
