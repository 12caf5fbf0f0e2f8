/*
 * Holds the sixteen arguments of one VerticalModeComposables.VerticalModeFields call so the call
 * can be replayed. The constructor copies each argument into a public final field. invoke then
 * passes the fields back in the same order, followed by the composer and changed values it
 * receives. The fields are assigned only in the constructor, so repeated invoke calls on one
 * instance differ only in those two trailing arguments.
 */
package com.stripe.android.paymentsheet.verticalmode;

import androidx.compose.runtime.Composer;
import androidx.compose.ui.Modifier;

import com.stripe.android.paymentsheet.VerticalModeItems;

import no.Callback;
import no.Function2;
import no.Icon;

// Recomposition callback that re-invokes VerticalModeFields with the captured arguments.
public final class VerticalModeFieldsLambda implements Function2 {

    public final boolean enabled;

    public final boolean visible;

    public final boolean readOnly;

    public final boolean required;

    public final Icon icon;

    public final String label;

    public final String value;

    public final String hint;

    public final Callback formState;

    public final String error;

    public final Modifier modifier;

    public final VerticalModeItems.ItemStyle.ItemColors colors;

    public final Icon trailingIcon;

    public final int titleResId;

    public final int subtitleResId;

    /**
     * Passed through unchanged as the last captured argument; nothing in this class reads or tests
     * its bits.
     */
    public final int flags;

    /**
     * Assigns every parameter to the field of the same name without checks, so null references and
     * any int values are stored exactly as given.
     */
    public VerticalModeFieldsLambda(
            final boolean enabled,
            final boolean visible,
            final boolean readOnly,
            final boolean required,
            final Icon icon,
            final String label,
            final String value,
            final String hint,
            final Callback formState,
            final String error,
            final Modifier modifier,
            final VerticalModeItems.ItemStyle.ItemColors colors,
            final Icon trailingIcon,
            final int titleResId,
            final int subtitleResId,
            final int flags) {
        this.enabled = enabled;
        this.visible = visible;
        this.readOnly = readOnly;
        this.required = required;
        this.icon = icon;
        this.label = label;
        this.value = value;
        this.hint = hint;
        this.formState = formState;
        this.error = error;
        this.modifier = modifier;
        this.colors = colors;
        this.trailingIcon = trailingIcon;
        this.titleResId = titleResId;
        this.subtitleResId = subtitleResId;
        this.flags = flags;
    }

    /**
     * Casts composer to Composer and changed to Integer, so an argument of any other non-null type
     * makes invoke throw ClassCastException. Whatever VerticalModeFields returns is handed back as
     * the result.
     */
    @Override
    public final Object invoke(
            final Object composer,
            final Object changed
    ) {
        return VerticalModeComposables.VerticalModeFields(
                enabled,
                visible,
                readOnly,
                required,
                icon,
                label,
                value,
                hint,
                formState,
                error,
                modifier,
                colors,
                trailingIcon,
                titleResId,
                subtitleResId,
                flags,
                (Composer) composer,
                (Integer) changed);
    }

}
