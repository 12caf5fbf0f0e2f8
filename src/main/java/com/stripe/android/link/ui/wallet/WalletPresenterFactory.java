/*
 * Creates WalletPresenter instances from a caller-supplied ApiKey plus two injected dependencies.
 * This class does not implement Factory: the key is not injected but passed to createItem, and the
 * other two values are pulled from providers on each call. WalletPresenterBinding exposes it
 * through the WalletPresenter.Factory interface. The static builders mirror the injected
 * factories: newInstance takes Dagger providers, while create adapts javax.inject ones.
 */
package com.stripe.android.link.ui.wallet;

import com.stripe.android.link.LinkComponent;
import com.stripe.android.link.LinkErrorReporter;

import auth.ApiKey;

import dagger.internal.DaggerGenerated;
import dagger.internal.Provider;
import dagger.internal.Providers;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@DaggerGenerated
@ScopeMetadata
@QualifierMetadata
public final class WalletPresenterFactory {
  public final Provider<LinkComponent> linkAccountProvider;

  public final Provider<LinkErrorReporter> linkRepositoryProvider;

  public WalletPresenterFactory(Provider<LinkComponent> linkAccountProvider,
      Provider<LinkErrorReporter> linkRepositoryProvider) {
    this.linkAccountProvider = linkAccountProvider;
    this.linkRepositoryProvider = linkRepositoryProvider;
  }

  /**
   * Resolves both providers on every call, so two presenters built in a row each get whatever
   * their providers return at that time.
   */
  public WalletPresenter createItem(ApiKey key) {
    return createItem(key, linkAccountProvider.get(), linkRepositoryProvider.get());
  }

  /**
   * Forwards providers that are already Dagger providers, without wrapping them.
   */
  public static WalletPresenterFactory newInstance(Provider<LinkComponent> linkAccountProvider,
      Provider<LinkErrorReporter> linkRepositoryProvider) {
    return new WalletPresenterFactory(linkAccountProvider, linkRepositoryProvider);
  }

  public static WalletPresenterFactory create(javax.inject.Provider<LinkComponent> linkAccountProvider,
      javax.inject.Provider<LinkErrorReporter> linkRepositoryProvider) {
    // Wraps the javax.inject providers with Providers.asDaggerProvider to match the field types.
    return new WalletPresenterFactory(Providers.asDaggerProvider(linkAccountProvider), Providers.asDaggerProvider(linkRepositoryProvider));
  }

  /**
   * Builds a presenter from ready values without providers. Arguments go positionally to the
   * WalletPresenter constructor.
   */
  public static WalletPresenter createItem(ApiKey key, LinkComponent linkAccount,
      LinkErrorReporter linkRepository) {
    return new WalletPresenter(key, linkAccount, linkRepository);
  }
}
