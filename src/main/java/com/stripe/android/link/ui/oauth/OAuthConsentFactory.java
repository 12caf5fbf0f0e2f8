/*
 * Declares an injection graph whose Factory takes a LinkConfiguration and a completion callback,
 * both bound with Dagger's @BindsInstance so they can be injected, and which hands out an
 * OAuthConsentViewModel.
 */
package com.stripe.android.link.ui.oauth;

import com.stripe.android.link.LinkActivityResult;

import config.LinkConfiguration;

import dagger.BindsInstance;

import fn.k_2;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import org.jetbrains.annotations.NotNull;

@k_2
public interface OAuthConsentFactory {

    @k_2.b_2
    public interface Factory {
        @NotNull
        OAuthConsentFactory create(@BindsInstance @NotNull LinkConfiguration config, @BindsInstance @NotNull Function1<? super LinkActivityResult, Unit> completeCallback);
    }

    @NotNull
    OAuthConsentViewModel getViewModel();
}
