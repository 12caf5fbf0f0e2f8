/*
 * Spreads the platform's single show, cancel and dismiss callbacks over lists of listeners, and
 * adds a Builder that gathers window settings and listeners before the dialog exists. The
 * constructor registers the dialog as its own platform listener. Each callback iterates over a
 * copy of its list, so a listener may add or remove listeners while it is being notified.
 * Builder.create() builds the dialog once through createDialog, applies the content, the cancel
 * flags and the window attributes, and then moves the listeners queued on the builder onto the
 * dialog. After that, builder calls that change listeners or cancel flags go straight to the
 * dialog.
 */
package app.base;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.annotation.StyleRes;
import androidx.appcompat.app.AppCompatDialog;

import java.util.ArrayList;
import java.util.List;

import app.resource.R;

/**
 *    desc   : 对话框基类，生命周期随 ComponentDialog 走，可作为网络请求的 LifecycleOwner
 */
public class BaseDialog extends AppCompatDialog implements DialogInterface.OnShowListener,
        DialogInterface.OnCancelListener, DialogInterface.OnDismissListener {

    /**
     * Filled by the addOn...Listener methods; each listener is called in the order it was added
     * and receives this dialog.
     */
    private final List<OnShowListener> showListeners = new ArrayList<>();
    private final List<OnCancelListener> cancelListeners = new ArrayList<>();
    private final List<OnDismissListener> dismissListeners = new ArrayList<>();

    public BaseDialog(Context context) {
        this(context, R.style.BaseDialogTheme);
    }

    public BaseDialog(Context context, @StyleRes int themeResId) {
        super(context, themeResId);
        // The platform keeps only one listener of each kind; routing all three to this object is
        // what feeds the lists. A later platform setOnShowListener, setOnCancelListener or
        // setOnDismissListener call would replace this routing.
        super.setOnShowListener(this);
        super.setOnCancelListener(this);
        super.setOnDismissListener(this);
    }

    /** The window's attributes. */
    public WindowManager.LayoutParams getWindowParams() {
        Window window = getWindow();
        // Without a window, a new default LayoutParams is returned, and changing it has no effect
        // on any window.
        return window == null ? new WindowManager.LayoutParams() : window.getAttributes();
    }

    public void addOnShowListener(OnShowListener listener) {
        showListeners.add(listener);
    }

    public void addOnCancelListener(OnCancelListener listener) {
        cancelListeners.add(listener);
    }

    public void addOnDismissListener(OnDismissListener listener) {
        dismissListeners.add(listener);
    }

    public void removeOnDismissListener(OnDismissListener listener) {
        dismissListeners.remove(listener);
    }

    @Override
    public void onShow(DialogInterface dialog) {
        // Iterating over a copy keeps a listener that removes itself from causing a
        // ConcurrentModificationException.
        for (OnShowListener listener : new ArrayList<>(showListeners)) listener.onShow(this);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        for (OnCancelListener listener : new ArrayList<>(cancelListeners)) listener.onCancel(this);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        for (OnDismissListener listener : new ArrayList<>(dismissListeners)) listener.onDismiss(this);
    }

    public interface OnShowListener {
        void onShow(BaseDialog dialog);
    }

    public interface OnCancelListener {
        void onCancel(BaseDialog dialog);
    }

    public interface OnDismissListener {
        void onDismiss(BaseDialog dialog);
    }

    /**
     * B is the concrete builder type, so each setter casts this to B and a chain of calls keeps
     * the subclass type; that cast is the reason for the unchecked warning.
     */
    @SuppressWarnings("unchecked")
    public static class Builder<B extends Builder<?>> implements View.OnClickListener {

        private final Context context;
        private final Activity activity;
        private BaseDialog dialog;
        private View contentView;
        private int themeId = R.style.BaseDialogTheme;
        private int gravity = Gravity.CENTER;
        private int width = ViewGroup.LayoutParams.WRAP_CONTENT;
        private int height = ViewGroup.LayoutParams.WRAP_CONTENT;
        private boolean cancelable = true;
        private boolean canceledOnTouchOutside = true;
        private float dimAmount = 0.5f;
        private Drawable background;
        private final List<OnShowListener> showListeners = new ArrayList<>();
        private final List<OnCancelListener> cancelListeners = new ArrayList<>();
        private final List<OnDismissListener> dismissListeners = new ArrayList<>();

        public Builder(Context context) {
            this.context = context;
            Context c = context;
            // Unwraps ContextWrapper layers, such as a theme wrapper, until it reaches an Activity
            // or a context that is not a wrapper.
            while (!(c instanceof Activity) && c instanceof ContextWrapper) {
                c = ((ContextWrapper) c).getBaseContext();
            }
            // The field stays null for a non-activity context, and show() then skips its finishing
            // check.
            activity = c instanceof Activity ? (Activity) c : null;
        }

        public B setContentView(@LayoutRes int id) {
            // Inflating against a throwaway FrameLayout with attachToRoot false gives the root
            // view layout params from its own layout_width and layout_height without attaching it.
            return setContentView(LayoutInflater.from(context).inflate(id, new FrameLayout(context), false));
        }

        public B setContentView(View view) {
            contentView = view;
            // The content of a dialog that already exists is swapped at once, but width and height
            // reach the window only inside create().
            if (dialog != null) dialog.setContentView(view);
            ViewGroup.LayoutParams params = view.getLayoutParams();
            // The view's own size is taken only while width or height is still WRAP_CONTENT, so a
            // setWidth or setHeight made earlier wins. For example, a root with layout_width
            // match_parent and no setWidth gives a window as wide as the screen.
            if (params != null && width == ViewGroup.LayoutParams.WRAP_CONTENT) width = params.width;
            if (params != null && height == ViewGroup.LayoutParams.WRAP_CONTENT) height = params.height;
            return (B) this;
        }

        public View getContentView() {
            return contentView;
        }

        public <V extends View> V findViewById(int id) {
            return contentView == null ? null : contentView.findViewById(id);
        }

        public B setGravity(int gravity) {
            this.gravity = gravity;
            return (B) this;
        }

        public B setWidth(int width) {
            this.width = width;
            return (B) this;
        }

        public B setHeight(int height) {
            this.height = height;
            return (B) this;
        }

        public B setBackgroundDimAmount(float amount) {
            dimAmount = amount;
            return (B) this;
        }

        public B setBackground(Drawable drawable) {
            background = drawable;
            return (B) this;
        }

        public B setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            if (dialog != null) dialog.setCancelable(cancelable);
            return (B) this;
        }

        public B setCanceledOnTouchOutside(boolean cancel) {
            canceledOnTouchOutside = cancel;
            if (dialog != null) dialog.setCanceledOnTouchOutside(cancel);
            return (B) this;
        }

        public B setOnClickListener(int... ids) {
            for (int id : ids) {
                View view = findViewById(id);
                // An id with no view in the content is skipped, so this has an effect only after
                // setContentView.
                if (view != null) view.setOnClickListener(this);
            }
            return (B) this;
        }

        public B setOnClickListener(View... views) {
            for (View view : views) view.setOnClickListener(this);
            return (B) this;
        }

        /**
         * Does nothing here; subclasses override it to handle views registered with
         * setOnClickListener.
         */
        @Override
        public void onClick(View view) {}

        public B addOnShowListener(OnShowListener listener) {
            // Before create() the listener is queued on the builder; after it, it goes straight to
            // the dialog.
            if (dialog != null) dialog.addOnShowListener(listener); else showListeners.add(listener);
            return (B) this;
        }

        public B setOnShowListener(OnShowListener listener) {
            // Adds rather than replaces, so calling it twice keeps both listeners.
            return addOnShowListener(listener);
        }

        public B addOnCancelListener(OnCancelListener listener) {
            if (dialog != null) dialog.addOnCancelListener(listener); else cancelListeners.add(listener);
            return (B) this;
        }

        public B setOnCancelListener(OnCancelListener listener) {
            return addOnCancelListener(listener);
        }

        public B addOnDismissListener(OnDismissListener listener) {
            if (dialog != null) dialog.addOnDismissListener(listener); else dismissListeners.add(listener);
            return (B) this;
        }

        public B setOnDismissListener(OnDismissListener listener) {
            return addOnDismissListener(listener);
        }

        /** Builds the dialog once; later calls return the same one. */
        public BaseDialog create() {
            // A later call returns the same dialog, and settings changed on the builder since the
            // first call are not applied to it.
            if (dialog != null) return dialog;
            if (contentView == null) throw new IllegalArgumentException("setContentView() first");
            dialog = createDialog(context, themeId);
            dialog.setContentView(contentView);
            dialog.setCancelable(cancelable);
            // The outside-touch flag is applied only while cancelable, because
            // Dialog.setCanceledOnTouchOutside(true) also makes the dialog cancelable again.
            if (cancelable) dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
            Window window = dialog.getWindow();
            if (window != null) {
                WindowManager.LayoutParams params = window.getAttributes();
                params.width = width;
                params.height = height;
                params.gravity = gravity;
                params.dimAmount = dimAmount;
                window.setAttributes(params);
                // A dim amount above 0, such as the default 0.5, darkens what lies behind the
                // dialog; 0 or less clears the dim flag.
                if (dimAmount > 0) window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                else window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                // With no background set, the theme's window background stays.
                if (background != null) window.setBackgroundDrawable(background);
            }
            for (OnShowListener l : showListeners) dialog.addOnShowListener(l);
            for (OnCancelListener l : cancelListeners) dialog.addOnCancelListener(l);
            for (OnDismissListener l : dismissListeners) dialog.addOnDismissListener(l);
            // The dialog now holds these listeners, and later additions go to it directly.
            showListeners.clear();
            cancelListeners.clear();
            dismissListeners.clear();
            return dialog;
        }

        /**
         * Subclasses return their own BaseDialog type here, and create() then sets it up the same
         * way.
         */
        protected BaseDialog createDialog(Context context, @StyleRes int themeId) {
            return new BaseDialog(context, themeId);
        }

        public void show() {
            // Showing on an activity that is finishing or destroyed would fail on its window
            // token, so the call is silently skipped.
            if (activity != null && (activity.isFinishing() || activity.isDestroyed())) return;
            create().show();
        }

        public void dismiss() {
            // Does nothing before create() or while the dialog is hidden.
            if (dialog == null || !dialog.isShowing()) return;
            dialog.dismiss();
        }

        public boolean isShowing() {
            return dialog != null && dialog.isShowing();
        }

        public BaseDialog getDialog() {
            return dialog;
        }

        public Context getContext() {
            return context;
        }

        public Activity getActivity() {
            return activity;
        }

        public Resources getResources() {
            return context.getResources();
        }

        public String getString(@StringRes int id) {
            return context.getString(id);
        }

        public String getString(@StringRes int id, Object... args) {
            return context.getString(id, args);
        }

        public void post(@NonNull Runnable runnable) {
            postDelayed(runnable, 0);
        }

        public void postDelayed(@NonNull Runnable runnable, long delayMillis) {
            // Runs on the content view's message queue; without a content view the runnable is
            // never posted.
            if (contentView != null) contentView.postDelayed(runnable, delayMillis);
        }

        /** Shows the soft keyboard for a view of this dialog (normally a focused input). */
        public void showKeyboard(View view) {
            if (view == null) return;
            InputMethodManager manager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            // SHOW_IMPLICIT is only a request to the input method, and the view normally has to
            // hold focus for the keyboard to appear.
            if (manager != null) manager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }
}
