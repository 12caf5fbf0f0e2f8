/*
 * Holds sixteen values for a VerticalModeSelectorContent.VerticalModeSelector call and replays
 * them on every invoke. The composer and changed values are appended after the captured ones. Each
 * constructor parameter shares its field's name and type, and invoke forwards the fields in
 * declaration order. The instance is immutable once built, so each invoke repeats the same
 * captured arguments.
 */
package com.stripe.android.paymentsheet.verticalmode;

import androidx.compose.runtime.Composer;
import androidx.compose.ui.Modifier;

import com.stripe.android.paymentsheet.VerticalModeItems;
import com.stripe.android.uicore.image.ImageResource;

import no.Callback;
import no.Function2;
import no.Icon;

// Recomposition callback that re-invokes VerticalModeSelector with the captured arguments.
public final class VerticalModeSelectorLambda implements Function2 {

    public final boolean enabled;

    public final boolean visible;

    /**
     * Forwarded as given; no range is enforced here, so zero or negative counts reach
     * VerticalModeSelector unchanged.
     */
    public final int count;

    public final String label;

    public final ImageResource icon;

    public final String value;

    public final String hint;

    public final String error;

    public final boolean expanded;

    public final Callback formState;

    public final Modifier modifier;

    /**
     * Declared as Icon despite its name; it is forwarded in the twelfth position exactly as
     * received.
     */
    public final Icon shape;

    public final VerticalModeItems.ItemStyle.ItemColors colors;

    public final int titleResId;

    public final int subtitleResId;

    /**
     * Passed on untouched as the final captured argument; this class neither reads nor masks it.
     */
    public final int flags;

    /**
     * Copies every parameter into its matching field without validation, keeping null references
     * as passed.
     */
    public VerticalModeSelectorLambda(
            final boolean enabled,
            final boolean visible,
            final int count,
            final String label,
            final ImageResource icon,
            final String value,
            final String hint,
            final String error,
            final boolean expanded,
            final Callback formState,
            final Modifier modifier,
            final Icon shape,
            final VerticalModeItems.ItemStyle.ItemColors colors,
            final int titleResId,
            final int subtitleResId,
            final int flags) {
        this.enabled = enabled;
        this.visible = visible;
        this.count = count;
        this.label = label;
        this.icon = icon;
        this.value = value;
        this.hint = hint;
        this.error = error;
        this.expanded = expanded;
        this.formState = formState;
        this.modifier = modifier;
        this.shape = shape;
        this.colors = colors;
        this.titleResId = titleResId;
        this.subtitleResId = subtitleResId;
        this.flags = flags;
    }

    /**
     * Casts composer to Composer and changed to Integer, so wrong non-null types throw
     * ClassCastException before VerticalModeSelector runs; its return value is passed back.
     */
    @Override
    public final Object invoke(
            final Object composer,
            final Object changed
    ) {
        return VerticalModeSelectorContent.VerticalModeSelector(
                enabled,
                visible,
                count,
                label,
                icon,
                value,
                hint,
                error,
                expanded,
                formState,
                modifier,
                shape,
                colors,
                titleResId,
                subtitleResId,
                flags,
                (Composer) composer,
                (Integer) changed);
    }

}
