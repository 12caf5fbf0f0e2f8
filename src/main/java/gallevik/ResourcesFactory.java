/*
 * Supplies Resources by passing a Context, resolved from its provider on each get, through
 * module.providesResources; nothing is cached between calls.
 */
package gallevik;

import android.content.Context;
import android.content.res.Resources;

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
public final class ResourcesFactory implements Factory<Resources> {
  public final USBankAccountFormViewModelModule module;

  /**
   * The Context used for each get is whatever this provider returns at that call.
   */
  public final Provider<Context> contextProvider;

  public ResourcesFactory(USBankAccountFormViewModelModule module,
      Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  public static ResourcesFactory create(USBankAccountFormViewModelModule module,
      Provider<Context> contextProvider) {
    return new ResourcesFactory(module, contextProvider);
  }

  /**
   * Differs from create only in wrapping a javax.inject.Provider with Providers.asDaggerProvider
   * so it fits the field type.
   */
  public static ResourcesFactory createProvider(USBankAccountFormViewModelModule module,
      javax.inject.Provider<Context> contextProvider) {
    return new ResourcesFactory(module, Providers.asDaggerProvider(contextProvider));
  }

  /**
   * checkNotNullFromProvides throws NullPointerException if providesResources returns null, so get
   * never yields null.
   */
  public static Resources provideResources(USBankAccountFormViewModelModule module,
      Context context) {
    // Resources come from module.providesResources given the context, not from the context
    // directly.
    return Preconditions.checkNotNullFromProvides(module.providesResources(context));
  }

  @Override
  public Resources get() {
    return provideResources(module, contextProvider.get());
  }
}
