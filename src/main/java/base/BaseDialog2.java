/*
 * A DialogFragment whose window settings (gravity, size, dim, touch-outside, swipe, title,
 * animations) are held in fields and only take effect as the dialog is created and started.
 * onCreateDialog drops the title bar, onViewCreated installs the swipe-to-dismiss listener, and
 * onStart writes the rest into the window's LayoutParams and flags. The setters must therefore run
 * before the dialog is created: showTitle and enableSwipe are read only at creation, while the
 * window settings are read again on every onStart. The nested Builder holds its own copy of the
 * same settings, and applyTo copies them all onto a dialog that a subclass's build() makes.
 */
package base;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StyleRes;
import androidx.fragment.app.DialogFragment;

/**
 *    desc   : DialogFragment 基类：窗口位置、大小、遮罩、动画等由 Builder 设置，在 onStart 时应用
 */
public class BaseDialog2 extends DialogFragment {

    private int gravity = Gravity.CENTER;
    /**
     * Width and height are pixels or a LayoutParams constant; fullScreen overrides both with
     * MATCH_PARENT.
     */
    private int width = ViewGroup.LayoutParams.WRAP_CONTENT;
    private int height = ViewGroup.LayoutParams.WRAP_CONTENT;
    /**
     * Used only while FLAG_DIM_BEHIND is set (see dimBehind); 0 is no dimming, 1 is fully dark.
     */
    private float dimAmount = 0.5f;
    private boolean canceledOnTouchOutside = true;
    private boolean fullScreen;
    private boolean showShadow;
    private boolean enableSwipe;
    private boolean showTitle;
    private boolean dimBehind = true;
    /**
     * 0 keeps the animations of the dialog theme; onStart only writes a non-zero style.
     */
    private int windowAnimations;

    public void setGravity(int gravity) {
        this.gravity = gravity;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setDimAmount(float dimAmount) {
        this.dimAmount = dimAmount;
    }

    public void setCanceledOnTouchOutside(boolean cancel) {
        canceledOnTouchOutside = cancel;
    }

    public void setDialogCancelable(boolean cancelable) {
        // Goes through DialogFragment, which applies it to the dialog it creates, so the back key
        // is covered as well.
        setCancelable(cancelable);
    }

    /** Fills the whole screen, over the status bar. */
    public void setFullScreen(boolean fullScreen) {
        this.fullScreen = fullScreen;
    }

    /** Keeps the dialog theme's framed background; otherwise the window is transparent. */
    public void setShowShadow(boolean showShadow) {
        this.showShadow = showShadow;
    }

    /** A downward swipe on the content dismisses the dialog. */
    public void setEnableSwipe(boolean enableSwipe) {
        this.enableSwipe = enableSwipe;
    }

    public void setShowTitle(boolean showTitle) {
        this.showTitle = showTitle;
    }

    public void setDimBehind(boolean dimBehind) {
        this.dimBehind = dimBehind;
    }

    public void setWindowAnimations(@StyleRes int id) {
        windowAnimations = id;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // A window feature has to be requested before the dialog gets its content, so this is done
        // here and not in onStart.
        if (!showTitle) dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (!enableSwipe) return;
        // The listener sits on the fragment's root view, so it only sees touches that no child
        // view consumes.
        view.setOnTouchListener(new View.OnTouchListener() {
            private float downY;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    downY = event.getRawY();
                } else if (event.getActionMasked() == MotionEvent.ACTION_UP
                        && event.getRawY() - downY > v.getHeight() / 4f) {
                    dismiss();
                }
                // Returning true claims the gesture, which is what makes the later ACTION_UP reach
                // this listener.
                return true;
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        // getDialog() is null when the fragment is not shown as a dialog; nothing is applied then.
        if (dialog == null) return;
        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        Window window = dialog.getWindow();
        if (window == null) return;
        // The transparent background removes the theme's frame, and the zero decor padding lets
        // the content reach the window edges.
        if (!showShadow) window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = gravity;
        params.width = fullScreen ? ViewGroup.LayoutParams.MATCH_PARENT : width;
        params.height = fullScreen ? ViewGroup.LayoutParams.MATCH_PARENT : height;
        params.dimAmount = dimAmount;
        if (windowAnimations != 0) params.windowAnimations = windowAnimations;
        // The edited attributes only reach the window through setAttributes.
        window.setAttributes(params);
        // Clearing the flag also removes a dim that the theme would add, so dimAmount then has no
        // effect.
        if (dimBehind) window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        else window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        // FLAG_FULLSCREEN hides the status bar; it is only added, never cleared here.
        if (fullScreen) window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /** Collects the window settings; build() makes the dialog and copies them onto it. */
    public abstract static class Builder<T extends BaseDialog2> {

        /**
         * The defaults match the dialog's own, so a setting left untouched on the builder is
         * copied over unchanged.
         */
        private int gravity = Gravity.CENTER;
        private int width = ViewGroup.LayoutParams.WRAP_CONTENT;
        private int height = ViewGroup.LayoutParams.WRAP_CONTENT;
        private float dimAmount = 0.5f;
        private boolean canceledOnTouchOutside = true;
        private boolean cancelable = true;
        private boolean fullScreen;
        private boolean showShadow;
        private boolean enableSwipe;
        private boolean showTitle;
        private boolean dimBehind = true;
        private int windowAnimations;

        public Builder(Context context) {}

        public abstract T build();

        /** Copies every window setting of this builder onto the dialog. */
        public void applyTo(BaseDialog2 dialog) {
            dialog.setGravity(gravity);
            dialog.setWidth(width);
            dialog.setHeight(height);
            dialog.setDimAmount(dimAmount);
            dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
            dialog.setDialogCancelable(cancelable);
            dialog.setFullScreen(fullScreen);
            dialog.setShowShadow(showShadow);
            dialog.setEnableSwipe(enableSwipe);
            dialog.setShowTitle(showTitle);
            dialog.setDimBehind(dimBehind);
            dialog.setWindowAnimations(windowAnimations);
        }

        /**
         * Each setter returns the builder for chaining; the getters let a build() implementation
         * read the collected values.
         */
        public Builder<T> setGravity(int gravity) {
            this.gravity = gravity;
            return this;
        }

        public Builder<T> setWidth(int width) {
            this.width = width;
            return this;
        }

        public Builder<T> setHeight(int height) {
            this.height = height;
            return this;
        }

        public Builder<T> setDimAmount(float dimAmount) {
            this.dimAmount = dimAmount;
            return this;
        }

        public Builder<T> setWindowAnimations(@StyleRes int id) {
            windowAnimations = id;
            return this;
        }

        public int getGravity() {
            return gravity;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }

        public float getDimAmount() {
            return dimAmount;
        }

        public boolean getCanceledOnTouchOutside() {
            return canceledOnTouchOutside;
        }

        public boolean getCancelable() {
            return cancelable;
        }

        public boolean getFullScreen() {
            return fullScreen;
        }

        public boolean getShowShadow() {
            return showShadow;
        }

        public boolean getEnableSwipe() {
            return enableSwipe;
        }

        public boolean getShowTitle() {
            return showTitle;
        }

        public boolean getDimBehind() {
            return dimBehind;
        }

        public int getWindowAnimations() {
            return windowAnimations;
        }
    }
}
