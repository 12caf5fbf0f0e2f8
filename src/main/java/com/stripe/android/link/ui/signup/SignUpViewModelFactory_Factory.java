/*
 * Produces a SignUpViewModelFactory, itself a factory, from eleven providers: the Link component,
 * analytics and events reporters, account manager, an i1_2 value, navigator, error reporter and
 * four callbacks. Three of the callbacks are Function1 values over SignUpResult, Throwable and
 * LinkActivityResult, and one is a no-argument Function0. create and createProvider only capture
 * providers. get() resolves them all in field order and passes them to newInstance, which calls
 * the constructor.
 */
package com.stripe.android.link.ui.signup;

import androidx.lifecycle.i1_2;

import com.stripe.android.link.LinkActivityResult;
import com.stripe.android.link.LinkComponent;
import com.stripe.android.link.LinkErrorReporter;
import com.stripe.android.link.LinkNavigator;
import com.stripe.android.link.SignUpResult;
import com.stripe.android.link.account.LinkAccountManager;
import com.stripe.android.link.analytics.LinkAnalyticsReporter;

import dagger.internal.DaggerGenerated;
import com.stripe.android.link.ui.oauth.Factory;
import dagger.internal.Provider;
import dagger.internal.Providers;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import events.LinkEventsReporter;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class SignUpViewModelFactory_Factory implements Factory<SignUpViewModelFactory> {
  /**
   * linkController leads the parameter list here, as in PaymentMethodViewModel_Factory.
   */
  public final Provider<LinkComponent> linkControllerProvider;

  public final Provider<LinkAnalyticsReporter> analyticsReporterProvider;

  /**
   * The events reporter and the analytics reporter are distinct types, LinkEventsReporter and
   * LinkAnalyticsReporter, and both are supplied to the same factory.
   */
  public final Provider<LinkEventsReporter> eventReporterProvider;

  public final Provider<LinkAccountManager> accountManagerProvider;

  public final Provider<i1_2> savedStateHandleProvider;

  public final Provider<LinkNavigator> linkNavigatorProvider;

  /**
   * The callback providers differ in argument type: success takes a SignUpResult, error takes a
   * Throwable, completion takes a LinkActivityResult, and completeCallback takes nothing.
   */
  public final Provider<Function1<? super SignUpResult, Unit>> onSignUpSuccessProvider;

  public final Provider<Function1<? super Throwable, Unit>> onErrorProvider;

  public final Provider<LinkErrorReporter> errorReporterProvider;

  /**
   * onComplete receives a LinkActivityResult, the same callback type that the OAuth and payment
   * method factories take as onResult.
   */
  public final Provider<Function1<? super LinkActivityResult, Unit>> onCompleteProvider;

  /**
   * This is a Function0 rather than a Function1, so the compiler keeps it apart from onComplete by
   * arity, and the two completion callbacks cannot be swapped by position.
   */
  public final Provider<Function0<Unit>> completeCallbackProvider;

  /**
   * Keeps the providers only; none of the eleven is called until get().
   */
  public SignUpViewModelFactory_Factory(Provider<LinkComponent> linkControllerProvider,
      Provider<LinkAnalyticsReporter> analyticsReporterProvider,
      Provider<LinkEventsReporter> eventReporterProvider,
      Provider<LinkAccountManager> accountManagerProvider, Provider<i1_2> savedStateHandleProvider,
      Provider<LinkNavigator> linkNavigatorProvider,
      Provider<Function1<? super SignUpResult, Unit>> onSignUpSuccessProvider,
      Provider<Function1<? super Throwable, Unit>> onErrorProvider,
      Provider<LinkErrorReporter> errorReporterProvider,
      Provider<Function1<? super LinkActivityResult, Unit>> onCompleteProvider,
      Provider<Function0<Unit>> completeCallbackProvider) {
    this.linkControllerProvider = linkControllerProvider;
    this.analyticsReporterProvider = analyticsReporterProvider;
    this.eventReporterProvider = eventReporterProvider;
    this.accountManagerProvider = accountManagerProvider;
    this.savedStateHandleProvider = savedStateHandleProvider;
    this.linkNavigatorProvider = linkNavigatorProvider;
    this.onSignUpSuccessProvider = onSignUpSuccessProvider;
    this.onErrorProvider = onErrorProvider;
    this.errorReporterProvider = errorReporterProvider;
    this.onCompleteProvider = onCompleteProvider;
    this.completeCallbackProvider = completeCallbackProvider;
  }

  @Override
  public SignUpViewModelFactory get() {
    // Each get() calls all eleven providers once, left to right, and returns a new
    // SignUpViewModelFactory. A provider that throws stops the call before later providers run and
    // before construction.
    return newInstance(linkControllerProvider.get(), analyticsReporterProvider.get(), eventReporterProvider.get(), accountManagerProvider.get(), savedStateHandleProvider.get(), linkNavigatorProvider.get(), onSignUpSuccessProvider.get(), onErrorProvider.get(), errorReporterProvider.get(), onCompleteProvider.get(), completeCallbackProvider.get());
  }

  /**
   * Same as the constructor, with arguments in the same order.
   */
  public static SignUpViewModelFactory_Factory create(Provider<LinkComponent> linkControllerProvider,
      Provider<LinkAnalyticsReporter> analyticsReporterProvider,
      Provider<LinkEventsReporter> eventReporterProvider,
      Provider<LinkAccountManager> accountManagerProvider, Provider<i1_2> savedStateHandleProvider,
      Provider<LinkNavigator> linkNavigatorProvider,
      Provider<Function1<? super SignUpResult, Unit>> onSignUpSuccessProvider,
      Provider<Function1<? super Throwable, Unit>> onErrorProvider,
      Provider<LinkErrorReporter> errorReporterProvider,
      Provider<Function1<? super LinkActivityResult, Unit>> onCompleteProvider,
      Provider<Function0<Unit>> completeCallbackProvider) {
    return new SignUpViewModelFactory_Factory(linkControllerProvider, analyticsReporterProvider, eventReporterProvider, accountManagerProvider, savedStateHandleProvider, linkNavigatorProvider, onSignUpSuccessProvider, onErrorProvider, errorReporterProvider, onCompleteProvider, completeCallbackProvider);
  }

  // Wraps javax.inject providers as Dagger providers.
  public static SignUpViewModelFactory_Factory createProvider(
      javax.inject.Provider<LinkComponent> linkControllerProvider,
      javax.inject.Provider<LinkAnalyticsReporter> analyticsReporterProvider,
      javax.inject.Provider<LinkEventsReporter> eventReporterProvider,
      javax.inject.Provider<LinkAccountManager> accountManagerProvider, javax.inject.Provider<i1_2> savedStateHandleProvider,
      javax.inject.Provider<LinkNavigator> linkNavigatorProvider,
      javax.inject.Provider<Function1<? super SignUpResult, Unit>> onSignUpSuccessProvider,
      javax.inject.Provider<Function1<? super Throwable, Unit>> onErrorProvider,
      javax.inject.Provider<LinkErrorReporter> errorReporterProvider,
      javax.inject.Provider<Function1<? super LinkActivityResult, Unit>> onCompleteProvider,
      javax.inject.Provider<Function0<Unit>> completeCallbackProvider) {
    // The eleven adapters are passed in constructor order, and no provider is called while
    // adapting.
    return new SignUpViewModelFactory_Factory(Providers.asDaggerProvider(linkControllerProvider), Providers.asDaggerProvider(analyticsReporterProvider), Providers.asDaggerProvider(eventReporterProvider), Providers.asDaggerProvider(accountManagerProvider), Providers.asDaggerProvider(savedStateHandleProvider), Providers.asDaggerProvider(linkNavigatorProvider), Providers.asDaggerProvider(onSignUpSuccessProvider), Providers.asDaggerProvider(onErrorProvider), Providers.asDaggerProvider(errorReporterProvider), Providers.asDaggerProvider(onCompleteProvider), Providers.asDaggerProvider(completeCallbackProvider));
  }

  /**
   * Builds the factory directly from ready values with no providers. Argument positions follow the
   * SignUpViewModelFactory constructor: onError comes before errorReporter, and onComplete and
   * completeCallback come after it.
   */
  public static SignUpViewModelFactory newInstance(LinkComponent linkController,
      LinkAnalyticsReporter analyticsReporter, LinkEventsReporter eventReporter,
      LinkAccountManager accountManager, i1_2 savedStateHandle, LinkNavigator linkNavigator,
      Function1<? super SignUpResult, Unit> onSignUpSuccess,
      Function1<? super Throwable, Unit> onError, LinkErrorReporter errorReporter,
      Function1<? super LinkActivityResult, Unit> onComplete, Function0<Unit> completeCallback) {
    return new SignUpViewModelFactory(linkController, analyticsReporter, eventReporter, accountManager, savedStateHandle, linkNavigator, onSignUpSuccess, onError, errorReporter, onComplete, completeCallback);
  }
}
