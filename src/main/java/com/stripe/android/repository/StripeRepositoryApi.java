/*
 * Declares the repository operations as Kotlin suspend functions seen from Java: each takes a
 * Continuation as its last parameter and returns Object. That Object is either the finished value
 * or the coroutine suspension marker. Two styles of failure are used. Methods whose continuation
 * carries Result report errors inside the Result. Methods declaring APIConnectionException and
 * APIException may throw them instead. Callers need to handle whichever style the chosen method
 * uses.
 */
package com.stripe.android.repository;

import androidx.annotation.RestrictTo;

import com.stripe.android.core.networking.ApiRequest;

import fj.APIConnectionException;
import fj.APIException;

import java.util.List;
import java.util.Locale;
import java.util.Map;

import kotlin.Result;
import kotlin.Unit;
import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import sk.ConsumerSession;
import sk.ElementsSession;
import sk.Intent;
import sk.PaymentMethodCreateParams;
import sk.PaymentMethodList;
import sk.PaymentMethodQuery;
import sk.ConfirmParams;
import sk.ConsumerDetails;
import sk.AccountType;
import sk.ProductUsage;
import sk.SetupIntent;
import sk.StripeIntent;
import sk.PaymentMethod;
import sk.Consumer;
import sk.CommentItem;

/**
 * Limits use to code within the same library group prefix, so apps outside it should not depend on
 * this interface directly.
 */
@RestrictTo({
        RestrictTo.Scope.LIBRARY_GROUP_PREFIX,
})
public interface StripeRepositoryApi {

    // paymentMethodCreate may be null, while productUsage is a single String, not a collection.
    // The outcome, PaymentMethod or failure, comes back wrapped in Result rather than thrown.
    @Nullable
    Object createPaymentMethod(
            @NotNull String publishableKey,
            @Nullable String stripeAccount,
            @Nullable PaymentMethodCreateParams paymentMethodCreate,
            @NotNull String productUsage,
            @NotNull ApiRequest.Options requestOptions,
            @NotNull Continuation<? super Result<PaymentMethod>> continuation
    );

    @Nullable
    Object retrieveCustomer(
            @NotNull String customerId,
            @NotNull String publishableKey,
            @NotNull String options,
            @NotNull ApiRequest.Options requestOptions,
            @NotNull Continuation<? super Result<Consumer>> continuation
    );

    // Resolves to ElementsSession directly, so failures surface as the declared exceptions instead
    // of a Result.
    @Nullable
    Object fetchElementsSession(
            @NotNull String stripeAccount,
            @NotNull String productUsage,
            @NotNull String paymentConfiguration,
            @NotNull ApiRequest.Options options,
            @NotNull Continuation<? super ElementsSession> continuation
    ) throws APIConnectionException, APIException;

    // Takes both a nullable ConfirmParams and a nullable String paymentIntentParams.
    // idempotencyKey may be null, and options is a nullable list of Strings. Errors are thrown
    // rather than wrapped.
    @Nullable
    Object confirmPaymentIntent(
            @Nullable String publishableKey,
            @Nullable ConfirmParams confirmPaymentIntentSparseArray,
            @Nullable String idempotencyKey,
            @NotNull String stripeAccount,
            @NotNull String productUsage,
            @NotNull String paymentConfiguration,
            @Nullable List<String> options,
            @NotNull ApiRequest.Options requestOptions,
            @NotNull String clientAttributionMetadata,
            @Nullable String paymentIntentParams,
            @NotNull Continuation<? super StripeIntent> continuation
    ) throws APIConnectionException, APIException;

    // The final map carries String keys with values of any type; the SetupIntent result or error
    // is delivered through Result.
    @Nullable
    Object createSetupIntent(
            @NotNull String publishableKey,
            @NotNull String stripeAccount,
            @NotNull String productUsage,
            @Nullable String defaultPaymentMethod,
            @NotNull String requestOptions,
            @NotNull ApiRequest.Options options,
            @NotNull Map<String, ? extends Object> paymentMethodCreate,
            @NotNull Continuation<? super Result<SetupIntent>> continuation
    );

    // The confirm flag is a primitive boolean, so it cannot be omitted. setupId, publishableKey
    // and idempotencyKey may be null, and errors are thrown.
    @Nullable
    Object confirmSetupIntent(
            @Nullable String setupId,
            @Nullable String publishableKey,
            @NotNull String stripeAccount,
            @NotNull String productUsage,
            boolean confirmSetupIntentSparseArray,
            @Nullable List<String> options,
            @NotNull ApiRequest.Options requestOptions,
            @Nullable String idempotencyKey,
            @NotNull Continuation<? super StripeIntent> continuation
    ) throws APIConnectionException, APIException;

    // Every argument is non-null, and the Intent comes back wrapped in Result.
    @Nullable
    Object retrieveIntent(
            @NotNull String id,
            @NotNull String publishableKey,
            @NotNull String stripeAccount,
            @NotNull String paymentConfiguration,
            @NotNull ApiRequest.Options options,
            @NotNull Continuation<? super Result<Intent>> continuation
    );

    // Shares its exact signature shape with retrieveCards; both take a PaymentMethodQuery and
    // yield a PaymentMethodList inside Result.
    @Nullable
    Object retrieveSavedPaymentMethods(
            @NotNull PaymentMethodQuery listParams,
            @NotNull ApiRequest.Options requestOptions,
            @NotNull Continuation<? super Result<PaymentMethodList>> continuation
    );

    @Nullable
    Object retrieveProductUsage(
            @NotNull String apiKey,
            @NotNull CommentItem tokenizationMethod,
            @NotNull String billingDetailsCollectionConfiguration,
            @NotNull ApiRequest.Options requestOptions,
            @NotNull Continuation<? super Result<ProductUsage>> continuation
    );

    @Nullable
    Object retrieveCards(
            @NotNull PaymentMethodQuery listParams,
            @NotNull ApiRequest.Options requestOptions,
            @NotNull Continuation<? super Result<PaymentMethodList>> continuation
    );

    // The list of Strings may be null, and a failed call throws APIConnectionException or
    // APIException instead of returning a Result.
    @Nullable
    Object retrieveConsumerSession(
            @NotNull String publishableKey,
            @NotNull String consumerSessionClientSecret,
            @Nullable List<String> clientSecret,
            @NotNull String stripeAccount,
            @NotNull ApiRequest.Options requestOptions,
            @NotNull Continuation<? super ConsumerSession> continuation
    ) throws APIConnectionException, APIException;

    // Yields Result<Unit>, so success carries no data and callers only learn whether the call
    // failed.
    @Nullable
    Object retrieveLookup(
            @NotNull String emailAddress,
            boolean publishableKey,
            @NotNull String productUsage,
            @NotNull ApiRequest.Options requestOptions,
            @NotNull Continuation<? super Result<Unit>> continuation
    );

    // isLiveMode is a nullable Boolean, so callers can leave it unset as well as pass true or
    // false.
    @Nullable
    Object updateConsumer(
            @NotNull String publishableKey,
            @NotNull String stripeAccount,
            @NotNull String productUsage,
            @NotNull ConsumerDetails params,
            @Nullable Boolean isLiveMode,
            @NotNull ApiRequest.Options requestOptions,
            @NotNull Continuation<? super Consumer> continuation
    ) throws APIConnectionException, APIException;

    // Takes a Locale in its second position, and both the AccountType and the trailing String may
    // be null; the Consumer is returned directly or an exception is thrown.
    @Nullable
    Object createConsumer(
            @NotNull String publishableKey,
            @NotNull Locale stripeAccount,
            @NotNull String productUsage,
            @NotNull ConsumerDetails email,
            @Nullable AccountType phoneNumber,
            @Nullable String billingDetailsCollectionConfiguration,
            @NotNull ApiRequest.Options requestOptions,
            @NotNull Continuation<? super Consumer> continuation
    ) throws APIConnectionException, APIException;

}
