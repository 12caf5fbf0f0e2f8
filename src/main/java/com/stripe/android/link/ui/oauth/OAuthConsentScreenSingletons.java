/*
 * Holds two composable lambdas for the OAuth consent screen preview. lambda1 draws
 * OAuthConsentScreen with a sample email and getPreviewState(). lambda2 calls c5_2.a with a
 * SizeKt.h modifier and the LinkTheme background color, and passes lambda1, fetched through
 * getLambda1(), as the content. Both are created once in static initializers and reached through
 * INSTANCE's getters.
 */
package com.stripe.android.link.ui.oauth;

import androidx.compose.foundation.layout.SizeKt;
import androidx.compose.material.c5_2;
import androidx.compose.runtime.Composable;
import androidx.compose.runtime.ComposableTarget;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import androidx.compose.runtime.internal.ComposableLambdaKt;
import androidx.compose.ui.Modifier;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

import org.jetbrains.annotations.NotNull;

import theme.LinkTheme;

/**
 * Composable lambdas used by the OAuth consent screen preview.
 */
public final class OAuthConsentScreenSingletons {

    @NotNull
    public static final OAuthConsentScreenSingletons INSTANCE = new OAuthConsentScreenSingletons();

    /**
     * The integer key given to composableLambdaInstance identifies this lambda's group to the
     * Compose runtime, and the trace call below reuses the same key.
     */
    @NotNull
    public static Function2<Composer, Integer, Unit> lambda1 = (Function2<Composer, Integer, Unit>) (Function2) ComposableLambdaKt.composableLambdaInstance(-1038068000, false, new Function2<Composer, Integer, Unit>() {
        @Composable
        @ComposableTarget(applier = "androidx.compose.ui.UiComposable")
        public final void Content(Composer composer, int changed) {
            // The body runs unless the low two bits of changed equal 2 and the composer allows
            // skipping; for example, changed = 2 with getSkipping() true goes straight to
            // skipToGroupEnd.
            if ((changed & 3) != 2 || !composer.getSkipping()) {
                // Trace events are emitted only while a trace is in progress, so this start is
                // matched by the end call below under the same check.
                if (ComposerKt.isTraceInProgress()) {
                    ComposerKt.traceEventStart(-1038068000, changed, -1, "com.stripe.android.link.ui.oauth.ComposableSingletons$OAuthConsentScreenKt.lambda-1.<anonymous> (OAuthConsentScreen.kt:380)");
                }
                // Null goes to the first and fourth parameters, and the trailing integers are
                // forwarded to the callee as Compose flag arguments.
                OAuthConsentScreenKt.OAuthConsentScreen(null, "jane.diaz@example.com", OAuthConsentScreenKt.getPreviewState(), null, composer, 54, 8);
                if (ComposerKt.isTraceInProgress()) {
                    ComposerKt.traceEventEnd();
                    return;
                }
                return;
            }
            // A skipped call still moves the composer to the end of this group, so composition
            // carries on after it.
            composer.skipToGroupEnd();
        }

        // Unboxes the Integer flag and returns Unit.INSTANCE so the anonymous class satisfies
        // Function2.
        @Override
        public Unit invoke(Composer composer, Integer changed) {
            Content(composer, changed.intValue());
            return Unit.INSTANCE;
        }
    });

    @NotNull
    public static Function2<Composer, Integer, Unit> lambda2 = (Function2<Composer, Integer, Unit>) (Function2) ComposableLambdaKt.composableLambdaInstance(-491362140, false, new Function2<Composer, Integer, Unit>() {
        @Composable
        @ComposableTarget(applier = "androidx.compose.ui.UiComposable")
        public final void Content(Composer composer, int changed) {
            if ((changed & 3) != 2 || !composer.getSkipping()) {
                if (ComposerKt.isTraceInProgress()) {
                    ComposerKt.traceEventStart(-491362140, changed, -1, "com.stripe.android.link.ui.oauth.ComposableSingletons$OAuthConsentScreenKt.lambda-2.<anonymous> (OAuthConsentScreen.kt:376)");
                }
                // lambda1 is read through getLambda1() each time this body runs rather than
                // captured when lambda2 is built, and the background color is taken from the theme
                // through the current composer.
                c5_2.a(SizeKt.h(Modifier.Companion, 0.0f, 1, null), null, LinkTheme.INSTANCE.getColors(composer, 6).getBackground(), 0L, null, 0.0f, OAuthConsentScreenSingletons.INSTANCE.getLambda1(), composer, 1572870, 58);
                if (ComposerKt.isTraceInProgress()) {
                    ComposerKt.traceEventEnd();
                    return;
                }
                return;
            }
            composer.skipToGroupEnd();
        }

        @Override
        public Unit invoke(Composer composer, Integer changed) {
            Content(composer, changed.intValue());
            return Unit.INSTANCE;
        }
    });

    @NotNull
    public final Function2<Composer, Integer, Unit> getLambda1() {
        return lambda1;
    }

    @NotNull
    public final Function2<Composer, Integer, Unit> getLambda2() {
        return lambda2;
    }
}
