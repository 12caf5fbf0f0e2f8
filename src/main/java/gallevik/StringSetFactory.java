/*
 * Supplies a Set<String> under a javax.inject.Named qualifier from module.providesProductUsage,
 * with the module as its only dependency.
 */
package gallevik;

import com.stripe.android.paymentsheet.paymentdatacollection.ach.di.USBankAccountFormViewModelModule;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import java.util.Set;

@DaggerGenerated
@QualifierMetadata(
    "javax.inject.Named"
)
@ScopeMetadata
public final class StringSetFactory implements Factory<Set<String>> {
  public final USBankAccountFormViewModelModule module;

  public StringSetFactory(USBankAccountFormViewModelModule module) {
    this.module = module;
  }

  /**
   * create simply calls the constructor.
   */
  public static StringSetFactory create(USBankAccountFormViewModelModule module) {
    return new StringSetFactory(module);
  }

  public static Set<String> provideStringSet(USBankAccountFormViewModelModule module) {
    // Needs no context. Each get() calls module.providesProductUsage again, and this factory
    // caches nothing.
    return Preconditions.checkNotNullFromProvides(module.providesProductUsage());
  }

  /**
   * Returns the set the module produced after the non-null check; this factory neither copies nor
   * wraps it.
   */
  @Override
  public Set<String> get() {
    return provideStringSet(module);
  }
}
