/*
 * Shows its content in a Material bottom sheet inside a full-screen CoordinatorLayout. Each
 * setContentView variant puts the view into the bottomSheet FrameLayout and makes
 * coordinatorLayout the dialog's real content. A full-size plain View behind the sheet catches
 * taps outside it. The dialog cancels when the sheet is dragged to hidden, or on an outside tap
 * while both cancel flags allow it, and setCancelable also switches sheet hiding on or off.
 * onStart stretches the window to the screen and brings a hidden sheet back to collapsed, so the
 * sheet appears again on the next show.
 */
package app.base;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.StyleRes;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import app.resource.R;

/**
 *    desc   : 从底部弹出的对话框，内容放在一个 material BottomSheet 容器里，可下拉关闭
 */
public class BottomDialog extends BaseDialog {

    private final CoordinatorLayout coordinatorLayout;
    private final FrameLayout bottomSheet;
    private final BottomSheetBehavior<FrameLayout> bottomSheetBehavior;
    /**
     * Kept here because outside taps land on the touchOutside view, which checks these flags
     * itself.
     */
    private boolean cancelable = true;
    private boolean canceledOnTouchOutside = true;

    public BottomDialog(Context context, @StyleRes int themeResId) {
        // The plain dialog theme floats in the middle; a bottom sheet gets its own theme instead.
        super(context, themeResId == R.style.BaseDialogTheme ? R.style.BottomDialogTheme : themeResId);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);

        coordinatorLayout = new CoordinatorLayout(getContext());
        // Added before the sheet, so the sheet draws above it and keeps its own taps.
        View touchOutside = new View(getContext());
        touchOutside.setOnClickListener(v -> {
            if (cancelable && canceledOnTouchOutside && isShowing()) cancel();
        });
        coordinatorLayout.addView(touchOutside, new CoordinatorLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        bottomSheet = new FrameLayout(getContext());
        bottomSheetBehavior = new BottomSheetBehavior<>();
        // Hideable lets a downward drag hide the sheet, and the callback below turns that into
        // cancel().
        bottomSheetBehavior.setHideable(true);
        bottomSheetBehavior.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View sheet, int newState) {
                // cancel() runs the cancel listeners and then dismisses the dialog.
                if (newState == BottomSheetBehavior.STATE_HIDDEN) cancel();
            }

            @Override
            public void onSlide(@NonNull View sheet, float slideOffset) {}
        });
        CoordinatorLayout.LayoutParams params = new CoordinatorLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
        // The behaviour attached here decides where the sheet sits, based on its state and peek
        // height.
        params.setBehavior(bottomSheetBehavior);
        coordinatorLayout.addView(bottomSheet, params);
    }

    /** The behaviour of the sheet that holds the content (peek height, state, dragging). */
    public BottomSheetBehavior<FrameLayout> getBottomSheetBehavior() {
        return bottomSheetBehavior;
    }

    @Override
    public void setContentView(@LayoutRes int layoutResId) {
        // Inflated against bottomSheet with attachToRoot false, so the root gets FrameLayout
        // params from its XML.
        setContentView(getLayoutInflater().inflate(layoutResId, bottomSheet, false));
    }

    @Override
    public void setContentView(@NonNull View view) {
        setContentView(view, view.getLayoutParams());
    }

    @Override
    public void setContentView(@NonNull View view, ViewGroup.LayoutParams params) {
        // Earlier content is removed first, so a second call replaces it rather than stacking
        // views.
        bottomSheet.removeAllViews();
        if (params == null) bottomSheet.addView(view); else bottomSheet.addView(view, params);
        // Whatever the view, the window's content is always coordinatorLayout.
        super.setContentView(coordinatorLayout);
    }

    @Override
    public void setCancelable(boolean flag) {
        super.setCancelable(flag);
        // Passing false also makes the sheet no longer hideable, so dragging cannot close it.
        cancelable = flag;
        // Dialog's own constructor may call this before the sheet exists.
        if (bottomSheetBehavior != null) bottomSheetBehavior.setHideable(flag);
    }

    @Override
    public void setCanceledOnTouchOutside(boolean cancel) {
        super.setCanceledOnTouchOutside(cancel);
        // Follows Dialog, where turning on cancel-on-outside-touch also makes the dialog
        // cancelable.
        if (cancel) cancelable = true;
        canceledOnTouchOutside = cancel;
    }

    @Override
    protected void onStart() {
        super.onStart();
        Window window = getWindow();
        // The sheet positions itself inside a window that fills the screen.
        if (window != null) window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // A sheet dragged to hidden stays hidden, so it is reset to collapsed to appear on the
        // next show.
        if (bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_HIDDEN) {
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        }
    }
}
