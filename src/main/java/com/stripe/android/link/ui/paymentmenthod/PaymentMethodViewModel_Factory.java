/*
 * Assembles a PaymentMethodViewModel from nine providers: the Link component, configuration,
 * account manager, confirmation manager, events reporter, payment sheet launcher, navigator, error
 * reporter and a result callback. The static create and createProvider methods only capture
 * providers, and createProvider first adapts javax.inject providers with
 * Providers.asDaggerProvider. get() resolves all nine in field order and hands them to
 * newInstance, which calls the view model constructor with no other logic.
 */
package com.stripe.android.link.ui.paymentmenthod;

import com.stripe.android.link.LinkActivityResult;
import com.stripe.android.link.LinkComponent;
import com.stripe.android.link.LinkErrorReporter;
import com.stripe.android.link.LinkNavigator;
import com.stripe.android.link.account.LinkAccountManager;
import com.stripe.android.link.confirmation.ConfirmationManager;
import com.stripe.android.paymentsheet.PaymentSheetLauncher;

import config.LinkConfiguration;

import dagger.internal.DaggerGenerated;
import com.stripe.android.link.ui.oauth.Factory;
import dagger.internal.Provider;
import dagger.internal.Providers;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import events.LinkEventsReporter;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class PaymentMethodViewModel_Factory implements Factory<PaymentMethodViewModel> {
  /**
   * Unlike OAuthConsentViewModel_Factory, linkController comes before config here, and the
   * constructor, get() and newInstance all keep this order.
   */
  public final Provider<LinkComponent> linkControllerProvider;

  public final Provider<LinkConfiguration> configProvider;

  public final Provider<LinkAccountManager> accountManagerProvider;

  public final Provider<ConfirmationManager> confirmationManagerProvider;

  public final Provider<LinkEventsReporter> linkEventsReporterProvider;

  public final Provider<PaymentSheetLauncher> paymentSheetLauncherProvider;

  public final Provider<LinkNavigator> linkNavigatorProvider;

  public final Provider<LinkErrorReporter> errorReporterProvider;

  /**
   * The result callback is resolved on every get(), so a provider that returns a different
   * function each time gives each view model its own callback.
   */
  public final Provider<Function1<? super LinkActivityResult, Unit>> onResultProvider;

  /**
   * Stores the providers without calling them, so building the factory does not touch the
   * dependencies.
   */
  public PaymentMethodViewModel_Factory(Provider<LinkComponent> linkControllerProvider,
      Provider<LinkConfiguration> configProvider, Provider<LinkAccountManager> accountManagerProvider,
      Provider<ConfirmationManager> confirmationManagerProvider,
      Provider<LinkEventsReporter> linkEventsReporterProvider,
      Provider<PaymentSheetLauncher> paymentSheetLauncherProvider,
      Provider<LinkNavigator> linkNavigatorProvider, Provider<LinkErrorReporter> errorReporterProvider,
      Provider<Function1<? super LinkActivityResult, Unit>> onResultProvider) {
    this.linkControllerProvider = linkControllerProvider;
    this.configProvider = configProvider;
    this.accountManagerProvider = accountManagerProvider;
    this.confirmationManagerProvider = confirmationManagerProvider;
    this.linkEventsReporterProvider = linkEventsReporterProvider;
    this.paymentSheetLauncherProvider = paymentSheetLauncherProvider;
    this.linkNavigatorProvider = linkNavigatorProvider;
    this.errorReporterProvider = errorReporterProvider;
    this.onResultProvider = onResultProvider;
  }

  @Override
  public PaymentMethodViewModel get() {
    // Providers are queried left to right, once each per call. If one throws, the later ones are
    // not queried and no view model is built; otherwise each call yields a new
    // PaymentMethodViewModel.
    return newInstance(linkControllerProvider.get(), configProvider.get(), accountManagerProvider.get(), confirmationManagerProvider.get(), linkEventsReporterProvider.get(), paymentSheetLauncherProvider.get(), linkNavigatorProvider.get(), errorReporterProvider.get(), onResultProvider.get());
  }

  /**
   * Same as calling the constructor with these providers.
   */
  public static PaymentMethodViewModel_Factory create(Provider<LinkComponent> linkControllerProvider,
      Provider<LinkConfiguration> configProvider, Provider<LinkAccountManager> accountManagerProvider,
      Provider<ConfirmationManager> confirmationManagerProvider,
      Provider<LinkEventsReporter> linkEventsReporterProvider,
      Provider<PaymentSheetLauncher> paymentSheetLauncherProvider,
      Provider<LinkNavigator> linkNavigatorProvider, Provider<LinkErrorReporter> errorReporterProvider,
      Provider<Function1<? super LinkActivityResult, Unit>> onResultProvider) {
    return new PaymentMethodViewModel_Factory(linkControllerProvider, configProvider, accountManagerProvider, confirmationManagerProvider, linkEventsReporterProvider, paymentSheetLauncherProvider, linkNavigatorProvider, errorReporterProvider, onResultProvider);
  }

  // Wraps javax.inject providers as Dagger providers.
  public static PaymentMethodViewModel_Factory createProvider(javax.inject.Provider<LinkComponent> linkControllerProvider,
      javax.inject.Provider<LinkConfiguration> configProvider, javax.inject.Provider<LinkAccountManager> accountManagerProvider,
      javax.inject.Provider<ConfirmationManager> confirmationManagerProvider,
      javax.inject.Provider<LinkEventsReporter> linkEventsReporterProvider,
      javax.inject.Provider<PaymentSheetLauncher> paymentSheetLauncherProvider,
      javax.inject.Provider<LinkNavigator> linkNavigatorProvider, javax.inject.Provider<LinkErrorReporter> errorReporterProvider,
      javax.inject.Provider<Function1<? super LinkActivityResult, Unit>> onResultProvider) {
    // Each argument is adapted on its own and passed in constructor order; the wrapped providers
    // are still only called later, from get().
    return new PaymentMethodViewModel_Factory(Providers.asDaggerProvider(linkControllerProvider), Providers.asDaggerProvider(configProvider), Providers.asDaggerProvider(accountManagerProvider), Providers.asDaggerProvider(confirmationManagerProvider), Providers.asDaggerProvider(linkEventsReporterProvider), Providers.asDaggerProvider(paymentSheetLauncherProvider), Providers.asDaggerProvider(linkNavigatorProvider), Providers.asDaggerProvider(errorReporterProvider), Providers.asDaggerProvider(onResultProvider));
  }

  /**
   * Calls the constructor directly. The nine arguments must line up with PaymentMethodViewModel's
   * parameter order, which is also the order get() uses.
   */
  public static PaymentMethodViewModel newInstance(LinkComponent linkController,
      LinkConfiguration config, LinkAccountManager accountManager,
      ConfirmationManager confirmationManager, LinkEventsReporter linkEventsReporter,
      PaymentSheetLauncher paymentSheetLauncher, LinkNavigator linkNavigator,
      LinkErrorReporter errorReporter, Function1<? super LinkActivityResult, Unit> onResult) {
    return new PaymentMethodViewModel(linkController, config, accountManager, confirmationManager, linkEventsReporter, paymentSheetLauncher, linkNavigator, errorReporter, onResult);
  }
}
