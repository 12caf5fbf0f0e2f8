/*
 * Holds fourteen values for a ChatViewModel.VerticalModeHeader call and replays them on each
 * invoke, appending the composer and changed arguments. Several constructor parameters are named
 * differently from the fields they fill, but the assignments are purely positional. The fields
 * keep constructor order, and invoke forwards them in that same order, so the n-th constructor
 * argument always becomes the n-th argument of VerticalModeHeader.
 */
package com.stripe.android.paymentsheet.verticalmode;

import androidx.compose.runtime.Composer;
import androidx.compose.ui.Modifier;

import com.stripe.android.paymentsheet.PaymentSelection;
import com.stripe.android.paymentsheet.VerticalModeItems;
import com.stripe.android.uicore.image.ImageResource;

import java.util.List;

import kotlin.jvm.functions.Function1;

import no.Callback;
import no.Function2;

// Recomposition callback that re-invokes VerticalModeHeader with the captured arguments.
public final class VerticalModeHeaderLambda implements Function2 {

    public final List items;

    public final PaymentSelection selection;

    public final VerticalModeState.SelectionState selectionState;

    public final VerticalModeState.FormState formState;

    public final boolean isEnabled;

    public final Callback colors;

    public final Function1 onSelect;

    public final Function1 onChange;

    public final ImageResource icon;

    public final VerticalModeItems.ItemStyle.ItemColors itemStyle;

    public final Modifier modifier;

    public final int titleResId;

    public final int subtitleResId;

    public final int flags;

    /**
     * Parameter names do not match the fields: header fills selection, selectedBrand fills
     * formState, isEditing fills isEnabled, headerIcon fills icon, showOnlyLastFour fills
     * modifier, headerIconResId fills titleResId and content fills subtitleResId. Callers must
     * therefore pass values by position, matching the field types.
     */
    public VerticalModeHeaderLambda(
            final List items,
            final PaymentSelection header,
            final VerticalModeState.SelectionState selectionState,
            final VerticalModeState.FormState selectedBrand,
            final boolean isEditing,
            final Callback formState,
            final Function1 onSaveForFutureUseClick,
            final Function1 onMandateClick,
            final ImageResource headerIcon,
            final VerticalModeItems.ItemStyle.ItemColors modifier,
            final Modifier showOnlyLastFour,
            final int headerIconResId,
            final int content,
            final int flags) {
        this.items = items;
        selection = header;
        this.selectionState = selectionState;
        this.formState = selectedBrand;
        isEnabled = isEditing;
        // The Callback parameter named formState is stored in colors, while the field named
        // formState holds selectedBrand. Swapping these lines would change which values
        // VerticalModeHeader receives in its sixth and fourth positions.
        colors = formState;
        onSelect = onSaveForFutureUseClick;
        onChange = onMandateClick;
        icon = headerIcon;
        // The ItemColors parameter named modifier goes to itemStyle, and the real Modifier arrives
        // through showOnlyLastFour.
        itemStyle = modifier;
        this.modifier = showOnlyLastFour;
        titleResId = headerIconResId;
        subtitleResId = content;
        this.flags = flags;
    }

    @Override
    public final Object invoke(
            final Object composer,
            final Object changed
    ) {
        // Casts composer to Composer and changed to Integer before the call, so arguments of other
        // non-null types fail with ClassCastException; the callee's return value is returned
        // unchanged.
        return ChatViewModel.VerticalModeHeader(
                items,
                selection,
                selectionState,
                formState,
                isEnabled,
                colors,
                onSelect,
                onChange,
                icon,
                itemStyle,
                modifier,
                titleResId,
                subtitleResId,
                flags,
                (Composer) composer,
                (Integer) changed);
    }

}
