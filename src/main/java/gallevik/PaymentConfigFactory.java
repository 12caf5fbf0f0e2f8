/*
 * Supplies a PaymentConfiguration by giving a Context from its provider to
 * module.providePaymentConfiguration. AppComponentImpl creates it with create over its
 * contextProvider, and PaymentDataCollectorImpl passes that provider, unresolved, to each t0_2 it
 * builds.
 */
package gallevik;

import android.content.Context;

import com.stripe.android.PaymentConfiguration;
import com.stripe.android.paymentsheet.paymentdatacollection.ach.di.USBankAccountFormViewModelModule;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;
import dagger.internal.Providers;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@DaggerGenerated
@QualifierMetadata
@ScopeMetadata
public final class PaymentConfigFactory implements Factory<PaymentConfiguration> {
  public final USBankAccountFormViewModelModule module;

  /**
   * Holding the provider rather than a Context means the Context is resolved at each get, not at
   * construction.
   */
  public final Provider<Context> contextProvider;

  public PaymentConfigFactory(USBankAccountFormViewModelModule module,
      Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  /**
   * This is the entry point AppComponentImpl uses.
   */
  public static PaymentConfigFactory create(USBankAccountFormViewModelModule module,
      Provider<Context> contextProvider) {
    return new PaymentConfigFactory(module, contextProvider);
  }

  public static PaymentConfigFactory createProvider(USBankAccountFormViewModelModule module,
      javax.inject.Provider<Context> contextProvider) {
    // createProvider wraps a javax.inject.Provider through Providers.asDaggerProvider, so both
    // entry points end up holding a dagger Provider.
    return new PaymentConfigFactory(module, Providers.asDaggerProvider(contextProvider));
  }

  public static PaymentConfiguration provideInstance(USBankAccountFormViewModelModule module,
      Context context) {
    // checkNotNullFromProvides turns a null result into a NullPointerException here, so callers of
    // get never see null.
    return Preconditions.checkNotNullFromProvides(module.providePaymentConfiguration(context));
  }

  @Override
  public PaymentConfiguration get() {
    // Nothing is cached: each get() resolves the context again and calls
    // module.providePaymentConfiguration afresh.
    return provideInstance(module, contextProvider.get());
  }
}
