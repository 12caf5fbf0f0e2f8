/*
 * Supplies a Boolean, bound under javax.inject.Named, straight from module.providesEnableLogging,
 * with no dependency besides the module.
 */
package gallevik;

import com.stripe.android.paymentsheet.paymentdatacollection.ach.di.USBankAccountFormViewModelModule;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@DaggerGenerated
@QualifierMetadata(
    "javax.inject.Named"
)
@ScopeMetadata
public final class NamedBooleanFactory implements Factory<Boolean> {
  public final USBankAccountFormViewModelModule module;

  public NamedBooleanFactory(USBankAccountFormViewModelModule module) {
    this.module = module;
  }

  /**
   * create just calls the constructor; with no provider to adapt there is no createProvider
   * variant.
   */
  public static NamedBooleanFactory create(USBankAccountFormViewModelModule module) {
    return new NamedBooleanFactory(module);
  }

  public static boolean provideBoolean(USBankAccountFormViewModelModule module) {
    // Unlike the sibling factories, module.providesEnableLogging's result is returned directly
    // without checkNotNullFromProvides. It is boxed only in get().
    return module.providesEnableLogging();
  }

  /**
   * Boxing happens on each call; since provideBoolean returns a primitive, get cannot return null.
   */
  @Override
  public Boolean get() {
    return provideBoolean(module);
  }
}
