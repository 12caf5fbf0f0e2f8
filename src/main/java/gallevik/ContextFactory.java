/*
 * Supplies a Context by passing an Application from its provider through
 * module.providesAppContext; AppComponentImpl builds one with create and feeds it to
 * PaymentConfigFactory. The static provideContext gives the same result without needing an
 * instance.
 */
package gallevik;

import android.app.Application;
import android.content.Context;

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
public final class ContextFactory implements Factory<Context> {
  public final USBankAccountFormViewModelModule module;

  /**
   * The provider is read on every get, so the Application it returns at that moment is the one
   * used.
   */
  public final Provider<Application> applicationProvider;

  public ContextFactory(USBankAccountFormViewModelModule module,
      Provider<Application> applicationProvider) {
    this.module = module;
    this.applicationProvider = applicationProvider;
  }

  public static ContextFactory create(USBankAccountFormViewModelModule module,
      Provider<Application> applicationProvider) {
    return new ContextFactory(module, applicationProvider);
  }

  /**
   * Same as create, but adapts a javax.inject.Provider with Providers.asDaggerProvider to fit the
   * Provider field.
   */
  public static ContextFactory createProvider(USBankAccountFormViewModelModule module,
      javax.inject.Provider<Application> applicationProvider) {
    return new ContextFactory(module, Providers.asDaggerProvider(applicationProvider));
  }

  /**
   * Preconditions.checkNotNullFromProvides throws NullPointerException when providesAppContext
   * returns null, so a null Context never leaves this factory.
   */
  public static Context provideContext(USBankAccountFormViewModelModule module,
      Application application) {
    return Preconditions.checkNotNullFromProvides(module.providesAppContext(application));
  }

  @Override
  public Context get() {
    // The Context comes from module.providesAppContext applied to the application, fetched again
    // on every get().
    // Nothing is stored here.
    return provideContext(module, applicationProvider.get());
  }
}
