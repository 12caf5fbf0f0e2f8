/*
 * Holds ten values for a ChatViewModel.VerticalModeList call and forwards them, in constructor
 * order, each time invoke runs, adding the composer and changed arguments at the end. There is no
 * Modifier or icon here, unlike the header variant. As in that class, some parameter names differ
 * from the fields they fill, so only argument position decides what VerticalModeList receives.
 */
package com.stripe.android.paymentsheet.verticalmode;

import androidx.compose.runtime.Composer;

import com.stripe.android.paymentsheet.PaymentSelection;
import com.stripe.android.paymentsheet.VerticalModeItems;

import java.util.List;

import kotlin.jvm.functions.Function1;

import no.Callback;
import no.Function2;

// Recomposition callback that re-invokes VerticalModeList with the captured arguments.
public final class VerticalModeListLambda implements Function2 {

    public final List items;

    public final PaymentSelection selection;

    public final VerticalModeState.SelectionState selectionState;

    public final VerticalModeState.FormState formState;

    public final boolean isEnabled;

    public final Callback colors;

    public final Function1 onSelect;

    public final Function1 onChange;

    public final VerticalModeItems.ItemStyle.ItemColors itemStyle;

    public final int flags;

    /**
     * The mapping is positional: selectedBrand fills formState, isLoading fills isEnabled, the
     * Callback formState fills colors, onSaveForFutureUseClick and onMandateClick fill onSelect
     * and onChange, and the ItemColors modifier fills itemStyle.
     */
    public VerticalModeListLambda(
            final List items,
            final PaymentSelection selection,
            final VerticalModeState.SelectionState selectionState,
            final VerticalModeState.FormState selectedBrand,
            final boolean isLoading,
            final Callback formState,
            final Function1 onSaveForFutureUseClick,
            final Function1 onMandateClick,
            final VerticalModeItems.ItemStyle.ItemColors modifier,
            final int flags) {
        this.items = items;
        this.selection = selection;
        this.selectionState = selectionState;
        this.formState = selectedBrand;
        isEnabled = isLoading;
        colors = formState;
        onSelect = onSaveForFutureUseClick;
        onChange = onMandateClick;
        itemStyle = modifier;
        this.flags = flags;
    }

    /**
     * Casts composer to Composer and changed to Integer before the call, so any other non-null
     * types throw ClassCastException; the callee's result is returned as is.
     */
    @Override
    public final Object invoke(
            final Object composer,
            final Object changed
    ) {
        return ChatViewModel.VerticalModeList(
                items,
                selection,
                selectionState,
                formState,
                isEnabled,
                colors,
                onSelect,
                onChange,
                itemStyle,
                flags,
                (Composer) composer,
                (Integer) changed);
    }

}
