/*
 * Dagger factory that builds a ChatIntent from four injected dependencies. Dagger creates it
 * through create or createFromLazy. Each get call resolves the network client, status provider and
 * dispatcher, but hands the PollingConfig over as a provider instead of a resolved value. The
 * factory keeps no instance cache, so every get constructs a new ChatIntent. Any scoping has to
 * come from the component that uses this factory.
 */
package com.stripe.android.polling;

import com.stripe.android.PollingConfig;
import com.stripe.android.networking.NetworkClient;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Provider;
import dagger.internal.Providers;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import kotlinx.coroutines.CoroutineDispatcher;

@DaggerGenerated
@QualifierMetadata
@ScopeMetadata
public final class PollingCoordinatorFactory implements Factory<ChatIntent> {

    public final Provider<NetworkClient> networkProvider;

    /**
     * Unlike the other providers, this one is never resolved here; it is handed to ChatIntent as
     * the provider itself.
     */
    public final Provider<PollingConfig> configProvider;

    public final Provider<Polling.StatusProvider> statusProvider;

    public final Provider<CoroutineDispatcher> dispatcherProvider;

    public PollingCoordinatorFactory(
            final Provider<NetworkClient> networkProvider,
            final Provider<PollingConfig> configProvider,
            final Provider<Polling.StatusProvider> statusProvider,
            final Provider<CoroutineDispatcher> dispatcherProvider) {
        this.networkProvider = networkProvider;
        this.configProvider = configProvider;
        this.statusProvider = statusProvider;
        this.dispatcherProvider = dispatcherProvider;
    }

    /**
     * Wraps the four providers directly without resolving any of them, so the dependencies are
     * looked up only when get runs.
     */
    public static PollingCoordinatorFactory create(
            final Provider<NetworkClient> networkProvider,
            final Provider<PollingConfig> configProvider,
            final Provider<Polling.StatusProvider> statusProvider,
            final Provider<CoroutineDispatcher> dispatcherProvider) {
        return new PollingCoordinatorFactory(networkProvider, configProvider, statusProvider, dispatcherProvider
        );
    }

    /**
     * Adapts plain javax.inject providers via Providers.asDaggerProvider so they fit the
     * constructor; the wrapping order matches the parameter order.
     */
    public static PollingCoordinatorFactory createFromLazy(
            final javax.inject.Provider<NetworkClient> networkProvider,
            final javax.inject.Provider<PollingConfig> configProvider,
            final javax.inject.Provider<Polling.StatusProvider> statusProvider,
            final javax.inject.Provider<CoroutineDispatcher> dispatcherProvider) {
        return new PollingCoordinatorFactory(Providers.asDaggerProvider(networkProvider), Providers.asDaggerProvider(configProvider), Providers.asDaggerProvider(statusProvider), Providers.asDaggerProvider(dispatcherProvider));
    }

    /**
     * Takes the config as a javax.inject.Provider, so ChatIntent receives a provider to query
     * rather than a fixed PollingConfig.
     */
    public static ChatIntent newInstance(
            final NetworkClient networkProvider,
            final javax.inject.Provider<PollingConfig> configProvider,
            final Polling.StatusProvider statusProvider,
            final CoroutineDispatcher dispatcherProvider) {
        return new ChatIntent(networkProvider, configProvider, statusProvider, dispatcherProvider
        );
    }

    /**
     * Calls get on three providers each time, so they may yield fresh or shared objects depending
     * on their own scoping, and then builds a new ChatIntent.
     */
    @Override
    public ChatIntent get() {
        return newInstance(networkProvider.get(), configProvider, statusProvider.get(), dispatcherProvider.get()
        );
    }

}
