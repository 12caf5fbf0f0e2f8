/*
 * Adapts WalletPresenterFactory to the WalletPresenter.Factory interface. createItem passes the
 * caller's ApiKey straight to the wrapped factory. create and provide both wrap a new binding in
 * InstanceFactory, so the resulting provider hands back that one binding object on each request.
 * They differ only in the provider type they return.
 */
package com.stripe.android.link.ui.wallet;

import auth.ApiKey;

import dagger.internal.DaggerGenerated;
import dagger.internal.InstanceFactory;
import dagger.internal.Provider;

@DaggerGenerated
public final class WalletPresenterBinding implements WalletPresenter.Factory {
  public final WalletPresenterFactory factory;

  public WalletPresenterBinding(WalletPresenterFactory factory) {
    this.factory = factory;
  }

  @Override
  public WalletPresenter createItem(ApiKey key) {
    // Each call creates a new presenter through the wrapped factory, which resolves its providers
    // at that moment.
    return factory.createItem(key);
  }

  public static javax.inject.Provider<WalletPresenter.Factory> create(WalletPresenterFactory factory) {
    return InstanceFactory.create(new WalletPresenterBinding(factory));
  }

  public static Provider<WalletPresenter.Factory> provide(WalletPresenterFactory factory) {
    return InstanceFactory.create(new WalletPresenterBinding(factory));
  }
}
