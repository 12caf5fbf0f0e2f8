/*
 * Holds ten values for a VerticalModeComposables.VerticalModeText call and forwards them, in
 * order, each time invoke runs, followed by the composer and changed arguments. Three String
 * parameters are stored under different field names. The assignment order still matches the order
 * invoke uses, so each value lands in the same position it was given.
 */
package com.stripe.android.paymentsheet.verticalmode;

import androidx.compose.runtime.Composer;
import androidx.compose.ui.Modifier;

import com.stripe.android.paymentsheet.VerticalModeItems;

import no.Function2;
import no.Icon;

// Recomposition callback that re-invokes VerticalModeText with the captured arguments.
public final class VerticalModeTextLambda implements Function2 {

    public final boolean enabled;

    public final boolean visible;

    public final Icon icon;

    public final String label;

    public final String numericValueMapper;

    public final String isResourceUri;

    public final VerticalModeItems.ItemStyle.ItemColors colors;

    public final Modifier modifier;

    public final int titleResId;

    public final int flags;

    /**
     * Stored by position: errorResId fills label, regex fills numericValueMapper and intValue
     * fills isResourceUri. All three are plain Strings with no checks, so null or empty values
     * pass straight through to VerticalModeText.
     */
    public VerticalModeTextLambda(
            final boolean enabled,
            final boolean visible,
            final Icon icon,
            final String errorResId,
            final String regex,
            final String intValue,
            final VerticalModeItems.ItemStyle.ItemColors colors,
            final Modifier modifier,
            final int titleResId,
            final int flags) {
        this.enabled = enabled;
        this.visible = visible;
        this.icon = icon;
        label = errorResId;
        numericValueMapper = regex;
        isResourceUri = intValue;
        this.colors = colors;
        this.modifier = modifier;
        this.titleResId = titleResId;
        this.flags = flags;
    }

    /**
     * Casts composer to Composer and changed to Integer, so other non-null types raise
     * ClassCastException; the callee's result is returned unchanged.
     */
    @Override
    public final Object invoke(
            final Object composer,
            final Object changed
    ) {
        return VerticalModeComposables.VerticalModeText(
                enabled,
                visible,
                icon,
                label,
                numericValueMapper,
                isResourceUri,
                colors,
                modifier,
                titleResId,
                flags,
                (Composer) composer,
                (Integer) changed);
    }

}
