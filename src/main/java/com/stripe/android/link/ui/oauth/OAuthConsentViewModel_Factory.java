/*
 * Builds OAuthConsentViewModel instances from four providers: configuration, LinkComponent,
 * LinkAccountManager and a result callback. create stores Dagger providers, and createProvider
 * first adapts javax.inject providers. get() pulls a value from each provider and passes them to
 * newInstance, which calls the constructor directly.
 */
package com.stripe.android.link.ui.oauth;

import com.stripe.android.link.LinkActivityResult;
import com.stripe.android.link.LinkComponent;
import com.stripe.android.link.account.LinkAccountManager;

import config.LinkConfiguration;

import dagger.internal.DaggerGenerated;
import com.stripe.android.link.ui.oauth.Factory;
import dagger.internal.Provider;
import dagger.internal.Providers;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class OAuthConsentViewModel_Factory implements Factory<OAuthConsentViewModel> {
  public final Provider<LinkConfiguration> configProvider;

  public final Provider<LinkComponent> linkControllerProvider;

  public final Provider<LinkAccountManager> accountManagerProvider;

  /**
   * The callback is supplied like any other dependency, so the view model receives whatever
   * function the graph bound for LinkActivityResult.
   */
  public final Provider<Function1<? super LinkActivityResult, Unit>> onResultProvider;

  public OAuthConsentViewModel_Factory(Provider<LinkConfiguration> configProvider,
      Provider<LinkComponent> linkControllerProvider, Provider<LinkAccountManager> accountManagerProvider,
      Provider<Function1<? super LinkActivityResult, Unit>> onResultProvider) {
    this.configProvider = configProvider;
    this.linkControllerProvider = linkControllerProvider;
    this.accountManagerProvider = accountManagerProvider;
    this.onResultProvider = onResultProvider;
  }

  @Override
  public OAuthConsentViewModel get() {
    // Every call asks each provider again and constructs a new view model, so this class caches
    // nothing; whether dependencies are shared depends on the providers.
    return newInstance(configProvider.get(), linkControllerProvider.get(), accountManagerProvider.get(), onResultProvider.get());
  }

  /**
   * Only stores the providers; nothing is resolved until get() is called.
   */
  public static OAuthConsentViewModel_Factory create(Provider<LinkConfiguration> configProvider,
      Provider<LinkComponent> linkControllerProvider, Provider<LinkAccountManager> accountManagerProvider,
      Provider<Function1<? super LinkActivityResult, Unit>> onResultProvider) {
    return new OAuthConsentViewModel_Factory(configProvider, linkControllerProvider, accountManagerProvider, onResultProvider);
  }

  // Wraps javax.inject providers as Dagger providers.
  public static OAuthConsentViewModel_Factory createProvider(javax.inject.Provider<LinkConfiguration> configProvider,
      javax.inject.Provider<LinkComponent> linkControllerProvider, javax.inject.Provider<LinkAccountManager> accountManagerProvider,
      javax.inject.Provider<Function1<? super LinkActivityResult, Unit>> onResultProvider) {
    return new OAuthConsentViewModel_Factory(Providers.asDaggerProvider(configProvider), Providers.asDaggerProvider(linkControllerProvider), Providers.asDaggerProvider(accountManagerProvider), Providers.asDaggerProvider(onResultProvider));
  }

  /**
   * Needs no providers; the argument order must match OAuthConsentViewModel's constructor, with
   * config before linkController.
   */
  public static OAuthConsentViewModel newInstance(LinkConfiguration config,
      LinkComponent linkController, LinkAccountManager accountManager,
      Function1<? super LinkActivityResult, Unit> onResult) {
    return new OAuthConsentViewModel(config, linkController, accountManager, onResult);
  }
}
