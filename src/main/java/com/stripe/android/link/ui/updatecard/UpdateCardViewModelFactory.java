/*
 * Builds UpdateCardViewModel instances for dependency injection. Ten providers are stored once in
 * final fields. Each get() pulls one value from every provider and passes them, in the same order,
 * to createViewModel, which calls the view model constructor. The two static builders differ only
 * in the provider type they accept: newInstance takes Dagger providers as they are, while create
 * first adapts javax.inject providers with Providers.asDaggerProvider. No state is shared between
 * calls beyond the provider fields.
 */
package com.stripe.android.link.ui.updatecard;

import com.stripe.android.link.LinkActivityResult;
import com.stripe.android.link.LinkComponent;
import com.stripe.android.link.LinkErrorReporter;
import com.stripe.android.link.LinkNavigator;
import com.stripe.android.link.LinkScreen;
import com.stripe.android.link.account.LinkAccountManager;
import com.stripe.android.link.confirmation.ConfirmationManager;
import com.stripe.android.uicore.navigation.Navigator;

import config.Configuration;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Provider;
import dagger.internal.Providers;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Implementing Factory makes this object a Dagger provider of UpdateCardViewModel, so an injection
 * graph can hand it out wherever such a view model is requested.
 */
@DaggerGenerated
@ScopeMetadata
@QualifierMetadata
public final class UpdateCardViewModelFactory implements Factory<UpdateCardViewModel> {
  /**
   * Every provider field is read once per get(). Wiring is positional, so the field order, the
   * constructor parameters and the createViewModel arguments must stay aligned.
   */
  public final Provider<Configuration> configuration;

  public final Provider<LinkAccountManager> accountManager;

  public final Provider<Navigator> navigator;

  public final Provider<LinkNavigator> linkHandler;

  public final Provider<LinkComponent> linkAccount;

  public final Provider<LinkErrorReporter> cardRepository;

  public final Provider<ConfirmationManager> confirmationHandler;

  /**
   * Supplies the callback the view model receives for LinkActivityResult values. The wildcard lets
   * a callback typed on any supertype of LinkActivityResult be injected here.
   */
  public final Provider<Function1<? super LinkActivityResult, Unit>> onCompleted;

  public final Provider<String> publishableKey;

  public final Provider<LinkScreen.UpdateCard.UpdateCardArgs> cardUpdateArgs;

  /**
   * Stores the providers without calling them, so building the factory resolves no dependency.
   * Resolution happens only when get() runs.
   */
  public UpdateCardViewModelFactory(Provider<Configuration> configuration,
      Provider<LinkAccountManager> accountManager, Provider<Navigator> navigator,
      Provider<LinkNavigator> linkHandler, Provider<LinkComponent> linkAccount,
      Provider<LinkErrorReporter> cardRepository, Provider<ConfirmationManager> confirmationHandler,
      Provider<Function1<? super LinkActivityResult, Unit>> onCompleted, Provider<String> publishableKey,
      Provider<LinkScreen.UpdateCard.UpdateCardArgs> cardUpdateArgs) {
    this.configuration = configuration;
    this.accountManager = accountManager;
    this.navigator = navigator;
    this.linkHandler = linkHandler;
    this.linkAccount = linkAccount;
    this.cardRepository = cardRepository;
    this.confirmationHandler = confirmationHandler;
    this.onCompleted = onCompleted;
    this.publishableKey = publishableKey;
    this.cardUpdateArgs = cardUpdateArgs;
  }

  @Override
  public UpdateCardViewModel get() {
    // Resolves all ten providers left to right on every call and constructs a new view model each
    // time. If any provider throws, no view model is built and the exception propagates to the
    // caller.
    return createViewModel(configuration.get(), accountManager.get(), navigator.get(), linkHandler.get(), linkAccount.get(), cardRepository.get(), confirmationHandler.get(), onCompleted.get(), publishableKey.get(), cardUpdateArgs.get());
  }

  /**
   * Takes providers that are already of the Dagger type, so it simply forwards them to the
   * constructor with no adaptation.
   */
  public static UpdateCardViewModelFactory newInstance(
      Provider<Configuration> configuration, Provider<LinkAccountManager> accountManager,
      Provider<Navigator> navigator, Provider<LinkNavigator> linkHandler,
      Provider<LinkComponent> linkAccount, Provider<LinkErrorReporter> cardRepository,
      Provider<ConfirmationManager> confirmationHandler,
      Provider<Function1<? super LinkActivityResult, Unit>> onCompleted,
      Provider<String> publishableKey, Provider<LinkScreen.UpdateCard.UpdateCardArgs> cardUpdateArgs) {
    return new UpdateCardViewModelFactory(configuration, accountManager, navigator, linkHandler, linkAccount, cardRepository, confirmationHandler, onCompleted, publishableKey, cardUpdateArgs);
  }

  public static UpdateCardViewModelFactory create(javax.inject.Provider<Configuration> configuration,
      javax.inject.Provider<LinkAccountManager> accountManager, javax.inject.Provider<Navigator> navigator,
      javax.inject.Provider<LinkNavigator> linkHandler, javax.inject.Provider<LinkComponent> linkAccount,
      javax.inject.Provider<LinkErrorReporter> cardRepository,
      javax.inject.Provider<ConfirmationManager> confirmationHandler,
      javax.inject.Provider<Function1<? super LinkActivityResult, Unit>> onCompleted,
      javax.inject.Provider<String> publishableKey,
      javax.inject.Provider<LinkScreen.UpdateCard.UpdateCardArgs> cardUpdateArgs) {
    // Wraps each javax.inject provider with Providers.asDaggerProvider so the fields can keep the
    // dagger.internal.Provider type that get() relies on.
    return new UpdateCardViewModelFactory(Providers.asDaggerProvider(configuration), Providers.asDaggerProvider(accountManager), Providers.asDaggerProvider(navigator), Providers.asDaggerProvider(linkHandler), Providers.asDaggerProvider(linkAccount), Providers.asDaggerProvider(cardRepository), Providers.asDaggerProvider(confirmationHandler), Providers.asDaggerProvider(onCompleted), Providers.asDaggerProvider(publishableKey), Providers.asDaggerProvider(cardUpdateArgs));
  }

  /**
   * Builds a view model straight from ready values, without any provider, for callers that already
   * hold every dependency.
   */
  public static UpdateCardViewModel createViewModel(Configuration configuration,
      LinkAccountManager accountManager, Navigator navigator, LinkNavigator linkHandler,
      LinkComponent linkAccount, LinkErrorReporter cardRepository,
      ConfirmationManager confirmationHandler,
      Function1<? super LinkActivityResult, Unit> onCompleted, String publishableKey,
      LinkScreen.UpdateCard.UpdateCardArgs cardUpdateArgs) {
    // Arguments go positionally to the UpdateCardViewModel constructor, so its parameter order
    // must match this list exactly.
    return new UpdateCardViewModel(configuration, accountManager, navigator, linkHandler, linkAccount, cardRepository, confirmationHandler, onCompleted, publishableKey, cardUpdateArgs);
  }
}
