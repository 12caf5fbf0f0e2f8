/*
 * Creates VerificationViewModel instances for dependency injection. Twelve providers are stored
 * once. Each get() pulls one value from every provider and passes them, in declaration order, to
 * createViewModel, which calls the view model constructor. newInstance accepts Dagger providers
 * directly, while create adapts javax.inject providers with Providers.asDaggerProvider first.
 * Apart from the final provider fields, nothing is kept between calls, so every get() yields a
 * separate view model.
 */
package com.stripe.android.link.ui.verification;

import com.stripe.android.link.LinkActivityResult;
import com.stripe.android.link.LinkErrorReporter;
import com.stripe.android.link.account.LinkAccountManager;
import com.stripe.android.link.account.LinkSession;
import com.stripe.android.link.analytics.LinkAnalyticsReporter;
import com.stripe.android.link.AccountState;

import config.Configuration;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Provider;
import dagger.internal.Providers;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import auth.ApiKey;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

import model.VerificationResult;

/**
 * Implementing Factory lets an injection graph use this object as the provider of
 * VerificationViewModel.
 */
@DaggerGenerated
@ScopeMetadata
@QualifierMetadata
public final class VerificationViewModelFactory implements Factory<VerificationViewModel> {
  /**
   * All provider fields are read once per get(). The order of fields, constructor parameters and
   * createViewModel arguments has to stay the same, because values are matched by position.
   */
  public final Provider<ApiKey> apiKeyProvider;

  public final Provider<LinkSession> sessionProvider;

  public final Provider<LinkAccountManager> accountProvider;

  public final Provider<LinkAnalyticsReporter> analyticsProvider;

  public final Provider<Configuration> configurationProvider;

  public final Provider<LinkErrorReporter> repositoryProvider;

  public final Provider<AccountState> accountStateProvider;

  /**
   * Boxed here but unboxed when get() passes it to the boolean parameter of createViewModel. A
   * provider returning null therefore causes a NullPointerException inside get().
   */
  public final Provider<Boolean> enabledProvider;

  /**
   * Receives VerificationResult values from the view model. The wildcard admits a callback typed
   * on any supertype of VerificationResult.
   */
  public final Provider<Function1<? super VerificationResult, Unit>> onResultProvider;

  /**
   * Has exactly the same type as onFailureProvider. Swapping the two anywhere in the constructor,
   * newInstance, create or createViewModel still compiles but silently exchanges the success and
   * failure callbacks.
   */
  public final Provider<Function0<Unit>> onSuccessProvider;

  public final Provider<Function0<Unit>> onFailureProvider;

  public final Provider<Function1<? super LinkActivityResult, Unit>> onNavigateProvider;

  /**
   * Only stores the providers. Nothing is resolved until get() is called.
   */
  public VerificationViewModelFactory(Provider<ApiKey> apiKeyProvider,
      Provider<LinkSession> sessionProvider, Provider<LinkAccountManager> accountProvider,
      Provider<LinkAnalyticsReporter> analyticsProvider,
      Provider<Configuration> configurationProvider,
      Provider<LinkErrorReporter> repositoryProvider,
      Provider<AccountState> accountStateProvider, Provider<Boolean> enabledProvider,
      Provider<Function1<? super VerificationResult, Unit>> onResultProvider,
      Provider<Function0<Unit>> onSuccessProvider,
      Provider<Function0<Unit>> onFailureProvider,
      Provider<Function1<? super LinkActivityResult, Unit>> onNavigateProvider) {
    this.apiKeyProvider = apiKeyProvider;
    this.sessionProvider = sessionProvider;
    this.accountProvider = accountProvider;
    this.analyticsProvider = analyticsProvider;
    this.configurationProvider = configurationProvider;
    this.repositoryProvider = repositoryProvider;
    this.accountStateProvider = accountStateProvider;
    this.enabledProvider = enabledProvider;
    this.onResultProvider = onResultProvider;
    this.onSuccessProvider = onSuccessProvider;
    this.onFailureProvider = onFailureProvider;
    this.onNavigateProvider = onNavigateProvider;
  }

  @Override
  public VerificationViewModel get() {
    // Resolves the twelve providers left to right and builds a fresh view model. An exception from
    // any provider, including the null unboxing of enabledProvider, aborts construction and
    // propagates to the caller.
    return createViewModel(apiKeyProvider.get(), sessionProvider.get(), accountProvider.get(), analyticsProvider.get(), configurationProvider.get(), repositoryProvider.get(), accountStateProvider.get(), enabledProvider.get(), onResultProvider.get(), onSuccessProvider.get(), onFailureProvider.get(), onNavigateProvider.get());
  }

  /**
   * Forwards providers that already have the Dagger type, with no wrapping.
   */
  public static VerificationViewModelFactory newInstance(Provider<ApiKey> apiKeyProvider,
      Provider<LinkSession> sessionProvider, Provider<LinkAccountManager> accountProvider,
      Provider<LinkAnalyticsReporter> analyticsProvider,
      Provider<Configuration> configurationProvider,
      Provider<LinkErrorReporter> repositoryProvider,
      Provider<AccountState> accountStateProvider, Provider<Boolean> enabledProvider,
      Provider<Function1<? super VerificationResult, Unit>> onResultProvider,
      Provider<Function0<Unit>> onSuccessProvider,
      Provider<Function0<Unit>> onFailureProvider,
      Provider<Function1<? super LinkActivityResult, Unit>> onNavigateProvider) {
    return new VerificationViewModelFactory(apiKeyProvider, sessionProvider, accountProvider, analyticsProvider, configurationProvider, repositoryProvider, accountStateProvider, enabledProvider, onResultProvider, onSuccessProvider, onFailureProvider, onNavigateProvider);
  }

  public static VerificationViewModelFactory create(javax.inject.Provider<ApiKey> apiKeyProvider,
      javax.inject.Provider<LinkSession> sessionProvider,
      javax.inject.Provider<LinkAccountManager> accountProvider,
      javax.inject.Provider<LinkAnalyticsReporter> analyticsProvider,
      javax.inject.Provider<Configuration> configurationProvider,
      javax.inject.Provider<LinkErrorReporter> repositoryProvider,
      javax.inject.Provider<AccountState> accountStateProvider,
      javax.inject.Provider<Boolean> enabledProvider,
      javax.inject.Provider<Function1<? super VerificationResult, Unit>> onResultProvider,
      javax.inject.Provider<Function0<Unit>> onSuccessProvider,
      javax.inject.Provider<Function0<Unit>> onFailureProvider,
      javax.inject.Provider<Function1<? super LinkActivityResult, Unit>> onNavigateProvider) {
    // Adapts each javax.inject provider so it fits the dagger.internal.Provider fields used by
    // get().
    return new VerificationViewModelFactory(Providers.asDaggerProvider(apiKeyProvider), Providers.asDaggerProvider(sessionProvider), Providers.asDaggerProvider(accountProvider), Providers.asDaggerProvider(analyticsProvider), Providers.asDaggerProvider(configurationProvider), Providers.asDaggerProvider(repositoryProvider), Providers.asDaggerProvider(accountStateProvider), Providers.asDaggerProvider(enabledProvider), Providers.asDaggerProvider(onResultProvider), Providers.asDaggerProvider(onSuccessProvider), Providers.asDaggerProvider(onFailureProvider), Providers.asDaggerProvider(onNavigateProvider));
  }

  /**
   * Builds the view model from ready values, without providers. The primitive boolean parameter
   * means a missing flag cannot reach the view model as null.
   */
  public static VerificationViewModel createViewModel(ApiKey apiKeyProvider,
      LinkSession sessionProvider, LinkAccountManager accountProvider,
      LinkAnalyticsReporter analyticsProvider, Configuration configurationProvider,
      LinkErrorReporter repositoryProvider, AccountState accountStateProvider,
      boolean enabledProvider, Function1<? super VerificationResult, Unit> onResultProvider,
      Function0<Unit> onSuccessProvider, Function0<Unit> onFailureProvider,
      Function1<? super LinkActivityResult, Unit> onNavigateProvider) {
    // Arguments go to the VerificationViewModel constructor by position. The two Function0<Unit>
    // arguments are not told apart by type, so their order here matters.
    return new VerificationViewModel(apiKeyProvider, sessionProvider, accountProvider, analyticsProvider, configurationProvider, repositoryProvider, accountStateProvider, enabledProvider, onResultProvider, onSuccessProvider, onFailureProvider, onNavigateProvider);
  }
}
